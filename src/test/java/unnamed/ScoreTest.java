package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.bririmex.mahjong.App;
import com.bririmex.mahjong.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	MainActivity activity;
	GameEngine engine;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the game view's queueEvent runs the task at once here
		final GameView view = new GameView(activity) {
			public void queueEvent(Runnable r) {
				r.run();
			}
		};
		engine = new GameEngine(activity) {
			public GameView getSocialView() {
				return view;
			}
		};
	}

	ScoreManager connect() {
		engine.onActivityResult(9001, Activity.RESULT_OK,
				new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
		return engine.scoreManager;
	}

	String shownMessage() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The screen started last. */
	Intent nextScreen() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startWithServiceOnTriesSilentSignInAndTurnsItOff() throws Exception {
		engine.putPrefInt("AS_SCORE_USE_SERVICE", 1);
		engine.startServices();
		assertTrue(engine.scoreManager.hasSignInClient());
		for (int i = 0; i < 100 && engine.scoreManager.useService; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(engine.scoreManager.useService);
		assertEquals(0, engine.getPrefInt("AS_SCORE_USE_SERVICE", 1));
	}

	@Test
	public void signInResultConnectsAndSendsTheQueue() {
		engine.startServices();
		ScoreManager sm = engine.scoreManager;
		sm.pendingScoreIds.add("lb");
		sm.pendingScores.add(120L);
		sm.pendingIncrementIds.add("steps");
		sm.pendingIncrementAmounts.add(2);
		sm.pendingAchievementIds.add("first");
		sm.pendingShowLeaderboard = true;
		sm.pendingLeaderboardId = "lb";
		sm.pendingShowAchievements = true;
		connect();
		assertEquals(1, engine.getPrefInt("AS_SCORE_USE_SERVICE", 0));
		assertEquals(Long.valueOf(120), sm.leaderboardsClient.scores.get("lb"));
		assertEquals(Integer.valueOf(2), sm.achievementsClient.increments.get("steps"));
		assertEquals(Arrays.asList("first"), sm.achievementsClient.unlocked);
		assertTrue(sm.pendingScores.isEmpty() && sm.pendingIncrementIds.isEmpty() && sm.pendingAchievementIds.isEmpty());
		assertEquals("games.SHOW_ACHIEVEMENTS", nextScreen().getAction());
		assertEquals("lb", nextScreen().getStringExtra("leaderboardId"));
	}

	@Test
	public void failedSignInResultShowsMessageAndTurnsServiceOff() {
		engine.startServices();
		connect();
		// a status without a readable message gives the generic text
		engine.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(com.bririmex.mahjong.R.string.signInFailed), shownMessage());
		assertNull(engine.scoreManager.achievementsClient);
		assertEquals(0, engine.getPrefInt("AS_SCORE_USE_SERVICE", 1));
		// a readable one is shown as it is
		engine.onActivityResult(9001, Activity.RESULT_CANCELED,
				new Intent().putExtra("googleSignInStatus", new Status(12501, "Sign-in cancelled by the player")));
		assertEquals("12501: Sign-in cancelled by the player", shownMessage());
		// other request codes are not sign-in results
		engine.putPrefInt("AS_SCORE_USE_SERVICE", 1);
		engine.onActivityResult(5001, Activity.RESULT_CANCELED, null);
		assertEquals(1, engine.getPrefInt("AS_SCORE_USE_SERVICE", 0));
	}

	@Test
	public void connectedCallsReachGamesService() {
		engine.startServices();
		ScoreManager sm = connect();
		sm.submitScore("lb", 50);
		sm.unlockAchievement("first");
		sm.unlockAchievement("");
		sm.incrementAchievement("steps", 3);
		sm.incrementAchievement("steps", 1);
		sm.showLeaderboard("lb");
		sm.showAchievements();
		assertEquals(Long.valueOf(50), sm.leaderboardsClient.scores.get("lb"));
		assertEquals(Arrays.asList("first"), sm.achievementsClient.unlocked);
		assertEquals(Integer.valueOf(4), sm.achievementsClient.increments.get("steps"));
		assertEquals("games.SHOW_ACHIEVEMENTS", nextScreen().getAction());
		assertEquals("lb", nextScreen().getStringExtra("leaderboardId"));
		sm.showAllLeaderboards = true;
		sm.showLeaderboard("lb");
		assertEquals("games.SHOW_LEADERBOARDS", nextScreen().getAction());
	}

	@Test
	public void signedOutCallsDoNothing() {
		engine.startServices();
		ScoreManager sm = engine.scoreManager;
		sm.submitScore("lb", 50);
		sm.unlockAchievement("first");
		sm.incrementAchievement("steps", 3);
		sm.pendingShowLeaderboard = true;
		sm.pendingShowAchievements = true;
		sm.showLeaderboard("lb");
		sm.showAchievements();
		assertNull(nextScreen());
		// the leaderboard request stays queued, the achievements one is dropped
		assertTrue(sm.pendingShowLeaderboard);
		assertFalse(sm.pendingShowAchievements);
		sm.pendingLeaderboardId = "";
		connect();
		assertNull(nextScreen());
		assertEquals(Collections.emptyMap(), sm.leaderboardsClient.scores);
	}

	@Test
	public void serviceErrorShowsDescriptionCodeAndException() {
		engine.startServices();
		ApiException e = new ApiException(new Status(4, "not signed in"));
		ScoreManager.reportError(engine.scoreManager, e, "No board");
		assertEquals("No board (status 4): " + e, shownMessage());
	}

	@Test
	public void accelerometerReadingsReachListenerFiltered() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		final float[] got = new float[3];
		engine.gameListener = new App() {
			public void onAccelerationChanged(float x, float y, float z) {
				got[0] = x;
				got[1] = y;
				got[2] = z;
			}
		};
		engine.resumeServices();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {10, 5, -5}).build());
		assertArrayEquals(new float[] {10, 5, -5}, got, 0.001f);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 10, 0}).build());
		assertArrayEquals(new float[] {8, 6, -4}, got, 0.001f);
		// other sensors are not read; after pause nothing arrives
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {0, 0, 0}).build());
		engine.pauseServices();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
		assertArrayEquals(new float[] {8, 6, -4}, got, 0.001f);
	}
}
