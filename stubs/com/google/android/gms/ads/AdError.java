/* Stand-in for Google AdMob (play-services-ads), which no registry here serves: only the members AdManager calls; it does no network and never loads an ad. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
