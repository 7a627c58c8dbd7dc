package com.bririmex.mahjong;

import unnamed.GameActivity;

/**
 * The app's launcher activity: the engine's activity running this game.
 */
public class MainActivity extends GameActivity {
}
