package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in type for the ad SDK's native ad assets (not served by any registry).
 */
public interface a_2 {
    /** An image asset; a() is its drawable. */
    interface b {
        Drawable a();
    }
}
