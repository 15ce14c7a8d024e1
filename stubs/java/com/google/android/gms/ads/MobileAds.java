// Stand-in for the mobile ads SDK's MobileAds (own code, not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class MobileAds {
    /** Stand-in switch, set only by a test or a try: when true, every ad load fails with a LoadAdError. */
    public static boolean noFill = false;

    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    /**
     * Calls back at once on the caller's thread with no status, whereas the SDK calls back later
     * with an InitializationStatus.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }

    /** How every load of this stand-in answers: later on the main thread, with an ad, or with a LoadAdError when noFill is set. */
    public static void answerLoad(Runnable fill, Consumer<LoadAdError> fail) {
        boolean failNow = noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failNow) fail.accept(new LoadAdError(3, "No fill"));
            else fill.run();
        });
    }
}
