// Stand-in for Google sign-in's account: the signed-in player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
