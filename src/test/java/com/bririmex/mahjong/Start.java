/*
 * Drives the app from a text script: session() starts the activity, then for each input line
 * echoes it, hands its words to run() and calls report(), which prints new app log lines and
 * started activities. Commands idle the main looper after acting. Touches, back presses and
 * screenshots address the newest showing dialog if any, else the activity window, with place()
 * mapping screen pixels into that window.
 */
package com.bririmex.mahjong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.internal.play_billing.zzd;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the game's launcher activity in Robolectric on a 720x1280 phone screen and reads commands
 * from standard input (see README). It does the host's part only: touches, keys, life cycle, time and pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Tags the host itself logs under, not the app. */
	private static final List<String> HOST_TAGS = List.of("SystemFonts", "OverlayConfig", "LifecycleMonitor");

	private ActivityController<MainActivity> controller;
	/**
	 * Count of log entries already handled, kept across calls so each report() prints only the
	 * newer ones.
	 */
	private int logsShown = 0;

	/**
	 * Runs session() as a JUnit test from a plain main; a checked exception escaping a command
	 * fails it and exits with 1.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.out.println("error: " + f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		// The host has no media decoder: every asset the app plays is known as an hour-long sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// The store's side: it lists the game's full version.
		zzd.titles.put("full_version", "Full Version");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(100);
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty())
				continue;
			System.out.println("> " + line.trim());
			try {
				if (!run(w))
					break;
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
			report();
		}
	}

	private boolean run(String[] w) throws Exception {
		switch (w[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, num(w, 1), num(w, 2));
			idle(50);
			touch(MotionEvent.ACTION_UP, num(w, 1), num(w, 2));
			idle(50);
			break;
		case "swipe":
			touch(MotionEvent.ACTION_DOWN, num(w, 1), num(w, 2));
			// Eight moves 20 ms apart along the line, integer-interpolated: from (100, 200) to
			// (500, 200) the first lands at 100 + 400*1/8 = 150 and the eighth at 500; the whole
			// swipe idles 230 ms.
			for (int i = 1; i <= 8; i++) {
				idle(20);
				touch(MotionEvent.ACTION_MOVE, num(w, 1) + (num(w, 3) - num(w, 1))*i/8, num(w, 2) + (num(w, 4) - num(w, 2))*i/8);
			}
			idle(20);
			touch(MotionEvent.ACTION_UP, num(w, 3), num(w, 4));
			idle(50);
			break;
		case "back":
			Dialog dialog = topDialog();
			if (dialog != null)
				dialog.onBackPressed();
			else
				controller.get().onBackPressed();
			idle(50);
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			idle(50);
			break;
		case "restart":
			controller.pause().stop().destroy();
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			idle(100);
			break;
		case "wait":
			idle(num(w, 1));
			break;
		case "shot":
			shot(w[1]);
			break;
		case "quit":
			return false;
		default:
			System.out.println("unknown command: " + w[0]);
		}
		return true;
	}

	private static int num(String[] w, int i) {
		return Integer.parseInt(w[i]);
	}

	private void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs each task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The newest dialog still showing. */
	private Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Scans from the newest, so the latest dialog still showing wins; null when none shows.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i);
		return null;
	}

	/** The view a touch at (x, y) goes to, the topmost window first, and the touch in its own coordinates. */
	private void touch(int action, int x, int y) {
		Dialog dialog = topDialog();
		View target = dialog != null ? dialog.getWindow().getDecorView() : controller.get().getWindow().getDecorView();
		int[] at = place(target);
		long now = SystemClock.uptimeMillis();
		// The script's screen point is shifted into the target window's coordinates: a tap at
		// (360, 640) on a 600x400 dialog placed at (60, 440) arrives as (300, 200).
		MotionEvent event = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
		if (dialog != null)
			dialog.dispatchTouchEvent(event);
		else
			controller.get().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A window's place on the screen: a dialog smaller than the screen sits in its middle. */
	private int[] place(View decor) {
		View screen = controller.get().getWindow().getDecorView();
		if (decor == screen)
			return new int[] {0, 0};
		// A dialog window not yet laid out has width 0; measuring it with the screen's size as the
		// limit and laying it out gives it the size used for centering.
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		}
		// On the 720x1280 screen a 600x400 dialog gets ((720-600)/2, (1280-400)/2) = (60, 440).
		return new int[] {(screen.getWidth() - decor.getWidth())/2, (screen.getHeight() - decor.getHeight())/2};
	}

	private void shot(String file) throws Exception {
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = topDialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			int[] at = place(decor);
			// Dims the activity picture with black at alpha 120 of 255, then shifts the canvas so
			// the dialog draws at the same place touches use.
			canvas.drawColor(Color.argb(120, 0, 0, 0));
			canvas.translate(at[0], at[1]);
			decor.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Prints what the app logged and each activity it started since the last command. */
	private void report() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (!HOST_TAGS.contains(item.tag))
				System.out.println("log " + item.tag + ": " + item.msg);
		}
		Activity activity = controller.get();
		// Drains the application's queue of started activities first, then the activity's, until
		// both return null; the || asks the activity only once the application queue is empty.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				|| (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			// A chooser carries the real intent as EXTRA_INTENT, whose action and text are printed
			// too.
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("started " + intent.getAction() + " " + intent.getData()
				+ (inner != null ? " with " + inner.getAction() + " " + inner.getStringExtra(Intent.EXTRA_TEXT) : ""));
		}
	}
}
