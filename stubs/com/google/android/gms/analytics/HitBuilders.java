/*
 * Stand-in for Google Analytics (a hosted service, not rebuilt here): builds the hits a Tracker
 * logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {
        protected final Map<String, String> hit = new HashMap<String, String>();

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            // Keys here are plain words; the real builders use Analytics parameter keys such as &t
            // and &ec.
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            hit.put("type", "screenview");
        }
    }
}
