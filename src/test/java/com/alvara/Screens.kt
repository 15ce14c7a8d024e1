/*
 * Collects the screen steps that the UI tests share. Each step waits through Host.idleUntil and
 * fails with an assertion message when the expected view never appears. open builds an activity
 * from an intent that carries a Mod under "item". shown, row and tab poll until a fragment or row
 * is attached with its view, then return it. modDownloads chains open, shown and a Next click to
 * reach ModFragment2.
 */
package com.alvara

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alvara.model.Mod
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alvara.ui.mods.ModActivity
import com.alvara.ui.mods.ModFragment2
import com.alvara.ui.mods.ModFragment3
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The screen steps that several tests share. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    /** A mod or skin as the lists get it from the server (its summary). */
    fun summary(title: String, url: String, type: String = "mod", price: Int = 0) =
        Mod().apply { this.title = title; this.url = url; this.type = type; this.price = price }

    /** Opens the item's page as ModActivity.showActivity / SkinActivity.showActivity do. */
    fun <T : FragmentActivity> open(cls: Class<T>, item: Mod): T =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("item", item)).setup().get()

    /** Waits until the activity shows a fragment of the given class in content_frame, with its view. */
    fun <F : Fragment> shown(activity: FragmentActivity, cls: Class<F>): F {
        // found is set on every poll, so after the wait it holds the fragment that passed. The
        // view check skips a fragment that is attached but has not yet created its view.
        var found: Fragment? = null
        assertTrue("${cls.simpleName} not shown", Host.idleUntil {
            found = activity.supportFragmentManager.findFragmentById(R.id.content_frame)
            cls.isInstance(found) && found!!.view != null
        })
        return cls.cast(found)!!
    }

    /** A mod's page, then Next: its downloads (ModFragment2). */
    fun modDownloads(item: Mod): ModActivity {
        val activity = open(ModActivity::class.java, item)
        // shown then waits for ModFragment2, so a test whose Next first shows a dialog fails here
        // after the timeout.
        shown(activity, com.alvara.ui.mods.ModFragment1::class.java).requireView()
            .findViewById<View>(R.id.buttonNext).performClick()
        shown(activity, ModFragment2::class.java)
        return activity
    }

    /** Row [pos] of a list, once the list has laid it out. */
    fun row(list: RecyclerView, pos: Int): View {
        // A row outside the laid-out area never gets a view holder, so asking for one fails after
        // the timeout.
        assertTrue("row $pos not shown", Host.idleUntil { list.findViewHolderForAdapterPosition(pos) != null })
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * recyclerDownloads is found on the activity, so this needs ModFragment2's view attached;
     * without it the lookup gives null before any wait.
     */
    fun downloadRow(activity: FragmentActivity, pos: Int) = row(activity.findViewById(R.id.recyclerDownloads), pos)

    fun installScreen(activity: FragmentActivity): ModFragment3 = shown(activity, ModFragment3::class.java)

    /** The fragment that the main screen's NavHostFragment shows. */
    fun destination(main: MainActivity): Fragment? =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    /** Selects a tab of the main screen; returns its fragment's list once that fragment shows. */
    fun tab(main: MainActivity, id: Int, cls: Class<out Fragment>): RecyclerView {
        // Setting selectedItemId goes through the nav bar's item handling, as a tap would.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        // The class check matters because the old destination stays primary until navigation
        // commits the new one.
        assertTrue(Host.idleUntil { destination(main).let { cls.isInstance(it) && it!!.view != null } })
        return destination(main)!!.requireView().findViewById(R.id.recyclerView)
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Counts every dialog shown so far that holds a rating bar, so within one test the count only
     * grows.
     */
    fun rateDialogs() = ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.rating_bar) != null }

    /** The diamond count that a toolbar shows. */
    fun diamonds(activity: FragmentActivity) =
        (activity.findViewById<LinearLayout>(R.id.itemMoney).getChildAt(0) as TextView).text.toString()
}
