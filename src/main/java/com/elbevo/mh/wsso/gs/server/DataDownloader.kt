/*
 * Sends one JSON POST off the main thread and returns the response body or the failure as a
 * ServerResult. onPreExecute checks the caller's network first, doInBackground posts its second
 * argument to its first, and onPostExecute reports on the main thread, calling onDownloadEnd
 * before onDownloadResult.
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

class DataDownloader(private val caller: DownloadHelper) : AsyncTask<String?, Int?, ServerResult?>() {


    override fun onPreExecute() {
        val networkInfo = caller.getActiveNetworkInfo()
        // With no network, a disconnected one, or one that is neither Wi-Fi nor mobile, the task
        // is cancelled. AsyncTask then skips onPostExecute, so these two calls are the caller's
        // only notice.
        if (null == networkInfo || !networkInfo.isConnected || networkInfo.type != ConnectivityManager.TYPE_WIFI && networkInfo.type != ConnectivityManager.TYPE_MOBILE) {
            cancel(true)
            caller.onDownloadEnd()
            caller.onDownloadResult(ServerResult(NetworkErrorException("No Network")))
        }
    }

    override fun doInBackground(vararg urls: String?): ServerResult? {
        var result: ServerResult? = null
        if (!isCancelled) {
            result = try {
                val url = URL(urls[0])


                // urls[1] is the request body. A null second argument throws here and, like every
                // error below, is caught and returned as the exception result.
                val response = downloadData(url, urls[1]!!.toByteArray(StandardCharsets.UTF_8))
                // A null body comes only from a connection that is not an HttpURLConnection. An
                // empty 200 response comes back as an empty string.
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
        caller.onDownloadEnd()
        caller.onDownloadResult(result)
    }


    private fun downloadData(url: URL, params: ByteArray): String? {
        var result: String? = null
        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        try {
            urlConnection = url.openConnection() as? HttpURLConnection

            urlConnection?.run {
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
            // Any status but 200, other 2xx codes included, becomes an IOException carrying the
            // code.
            if (urlConnection != null && responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP error code: $responseCode")
            inputStream = urlConnection?.inputStream
            inputStream?.run { result = readStream(this) }


        } finally {
            // Runs on failure too, so the stream and connection are released before the exception
            // reaches doInBackground.
            inputStream?.close()
            urlConnection?.disconnect()
        }
        return result
    }

    private fun readStream(stream: InputStream): String {
        return stream.bufferedReader().use { it.readText() }
    }

}
