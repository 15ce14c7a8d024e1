/*
 * Supplies what a device would do around the app under Robolectric: one content server shared by
 * all tests, a reset of process-wide state before each test, the startup provider, and pumping of
 * the main looper. idleUntil is the wait that the other helpers build on. launch and startService
 * build the next activity or service that the app asked to start.
 */
package com.alvara

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.alvara.rest.RestApi
import com.alvara.stubserver.ContentServer
import com.google.android.gms.ads.MobileAds
import com.yandex.metrica.YandexMetrica
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Does Android's part for the tests and the launcher: the stub content server, the main looper,
 * and building each activity and service that the app starts.
 */
object Host {
    /**
     * Built on first access, which every reset makes, and then kept for all later tests in the
     * JVM; RestApi.BASE_URL is set as soon as the server starts, so the app's requests go to it.
     */
    val server: ContentServer by lazy {
        ContentServer.start("com", File("stubs/data")).also { RestApi.BASE_URL = it.baseUrl() }
    }

    /** A fresh start in the given region: the server, the flags that outlive an App, the stand-ins' switches. */
    fun reset(region: String = "com") {
        server.setRegion(region)
        App.isRu = false; App.isPT = false; App.isEs = false; App.isDe = false; App.isCom = false
        App.isAdd = false; App.interstitialAd = null
        MobileAds.noFill = false
        YandexMetrica.events.clear()
        // An earlier test's process is gone on Android, and so are its app-open ad's observer and
        // FileProvider's cached roots (they pointed into that test's files folder).
        lastManager?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        lastManager = App.appOpenManager
    }
    private var lastManager: AppOpenManager? = null

    /** Android installs the manifest's providers at start; Robolectric leaves that to the host. */
    fun installProviders() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /** Runs the main looper until cond holds, giving the network and service threads time. */
    fun idleUntil(timeoutMs: Long = 10000, cond: () -> Boolean): Boolean {
        // Uses real time because the awaited work runs on real threads, and idle does not advance
        // Robolectric's paused clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            if (System.currentTimeMillis() > end) return false
            // The short sleep lets background threads post to the main looper before the next
            // idle.
            Thread.sleep(20)
        }
    }

    /**
     * The condition never holds, so this always idles for about ms of real time and ignores the
     * false result.
     */
    fun idle(ms: Long = 300) {
        idleUntil(ms) { false }
    }

    /**
     * Each call removes the intent it returns and gives null once none is left.
     */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Waits for the app to start an activity and builds it. */
    fun <T : Activity> launch(cls: Class<T>, timeoutMs: Long = 10000): T {
        var intent: Intent? = null
        idleUntil(timeoutMs) { intent = nextStarted(); intent != null }
        val started = intent ?: throw AssertionError("no activity started, expected ${cls.simpleName}")
        // A different activity fails here instead of being built as cls.
        if (started.component?.className != cls.name) throw AssertionError("started ${started.component}, expected ${cls.name}")
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** Builds the service that the app started last and gives it its start command. */
    fun <T : Service> startService(cls: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
            ?: throw AssertionError("no service started")
        // Passes flags 0 and start id 1, so the service is created and started but never bound.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get()
    }
}
