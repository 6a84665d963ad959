/*
 * Shows one household detail record, found by hhCode and prdCode, lets the user edit it, saves it
 * locally and then uploads it. onCreate reads the intent extras and fills the form through
 * viewData. saveHHDtlData inserts or updates the record through HHDB; only if that succeeds does
 * it show the progress dialog and start DataUploader with JSON built by getUploadData. The
 * UploadHelper callbacks close the dialog and parse the server reply. A status dialog then closes
 * the screen. hasData is the shared state that picks insert or update.
 */
package com.elbevo.mh.wsso.gs.hh

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.hh.bean.HHDetailInfo
import com.elbevo.mh.wsso.gs.hh.data.HHDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.HhdInfo
import com.elbevo.mh.wsso.gs.server.bean.InstMstInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONObject

class HHDetails : AppCompatActivity(), UploadHelper {

    /**
     * False until viewData finds a stored record or a save succeeds. Because a successful save
     * sets it, a second save on the same screen updates the record instead of inserting it again.
     */
    private var hasData: Boolean = false
    private var hhCode: String? = null
    private var prdCode: String? = null
    private var gpCode: String? = null
    /**
     * A non-cancellable dialog built once in prepareProgress. saveHHDtlData shows it before the
     * upload and onUploadEnd dismisses it.
     */
    private var progressBar: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hh_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Built before any save can happen, so saveHHDtlData always has a dialog to show.
        prepareProgress()

        hhCode = intent.extras.getString("hhCode")
        prdCode = intent.extras.getString("prdCode")
        gpCode = intent.extras.getString("gpCode")
        supportActionBar!!.setTitle(intent.extras.getString("titlName"))

        val userType = intent.extras.getString("gpUsrTyp")
        // Saving is hidden when the dbLocked flag is 1 or the user type is anything but "GP_GS".
        // For example, dbLocked 0 with type "GP_GS" keeps the button; dbLocked 0 with any other
        // type hides it.
        if (intent.extras.getInt("dbLocked") == 1 || userType != "GP_GS") {
            val btnSave = findViewById<Button>(R.id.btnHHDtlSave)
            btnSave.visibility = View.GONE
        }

        // Needs hhCode and prdCode from above, which viewData dereferences with !!, so a missing
        // extra throws here.
        viewData()
    }

    private fun prepareProgress() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        dialogBuilder.setView(inflater.inflate(R.layout.dialog_progress, null))
        // Not cancellable, so the user cannot close it while the upload runs; only onUploadEnd
        // closes it.
        dialogBuilder.setCancelable(false)
        progressBar = dialogBuilder.create()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Gives the uploader the current network; this is null when no network is active.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Upload starts only after a local save succeeded, so every path here reports isSaved as true.
     * A transport exception or any parse failure gives the "saved but not uploaded" message.
     */
    override fun onUploadResult(result: ServerResult?) {
        if (result?.exception != null) displaySaveStatus(true, false)
        else {
            try {
                val pObj = JSONObject(result?.resultValue)

                var jArray = JsonParser().getArray(pObj, "mst_facility")
                if (jArray != null) {
                    // Each element of the returned arrays is passed, with this activity as
                    // context, to the matching info class constructor. A missing array is skipped,
                    // not treated as an error.
                    for (i in 0 until jArray.length()) FacilityMstInfo(jArray.getJSONObject(i), this)
                }

                jArray = JsonParser().getArray(pObj, "mst_inst")
                if (jArray != null) {
                    for (i in 0 until jArray.length()) InstMstInfo(jArray.getJSONObject(i), this)
                }

                jArray = JsonParser().getArray(pObj, "info_hh")
                if (jArray != null) {
                    for (i in 0 until jArray.length()) HhdInfo(jArray.getJSONObject(i), this)
                }
                displaySaveStatus(true, true)
            } catch (e: Exception) { displaySaveStatus(true, false) }
        }
    }

    private fun viewData() {
        val dbHelper = HHDB(this)
        // Null means nothing is stored yet; the form keeps its defaults and hasData stays false.
        val info = dbHelper.getHHDtlInfo(hhCode!!, prdCode!!)
        if (info != null) {
            hasData = true
            // Each stored value is turned into text and passed with its spinner to
            // getSpinnerIndex, and the result becomes the selection. This mirrors saveHHDtlData,
            // which stores the selected item's text.
            findViewById<Spinner>(R.id.cmbHHDtlTyp).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlTyp), "${info.cmbHHDtlTyp}"))
            findViewById<Spinner>(R.id.cmbHHDtlStat).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlStat), "${info.cmbHHDtlStat}"))
            findViewById<EditText>(R.id.txtHHDtlMem).setText(Utilities().setCompText(info.txtHHDtlMem))
            findViewById<Spinner>(R.id.cmbHHDtlSnStat).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlSnStat), "${info.cmbHHDtlSnStat}"))
            findViewById<Spinner>(R.id.cmbHHDtlToiAvail).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlToiAvail), "${info.cmbHHDtlToiAvail}"))
            findViewById<Spinner>(R.id.cmbHHDtlToiTyp).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlToiTyp), "${info.cmbHHDtlToiTyp}"))
            findViewById<EditText>(R.id.txtHHDtlMemToi).setText(Utilities().setCompText(info.txtHHDtlMemToi))
            findViewById<Spinner>(R.id.cmbHHDtlSTODSp).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlSTODSp), "${info.cmbHHDtlSTODSp}"))
            findViewById<Spinner>(R.id.cmbHHDtlAvilSpC).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlAvilSpC), "${info.cmbHHDtlAvilSpC}"))
            findViewById<Spinner>(R.id.cmbHHDtlAvilVP).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlAvilVP), "${info.cmbHHDtlAvilVP}"))
            findViewById<Spinner>(R.id.cmbHHDtlAvilPf).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlAvilPf), "${info.cmbHHDtlAvilPf}"))
            findViewById<Spinner>(R.id.cmbHHDtlMgmtWw).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlMgmtWw), "${info.cmbHHDtlMgmtWw}"))
            findViewById<Spinner>(R.id.cmbHHDtlMgmtSw).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlMgmtSw), "${info.cmbHHDtlMgmtSw}"))
            findViewById<Spinner>(R.id.cmbHHDtlMgmtDw).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlMgmtDw), "${info.cmbHHDtlMgmtDw}"))
            findViewById<Spinner>(R.id.cmbHHDtlHwWtSp).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlHwWtSp), "${info.cmbHHDtlHwWtSp}"))
            findViewById<Spinner>(R.id.cmbHHDtlGC).setSelection(Utilities().getSpinnerIndex(findViewById(R.id.cmbHHDtlGC), "${info.cmbHHDtlGC}"))
        }
    }

    /**
     * The View parameter is never read. Fields are collected in the same order and with the same
     * widget ids that viewData fills.
     */
    fun saveHHDtlData(view: View) {
        val info = HHDetailInfo()
        info.prd_code = prdCode
        info.hh_code = hhCode
        // The selected item's toString() text is stored, so viewData can match it back by text.
        info.cmbHHDtlTyp = findViewById<Spinner>(R.id.cmbHHDtlTyp).selectedItem.toString()
        info.cmbHHDtlStat = findViewById<Spinner>(R.id.cmbHHDtlStat).selectedItem.toString()
        info.txtHHDtlMem = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtHHDtlMem).text)
        info.cmbHHDtlSnStat = findViewById<Spinner>(R.id.cmbHHDtlSnStat).selectedItem.toString()
        info.cmbHHDtlToiAvail = findViewById<Spinner>(R.id.cmbHHDtlToiAvail).selectedItem.toString()
        info.cmbHHDtlToiTyp = findViewById<Spinner>(R.id.cmbHHDtlToiTyp).selectedItem.toString()
        info.txtHHDtlMemToi = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtHHDtlMemToi).text)
        info.cmbHHDtlSTODSp = findViewById<Spinner>(R.id.cmbHHDtlSTODSp).selectedItem.toString()
        info.cmbHHDtlAvilSpC = findViewById<Spinner>(R.id.cmbHHDtlAvilSpC).selectedItem.toString()
        info.cmbHHDtlAvilVP = findViewById<Spinner>(R.id.cmbHHDtlAvilVP).selectedItem.toString()
        info.cmbHHDtlAvilPf = findViewById<Spinner>(R.id.cmbHHDtlAvilPf).selectedItem.toString()
        info.cmbHHDtlMgmtWw = findViewById<Spinner>(R.id.cmbHHDtlMgmtWw).selectedItem.toString()
        info.cmbHHDtlMgmtSw = findViewById<Spinner>(R.id.cmbHHDtlMgmtSw).selectedItem.toString()
        info.cmbHHDtlMgmtDw = findViewById<Spinner>(R.id.cmbHHDtlMgmtDw).selectedItem.toString()
        info.cmbHHDtlHwWtSp = findViewById<Spinner>(R.id.cmbHHDtlHwWtSp).selectedItem.toString()
        info.cmbHHDtlGC = findViewById<Spinner>(R.id.cmbHHDtlGC).selectedItem.toString()
        // Each save stamps the current time and resets upld_stat to 0, whether the record is new
        // or updated.
        info.rec_dt = Utilities().getCurrentDateTime()
        info.upld_stat = 0
        // hasData picks the call, and both treat -1 as failure. On a first save hasData is false,
        // so addHHDtlInfo runs. If it returns anything but -1, hasData becomes true and the next
        // tap goes to updateHHDtlInfo.
        val status = if (!hasData) HHDB(this).addHHDtlInfo(info) != -1 else HHDB(this).updateHHDtlInfo(info) != -1
        if (status) {
            hasData = true
            progressBar?.show()
            // Nothing is sent when the local save fails; the user only sees the error dialog.
            DataUploader(this).execute(Constants.uploadURL, getUploadData(info))
        }
        else displaySaveStatus(false, false)
    }

    /**
     * There are three outcomes: saved and uploaded, saved but not uploaded, or not saved. In every
     * case the OK button calls onBackPressed, so the screen closes after the message.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        val dialogBuilder = AlertDialog.Builder(this)
        if (isSaved && isUploaded) {
            dialogBuilder.setTitle(R.string.cmm_info)
            dialogBuilder.setMessage(resources.getString(R.string.msg_DataSvSucc))
        } else if (isSaved && !isUploaded) {
            dialogBuilder.setTitle(R.string.cmm_info)
            dialogBuilder.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
        } else {
            dialogBuilder.setTitle(R.string.cmm_err)
            dialogBuilder.setMessage(resources.getString(R.string.msg_DataSvErr))
        }
        dialogBuilder.setPositiveButton(R.string.cmm_ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) { onBackPressed() }
        })
        dialogBuilder.create().show()
    }

    /**
     * Builds the request JSON by joining strings and embeds each item's toString() text as is. The
     * facility part is left out when getFacilityInfo returns null, and the inst part when the list
     * is empty. Both parts end in ", " so "info_hh" can follow directly.
     */
    private fun getUploadData(hhDetailInfo: HHDetailInfo): String {
        val tmpMstData = CommonDB(this).getFacilityInfo(gpCode!!, "HHD")?.toString()
        val mstData = if (tmpMstData == null) "" else "\"mst_facility\": [$tmpMstData], "

        val lstMstInfo = CommonDB(this).getMstInfo(gpCode!!, "HHD")
        var instData = ""
        if (lstMstInfo.size != 0) {
            instData = "\"mst_inst\" : ["
            for (info in lstMstInfo) instData = "$instData$info, "
            // Trims the trailing ", " before closing the bracket. For items A and B, "\"mst_inst\"
            // : [A, B, " becomes "\"mst_inst\" : [A, B], ".
            instData = "${instData.substring(0, instData.length - 2)}], "
        }

        // For example {"mst_facility": [F], "mst_inst" : [A, B], "info_hh" : [H]}, or only
        // {"info_hh" : [H]} when both optional parts are empty.
        return "{$mstData$instData\"info_hh\" : [$hhDetailInfo]}"
    }
}
