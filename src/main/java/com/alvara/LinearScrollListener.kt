/*
 * Asks for the next page of a linear RecyclerView when scrolling nears the list end and no load is
 * running; subclasses supply loadMoreItems and isLoading.
 */
package com.alvara

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class LinearScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
            var visibleItemCount = layoutManager.childCount
            var totalItemCount = layoutManager.itemCount
            var pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

        if (!isLoading()) {
                    // With 10 visible rows, first visible at 35 and 50 total, 45 >= 45 triggers a
                    // load; -1 means nothing is shown.
                    if ( (visibleItemCount + pastVisibleItems) >= totalItemCount-5 && pastVisibleItems>=0) {
                            loadMoreItems()
                    }

        }
    }




    protected abstract fun loadMoreItems()

    abstract fun isLoading(): Boolean}
