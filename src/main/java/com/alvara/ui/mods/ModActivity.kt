/*
 * Screen for a single mod. It reads the Mod passed under "item", shows its title and the diamond
 * count, and asks the view model for the full mod. When that arrives, it places ModFragment1 in
 * the content frame and hides the progress layout. Downloads run in DownloadService with the mod
 * and the last chosen position, and showActivity opens this screen for result with request code
 * 500.
 */
package com.alvara.ui.mods

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.alvara.BaseActivity
import com.alvara.R
import com.alvara.model.Mod
import com.alvara.service.DownloadService

import kotlinx.android.synthetic.main.activity_mod.*

class ModActivity : BaseActivity() {


    // Stays 0 until startDownload(download, position) records a choice.
    var selectPosition = 0
    var selectDownload: Mod? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mod)
        // Throws if the screen is started without a Mod under "item"; showActivity is what puts it
        // there.
        val item = intent.getSerializableExtra("item") as Mod
        initDiamonds(itemMoney)
        itemTitle.text = item.title
        // Each emission creates a new ModFragment1 and swaps it in.
        viewModel.getMod(item).observeForever {
            val fragment = ModFragment1()
            setModFragment(fragment)
            progressBarLayout?.visibility = View.GONE
        }

    }


    fun startDownload(download: Mod, position: Int) {
        selectPosition = position
        selectDownload = download
        // The selection is recorded first so that the service intent carries this position.
        startDownload(download)
    }

    // Called directly, this sends the stored position: after startDownload(modA, 3) and then
    // startDownload(modB), modB goes out with position 3.
    fun startDownload(item: Mod) {
        showView(progressBarLayout)
        val intent = Intent(this, DownloadService::class.java)
        intent.putExtra("mod", item)
        intent.putExtra("position", selectPosition)
        startService(intent)

    }


    companion object {
        fun showActivity(context: AppCompatActivity, mod: Mod) {
            val intent = Intent(context, ModActivity::class.java)
            intent.putExtra("item", mod)
            context.startActivityForResult(intent, 500)
        }
    }


    // The visibility check skips showView when the layout is already showing; hideProgress below
    // does the same for hiding.
    fun showProgress() {
        if (progressBarLayout.visibility == View.GONE) {
            showView(progressBarLayout)
        }
    }

    fun hideProgress() {
        if (progressBarLayout.visibility == View.VISIBLE) {
            hideView(progressBarLayout)
        }
    }

    fun setModFragment(fragment: Fragment) {
        // commitAllowingStateLoss lets the swap go through after state is saved, but the change
        // may then be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss()
    }
}
