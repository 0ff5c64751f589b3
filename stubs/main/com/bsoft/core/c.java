package com.bsoft.core;

/**
 * Stand-in for the app maker's ad library (not served by any registry). The library counts a shown
 * rate request here; this stand-in keeps no ad state, so there is nothing to count.
 */
public class c {
    public static void a() {
    }
}
