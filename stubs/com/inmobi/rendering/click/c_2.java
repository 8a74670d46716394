package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's click tracker: a the log tag, j the config; it keeps the requests
 * handed to it by its ping threads (c_2$1, c_2$2, c_2$3).
 */
public class c_2 {
    public static final String a = "InMobi.ClickTracker";
    public static h_2 j = new h_2();
    public final List<a_2> requests = new CopyOnWriteArrayList<>();

    static void access$1600(c_2 tracker, a_2 request) {
        tracker.requests.add(request);
    }
}
