/*
 * Shows, edits and uploads one school's details record, keyed by the school and period codes
 * passed in the intent. onCreate reads those extras, hides the save button for locked or
 * non-"GP_GS" users, and calls viewData to fill the spinners and text fields from SchDB.
 * saveSchDtlData reads the same controls back, inserts or updates the local record, then hands a
 * hand-built JSON string to DataUploader together with this activity as its UploadHelper.
 * onUploadResult stores the master and school arrays the server returns, onUploadEnd closes the
 * progress dialog, and displaySaveStatus reports the outcome before leaving the screen. The shared
 * state is the three codes, the hasData insert/update switch and the single progress dialog.
 */
package com.elbevo.mh.wsso.gs.school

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
import com.elbevo.mh.wsso.gs.bean.FacilityInfo
import com.elbevo.mh.wsso.gs.bean.InstMasterInfo
import com.elbevo.mh.wsso.gs.school.bean.SchDetailInfo
import com.elbevo.mh.wsso.gs.school.data.SchDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.InstMstInfo
import com.elbevo.mh.wsso.gs.server.bean.SchInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the UploadHelper for its own uploads, so the network check, end and result callbacks
 * below all run against this screen's state.
 */
class SchDetails : AppCompatActivity(), UploadHelper {
    /**
     * schCode and prdCode form the key for the SchDB lookup and are copied onto every saved
     * record; viewData dereferences both with !!, so a missing extra throws there.
     */
    private var schCode: String? = null
    private var prdCode: String? = null
    /**
     * gpCode is read only in getUploadData, where it selects the "SCH" facility and institution
     * master rows from CommonDB.
     */
    private var gpCode: String? = null
    /**
     * False until viewData finds a stored record or a save succeeds; saveSchDtlData uses it to
     * choose between insert and update.
     */
    private var hasData: Boolean = false
    /**
     * Built once in prepareProgress, shown just before an upload starts and dismissed in
     * onUploadEnd.
     */
    private var progressBar: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sch_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Runs before any save can happen, so progressBar already exists when saveSchDtlData calls
        // show on it.
        prepareProgress()

        schCode = intent.extras.getString("schCode")
        prdCode = intent.extras.getString("prdCode")
        gpCode = intent.extras.getString("gpCode")
        supportActionBar!!.setTitle(intent.extras.getString("titlName"))

        val usrTyp: String? = intent.extras.getString("gpUsrTyp")
        // The button stays visible only when dbLocked is not 1 and the user type is exactly
        // "GP_GS"; for example, dbLocked 0 with a null user type still hides it, because null !=
        // "GP_GS".
        if (intent.extras.getInt("dbLocked") == 1 || usrTyp != "GP_GS") {
            val btn: Button = findViewById(R.id.btnSchDtlSave)
            btn.visibility = View.GONE
        }
        viewData()
    }

    // Display progress during submission
    private fun prepareProgress() {
        // setCancelable(false) stops the user from closing the dialog while an upload runs; in
        // this class only onUploadEnd dismisses it.
        val progressAlert = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val alert = inflater.inflate(R.layout.dialog_progress, null)
        progressAlert.setView(alert)
        progressAlert.setCancelable(false)
        progressBar = progressAlert.create()
    }

    override
    /**
     * Returns null when the device reports no active network.
     */
    fun getActiveNetworkInfo(): NetworkInfo? {
        val connectivityManager:ConnectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    override
    fun onUploadEnd() {
        // Stop displaying progress dialog
        progressBar?.dismiss()
    }

    override
    fun onUploadResult(data: ServerResult?) {
        // Stays true only if the server reported no exception and all three arrays were parsed and
        // stored without throwing.
        var status: Boolean = true

        // Process result (If no error)
        if(data?.exception==null) {
            try {
                // Save  facility details
                var facilityArr: JSONArray? = JsonParser().getArray(
                        JSONObject(data?.resultValue), "mst_facility")
                if (facilityArr != null) {
                    // For an empty array, length 0 gives the range 0..-1, so the loop body does
                    // not run.
                    for (i in 0..(facilityArr.length()-1)) {
                        val jsonObj = facilityArr.getJSONObject(i)
                        // The created object is not kept, so any storing of this row happens
                        // inside the constructor, which gets the activity as its context.
                        FacilityMstInfo(jsonObj, this@SchDetails)
                    }
                }

                // Save Institution details
                var instMstArr: JSONArray? = JsonParser().getArray(
                        JSONObject(data?.resultValue), "mst_inst")
                if (instMstArr != null) {
                    for (i in 0..(instMstArr.length()-1)) {
                        val jsonObj = instMstArr.getJSONObject(i)
                        InstMstInfo(jsonObj, this@SchDetails)
                    }
                }

                // Save School information
                var schInfoArr: JSONArray? = JsonParser().getArray(
                        JSONObject(data?.resultValue), "info_sch")
                if (schInfoArr != null) {
                    for (i in 0..(schInfoArr.length() - 1)) {
                        val jsonObj = schInfoArr.getJSONObject(i)
                        SchInfo(jsonObj, this@SchDetails)
                    }
                }
            } catch (ex: Exception) {
                status = false
            }
        } else {
            status = false
        }

        // Display status
        displaySaveStatus(true, status)
    }

    //  Action on Back
    override
    /**
     * Returning true tells the support action bar that the Up press was handled by the normal back
     * behaviour.
     */
    fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Display saved data in controls
    private fun viewData() {
        // A null result means no stored record exists, so hasData stays false and the controls
        // keep their layout defaults.
        val schDtlInfo: SchDetailInfo? =
                SchDB(this).getSchDtlInfo(schCode!!, prdCode!!)
        if (schDtlInfo != null) {
            hasData = true
            var spinnerPos: Int

            // getSpinnerIndex finds the position of the stored text among the spinner's items;
            // each control set here is read back in saveSchDtlData, so a new field must be added
            // in both places.
            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlTyp),
                    schDtlInfo.cmbSchDtlTyp.toString())
            findViewById<Spinner>(R.id.cmbSchDtlTyp).setSelection(spinnerPos)

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlLvl),
                    schDtlInfo.cmbSchDtlLvl.toString())
            findViewById<Spinner>(R.id.cmbSchDtlLvl).setSelection(spinnerPos)

            // The B, G and D groups each have a toilet-availability spinner followed by three
            // numeric fields, and they are written in the same order in saveSchDtlData.
            findViewById<EditText>(R.id.txtSchDtlBStd).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlBStd))

            findViewById<EditText>(R.id.txtSchDtlGStd).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlGStd))

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlBToiAvail),
                    schDtlInfo.cmbSchDtlBToiAvail.toString())
            findViewById<Spinner>(R.id.cmbSchDtlBToiAvail).setSelection(spinnerPos)

            findViewById<EditText>(R.id.txtSchDtlBUriIn).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlBUriIn))
            findViewById<EditText>(R.id.txtSchDtlBUriDf).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlBUriDf))
            findViewById<EditText>(R.id.txtSchDtlBUriMr).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlBUriMr))

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlGToiAvail),
                    schDtlInfo.cmbSchDtlGToiAvail.toString())
            findViewById<Spinner>(R.id.cmbSchDtlGToiAvail).setSelection(spinnerPos)

            findViewById<EditText>(R.id.txtSchDtlGUriIn).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlGUriIn))
            findViewById<EditText>(R.id.txtSchDtlGUriDf).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlGUriDf))
            findViewById<EditText>(R.id.txtSchDtlGUriMr).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlGUriMr))

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlDToiAvail),
                    schDtlInfo.cmbSchDtlDToiAvail.toString())
            findViewById<Spinner>(R.id.cmbSchDtlDToiAvail).setSelection(spinnerPos)

            findViewById<EditText>(R.id.txtSchDtlDUriIn).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlDUriIn))
            findViewById<EditText>(R.id.txtSchDtlDUriDf).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlDUriDf))
            findViewById<EditText>(R.id.txtSchDtlDUriMr).setText(
                    Utilities().setCompText(schDtlInfo.txtSchDtlDUriMr))

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlDwAvail),
                    schDtlInfo.cmbSchDtlDwAvail.toString())
            findViewById<Spinner>(R.id.cmbSchDtlDwAvail).setSelection(spinnerPos)

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlOwAvail),
                    schDtlInfo.cmbSchDtlOwAvail.toString())
            findViewById<Spinner>(R.id.cmbSchDtlOwAvail).setSelection(spinnerPos)

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlHwWtWtr),
                    schDtlInfo.cmbSchDtlHwWtWtr.toString())
            findViewById<Spinner>(R.id.cmbSchDtlHwWtWtr).setSelection(spinnerPos)

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlWwMgmt),
                    schDtlInfo.cmbSchDtlWwMgmt.toString())
            findViewById<Spinner>(R.id.cmbSchDtlWwMgmt).setSelection(spinnerPos)

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlSwMgmt),
                    schDtlInfo.cmbSchDtlSwMgmt.toString())
            findViewById<Spinner>(R.id.cmbSchDtlSwMgmt).setSelection(spinnerPos)

            spinnerPos = Utilities().getSpinnerIndex(findViewById(R.id.cmbSchDtlMhmMgmt),
                    schDtlInfo.cmbSchDtlMhmMgmt.toString())
            findViewById<Spinner>(R.id.cmbSchDtlMhmMgmt).setSelection(spinnerPos)
        }
    }

    // Save data
    fun saveSchDtlData(view: View) {
        // Builds a complete record from the controls each time, so every field is overwritten on
        // update, not only the ones the user changed.
        val schDtlInfo = SchDetailInfo()
        schDtlInfo.prd_code = prdCode
        schDtlInfo.sch_code = schCode
        schDtlInfo.cmbSchDtlTyp = findViewById<Spinner>(R.id.cmbSchDtlTyp).selectedItem.toString()
        schDtlInfo.cmbSchDtlLvl = findViewById<Spinner>(R.id.cmbSchDtlLvl).selectedItem.toString()
        // getCompValueInt turns the EditText contents into the record's numeric value; setCompText
        // in viewData performs the reverse step.
        schDtlInfo.txtSchDtlBStd = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlBStd).text)
        schDtlInfo.txtSchDtlGStd = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlGStd).text)
        schDtlInfo.cmbSchDtlBToiAvail = findViewById<Spinner>(R.id.cmbSchDtlBToiAvail).selectedItem.toString()
        schDtlInfo.txtSchDtlBUriIn = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlBUriIn).text)
        schDtlInfo.txtSchDtlBUriDf = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlBUriDf).text)
        schDtlInfo.txtSchDtlBUriMr = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlBUriMr).text)
        schDtlInfo.cmbSchDtlGToiAvail = findViewById<Spinner>(R.id.cmbSchDtlGToiAvail).selectedItem.toString()
        schDtlInfo.txtSchDtlGUriIn = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlGUriIn).text)
        schDtlInfo.txtSchDtlGUriDf = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlGUriDf).text)
        schDtlInfo.txtSchDtlGUriMr = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlGUriMr).text)
        schDtlInfo.cmbSchDtlDToiAvail = findViewById<Spinner>(R.id.cmbSchDtlDToiAvail).selectedItem.toString()
        schDtlInfo.txtSchDtlDUriIn = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlDUriIn).text)
        schDtlInfo.txtSchDtlDUriDf = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlDUriDf).text)
        schDtlInfo.txtSchDtlDUriMr = Utilities().getCompValueInt(findViewById<EditText>(R.id.txtSchDtlDUriMr).text)
        schDtlInfo.cmbSchDtlDwAvail = findViewById<Spinner>(R.id.cmbSchDtlDwAvail).selectedItem.toString()
        schDtlInfo.cmbSchDtlOwAvail = findViewById<Spinner>(R.id.cmbSchDtlOwAvail).selectedItem.toString()
        schDtlInfo.cmbSchDtlHwWtWtr = findViewById<Spinner>(R.id.cmbSchDtlHwWtWtr).selectedItem.toString()
        schDtlInfo.cmbSchDtlWwMgmt = findViewById<Spinner>(R.id.cmbSchDtlWwMgmt).selectedItem.toString()
        schDtlInfo.cmbSchDtlSwMgmt = findViewById<Spinner>(R.id.cmbSchDtlSwMgmt).selectedItem.toString()
        schDtlInfo.cmbSchDtlMhmMgmt = findViewById<Spinner>(R.id.cmbSchDtlMhmMgmt).selectedItem.toString()
        // Set Auxillary data
        schDtlInfo.rec_dt = Utilities().getCurrentDateTime()
        // upld_stat is reset to 0 on every save, including updates of a record that already
        // exists.
        schDtlInfo.upld_stat = 0
        // hasData is set by viewData and by a save, so a stored record is updated and otherwise a
        // new one is inserted.
        var dbStat: Int? = when(hasData) {
            // A result of -1 means the database write failed; any other value, including null, is
            // treated as success below.
            false -> SchDB(this).addSchDtlInfo(schDtlInfo)
            true -> SchDB(this).updateSchDtlInfo(schDtlInfo)
        }

        // Upload data
        if(dbStat != -1) {
            hasData = true
            // The dialog is shown before execute so that it covers the whole upload until the
            // onUploadEnd callback.
            progressBar?.show()
            DataUploader(this).execute(Constants.uploadURL,
                    getUploadData(schDtlInfo))
        } else {
            // No upload is attempted after a failed local save, and the error dialog appears at
            // once.
            displaySaveStatus(false, false)
        }
    }

    // Display status - Database Save/Upload Status
    private fun  displaySaveStatus(dbSaved: Boolean, uploadSaved: Boolean) {
        val saveAlert = AlertDialog.Builder(this)
        // Both true shows the success message, dbSaved alone shows saved-but-upload-failed, and
        // dbSaved false always shows the error title whatever uploadSaved holds.
        when(dbSaved && uploadSaved) {
            true -> {
                saveAlert.setTitle(R.string.cmm_info)
                saveAlert.setMessage(resources.getString(R.string.msg_DataSvSucc))
            }
            false ->  when(dbSaved) {
                true -> {
                    saveAlert.setTitle(R.string.cmm_info)
                    saveAlert.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
                }
                false ->  {
                    saveAlert.setTitle(R.string.cmm_err)
                    saveAlert.setMessage(resources.getString(R.string.msg_DataSvErr))
                }
            }
        }

        // Every outcome leaves the screen on OK.
        saveAlert.setPositiveButton(R.string.cmm_ok, DialogInterface.OnClickListener
        { dialog, which -> onBackPressed() })
        saveAlert.create().show()
    }

    // Return json data to be uploaded
    private fun getUploadData(schDtlInfo: SchDetailInfo): String {
        // Get facility information
        val facilityInfo: FacilityInfo? =
                CommonDB(this).getFacilityInfo(gpCode!!, "SCH")
        // With no facility row the section is left out completely; otherwise it is one array
        // element followed by ", " so that the next key can follow.
        val sFacility: String? = when(facilityInfo) {
            null -> ""
            else -> """"mst_facility": [""" + facilityInfo.toString() + """], """
        }

        // Get Institution details
        var instSchData: String = ""
        // The toString output of each bean is inserted as written, so it must already be JSON
        // object text.
        val instInfo: ArrayList<InstMasterInfo> =
                CommonDB(this).getMstInfo(gpCode!!, "SCH")
        if(instInfo.isNotEmpty()) {
            var sInst = """"mst_inst" : ["""
            for(inst in instInfo) {
                sInst += inst.toString() + ", "
            }
            // Drops the last ", " the loop appended; for entries A and B, "[A, B, " becomes "[A,
            // B" and then "[A, B], ".
            instSchData = sInst.substring(0, sInst.length-2) + """], """
        }

        // Include school info
        instSchData += """"info_sch" : ["""
        // info_sch is always present with exactly one element and no trailing comma, giving for
        // example {"mst_facility": [F], "mst_inst" : [A, B], "info_sch" : [S]}.
        instSchData += schDtlInfo.toString() + "]"

        // Return data
        return "{" + sFacility + instSchData + "}"
    }

}
