/*
 * Posts a JSON string to an endpoint off the main thread, with the same flow as the download task:
 * a network check, one blocking request, then a main-thread report. The caller gets onUploadEnd
 * and then onUploadResult, whether the network check fails or the request finishes.
 */
package com.elbevo.mh.wsso.gs.server

import android.accounts.NetworkErrorException
import android.net.ConnectivityManager
import android.os.AsyncTask
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

class DataUploader(private val caller: UploadHelper) : AsyncTask<String?, Int?, ServerResult?>() {


    override fun onPreExecute() {
        val networkInfo = caller.getActiveNetworkInfo()
        // A failing network check cancels the task, so onPostExecute is skipped and only these
        // calls report the outcome.
        if (null == networkInfo || !networkInfo.isConnected || networkInfo.type != ConnectivityManager.TYPE_WIFI && networkInfo.type != ConnectivityManager.TYPE_MOBILE) {
            cancel(true)
            caller.onUploadEnd()
            caller.onUploadResult(ServerResult(NetworkErrorException("No Network")))
        }
    }

    override fun doInBackground(vararg urls: String?): ServerResult? {
        var result: ServerResult? = null
        // A cancelled task returns null here. That null goes to AsyncTask's cancellation path, not
        // to onUploadResult.
        if (!isCancelled) {
            result = try {
                val url = URL(urls[0])


                // urls[0] must parse as a URL and urls[1] must be non-null, or the exception
                // thrown is returned as the result.
                val response = downloadData(url, urls[1]!!.toByteArray(StandardCharsets.UTF_8))
                if (null != response) ServerResult(response) else ServerResult(
                    IOException(
                        "No response received."
                    )
                )
            } catch (e: Exception) {
                ServerResult(e)
            }
        }
        return result
    }

    override fun onPostExecute(result: ServerResult?) {
        caller.onUploadEnd()
        caller.onUploadResult(result)
    }


    private fun downloadData(url: URL, params: ByteArray): String? {
        var result: String? = null
        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        try {
            urlConnection = url.openConnection() as? HttpURLConnection

            urlConnection?.run {
                // Both timeouts are 5000 ms, so a stalled connect or read fails after five seconds
                // and becomes an exception result.
                readTimeout = 5000
                connectTimeout = 5000
                requestMethod = "POST"
                doInput = true
                doOutput = true
                useCaches = false
                setRequestProperty("charset", "utf-8")
                setRequestProperty("Content-lenght", params.size.toString())
                setRequestProperty("Content-Type", "application/json")
                connect()
            }


            urlConnection?.outputStream?.run { write(params) }

            urlConnection?.outputStream?.run { flush() }

            urlConnection?.outputStream?.run { close() }

            val responseCode = urlConnection?.responseCode
            // Only a 200 status has its body read. Any other code is thrown as an IOException
            // naming it.
            if (urlConnection != null && responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP error code: $responseCode")
            inputStream = urlConnection?.inputStream
            inputStream?.run { result = readStream(this) }


        } finally {
            inputStream?.close()
            urlConnection?.disconnect()
        }
        return result
    }

    private fun readStream(stream: InputStream): String {
        return stream.bufferedReader().use { it.readText() }
    }

}
