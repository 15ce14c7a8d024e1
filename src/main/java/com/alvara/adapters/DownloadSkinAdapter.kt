/*
 * Lists Download items with the same row layout and the same listener methods as the mod download
 * list, but labels pending items Install instead of Download Mod. When the download flag is true
 * the row shows Done and calls onDone; otherwise a tap calls onDownload. Each call passes the
 * position from this bind.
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

class DownloadSkinAdapter(var context: Context, var list: ArrayList<Download>, var listener: DownloadListener) : RecyclerView.Adapter<DownloadSkinAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadSkinAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DownloadSkinAdapter.ViewHolder, position: Int) {
        val model = list[position]
        // The adapter never changes the download flag itself, so the label changes only after the
        // listener updates the item and the row is bound again.
        if (model.download) {
            holder.textDownload.text = "Done"
            holder.download.setOnClickListener {
                listener.onDone(model, position)
            }
        } else {
            holder.textDownload.text = "Install"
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
