// Stand-in for the TapSouq ads SDK (not served here): a full-screen ad that never fills (the ad
// service is not rebuilt), so isAdLoaded() stays false and showAd() does nothing.
package com.tapsouq.sdk.ads;

import android.content.Context;

public class TapSouqInterstitialAd {
    private String adUnitId;
    private TapSouqListener listener;

    public TapSouqInterstitialAd(Context context) {
    }

    public void setAdUnitID(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(TapSouqListener listener) {
        this.listener = listener;
    }

    public void load() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
