// Stand-in for the TapSouq ads SDK (not served here): a banner slot that never fills (the ad service is
// not rebuilt), so it stays empty.
package com.tapsouq.sdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TapSouqBannerAd extends FrameLayout {
    private String adUnitId;

    public TapSouqBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitID(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
    }
}
