/*
 * Splash screen that picks an ad flow from a resolved location before opening MainActivity.
 * onCreate initializes Mobile Ads and observes viewModel.checkTds, whose result sets one App
 * regional flag or clears App.isAdd. handleLocation then uses a cached app-open ad or loads one,
 * and calls init with the loaded ad or null. init either opens MainActivity when App.loadInter's
 * result emits, or, for the Ru and PT flags, shows a native ad with a 7000 ms fallback to
 * openMain.
 */
package com.alvara

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.NativeAd
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_splash.*

class splashActivity : AppCompatActivity() {
    // Built lazily on first access in onCreate, with a factory so MainViewModel receives the
    // application context.
    private val viewModel: MainViewModel by lazy {
        val factory =
            BaseViewModelFactory { MainViewModel(applicationContext) }
        ViewModelProviders.of(this, factory).get(MainViewModel::class.java)
    }

    // handler and runnable form the fallback timer: init posts runnable, and showNativeAd and
    // onDestroy remove it.
    private val handler = Handler()
    private val runnable = Runnable { openMain() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        MobileAds.initialize(this) {

        }


        // observeForever is not bound to this activity's lifecycle, so handleLocation checks
        // isDestroyed first.
        viewModel.checkTds(getString(R.string.tds_url)).observeForever {
            handleLocation(it)
        }
    }

    private fun handleLocation(location: String) {
        if (isDestroyed) return
        YandexMetrica.reportEvent("0_splash")
        Log.e("tr", "location $location")
        // isAdd starts true and is reset only in the final else, so it ends false exactly when no
        // listed prefix matches.
        App.isAdd = true
        // The resolved location decides which regional ad flow is used
        if (location.contains("https://www.google.ru/")) {
            // Checks run in order and the first match wins; a location containing the .ru prefix
            // sets only isRu.
            App.isRu = true
        } else  if(location.contains("https://www.google.pt/")){
            App.isPT = true
        }else  if(location.contains("https://www.google.com/")){
            App.isCom = true
        }else  if(location.contains("https://www.google.es/")){
            App.isEs = true
        }else  if(location.contains("https://www.google.de/")){
            App.isDe = true
        }else{
            App.isAdd = false
        }

        val appOpenManager = App.appOpenManager

        Log.e("tr", "manager $appOpenManager")

        appOpenManager?.let {
            Log.e("tr", "available ${appOpenManager.isAdAvailable()}")
            // With an ad already available, loading is skipped and init gets null, so no app-open
            // ad is shown from here.
            if (appOpenManager.isAdAvailable()) {
                init(null)
                return
            }

            AppOpenAd.load(
                this,
                resources.getString(R.string.open),
                AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {

                    // A failed load still continues the flow, only without an app-open ad.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        Log.e("tr", "error up $loadAdError")
                        init(null)

                    }

                    override fun onAdLoaded(ad: AppOpenAd) {
                        super.onAdLoaded(ad)
                        init(ad)

                    }
                })
        }

    }

    fun init(appOpenAd: AppOpenAd?) {
        appOpenAd?.show(this)

        // The .com, .es and .de flags and the no-match case all take the interstitial path.
        if (!App.isRu && !App.isPT) {

            App.loadInter(this).observeForever {
                openMain()
            }
        } else {

            // If no native ad is shown within 7000 ms, runnable opens the main screen anyway.
            handler.postDelayed(runnable, 7000)
            App.loadNative(this, R.string.nativ_splash, "click_splash", "show_splash") {

            }.observeForever {
                showNativeAd(it)
            }
        }
    }

    private fun showNativeAd(ad: NativeAd?) {
        if (isDestroyed) return
        // A null ad changes nothing here, leaving the pending timer to proceed.
        ad?.let {
            nativeAd.visibility = View.VISIBLE
            layoutLoading.visibility = View.GONE
            handler.removeCallbacks(runnable)

            nativeAd?.setNativeAd(ad)
            buttonNext.visibility = View.VISIBLE

            buttonNext.setOnClickListener {
                openMain()
            }
        }


    }

    // Reached from the timer, the interstitial observer or buttonNext.
    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        App.showInter(this)
        finish()

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Removing the pending runnable keeps the fallback from launching MainActivity after this
        // screen is gone.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
