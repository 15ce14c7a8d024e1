// Stand-in for the mobile ads SDK's RewardedInterstitialAd (own code, not the real SDK).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedInterstitialAd {
    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        MobileAds.answerLoad(() -> loadCallback.onAdLoaded(new RewardedInterstitialAd()), loadCallback::onAdFailedToLoad);
    }

    /** The user earns the reward once per show. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Rewards immediately with no ad shown, unlike the SDK, which shows it first.
        listener.onUserEarnedReward();
    }
}
