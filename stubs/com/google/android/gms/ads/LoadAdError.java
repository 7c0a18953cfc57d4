/* Stand-in for Google AdMob (play-services-ads), which no registry here serves: only the members AdManager calls; it does no network and never loads an ad. */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
