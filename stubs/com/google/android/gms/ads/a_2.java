// Stand-in for the Mobile Ads SDK's ad error.
package com.google.android.gms.ads;

public class a_2 {
}
