/* Stand-in for Google Mobile Ads, which is not served and is an ad service: no ad ever loads or shows. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Calls no listener back: the request never completes. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Fixed false; the library's turns true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
