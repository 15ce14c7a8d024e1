/*
 * Runs a screen where tapping the play image loads a rewarded ad and, if that load fails, a
 * rewarded interstitial. Whichever ad loads adds 20 to the balance through viewModel once its
 * reward is earned. A progress layout stays up while ads load and comes down once an ad loads or
 * both loads fail.
 */
package com.alvara

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class AdsActivity : BaseActivity() {

    /**
     * Checks visibility first, so showView runs only when the layout is GONE; an INVISIBLE layout
     * is left as it is.
     */
    fun showProgress() {
        if (findViewById<RelativeLayout>(R.id.progressBarLayout).visibility == View.GONE)
            showView(findViewById<RelativeLayout>(R.id.progressBarLayout))
    }

    /**
     * Calls hideView only when the layout is VISIBLE, so a hide from one ad callback does not
     * repeat once the layout has changed.
     */
    fun hideProgress() {
        if (findViewById<RelativeLayout>(R.id.progressBarLayout).visibility == View.VISIBLE)
            hideView(findViewById<RelativeLayout>(R.id.progressBarLayout))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads)
        setSupportActionBar(findViewById(R.id.toolBar))
        findViewById<ImageView>(R.id.play).setOnClickListener {
            showProgress()
            // The ad unit id comes from a string resource, and each tap starts a new load with a
            // new request.
            val AD_UNIT_ID = resources.getString(R.string.reward)

            val adRequest = AdRequest.Builder().build()

            RewardedAd.load(this, AD_UNIT_ID, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e("tr","error reward "+adError)
                    // On failure the progress layout is left visible, and loadInter decides when
                    // to hide it.
                    // Fall back to a rewarded interstitial
                    loadInter()
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    hideProgress()
                    // The lambda is the earned-reward callback, so the 20 is added only when the
                    // user earns the reward, not merely when the ad shows.
                    rewardedAd.show(this@AdsActivity) {
                        viewModel.addMoney(20)
                    }

                }


            })

        }
        initDiamonds(findViewById<LinearLayout>(R.id.itemMoney))

    }

    /**
     * This is the second stage of the play flow, reached only from the rewarded ad's load failure,
     * and it hides the progress on both of its outcomes.
     */
    fun loadInter(){
        val AD_UNIT_ID = resources.getString(R.string.inter_reward)

        val adRequest = AdRequest.Builder().build()

        RewardedInterstitialAd.load(this, AD_UNIT_ID, adRequest, object : RewardedInterstitialAdLoadCallback() {

            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                hideProgress()
                ad.show(this@AdsActivity) {
                    viewModel.addMoney(20)
                }
            }
            // There is no further fallback here, so the flow ends with no reward.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                hideProgress()
            }
        })


    }
}
