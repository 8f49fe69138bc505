// Stand-in for UXCam (not served here): the recording service is not rebuilt; the key and tags are kept in
// memory, verification always fails and there are no recording links.
package com.uxcam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UXCam {
    private static String appKey;
    private static final List<Map.Entry<String, Map<String, Object>>> tags = new ArrayList<>();

    private UXCam() {
    }

    public static void startWithKey(String key) {
        appKey = key;
    }

    public static void addVerificationListener(OnVerificationListener listener) {
        listener.onVerificationFailed("stand-in");
    }

    public static void addTagWithProperties(String tag, Map<String, ?> properties) {
        tags.add(Map.entry(tag, new HashMap<>(properties)));
    }

    public static String urlForCurrentSession() {
        return null;
    }

    public static String urlForCurrentUser() {
        return null;
    }
}
