// Stand-in for com.parse.ParseInstallation (Parse SDK stand-in: no Parse server here): one installation
// per process that keeps the values put on it; saving always succeeds.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
    private static final ParseInstallation atual = new ParseInstallation();

    private final Map<String, Object> valores = new HashMap<>();

    public static ParseInstallation getCurrentInstallation() {
        return atual;
    }

    public void put(String key, Object value) {
        valores.put(key, value);
    }

    public Object get(String key) {
        return valores.get(key);
    }

    /** Calls back done(null) on the main thread. */
    public void saveInBackground(SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.done(null));
    }
}
