package com.fenrovex.designs1;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs this in place of AnalyticsApplication (its "Test" + application class rule)
 * and makes one for each test, as a new process of the app:
 * - a device creates the manifest's content providers before Application.onCreate; Robolectric
 *   creates them only on first use, so this does it first (Picasso.get() needs its provider);
 * - a new process starts with FileProvider's static cache of storage roots empty; in the one JVM
 *   it would still hold the previous test's folders;
 * - a new process shows no snackbar; material's SnackbarManager would still hold the previous test's
 *   as current (its timeout went with that test's looper), so a new snackbar would queue behind it,
 *   held only weakly, and a garbage collection before its turn would lose it.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers)
                getContentResolver().acquireContentProviderClient(provider.authority).close();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
