/*
 * Shows mod categories in a two-column grid filled from MainViewModel.getCategory(). Tapping a
 * category opens ModsActivity with that category's mods and title. On creation it shows an
 * interstitial through App.showInter and reports the "1_list" event to YandexMetrica once, guarded
 * by a shared-preference flag under the same key. refresh is true from adapter setup until
 * category data arrives.
 */
package com.alvara.ui.mods

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.alvara.App
import com.alvara.BaseViewModelFactory
import com.alvara.MainViewModel
import com.alvara.ModsActivity
import com.alvara.R
import com.alvara.adapters.CategoryAdapter
import com.alvara.model.Category
import com.yandex.metrica.YandexMetrica

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_home.*

class CategoryFragment : Fragment() {

    val viewModel by lazy {
        ViewModelProviders.of(this, BaseViewModelFactory {
            MainViewModel(requireActivity())
        }).get(MainViewModel::class.java)
    }

    // Set to true just before observing and cleared on every emission.
    var refresh: Boolean = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        App.showInter(requireActivity())
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The flag is written before the event is sent, so later openings skip the report.
        if (!preferences.getBoolean("1_list", false)) {
            preferences.edit().putBoolean("1_list", true).apply();
            YandexMetrica.reportEvent("1_list")
        }
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 2)
        recyclerView.adapter = CategoryAdapter(requireContext(), arrayListOf(), object : CategoryAdapter.OnShowDialog {
            override fun onShow(item: Category) {
                val intent = Intent(requireContext(), ModsActivity::class.java)
                // The cast needs the runtime list to be Serializable, otherwise it throws
                // ClassCastException.
                intent.putExtra("list", item.mods as Serializable)
                intent.putExtra("title", item.title)
                startActivity(intent)
            }
        })
        refresh = true
        // The observer has no lifecycle owner, so progressBar and recyclerView below use ?. and an
        // emission that comes after the view is gone leaves them untouched.
        viewModel.getCategory().observeForever {

            refresh = false
            progressBar?.visibility = View.GONE
            // apply runs even when the adapter is null; the type check then skips the update.
            recyclerView?.adapter.apply {
                if (this is CategoryAdapter) {
                    this.list = it
                    notifyDataSetChanged()
                }

            }
        }
    }

}
