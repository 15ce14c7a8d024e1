// Stand-in for the mobile ads SDK's OnUserEarnedRewardListener (own code, not the real SDK).
package com.google.android.gms.ads;

/**
 * The SDK's onUserEarnedReward takes a RewardItem; this one takes nothing.
 */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward();
}
