package com.inmobi.commons.core.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's event reporter: records the error events handed to it.
 */
public class a_2 {
    private static final a_2 instance = new a_2();
    public final List<com.inmobi.commons.core.e.a_2> events = new CopyOnWriteArrayList<>();

    public static a_2 a() {
        return instance;
    }

    public void a(com.inmobi.commons.core.e.a_2 event) {
        events.add(event);
    }
}
