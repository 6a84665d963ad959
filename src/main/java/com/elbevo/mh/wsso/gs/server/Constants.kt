package com.elbevo.mh.wsso.gs.server

/**
 * Full endpoint URLs; each can be passed as the first argument to DataDownloader or DataUploader.
 */
object Constants {

    val versionURL = "https://sanitation-survey.example/wsso/app.info"
    val logInURL = "https://sanitation-survey.example/wsso/login.check"
    val uploadURL = "https://sanitation-survey.example/wsso/mobile.upload"
    val downloadURLGS = "https://sanitation-survey.example/wsso/mobile.fetchEntry"
    val downloadURLGH = "https://sanitation-survey.example/wsso/mobile.fetchLock"
}
