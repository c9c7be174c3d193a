// Stand-in for Google sign-in. There is no sign-in service here: nobody is signed in until a
// sign-in result with data comes back through d(Intent); the app's own preferences keep that.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import c.a.a.b.i.i;

import com.google.android.gms.common.api.b_2;

public class a_2 {
	private static final String PREFS = "SIGN_IN_STAND_IN";
	private static Context context;

	/** The sign-in client for the activity. */
	public static c_2 a(Activity activity, GoogleSignInOptions options) {
		context = activity.getApplicationContext();
		return new c_2(activity);
	}

	/** The signed-in account, or null. */
	public static GoogleSignInAccount c(Context context) {
		boolean signedIn = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("SIGNED_IN", false);
		return signedIn ? new GoogleSignInAccount() : null;
	}

	/** The account from a sign-in screen's result: data signs in, no data fails. */
	public static i<GoogleSignInAccount> d(Intent data) {
		if (data == null) {
			return new i<GoogleSignInAccount>(null, new b_2("sign-in cancelled"));
		}
		// Relies on the context saved by a(), unlike the library; with no a() call first, context
		// is null and this throws.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("SIGNED_IN", true).commit();
		return new i<GoogleSignInAccount>(new GoogleSignInAccount(), null);
	}
}
