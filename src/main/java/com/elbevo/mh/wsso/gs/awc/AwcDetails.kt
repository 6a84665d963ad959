package com.elbevo.mh.wsso.gs.awc

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.awc.bean.AwcDetailInfo
import com.elbevo.mh.wsso.gs.awc.data.AwcDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.AwcInfo
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.InstMstInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONObject

class AwcDetails : AppCompatActivity(), UploadHelper {

    private var progressBar: AlertDialog? = null
    private var awcCode: String? = null
    private var prdCode: String? = null
    private var gpCode: String? = null
    private var hasData: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_awc_details)

        // display up button
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        // Prepare Progress dialog
        prepareProgress()

        // get AWC, Period and GP code
        awcCode = intent.extras!!.getString("awcCode")
        prdCode = intent.extras!!.getString("prdCode")
        gpCode = intent.extras!!.getString("gpCode")

        // set title
        val titlName = intent.extras!!.getString("titlName")
        actionBar.title = titlName

        // Decide whether to show data save button
        val gpUsrTyp = intent.extras!!.getString("gpUsrTyp")
        // Saving is hidden when the data store is locked or the user type is anything but "GP_GS".
        // Both extras must be present.
        if (intent.extras!!.getInt("dbLocked") == 1 || gpUsrTyp != "GP_GS") {
            val btnAwcDtlSave = findViewById<Button>(R.id.btnAwcDtlSave)
            btnAwcDtlSave.visibility = View.GONE
        }

        this.viewData()
    }

    private fun prepareProgress() {
        // Prepare progress dialog
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        builder.setView(inflater.inflate(R.layout.dialog_progress, null))
        // Not cancelable, so the user can't dismiss it while an upload is running. Only
        // onUploadEnd closes it.
        builder.setCancelable(false)
        progressBar = builder.create()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Call back pressed to go to parent window
        this.onBackPressed()
        return true
    }

    override fun getActiveNetworkInfo(): NetworkInfo? {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Any exception thrown while parsing or storing the three arrays is reported as saved but not
     * uploaded, the same as a server-side exception.
     */
    override fun onUploadResult(data: ServerResult?) {
        // Check if an exception has occurred while uploading
        if (data?.exception == null) {
            try {
                // Get Facility json array from result value
                var parser = JsonParser()
                // Each array is optional in the response, and a missing key skips that section.
                var array = parser.getArray(JSONObject(data?.resultValue), "mst_facility")
                if (array != null) {
                    // Iterate through entire array and update facility to table
                    for (i in 0 until array.length()) {
                        // Get each facility json object
                        val childJSON = array.getJSONObject(i)
                        // Built with this context, each object updates its own table, as the
                        // original comments say.
                        FacilityMstInfo(childJSON, this)
                    }
                }
                // Get Inst mst json array from result value
                parser = JsonParser()
                array = parser.getArray(JSONObject(data?.resultValue), "mst_inst")
                if (array != null) {
                    // Iterate through entire array and update inst to table
                    for (i in 0 until array.length()) {
                        // Get each inst json object
                        val childJSON = array.getJSONObject(i)
                        InstMstInfo(childJSON, this)
                    }
                }
                // Get AWC json array from result value
                parser = JsonParser()
                array = parser.getArray(JSONObject(data?.resultValue), "info_awc")
                if (array != null) {
                    // Iterate through entire array and update AWC info
                    for (i in 0 until array.length()) {
                        // Get each AWC json object
                        val childJSON = array.getJSONObject(i)
                        AwcInfo(childJSON, this)
                    }
                }
                // Reached only after all three arrays are processed without throwing.
                displaySaveStatus(true, true)
            } catch (e: Exception) {
                // If exception has occurred till now, something is wrong
                displaySaveStatus(true, false)
            }

        } else {
            // Display data saved but upload error
            displaySaveStatus(true, false)
        }
    }

    private fun viewData() {
        // Load existing data from data store
        val db = AwcDB(this)
        val info = db.getAwcDtlInfo(awcCode!!, prdCode!!)
        if (info != null) {
            hasData = true
            // Stored values are mapped back to widgets through Utilities helpers. Spinners are
            // selected by matching the stored value's string form.
            val comp = findViewById<View>(R.id.chkAwcDtlMini) as CheckBox
            comp.isChecked = Utilities().setCompStatus(info.chkAwcDtlMini)
            var compText = findViewById<View>(R.id.txtAwcDtlMStd) as EditText
            compText.setText(Utilities().setCompText(info.txtAwcDtlMStd))
            compText = findViewById<View>(R.id.txtAwcDtlGStd) as EditText
            compText.setText(Utilities().setCompText(info.txtAwcDtlGStd))
            var compSel = findViewById<View>(R.id.cmbAwcDtlToiAvail) as Spinner
            compSel.setSelection(Utilities().getSpinnerIndex(compSel, info.cmbAwcDtlToiAvail.toString()))
            compSel = findViewById<View>(R.id.cmbAwcDtlDwAvail) as Spinner
            compSel.setSelection(Utilities().getSpinnerIndex(compSel, info.cmbAwcDtlDwAvail.toString()))
            compSel = findViewById<View>(R.id.cmbAwcDtlHwWtWtr) as Spinner
            compSel.setSelection(Utilities().getSpinnerIndex(compSel, info.cmbAwcDtlHwWtWtr.toString()))
            compSel = findViewById<View>(R.id.cmbAwcDtlWwMgmt) as Spinner
            compSel.setSelection(Utilities().getSpinnerIndex(compSel, info.cmbAwcDtlWwMgmt.toString()))
            compSel = findViewById<View>(R.id.cmbAwcDtlSwMgmt) as Spinner
            compSel.setSelection(Utilities().getSpinnerIndex(compSel, info.cmbAwcDtlSwMgmt.toString()))
            compSel = findViewById<View>(R.id.cmbAwcDtlMhmMgmt) as Spinner
            compSel.setSelection(Utilities().getSpinnerIndex(compSel, info.cmbAwcDtlMhmMgmt.toString()))
        }
    }

    fun saveAwcDtlData(view: View) {
        // Initialize AWC details data object
        val info = AwcDetailInfo()
        info.prd_code = prdCode
        info.awc_code = awcCode
        info.chkAwcDtlMini = if ((findViewById<View>(R.id.chkAwcDtlMini) as CheckBox).isChecked) 1 else 0
        info.txtAwcDtlMStd = Utilities().getCompValueInt((findViewById<View>(R.id.txtAwcDtlMStd) as EditText).text)
        info.txtAwcDtlGStd = Utilities().getCompValueInt((findViewById<View>(R.id.txtAwcDtlGStd) as EditText).text)
        info.cmbAwcDtlToiAvail = (findViewById<View>(R.id.cmbAwcDtlToiAvail) as Spinner).selectedItem.toString()
        info.cmbAwcDtlDwAvail = (findViewById<View>(R.id.cmbAwcDtlDwAvail) as Spinner).selectedItem.toString()
        info.cmbAwcDtlHwWtWtr = (findViewById<View>(R.id.cmbAwcDtlHwWtWtr) as Spinner).selectedItem.toString()
        info.cmbAwcDtlWwMgmt = (findViewById<View>(R.id.cmbAwcDtlWwMgmt) as Spinner).selectedItem.toString()
        info.cmbAwcDtlSwMgmt = (findViewById<View>(R.id.cmbAwcDtlSwMgmt) as Spinner).selectedItem.toString()
        info.cmbAwcDtlMhmMgmt = (findViewById<View>(R.id.cmbAwcDtlMhmMgmt) as Spinner).selectedItem.toString()
        info.rec_dt = Utilities().getCurrentDateTime()
        // The record is stored as not uploaded before the upload starts, so a failed upload still
        // leaves the local save in place.
        info.upld_stat = 0

        // Insert or update AWC details in data store
        var saveStatus: Boolean
        // hasData is set by viewData when a stored record exists, and by a save, so it decides
        // between insert and update. Both return -1 on failure.
        if (!hasData)
            saveStatus = AwcDB(this).addAwcDtlInfo(info) != -1
        else
            saveStatus = AwcDB(this).updateAwcDtlInfo(info) != -1
        // Upload only after a successful local save. The progress dialog shown here is dismissed
        // in onUploadEnd.
        if (saveStatus) {
            hasData = true
            // Upload the saved info
            progressBar?.show()   // Show progress dialog
            DataUploader(this)
                    .execute(Constants.uploadURL, getUploadData(info))

        } else {
            // Display save error to user
            displaySaveStatus(false, false)
        }
    }

    /**
     * The local save has already happened when isSaved is true. The false/true combination is
     * never passed and would fall to the error message.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        // Display alert based on save and upload status
        val builder = AlertDialog.Builder(this)

        if (isSaved && isUploaded) {
            builder.setTitle(R.string.cmm_info)
            builder.setMessage(resources.getString(R.string.msg_DataSvSucc))
        } else if (isSaved && !isUploaded) {
            builder.setTitle(R.string.cmm_info)
            builder.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
        } else {
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_DataSvErr))
        }

        // Every outcome leaves the screen when OK is pressed.
        builder.setPositiveButton(R.string.cmm_ok) { dialog, which -> this.onBackPressed() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Builds the upload body by string concatenation. Every optional section ends with ", " and
     * "info_awc" always comes last with no trailing comma, so the result is one object, e.g.
     * {"mst_facility": [...], "mst_inst" : [...], "info_awc" : [...]}.
     */
    private fun getUploadData(info: AwcDetailInfo): String {
        var uploadStr: String

        // Get Facility information for the data
        val facility = CommonDB(this).getFacilityInfo(gpCode!!, "AWC")
        // A missing facility leaves the "mst_facility" section out of the body entirely.
        var tableStr = facility?.toString() ?: ""
        if (facility != null) {
            uploadStr = "\"mst_facility\": [" + tableStr + "], "
        } else {
            uploadStr = ""
        }

        // Get Master information for the data
        val mstInfoList = CommonDB(this).getMstInfo(gpCode!!, "AWC")
        if (mstInfoList.isNotEmpty()) {
            tableStr = "\"mst_inst\" : ["
            for (item in mstInfoList) {
                tableStr += item.toString() + ", "
            }
            // Cut the trailing ", " left by the last item, so two items give "{a}, {b}" rather
            // than "{a}, {b}, ".
            tableStr = tableStr.substring(0, tableStr.length - 2)
            tableStr += "], "
            uploadStr += tableStr
        }

        // Get AWC details information for the data
        tableStr = "\"info_awc\" : ["
        tableStr += info.toString() + "]"
        uploadStr += tableStr

        return "{$uploadStr}"
    }
}
