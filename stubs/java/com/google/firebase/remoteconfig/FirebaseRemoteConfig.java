// Stand-in for Firebase Remote Config (firebase-config, not served here): fetch() reads the properties file
// named by system property "stubs.remoteconfig", activate() makes those values active; reads fall back to
// the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet())
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
    }

    /**
     * cacheExpirationSeconds is ignored, so each call rereads the file, whereas Firebase serves
     * its cached values while they are younger than that age.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        String file = System.getProperty("stubs.remoteconfig");
        if (file == null)
            return Tasks.forException(new IOException("Remote Config fetch failed: system property stubs.remoteconfig is not set"));
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = new HashMap<>();
        for (String key : properties.stringPropertyNames())
            fetched.put(key, properties.getProperty(key));
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; true when that changed the active values. */
    public synchronized boolean activate() {
        if (fetched == null)
            return false;
        boolean changed = !fetched.equals(active);
        active = fetched;
        fetched = null;
        return changed;
    }

    public synchronized boolean getBoolean(String key) {
        for (Map<String, String> source : Arrays.asList(active, defaults)) {
            String value = source.get(key);
            if (value != null && TRUE.matcher(value).matches())
                return true;
            if (value != null && FALSE.matcher(value).matches())
                return false;
        }
        return false;
    }
}
