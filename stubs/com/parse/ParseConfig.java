// Stand-in for the Parse Android SDK (no network): the app config, read from the JSON file named by the "parse.config" property.
package com.parse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class ParseConfig {
    private static final String TAG = "ParseConfig";
    private static ParseConfig currentConfig = new ParseConfig(new JSONObject());

    private final JSONObject values;

    private ParseConfig(JSONObject values) {
        this.values = values;
    }

    public static ParseConfig getCurrentConfig() {
        return currentConfig;
    }

    /** Reads the file now; the callback, which makes the new config current first, is posted on the main looper. */
    public static void getInBackground(final ConfigCallback callback) {
        ParseConfig config = null;
        ParseException error = null;
        String path = System.getProperty("parse.config");
        if (path == null) {
            error = new ParseException("The property parse.config is not set", null);
        } else {
            try {
                config = new ParseConfig(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                error = new ParseException("Cannot read " + path + ": " + e, e);
            }
        }
        if (error != null) {
            Log.e(TAG, error.getMessage());
        }
        final ParseConfig answer = config;
        final ParseException answerError = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null) {
                currentConfig = answer;
            }
            callback.done(answer, answerError);
        });
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.optBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return values.optInt(key, defaultValue);
    }
}
