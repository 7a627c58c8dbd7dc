package com.bririmex.mahjong;

import unnamed.GameActivity;
import unnamed.GameListener;

/**
 * The app's launcher activity: the engine's activity running this game.
 */
public class MainActivity extends GameActivity {

	@Override
	protected GameListener createGame() {
		// The engine calls this from onCreate, before the game view exists.
		return new App().createGame();
	}
}
