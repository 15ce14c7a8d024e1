package com.alvara

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** Shows an app open ad whenever the app comes to the foreground. */
class AppOpenManager(var myApplication: App?) : LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * AD_UNIT_ID is not read here; fetchAd takes the unit id from R.string.open.
     */
    private val LOG_TAG = "AppOpenManager"
    private val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var isShowingAd = false
    var currentActivity: Activity? = null


    /**
     * Activity callbacks keep currentActivity pointing at the foreground activity, which show()
     * needs as its host.
     */
    init {
        myApplication?.registerActivityLifecycleCallbacks(this)

        // The process lifecycle sends ON_START once when the app as a whole comes to the
        // foreground, not on every activity switch.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        // no-op
    }

    override fun onActivityPaused( activity: Activity) {
        // no-op
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    /**
     * Any activity being destroyed clears the target, so a finished activity is never passed to
     * show().
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
    }


    /**
     * A failed load leaves appOpenAd unchanged; the next foreground event retries through
     * showAdIfAvailable.
     */
    fun fetchAd() {
        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.e("tr","error up")
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    super.onAdLoaded(ad)
                    appOpenAd = ad
                }
            }
        val request = getAdRequest()
        val app = myApplication
        // Nothing is requested while myApplication is null.
        if(app!=null) AppOpenAd.load(
                app, app.resources.getString(R.string.open), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback!!
        )
    }

    /** Creates and returns ad request. */
    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /** Utility method to check if ad exists and can be shown. */
    fun isAdAvailable(): Boolean {
        // Availability only means an ad has been loaded; its age is not checked.
        return null!=appOpenAd
    }

    fun showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        Log.e("tr","show Ad "+currentActivity)
        // The isShowingAd guard stops a second ad from starting while one is already on screen.
        if (!isShowingAd && isAdAvailable()) {
            var fullScreenContentCallback: FullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        // A shown ad, or one that fails to show, is dropped and a new one
                        // preloaded, so the next foreground can show it.
                        override fun onAdDismissedFullScreenContent() {
                            appOpenAd = null
                            isShowingAd = false
                            fetchAd()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            appOpenAd = null
                            fetchAd()
                        }

                        // The flag is set only once the ad is actually on screen, not when show()
                        // is called.
                        override fun onAdShowedFullScreenContent() {
                            isShowingAd = true
                        }
                    }
            appOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)
            appOpenAd!!.show(currentActivity!!)

        } else {
            // With no ad ready, this foreground shows nothing and starts a load for a later one.
            fetchAd()
        }
    }

}
