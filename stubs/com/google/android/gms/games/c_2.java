// Stand-in for the Play games library's entry point.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Ignores both arguments and returns a new client on each call, unlike the real library, which
 * ties the client to the given account.
 */
public class c_2 {
	/** The leaderboards client of the signed-in account. */
	public static g a(Activity activity, GoogleSignInAccount account) {
		return new g();
	}
}
