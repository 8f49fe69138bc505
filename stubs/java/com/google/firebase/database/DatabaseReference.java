// Stand-in for Realtime Database references (firebase-database, not served here): a path in the in-memory
// tree; push() makes a unique, time-ordered child key and setValue writes there.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastTime;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String clean = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new DatabaseReference(database, path.isEmpty() ? clean : path + "/" + clean);
    }

    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public Task<Void> setValue(Object value) {
        // The write lands at once and the returned task is already complete, whereas the SDK's
        // setValue task completes only when the server confirms the write.
        database.set(path, toTree(value, System.currentTimeMillis()));
        return Tasks.forResult(null);
    }

    /** Copies value into the tree's form: ServerValue.TIMESTAMP becomes the write time, nulls are dropped. */
    private static Object toTree(Object value, long now) {
        if (ServerValue.TIMESTAMP.equals(value))
            return now;
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                if (entry.getValue() != null)
                    map.put(String.valueOf(entry.getKey()), toTree(entry.getValue(), now));
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value)
                list.add(toTree(item, now));
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        // Any other object passes through as it is, whereas the SDK's setValue turns a bean class
        // into a map of its properties.
        return value;
    }

    /** 8 characters of the time in ms, then 12 random ones (counted up within the same ms), all in sortable order. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = KEY_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        if (now != lastTime) {
            for (int i = 0; i < 12; i++)
                lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (lastRandom[i] == 63)
                lastRandom[i--] = 0;
            lastRandom[i]++;
        }
        lastTime = now;
        for (int i = 0; i < 12; i++)
            key[8 + i] = KEY_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }
}
