// Stand-in for Firebase Dynamic Links results (firebase-dynamic-links, not served here): the link to share.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
