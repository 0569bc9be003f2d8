/* Stand-in for Google Mobile Ads, which is not served and is an ad service: no ad ever loads or shows. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
