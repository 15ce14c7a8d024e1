/*
 * Shows one mod from the activity-shared MainViewModel as an image list and an HTML description,
 * and loads two native ads into the ad views above and below it. The Next button moves the host
 * ModActivity to ModFragment2. When App.isCom or App.isEs is set, that move waits behind a
 * progress indicator, a third native ad and a dialog whose install button makes the switch.
 * Otherwise the switch happens at once.
 */
package com.alvara.ui.mods

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alvara.App
import com.alvara.BaseViewModelFactory
import com.alvara.MainViewModel
import com.alvara.R
import com.alvara.adapters.PhotoAdapter
import com.alvara.ads.TemplateView
import kotlinx.android.synthetic.main.fragment_mod.*

class ModFragment1 : Fragment() {

    // The model is scoped to the host activity, so other fragments of that activity get the same
    // instance. The factory runs only when no MainViewModel exists there yet.
    val viewModel by lazy {
        ViewModelProviders.of(
            requireActivity(),
            BaseViewModelFactory { MainViewModel(requireActivity()) })
            .get(MainViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mod, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The second native ad is requested only once the first one has been delivered
        App.loadNative(requireContext(), "click3_opisanie1", "show3_opisanie1") {
            nativeAd0?.setCustomNativeAd(it)
        }.observeForever {
            // observeForever is not tied to this fragment's lifecycle, so a value can arrive after
            // it is detached. At that point requireContext() and requireActivity() would throw,
            // and this guard returns first.
            if (!isAdded) return@observeForever

            // A null result leaves the ad view as it is, but the second ad is still requested.
            if (it != null) {
                nativeAd0?.setNativeAd(it)
            }

            App.loadNative(requireContext(), "click4_opisanie2", "show4_opisanie2") {
                nativeAd?.setCustomNativeAd(it)
            }.observeForever {
                if (!isAdded) return@observeForever

                if (it != null) {
                    nativeAd?.setNativeAd(it)
                }
            }
        }

        // If localMod is null, nothing is bound and the Next button gets no listener.
        viewModel.localMod?.apply {
            images?.let { images ->
                viewPager.layoutManager = LinearLayoutManager(requireContext())
                // The adapter receives the images list as given. A null list skips this setup
                // entirely.
                viewPager.adapter = PhotoAdapter(requireContext(), images)
            }

            itemDescription.text = Html.fromHtml(text)

            buttonNext.setOnClickListener {
                // Every branch casts the host to ModActivity, so this fragment only works inside
                // that activity.
                if (App.isCom || App.isEs) {
                    // Show an ad dialog before moving on to the next step
                    (requireActivity() as ModActivity).showProgress()
                    App.loadNative(requireContext(), "click7_all", "show7_all") {
                        // The progress indicator is hidden here and again in the observer.
                        // Whichever path delivers first builds the dialog.
                        if (!isAdded) return@loadNative
                        (requireActivity() as ModActivity).hideProgress()

                        val view = LayoutInflater.from(requireContext())
                            .inflate(R.layout.dialod_download_2, null, false)
                        val nativeAdView = view.findViewById<TemplateView>(com.freemods.modster.mod.addons.stasapp.R.id.nativeAd)

                        nativeAdView?.setCustomNativeAd(it)

                        val dialog = AlertDialog.Builder(requireContext())
                            .setView(view)
                            .show()
                        // Clearing the window background leaves only the inflated layout's own
                        // background visible.
                        dialog.window?.setBackgroundDrawable(null)

                        val buttonInstall = view.findViewById<TextView>(com.freemods.modster.mod.addons.stasapp.R.id.buttonInstall)
                        buttonInstall.setOnClickListener {
                            // The dialog is dismissed before the fragment swap so it does not stay
                            // over ModFragment2.
                            dialog.dismiss()

                            (requireActivity() as ModActivity).setModFragment(ModFragment2())
                        }
                    }.observeForever {
                        if (!isAdded) return@observeForever
                        (requireActivity() as ModActivity).hideProgress()

                        val view = LayoutInflater.from(requireContext())
                            .inflate(R.layout.dialod_download_2, null, false)
                        val nativeAdView = view.findViewById<TemplateView>(com.freemods.modster.mod.addons.stasapp.R.id.nativeAd)

                        // A null ad or a layout without the ad view still shows the dialog, with
                        // the ad view left unfilled.
                        if (it != null && nativeAdView != null) {
                            nativeAdView.setNativeAd(it)
                        }

                        val dialog = AlertDialog.Builder(requireContext())
                            .setView(view)
                            .show()
                        dialog.window?.setBackgroundDrawable(null)

                        val buttonInstall = view.findViewById<TextView>(com.freemods.modster.mod.addons.stasapp.R.id.buttonInstall)
                        buttonInstall.setOnClickListener {
                            dialog.dismiss()

                            (requireActivity() as ModActivity).setModFragment(ModFragment2())
                        }
                    }
                } else {
                    (requireActivity() as ModActivity).setModFragment(ModFragment2())
                }
            }
        }
    }
}
