/*
 * Callbacks through which DataDownloader checks connectivity and reports its outcome.
 */
package com.elbevo.mh.wsso.gs.server

import android.net.NetworkInfo

interface DownloadHelper {
    fun onDownloadEnd()
    fun onDownloadResult(data: ServerResult?)
    fun getActiveNetworkInfo(): NetworkInfo?
}
