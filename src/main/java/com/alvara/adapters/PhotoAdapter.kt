/*
 * Shows a list of Image items in a RecyclerView. Each row inflates item_photo, and Glide loads the
 * item's url into that row's ImageView.
 */
package com.alvara.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.alvara.R
import com.alvara.model.Image

import java.util.ArrayList

class PhotoAdapter(var context: Context, var images: ArrayList<Image>) : RecyclerView.Adapter<PhotoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false))
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: PhotoAdapter.ViewHolder, position: Int) {
        // Glide ties the request to the ImageView, so when a row is recycled its earlier load is
        // replaced by this one.
        Glide.with(context).load(images[position].url).into(holder.image)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
    }
}
