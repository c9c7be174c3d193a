// Stand-in for Google sign-in's client: silent sign-in and the sign-in screen's Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import c.a.a.b.i.i;

import com.google.android.gms.common.api.b_2;

public class c_2 {
	private final Context context;

	c_2(Context context) {
		this.context = context;
	}

	/** Silent sign-in: succeeds only for an account that signed in before. */
	public i<GoogleSignInAccount> y() {
		GoogleSignInAccount account = a_2.c(context);
		if (account == null) {
			return new i<GoogleSignInAccount>(null, new b_2("sign-in required"));
		}
		return new i<GoogleSignInAccount>(account, null);
	}

	/** The Intent of the sign-in screen, which is not part of this app. */
	public Intent v() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}
}
