/*
 * Checks the menu screen: what shows at launch, how the arrow buttons cycle the three game types
 * and restyle the logo, buttons and score bar, what Start Game shows and records, and that a
 * failed interstitial still lets a game start and quit.
 */
package com.zenbeza.bubblepoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;

public class MenuTest extends Screen {
	@Test
	public void launchShowsTheMenu() {
		assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
		assertEquals(View.GONE, activity.gameLayout.getVisibility());
		assertEquals("Classic", activity.gameTypeLabel.getText().toString());
		assertEquals(R.drawable.logo1, shadowOf(activity.logoImage.getDrawable()).getCreatedFromResId());
		assertEquals("Start Game", activity.startButton.getText().toString());
		assertEquals("High Scores", activity.highScoresButton.getText().toString());
	}

	@Test
	public void arrowsCycleTheGameTypesAndStartGamePlaysThePickedOne() {
		// Expected after each step right from Classic: Tap Count, Column Add, then back round to
		// Classic.
		String[] names = {"Tap Count", "Column Add", "Classic"};
		int[] logos = {R.drawable.logo2, R.drawable.logo3, R.drawable.logo1};
		int[] buttons = {R.drawable.button2_normal, R.drawable.button3_normal, R.drawable.button1_normal};
		int[] colors = {R.color.red, R.color.green, R.color.blue};
		for (int i = 0; i < 3; i++) {
			touch(activity.arrowRight);
			assertEquals(names[i], activity.gameTypeLabel.getText().toString());
			assertEquals(logos[i], shadowOf(activity.logoImage.getDrawable()).getCreatedFromResId());
			assertEquals(buttons[i], shadowOf(activity.startButton.getBackground()).getCreatedFromResId());
			assertEquals(buttons[i], shadowOf(activity.undoButton.getBackground()).getCreatedFromResId());
			assertEquals(activity.getColor(colors[i]), ((ColorDrawable) activity.scoreBar.getBackground()).getColor());
		}
		// Left steps go the other way, so from Classic two steps give Column Add and then Tap
		// Count.
		touch(activity.arrowLeft);
		assertEquals("Column Add", activity.gameTypeLabel.getText().toString());
		touch(activity.arrowLeft);
		assertEquals("Tap Count", activity.gameTypeLabel.getText().toString());
		startGame();
		// Tap Count shows its 50 taps where Classic shows its name.
		assertEquals("50", activity.classicLabel.getText().toString());
	}

	@Test
	public void startGameShowsAFullBoardAndTheModesRecord() {
		// A stored classic record must show on the game screen.
		prefs("SCORE").edit().putInt("HIGHEST_SCORE_CLASSIC", 77).commit();
		startGame();
		// Each Start Game counts one play, so the first leaves 1.
		assertEquals(1, prefs("SCORE").getInt("PLAY_COUNT", 0));
		assertEquals(View.VISIBLE, activity.gameLayout.getVisibility());
		assertEquals(View.GONE, activity.menuLayout.getVisibility());
		assertEquals(100, bubbleCount());
		assertEquals("Score: 0", activity.scoreLabel.getText().toString());
		assertEquals("Record: 77", activity.recordLabel.getText().toString());
		assertEquals("Classic", activity.classicLabel.getText().toString());
	}

	@Test
	public void anInterstitialThatFailsToShowStillStartsAndQuitsTheGame() {
		// A static flag, so it is cleared in finally to keep it from reaching later tests.
		com.google.android.gms.ads.f0.a_2.showFails = true;
		try {
			startGame();
			assertEquals(View.VISIBLE, activity.gameLayout.getVisibility());
			activity.onBackPressed();
			// Quitting must work too when the interstitial never showed.
			clickAlert(DialogInterface.BUTTON_POSITIVE);
			assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
		} finally {
			com.google.android.gms.ads.f0.a_2.showFails = false;
		}
	}
}
