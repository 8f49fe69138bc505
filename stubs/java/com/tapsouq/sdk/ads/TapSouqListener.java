// Stand-in for the TapSouq ads SDK (not served here): ad event callbacks, empty by default.
package com.tapsouq.sdk.ads;

public class TapSouqListener {
    public void adLoaded() {
    }

    public void adClosed() {
    }
}
