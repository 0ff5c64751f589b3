package com.google.android.gms.ads.formats;

/**
 * Stand-in type for a loaded native ad of the ad SDK (not served by any registry); the ad library
 * stand-in never loads one. a headline, e call to action, d icon, g star rating, f advertiser.
 */
public interface i {
    String a();

    String e();

    a_2.b d();

    Double g();

    String f();
}
