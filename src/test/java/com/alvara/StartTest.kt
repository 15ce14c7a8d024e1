/*
 * Starts the app through splashActivity against the content server and checks what the start
 * decides. Those decisions are the region flags from the tds answer, the splash native ad and its
 * timeout in ru, the categories list, and the app-open ad on return to the foreground. The process
 * lifecycle is driven by hand, because that is the host's part. startApp, the full start that the
 * other test files use, also lives here, along with headline, which reads a template's text.
 */
package com.alvara

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsThroughTheSplashToTheCategories() {
        val main = startApp("com")
        // In com, the splash sets both the ad flag and the com flag.
        assertTrue(App.isAdd && App.isCom)
        assertTrue(YandexMetrica.events.contains("0_splash"))
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        assertEquals(3, list.adapter!!.itemCount)
        // itemMoney's first child shows the diamond count, which is 0 at a fresh start.
        assertEquals("0", (main.findViewById<android.widget.LinearLayout>(R.id.itemMoney).getChildAt(0) as TextView).text)
    }

    @Test
    fun anAppOpenAdShowsWhenTheAppComesToTheForeground() {
        Host.reset("com")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The manager exists once MainActivity's setup has run; the !! fails the test otherwise.
        val manager = App.appOpenManager!!
        // The host's part: the process going to the background and coming back.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Each call is one trip to the background and back.
        fun foreground() { process.handleLifecycleEvent(Lifecycle.Event.ON_STOP); process.handleLifecycleEvent(Lifecycle.Event.ON_START) }
        foreground()
        // isAdAvailable turns true only after the load, which answerLoad posts, runs on the main
        // looper.
        assertTrue(Host.idleUntil { manager.isAdAvailable() })
        // Left unused until it expires, the ad fails to show and a fresh one takes its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5))
        foreground()
        assertTrue(Host.idleUntil { manager.isAdAvailable() })
        // A fresh ad shows at once and is dismissed in the same call, so none is available until
        // the next load completes.
        foreground()
        assertFalse(manager.isAdAvailable())
        assertTrue(Host.idleUntil { manager.isAdAvailable() })
    }

    @Test
    fun ruShowsTheSplashNativeAdAndNextOpensMain() {
        Host.reset("ru")
        // In ru the splash waits for its native ad and shows Next only after that.
        val splash = Robolectric.buildActivity(splashActivity::class.java).setup().get()
        val next = splash.findViewById<View>(R.id.buttonNext)
        assertTrue(Host.idleUntil { next.visibility == View.VISIBLE })
        assertEquals("Headline ca-app-pub-0000000000000000/nativ_splash", headline(splash.findViewById(R.id.nativeAd)))
        next.performClick()
        Host.launch(MainActivity::class.java)
    }

    @Test
    fun ruOpensMainAfterSevenSecondsWhenNativeAdsFail() {
        Host.reset("ru")
        MobileAds.noFill = true
        Robolectric.buildActivity(splashActivity::class.java).setup()
        // The failed load reports its unit, which shows the failure was reached before the clock
        // is advanced.
        assertTrue(Host.idleUntil { YandexMetrica.events.contains("errorNat ca-app-pub-0000000000000000/nativ_splash") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // After six seconds of looper time nothing has started, and one more second starts
        // MainActivity, so the fallback fires after more than six and at most seven seconds.
        assertNull(Host.nextStarted())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Host.launch(MainActivity::class.java)
    }

    @Test
    fun regionFlagsFollowTheTdsAnswer() {
        // Each region maps to the index of the one flag that must be true (ru 0, pt 1, com 2, es
        // 3, de 4); fr's -1 matches none, so every flag and isAdd must stay false.
        val expected = mapOf("ru" to 0, "pt" to 1, "com" to 2, "es" to 3, "de" to 4, "fr" to -1)
        for ((region, flag) in expected) {
            Host.reset(region)
            Robolectric.buildActivity(splashActivity::class.java).setup()
            // The flags are read only once 0_splash has been reported.
            assertTrue(Host.idleUntil { YandexMetrica.events.contains("0_splash") })
            val flags = listOf(App.isRu, App.isPT, App.isCom, App.isEs, App.isDe)
            // For com (index 2) the expected list is false, false, true, false, false.
            assertEquals(region, flags.indices.map { it == flag }, flags)
            assertEquals(region, flag >= 0, App.isAdd)
        }
    }
}

/** Starts the app from its launcher in the given region and returns the main screen it opens. */
fun startApp(region: String): MainActivity {
    Host.reset(region)
    // Installed after reset and before the splash, so the app's initializers run ahead of its
    // first screen.
    Host.installProviders()
    Robolectric.buildActivity(splashActivity::class.java).setup()
    // Fails unless the splash starts MainActivity within ten seconds.
    return Host.launch(MainActivity::class.java)
}

/** The headline that a TemplateView shows. */
fun headline(ad: View): String = ad.findViewById<TextView>(R.id.ad_headline).text.toString()
