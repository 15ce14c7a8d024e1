/*
 * Shows one Mod with its title in the header, waits for the view model to deliver that mod, then
 * places SkinFragment1 in content_frame and hides the progress overlay. Downloads go through
 * startDownload, which first checks the read and write external storage permissions. If either is
 * missing it requests them and stops, and onRequestPermissionsResult later resumes with the
 * remembered selectDownload. When both are granted it shows an interstitial and the progress
 * overlay, then passes the mod and selectPosition to DownloadService.
 */
package com.alvara.ui.skins

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alvara.App
import com.alvara.BaseActivity
import com.alvara.R
import com.alvara.model.Mod
import com.alvara.service.DownloadService
import kotlinx.android.synthetic.main.activity_mod.*

class SkinActivity : BaseActivity() {

    // Kept so that a download interrupted by the permission prompt can be resumed; only the
    // two-argument startDownload sets these two fields.
    var selectDownload: Mod?=null
    var selectPosition = 0
    // Used to recognise this request in onRequestPermissionsResult.
    private val PERMISSION_REQUEST_CODE = 155

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mod)

        initDiamonds(
            itemMoney
        )

        // Requires a Mod under "item", as put there by showActivity.
        val mod = intent.getSerializableExtra("item") as Mod
        itemTitle.text = mod.title
        // Every emission replaces the current fragment with a new SkinFragment1.
        viewModel.getMod(mod).observeForever{

            setModFragment(SkinFragment1())
            progressBarLayout?.visibility = View.GONE
        }
    }

    fun startDownload(download: Mod, position: Int){
        selectPosition = position
        selectDownload = download
        startDownload(download)
    }

    // The position sent to the service is whatever the two-argument overload last stored, 0 before
    // any call.
    fun startDownload(item: Mod){
        val permissions = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Stops without downloading; onRequestPermissionsResult restarts the download once both
        // permissions are granted.
        if (permissions.size > 0){
            ActivityCompat.requestPermissions(this,
                permissions.toTypedArray(),PERMISSION_REQUEST_CODE)
            return
        }
        App.showInter(this)
        showView(progressBarLayout)
        val service = Intent(this, DownloadService::class.java)
        service.putExtra("mod", item)
        service.putExtra("position", selectPosition)
        startService(service)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-checks the real permission state rather than grantResults, so both permissions must
        // be held at callback time.
        if(requestCode == PERMISSION_REQUEST_CODE ) {
            val readOk = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            val writeOk = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            if (readOk && writeOk && selectDownload != null) {
                startDownload(selectDownload!!)
            }
        }
    }

    // Both methods act only when the overlay is in the opposite state, so repeated calls change
    // nothing, and INVISIBLE matches neither check.
    fun showProgress(){
        if (progressBarLayout.visibility == View.GONE) showView(progressBarLayout)
    }
    fun hideProgress(){
        if(progressBarLayout.visibility == View.VISIBLE) hideView(progressBarLayout)
    }

    // commitAllowingStateLoss lets the replace go through even after the activity's state has been
    // saved, at the cost of losing the change on restore.
    fun setModFragment(fragment: Fragment){
        supportFragmentManager.beginTransaction().replace(R.id.content_frame,fragment)
            .commitAllowingStateLoss()
    }
    companion object{
        fun showActivity(context: AppCompatActivity, mod: Mod){
            val intent = Intent(context, SkinActivity::class.java)
            intent.putExtra("item", mod)
            // Request code 500 identifies this launch in the caller's onActivityResult.
            context.startActivityForResult(intent, 500)
        }
    }
}
