/*
 * Robolectric tests of the diamond balance, each starting from Host.reset with region de. They
 * check three things: a rewarded ad adds 20 and every open screen shows the new balance; a paid
 * mod's price is taken only when the balance covers it; and each change is stored and broadcast as
 * update.money.
 */
package com.alvara

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.core.content.ContextCompat
import com.alvara.Screens.app
import com.alvara.Screens.diamonds
import com.alvara.Screens.latestDialog
import com.alvara.model.Mod
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 7 and 11: diamonds earned through rewarded ads and spent on a paid mod. */
@RunWith(RobolectricTestRunner::class)
class DiamondsTest {
    @Before
    fun setUp() = Host.reset("de")

    @Test
    fun theAdsScreenRewardsTwentyAndEveryToolbarShowsIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // After a reset the balance starts at 0.
        assertEquals("0", diamonds(main))
        main.findViewById<View>(R.id.itemMoney).performClick()
        val ads = Host.launch(AdsActivity::class.java)
        ads.findViewById<View>(R.id.play).performClick()
        assertTrue(Host.idleUntil { diamonds(ads) == "20" })
        // The main screen updates too without being touched, so a balance change reaches screens
        // other than the one that earned it.
        assertEquals("20", diamonds(main))
        assertEquals(20, ads.viewModel.getMoney())
    }

    @Test
    fun aPaidModTakesItsPriceOrOffersARewardedAd() {
        // Worked example with a price of 30. At 0 the mod costs too much, and one reward makes 20,
        // still too little. A second reward makes 40, and buying then leaves 40 - 30 = 10.
        val activity = Screens.modDownloads(Screens.summary("Dragon Pets", "/mod/dragon-pets", price = 30))
        val money = activity.viewModel
        fun buy() {
            Screens.downloadRow(activity, 0).findViewById<View>(R.id.item_download).performClick()
            latestDialog().findViewById<View>(R.id.buttonInstall).performClick()
        }
        // Too few diamonds: no download; the reward dialog's rewarded ad adds 20.
        buy()
        // No service start means nothing was downloaded.
        assertNull(shadowOf(app).peekNextStartedService())
        latestDialog().findViewById<View>(R.id.buttonInstall).performClick()
        assertTrue(Host.idleUntil { money.getMoney() == 20 })

        // No rewarded ad to fill: the rewarded interstitial that follows pays the 20.
        buy()
        // noFill is set only for this one click, so later ads fill again.
        MobileAds.noFill = true
        latestDialog().findViewById<View>(R.id.buttonInstall).performClick()
        MobileAds.noFill = false
        assertTrue(Host.idleUntil { money.getMoney() == 40 })
        assertNull(shadowOf(app).peekNextStartedService())

        // Enough diamonds: the price is taken off and the download starts.
        buy()
        // The price is taken as soon as the click happens, while the toolbar text catches up
        // later.
        assertEquals(10, money.getMoney())
        assertTrue(Host.idleUntil { diamonds(activity) == "10" })
        val started = shadowOf(app).nextStartedService
        assertEquals("/mod/dragon-pets", (started.getSerializableExtra("mod") as Mod).url)
        // Position 0 is the row that was tapped.
        assertEquals(0, started.getIntExtra("position", -1))
    }

    @Test
    fun addAndRemoveStoreTheBalanceAndBroadcastUpdateMoney() {
        var updates = 0
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent?) { updates++ }
        }, IntentFilter("update.money"), ContextCompat.RECEIVER_NOT_EXPORTED)
        val model = MainViewModel(app)
        // 50 - 20 leaves 30, and each call sends one broadcast, so two updates are expected.
        model.addMoney(50)
        model.removeMoney(20)
        assertTrue(Host.idleUntil { updates == 2 })
        // A new model reads 30, so the balance lives in the database, not in the model.
        assertEquals(30, MainViewModel(app).getMoney())
    }
}
