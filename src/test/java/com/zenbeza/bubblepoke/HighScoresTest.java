/*
 * Covers the High Scores button and leaderboard submission through the sign-in client on the test
 * classpath, which keeps a successful sign-in in preferences. Sign-in is driven by answering the
 * started sign-in Intent, request 9001, through Robolectric; the leaderboards screen is request
 * 5001, and submissions are read back as log lines under the Leaderboards tag, each "submitScore",
 * the leaderboard id and the score.
 */
package com.zenbeza.bubblepoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class HighScoresTest extends Screen {
	static final String SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	/**
	 * Fails the test unless the next activity started for a result used this request code; when
	 * nothing was started, reading requestCode throws a NullPointerException.
	 */
	Intent nextStarted(int requestCode) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	/** High Scores while signed out, and the sign-in screen's answer: data signs in, null fails. */
	void signIn(Intent data) {
		touch(activity.highScoresButton);
		Intent signIn = nextStarted(9001);
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
		// A null answer goes back as RESULT_CANCELED, which the sign-in client turns into a failed
		// task.
		shadowOf(activity).receiveResult(signIn, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	List<String> submitted() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Leaderboards")) lines.add(item.msg);
		return lines;
	}

	@Test
	public void signingInFromHighScoresSubmitsTheScoreThenOpensTheLeaderboards() throws Exception {
		startGame();
		board("........00");
		tapCell(9, 9);
		settle();
		activity.endMainMenuButton.performClick();
		// The game ended while signed out, so no score has been sent yet.
		assertTrue(submitted().isEmpty());

		signIn(new Intent());
		// Signing in sends the pending classic score of 10 before the leaderboards open.
		assertEquals(List.of("submitScore " + activity.getString(R.string.leaderboard_classic) + " 10"), submitted());
		assertEquals(SHOW_LEADERBOARDS, nextStarted(5001).getAction());
	}

	@Test
	public void aFailedSignInOpensNothingAndALaterSilentSignInStaysUnasked() {
		ActivityController<MainActivity> first = controller;
		signIn(null);
		// A failed sign-in starts neither the leaderboards nor another sign-in screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// A fresh activity; the saved sign-in carries over into it.
		launch();
		signIn(new Intent());
		nextStarted(5001);
		// Resuming the first activity, now that an account is reported, starts no sign-in screen.
		first.pause().resume();
		assertNull(shadowOf(first.get()).getNextStartedActivityForResult());
	}

	@Test
	public void signedInHighScoresOpensTheLeaderboardsAtOnce() {
		signIn(new Intent());
		nextStarted(5001);
		// The new activity finds the earlier sign-in, so High Scores skips request 9001.
		launch();
		touch(activity.highScoresButton);
		assertEquals(SHOW_LEADERBOARDS, nextStarted(5001).getAction());
	}

	@Test
	public void theEndOfAGameSignedInSubmitsToThatModesLeaderboard() throws Exception {
		signIn(new Intent());
		touch(activity.arrowRight);
		startGame();
		board(GameTest.fullWithOnePair());
		view.tapsLeft = 1;
		tapCell(9, 1);
		settle();
		assertTrue(activity.endGameDialog.isShowing());
		// Tap Count scores go to their own leaderboard id.
		assertEquals(List.of("submitScore " + activity.getString(R.string.leaderboard_tap_count) + " 10"), submitted());
	}
}
