package com.elbevo.mh.wsso.gs.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataDownloader
import com.elbevo.mh.wsso.gs.server.DownloadHelper
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import org.json.JSONObject

/**
 * Splash screen that checks the server app version and then routes to selection, login or
 * PendingChecker.
 */
class SplashActivity : AppCompatActivity(), DownloadHelper {

    /**
     * The system can drop the immersive flags when the bars are revealed, so they are set again
     * each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus)
            hideSystemUI()
    }

    //window hide statusbar & navigation bar
    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 3000 //3 seconds

    /**
     * Posted by checkVersion after SPLASH_DELAY. Only a stored user with is_active == 1 goes to
     * SelectionActivity with group code, name and type. A missing or inactive user goes to login.
     * finish() keeps the splash off the back stack.
     */
    internal val mRunnable: Runnable = Runnable {
        var cSelDB = SelectionDB(this)
        var userInfo = cSelDB.getUserInfo()
        if (userInfo?.is_active == 1) {
            val i = Intent(this, SelectionActivity::class.java)
            i.putExtra("gpCode", userInfo.gp_code)
            i.putExtra("gpName", userInfo.gp_nm)
            i.putExtra("gpUsrTyp", userInfo.usr_typ)
            startActivity(i)
            finish()
        } else {
            val i = Intent(this, LoginActivity::class.java)
            startActivity(i)
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        SqliteDB(this).checkDatabase()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. The reply is handled in onDownloadResult, which decides the next
        // screen.
        DataDownloader(this).execute(Constants.versionURL, "")
    }

    // A pending move to the next screen is dropped; the next resume checks the version again.
    override fun onPause() {
        mDelayHandler?.removeCallbacks(mRunnable)
        super.onPause()
    }

    private fun checkVersion(dbversion:Int){
        val appversion = packageManager.getPackageInfo(packageName, 0).versionCode

        // A server version above the installed versionCode blocks normal entry: OK opens
        // PendingChecker with viewComp, and Cancel closes the splash. An equal or lower version
        // continues after the 3-second delay.
        if(dbversion > appversion) {
            var cSelDB = SelectionDB(this)
            var userInfo = cSelDB.getUserInfo()

            val alert = AlertDialog.Builder(this)
            alert.setTitle(R.string.cmm_info)
            alert.setMessage(resources.getString(R.string.msg_NewApp))
            alert.setPositiveButton(R.string.cmm_ok, { dialog, which ->

                val i = Intent(this, PendingChecker::class.java)
                i.putExtra("viewComp", true)
                i.putExtra("gpCode", userInfo?.gp_code)
                startActivity(i)
                finish()
            })
            alert.setNeutralButton(R.string.cmm_cncl, { dialog, which ->
                finish()
            })
            alert.create().show()
        }
        else{
            mDelayHandler = Handler()
            mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
        }
    }

    override fun getActiveNetworkInfo(): NetworkInfo? {
        val cManager =  getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cManager.activeNetworkInfo
    }

    /**
     * A fetched "ver" is stored and then used. If the request failed or returned no "ver" (or no
     * JSON), the last stored version is used instead, so the check still runs offline.
     */
    override fun onDownloadResult(data: ServerResult?) {
        if (data?.exception == null) {
            var serverVersion = try { JsonParser().getInt(JSONObject(data?.resultValue), "ver") } catch (e: Exception) { null }

            if (serverVersion != null) {
                SelectionDB(this).updateDBAppVersion(serverVersion)
                checkVersion(serverVersion)
            }
            else
                checkVersion(SelectionDB(this).getDBAppVersion())
        }
        else
            checkVersion(SelectionDB(this).getDBAppVersion())
    }

    override fun onDownloadEnd() {
    }
}
