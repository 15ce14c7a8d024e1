/*
 * Drives MainActivity's bottom navigation against the content server. One test favourites the
 * first skin, finds it on the favourites tab, and opens its SkinActivity. Handing RESULT_OK back
 * from that activity must switch the main screen to the skins tab. Another test checks that the
 * skins grid shares a row between its first two items and appends a second page of ten when
 * scrolled to its last item. The third starts the app properly, presses back, and expects an exit
 * dialog whose own back press finishes the activity.
 */
package com.alvara

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.alvara.Screens.destination
import com.alvara.Screens.tab
import com.alvara.adapters.ModAdapter
import com.alvara.adapters.SkinAdapter
import com.alvara.ui.favs.FavoriteFragment
import com.alvara.ui.mods.CategoryFragment
import com.alvara.ui.skins.SkinActivity
import com.alvara.ui.skins.SkinsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun openMain(): MainActivity {
        // Builds MainActivity directly, with no splash, so the region and ad flags stay as reset
        // left them and only the server region is set.
        Host.reset("com")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun threeTabsAndAChildsResultLeadsToTheSkins() {
        val main = openMain()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertTrue(destination(main) is CategoryFragment)
        val skins = tab(main, R.id.navigation_skins, SkinsFragment::class.java)
        assertTrue(Host.idleUntil { skins.findViewHolderForAdapterPosition(0) != null })
        (skins.findViewHolderForAdapterPosition(0) as SkinAdapter.ViewHolder).fav.performClick()

        val favs = tab(main, R.id.navigation_favs, FavoriteFragment::class.java)
        // Lets main-thread work that was posted with up to two seconds of delay run; idleUntil
        // alone never advances the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(Host.idleUntil { favs.findViewHolderForAdapterPosition(0) != null })
        val fav = favs.findViewHolderForAdapterPosition(0) as ModAdapter.ViewHolder
        assertEquals("Red Knight", fav.title.text.toString())
        fav.itemView.performClick()
        // The click only records the SkinActivity intent; Robolectric does not build the child.
        val child = Host.nextStarted()!!
        assertEquals(SkinActivity::class.java.name, child.component!!.className)

        // Delivers RESULT_OK with no data to MainActivity, as if that child had finished.
        shadowOf(main).receiveResult(child, Activity.RESULT_OK, null)
        assertTrue(Host.idleUntil { destination(main) is SkinsFragment })
        // The nav bar's selection must follow the new destination, not only the fragment.
        assertEquals(R.id.navigation_skins, nav.selectedItemId)
    }

    @Test
    fun skinsGridLoadsTheNextPageNearItsEnd() {
        val main = openMain()
        val grid = tab(main, R.id.navigation_skins, SkinsFragment::class.java)
        val fragment = destination(main) as SkinsFragment
        assertTrue(Host.idleUntil { grid.findViewHolderForAdapterPosition(1) != null })
        val first = grid.findViewHolderForAdapterPosition(0) as SkinAdapter.ViewHolder
        assertEquals("Red Knight", first.title.text.toString())
        // Positions 0 and 1 have the same top, which shows they share a row, so the grid has at
        // least two columns.
        assertEquals(first.itemView.top, grid.findViewHolderForAdapterPosition(1)!!.itemView.top)
        // The first rows are not near the end: no next page is asked for.
        assertEquals(10, grid.adapter!!.itemCount)
        assertFalse(fragment.refresh)
        // Records insertions so the test can show that the second page arrives as one insertion of
        // ten at position 10, not as a reload.
        val inserted = mutableListOf<Pair<Int, Int>>()
        grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { inserted += start to count }
        })

        // Position 9 is the last item of the first page; scrolling to it must bring the count from
        // 10 to 20.
        grid.scrollToPosition(9)
        assertTrue(Host.idleUntil { grid.adapter!!.itemCount == 20 })
        assertEquals(listOf(10 to 10), inserted)
        // Position 19 exists only after the second page, and its title shows that the page was
        // bound.
        grid.scrollToPosition(19)
        assertTrue(Host.idleUntil { grid.findViewHolderForAdapterPosition(19) != null })
        assertEquals("Honey Bee", (grid.findViewHolderForAdapterPosition(19) as SkinAdapter.ViewHolder).title.text.toString())
    }

    @Test
    fun backShowsTheExitDialogWhoseDismissalFinishes() {
        // Goes through the splash, so MainActivity runs with the flags and ads that a real start
        // sets.
        val main = startApp("com")
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's native ad fills later on the main looper, so its headline is awaited; the
        // expected text names the exit unit.
        assertTrue(Host.idleUntil { headline(dialog.findViewById(R.id.nativeAd)) == "Headline ca-app-pub-0000000000000000/nativ_exit" })
        // Showing the dialog must not finish the activity; only dismissing it does.
        assertFalse(main.isFinishing)
        // Dismissing the dialog with back is the step that finishes MainActivity.
        dialog.onBackPressed()
        assertTrue(Host.idleUntil { main.isFinishing })
    }
}
