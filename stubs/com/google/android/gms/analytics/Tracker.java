// Stand-in for Google Play services Analytics (not available here): keeps the hits in the process, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Keeps the hit unless the app has opted out. */
    public synchronized void send(Map<String, String> params) {
        if (!analytics.getAppOptOut()) {
            hits.add(params);
        }
    }

    /** The hits kept so far. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }

    public String getTrackingId() {
        return trackingId;
    }
}
