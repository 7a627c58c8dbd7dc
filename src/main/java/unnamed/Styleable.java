package unnamed;

import com.bririmex.mahjong.R;

/**
 * The styleable attribute sets the views read, from the app's resources.
 */
public class Styleable {
	/**
	 * Code in this package reads these values here instead of from R.
	 */
	public static final int[] ActionBarLayout = R.styleable.ActionBarLayout;
	public static final int ActionBarLayout_android_layout_gravity = R.styleable.ActionBarLayout_android_layout_gravity;
}
