/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics. The real service reports to Google's
 * servers, which this build can't reach, so this one writes each event to the log instead. It holds
 * only the members the app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private final SharedPreferences prefs;

    private FirebaseAnalytics(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    /** Holds no state of its own beyond the app's preferences, so each call may hand out a new one. */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    /** Logs the event and its parameters. */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, text.toString());
    }

    /** The id of this installation: made once, then kept in the app's preferences. */
    public String getFirebaseInstanceId() {
        String id = prefs.getString("instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("instance_id", id).apply();
        }
        return id;
    }
}
