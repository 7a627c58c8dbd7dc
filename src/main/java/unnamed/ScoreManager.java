/*
 * Connects to Google Play Games through a sign-in client and, once an account is available,
 * creates the achievements and leaderboards clients that every submit, unlock, increment and show
 * call needs. Whether to use the service is saved as a preference, 1 or 0, so initialize restores
 * it and tries a silent sign-in only when it was on. Scores, increments and unlocks held in the
 * pending lists are replayed by onConnected in that order, followed by any pending leaderboard or
 * achievements screen. Failures from the Play Games tasks are shown to the user as dialogs through
 * showError.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.bririmex.mahjong.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

// wrapper class for submitting highscore and unlocking achievements
public class ScoreManager {

	/**
	 * Set only by initialize, and only on platform 0; while it is null, signInSilently and
	 * showAchievements return early.
	 */
	public GoogleSignInClient signInClient;
	/**
	 * Both clients are non-null only between onConnected and onDisconnected, and every call that
	 * uses them does nothing while they are null.
	 */
	public AchievementsClient achievementsClient;
	public LeaderboardsClient leaderboardsClient;

	/**
	 * pendingScores and pendingScoreIds are parallel lists: entry n of one pairs with entry n of
	 * the other when onConnected replays them, so they must grow and shrink together.
	 */
	public ArrayList<Long> pendingScores = new ArrayList<Long>();
	public ArrayList<String> pendingScoreIds = new ArrayList<String>();
	public ArrayList<String> pendingAchievementIds = new ArrayList<String>();
	/**
	 * Parallel like the score lists: the achievement with id n is incremented by amount n.
	 */
	public ArrayList<String> pendingIncrementIds = new ArrayList<String>();
	public ArrayList<Integer> pendingIncrementAmounts = new ArrayList<Integer>();
	/**
	 * Mirrors the saved preference; true means silent sign-in is attempted.
	 */
	public boolean useService = false;
	public boolean pendingShowLeaderboard = false;
	public boolean pendingShowAchievements = false;
	/**
	 * While this is empty, onConnected skips showing a leaderboard even if pendingShowLeaderboard
	 * is set.
	 */
	public String pendingLeaderboardId = "";
	public boolean showAllLeaderboards = false;

	public boolean hasSignInClient() {
		return signInClient != null;
	}
	public final void showError(Exception e, String description) {
		// The status code stays 0 for exceptions that are not ApiException; for example, an
		// ApiException with status 7 puts 7 into the formatted message, along with the description
		// and the exception itself.
		int code = 0;
		if (e instanceof ApiException) {
			code = ((ApiException)e).getStatusCode();
		}
		final String message = GameEngine.instance.getActivity().getString(R.string.apiErrorFormat, description, code, e);
		try {
			// The dialog is built inside a Runnable posted to the UI thread; if posting throws,
			// the original exception is only logged.
			GameEngine.instance.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (GameEngine.instance.getActivity().isFinishing()) {
						return;
					}
					// show user message
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameEngine.instance.getActivity());
					dialogBuilder.setMessage(message);
					dialogBuilder.setNeutralButton(android.R.string.ok, null);
					dialogBuilder.show();
				}
			});
		} catch (Exception ignored) {
			GameEngine.logException(e);
		}
	}
	// handle the result of the sign-in intent
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// sign-in activity result: 9001
		if (requestCode == 9001) {
			// Only request code 9001 is handled; other codes, including 5001 from the achievements
			// and leaderboard screens, fall through to return false.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
				// signed in successfully
				onConnected(signInAccount);
			} catch (ApiException exception) {
				String message = exception.getMessage();
				if (message == null || message.isEmpty()) {
					message = GameEngine.instance.getActivity().getString(R.string.signInFailed);
				}
				// Null, empty or very short messages are replaced by the generic sign-in failure
				// text; a 5-character message, for example, fails the length test and is replaced.
				if (message.length() < 10) {
					message = GameEngine.instance.getActivity().getString(R.string.signInFailed);
				}
				// A failed interactive sign-in turns the service off and saves that, so later
				// initialize calls skip silent sign-in.
				onDisconnected();
				// show user message
				if (GameEngine.instance.getActivity().isFinishing()) {
					return false;
				}
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameEngine.instance.getActivity());
				dialogBuilder.setMessage(message);
				dialogBuilder.setNeutralButton(android.R.string.ok, null);
				dialogBuilder.show();
			}
		}
		// Returns false in every case, including after a successful sign-in.
		return false;
	}
	public final void signInSilently() {
		if (signInClient == null) {
			return;
		}
		if (!useService) {
			// do not service
			return;
		}
		GameEngine.logDebug("Score", "signInSilently()");
		// The listener is bound to the activity, and its two branches reach onConnected or
		// onDisconnected through the static handlers.
		signInClient.silentSignIn().addOnCompleteListener(GameEngine.instance.getActivity(),
				new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							GameEngine.logDebug("Score", "signInSilently(): success");
							handleSignInAccount(ScoreManager.this, task.getResult());
						} else {
							Log.e("Score", "signInSilently(): failure", task.getException());
							handleDisconnect(ScoreManager.this);
						}
					}
				});
	}
	// initialize achievements and leaderboards
	public final void onConnected(GoogleSignInAccount googleSignInAccount) {
		GameEngine.logDebug("Score", "onConnected(): connected to Google APIs");
		// The clients are assigned before the replay loops below, because submitScore,
		// incrementAchievement and unlockAchievement return early while they are null.
		achievementsClient = Games.getAchievementsClient(GameEngine.instance.getActivity(), googleSignInAccount);
		leaderboardsClient = Games.getLeaderboardsClient(GameEngine.instance.getActivity(), googleSignInAccount);
		useService = true;
		GameEngine.instance.putPrefInt("AS_SCORE_USE_SERVICE", 1);
		// submit pending scores
		for (int n = 0; n < pendingScores.size(); n++) {
			submitScore(pendingScoreIds.get(n), pendingScores.get(n));
		}
		// The lists are cleared only after their loops finish, so the indexes stay valid while
		// iterating.
		pendingScoreIds.clear();
		pendingScores.clear();
		// increments
		for (int n = 0; n < pendingIncrementIds.size(); n++) {
			incrementAchievement(pendingIncrementIds.get(n), pendingIncrementAmounts.get(n));
		}
		pendingIncrementIds.clear();
		pendingIncrementAmounts.clear();
		// unlock pending achievements
		for (int n = 0; n < pendingAchievementIds.size(); n++) {
			unlockAchievement(pendingAchievementIds.get(n));
		}
		pendingAchievementIds.clear();
		if (pendingShowLeaderboard && pendingLeaderboardId.length() > 0) {
			showLeaderboard(pendingLeaderboardId);
		}
		if (pendingShowAchievements) {
			showAchievements();
		}
	}
	// un-initialize achievements and leaderboards
	public final void onDisconnected() {
		GameEngine.logDebug("Score", "onDisconnected()");
		// Clearing the clients turns later submit, unlock, increment and show calls into no-ops
		// until the next onConnected.
		achievementsClient = null;
		leaderboardsClient = null;
		useService = false;
		GameEngine.instance.putPrefInt("AS_SCORE_USE_SERVICE", 0);
	}
	// handle successful sign-in
	public static void handleSignInAccount(ScoreManager manager, GoogleSignInAccount googleSignInAccount) {
		manager.onConnected(googleSignInAccount);
	}
	// handle failed sign-in
	public static void handleDisconnect(ScoreManager manager) {
		manager.onDisconnected();
	}
	/**
	 * Unlocks are not queued: a null or empty id, or a missing client, drops the request.
	 */
	public final void unlockAchievement(String id) {
		if (id == null) {
			return;
		}
		if (id.length() == 0) {
			return;
		}
		if (achievementsClient == null) {
			return;
		}
		achievementsClient.unlock(id);
	}
	public final void incrementAchievement(String id, int amount) {
		if (id == null) {
			return;
		}
		if (id.length() == 0) {
			return;
		}
		if (achievementsClient == null) {
			return;
		}
		// An increment made while disconnected is lost; only entries already in the pending lists
		// are sent later.
		achievementsClient.incrementImmediate(id, amount);
	}
	// try to sign in silently again
	public void retrySignIn() {
		signInSilently();
	}

	// create sign-in client and possibly try to sign in silently
	public void initialize() {
		// Any stored value other than 1, including the default 0, means the service is off.
		useService = GameEngine.instance.getPrefInt("AS_SCORE_USE_SERVICE", 0) == 1;
		if (useService) {
			GameEngine.logDebug("Score", "use service yes");
		} else {
			GameEngine.logDebug("Score", "use service no");
		}
		// On any platform other than 0 the sign-in client stays null, so no sign-in is ever
		// attempted.
		if (GameEngine.instance.getPlatform() == 0) {
			GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
					GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
			signInClient = GoogleSignIn.getClient(GameEngine.instance.getActivity(), signInOptions);
			if (useService) {
				signInSilently();
			}
		}
	}

	public void submitScore(String leaderboardId, long score) {
		if (leaderboardsClient == null) {
			return;
		}
		// A score submitted while disconnected is dropped here rather than added to the pending
		// lists.
		leaderboardsClient.submitScore(leaderboardId, score);
		GameEngine.logDebug("Score", "send score " + String.valueOf(score));
	}

	public final void showAchievements() {
		// Cleared only when a client exists, so a request before connecting stays pending for
		// onConnected.
		if (!hasSignInClient()) {
			return;
		}
		if (achievementsClient == null) {
			return;
		}
		pendingShowAchievements = false;
		achievementsClient.getAchievementsIntent().addOnSuccessListener(
				new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// Request code 5001 starts the Play Games screen, and onActivityResult
						// does not act on it.
						GameEngine.instance.getActivity().startActivityForResult(intent, 5001);
					}
				}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				reportError(ScoreManager.this, e, GameEngine.instance.getActivity().getString(R.string.showAchievementsFailed));
			}
		});
	}

	public void showLeaderboard(String leaderboardId) {
		if (leaderboardsClient == null) {
			return;
		}
		// Cleared only when a client exists, so a request before connecting stays pending for
		// onConnected.
		pendingShowLeaderboard = false;
		// When showAllLeaderboards is set, leaderboardId is ignored.
		if (showAllLeaderboards) {
			leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					GameEngine.instance.getActivity().startActivityForResult(intent, 5001);
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					reportError(ScoreManager.this, e, GameEngine.instance.getActivity().getString(R.string.showLeaderboardFailed));
				}
			});
		} else {
			leaderboardsClient.getLeaderboardIntent(leaderboardId)
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							GameEngine.instance.getActivity().startActivityForResult(intent, 5001);
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					reportError(ScoreManager.this, e, GameEngine.instance.getActivity().getString(R.string.showLeaderboardFailed));
				}
			});
		}
		// This line runs as soon as the intent request is started, before its task completes.
		GameEngine.logDebug("Score", "show board");
	}
	/**
	 * Static bridge that the anonymous failure listeners use to reach showError.
	 */
	public static void reportError(ScoreManager manager, Exception e, String description) {
		manager.showError(e, description);
	}
}
