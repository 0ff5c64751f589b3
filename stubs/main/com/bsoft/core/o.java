package com.bsoft.core;

import com.google.android.gms.ads.formats.i;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app maker's cache of loaded native ads (not served by any registry): no ad ever
 * loads, so it is always empty.
 */
public class o {
    private static final o INSTANCE = new o();

    public static o a() {
        return INSTANCE;
    }

    public List<i> b() {
        return Collections.emptyList();
    }
}
