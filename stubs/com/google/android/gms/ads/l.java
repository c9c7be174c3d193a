// Stand-in for the Mobile Ads SDK's full-screen content callback.
package com.google.android.gms.ads;

public abstract class l {
	/** The ad was dismissed. */
	public abstract void b();

	/** The ad failed to show. */
	public abstract void c(a_2 adError);

	/** The ad was shown. */
	public abstract void e();
}
