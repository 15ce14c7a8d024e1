// Stand-in for the mobile ads SDK's NativeAdOptions (own code, not the real SDK).
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    /**
     * Builder has no option setters, unlike the SDK's.
     */
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
