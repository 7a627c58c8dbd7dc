// Stands in for androidx.core.view.ViewPropertyAnimatorCompat, whose ViewCompat needs androidx.core's R (not built here).
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;

public class ViewAnimator {
	private final View view;
	private final ViewPropertyAnimator animator;

	public ViewAnimator(View view) {
		this.view = view;
		animator = view.animate();
	}

	public long getDuration() {
		return animator.getDuration();
	}

	public void setDuration(long duration) {
		animator.setDuration(duration);
	}

	public void setStartDelay(long delay) {
		animator.setStartDelay(delay);
	}

	public void setInterpolator(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	/**
	 * A null listener is still wrapped here, unlike androidx, whose compat class clears the
	 * animator's listener when given null.
	 */
	public void setListener(ViewPropertyAnimatorListener listener) {
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(view);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(view);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(view);
			}
		});
	}

	public void start() {
		animator.start();
	}

	public void cancel() {
		animator.cancel();
	}
}
