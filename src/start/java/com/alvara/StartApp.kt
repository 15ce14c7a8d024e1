/*
 * Drives the app from its launch activity to the main screen under Robolectric and prints what
 * each screen shows. The loop plays the part of the system: it waits for the Intent that the
 * current activity starts, taps Next when a splash screen is waiting for the user, and then builds
 * the next activity from that Intent. Once MainActivity's list has rows, the view tree is printed
 * as text.
 */
package com.alvara

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (mvn -Pstart test -Dregion=ru): the app in its host, Robolectric, against the stub
 * content server. It does Android's part (the manifest's providers, then splashActivity, then each
 * activity that the app starts) until the app rests on the main screen, and prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // A missing or blank region property falls back to com.
        val region = System.getProperty("region")?.takeIf { it.isNotBlank() } ?: "com"
        Host.reset(region)
        println("Content server (stub) at ${Host.server.baseUrl()}, region $region")
        Host.installProviders()
        var activity: Activity = Robolectric.buildActivity(splashActivity::class.java).setup().get()
        // Each pass moves one activity forward, so a chain of several splash screens also ends on
        // MainActivity.
        while (activity !is MainActivity) {
            var intent = Host.nextStarted()
            // The lambda keeps the first started Intent it sees, and the wait ends as soon as one
            // exists.
            Host.idleUntil(10000) {
                intent = intent ?: Host.nextStarted()
                // The RU and PT splash shows a native ad and waits for the user's Next.
                val next = activity.findViewById<View>(R.id.buttonNext)
                // Next is tapped only while no activity has been started, so a splash screen that
                // moves on by itself is never clicked.
                if (intent == null && next?.visibility == View.VISIBLE) {
                    show(activity)
                    println("(the user taps ${(next as TextView).text})")
                    next.performClick()
                }
                intent != null
            }
            // If the wait ends without a started activity, the run fails instead of looping
            // forever.
            val started = intent ?: throw AssertionError("the app started no activity")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(started.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, started).setup().get()
        }
        // The main list fills asynchronously, so printing waits for at least one row.
        Host.idleUntil { (activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }
        show(activity)
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        (activity as? AppCompatActivity)?.supportActionBar?.title?.let { println("toolbar: $it") }
        dump(activity.window.decorView, "")
    }

    private fun dump(view: View, indent: String) {
        // Hidden views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        when {
            // The RecyclerView case is matched before the ViewGroup case, so each row prints on
            // one line instead of as a tree. Only rows attached to the view are listed, which can
            // be fewer than the adapter's count.
            view is RecyclerView -> {
                println("${indent}list of ${view.adapter?.itemCount ?: 0} rows")
                for (i in 0 until view.childCount) println("$indent  row $i: " + texts(view.getChildAt(i)).joinToString(" | "))
            }
            view is TextView && view.text.isNotBlank() -> println("$indent${view.text}")
            // Children keep the same indent; only list rows get two extra spaces.
            view is ViewGroup -> for (i in 0 until view.childCount) dump(view.getChildAt(i), indent)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so each row prints only its visible labels, joined by " | ".
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
