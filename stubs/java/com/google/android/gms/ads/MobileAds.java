// Stand-in for AdMob (play-services-ads, not served here): the ad service is not rebuilt, so there is
// nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
