// Stand-in for the Mobile Ads SDK's ad sizes: a the banner, g the smart banner (full width).
package com.google.android.gms.ads;

public class g {
	public static final g a = new g();
	public static final g g = new g();
}
