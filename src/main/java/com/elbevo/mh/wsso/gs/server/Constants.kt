package com.elbevo.mh.wsso.gs.server

/**
 * Full endpoint URLs; each can be passed as the first argument to DataDownloader or DataUploader.
 * Their base is read on each use from the system property wsso.server (for example the stand-in
 * server in stubs/, "http://127.0.0.1:8080/wsso/"), the production host when it is not set.
 */
object Constants {

    private val baseURL get() = System.getProperty("wsso.server", "https://sanitation-survey.example/wsso/")
    val versionURL get() = baseURL + "app.info"
    val logInURL get() = baseURL + "login.check"
    val uploadURL get() = baseURL + "mobile.upload"
    val downloadURLGS get() = baseURL + "mobile.fetchEntry"
    val downloadURLGH get() = baseURL + "mobile.fetchLock"
}
