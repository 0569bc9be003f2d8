/* Stand-in for Google Mobile Ads, which is not served and is an ad service: no ad ever loads or shows. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
