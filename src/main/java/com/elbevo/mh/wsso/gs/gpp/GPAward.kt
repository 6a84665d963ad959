/*
 * Shows the awards stored for the gpCode and prdCode pair passed in the launching intent, and lets
 * the user view, add or mark them deleted. onCreate reads the extras and the last used AWD
 * counter, then reloadTableView fills the ListView from FacilityDB. Each add or delete is written
 * locally first. DataUploader then sends a JSON payload built by getUploadData, while the progress
 * dialog is shown. The UploadHelper callbacks close that dialog and report the outcome, and
 * pressing OK on the status dialog reloads the table. lstAwardInfo is shared by reload, detail and
 * delete, so it must be loaded before any row callback runs.
 */
package com.elbevo.mh.wsso.gs.gpp

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.gpp.adapter.GPAwardTable
import com.elbevo.mh.wsso.gs.gpp.bean.AwardInfo
import com.elbevo.mh.wsso.gs.gpp.data.FacilityDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.AwdInfo
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONObject

/**
 * Acts as the UploadHelper for its own uploads, so DataUploader reports back to this activity.
 */
class GPAward : AppCompatActivity(), UploadHelper {
    /**
     * gpCode and prdCode come from intent extras and are later used with !!, so both extras are
     * required.
     */
    private var gpCode:String? = null
    private var prdCode:String? = null
    private var adptrAwardTbl:BaseAdapter? = null
    private var progressBar: AlertDialog? = null
    private var lstAwardInfo:ArrayList<AwardInfo>? = null
    /**
     * Counter of the last AWD code used. It is increased only after both the insert and the stored
     * counter update succeed.
     */
    private var awdLastCode:Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpprofile_gpaward)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prepareProgress()
        // extras!! throws if the activity was started without extras.
        gpCode = intent.extras!!.getString("gpCode")
        prdCode = intent.extras!!.getString("prdCode")

        val gpUsrTyp:String? = intent.extras!!.getString("gpUsrTyp")
        // getInt gives 0 when the key is missing, so a missing flag counts as unlocked.
        val dbLocked:Int = intent.extras!!.getInt("dbLocked")

        // The add form is only available to GS users while the database is not locked
        if (gpUsrTyp != "GP_GS"||dbLocked == 1) {
            val gpPfAwdAddOpLout:LinearLayout = findViewById(R.id.GpPfAwdAddOpLout)
            gpPfAwdAddOpLout.visibility = View.GONE
        }

        // Read once here and then kept in memory, so codes given out in this session go up from
        // this value.
        awdLastCode = CommonDB(this).getLastCode("AWD")
        reloadTableView()
    }

    /**
     * Must run before any upload, because the later calls reach progressBar through ?. and do
     * nothing while it is null. The dialog cannot be cancelled, so only onUploadEnd closes it.
     */
    private fun prepareProgress() {
        val progressBarBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val progressBarDialogView = inflater.inflate(R.layout.dialog_progress, null)
        progressBarBuilder.setView(progressBarDialogView)
        progressBarBuilder.setCancelable(false)
        progressBar = progressBarBuilder.create()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * May return null when no network is active.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    override fun onUploadEnd() {
        if(progressBar != null) progressBar!!.dismiss()
    }

    /**
     * Local saving happened before the upload, so every branch here reports isSaved as true. An
     * exception from the server, or any error while parsing, shows the saved-but-not-uploaded
     * message.
     */
    override fun onUploadResult(data: ServerResult?) {
        if(data?.exception == null) {
            try {
                // Each object in the returned mst_facility array is passed, with this context, to
                // the FacilityMstInfo constructor. A missing array is skipped.
                val facilityList = JsonParser().getArray(JSONObject(data?.resultValue), "mst_facility")
                if(facilityList != null) {
                    for(i in 0 until facilityList.length()) {
                        FacilityMstInfo(facilityList.getJSONObject(i), this)
                    }
                }

                // The response text is parsed a second time, this time for the info_awd array.
                val awardList = JsonParser().getArray(JSONObject(data?.resultValue), "info_awd")
                if(awardList != null) {
                    for (i in 0 until awardList.length()) {
                        AwdInfo(awardList.getJSONObject(i), this)
                    }
                }

                displaySaveStatus(true, true)
            } catch (e: Exception) {
                displaySaveStatus(true, false)
            }
        }
        else {
            displaySaveStatus(true, false)
        }
    }

    /**
     * Builds a new list and a new adapter on every call, so later row taps match against the rows
     * currently shown.
     */
    private fun reloadTableView() {
        lstAwardInfo = FacilityDB(this).getAwardInfo(gpCode!!, prdCode!!)
        adptrAwardTbl = GPAwardTable(this, lstAwardInfo!!)
        val awardTable: ListView = findViewById(R.id.lstGpPfAwdAddTbl)
        awardTable.adapter = adptrAwardTbl
    }

    /**
     * The tapped view's tag holds an awd_code. The first matching entry gets a detail dialog, and
     * no match shows nothing.
     */
    fun dispGpAwdInfo(view: View) {
        for (awd in lstAwardInfo!!) {
            if(awd.awd_code == view.tag.toString()) {
                val cstmDialogBuilder = AlertDialog.Builder(this)
                cstmDialogBuilder.setTitle(R.string.cmm_info)
                cstmDialogBuilder.setMessage(resources.getString(R.string.tvGpPfAwdAddHdAwd) + " - " + awd.awd_nm + "\n" + resources.getString(R.string.tvGpPfAwdAddHdYr) + " - " + awd.awd_yr + "\n" + resources.getString(R.string.tvGpPfAwdAddHdLvl) + " - " + awd.awd_lvl)
                cstmDialogBuilder.setPositiveButton(R.string.cmm_ok) { dialogInterface, i -> }
                cstmDialogBuilder.create().show()
                break
            }
        }
    }

    fun addGpAwdInfo(view: View) {
        // Position 0 of both spinners counts as no selection.
        if((findViewById<Spinner>(R.id.cmbGpPfAwdAddOpLoutNm)).selectedItemPosition == 0) {
            Utilities().displayError(this, resources.getString(R.string.msg_GpPfAwdAddOpLoutAddAwdVald))
            return
        }

        if((findViewById<Spinner>(R.id.cmbGpPfAwdAddOpLoutLvl)).selectedItemPosition == 0) {
            Utilities().displayError(this, resources.getString(R.string.msg_GpPfAwdAddOpLoutAddLvlVald))
            return
        }

        // Only a blank year is rejected here. The message is shown on the field instead of in a
        // dialog.
        if((findViewById<EditText>(R.id.txtGpPfAwdAddOpLoutYr)).text == null ||(findViewById<EditText>(R.id.txtGpPfAwdAddOpLoutYr)).text.toString().isBlank()) {
            (findViewById<EditText>(R.id.txtGpPfAwdAddOpLoutYr)).error = resources.getString(R.string.msg_GpPfAwdAddOpLoutAddYrVald)
            return
        }

        val awdInf = AwardInfo()
        awdInf.gp_code = gpCode
        awdInf.prd_code = prdCode
        // Builds the new code from gpCode, the literal AWD and a five-digit part from
        // getNextFiveDigitCode(awdLastCode). With a counter of 41, that part comes from 41 and the
        // counter then becomes 42.
        awdInf.awd_code = gpCode + "AWD" + Utilities().getNextFiveDigitCode(awdLastCode!!)
        awdInf.awd_nm = (findViewById<Spinner>(R.id.cmbGpPfAwdAddOpLoutNm)).selectedItem.toString()
        awdInf.awd_lvl = (findViewById<Spinner>(R.id.cmbGpPfAwdAddOpLoutLvl)).selectedItem.toString()
        awdInf.awd_yr = (findViewById<EditText>(R.id.txtGpPfAwdAddOpLoutYr)).text.toString().toInt()
        awdInf.rec_del = 0
        awdInf.rec_dt = Utilities().getCurrentDateTime()
        awdInf.upld_stat = 0

        (findViewById<Spinner>(R.id.cmbGpPfAwdAddOpLoutNm)).setSelection(0)
        (findViewById<Spinner>(R.id.cmbGpPfAwdAddOpLoutLvl)).setSelection(0)
        (findViewById<EditText>(R.id.txtGpPfAwdAddOpLoutYr)).setText(null)

        val inputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        // Because && short-circuits, the counter is written only when addAward did not return -1.
        // The upload starts only when the counter update returned 1. Otherwise the not-saved error
        // is shown.
        if (FacilityDB(this).addAward(awdInf) != -1 && CommonDB(this).updtLastCode("AWD", awdLastCode!!) == 1) {
            awdLastCode = awdLastCode!! + 1
            progressBar?.show()
            DataUploader(this).execute(Constants.uploadURL, getUploadData(awdInf))
        }
        else displaySaveStatus(false, false)
    }

    /**
     * Maps three outcomes: saved and uploaded, saved but not uploaded, or not saved, which uses
     * the error title. Every OK press reloads the table from the database.
     */
    private fun displaySaveStatus(isSaved:Boolean, isUploaded:Boolean) {
        val cstmDialogBuilder = AlertDialog.Builder(this)
        if(isSaved && isUploaded) {
            cstmDialogBuilder.setTitle(R.string.cmm_info)
            cstmDialogBuilder.setMessage(resources.getString(R.string.msg_DataSvSucc))
        } else if(isSaved && !isUploaded) {
            cstmDialogBuilder.setTitle(R.string.cmm_info)
            cstmDialogBuilder.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
        } else {
            cstmDialogBuilder.setTitle(R.string.cmm_err)
            cstmDialogBuilder.setMessage(resources.getString(R.string.msg_DataSvErr))
        }
        cstmDialogBuilder.setPositiveButton(R.string.cmm_ok) { dialogInterface, i ->
            findViewById<ListView>(R.id.lstGpPfAwdAddTbl).requestFocus()
            reloadTableView()
        }
        cstmDialogBuilder.create().show()
    }

    /**
     * The delete flag, timestamp and upload status are set on the list entry right away, but only
     * Yes writes it through delAward. No and Cancel only close the dialog. Whatever the choice,
     * the next reloadTableView replaces the list.
     */
    fun delGpAwdInfo(view: View) {
        for (awd in lstAwardInfo!!) {
            if(awd.awd_code == view.tag.toString()) {
                awd.rec_del = 1
                awd.rec_dt = Utilities().getCurrentDateTime()
                awd.upld_stat = 0

                val cstmDialogBuilder = AlertDialog.Builder(this)
                cstmDialogBuilder.setTitle(R.string.cmm_info)
                cstmDialogBuilder.setMessage(resources.getString(R.string.msg_GpPfAwdAddOpLoutDelAwd) + " " + awd.awd_nm)
                cstmDialogBuilder.setPositiveButton(R.string.cmm_yes) { dialogInterface, _ ->
                    if(FacilityDB(this).delAward(awd) == 1) {
                        progressBar?.show()
                        DataUploader(this).execute(Constants.uploadURL, getUploadData(awd))
                    } else {
                        displaySaveStatus(false, false)
                    }
                }
                cstmDialogBuilder.setNegativeButton(R.string.cmm_no) { dialogInterface, _ -> }
                cstmDialogBuilder.setNeutralButton(R.string.cmm_cncl) { dialogInterface, _ -> }
                cstmDialogBuilder.create().show()
                break
            }
        }
    }

    // Builds the upload payload; the facility entry is only included when one exists
    private fun getUploadData(awardInfo: AwardInfo): String {
        // The facility info looked up for gpCode with AWD decides the payload shape. With facility
        // text F and award text A, the result is {"mst_facility": [F], "info_awd" : [A]}, or
        // {"info_awd" : [A]} when the lookup gives null. Both parts depend on the toString output
        // of those objects.
        val strFacilityInfo = CommonDB(this).getFacilityInfo(gpCode!!, "AWD")?.toString()
        return  "{" + (if(strFacilityInfo == null) "" else "\"mst_facility\": [$strFacilityInfo], ") + "\"info_awd\" : [" + awardInfo + "]}"
    }
}
