/*
 * Shows one image with Glide in the fragment_image view while a progress bar is visible.
 * getInstance stores the path in the arguments under "patch", and onActivityCreated reads it back
 * under that same key once the view exists, so both places must keep one key. A request listener
 * puts the drawable in place itself and hides the progress bar when loading succeeds.
 */
package com.alvara.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.alvara.R

import kotlinx.android.synthetic.main.fragment_image.*

class FragmentImage : Fragment() {

    companion object {
        /**
         * The path goes into arguments rather than a constructor so that it survives when the
         * framework recreates the fragment.
         */
        fun getInstance(path: String): Fragment {
            val image = FragmentImage()
            val bundle = Bundle()
            bundle.putString("patch", path)
            image.arguments = bundle
            return image
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null if the fragment was created without getInstance.
        val path = arguments?.getString("patch")

        Glide.with(requireActivity())
                .load(path)
                .listener(object : RequestListener<Drawable> {
                    // Returning true tells Glide the failure is handled, so it sets no error
                    // drawable; the progress bar stays visible.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return true
                    }

                    // Returning true stops Glide from setting the drawable itself, which is why it
                    // is set by hand here before the progress bar is hidden.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        resource?.let {
                            image.setImageDrawable(it)
                        }
                        // ?. leaves the progress bar alone if the view is gone by the time the
                        // load finishes.
                        progressBar?.visibility = View.GONE
                        return true
                    }
                })
                .into(image)
    }
}
