// Stand-in for the mobile ads SDK's AppOpenAd (own code, not the real SDK).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /** A loaded ad that sits unused for longer than this no longer shows. */
    private static final long EXPIRY_MS = 4 * 60 * 60 * 1000L;

    private final long loadedAt = SystemClock.elapsedRealtime();
    private FullScreenContentCallback callback;

    private AppOpenAd() {
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        // The context, unit, request and orientation are ignored; every load answers through
        // answerLoad.
        MobileAds.answerLoad(() -> loadCallback.onAdLoaded(new AppOpenAd()), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Tells the callback, if any, that the ad was shown and then dismissed, or that it had expired. */
    public void show(Activity activity) {
        FullScreenContentCallback c = callback;
        if (c != null && SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MS) {
            c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has expired"));
        } else if (c != null) {
            // Both callbacks fire at once inside show, whereas the SDK calls dismissed only after
            // the user closes the ad.
            c.onAdShowedFullScreenContent();
            c.onAdDismissedFullScreenContent();
        }
    }
}
