// Stand-in for the mobile ads SDK's RewardedAd (own code, not the real SDK).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        MobileAds.answerLoad(() -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
    }

    /** The user earns the reward once per show. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Rewards at once without showing an ad, unlike the SDK.
        listener.onUserEarnedReward();
    }
}
