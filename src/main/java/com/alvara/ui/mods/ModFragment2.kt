/*
 * Lists the download entries of the mod held in the shared MainViewModel, and routes each tap on
 * an entry through a coin purchase, an ad dialog or a direct start in ModActivity.
 * onActivityCreated fills the native ad slot and shows an interstitial. It marks entries whose
 * files already exist, then binds a DownloadAdapter whose listener picks the route. A
 * BroadcastReceiver on "message_progress" watches progress; at 100 it stores the finished Download
 * on the view model and swaps in ModFragment3. The receiver lives from view creation to
 * onDestroyView, and loadInter is the fallback when a rewarded ad fails to load.
 */
package com.alvara.ui.mods

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.alvara.App
import com.alvara.BaseViewModelFactory
import com.alvara.MainViewModel
import com.alvara.R
import com.alvara.adapters.DownloadAdapter
import com.alvara.ads.TemplateView
import com.alvara.model.Download
import com.alvara.service.FileUtil
import com.alvara.service.ProgressDownload
import kotlinx.android.synthetic.main.fragment_mod_2.*

class ModFragment2: Fragment() {
    // Kept so onDestroyView can unregister it; it stays null when the view model has no localMod,
    // and then nothing is registered or unregistered.
    var receiver: BroadcastReceiver? = null

    // Scoped to the activity, so ModFragment3 and ModActivity share the download, localMod and
    // coin balance that this fragment reads and writes.
    val viewModel by lazy { ViewModelProviders.of(requireActivity(),
        BaseViewModelFactory {MainViewModel(requireActivity())}).get(MainViewModel::class.java) }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mod_2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lambda's value goes to setCustomNativeAd, and values from the returned LiveData go
        // to setNativeAd. observeForever has no lifecycle owner, so the isAdded check stops a late
        // value from touching a detached fragment.
        App.loadNative(requireContext(),"click5_install","show5_install"){
            nativeAd.setCustomNativeAd(it)
        }.observeForever{
            if (!isAdded) return@observeForever
            if (it != null){
                nativeAd?.setNativeAd(it)
            }
        }

        App.showInter(requireActivity())

        // Without a localMod neither the receiver nor the list is set up, and only the ad content
        // is shown.
        viewModel.localMod?.also { localMod ->
            // Marks a download as done and moves on once its progress broadcast reaches 100
            receiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    intent?.run {
                        // The cast expects every "message_progress" broadcast to carry a
                        // ProgressDownload under "item". Rows are matched by comparing its id with
                        // each Download's fileName.
                        val progressDownload = intent.getSerializableExtra("item") as ProgressDownload
                        val adapter = recyclerDownloads?.adapter as DownloadAdapter?
                        if (adapter != null){
                            // Every row is scanned. For a matching row, progress 40 just keeps the
                            // progress indicator shown. Progress 100 marks the row downloaded,
                            // stores it on the view model, refreshes that row and replaces this
                            // fragment with ModFragment3.
                            for (i in 0..adapter.list.size - 1){
                                val download = adapter.list[i]
                                if (download.fileName == progressDownload.id){
                                    if (progressDownload.progress < 100){
                                        (requireActivity() as ModActivity).showProgress()
                                    }
                                    else {
                                        download.download = true
                                        viewModel.download = download
                                        (requireActivity() as ModActivity).hideProgress()
                                        adapter.notifyItemChanged(i)
                                        (requireActivity() as ModActivity).setModFragment(ModFragment3())
                                    }

                                }
                            }
                        }


                    }
                }

            }
            // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(requireActivity(), receiver, IntentFilter("message_progress"), ContextCompat.RECEIVER_NOT_EXPORTED)


            val list = localMod.downloads
            if (list != null){
                // Sets the flag from disk, so a file fetched in an earlier session shows as done
                // before any progress broadcast arrives.
                list.forEach { download ->
                    val file = FileUtil.getFile(requireContext(), download.fileName)
                    download.download = file.exists()
                }

                Log.e("tr","size "+list.size)
                recyclerDownloads.layoutManager = LinearLayoutManager(requireContext())
                recyclerDownloads.adapter = DownloadAdapter(requireContext(), list, object : DownloadAdapter.DownloadListener{
                    override fun onDownload(download: Download, position: Int) {
                       // Paid mods need coins. With a price of 50 and a balance of 60, the install
                       // button removes 50, leaving 10, and starts the download. With a balance of
                       // 30 it opens the reward dialog instead.
                       if (localMod.price > 0){
                           val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialod_bat_mod, null, false)
                           val itemTitle = view.findViewById<TextView>(R.id.itemTitle)
                           val itemMoney = view.findViewById<TextView>(R.id.itemMoney)
                           itemTitle.text = download.title
                           itemMoney.text = "Bay for ${localMod.price}"
                           val dialog = AlertDialog.Builder(requireContext())
                                   .setView(view)
                                   .show()
                           view.findViewById<LinearLayout>(R.id.buttonInstall).setOnClickListener {
                               dialog.dismiss()
                               // The balance is reduced on this path only when it covers the full
                               // price.
                               if (viewModel.getMoney() >= localMod.price){
                                   viewModel.removeMoney(localMod.price)
                                   (requireActivity() as ModActivity).startDownload(localMod, position)
                               }
                               else
                               {
                                   // The reward dialog does not start the download. A watched ad
                                   // adds 20 coins, and the user has to tap the entry again to
                                   // buy.
                                   val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialod_reward_mod, null, false)
                                   val dialog = AlertDialog.Builder(requireContext())
                                           .setView(view)
                                           .show()
                                   view.findViewById<LinearLayout>(R.id.buttonInstall).setOnClickListener {
                                       dialog.dismiss()
                                       (requireActivity() as ModActivity).showProgress()
                                       val adRequest = AdRequest.Builder().build()
                                       // The progress indicator shown just before stays visible
                                       // while loading. On failure it is left to loadInter, which
                                       // hides it whether its own ad loads or fails.
                                       RewardedAd.load(requireActivity(), resources.getString(R.string.reward),
                                               adRequest, object : RewardedAdLoadCallback() {
                                           override fun onAdFailedToLoad(adError: LoadAdError) {
                                               Log.e("tr","error reward "+adError)
                                               // Ad callbacks can arrive after the fragment is
                                               // detached, when requireActivity would throw, so
                                               // each one returns early unless the fragment is
                                               // still added.
                                               if (!isAdded) return
                                               loadInter()
                                           }

                                           override fun onAdLoaded(ad: RewardedAd) {
                                               if (!isAdded) return
                                               (requireActivity() as ModActivity).hideProgress()
                                               ad.show(requireActivity(), OnUserEarnedRewardListener() {
                                                   viewModel.addMoney(20)

                                               })
                                           }

                                       })

                                   }
                               }

                           }
                       }
                        else if (App.isRu || App.isCom || App.isDe || App.isPT){
                            (requireActivity() as ModActivity).showProgress()
                            // Free mods for these region flags open a native-ad confirmation
                            // dialog. Both the lambda and the LiveData observer build the same
                            // dialog, hide the progress indicator, and show an interstitial before
                            // starting the download.
                            App.loadNative(requireContext(),R.string.nativ_dialog_2,"click6_dialoginstall","show6_dialoginstall"){
                              if (!isAdded) return@loadNative
                                (requireActivity() as ModActivity).hideProgress()
                                val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialod_download_3, null, false)
                                view.findViewById<TemplateView>(R.id.nativeAd)?.setCustomNativeAd(it)
                                view.findViewById<TextView>(R.id.itemTitle).text = download.title
                                val dialog = AlertDialog.Builder(requireContext())
                                        .setView(view)
                                        .show()
                                view.findViewById<TextView>(R.id.buttonInstall).setOnClickListener {
                                    dialog.dismiss()
                                    App.showInter(requireActivity())
                                    (requireActivity() as ModActivity).startDownload(localMod, position)
                                }

                            }.observeForever{
                                // A new dialog is inflated and shown for every value the LiveData
                                // emits while the fragment is added.
                                if (!isAdded) return@observeForever
                                (requireActivity() as ModActivity).hideProgress()
                                val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialod_download_3, null, false)
                                if (it != null){
                                    view.findViewById<TemplateView>(R.id.nativeAd)?.setNativeAd(it)
                                }
                                view.findViewById<TextView>(R.id.itemTitle).text = download.title
                                val dialog = AlertDialog.Builder(requireContext())
                                        .setView(view)
                                        .show()
                                view.findViewById<TextView>(R.id.buttonInstall).setOnClickListener {
                                    dialog.dismiss()
                                    App.showInter(requireActivity())
                                    (requireActivity() as ModActivity).startDownload(localMod, position)
                                }
                            }
                        }
                        else{
                            (requireActivity() as ModActivity).startDownload(localMod, position)
                        }



                    }

                    // An entry that is already downloaded skips the download and opens
                    // ModFragment3 with it directly.
                    override fun onDone(download: Download, position: Int) {
                        viewModel.download = download
                        (requireActivity() as ModActivity).setModFragment(ModFragment3())
                    }

                })
            }
        }

    }
    // The progress receiver lives as long as this view: it is registered again with the next one.
    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters from the activity it was registered with, and clearing the field lets the
        // next view register a fresh receiver.
        receiver?.let { requireActivity().unregisterReceiver(it) }
        receiver = null
    }
    var mRewardedAd: RewardedAd? = null
    // Fallback after a rewarded ad fails to load: a rewarded interstitial grants the same 20 coins
    // through viewModel.addMoney.
    fun loadInter(){
        val adRequest = AdRequest.Builder().build()

        RewardedInterstitialAd.load(requireActivity(), resources.getString(R.string.inter_reward),
                adRequest, object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                if (!isAdded) return
                (requireActivity() as ModActivity).hideProgress()
                ad.show(requireActivity(), OnUserEarnedRewardListener() {
                    viewModel.addMoney(20)

                })
            }

            // On failure only the progress indicator is cleared; no further ad is tried and no
            // coins are added.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                if (!isAdded) return
                (requireActivity() as ModActivity).hideProgress()
            }

        })

    }

}
