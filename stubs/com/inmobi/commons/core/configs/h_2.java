package com.inmobi.commons.core.configs;

/**
 * Stand-in for the ad SDK's click config: g turns pinging off, a is the number of retries.
 */
public class h_2 {
    public boolean g;
    public int a;
}
