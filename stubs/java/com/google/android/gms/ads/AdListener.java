// Stand-in for the mobile ads SDK's AdListener (own code, not the real SDK).
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClosed and onAdImpression.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
