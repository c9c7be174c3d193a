// Stand-in for the Mobile Ads SDK's ad sizes: a the banner, g the smart banner (full width).
package com.google.android.gms.ads;

public class g {
	public static final g a = new g(320, 50);
	public static final g g = new g(-1, -2);

	public final int width, height;

	g(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
