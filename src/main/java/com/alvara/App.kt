/*
 * Holds app-wide ad state and helpers. onCreate creates the app-open manager, turns on metrics and
 * restores two persisted counters. The companion object loads native and interstitial ads and
 * reports events. Callers get results through MutableLiveData: native loads post the ad or null,
 * and interstitial loads post true or false. When isAdd is false, every loader posts at once
 * without a request. The loaded interstitial is kept in the shared interstitialAd field that
 * showInter reads. preferences is lateinit and is assigned in onCreate, so setOpenCount and
 * setNatCount need onCreate to have run.
 */
package com.alvara

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.alvara.rest.RestProvider
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App: Application(){
    companion object{
        var isRu = false
        /**
         * When isPT is true, a failed native load asks RestProvider for a custom ad instead of
         * posting null.
         */
        var isPT = false
        var isEs = false
        var isDe = false
        var isCom = false
        /**
         * isAdd gates every load and show in this object; when false, loaders post null or false
         * and no request is made.
         */
        var isAdd = false
        /**
         * Holds at most one loaded interstitial. loadInter sets it on success and clears it on
         * failure or once the ad has shown.
         */
        var interstitialAd: InterstitialAd? = null
        var appOpenManager: AppOpenManager ?= null
        /**
         * Both counters mirror preference values read in onCreate and are written back after each
         * change.
         */
        private  var openCount = 0
        private  var nativeCount = 0

        lateinit var preferences: SharedPreferences
        /**
         * This overload uses the nativ10 resource as its ad unit and otherwise matches the
         * overload that takes an id.
         */
        fun loadNative(context: Context, text_click: String, text_show: String, listener: (CustomNative) -> Unit): MutableLiveData<NativeAd?> {
            val livedata = MutableLiveData<NativeAd?>()
            if (isAdd)
                loadNativeAd(context, R.string.nativ10,text_click, text_show){
                    listener(it)
                }.observeForever{
                    livedata.postValue(it)
                }
            else livedata.postValue(null)
            return livedata
        }
        fun loadNative(context: Context,id: Int,  text_click: String, text_show: String, listener: (CustomNative) -> Unit): MutableLiveData<NativeAd?> {
            val livedata = MutableLiveData<NativeAd?>()
            if (isAdd)
                loadNativeAd(context,id, text_click, text_show){
                    listener(it)
                }.observeForever{
                    livedata.postValue(it)
                }
            else livedata.postValue(null)

            return livedata
        }
        /**
         * Builds an AdLoader for the unit named by string resource id. Success posts the NativeAd,
         * counts it and reports two events, while failure posts null or hands a custom ad to the
         * listener.
         */
        private fun loadNativeAd(context: Context,id: Int,  text_click: String, text_show: String, listener: (CustomNative) -> Unit): MutableLiveData<NativeAd?> {

            val livedata = MutableLiveData<NativeAd?>()
            val builder: AdLoader.Builder = AdLoader.Builder(context, context.resources.getString(id))
            builder.forNativeAd {
                setNatCount(1)
                livedata.postValue(it)
                YandexMetrica.reportEvent("loadNat "+context.resources.getString(id))
                YandexMetrica.reportEvent(text_show)
            }



            val adLoader: AdLoader = builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)

                    YandexMetrica.reportEvent("errorNat "+context.resources.getString(id))
                    // Fall back to a custom native ad from the server
                    if(isPT) {
                        // Non-null custom data goes only to listener, and nothing is posted to
                        // livedata in that case; null posts null.
                        RestProvider().custom.observeForever {
                            if (it != null)
                                listener(it)
                            if (it == null)
                                livedata.postValue(null)
                        }
                    }
                    else livedata.postValue(null)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    YandexMetrica.reportEvent(text_click)
                }

                override fun onAdOpened() {
                    super.onAdOpened()

                }

                override fun onAdLoaded() {
                    super.onAdLoaded()


                }
            })
                .withNativeAdOptions(NativeAdOptions.Builder().build()).build()

         // Each call starts one request, and the returned livedata gets a value only when one of
         // the callbacks above fires.
         adLoader.loadAd(AdRequest.Builder().build())

            return livedata

        }

        /**
         * Shows the stored interstitial only if isAdd is true and one is loaded; the result is
         * false on every path.
         */
        fun showInter(activity: FragmentActivity): Boolean{
            if (isAdd)
            interstitialAd?.show(activity)
            return false

        }

        /**
         * Loads into the shared interstitialAd field and returns a livedata that posts true on
         * load, or false on failure or when isAdd is false.
         */
        fun loadInter(context: Context): MutableLiveData<Boolean> {
            val livedata: MutableLiveData<Boolean> = MutableLiveData()
            if (isAdd) {
                var adRequest = AdRequest.Builder().build()

                InterstitialAd.load(
                    context,
                    context.resources.getString(R.string.inter_1),
                    adRequest,

                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            interstitialAd = null
                            livedata.postValue(false)
                        }

                        override fun onAdLoaded(ad: InterstitialAd) {
                            interstitialAd = ad
                            // The callback is attached before livedata posts true, so a caller
                            // that shows the ad on that signal already has it in place.
                            interstitialAd?.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {

                                    }

                                    override fun onAdShowedFullScreenContent() {
                                        // Preload the next interstitial once this one is shown
                                        interstitialAd = null
                                        loadInter(context)

                                    }
                                }
                            livedata.postValue(true)

                        }
                    })


            }
            else livedata.postValue(false)
            return livedata
        }



         /**
          * Adds the argument to the running total rather than replacing it, then persists it under
          * open_count; for example, a total of 4 plus 1 stores 5.
          */
         fun setOpenCount(openCount: Int){
             App.openCount += openCount
            preferences.edit().putInt("open_count", App.openCount).apply()
         }

        /**
         * Adds count to the native total and persists it. Events nat1 to nat3 fire only when the
         * total is exactly 1, 2 or 3: with 2 stored, the next ad makes 3 and reports nat3, and the
         * one after reports nothing.
         */
        fun setNatCount(count: Int){
            nativeCount += count
            preferences.edit().putInt("nativeCount", nativeCount).apply()
            when (nativeCount) {
                1 -> YandexMetrica.reportEvent("nat$nativeCount")
                2 -> YandexMetrica.reportEvent("nat$nativeCount")
                3 -> YandexMetrica.reportEvent("nat$nativeCount")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        appOpenManager = AppOpenManager(this)
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)

        // Defaults of 0 mean a first run starts both counters at zero, and later setOpenCount and
        // setNatCount calls add to these restored values.
        preferences  = PreferenceManager.getDefaultSharedPreferences(this)
        openCount = preferences.getInt("open_count", 0)
        nativeCount = preferences.getInt("nativeCount", 0)

    }
}
