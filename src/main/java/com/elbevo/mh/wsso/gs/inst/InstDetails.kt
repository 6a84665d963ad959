/*
 * Shows and edits one institution's detail record for one period: the record is read from local
 * storage into text fields and spinners, and on save it is written back locally and then uploaded
 * together with related master data. onCreate reads the record keys from the launching intent,
 * hides the save button when the data is locked or the user type is not "GP_GS", and fills the
 * form through viewData. saveInstDtlData inserts or updates through InstDB depending on hasData,
 * shows a blocking progress dialog, and hands JSON built by getUploadData to DataUploader. The
 * UploadHelper callbacks dismiss that dialog (onUploadEnd) and process the rows sent back
 * (onUploadResult). Save and upload outcomes end in a status dialog whose OK button leaves the
 * screen.
 */
package com.elbevo.mh.wsso.gs.inst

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
import com.elbevo.mh.wsso.gs.inst.bean.InstDetailInfo
import com.elbevo.mh.wsso.gs.inst.data.InstDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.InstInfo
import com.elbevo.mh.wsso.gs.server.bean.InstMstInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONObject

class InstDetails : AppCompatActivity(), UploadHelper {

    /**
     * Together with prdCode, this is the key used to load and save the detail record; both are
     * force-unwrapped later, so the launching intent must supply them.
     */
    private var instCode: String? = null
    private var prdCode: String? = null
    /**
     * gpCode and instTyp are only used to pick the facility and master rows that travel with an
     * upload.
     */
    private var gpCode: String? = null
    private var instTyp: String? = null
    /**
     * True once a local row exists for instCode/prdCode; it decides whether a save inserts or
     * updates.
     */
    private var hasData = false
    /**
     * Built once in onCreate, shown when an upload starts and dismissed in onUploadEnd.
     */
    private var progressBar: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inst_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        prepareProgress()

        // intent.extras!! throws if the activity is started without extras, while a missing key
        // only yields null here and fails later at a force-unwrap.
        instCode = intent.extras!!.getString("instCode")
        prdCode = intent.extras!!.getString("prdCode")
        gpCode = intent.extras!!.getString("gpCode")
        instTyp = intent.extras!!.getString("instTyp")
        supportActionBar!!.setTitle(intent.extras!!.getString("titlName"))

        val userType = intent.extras!!.getString("gpUsrTyp")
        val dbLocked = intent.extras!!.getInt("dbLocked")
        // A missing "dbLocked" reads as 0 and a missing "gpUsrTyp" as null, so a missing user type
        // also hides the save button.
        if(dbLocked == 1 || userType != "GP_GS") {
            findViewById<Button>(R.id.btnInstDtlSave).visibility = View.GONE
        }

        // Must run after setContentView, because viewData looks up the form's views.
        viewData()
    }

    /**
     * setCancelable(false) keeps the user from closing the dialog during an upload, so only
     * onUploadEnd closes it.
     */
    private fun prepareProgress(){
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_progress, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        progressBar = dialogBuilder.create()
    }

    /**
     * Makes the action bar's up arrow behave like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Returns null when the system reports no active network.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Any parse error (a malformed or absent resultValue, or a bad array element) is caught and
     * reported as saved but not uploaded. Sections handled before the error are not undone.
     */
    override fun onUploadResult(data: ServerResult?) {

        // A null result also takes the else branch, because data?.exception is then null only when
        // data itself is non-null.
        if(data?.exception == null){
            try{
                // resultValue is parsed again for each of the three sections. A null array means
                // the key is absent and that section is skipped.
                val facilityMstInfoJsonArray = JsonParser().getArray(JSONObject(data?.resultValue), "mst_facility")
                var jsonObject: JSONObject
                if (facilityMstInfoJsonArray != null) {
                    for (j in 0 until facilityMstInfoJsonArray.length()) {
                        jsonObject = facilityMstInfoJsonArray.getJSONObject(j)
                        // The constructed object is discarded, so whatever handling a row gets
                        // happens inside the FacilityMstInfo constructor; the same holds for
                        // InstMstInfo and InstInfo below.
                        FacilityMstInfo(jsonObject, this)
                    }
                }

                val instMstInfoJsonArray = JsonParser().getArray(JSONObject(data?.resultValue), "mst_inst")
                if (instMstInfoJsonArray != null) {
                    for (j in 0 until instMstInfoJsonArray.length()) {
                        jsonObject = instMstInfoJsonArray.getJSONObject(j)
                        InstMstInfo(jsonObject, this)
                    }
                }

                val instInfoJsonArray = JsonParser().getArray(JSONObject(data?.resultValue), "info_inst")
                if (instInfoJsonArray != null) {
                    for (j in 0 until instInfoJsonArray.length()) {
                        jsonObject = instInfoJsonArray.getJSONObject(j)
                        InstInfo(jsonObject, this)
                    }
                }

                // Reached only after all three sections are processed without an exception.
                displaySaveStatus(true, true)
            } catch (e: Exception){
                displaySaveStatus(true, false)
            }
        }
        else {
            displaySaveStatus(true, false)
        }
    }

    /**
     * When no local row exists, the form keeps its layout defaults and hasData stays false, so the
     * first save inserts. Spinners are positioned by matching the stored value's string form
     * against their items.
     */
    private fun viewData() {
        val itemDetailInfo = InstDB(this).getInstDtlInfo(instCode!!, prdCode!!)
        if (itemDetailInfo != null) {
            hasData = true
            (findViewById<View>(R.id.txtInstDtlHd) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlHd))
            (findViewById<View>(R.id.txtInstDtlHdPh) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlHdPh))

            (findViewById<View>(R.id.cmbInstDtlToiAvail) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlToiAvail) as Spinner),
                            itemDetailInfo.cmbInstDtlToiAvail.toString()))
            (findViewById<View>(R.id.txtInstDtlPbToiUse) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbToiUse))
            (findViewById<View>(R.id.txtInstDtlPbToiDf) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbToiDf))
            (findViewById<View>(R.id.txtInstDtlPbToiWw) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbToiWw))
            (findViewById<View>(R.id.txtInstDtlPbToiRm) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbToiRm))
            (findViewById<View>(R.id.txtInstDtlPbUriUse) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbUriUse))
            (findViewById<View>(R.id.txtInstDtlPbUriDf) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbUriDf))
            (findViewById<View>(R.id.txtInstDtlPbUriWw) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbUriWw))
            (findViewById<View>(R.id.txtInstDtlPbUriRm) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlPbUriRm))

            (findViewById<View>(R.id.cmbInstDtlDwAvail) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlDwAvail) as Spinner),
                            itemDetailInfo.cmbInstDtlDwAvail.toString()))
            (findViewById<View>(R.id.cmbInstDtlHwWtWtr) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlHwWtWtr) as Spinner),
                            itemDetailInfo.cmbInstDtlHwWtWtr.toString()))
            (findViewById<View>(R.id.txtInstDtlWtrSpSrc) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlWtrSpSrc))
            (findViewById<View>(R.id.txtInstDtlWtrSpSrcNm) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlWtrSpSrcNm))
            (findViewById<View>(R.id.cmbInstDtlWwMgmt) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlWwMgmt) as Spinner),
                            itemDetailInfo.cmbInstDtlWwMgmt.toString()))
            (findViewById<View>(R.id.cmbInstDtlSwMgmt) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlSwMgmt) as Spinner),
                            itemDetailInfo.cmbInstDtlSwMgmt.toString()))
            (findViewById<View>(R.id.cmbInstDtlMdSwMgmt) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlMdSwMgmt) as Spinner),
                            itemDetailInfo.cmbInstDtlMdSwMgmt.toString()))
            (findViewById<View>(R.id.cmbInstDtlMhmMgmt) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlMhmMgmt) as Spinner),
                            itemDetailInfo.cmbInstDtlMhmMgmt.toString()))
            (findViewById<View>(R.id.cmbInstDtlGC) as Spinner)
                    .setSelection(Utilities().getSpinnerIndex((findViewById<View>(R.id.cmbInstDtlGC) as Spinner),
                            itemDetailInfo.cmbInstDtlGC.toString()))
            (findViewById<View>(R.id.txtInstDtlSsAs) as EditText)
                    .setText(Utilities().setCompText(itemDetailInfo.txtInstDtlSsAs))
        }
    }

    /**
     * Text fields go through getCompValueString or getCompValueInt depending on the stored type,
     * while spinners store their selected item's text. The field set mirrors viewData, so a field
     * added to one method needs the same change in the other.
     */
    fun saveInstDtlData(view: View){
        val instDetailInfo = InstDetailInfo()

        instDetailInfo.prd_code = prdCode
        instDetailInfo.inst_code = instCode
        instDetailInfo.txtInstDtlHd = Utilities().getCompValueString((findViewById<View>(R.id.txtInstDtlHd) as EditText).text)
        instDetailInfo.txtInstDtlHdPh = Utilities().getCompValueString((findViewById<View>(R.id.txtInstDtlHdPh) as EditText).text)
        instDetailInfo.cmbInstDtlToiAvail = (findViewById<View>(R.id.cmbInstDtlToiAvail) as Spinner).selectedItem.toString()
        instDetailInfo.txtInstDtlPbToiUse = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbToiUse) as EditText).text)
        instDetailInfo.txtInstDtlPbToiDf = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbToiDf) as EditText).text)
        instDetailInfo.txtInstDtlPbToiWw = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbToiWw) as EditText).text)
        instDetailInfo.txtInstDtlPbToiRm = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbToiRm) as EditText).text)
        instDetailInfo.txtInstDtlPbUriUse = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbUriUse) as EditText).text)
        instDetailInfo.txtInstDtlPbUriDf = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbUriDf) as EditText).text)
        instDetailInfo.txtInstDtlPbUriWw = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbUriWw) as EditText).text)
        instDetailInfo.txtInstDtlPbUriRm = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlPbUriRm) as EditText).text)
        instDetailInfo.cmbInstDtlDwAvail = (findViewById<View>(R.id.cmbInstDtlDwAvail) as Spinner).selectedItem.toString()
        instDetailInfo.cmbInstDtlHwWtWtr = (findViewById<View>(R.id.cmbInstDtlHwWtWtr) as Spinner).selectedItem.toString()
        instDetailInfo.txtInstDtlWtrSpSrc = Utilities().getCompValueInt((findViewById<View>(R.id.txtInstDtlWtrSpSrc) as EditText).text)
        instDetailInfo.txtInstDtlWtrSpSrcNm = Utilities().getCompValueString((findViewById<View>(R.id.txtInstDtlWtrSpSrcNm) as EditText).text)
        instDetailInfo.cmbInstDtlWwMgmt = (findViewById<View>(R.id.cmbInstDtlWwMgmt) as Spinner).selectedItem.toString()
        instDetailInfo.cmbInstDtlSwMgmt = (findViewById<View>(R.id.cmbInstDtlSwMgmt) as Spinner).selectedItem.toString()
        instDetailInfo.cmbInstDtlMdSwMgmt = (findViewById<View>(R.id.cmbInstDtlMdSwMgmt) as Spinner).selectedItem.toString()
        instDetailInfo.cmbInstDtlMhmMgmt = (findViewById<View>(R.id.cmbInstDtlMhmMgmt) as Spinner).selectedItem.toString()
        instDetailInfo.cmbInstDtlGC = (findViewById<View>(R.id.cmbInstDtlGC) as Spinner).selectedItem.toString()
        instDetailInfo.txtInstDtlSsAs = Utilities().getCompValueString((findViewById<View>(R.id.txtInstDtlSsAs) as EditText).text)

        // Every save restamps the record and marks it as not uploaded, even when it had been
        // uploaded before.
        instDetailInfo.rec_dt = Utilities().getCurrentDateTime()
        instDetailInfo.upld_stat = 0 //not uploaded


        // Both the insert and the update signal failure with -1. Failure skips the upload and
        // shows the error dialog; isUploaded is ignored on that path.
        if((if (!hasData) InstDB(this).addInstDtlInfo(instDetailInfo) else InstDB(this).updateInstDtlInfo(instDetailInfo)) != -1) {
            hasData = true  // the row now exists, so a later save updates it
            // Shown before the upload starts so the user cannot edit or save again while it is
            // running.
            progressBar?.show()

            val dataUploader = DataUploader(this)
            val strData = getUploadData(instDetailInfo)

            // The payload is built after the local write, so it contains the values just saved.
            dataUploader.execute(Constants.uploadURL, strData)
        }
        else{
            displaySaveStatus(false, true)
        }
    }

    /**
     * Three outcomes: saved and uploaded gives an info success message; saved but not uploaded
     * gives an info message about the upload error; any unsaved case gives an error. Every branch
     * closes the screen on OK.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        val builder = AlertDialog.Builder(this)
        when {
            isSaved && isUploaded -> {
                builder.setTitle(R.string.cmm_info)
                builder.setMessage(resources.getString(R.string.msg_DataSvSucc))
            }
            isSaved && !isUploaded -> {
                builder.setTitle(R.string.cmm_info)
                builder.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
            }
            else -> {
                builder.setTitle(R.string.cmm_err)
                builder.setMessage(resources.getString(R.string.msg_DataSvErr))
            }
        }
        builder.setPositiveButton(R.string.cmm_ok
        ) { _, _ -> onBackPressed() }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Builds the JSON by string concatenation, relying on each bean's toString producing a JSON
     * object. Each optional section ends in ", " so that "info_inst" follows it correctly. For
     * example, with facility F, master rows A and B, and detail D, the result is {"mst_facility":
     * [F], "mst_inst" : [A, B], "info_inst" : [D]}. With neither section present, it is
     * {"info_inst" : [D]}.
     */
    private fun getUploadData(instDetailInfo: InstDetailInfo): String {
        // gpCode and instTyp must be non-null here. A null facility drops the "mst_facility"
        // section entirely.
        val facilityMstInfo = CommonDB(this).getFacilityInfo(gpCode!!, instTyp!!)
        val facilityMst = facilityMstInfo?.toString()
        val strFacility = if(facilityMst == null) "" else "\"mst_facility\": [$facilityMst], "


        val listMstInst = CommonDB(this).getMstInfo(gpCode!!, instTyp!!)
        var strMstInst = ""
        // The size check matters because trimming two characters from the bare header would cut
        // off " [" and break the JSON. With entries, "[A, B, " becomes "[A, B".
        if (listMstInst.size != 0) {
            strMstInst = "\"mst_inst\" : ["
            for (instMstInfo in listMstInst)
                strMstInst += "$instMstInfo, "
            // drop the trailing ", " after the last entry
            strMstInst = strMstInst.substring(0, strMstInst.length - 2)
            strMstInst += "], "
        }

        return "{$strFacility$strMstInst\"info_inst\" : [$instDetailInfo]}"
    }
}
