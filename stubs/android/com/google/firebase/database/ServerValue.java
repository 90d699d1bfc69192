/*
 * Small working replacement of Firebase Realtime Database's ServerValue: TIMESTAMP is a placeholder map
 * that the in-memory tree replaces by System.currentTimeMillis() when it is written.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
