/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): nothing is served, so
 * every load answers later with no fill.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
