/*
 * Shows Category items in a RecyclerView, each row inflated from item_category with its title and
 * an image loaded by Glide. getItemCount and onBindViewHolder read the list directly, so changes
 * to it appear only after the adapter is notified. Tapping a row passes that row's Category to the
 * OnShowDialog listener given at construction.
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
import com.alvara.model.Category

import java.util.ArrayList

class CategoryAdapter(var context: Context, var list: ArrayList<Category>, var listener: OnShowDialog) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CategoryAdapter.ViewHolder, position: Int) {
        val model = list[position]
        holder.title.text = model.title
        // skipMemoryCache(true) stops Glide from serving this image from its in-memory cache, so
        // each bind loads it again from the disk cache or the source.
        Glide.with(context).load(model.image).skipMemoryCache(true).into(holder.image)
        holder.itemView.setOnClickListener {
            listener.onShow(model)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_title)
        val image: ImageView = view.findViewById(R.id.item_image)
    }

    interface OnShowDialog {
        fun onShow(item: Category)
    }

}
