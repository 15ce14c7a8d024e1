/*
 * Lists mods as cards with a title, an image and a favourite star. A tap on the star flips the
 * Mod's fav flag and tells the listener; a tap on the card asks the listener to show that Mod.
 * setList copies the given items into a new list, while getList hands out the live list that the
 * adapter binds from.
 */
package com.alvara.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.alvara.R
import com.alvara.model.Mod

import java.util.ArrayList

class SkinAdapter(var context: Context, list: ArrayList<Mod?>, var listener: OnShowDialog) : RecyclerView.Adapter<SkinAdapter.ViewHolder>() {
    private var items: ArrayList<Mod?> = list

    fun getList(): ArrayList<Mod?> {
        return items
    }

    fun setList(list: ArrayList<Mod>) {
        items = ArrayList<Mod?>(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_skin, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SkinAdapter.ViewHolder, position: Int) {
        // Null entries are allowed in the list and bind nothing.
        val model = items[position] ?: return
        holder.title.text = model.title
        Glide.with(context).load(model.image).into(holder.image)

        if (model.fav) holder.fav.setImageResource(R.mipmap.fav)
        else holder.fav.setImageResource(R.mipmap.fav_empty)

        // The flag is flipped on the shared Mod object before the listener runs, so the listener
        // sees the new value. Storing or removing the favourite is left to the listener.
        holder.fav.setOnClickListener {
            model.fav = !model.fav

            if (model.fav) holder.fav.setImageResource(R.mipmap.fav)
            else holder.fav.setImageResource(R.mipmap.fav_empty)

            listener.actionItem(model, position)
        }

        holder.itemView.setOnClickListener {
            listener.onShow(model)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_title)
        val image: ImageView = view.findViewById(R.id.item_image)
        val fav: ImageView = view.findViewById(R.id.itemFav)
    }

    /**
     * Implemented by the screen: onShow opens an item, and actionItem receives an item whose fav
     * flag just changed, together with the position it was bound at.
     */
    interface OnShowDialog {
        fun onShow(item: Mod)
        fun actionItem(item: Mod, position: Int)
    }
}
