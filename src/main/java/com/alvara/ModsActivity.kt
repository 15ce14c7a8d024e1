/*
 * Hosts the activity_mods screen: onCreate installs the toolbar as action bar with an up button
 * and a title from the intent's "title" extra, and hands itemMoney to initDiamonds.
 */
package com.alvara

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_mods.*

class ModsActivity : BaseActivity() {
    fun showProgress(){
        // Checks for GONE rather than not visible, so an INVISIBLE overlay is left alone.
        if(progressBarLayout.visibility == View.GONE){
            showView(progressBarLayout)
        }
    }

    fun hideProgress(){
        if(progressBarLayout.visibility == View.VISIBLE){
            hideView(progressBarLayout)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mods)
        setSupportActionBar(toolBar)

        initDiamonds(itemMoney)

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            title = intent.getStringExtra("title")
        }
    }

    // Any selected item, the up arrow included, closes this screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}
