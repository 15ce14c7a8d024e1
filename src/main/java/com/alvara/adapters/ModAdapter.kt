/*
 * Binds Mod items into item_mod rows showing a title, an image loaded by Glide, a price label, a
 * favourite toggle and an update label, and puts native ads into some rows. A favourite tap flips
 * the fav flag on the Mod object in the list and reports it through actionItem, while a row tap
 * goes to onShow. An ad row reuses the NativeAd stored on its ViewHolder, or asks App.loadNative
 * for one and stores the delivered ad on the holder for later binds.
 */
package com.alvara.adapters

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.alvara.App
import com.alvara.R
import com.alvara.ads.TemplateView
import com.alvara.model.Mod
import com.yandex.metrica.YandexMetrica

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ModAdapter(var context: Context, var list: ArrayList<Mod>, var listener: OnShowDialog) : RecyclerView.Adapter<ModAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mod, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ModAdapter.ViewHolder, position: Int) {
        val model = list[position]
        holder.title.text = model.title
        Glide.with(context).load(model.image).skipMemoryCache(true).into(holder.image)
        holder.fav.setColorFilter(Color.parseColor("#cccccc"))

        if (model.fav) holder.fav.setImageResource(R.mipmap.fav)
        else holder.fav.setImageResource(R.mipmap.fav_empty)

        holder.price.text = model.price.toString()
        Log.e("tr", "price " + model.price)
        // Zero or a negative price hides the label; for example, price 0 gives GONE and price 150
        // shows "150".
        if (model.price > 0) {
            holder.price.visibility = View.VISIBLE
        } else {
            holder.price.visibility = View.GONE
        }

        // The flag is changed on the Mod object in the list and the icon is redrawn here, so this
        // row updates without a notify call.
        holder.fav.setOnClickListener {
            model.fav = !model.fav

            if (model.fav) holder.fav.setImageResource(R.mipmap.fav)
            else holder.fav.setImageResource(R.mipmap.fav_empty)

            listener.actionItem(model, position)
        }

        // The label shows the date of this bind as day.month.year, not a value taken from the Mod.
        val updateDateFull = SimpleDateFormat("dd.MM.yyyy").format(Date())
        holder.update.text = "Updated $updateDateFull"

        holder.itemView.setOnClickListener {
            listener.onShow(model)
        }

        // Only positions 0, 2, 4, 6 and 8 get an ad slot; position 3 or position 10 hides it.
        if (position == 0 || position == 2 || position == 4 || position == 6 || position == 8) {
            holder.template.visibility = View.VISIBLE
            // If no ad is stored yet, loadNative is called with the nativ_list unit and two event
            // names, and its lambda fills the template with a custom ad.
            if (holder.nativeAd != null) {
                holder.template.setNativeAd(holder.nativeAd)
            } else App.loadNative(context, R.string.nativ_list, "click1_menu", "show1_menu") { ad ->
                holder.template.setCustomNativeAd(ad)
            }.observeForever { ad: NativeAd? ->
                if (position == 0) {
                    YandexMetrica.reportEvent("natPosition-$position")
                }

                // A null delivery leaves the template as it is; a non-null ad is stored on the
                // holder, so the next bind of this holder reuses it.
                if (ad != null) {
                    holder.nativeAd = ad
                    holder.template.setNativeAd(ad)
                }
            }


        } else {
            holder.template.visibility = View.GONE
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nativeAd: NativeAd? = null
        val title: TextView = view.findViewById(R.id.item_title)
        val update: TextView = view.findViewById(R.id.itemUpdate)
        val price: TextView = view.findViewById(R.id.itemPrice)
        val image: ImageView = view.findViewById(R.id.item_image)
        val template: TemplateView = view.findViewById(com.freemods.modster.mod.addons.stasapp.R.id.nativeAd)
        val fav: ImageView = view.findViewById(R.id.itemFav)

        init {
            nativeAd?.setOnPaidEventListener(OnPaidEventListener { })
        }
    }

    interface OnShowDialog {
        fun onShow(item: Mod)
        fun actionItem(item: Mod, position: Int)
    }

}
