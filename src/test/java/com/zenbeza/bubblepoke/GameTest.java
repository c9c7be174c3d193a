/*
 * Plays the three modes on boards laid by Screen.board() and checks popping, falling, column
 * closing and refilling, undo, the new-game and quit confirmations, and the end-of-game record.
 * Each test taps cells, lets settle() run the animations and the score label to their end, then
 * compares grid() text and label texts with expected values.
 */
package com.zenbeza.bubblepoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GameTest extends Screen {
	/**
	 * One empty board row; rows() pads with it so short layouts sit at the bottom.
	 */
	static final String EMPTY = "..........\n";
	static final String[] SMALL = {"2.........", "2........1", "3.......00"};

	/**
	 * Pads to ten rows on top, e.g. the three rows of SMALL get seven EMPTY rows first, matching
	 * how board() places them and grid() prints them; ten or more rows get no padding.
	 */
	static String rows(String... rows) {
		StringBuilder text = new StringBuilder();
		for (int i = rows.length; i < 10; i++) text.append(EMPTY);
		for (String row : rows) text.append(row).append('\n');
		return text.toString();
	}

	/** A full board with no two neighbours alike but the pair at the bottom left. */
	static String[] fullWithOnePair() {
		String[] rows = new String[10];
		for (int r = 0; r < 10; r++) {
			StringBuilder row = new StringBuilder();
			// Horizontal neighbours differ by 2 and vertical ones by 1 modulo 5, so no two
			// touching cells share a colour.
			for (int c = 0; c < 10; c++) row.append((r + 2 * c) % 5);
			rows[r] = row.toString();
		}
		// Row 9 begins 4, 1, 3; making its first two cells 4 gives the one pair, at columns 0 and
		// 1, since above them sit 3 and 0 and to the right a 3.
		rows[9] = "44" + rows[9].substring(2);
		return rows;
	}

	@Test
	public void classicPopsAGroupDropsTheBubblesAboveAndClosesEmptiedColumns() throws Exception {
		startGame();
		board(SMALL);
		// Cell (8, 9) holds a lone 1 and (2, 5) is empty, so neither tap pops or scores.
		tapCell(8, 9);
		tapCell(2, 5);
		settle();
		assertEquals(rows(SMALL), grid());
		assertEquals(0, view.score);

		// Pops the 0 pair at the bottom right for 10 points; the 1 above column 9 falls to the
		// bottom, and column 0's stack moves right to column 8, closing the empty columns between.
		tapCell(9, 8);
		settle();
		assertEquals(rows("........2.", "........2.", "........31"), grid());
		assertEquals("Score: 10", activity.scoreLabel.getText().toString());
		// A group of three scores 21, against 10 for the pair above.
		assertEquals(3 * 7, view.scoreFor(3));
		// The 2, 2 pair left in column 8 can still be popped, so the game goes on.
		assertFalse(activity.endGameDialog.isShowing());
	}

	@Test
	public void tapCountSpendsATapPerPopRefillsTheBoardAndEndsWhenTheTapsRunOut() throws Exception {
		// One step right from Classic picks Tap Count, which starts with 50 taps.
		touch(activity.arrowRight);
		startGame();
		board(fullWithOnePair());
		tapCell(9, 0);
		// The tap is spent as soon as the pop lands, before settle() runs the animations.
		assertEquals("49", activity.classicLabel.getText().toString());
		settle();
		// The two popped bubbles are replaced, so the board is full again.
		assertEquals(100, bubbleCount());
		// Undo gives back the spent tap as well as the board.
		view.undo();
		assertEquals("50", activity.classicLabel.getText().toString());
		assertEquals(rows(fullWithOnePair()), grid());

		board(fullWithOnePair());
		// With one tap left, popping the same pair from its other cell ends the game.
		view.tapsLeft = 1;
		tapCell(9, 1);
		settle();
		assertEquals("0", activity.classicLabel.getText().toString());
		assertTrue(activity.endGameDialog.isShowing());
		assertEquals(10, prefs("SCORE").getInt("HIGHEST_SCORE_TAP_COUNT", 0));

		// A new game restores the full 50 taps.
		activity.endNewGameButton.performClick();
		board(fullWithOnePair());
		tapCell(9, 0);
		assertEquals("49", activity.classicLabel.getText().toString());
	}

	@Test
	public void columnAddFillsEmptiedColumnsWithNewFullColumns() throws Exception {
		// Left from Classic wraps round to Column Add.
		touch(activity.arrowLeft);
		startGame();
		assertEquals("Column", activity.classicLabel.getText().toString());
		board("........20", "........30");
		tapCell(9, 9);
		settle();
		assertEquals(10, view.score);
		// Column 9 is closed by moving column 8's 2 and 3 right, and the nine columns left of it
		// get full new columns: 9 × 10 + 2 = 92 bubbles.
		assertEquals(92, bubbleCount());
		// The new columns' colours are not fixed, so the pattern checks only for digits there and
		// a dot above the kept 2 and 3.
		assertTrue(grid().matches("(\\d{9}\\.\\n){8}\\d{9}2\\n\\d{9}3\\n"));
	}

	@Test
	public void undoTakesBackTheLastPopAndOnlyThat() throws Exception {
		startGame();
		board(SMALL);
		tapCell(9, 8);
		settle();
		// board() left one snapshot on the undo stack, so the first undo returns to SMALL and the
		// second has nothing older to restore.
		touch(activity.undoButton);
		assertEquals(rows(SMALL), grid());
		assertEquals("Score: 0", activity.scoreLabel.getText().toString());
		touch(activity.undoButton);
		assertEquals(rows(SMALL), grid());
		assertEquals(0, view.score);
	}

	@Test
	public void newGameStartsOverAtOnceWithNoPointsAndAsksFirstWithPoints() throws Exception {
		startGame();
		board(SMALL);
		// With no points scored, New Game restarts without a dialog.
		touch(activity.gameNewGameButton);
		assertEquals(100, bubbleCount());

		board(SMALL);
		tapCell(9, 8);
		settle();
		String played = grid();
		touch(activity.gameNewGameButton);
		// Declining keeps both the played board and its 10 points.
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(played, grid());
		assertEquals(10, view.score);

		touch(activity.gameNewGameButton);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(100, bubbleCount());
		assertEquals("Score: 0", activity.scoreLabel.getText().toString());
	}

	@Test
	public void endOfGameSavesTheRecordAndOffersANewGameOrTheMenu() throws Exception {
		startGame();
		board("........00");
		// Popping the only pair empties the board, which ends the game.
		tapCell(9, 9);
		settle();
		assertTrue(activity.endGameDialog.isShowing());
		assertEquals("Score: 10", activity.endScoreText.getText().toString());
		assertEquals("Record: 10", activity.endRecordText.getText().toString());
		assertEquals(10, prefs("SCORE").getInt("HIGHEST_SCORE_CLASSIC", 0));
		// Not signed in, so nothing is logged as submitted to a leaderboard.
		assertTrue(ShadowLog.getLogsForTag("Leaderboards").isEmpty());

		activity.endNewGameButton.performClick();
		assertFalse(activity.endGameDialog.isShowing());
		assertEquals(100, bubbleCount());
		assertEquals("Record: 10", activity.recordLabel.getText().toString());

		board("........00");
		tapCell(9, 9);
		settle();
		assertTrue(activity.endGameDialog.isShowing());
		// The record stays 10 when a second game only equals it.
		assertEquals("Record: 10", activity.endRecordText.getText().toString());
		activity.endMainMenuButton.performClick();
		assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());

		touch(activity.arrowLeft);
		startGame();
		// Records are kept per mode: Column Add still has none.
		assertEquals("Record: 0", activity.recordLabel.getText().toString());
	}

	@Test
	public void backOnTheGameScreenAsksToQuit() throws Exception {
		startGame();
		board(SMALL);
		tapCell(9, 8);
		// Waits only for the score label, not for the board's animations, before quitting.
		awaitScoreLabel();
		activity.onBackPressed();
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, activity.gameLayout.getVisibility());

		activity.onBackPressed();
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
		// Quitting clears both the score and its label.
		assertEquals(0, view.score);
		assertEquals("Score: 0", activity.scoreLabel.getText().toString());

		startGame();
		board(SMALL);
		tapCell(9, 8);
		settle();
		// A game started after quitting mid-game still scores normally.
		assertEquals(10, view.score);
	}
}
