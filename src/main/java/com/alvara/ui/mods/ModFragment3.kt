/*
 * Shows a mod's detail screen from the activity-scoped view model: a native ad at the top, the
 * mod's title and image pager, and Install and Next buttons, followed by an optional rate dialog.
 * Install passes the downloaded file to another app through a FileProvider URI. If no app accepts
 * that file type, an error dialog with its own native ad appears instead, and the host activity's
 * progress indicator stays up until an ad result arrives. Whether the rate dialog appears is
 * stored in the default shared preferences under SHOW_RATE_KEY.
 */
package com.alvara.ui.mods

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.alvara.App
import com.alvara.BaseViewModelFactory
import com.alvara.MainViewModel
import com.alvara.R
import com.alvara.ads.TemplateView
import com.alvara.model.Download
import com.alvara.model.Image
import com.alvara.service.FileUtil
import com.alvara.ui.FragmentImage
import com.alvara.ui.skins.SkinActivity

class ModFragment3 : Fragment() {

    /**
     * The view model is scoped to the activity, so this fragment reads the same localMod and
     * download as the activity. It is created on first access, which needs the fragment to be
     * attached.
     */
    val viewModel: MainViewModel by lazy {
        val factory = BaseViewModelFactory { MainViewModel(requireActivity()) }
        ViewModelProviders.of(requireActivity(), factory).get(MainViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mod_3, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first lambda receives a custom ad and the observer receives a native ad.
        // observeForever is not bound to a lifecycle, so the observer checks isAdded before it
        // touches the view.
        App.loadNative(requireContext(), "click7_all", "show7_all") {
            view?.findViewById<TemplateView>(R.id.nativeAd)?.setCustomNativeAd(it)
        }.observeForever {
            if (!this.isAdded) return@observeForever
            if (it != null) view?.apply {
                findViewById<TemplateView>(R.id.nativeAd)?.setNativeAd(it)
            }
        }

        // When localMod is null, no title, pager or button listeners are set, but the rate
        // dialog is still offered.
        viewModel.localMod?.apply {
            // itemTitle is looked up in the activity's layout, not in this fragment's view.
            requireActivity().findViewById<TextView>(R.id.itemTitle).text = title
            // With null images no adapter is set, and the pager stays empty.
            images?.apply {
                val adapter = PageAdapter(childFragmentManager, this)
                // view!! holds here because onActivityCreated runs after onCreateView has returned
                // the inflated layout.
                view!!.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
            }
            view!!.findViewById<TextView>(R.id.buttonInstall).setOnClickListener {
                // download is read from the view model at click time, not when the listener is
                // attached.
                installMod(viewModel.download)
            }
            view!!.findViewById<TextView>(R.id.buttonNext).setOnClickListener {
                requireActivity().onBackPressed()
            }
        }
        // Runs on every creation of this fragment while the preference is still true.
        showRateDialog()
    }

    fun installMod(download: Download?) {
        download?.apply {
            val file = FileUtil.getFile(requireContext(), fileName)
            val name = file.name
            // The authority is the package name plus ".provider", and it must match a FileProvider
            // declared with that authority, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(
                requireContext(),
                requireActivity().packageName + ".provider",
                file
            )
            // The extension without its dot: for "pack.mcaddon" the type is "application/mcaddon".
            // A name with no dot gives lastIndexOf -1, and so the whole name.
            val ext = name.substring(name.lastIndexOf(".") + 1)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/$ext")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The read grant lets the receiving app open the content URI. NEW_TASK starts that app
            // in its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // ActivityNotFoundException means no installed app handles the derived MIME type.
            try {
                requireActivity().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                (requireActivity() as? ModActivity)?.showProgress() ?: (requireActivity() as SkinActivity).showProgress()
                val dialogView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.dialod_error, null, false)
                val adView = dialogView.findViewById<TemplateView>(com.freemods.modster.mod.addons.stasapp.R.id.nativeAd)
                val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).show()
                App.loadNative(
                    requireContext(),
                    R.string.nativ_exit,
                    "clickexit_all",
                    "showexit_all"
                ) {
                    // Both the custom-ad callback and the observer hide the progress and make the
                    // dialog cancelable, so whichever arrives first ends the waiting state.
                    if (!isAdded) return@loadNative
                    (requireActivity() as? ModActivity)?.hideProgress() ?: (requireActivity() as SkinActivity).hideProgress()
                    dialog.setCancelable(true)
                    adView?.setCustomNativeAd(it)
                }.observeForever {
                    if (!isAdded) return@observeForever
                    (requireActivity() as? ModActivity)?.hideProgress() ?: (requireActivity() as SkinActivity).hideProgress()
                    dialog.setCancelable(true)
                    if (it != null) adView?.setNativeAd(it)
                }
            }
        }
    }


    companion object {
        const val SHOW_RATE_KEY = "show_rate_key"
    }

    private fun showRateDialog() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The default is true, so the dialog appears until a rating of 4 or more is submitted.
        if (prefs.getBoolean(SHOW_RATE_KEY, true)) {
            val dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_rate_mod, null, false)
            val ratingBar = dialogView.findViewById<RatingBar>(R.id.rating_bar)
            val rateNO = dialogView.findViewById<TextView>(R.id.rateNo)
            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .show()
            // A rating below 4 only dismisses the dialog and leaves the preference true. For
            // example, 3.5 closes it, and it returns next time, while 4.0 stores false and opens
            // the store.
            rateNO.setOnClickListener {
                // A high rating opens the store page and stops the dialog from showing again
                if (ratingBar.rating >= 4f) {
                    prefs.edit().putBoolean(SHOW_RATE_KEY, false).apply()
                    val packageName = requireActivity().packageName
                    try {
                        // The market: scheme is tried first. If no app handles it, the same
                        // details page opens as a web URL.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=$packageName"
                                )
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=$packageName"
                                )
                            )
                        )
                    }
                }
                // The dialog is dismissed whatever the rating.
                dialog.dismiss()
            }
        }
    }

    /**
     * Pages are created through FragmentStatePagerAdapter. The page count follows the size of
     * list.
     */
    class PageAdapter(fm: FragmentManager, var list: List<Image>) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return FragmentImage.getInstance("http://promo.example/cross/promo7.jpg")
        }

        override fun getCount() = list.size
    }
}
