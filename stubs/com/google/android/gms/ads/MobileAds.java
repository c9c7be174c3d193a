// Stand-in for the Mobile Ads SDK's entry point. No ad service is here: initialising calls back at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.e0.b_2;
import com.google.android.gms.ads.e0.c_2;

public class MobileAds {
	public static void a(Context context, c_2 listener) {
		listener.a(new b_2());
	}
}
