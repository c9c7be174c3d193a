// Stand-in for the Mobile Ads SDK's banner: a plain view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class i extends View {
	public i(Context context) {
		super(context);
	}

	/**
	 * Ignored here, while the SDK's banner keeps the unit for its loads.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(g adSize) {
	}

	/** Loads an ad: there is no ad service here, so nothing. */
	public void b(f request) {
	}
}
