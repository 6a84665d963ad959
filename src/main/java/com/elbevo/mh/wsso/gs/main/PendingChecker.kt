/*
 * Lists the pending records of each local table and uploads them for one group. onCreate reads
 * viewComp and gpCode from the launching intent. viewComp hides the back arrow, and without it the
 * upload layout is hidden. reloadTableView rebuilds the list from SelectionDB and enables the
 * upload button only when some table has a positive total; in viewComp mode an empty backlog
 * immediately offers the app's store page. uploadAllPending blocks touches and starts
 * DataUploader, whose callbacks restore the screen, apply the server reply to the local database
 * and reload the list.
 */
package com.elbevo.mh.wsso.gs.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.BaseAdapter

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.main.adapter.PendingCheckerTable
import com.elbevo.mh.wsso.gs.main.bean.PendingInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.data.UploadDB
import com.elbevo.mh.wsso.gs.utility.Utilities

import kotlinx.android.synthetic.main.activity_pending_checker.*

import java.util.ArrayList

class PendingChecker : AppCompatActivity(), UploadHelper {
    /**
     * True when launched with viewComp; in that mode an empty backlog leads straight to the app
     * download prompt.
     */
    private var isViewComp = false
    /**
     * Group code from the intent; uploadAllPending requires it to be non-null.
     */
    private var gpCode: String? = null
    private var lstPndInfo: ArrayList<PendingInfo>? = null
    private var adptrPndTbl: BaseAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_checker)
        // The intent must carry extras; a launch without them throws here.
        isViewComp = intent.extras.getBoolean("viewComp")
        gpCode = intent.extras.getString("gpCode")
        if (isViewComp)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        else {
            loutPcUpld.visibility = View.GONE
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // The progress overlay starts hidden and is shown only while an upload runs.
        loutPcProg.visibility = View.GONE
        reloadTableView()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun reloadTableView() {
        // Disabled first so it stays off unless the loop finds a table with rows; for example
        // totals 0 and 3 enable it at the second entry, while all zeros leave it off. Every
        // tbl_tot must be non-null.
        btnPcUpld.isEnabled = false
        lstPndInfo = SelectionDB(this).getPendingInfo()
        adptrPndTbl = PendingCheckerTable(this, lstPndInfo!!)
        lstPcUpldPnd.adapter = adptrPndTbl
        for (pnd in lstPndInfo!!) {
            if (pnd.tbl_tot!! > 0) {
                btnPcUpld.isEnabled = true
                break
            }
        }
        // In viewComp mode, nothing pending, including an empty list, opens the download prompt;
        // this also happens on the reload after an upload.
        if (btnPcUpld.isEnabled == false && isViewComp) downloadAppNow()
    }

    fun uploadAllPending(view: View) {
        loutPcProg.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE blocks all input until onUploadEnd or the null branch below clears
        // it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        with(UploadDB(this)) {
            val uploadData = getUploadData(gpCode!!)
            // Null upload data means nothing is sent, so the overlay and touch block are undone at
            // once.
            if (uploadData != null)
                DataUploader(this@PendingChecker).execute(Constants.uploadURL, uploadData)
            else {
                loutPcProg.visibility = View.GONE
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
    }

    /**
     * Both buttons finish the activity, so the screen closes whichever choice is made.
     */
    private fun downloadAppNow() {
        val alertInfo: AlertDialog.Builder = AlertDialog.Builder(this)
        alertInfo.setTitle(R.string.cmm_info)
        alertInfo.setMessage(resources.getString(R.string.msg_NewAppDownNow))
        alertInfo.setPositiveButton(R.string.cmm_ok, { _: DialogInterface, which: Int ->
            try {
                // The market scheme opens the store app; if startActivity throws, for example
                // because nothing handles it, the web address is opened instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (anfe: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
            }
            finish()
        })
        alertInfo.setNeutralButton(R.string.cmm_cncl, { _: DialogInterface, which: Int ->
            finish()
        })
        alertInfo.create().show()
    }

    override fun getActiveNetworkInfo(): NetworkInfo? = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /**
     * Clears the overlay and touch block set in uploadAllPending.
     */
    override fun onUploadEnd() {
        loutPcProg.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onUploadResult(data: ServerResult?) {
        if (data?.exception == null) {
            // Replies of 10 characters or fewer count as bad data; an 11-character reply, for
            // example, is passed on to the local update.
            if (data?.resultValue!!.length > 10)
                try {
                    // The list is reloaded only when the local update succeeds; any exception
                    // shows a data error and leaves the list as it was.
                    UploadDB(this).updateLocalWithResult(data.resultValue!!)
                    reloadTableView()
                } catch (err: Exception) {
                    Utilities().displayError(this, resources.getString(R.string.msg_NetwrkDataErr))
                }
            else
                Utilities().displayError(this, resources.getString(R.string.msg_NetwrkDataErr))
        } else
            Utilities().displayError(this, resources.getString(R.string.msg_NetwrkErr))
    }
}
