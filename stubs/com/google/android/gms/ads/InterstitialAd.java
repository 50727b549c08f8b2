/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): nothing is served, so
 * every load answers later with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** Nothing is served for any unit. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(adListener);
    }

    /** Nothing is ever served, so nothing is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
