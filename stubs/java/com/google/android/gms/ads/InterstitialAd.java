// Stand-in for Google Mobile Ads' interstitial ad: it never loads an ad, so its listener is never
// called and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Shows nothing here, unlike the SDK, which shows a loaded ad.
     */
    public void show() {
    }
}
