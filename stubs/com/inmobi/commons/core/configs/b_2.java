package com.inmobi.commons.core.configs;

/**
 * Stand-in for the ad SDK's config store: fills a config from the one it holds.
 */
public class b_2 {
    private static final b_2 instance = new b_2();
    public final h_2 current = new h_2();

    public static b_2 a() {
        return instance;
    }

    public void a(h_2 config, Object listener) {
        config.g = current.g;
        config.a = current.a;
    }
}
