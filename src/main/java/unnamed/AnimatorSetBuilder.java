/*
 * Collects ViewAnimator objects and starts them together, first pushing any shared duration,
 * interpolator and listener onto each one. Setters, play and playSequentially do nothing once
 * started is true, so configuration must finish before start. When a listener is set,
 * childListener is attached to every animator and turns their callbacks into a single start and a
 * single end for the outer listener, both with a null view. After the last animator ends, started
 * is cleared so the same set can be started again; without a listener, started stays true until
 * cancel or reset.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

public class AnimatorSetBuilder {
    public long duration = -1;
    public Interpolator interpolator;
    public ViewPropertyAnimatorListener listener;

    /**
     * Order of insertion is the order start() starts them; its size is the number of end callbacks
     * childListener waits for.
     */
    public final ArrayList<ViewAnimator> animators = new ArrayList<ViewAnimator>();

    public boolean started;

    /**
     * One shared adapter for all children, so its counters span the whole set rather than one
     * animator.
     */
    public final ViewPropertyAnimatorListenerAdapter childListener = new ViewPropertyAnimatorListenerAdapter() {
        public boolean startNotified = false;
        public int endedCount = 0;

        @Override
        public void onAnimationEnd(View view) {
            endedCount++;
            // With three animators, the third onAnimationEnd fires the outer end; the first two
            // only count.
            if (endedCount == animators.size()) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
                reset();
            }
        }

        @Override
        public void onAnimationStart(View view) {
            // Every child reports its own start, but only the first is passed on.
            if (startNotified)
                return;
            startNotified = true;
            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

        // Clears the counters before clearing started, so a later start() counts ends from zero.
        public void reset() {
            endedCount = 0;
            startNotified = false;
            AnimatorSetBuilder.this.reset();
        }
    };

    public AnimatorSetBuilder play(ViewAnimator animator) {
        if (!started) {
            animators.add(animator);
        }
        return this;
    }

    /**
     * Runs animator2 right after animator1 by delaying it by animator1's duration as read now; for
     * example, 300 gives animator2 a 300 delay.
     */
    public AnimatorSetBuilder playSequentially(ViewAnimator animator1,
                                                      ViewAnimator animator2) {
        if (started)
            return this;
        animators.add(animator1);
        animator2.setStartDelay(animator1.getDuration());
        animators.add(animator2);
        return this;
    }

    public AnimatorSetBuilder setDuration(long duration) {
        if (!started) {
            this.duration = duration;
        }
        return this;
    }

    public AnimatorSetBuilder setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }

        return this;
    }

    public AnimatorSetBuilder setListener(ViewPropertyAnimatorListener listener) {
        if (!started) {
            this.listener = listener;
        }

        return this;
    }

    public void start() {
        if (started)
            return;

        for (ViewAnimator animator : animators) {
            // The default of -1 leaves each animator's own duration untouched; 0 is applied.
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            if (listener != null) {
                // Attached only when an outer listener exists, so without one nothing clears
                // started when the animations end.
                animator.setListener(childListener);
            }
            animator.start();
        }
        // Set after the loop, so a setter called from inside an animator's start is still
        // accepted.
        started = true;
    }


    /**
     * Does nothing unless started, then cancels every child and allows a new start.
     */
    public void cancel() {
        if (!started)
            return;

        for (ViewAnimator animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    public void reset() {
        started = false;
    }
}
