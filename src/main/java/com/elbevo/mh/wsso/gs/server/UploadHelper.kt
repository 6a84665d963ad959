/*
 * Callbacks through which DataUploader checks connectivity and reports its outcome.
 */
package com.elbevo.mh.wsso.gs.server

import android.net.NetworkInfo

interface UploadHelper {
    fun onUploadEnd()
    fun onUploadResult(data: ServerResult?)
    fun getActiveNetworkInfo(): NetworkInfo?
}
