/*
 * Shows skins in a two-column RecyclerView grid, loading the first page from MainViewModel when
 * the activity is created and appending further pages as the user scrolls. The refresh flag is
 * shared by the scroll listener and both loaders, so another page is requested only after the
 * previous one has arrived. Tapping a card opens SkinActivity, and the item action stores or
 * removes the skin through the view model's database provider.
 */
package com.alvara.ui.skins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvara.App
import com.alvara.BaseViewModelFactory
import com.alvara.LinearScrollListener
import com.alvara.MainActivity
import com.alvara.MainViewModel
import com.alvara.R
import com.alvara.adapters.SkinAdapter
import com.alvara.model.Mod

class SkinsFragment : Fragment() {
    /**
     * Built lazily on first access, scoped to this fragment, with the host activity passed to the
     * MainViewModel constructor.
     */
    val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this, BaseViewModelFactory {
            MainViewModel(requireActivity())
        }).get(MainViewModel::class.java)
    }
    /**
     * True while a page request is in flight; the scroll listener reads it through isLoading so it
     * does not ask for more during a load.
     */
    var refresh = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        App.showInter(requireActivity())

        val adapter = SkinAdapter(
            requireContext(), ArrayList<Mod?>(),
            object : SkinAdapter.OnShowDialog {

                override fun onShow(item: Mod) {
                    SkinActivity.showActivity(requireActivity() as MainActivity, item)
                }

                override fun actionItem(item: Mod, position: Int) {
                    // Inserts the item when getFav is true and deletes it otherwise, so the stored
                    // rows follow the item's flag.
                    if(item.getFav()) {
                        viewModel.getDbProvider().insert(item)
                    } else {
                        viewModel.getDbProvider().delete(item)
                    }
                }
            })

        val layoutManager = GridLayoutManager(requireContext(), 2)
        layoutManager.orientation = RecyclerView.VERTICAL
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Regular skin cards take one column, any other item type fills the row
                return if (adapter.getItemViewType(position) == 0) 1 else 2
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The cast succeeds because GridLayoutManager extends LinearLayoutManager.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setOnScrollListener(object : LinearScrollListener(requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager) {

            override fun loadMoreItems() {
                getNext()
            }

            override fun isLoading(): Boolean {
                return refresh
            }
        })

        // Set before observing so that scrolling during the first load does not trigger getNext.
        refresh = true
        viewModel.getSkins().observeForever {
            refresh = false
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {recyclerView ->
                recyclerView.adapter?.let { adapter ->
                    adapter as SkinAdapter
                    adapter.getList().add(Mod())
                    adapter.setList(it)
                    adapter.notifyDataSetChanged()
                }


            }

        }

    }

    /**
     * Called from loadMoreItems; refresh stays true until the next page arrives.
     */
    fun getNext() {
        refresh = true
        viewModel.getNextSkins().observeForever {
            refresh = false

            view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {recyclerView ->
                recyclerView.adapter?.let { adapter ->
                    adapter as SkinAdapter

                    // The size is read before addAll so it marks the first new position: with 20
                    // items and 10 arriving, positions 20 to 29 are notified.
                    val index = adapter.getList().size
                    adapter.getList().addAll(it)
                    adapter.notifyItemRangeInserted(index, it.size)
                }


            }

        }
    }

}
