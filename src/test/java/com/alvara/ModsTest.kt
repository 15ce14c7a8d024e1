/*
 * Follows the mods flow from a category row to ModsActivity, through an ad dialog to a mod's page,
 * and past a second dialog to that mod's downloads. openMods builds ModsActivity straight from an
 * intent that carries a list of Mod summaries, so the list tests need no server call for the list.
 * Native ads are identified by the headline each filled template shows. Reports are read from
 * YandexMetrica.events. The last test makes every native load fail in the pt region and expects
 * the row to show a custom ad instead.
 */
package com.alvara

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvara.adapters.ModAdapter
import com.alvara.adapters.PhotoAdapter
import com.alvara.model.Mod
import com.alvara.ui.mods.ModActivity
import com.alvara.ui.mods.ModFragment1
import com.alvara.ui.mods.ModFragment2
import com.google.android.gms.ads.MobileAds
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ModsTest {
    /**
     * Null until the list has laid the row out, which is why callers poll it.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)

    /**
     * The dialog must be showing and must not be previous (compared by identity), so a null
     * previous accepts any shown dialog.
     */
    private fun awaitDialog(previous: Dialog?): Dialog {
        assertTrue(Host.idleUntil { ShadowDialog.getLatestDialog()?.let { it !== previous && it.isShowing } == true })
        return ShadowDialog.getLatestDialog()
    }

    /** Opens ModsActivity with n mods as CategoryFragment does; the mod in row 1 is paid. */
    private fun openMods(n: Int): RecyclerView {
        // Mod 1 costs 30 and every other mod costs 0, which lets the price test tell the rows
        // apart.
        val mods = ArrayList((0 until n).map { i ->
            Mod().apply { title = "Mod $i"; url = "/mod/$i"; type = "mod"; price = if (i == 1) 30 else 0 }
        })
        val intent = Intent(RuntimeEnvironment.getApplication(), ModsActivity::class.java)
            .putExtra("list", mods).putExtra("title", "All")
        return Robolectric.buildActivity(ModsActivity::class.java, intent).setup().get().findViewById(R.id.recyclerView)
    }

    @Test
    fun categoryToItsModsToAModsPageAndDownloads() {
        val categories = startApp("com").findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.idleUntil { categories.row(0) != null })
        categories.row(0)!!.itemView.performClick()
        val mods = Host.launch(ModsActivity::class.java)
        // The first category is titled Mobs, and ModsActivity shows that title in its action bar.
        assertEquals("Mobs", mods.supportActionBar!!.title)
        val list = mods.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.idleUntil { list.row(0) != null })
        assertEquals(3, list.adapter!!.itemCount)
        // Opening the list must report 1_list exactly once; a second report fails here.
        assertEquals(1, YandexMetrica.events.count { it == "1_list" })
        val row = list.row(0) as ModAdapter.ViewHolder
        assertEquals("Creeper Plus", row.title.text.toString())
        row.itemView.performClick()

        // A row click first shows a dialog with the dialog unit's native ad, not the mod's page.
        val dialog = awaitDialog(null)
        assertTrue(Host.idleUntil { headline(dialog.findViewById(R.id.nativeAd)) == "Headline ca-app-pub-0000000000000000/nativ_dialog_1" })
        dialog.findViewById<View>(R.id.buttonInstall).performClick()
        val page = Host.launch(ModActivity::class.java)
        // Looked up again on each call because content_frame's fragment is replaced as the flow
        // moves on.
        val frame = { page.supportFragmentManager.findFragmentById(R.id.content_frame) }
        // The page counts as loaded only when ModFragment1's photo list has two items and the
        // second image has a drawable.
        assertTrue(Host.idleUntil {
            val photos = (frame() as? ModFragment1)?.view?.findViewById<RecyclerView>(R.id.viewPager)
            photos?.adapter?.itemCount == 2 && (photos.row(1) as? PhotoAdapter.ViewHolder)?.image?.drawable != null
        })
        val text = frame()!!.requireView().findViewById<TextView>(R.id.itemDescription).text.toString()
        assertEquals("Creeper Plus adds five new creepers.", text)

        // Next shows a second dialog; awaitDialog skips the first one by identity.
        frame()!!.requireView().findViewById<View>(R.id.buttonNext).performClick()
        val adDialog = awaitDialog(dialog)
        assertEquals("Headline ca-app-pub-0000000000000000/nativ10", headline(adDialog.findViewById(R.id.nativeAd)))
        adDialog.findViewById<View>(R.id.buttonInstall).performClick()
        // ModFragment2 replaces the page only after the second dialog's install button is clicked.
        assertTrue(Host.idleUntil { (frame() as? ModFragment2)?.view?.findViewById<RecyclerView>(R.id.recyclerDownloads)?.row(0) != null })
        val downloads = frame()!!.requireView().findViewById<RecyclerView>(R.id.recyclerDownloads)
        // This mod has exactly one download, named after the mod.
        assertEquals(1, downloads.adapter!!.itemCount)
        assertEquals("Creeper Plus", downloads.row(0)!!.itemView.findViewById<TextView>(R.id.item_name).text.toString())
    }

    /**
     * The 2400dp qualifier makes the screen tall enough to lay out all eleven rows; rows off
     * screen would have no view holder and fail the wait.
     */
    @Test
    @Config(qualifiers = "h2400dp")
    fun nativeAdsOnRowsZeroToEightAndPriceOnlyAboveZero() {
        startApp("com")
        val list = openMods(11)
        val ad = "Headline ca-app-pub-0000000000000000/nativ_list"
        // Ads fill later on the main looper, so the test waits until rows 0, 2, 4, 6 and 8 all
        // show the list unit's headline.
        assertTrue(Host.idleUntil {
            (0..10).all { list.row(it) != null } && (0..8 step 2).all { headline((list.row(it) as ModAdapter.ViewHolder).template) == ad }
        })
        // Templates are visible only on rows 0, 2, 4, 6 and 8: row 10 is even yet gets none. The
        // price is visible only on row 1, the one mod with a price above zero.
        for (i in 0..10) {
            val row = list.row(i) as ModAdapter.ViewHolder
            assertEquals("row $i", if (i in 0..8 step 2) View.VISIBLE else View.GONE, row.template.visibility)
            assertEquals("row $i", if (i == 1) View.VISIBLE else View.GONE, row.price.visibility)
        }
        assertEquals("30", (list.row(1) as ModAdapter.ViewHolder).price.text.toString())
        // Five native loads count up to five: only the first three are reported.
        assertEquals(listOf("nat1", "nat2", "nat3"), YandexMetrica.events.filter { Regex("nat\\d+").matches(it) })
    }

    @Test
    fun customAdInARowWhenNativeAdsFailInPT() {
        // reset sets isPT false, and the splash must set it from the pt server's answer before
        // openMods.
        Host.reset("pt")
        // Every native load now fails with a LoadAdError.
        MobileAds.noFill = true
        Robolectric.buildActivity(splashActivity::class.java).setup()
        assertTrue(Host.idleUntil { App.isPT })
        val list = openMods(1)
        // Unlike the native headlines, this one names no unit, which shows that the row fell back
        // to the custom ad.
        assertTrue(Host.idleUntil { (list.row(0) as ModAdapter.ViewHolder?)?.let { headline(it.template) } == "Block Builder" })
    }
}
