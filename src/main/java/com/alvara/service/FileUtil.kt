/*
 * Maps a download's file name to its place on disk. DownloadService writes there, and the tests
 * check files through this same method.
 */
package com.alvara.service

import android.content.Context
import java.io.File

object FileUtil {
    // A download is kept in filesDir/downloads, the folder that the FileProvider's paths cover.
    fun getFile(context: Context, fileName: String): File {
        val dir = File(context.filesDir, "downloads")
        // mkdirs runs on every call, so the folder exists before the service writes. It returns
        // false when the folder already exists, and that result is ignored.
        dir.mkdirs()
        return File(dir, fileName)
    }
}
