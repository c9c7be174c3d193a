// Stand-in for the Mobile Ads SDK's interstitial. No ad service is here: a load answers at once with
// this stand-in, and showing it reports shown and then dismissed, with no screen of its own, or
// failed to show while showFails is set (only a test sets it).
package com.google.android.gms.ads.f0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.l;

public class a_2 {
	public static boolean showFails;
	private l callback;

	/** Loads an interstitial. */
	public static void b(Context context, String adUnitId, f request, b_2 loadCallback) {
		// The failure callback a is never called here, unlike the SDK when no ad loads.
		loadCallback.b(new a_2());
	}

	/** Sets the full-screen content callback. */
	public void c(l callback) {
		this.callback = callback;
	}

	/** Shows the ad. */
	public void e(Activity activity) {
		if (callback != null && showFails) {
			callback.c(new com.google.android.gms.ads.a_2());
		} else if (callback != null) {
			callback.e();
			callback.b();
		}
	}
}
