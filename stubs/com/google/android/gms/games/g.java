// Stand-in for the Play games leaderboards client. There is no games service here: a submitted
// score goes to the log.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import c.a.a.b.i.i;

/**
 * Keeps no state.
 */
public class g {
	/** The Intent that opens all leaderboards. */
	public i<Intent> a() {
		// Built locally with a fixed action, whereas the real client obtains this Intent from the
		// games service.
		return new i<Intent>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
	}

	/** Submits a score to a leaderboard. */
	public void c(String leaderboardId, long score) {
		// Does not check the ID or the score; the real client sends the score to the games
		// service.
		Log.i("Leaderboards", "submitScore " + leaderboardId + " " + score);
	}
}
