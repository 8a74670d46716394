package com.inmobi.rendering.click;

import java.util.Map;

/**
 * Stand-in for the ad SDK's click request: b the url, c the extra parameters, d the caller's
 * flag, e whether it pings in a WebView, f the attempts.
 */
public class a_2 {
    public final String b;
    public Map c;
    public boolean d;
    public final boolean e;
    public final int f;

    public a_2(String url, boolean flag, boolean inWebView, int attempts) {
        b = url;
        d = flag;
        e = inWebView;
        f = attempts;
    }

    public a_2(String url, Map parameters, boolean inWebView, int attempts) {
        b = url;
        c = parameters;
        e = inWebView;
        f = attempts;
    }
}
