package unnamed;

import android.app.AlertDialog;

import com.bririmex.mahjong.R;

/**
 * Asks the user to rate the game; rating opens the store page.
 */
public class RateDialog {

	public static void show() {
		// The later button only closes the dialog; nothing is stored here.
		new AlertDialog.Builder(GameEngine.instance.getActivity())
				.setTitle(R.string.rateTitle)
				.setMessage(R.string.rateMessage)
				.setPositiveButton(R.string.rateNow, (dialog, which) -> SocialManager.rateApp())
				.setNegativeButton(R.string.rateLater, null)
				.show();
	}
}
