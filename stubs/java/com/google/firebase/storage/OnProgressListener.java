// Stand-in for Cloud Storage progress listeners (firebase-storage, not served here): told of each upload step.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
