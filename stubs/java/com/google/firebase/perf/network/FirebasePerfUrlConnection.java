// Stand-in for Firebase Performance Monitoring (firebase-perf, not served here): connections are not
// measured, so instrument() hands back the connection it was given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
