/*
 * Shows one mod's skin screen. It has a pager of the mod's images, a horizontal list of the mod's
 * downloads and a native ad slot that is hidden when App.isDe is set. The mod is read from the
 * activity-scoped MainViewModel, so localMod must be set before this view is built. Tapping a
 * download either starts it at once or first shows an ad dialog whose install button calls
 * SkinActivity.startDownload. Progress broadcasts on "message_progress" then drive the activity's
 * progress indicator, and at completion they open ModFragment3 with the finished download stored
 * in the view model.
 */
package com.alvara.ui.skins

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvara.App
import com.alvara.BaseViewModelFactory
import com.alvara.MainViewModel
import com.alvara.R
import com.alvara.adapters.DownloadSkinAdapter
import com.alvara.model.Download
import com.alvara.model.Image
import com.alvara.service.FileUtil
import com.alvara.service.ProgressDownload
import com.alvara.ui.FragmentImage
import com.alvara.ui.mods.ModFragment3

import kotlinx.android.synthetic.main.dialod_download_skin.view.*
import kotlinx.android.synthetic.main.fragment_skin.*

class SkinFragment1 : Fragment() {

    // Scoped to the activity, so every fragment of that activity gets the same MainViewModel
    // instance, with its localMod and download. The factory only runs when no instance exists yet.
    val viewModel by lazy {
        ViewModelProviders.of(requireActivity(), BaseViewModelFactory {
            MainViewModel(requireActivity())
        }).get(MainViewModel::class.java)
    }
    // Set in onActivityCreated and cleared in onDestroyView, so it is null whenever no progress
    // receiver is registered.
    var receiver : BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_skin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The result of loadNative is observed with observeForever, which has no lifecycle owner.
        // The isAdded check skips results that arrive after the fragment has been detached.
        if (!App.isDe) {
            App.loadNative(requireContext(), "click7_all", "show7_all") {
                nativeAd?.setCustomNativeAd(it)
            }.observeForever {
                if (!isAdded) return@observeForever
                if (it != null) {
                    nativeAd?.setNativeAd(it)
                }
            }
        }else{
            nativeAd.visibility = View.GONE
        }


        // Without a mod nothing below runs, so there is no pager, no list and no registered
        // receiver. onDestroyView then finds receiver null and skips unregistering.
        val mod = viewModel.localMod?:return

        val images = mod.images
        if (images!=null)
            // childFragmentManager makes the image pages children of this fragment rather than of
            // the activity.
            viewPager.adapter = PageAdapter(childFragmentManager, images)

        // Updates the matching download item when a progress broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    // The "item" extra is cast to ProgressDownload, and its id is compared with
                    // each row's fileName to find the matching download.
                    val progressDownload = intent.getSerializableExtra("item") as ProgressDownload
                    val recyclerView = recyclerDownloads?:return
                    val adapter = (recyclerView.adapter?:return) as DownloadSkinAdapter
                    adapter.list.forEachIndexed { index, it ->
                        if (it.fileName == progressDownload.id)
                            // A progress of 40 only keeps the indicator showing. A progress of 100
                            // or more marks the row downloaded, stores it as viewModel.download,
                            // redraws that row and switches to ModFragment3.
                            if (progressDownload.getProgress() < 100) {
                                (requireActivity() as SkinActivity).showProgress()
                            }else{
                                it.setDownload(true)
                                viewModel.download = it
                                (requireActivity() as SkinActivity).hideProgress()

                                adapter.notifyItemChanged(index)
                                (requireActivity() as SkinActivity).setModFragment(ModFragment3())
                            }
                    }
                }
            }
        }
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(
            requireActivity(),
            receiver,
            IntentFilter("message_progress"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val downloads = mod.downloads
        if (downloads !=null) {
            // Each row's downloaded flag is seeded from whether its file already exists on disk,
            // so rows show the right state before any progress broadcast arrives.
            downloads.forEach {
                val file = FileUtil.getFile(requireContext(), it.fileName)
                it.setDownload(file.exists())
            }
            recyclerDownloads.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            recyclerDownloads.adapter =
                    DownloadSkinAdapter(
                        requireContext(),
                        downloads,
                        object : DownloadSkinAdapter.DownloadListener{
                            // The progress indicator is shown while the ad loads, and each ad path
                            // hides it again before showing its dialog.
                            override fun onDownload(download: Download, position: Int) {

                               (requireActivity() as SkinActivity).showProgress()


                                if (!App.isDe) {
                                    // This callback receives a custom ad and builds its own
                                    // dialog. The observer below builds a separate dialog from the
                                    // observed result.
                                    App.loadNative(requireContext(), "click7_all", "show7_all") {
                                        if (!isAdded) return@loadNative
                                        (requireActivity() as SkinActivity).hideProgress()
                                        val view =
                                            LayoutInflater.from(requireContext()).inflate(R.layout.dialod_download_skin, null, false)
                                        view.nativeAd?.setCustomNativeAd(it)

                                        val dialog = AlertDialog.Builder(requireContext())
                                            .setView(view)
                                            .show()

                                        view.buttonInstall.setOnClickListener {
                                            // The dialog is dismissed before the download starts,
                                            // and the download uses the position passed to
                                            // onDownload.
                                            dialog.dismiss()
                                            (requireActivity() as SkinActivity).startDownload(mod, position)
                                        }
                                    }.observeForever {
                                        if (!isAdded) return@observeForever

                                        (requireActivity() as SkinActivity).hideProgress()
                                        val view =
                                            LayoutInflater.from(requireContext()).inflate(R.layout.dialod_download_skin, null, false)
                                        // The dialog is shown even when the observed ad is null,
                                        // so the install button is always offered.
                                        if (it!=null) {
                                            view.nativeAd?.setNativeAd(it)
                                        }

                                        val dialog = AlertDialog.Builder(requireContext())
                                            .setView(view)
                                            .show()

                                        view.buttonInstall.setOnClickListener {
                                            dialog.dismiss()
                                            (requireActivity() as SkinActivity).startDownload(mod, position)
                                        }
                                    }
                                }else{
                                    // When App.isDe is true, no dialog is shown and the download
                                    // starts at once.
                                    nativeAd.visibility = View.GONE
                                    (requireActivity() as SkinActivity).startDownload(mod, position)
                                }
                            }

                            // Called for a row that is already downloaded. It stores the row and
                            // opens ModFragment3 directly, with no broadcast involved.
                            override fun onDone(download: Download, position: Int) {
                                viewModel.download = download
                                (requireActivity() as SkinActivity).setModFragment(ModFragment3())
                            }

                        })
        }
    }

    // The progress receiver lives as long as this view: it is registered again with the next one.
    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver is unregistered from the activity, the same context it was registered with.
        // Setting it to null afterwards stops a later call from unregistering it twice.
        receiver?.let { requireActivity().unregisterReceiver(it) }
        receiver = null
    }

    // Creates one FragmentImage per image, built from that image's url. FragmentStatePagerAdapter
    // keeps only the saved state of pages that are off screen, not their fragments.
    class PageAdapter(fragmentManager: FragmentManager, var list : List<Image>) : FragmentStatePagerAdapter(fragmentManager){
        override fun getCount(): Int {
            // The page count follows the list, so an empty image list gives a pager with no pages.
            return list.size
        }

        override fun getItem(position: Int): Fragment {
            return FragmentImage.getInstance(list[position].url)
        }

    }

}
