package com.bririmex.mahjong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JobsTest {

	@Test
	public void mainMenuShowsItsButtonsAndBackLeaves() throws Exception {
		Play p = new Play();
		App app = p.app();
		assertEquals(0, app.page);
		assertEquals(720, app.screenWidth);
		p.tap(app.settingsButton);
		assertEquals(3, app.page);
		p.tap(app.exitBigButton);
		p.tap(app.playButton);
		assertEquals(1, app.page);
		p.controller.get().onBackPressed();
		assertEquals(0, app.page);
		p.controller.get().onBackPressed();
		assertTrue(p.controller.get().isFinishing());
	}
}
