// Stand-in for the Mobile Ads SDK's load error: a() its code, b() its domain, c() its message.
package com.google.android.gms.ads;

public class m {
	private final int code;
	private final String domain, message;

	public m(int code, String domain, String message) {
		this.code = code;
		this.domain = domain;
		this.message = message;
	}

	public int a() {
		return code;
	}

	public String b() {
		return domain;
	}

	public String c() {
		return message;
	}
}
