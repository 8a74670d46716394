package com.inmobi.commons.core.e;

/**
 * Stand-in for the ad SDK's error event: the failure it reports.
 */
public class a_2 {
    public final Exception a;

    public a_2(Exception exception) {
        a = exception;
    }
}
