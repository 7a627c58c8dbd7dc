/*
 * Exercises ScoreManager as GameEngine.instance holds it, driving it the way Android would.
 * Sign-in results reach the activity's onActivityResult under request code 9001. A successful
 * result connects the clients and sends everything queued while signed out, and a failure shows a
 * dialog and turns the service off. The preference AS_SCORE_USE_SERVICE records the outcome, 1
 * after success and 0 after failure, and is read at start. Tilting swaps in an App that keeps each
 * accelerometer reading, so the filtering the engine applies can be checked.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.bririmex.mahjong.App;
import com.bririmex.mahjong.MainActivity;
import com.bririmex.mahjong.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** Sign-in, scores and the accelerometer, each from the start through the real activity. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	/** The game, keeping the last reading it gets. */
	public static class Tilting extends MainActivity {
		/**
		 * Static so that tilt can read the last reading without reaching into the activity.
		 */
		static float[] got;

		protected GameListener createGame() {
			return new App() {
				public void onAccelerationChanged(float x, float y, float z) {
					got = new float[] {x, y, z};
				}
			};
		}
	}

	Play p;

	ScoreManager start() throws Exception {
		p = new Play();
		return GameEngine.instance.scoreManager;
	}

	/** A sign-in result, handed to the activity as Android does. */
	void signInResult(int code, Intent data) {
		// 9001 is the request code the activity treats as a sign-in result; 5001 is shown below to
		// be ignored.
		p.controller.get().onActivityResult(9001, code, data);
	}

	void connect() {
		signInResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
	}

	String shownMessage() {
		p.advance(20);
		// The 20 ms idle lets the dialog be shown before its message is read.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The screen started last, taken off the list. */
	Intent nextScreen() {
		p.advance(20);
		// Each call removes the intent it returns, so repeated calls walk back through the started
		// screens and give null when none are left.
		return shadowOf(p.controller.get()).getNextStartedActivity();
	}

	@Test
	public void startWithServiceOnTriesSilentSignInAndTurnsItOff() throws Exception {
		// The preference is set before start so that the engine tries a silent sign-in at startup.
		// The loop allows up to 100 rounds of 20 ms, sleeping in real time as well as idling the
		// looper, since the failure may arrive from another thread.
		RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit().putInt("AS_SCORE_USE_SERVICE", 1).commit();
		ScoreManager sm = start();
		for (int i = 0; i < 100 && sm.useService; i++) {
			Thread.sleep(20);
			p.advance(20);
		}
		assertFalse(sm.useService);
		assertEquals(0, GameEngine.instance.getPrefInt("AS_SCORE_USE_SERVICE", 1));
		assertTrue(ShadowLog.getLogsForTag("Score").stream().anyMatch(l -> l.msg.equals("signInSilently(): failure")));
	}

	@Test
	public void signInResultConnectsAndSendsTheQueueOrShowsTheFailure() throws Exception {
		ScoreManager sm = start();
		sm.pendingScoreIds.add("lb");
		sm.pendingScores.add(120L);
		sm.pendingIncrementIds.add("steps");
		sm.pendingIncrementAmounts.add(2);
		sm.pendingAchievementIds.add("first");
		sm.pendingShowLeaderboard = true;
		sm.pendingLeaderboardId = "lb";
		sm.pendingShowAchievements = true;
		connect();
		// Connecting stores 1 and sends each queued score, increment and unlock to the clients,
		// emptying the queues.
		assertEquals(1, GameEngine.instance.getPrefInt("AS_SCORE_USE_SERVICE", 0));
		assertEquals(Long.valueOf(120), sm.leaderboardsClient.scores.get("lb"));
		assertEquals(Integer.valueOf(2), sm.achievementsClient.increments.get("steps"));
		assertEquals(Arrays.asList("first"), sm.achievementsClient.unlocked);
		assertTrue(sm.pendingScores.isEmpty() && sm.pendingIncrementIds.isEmpty() && sm.pendingAchievementIds.isEmpty());
		// nextScreen takes the latest screen first, so the leaderboard was started before the
		// achievements.
		assertEquals("games.SHOW_ACHIEVEMENTS", nextScreen().getAction());
		assertEquals("lb", nextScreen().getStringExtra("leaderboardId"));
		// a failure without a message: the generic text, service off
		signInResult(Activity.RESULT_CANCELED, null);
		// A canceled result with no data shows the generic sign-in text, drops the clients and
		// stores 0.
		assertEquals(p.controller.get().getString(R.string.signInFailed), shownMessage());
		assertNull(sm.achievementsClient);
		assertEquals(0, GameEngine.instance.getPrefInt("AS_SCORE_USE_SERVICE", 1));
		// a readable one is shown as it is
		signInResult(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501, "Cancelled by the player")));
		// A status in the data is shown as its code, a colon and its message.
		assertEquals("12501: Cancelled by the player", shownMessage());
		// other request codes are not sign-in results
		GameEngine.instance.putPrefInt("AS_SCORE_USE_SERVICE", 1);
		p.controller.get().onActivityResult(5001, Activity.RESULT_CANCELED, null);
		assertEquals(1, GameEngine.instance.getPrefInt("AS_SCORE_USE_SERVICE", 0));
	}

	@Test
	public void callsReachGamesServiceOnlyWhileConnected() throws Exception {
		ScoreManager sm = start();
		sm.submitScore("lb", 50);
		sm.unlockAchievement("first");
		sm.incrementAchievement("steps", 3);
		sm.pendingShowLeaderboard = true;
		sm.pendingShowAchievements = true;
		sm.showLeaderboard("lb");
		sm.showAchievements();
		// Signed out, nothing is started.
		assertNull(nextScreen());
		// signed out: both requests stay queued; a queued leaderboard without id is not shown
		assertTrue(sm.pendingShowLeaderboard && sm.pendingShowAchievements);
		connect();
		assertEquals("games.SHOW_ACHIEVEMENTS", nextScreen().getAction());
		assertNull(nextScreen());
		// Scores and increments sent while signed out were dropped, not queued, so nothing reaches
		// the clients on connect.
		assertTrue(sm.leaderboardsClient.scores.isEmpty() && sm.achievementsClient.increments.isEmpty());
		sm.submitScore("lb", 50);
		sm.unlockAchievement("first");
		// An empty achievement id is not unlocked.
		sm.unlockAchievement("");
		sm.incrementAchievement("steps", 3);
		sm.incrementAchievement("steps", 1);
		sm.showLeaderboard("lb");
		sm.showAchievements();
		assertEquals(Long.valueOf(50), sm.leaderboardsClient.scores.get("lb"));
		assertEquals(Arrays.asList("first"), sm.achievementsClient.unlocked);
		// Increments to the same id add up: 3 + 1 = 4.
		assertEquals(Integer.valueOf(4), sm.achievementsClient.increments.get("steps"));
		assertEquals("games.SHOW_ACHIEVEMENTS", nextScreen().getAction());
		assertEquals("lb", nextScreen().getStringExtra("leaderboardId"));
		sm.showAllLeaderboards = true;
		sm.showLeaderboard("lb");
		// With showAllLeaderboards set, the list of all boards opens instead of the one asked for.
		assertEquals("games.SHOW_LEADERBOARDS", nextScreen().getAction());
		ApiException e = new ApiException(new Status(4, "not signed in"));
		ScoreManager.reportError(sm, e, "No board");
		// The dialog text is the given prefix, the status code in parentheses, a colon and the
		// exception's text.
		assertEquals("No board (status 4): " + e, shownMessage());
	}

	SensorManager sensors;
	Sensor accelerometer;

	/** A reading sent to the listeners, then a frame. */
	float[] tilt(float x, float y, float z) {
		// The reading goes to every registered listener, and the 20 ms idle lets a frame pass it
		// on to the game.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
		p.advance(20);
		return Tilting.got;
	}

	@Test
	public void accelerometerReadingsReachTheGameFilteredWhileResumed() throws Exception {
		// start is overridden before the Play constructor calls it, so the activity built is
		// Tilting.
		p = new Play() {
			public void start() {
				controller = (ActivityController)Robolectric.buildActivity(Tilting.class).setup();
				advance(100);
			}
		};
		sensors = (SensorManager)p.controller.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// the engine registers on resume and unregisters on pause
		p.controller.pause().resume();
		assertArrayEquals(new float[] {10, 5, -5}, tilt(10, 5, -5), 0.001f);
		// The second reading is blended with the first at 0.8 old and 0.2 new: 0.8 × 10 + 0.2 × 0
		// = 8, 0.8 × 5 + 0.2 × 10 = 6, and 0.8 × -5 + 0.2 × 0 = -4.
		assertArrayEquals(new float[] {8, 6, -4}, tilt(0, 10, 0), 0.001f);
		p.controller.pause();
		tilt(0, 0, 0);
		p.controller.resume();
		// Resending the last filtered value gives it back unchanged, so this checks that readings
		// flow again after resume. Had the zero reading sent while paused got through, it would
		// have pulled the value down to (6.4, 4.8, -3.2).
		assertArrayEquals(new float[] {8, 6, -4}, tilt(8, 6, -4), 0.001f);
	}
}
