/*
 * Lists Download items, each row showing a title and one action button whose label and callback
 * depend on the item's download flag. onBindViewHolder reads the list by position and sends taps
 * to DownloadListener: onDone when the flag is true, onDownload otherwise. Both callbacks also get
 * the position from the bind, so the caller can find that row again.
 */
package com.alvara.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvara.R
import com.alvara.model.Download

import java.util.ArrayList

class DownloadAdapter(var context: Context, var list: ArrayList<Download>, var listener: DownloadListener) : RecyclerView.Adapter<DownloadAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DownloadAdapter.ViewHolder, position: Int) {
        val model = list[position]
        // Both branches set a new click listener, so a recycled holder never keeps the handler of
        // the row it showed before.
        if (model.download) {
            holder.textDownload.text = "Done"
            holder.download.setOnClickListener {
                listener.onDone(model, position)
            }
        } else {
            holder.textDownload.text = "Download Mod"
            holder.download.setOnClickListener {
                listener.onDownload(model, position)
            }
        }
        holder.name.text = model.title

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.item_name)
        val textDownload: TextView = view.findViewById(R.id.item_text_download)
        val download: LinearLayout = view.findViewById(R.id.item_download)
    }

    interface DownloadListener {
        fun onDone(item: Download, position: Int)
        fun onDownload(item: Download, position: Int)
    }
}
