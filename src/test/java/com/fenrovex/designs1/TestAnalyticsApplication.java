package com.fenrovex.designs1;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Robolectric runs this in place of AnalyticsApplication (its "Test" + application class rule).
 * A device creates the manifest's content providers before Application.onCreate; Robolectric
 * creates them only on first use, so this does it first, as the device would (Picasso.get() needs
 * its provider to have started).
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers)
                getContentResolver().acquireContentProviderClient(provider.authority).close();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
