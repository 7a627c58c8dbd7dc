/*
 * Sets out what a window's action bar host must provide: title, display options, action modes, key
 * shortcuts, progress and background visibility, a themed context, the home-as-up state and
 * configuration changes. Subclasses must implement those; the focus, key, icon, tab and menu hooks
 * have defaults that return false or do nothing. LayoutParams adds a gravity to margin layout
 * parameters for children of such a bar, and Tab describes one tab's icon, text, custom view and
 * selection.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class WindowHost {

    public interface MenuVisibilityListener {

        void onMenuVisibilityChanged(boolean isVisible);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
    	public int gravity = Gravity.NO_GRAVITY;

    	/**
    	 * Reads layout_gravity from the ActionBarLayout styleable and falls back to no gravity;
    	 * the TypedArray is recycled after use.
    	 */
    	public LayoutParams(Context context, AttributeSet attrs) {
    		super(context, attrs);

    		final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ActionBarLayout);
    		gravity = a.getInt(Styleable.ActionBarLayout_android_layout_gravity, Gravity.NO_GRAVITY);
    		a.recycle();
    	}

    	/**
    	 * Unlike the other constructors, defaults to vertically centred at the start edge.
    	 */
    	public LayoutParams(int width, int height) {
    		super(width, height);
    		this.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
    	}

    	public LayoutParams(LayoutParams source) {
    		super(source);
    		this.gravity = source.gravity;
    	}

    	/**
    	 * Copies only size and margins; gravity keeps its no-gravity default.
    	 */
    	public LayoutParams(ViewGroup.LayoutParams source) {
    		super(source);
    	}
    }

    public WindowHost() {
    }

    public abstract void setTitle(CharSequence title);

    public boolean hasIcon() {
        return false;
    }

    public abstract boolean isTitleShowing();

    public abstract int getDisplayOptions();

    public boolean hasEmbeddedTabs() {
        return false;
    }

    public abstract ActionModeCompat startActionMode(ActionModeCompat.ActionModeCallback callback);

    public void onWindowFocusLost() {
    }

    public abstract boolean performKeyShortcut(int keyCode, KeyEvent event);

    public boolean dispatchKeyPreIme(KeyEvent event) {
        return false;
    }

    public boolean hasExpandedMenu() {
        return false;
    }

    public abstract void setProgressVisible(boolean visible);

    public abstract void setBackgroundVisible(boolean visible);

    public abstract Context getThemedContext();

    public abstract void setHomeAsUpEnabled(boolean enable);

    public abstract void onConfigurationChanged(Configuration newConfig);

    @Deprecated
    public static abstract class Tab {
        public abstract Drawable getIcon();

        public abstract CharSequence getText();

        public abstract void select();

        public abstract View getCustomView();

        public abstract CharSequence getContentDescription();
    }
}
