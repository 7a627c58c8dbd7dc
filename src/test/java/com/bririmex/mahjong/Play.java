package com.bririmex.mahjong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import unnamed.GameEngine;
import unnamed.MahjongBoard;
import unnamed.RenderSystem;

/** Drives the game through its real activity: start, taps, swipes, time, pause and restart. */
public class Play {
	public ActivityController<MainActivity> controller;

	public Play() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication().getAssets().openFd("music/loop.wav")),
			new ShadowMediaPlayer.MediaInfo(500, 0));
		start();
	}

	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		advance(100);
	}

	public void restart() {
		controller.pause().stop().destroy();
		start();
	}

	public App app() {
		return (App)GameEngine.instance.gameListener;
	}

	public MahjongBoard board() {
		return app().board;
	}

	public void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		GameEngine.instance.getSocialView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		advance(50);
	}

	public void tap(RenderSystem button) {
		RenderSystem.Bounds b = button.getBounds();
		tap(b.x + b.width/2, b.y + b.height/2);
	}

	public void tap(MahjongBoard.Stone stone) {
		tap(stone.rect.x + stone.rect.w/2, stone.rect.y + stone.rect.h/2);
	}

	public void swipe(int fromX, int toX, int y) {
		touch(MotionEvent.ACTION_DOWN, fromX, y);
		advance(20);
		touch(MotionEvent.ACTION_MOVE, toX, y);
		advance(20);
		touch(MotionEvent.ACTION_UP, toX, y);
		advance(50);
	}
}
