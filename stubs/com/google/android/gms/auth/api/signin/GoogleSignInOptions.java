// Stand-in for Google sign-in's options: l asks for a games sign-in, and a_2 builds options from it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions l = new GoogleSignInOptions();

	public static class a_2 {
		private final GoogleSignInOptions options;

		public a_2(GoogleSignInOptions options) {
			this.options = options;
		}

		public GoogleSignInOptions a() {
			// Returns the same options object, while the library's builder builds a new one.
			return options;
		}
	}
}
