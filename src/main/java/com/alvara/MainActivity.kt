/*
 * Main screen that hosts bottom navigation over the nav host, the money counter from BaseActivity
 * and an exit dialog. The first back press shows the progress overlay and a non-cancelable dialog
 * holding a native ad. When the ad arrives, the dialog becomes cancelable and back is set. Closing
 * the dialog then finishes the activity.
 */
package com.alvara

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alvara.ads.TemplateView

class MainActivity : BaseActivity() {
    var back = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolBar))
        val view = findViewById<LinearLayout>(R.id.itemMoney)
        initDiamonds(view)
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(findNavController(R.id.nav_host_fragment))
    }
 fun showProgress() {
        // Checking visibility first keeps the animation from restarting on an overlay that is
        // already shown.
        if(findViewById<RelativeLayout>(R.id.progressBarLayout).visibility==View.GONE)
            showView(findViewById<RelativeLayout>(R.id.progressBarLayout))
    }
    fun hideProgress() {
        // hideView sets GONE only once its animation ends, so a second call during those 200 ms
        // starts the shrink again.
        if(findViewById<RelativeLayout>(R.id.progressBarLayout).visibility==View.VISIBLE){
            hideView(findViewById<RelativeLayout>(R.id.progressBarLayout))

        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked; any OK result, whatever the requestCode, moves to the skins
        // destination.
        if(resultCode == Activity.RESULT_OK)
            findNavController(R.id.nav_host_fragment).navigate(R.id.navigation_skins)
    }

    override fun onBackPressed() {
        // Once back is true, later presses do nothing here; the activity closes only when the
        // dialog is dismissed.
        if(!back) {
            showProgress()
            var context :Context = this
            var view = LayoutInflater.from(context).inflate(R.layout.dialod_exit,null,false)
            var adCustom = view.findViewById<TemplateView?>(R.id.nativeAd)
            var dialog = AlertDialog.Builder(context).setView(view).show()
            dialog.setCancelable(false)
            // Dismissal always finishes the activity, so leaving the dialog means leaving the app
            // screen.
            dialog.setOnDismissListener { finish() }
            // Either path unlocks the dialog: this callback shows the custom ad, the observer
            // below shows the native ad, and each hides progress and sets back.
            App.loadNative(context , R.string.nativ_exit,"clickexit_all","showexit_all"){c->
                hideProgress()
                dialog.setCancelable(true)
                if(adCustom!=null) adCustom.setCustomNativeAd(c)

                back = true
            }.observeForever {ad->
                dialog.setCancelable(true)
                hideProgress()
                     if(ad != null && adCustom!=null)  adCustom.setNativeAd(ad)
                back = true
            }




        }

    }
}
