/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served here): it keeps
 * the screen name and the hits it is given, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) {
            copy.put("&cd", screenName);
        }
        hits.add(copy);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
