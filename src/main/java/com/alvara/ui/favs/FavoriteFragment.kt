/*
 * Lists the user's saved mods and skins from MainViewModel's favorites in a vertical list. Tapping
 * an item opens ModActivity when its type contains "mod" and SkinActivity otherwise. The item
 * action deletes the item through dbProvider and drops it from the adapter's list. The list is
 * filled 2 seconds after the activity is created, and only if the fragment is still added at that
 * moment.
 */
package com.alvara.ui.favs

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.alvara.BaseViewModelFactory
import com.alvara.MainActivity
import com.alvara.MainViewModel
import com.alvara.R
import com.alvara.adapters.ModAdapter
import com.alvara.model.Mod
import com.alvara.ui.mods.ModActivity
import com.alvara.ui.skins.SkinActivity

import kotlinx.android.synthetic.main.fragment_home.*

class FavoriteFragment : Fragment() {

    // Built on first access through a factory so MainViewModel receives the activity; it is scoped
    // to this fragment.
    val viewModel by lazy {
        ViewModelProviders.of(this, BaseViewModelFactory {
            MainViewModel(requireActivity())
        }).get(MainViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The adapter starts empty; the favorites arrive later from the delayed callback.
        val adapter = ModAdapter(requireContext(), arrayListOf(), object : ModAdapter.OnShowDialog {
            override fun onShow(item: Mod) {
                // Any type containing "mod", such as "mod" or "mods", opens the mod screen, and
                // everything else opens the skin screen; both casts require a MainActivity host.
                if (item.type.contains("mod")) {
                    ModActivity.showActivity(requireActivity() as MainActivity, item)
                } else {
                    SkinActivity.showActivity(requireActivity() as MainActivity, item)
                }
            }

            override fun actionItem(item: Mod, position: Int) {
                // Storage is updated first, then the row is removed by index; deleting position 2
                // from five items leaves four, and the later items shift up by one.
                viewModel.dbProvider.delete(item)
                recyclerView?.adapter.apply {
                    if (this is ModAdapter) {
                        list.removeAt(position)
                        notifyDataSetChanged();
                    }
                }
            }
        })
        recyclerView.adapter = adapter
        // The isAdded check skips the update if the fragment was detached during the 2000 ms wait.
        Handler().postDelayed({
            if (isAdded) {
                progressBar?.visibility = View.GONE
                // getFavs() replaces the whole list, and every row is redrawn.
                adapter.list = viewModel.getFavs()
                adapter.notifyDataSetChanged()
            }
        }, 2000)

    }
}
