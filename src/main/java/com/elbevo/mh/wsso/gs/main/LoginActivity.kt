/*
 * Signs a user in, first against a locally stored account and otherwise against the server.
 * checkLogin validates both fields, then looks up the user code in SelectionDB. A known user is
 * checked by comparing the stored password hash. An unknown one shows the progress dialog and
 * starts DataDownloader, which calls back through the DownloadHelper methods. onDownloadEnd hides
 * the dialog, and onDownloadResult parses the reply, stores an accepted user and opens
 * SelectionActivity. Both success paths mark the user active, pass the same three group extras and
 * finish this screen.
 */
package com.elbevo.mh.wsso.gs.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.main.bean.UserInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataDownloader
import com.elbevo.mh.wsso.gs.server.DownloadHelper
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity(), DownloadHelper {
    /**
     * Non-cancelable dialog built once in onCreate; it is shown before a server login and
     * dismissed in onDownloadEnd, so the user cannot act while the request runs.
     */
    private var progressBar: AlertDialog? = null
    /**
     * Account found locally by checkLogin; it stays null when the user code is unknown, and that
     * null is what sends the login to the server.
     */
    private var userInfo: UserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        prepareProgress()
    }

    private fun prepareProgress() {
        val progressBuild = AlertDialog.Builder(this)
        progressBuild.setView(layoutInflater.inflate(R.layout.dialog_progress, null))
        progressBuild.setCancelable(false)
        progressBar = progressBuild.create()
    }

    /**
     * Gives the downloader the current connectivity state; activeNetworkInfo is null when no
     * network is up.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    override fun onDownloadResult(data: ServerResult?) {
        // A null exception is the success path, where the reply text is parsed and its mst_user
        // object looked up.
        if (data?.exception == null) {
            // Reply text that cannot be parsed ends the method here with a data error message
            // instead of reaching the checks below.
            val usrInfo = try { JsonParser().getObject(JSONObject(data?.resultValue), "mst_user") } catch (e: Exception) {
                return Utilities().displayError(this, resources.getString(R.string.msg_NetwrkDataErr))
            }
            // A reply without an mst_user object is treated as a failed login and gets the generic
            // login error.
            if (usrInfo == null) {
                val alertInfo = AlertDialog.Builder(this)
                alertInfo.setTitle(R.string.cmm_err)
                alertInfo.setMessage(resources.getString(R.string.msg_LIErr))
                alertInfo.setPositiveButton(R.string.cmm_ok, { _: DialogInterface, which: Int ->
                })
                alertInfo.create().show()
            } else {
                val userInfo = UserInfo(usrInfo)
                // Only user types GP_GS and GP_GH may sign in here; any other type gets the same
                // message as wrong credentials.
                if (userInfo.usr_typ != "GP_GS" && userInfo.usr_typ != "GP_GH") {
                    val alertInfo = AlertDialog.Builder(this)
                    alertInfo.setTitle(R.string.cmm_err)
                    alertInfo.setMessage(resources.getString(R.string.msg_LIErr))
                    alertInfo.setPositiveButton(R.string.cmm_ok, { _: DialogInterface, which: Int ->
                    })
                    alertInfo.create().show()
                } else {
                    // Saved as active, so a later login with this user code is found by
                    // getUserInfo and checked locally in checkLogin without a server call.
                    userInfo.is_active = 1
                    val selcDB = SelectionDB(this)
                    selcDB.addUserLogin(userInfo)
                    val selection = Intent(this, SelectionActivity::class.java)
                    selection.putExtra("gpCode", userInfo.gp_code)
                    selection.putExtra("gpName", userInfo.gp_nm)
                    selection.putExtra("gpUsrTyp", userInfo.usr_typ)
                    startActivity(selection)
                    finish()
                }
            }
        } else {
            // A transport failure, told apart from bad credentials by showing the network error
            // message instead of the login error.
            val alertInfo = AlertDialog.Builder(this)
            alertInfo.setTitle(R.string.cmm_err)
            alertInfo.setMessage(resources.getString(R.string.msg_NetwrkErr))
            alertInfo.setPositiveButton(R.string.cmm_ok, { _: DialogInterface, which: Int ->
            })
            alertInfo.create().show()
        }
    }

    /**
     * Takes a View, as a layout onClick method does; a blank user code or password sets an error
     * on that field and stops before any lookup.
     */
    fun checkLogin(view: View) {
        if (txtLIUser.text != null && !txtLIUser.text.toString().isNullOrBlank()) {
            if (txtLIPwd.text != null && !txtLIPwd.text.toString().isNullOrBlank()) {
                val selDB = SelectionDB(this)
                userInfo = selDB.getUserInfo(txtLIUser.text.toString())
                // Known user: the password is checked entirely on the device, with no network
                // call.
                if (userInfo != null) {
                    // Only the hash of the password is stored (see SelectionDB.addUserLogin).
                    if (userInfo?.usr_pwd == Utilities().getPwdHash(userInfo?.usr_code, txtLIPwd.text.toString())) {
                        userInfo?.is_active = 1
                        SelectionDB(this).updateUserLogin(userInfo!!)
                        val selection = Intent(this, SelectionActivity::class.java)
                        selection.putExtra("gpCode", userInfo!!.gp_code)
                        selection.putExtra("gpName", userInfo!!.gp_nm)
                        selection.putExtra("gpUsrTyp", userInfo!!.usr_typ)
                        startActivity(selection)
                        finish()
                    } else {
                        // Wrong password for a known user; no server login is tried as a fallback.
                        val alertInfo = AlertDialog.Builder(this)
                        alertInfo.setTitle(R.string.cmm_err)
                        alertInfo.setMessage(resources.getString(R.string.msg_LIErr))
                        alertInfo.setPositiveButton(R.string.cmm_ok, { _: DialogInterface, which: Int ->
                        })
                        alertInfo.create().show()
                    }
                } else {
                    // Unknown user code: the server is asked, and on success onDownloadResult
                    // stores the user locally.
                    progressBar?.show()
                    // Built with JSONObject so quotes in the input are escaped
                    val loginJson = JSONObject()
                            .put("usr_code", txtLIUser.text.toString())
                            .put("usr_pwd", txtLIPwd.text.toString())
                            .toString()
                    // Runs asynchronously; the outcome arrives later through onDownloadResult and
                    // onDownloadEnd.
                    DataDownloader(this).execute(Constants.logInURL, loginJson)
                }
            } else
                txtLIPwd?.error = resources.getString(R.string.msg_LIPwdErr)
        } else
            txtLIUser?.error = resources.getString(R.string.msg_LIIdErr)
    }
}
