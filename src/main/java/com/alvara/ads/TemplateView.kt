/*
 * A native-ad card that inflates template_view into itself. It fills the headline, body and
 * call-to-action texts from a Google Mobile Ads NativeAd, or the title, text and image from a
 * CustomNative house ad. For a house ad, the whole view also becomes clickable and opens the ad's
 * link.
 */
package com.alvara.ads

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alvara.CustomNative
import com.alvara.R
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val image: ImageView
    private val headline: TextView
    private val body: TextView
    private val callToAction: TextView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.template_view, this)
        image = findViewById(R.id.ad_image)
        headline = findViewById(R.id.ad_headline)
        body = findViewById(R.id.ad_body)
        callToAction = findViewById(R.id.ad_call_to_action)
    }

    fun setNativeAd(ad: NativeAd?) {
        // A null ad leaves the views as they were.
        if (ad == null) return
        headline.text = ad.headline
        body.text = ad.body
        callToAction.text = ad.callToAction
    }

    fun setCustomNativeAd(custom: CustomNative) {
        headline.text = custom.title
        body.text = custom.text
        Glide.with(context).load(custom.image).into(image)
        // Each call replaces the previous click listener, so the house ad set last decides where a
        // tap goes.
        setOnClickListener {
            try {
                // NEW_TASK lets the start work even when the context is not an activity. If no app
                // handles the link, the exception is caught and the tap does nothing.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(custom.link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
