// Stand-in for Firebase Instance ID results (firebase-iid, not served here): the registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
