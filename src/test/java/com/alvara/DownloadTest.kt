/*
 * Robolectric tests of the download flow. A row's download button either starts DownloadService
 * or, when the file is already on disk, opens the install screen at once. The tests check the
 * progress broadcasts, the written file, that only the tapped file is fetched, the content URI
 * handed to another app, the error and rate dialogs, and the storage permission asked before a
 * skin download. progressReceivers counts the registered message_progress receivers, so a test can
 * see that closed screens unregistered theirs.
 */
package com.alvara

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvara.Screens.app
import com.alvara.Screens.downloadRow
import com.alvara.Screens.installScreen
import com.alvara.Screens.latestDialog
import com.alvara.Screens.modDownloads
import com.alvara.Screens.summary
import com.alvara.service.DownloadService
import com.alvara.service.FileUtil
import com.alvara.service.ProgressDownload
import com.alvara.ui.FragmentImage
import com.alvara.ui.skins.SkinActivity
import com.alvara.ui.skins.SkinFragment1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 6, 8 and 9: downloads through DownloadService against the stub server, and the install step. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * Shared by two tests, both of which write its file, creeper-plus.mcaddon, by hand before
     * opening the screen.
     */
    private val creeper = summary("Creeper Plus", "/mod/creeper-plus")

    @Before
    fun setUp() = Host.reset("de")

    private fun tap(view: View, id: Int) = view.findViewById<View>(id).performClick()

    private fun progressReceivers() = shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("message_progress") }

    @Test
    fun theChosenDownloadRunsWithProgressThenTheInstallScreenOpens() {
        val progress = mutableListOf<Int>()
        // The receiver is registered before the tap, so every percent the service sends is
        // recorded, in order.
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent) {
                progress += (i.getSerializableExtra("item") as ProgressDownload).progress
            }
        }, IntentFilter("message_progress"), ContextCompat.RECEIVER_NOT_EXPORTED)
        val activity = modDownloads(summary("Modern Kitchen", "/mod/modern-kitchen"))
        val second = downloadRow(activity, 1)
        assertEquals("Download Mod", second.findViewById<TextView>(R.id.item_text_download).text)
        tap(second, R.id.item_download)
        // The progress bar shows as soon as the row is tapped, before the service has run.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBarLayout).visibility)

        // Robolectric only records the service start, so the test runs the service itself.
        Host.startService(DownloadService::class.java)
        installScreen(activity)
        // 100 arrives last because the service sends it only after the rename.
        assertTrue(Host.idleUntil { progress.lastOrNull() == 100 })
        // At least one partial percent shows that progress was reported while the file was being
        // read.
        assertTrue(progress.any { it < 100 })
        // The whole body is on disk under its final name.
        assertEquals(24 * 1024L, FileUtil.getFile(app, "kitchen-resources.mcpack").length())
        // The mod's other file was not fetched.
        assertFalse(FileUtil.getFile(app, "kitchen-behaviour.mcpack").exists())
        val done = activity.viewModel.download!!
        // The view model keeps the finished Download with its flag set.
        assertTrue(done.fileName == "kitchen-resources.mcpack" && done.download)
        // The downloads screen is gone, and so is its progress receiver: only this test's is left.
        assertEquals(1, progressReceivers())
    }

    @Test
    fun aFileOnDiskShowsDoneAndIsHandedToTheAppThatOpensIt() {
        FileUtil.getFile(app, "creeper-plus.mcaddon").writeText("pack")
        val activity = modDownloads(creeper)
        val row = downloadRow(activity, 0)
        // A file already on disk is enough for the row to read Done.
        assertEquals("Done", row.findViewById<TextView>(R.id.item_text_download).text)
        tap(row, R.id.item_download)
        val install = installScreen(activity)
        val screen = install.requireView()
        // No service starts for a file that is already on disk.
        assertNull(shadowOf(app).peekNextStartedService())

        tap(screen, R.id.buttonInstall)
        val view = Host.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared through a content URI with a read grant, not through a file path.
        assertEquals("content://com.alvara.provider/downloads/creeper-plus.mcaddon", view.data.toString())
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // No app for the file type: the error dialog.
        shadowOf(app).checkActivities(true)
        // With activity checking on, Robolectric throws for an Intent that no activity handles,
        // and the screen turns that into the error dialog.
        tap(screen, R.id.buttonInstall)
        // The wait skips past the rate dialog, which has a rating_bar, to reach the error dialog.
        assertTrue(Host.idleUntil { latestDialog().findViewById<View>(R.id.rating_bar) == null })
        val error = latestDialog()
        assertTrue(error.isShowing && error.findViewById<View>(R.id.nativeAd) != null)

        // The screen is left before the next error dialog's ad arrives.
        tap(screen, R.id.buttonInstall)
        // The install screen is removed right after the tap, and the idle lets the ad load finish
        // with no screen to show it in. The test passes if nothing throws.
        activity.supportFragmentManager.beginTransaction().remove(install).commitNow()
        Host.idle()
    }

    @Test
    fun aRatingOfFourOrMoreStopsTheRateDialogALowerOneKeepsIt() {
        FileUtil.getFile(app, "creeper-plus.mcaddon").writeText("pack")
        // Each call opens a new downloads screen and install screen, which gives the rate dialog
        // another chance to appear.
        fun openInstallScreen() {
            val activity = modDownloads(creeper)
            tap(downloadRow(activity, 0), R.id.item_download)
            installScreen(activity)
        }
        fun rate(stars: Float) {
            val dialog = latestDialog()
            dialog.findViewById<RatingBar>(R.id.rating_bar).rating = stars
            // rateNo closes the dialog in both cases; the number of stars decides what happens
            // next.
            tap(dialog.window!!.decorView, R.id.rateNo)
            assertFalse(dialog.isShowing)
        }
        openInstallScreen()
        assertEquals(1, Screens.rateDialogs())
        rate(3f)
        // Three stars open nothing, and the dialog is shown again next time.
        assertNull(Host.nextStarted())

        openInstallScreen()
        assertEquals(2, Screens.rateDialogs())
        rate(4f)
        // Four stars open the store page for the app's package.
        assertEquals("market://details?id=com.alvara", Host.nextStarted()!!.data.toString())

        openInstallScreen()
        // No third dialog appears: after a rating of four, the dialog is not shown again.
        assertEquals(2, Screens.rateDialogs())
    }

    @Test
    fun aSkinDownloadAsksForStorageFirstGoesOnOnceGrantedAndInstalls() {
        val activity = Screens.open(SkinActivity::class.java, summary("Red Knight", "/skin/1", "skin"))
        Screens.shown(activity, SkinFragment1::class.java)
        // Scrolling makes sure row 1 is bound before it is looked up.
        activity.findViewById<RecyclerView>(R.id.recyclerDownloads).scrollToPosition(1)
        tap(downloadRow(activity, 1), R.id.item_download)
        assertTrue(Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        tap(latestDialog().window!!.decorView, R.id.buttonInstall)

        val asked = shadowOf(activity).lastRequestedPermission
        // Both storage permissions are asked for together, and nothing downloads before the answer
        // comes.
        assertEquals(setOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toSet())
        assertNull(shadowOf(app).peekNextStartedService())
        shadowOf(activity).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // IntArray(2) holds zeros, and 0 equals PERMISSION_GRANTED, so both permissions are
        // reported as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2))

        Host.startService(DownloadService::class.java)
        val install = installScreen(activity)
        val screen = install.requireView()
        // The image pages of both screens belong to their screen, not to the activity.
        assertTrue(activity.supportFragmentManager.fragments.none { it is FragmentImage })
        assertTrue(FileUtil.getFile(app, "skin1-slim.mcpack").exists())
        // Only the file of the tapped row 1 was fetched.
        assertFalse(FileUtil.getFile(app, "skin1.mcpack").exists())
        // No receiver is left once the screens are gone, because this test registered none of its
        // own.
        assertEquals(0, progressReceivers())
        tap(screen, R.id.buttonInstall)
        assertEquals("content://com.alvara.provider/downloads/skin1-slim.mcpack", Host.nextStarted()!!.data.toString())
    }
}
