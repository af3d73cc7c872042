/*
 * Stand-in for Google Analytics (a hosted service, not rebuilt here): logs each hit it is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String config;
    private String screenName;

    Tracker(String config) {
        this.config = config;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(params);
        if (screenName != null) {
            // Added as "screen", where the SDK sends the screen name as "&cd".
            hit.put("screen", screenName);
        }
        Log.i("Analytics", config + " " + hit);
    }
}
