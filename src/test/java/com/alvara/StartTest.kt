package com.alvara

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsThroughTheSplashToTheCategories() {
        Host.reset("com")
        Host.installProviders()
        Robolectric.buildActivity(splashActivity::class.java).setup()
        val main = Host.launch(MainActivity::class.java)
        assertTrue(App.isAdd && App.isCom)
        assertTrue(YandexMetrica.events.contains("0_splash"))
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("0", (main.findViewById<android.widget.LinearLayout>(R.id.itemMoney).getChildAt(0) as TextView).text)
    }
}
