// Stand-in for the Mobile Ads SDK's load error: c() its message.
package com.google.android.gms.ads;

public class m {
	private final String message;

	public m(String message) {
		this.message = message;
	}

	public String c() {
		return message;
	}
}
