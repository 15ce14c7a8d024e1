/*
 * A started service that downloads one file of a Mod. onStartCommand reads the Mod and a download
 * index from the Intent, and a new thread fetches that file with OkHttp into the downloads folder.
 * Progress goes out as app-local message_progress broadcasts, each carrying a ProgressDownload
 * keyed by file name. Each start gets its own thread, and stopSelf(startId) stops the service only
 * when the start that finishes is the latest one.
 */
package com.alvara.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.alvara.model.Download
import com.alvara.model.Mod
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    // Fetches the Mod's download at "position" off the main thread and reports its progress.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val mod = intent?.getSerializableExtra("mod") as Mod?
        val position = intent?.getIntExtra("position", 0) ?: 0
        // A missing position extra means index 0, the first download.
        val download = mod?.downloads?.getOrNull(position)
        // This covers no Mod, a Mod with no downloads, or an index out of range. There is nothing
        // to fetch, so the start ends here.
        if (download == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        Thread {
            fetch(download)
            stopSelf(startId)
        }.start()
        // NOT_STICKY means that if the process dies, the system does not restart the download.
        return START_NOT_STICKY
    }

    // Writes to a temp file and renames it at the end, so an unfinished file never shows as done.
    private fun fetch(download: Download) {
        val file = FileUtil.getFile(this, download.fileName)
        val temp = File(file.parentFile, file.name + ".part")
        try {
            OkHttpClient().newCall(Request.Builder().url(download.url).build()).execute().use { response ->
                val body = response.body()
                // A non-2xx answer is turned into an exception, so the catch below removes the
                // partial file and no 100 is sent.
                if (!response.isSuccessful || body == null) throw IOException("HTTP " + response.code())
                val length = body.contentLength()
                var read = 0L
                // Starting at -1 makes the first percent count as new, even when it is 0.
                var sent = -1
                body.byteStream().use { input ->
                    FileOutputStream(temp).use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            // contentLength is -1 when the server sends no length. In that case no
                            // partial progress goes out, only the final 100.
                            if (length > 0) {
                                // Example: 12288 of 24576 bytes gives 50. Each percent is sent
                                // only once, and 100 is held back until the rename succeeds.
                                val percent = (read * 100 / length).toInt()
                                if (percent != sent && percent < 100) {
                                    sent = percent
                                    sendProgress(download.fileName, percent)
                                }
                            }
                        }
                    }
                }
            }
            // renameTo returns false instead of throwing, so a failed rename is turned into an
            // exception here.
            if (!temp.renameTo(file)) throw IOException("cannot rename $temp")
            sendProgress(download.fileName, 100)
        } catch (e: Exception) {
            Log.e("DownloadService", "download failed: " + download.url, e)
            // Listeners get no message on failure. The temp file is removed so that a retry starts
            // clean.
            temp.delete()
        }
    }

    private fun sendProgress(id: String, progress: Int) {
        val intent = Intent("message_progress")
        // Limiting the broadcast to this package keeps it inside the app.
        intent.setPackage(packageName)
        intent.putExtra("item", ProgressDownload(id, progress))
        sendBroadcast(intent)
    }
}
