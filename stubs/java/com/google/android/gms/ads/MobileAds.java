// Stand-in for the mobile ads SDK's MobileAds (own code, not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Stand-in switch, set only by a test or a try: when true, every ad load fails with a LoadAdError. */
    public static boolean noFill = false;

    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
