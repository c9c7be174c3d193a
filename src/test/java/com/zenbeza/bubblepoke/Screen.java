/*
 * Base class for the Robolectric tests: each test gets a freshly set-up MainActivity, and these
 * helpers drive it as a user would. Touches go straight to a view's dispatchTouchEvent, time moves
 * only when idle() advances the paused main looper, and board() and grid() turn the board into and
 * out of ten-line text with one digit per colour value and a dot per empty cell.
 */
package com.zenbeza.bubblepoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity on a 1080 x 1920 screen, and the taps and waits the tests drive it with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class Screen {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	BubbleView view;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.bubbleView;
	}

	SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	void idle(long millis) {
		// Runs the main-looper tasks due within this much virtual time, so animations and delayed
		// posts advance without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Coordinates are in the target view's own frame; down and up share one time and point, so the
	 * view gets a tap rather than a drag.
	 */
	void touch(View target, float x, float y) {
		long now = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	void touch(View target) {
		// The point (1, 1) lands inside any view at least two pixels wide and high.
		touch(target, 1, 1);
	}

	/** A button of the latest alert dialog. */
	void clickAlert(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Gives the work started by the click time to run.
		idle(500);
	}

	/** Start Game on the menu, through the interstitial. */
	void startGame() {
		touch(activity.startButton);
		idle(500);
	}

	/** A tap on the board cell at row (0 on top) and column. */
	void tapCell(int row, int column) {
		// The centre of the cell: with a bubble size of 100, cell (9, 8) is touched at x 850 and y
		// topOffset plus 950.
		touch(view, column * view.bubbleSize + view.bubbleSize / 2, view.topOffset + row * view.bubbleSize + view.bubbleSize / 2);
	}

	/** Lays a known board: a string a row, bottom rows last; a digit a colour, '.' empty. */
	void board(String... rows) {
		// Removes every bubble, popped ones too, before laying the new ones.
		view.bubbles.clear();
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < 10; c++) {
				char ch = rows[r].charAt(c);
				if (ch != '.') {
					// Rows sit at the bottom: three strings become board rows 7, 8 and 9.
					int row = 10 - rows.length + r;
					// Every bubble gets blueBitmap whatever its colour, so only the color value
					// tells them apart here.
					view.bubbles.add(new Bubble(c, c * view.bubbleSize, view.topOffset + row * view.bubbleSize, ch - '0', view.blueBitmap));
				}
			}
		}
		ArrayList<Bubble> snapshot = new ArrayList<Bubble>();
		for (Bubble bubble : view.bubbles) snapshot.add(new Bubble(bubble));
		view.undoStack.clear();
		// The undo stack then holds only this board, so an undo returns to it and not to the board
		// startGame drew.
		view.undoStack.add(snapshot);
	}

	/** The board as board() takes it, all ten rows; every bubble must sit on the grid. */
	String grid() {
		char[][] cells = new char[10][10];
		for (char[] row : cells) java.util.Arrays.fill(row, '.');
		int size = view.bubbleSize;
		for (Bubble bubble : view.bubbles) {
			if (bubble.popped) continue;
			// Rounds to the nearest cell; the asserts then demand an exact grid position, a
			// matching column field and at most one bubble per cell.
			int c = Math.round(bubble.x / size), r = Math.round((bubble.y - view.topOffset) / size);
			assertEquals(c * size, bubble.x, 0);
			assertEquals(view.topOffset + r * size, bubble.y, 0);
			assertEquals(c, bubble.column);
			assertEquals('.', cells[r][c]);
			cells[r][c] = (char) ('0' + bubble.color);
		}
		StringBuilder text = new StringBuilder();
		for (char[] row : cells) text.append(row).append('\n');
		return text.toString();
	}

	int bubbleCount() {
		// Counts the digits left after removing dots and line breaks.
		return grid().replace(".", "").replace("\n", "").length();
	}

	/** Lets the score label, which counts up on a thread of its own, reach the score. */
	void awaitScoreLabel() throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds of real time, since the counting thread
		// runs outside the looper; each idle() then runs what it posted.
		for (int i = 0; i < 500 && !activity.scoreLabel.getText().toString().equals("Score: " + view.score); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Score: " + view.score, activity.scoreLabel.getText().toString());
	}

	/** Runs the board's animations to their end, then awaits the score label. */
	void settle() throws InterruptedException {
		// Ten seconds of looper time is taken as enough for any pop, fall and refill to finish.
		idle(10000);
		assertFalse("the board is still busy", view.busy);
		awaitScoreLabel();
	}
}
