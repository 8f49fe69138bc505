// Stand-in for the MoPub SDK (not served; an ad service is not rebuilt): the reason an ad did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
