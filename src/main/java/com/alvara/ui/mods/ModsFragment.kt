/*
 * Shows a vertical list of Mod items that the host activity received in its intent under "list",
 * after showing an interstitial through App.showInter and reporting a one-time "1_list" analytics
 * event. Tapping an item either opens ModActivity straight away or shows the host's progress,
 * loads a native ad and, once it arrives, shows a download dialog whose install button opens
 * ModActivity. Changing an item's fav state in the adapter is written through the view model's
 * dbProvider. The host must be a ModsActivity, since its progress methods are reached by casting
 * requireActivity().
 */
package com.alvara.ui.mods

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alvara.App
import com.alvara.BaseViewModelFactory
import com.alvara.MainViewModel
import com.alvara.ModsActivity
import com.alvara.R
import com.alvara.adapters.ModAdapter
import com.alvara.model.Mod
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.dialod_download_mod.view.*
import kotlinx.android.synthetic.main.fragment_home.*

class ModsFragment: Fragment(){
    // Set to true once the adapter is attached at the end of onActivityCreated; nothing in this
    // class reads it.
    var refresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }
    // Built on first access; the factory hands the host activity to MainViewModel, and the
    // provider scoped to this fragment returns the same instance while the fragment's scope lives.
    val viewModel by lazy {
        ViewModelProviders.of(
            this,
            BaseViewModelFactory(ctor = { MainViewModel(requireActivity()) })).get(MainViewModel::class.java) }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        App.showInter(requireActivity())

        val prefManager = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The flag is stored in default shared preferences, so the event is reported only the
        // first time the list opens, until app data is cleared.
        if(!prefManager.getBoolean("1_list", false)){
            prefManager.edit().putBoolean("1_list", true).apply()
            YandexMetrica.reportEvent("1_list")
        }

        val mods = arrayListOf<Mod>()
        // Requires the activity intent to hold an ArrayList of Mod under "list"; a missing or
        // differently typed extra makes the cast throw. The items are copied into a fresh list for
        // the adapter.
        mods.addAll(requireActivity().intent.getSerializableExtra("list") as ArrayList<Mod>)
        (requireActivity() as ModsActivity).hideProgress()
        //Mod list
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = ModAdapter(requireContext(), mods, object:ModAdapter.OnShowDialog{
            override fun onShow(item: Mod) {
                // Only the combination isRu false, isDe true, isPT false opens the item directly;
                // every other combination goes through the ad dialog below.
                if(!App.isRu && App.isDe && !App.isPT) {
                    ModActivity.showActivity(requireActivity() as AppCompatActivity, item)
                } else {
                    (requireActivity() as ModsActivity).showProgress()
                    // The callback handles a custom native ad, the observer handles a regular native ad
                    val ad = App.loadNative(requireContext(), R.string.nativ_dialog_1, "click2_dialog", "show2_dialog"){
                        // The ad can arrive after the fragment is detached, where requireContext()
                        // would throw, so the callback stops early.
                        if (!isAdded) return@loadNative
                        val prefManager = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        if(!prefManager.getBoolean("2_dialog", false)){
                            prefManager.edit().putBoolean("2_dialog", true).apply()
                            YandexMetrica.reportEvent("2_dialog")
                        }
                        (requireActivity() as ModsActivity).hideProgress()
                        val dialogView = LayoutInflater.from(requireContext())
                                .inflate(R.layout.dialod_download_mod, null, false)
                        // The safe call skips filling the ad when nativeAd is null, but the dialog
                        // is still shown.
                        dialogView.nativeAd?.setCustomNativeAd(it)
                        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).show()
                        dialogView.buttonInstall.setOnClickListener{
                            dialog.dismiss()
                            ModActivity.showActivity(requireActivity() as AppCompatActivity, item)
                        }
                    }
                    // observeForever has no lifecycle owner, so the isAdded check is the only
                    // guard against running after detachment.
                    ad.observeForever {
                        if(!isAdded) return@observeForever
                        val prefManager = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        if(!prefManager.getBoolean("2_dialog", false)){
                        prefManager.edit().putBoolean("2_dialog", true).apply()
                        YandexMetrica.reportEvent("2_dialog")
                    }
                        (requireActivity() as ModsActivity).hideProgress()
                        val dialogView = LayoutInflater.from(requireContext())
                                .inflate(R.layout.dialod_download_mod, null, false)
                        // A null ad still shows the dialog, just without ad content.
                        if(it != null) {
                            dialogView.nativeAd?.setNativeAd(it)
                        }
                        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).show()
                        dialogView.buttonInstall.setOnClickListener{
                            dialog.dismiss()
                            ModActivity.showActivity(requireActivity() as AppCompatActivity, item)
                        }
                    }
                }
            }

            // Mirrors the item's current fav value into storage: true inserts the item, false
            // deletes it.
            override fun actionItem(item: Mod, position: Int) {
                if(item.fav){
                    viewModel.dbProvider.insert(item)
                } else {
                    viewModel.dbProvider.delete(item)
                }
            }
        })
        refresh = true
        (requireActivity() as ModsActivity).hideProgress()
    }

}
