// Stand-in for Realtime Database server values (firebase-database, not served here): the placeholder that
// setValue replaces with the write time in epoch milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
