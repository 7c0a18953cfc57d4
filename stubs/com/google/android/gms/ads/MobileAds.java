/* Stand-in for Google AdMob (play-services-ads), which no registry here serves: only the members AdManager calls; it does no network and never loads an ad. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
