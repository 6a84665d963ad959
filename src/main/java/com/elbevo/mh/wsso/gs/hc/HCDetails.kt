/*
 * Shows and saves one local record of spinner choices, keyed by the hlcCode and prdCode passed in
 * the launching intent. On create it loads any stored record into the spinners through HCDB and
 * hides the save button when the database is locked or the user type is not "GP_GS". Saving reads
 * every spinner into an HCDetailInfo, inserts or updates it locally depending on hasData, then
 * shows a progress dialog and hands DataUploader a hand-built JSON string. The UploadHelper
 * callbacks onUploadResult and onUploadEnd handle the reply: the result's arrays are turned into
 * FacilityMstInfo, InstMstInfo and HlcInfo objects, the dialog is dismissed, and displaySaveStatus
 * reports the outcome.
 */
package com.elbevo.mh.wsso.gs.hc

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.Spinner

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.hc.bean.HCDetailInfo
import com.elbevo.mh.wsso.gs.hc.data.HCDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.HlcInfo
import com.elbevo.mh.wsso.gs.server.bean.InstMstInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONObject

class HCDetails : AppCompatActivity(), UploadHelper {

    /**
     * Built once in prepareProgress during onCreate, so it exists before any save can show it. It
     * is shown when an upload starts and dismissed in onUploadEnd.
     */
    private var progressBar:AlertDialog? = null

    /**
     * Used only in getUploadData to select the facility and master rows; it is force-unwrapped
     * there, so a missing extra throws at upload time.
     */
    private var gpCode:String? = null
    /**
     * hlcCode and prdCode together key the local record and are force-unwrapped in viewData, so
     * both extras must be present when the screen opens.
     */
    private var hlcCode:String? = null
    private var prdCode:String? = null
    /**
     * Chooses between insert and update in saveHCDtlData. It becomes true once a stored record is
     * found or a first save succeeds, so a second tap updates rather than inserting again.
     */
    private var hasData: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hc_details)

        val actionbar = supportActionBar
        actionbar!!.setDisplayHomeAsUpEnabled(true)

        prepareProgress()

        // intent.extras is read without a null check; starting this screen without extras fails
        // here.
        this.hlcCode = intent.extras.getString("hlcCode")
        this.prdCode = intent.extras.getString("prdCode")
        this.gpCode = intent.extras.getString("gpCode")

        supportActionBar!!.setTitle(intent.extras.getString("titlName"))

        val gpUsrTyp = intent.extras.getString("gpUsrTyp")
        // A dbLocked value of 1 hides the save button whatever the user type; otherwise only the
        // "GP_GS" user type keeps it, and the screen is read-only for everyone else.
        val _locked = intent.extras.getInt("dbLocked")
        if (_locked == 1) {
            val btnSave = findViewById(R.id.btnHCDtlSave) as Button
            btnSave.visibility = View.GONE
        } else {
            if (gpUsrTyp != "GP_GS") {
                val btnSave = findViewById(R.id.btnHCDtlSave) as Button
                btnSave.visibility = View.GONE
            }
        }

        // Must run after the codes above are read, because viewData looks the record up by them.
        viewData()
    }

    private fun prepareProgress(){
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        builder.setView(inflater.inflate(R.layout.dialog_progress, null))
        // Not cancelable, so the user cannot close the dialog while an upload is running; only
        // onUploadEnd does.
        builder.setCancelable(false)
        progressBar = builder.create()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Gives the uploader the current connectivity; null means no network is active.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        return (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    override fun onUploadResult(data: ServerResult?) {
        // A null result also enters this branch, because data?.exception is then null; data!!
        // throws inside the try and the user gets the saved-but-not-uploaded message.
        if( data?.exception === null ) {
            try {
                //region Facility Info
                // The result string is parsed again for each section; a missing array gives null
                // and that section is skipped rather than failing.
                val facilityArr = JsonParser().getArray(JSONObject(data!!.resultValue), "mst_facility")
                if (facilityArr != null) {
                    val len = facilityArr.length()
                    // The range 0..len - 1 is empty when len is 0, so an empty array does nothing.
                    for (i in 0..len - 1) {
                        val jObj = facilityArr.getJSONObject(i)
                        // The object is built with this activity and then discarded; any effect of
                        // a row comes from its constructor.
                        FacilityMstInfo(jObj, this)
                    }
                }
                //endregion

                //region Institution Master
                val instMstArr = JsonParser().getArray(JSONObject(data.resultValue), "mst_inst")
                if (instMstArr != null) {
                    val len = instMstArr.length()
                    for (i in 0..len - 1) {
                        val jObj = instMstArr.getJSONObject(i)
                        InstMstInfo(jObj, this)
                    }
                }
                //endregion

                //region HLC Info
                val hlcInfoArr = JsonParser().getArray(JSONObject(data.resultValue), "info_hlc")
                if (hlcInfoArr != null) {
                    val len = hlcInfoArr.length()
                    for (i in 0..len - 1) {
                        val jObj = hlcInfoArr.getJSONObject(i)
                        HlcInfo(jObj, this)
                    }
                }
                //endregion

                displaySaveStatus(true, true)
            } catch (ex: Exception) {
                // Any parse or storage error still reports the record as saved but not uploaded.
                // Rows handled before the error stay processed.
                displaySaveStatus(true, false)
            }
        } else{
            displaySaveStatus(true, false)
        }

    }

    private fun viewData(){
        // Returns null when nothing is stored. The spinners then keep their default choices and
        // hasData stays false.
        val hCDtlInfo = HCDB(this).getHcDtlInfo(this.hlcCode!!, this.prdCode!!)
        if( hCDtlInfo !== null ){
            // Each stored value is turned into a string and matched against the spinner's items by
            // Utilities().getSpinnerIndex. The selection for an unmatched value depends on that
            // helper.
            hasData = true
            (findViewById(R.id.cmbHCDtlTyp) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlTyp) as Spinner),hCDtlInfo.cmbHCDtlTyp.toString()))
            (findViewById(R.id.cmbHCDtlToiAvail) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlToiAvail) as Spinner),hCDtlInfo.cmbHCDtlToiAvail.toString()))
            (findViewById(R.id.cmbHCDtlDwAvail) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlDwAvail) as Spinner),hCDtlInfo.cmbHCDtlDwAvail.toString()))
            (findViewById(R.id.cmbHCDtlHwWtWtr) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlHwWtWtr) as Spinner),hCDtlInfo.cmbHCDtlHwWtWtr.toString()))
            (findViewById(R.id.cmbHCDtlWwMgmt) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlWwMgmt) as Spinner),hCDtlInfo.cmbHCDtlWwMgmt.toString()))
            (findViewById(R.id.cmbHCDtlSwMgmt) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlSwMgmt) as Spinner),hCDtlInfo.cmbHCDtlSwMgmt.toString()))
            (findViewById(R.id.cmbHCDtlMdSwMgmt) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlMdSwMgmt) as Spinner),hCDtlInfo.cmbHCDtlMdSwMgmt.toString()))
            (findViewById(R.id.cmbHCDtlMhmMgmt) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlMhmMgmt) as Spinner),hCDtlInfo.cmbHCDtlMhmMgmt.toString()))
            (findViewById(R.id.cmbHCDtlGC) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbHCDtlGC) as Spinner),hCDtlInfo.cmbHCDtlGC.toString()))
        }
    }

    /**
     * The record is always written locally first; the upload only starts after a successful insert
     * or update.
     */
    fun saveHCDtlData(view: View){
        var saveStatus = false

        //region Extract values to object
        val hCDtlInfo = HCDetailInfo()
        hCDtlInfo.prd_code = this.prdCode
        hCDtlInfo.hlc_code = this.hlcCode
        hCDtlInfo.cmbHCDtlTyp = (findViewById(R.id.cmbHCDtlTyp) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlToiAvail = (findViewById(R.id.cmbHCDtlToiAvail) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlDwAvail = (findViewById(R.id.cmbHCDtlDwAvail) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlHwWtWtr = (findViewById(R.id.cmbHCDtlHwWtWtr) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlWwMgmt = (findViewById(R.id.cmbHCDtlWwMgmt) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlSwMgmt = (findViewById(R.id.cmbHCDtlSwMgmt) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlMdSwMgmt = (findViewById(R.id.cmbHCDtlMdSwMgmt) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlMhmMgmt = (findViewById(R.id.cmbHCDtlMhmMgmt) as Spinner).selectedItem.toString()
        hCDtlInfo.cmbHCDtlGC = (findViewById(R.id.cmbHCDtlGC) as Spinner).selectedItem.toString()
        // Each save stamps the current time and resets upld_stat to 0, whether it inserts or
        // updates.
        hCDtlInfo.rec_dt = Utilities().getCurrentDateTime()
        hCDtlInfo.upld_stat = 0
        //endregion

        if( !hasData ){ // Save data
            // Insert and update both return an Int; -1 from either means the local write
            // failed.
            if(HCDB(this).addHcDtlInfo(hCDtlInfo) != -1){
                saveStatus = true
            }
        }else{ // Update Data
            if(HCDB(this).updateHcDtlInfo(hCDtlInfo) != -1) {
                saveStatus = true
            }
        }

        if( saveStatus ){
            // Set before the upload so that a later save updates the row just written, even if the
            // upload fails.
            hasData = true
            progressBar?.show()
            // The reply arrives through onUploadResult; the progress dialog stays up until
            // onUploadEnd.
            DataUploader(this).execute(Constants.uploadURL, getUploadData(hCDtlInfo))
        }else{
            // When the local write fails, no upload is attempted and only the save error is shown.
            displaySaveStatus(false, false)
        }
    }

    /**
     * With both flags true the user sees the info title and the success message. With only isSaved
     * true they see the upload error message. Every other pair, including isSaved false with
     * isUploaded true, keeps the error title. The OK button calls onBackPressed, so each outcome
     * leaves the screen.
     */
    private fun displaySaveStatus(isSaved:Boolean, isUploaded:Boolean){
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder
            .setTitle(R.string.cmm_err)
            .setPositiveButton(R.string.cmm_ok,
            { dialog, which ->
                onBackPressed()
            })

        if(isSaved && isUploaded){
            alertDialogBuilder.setTitle(R.string.cmm_info)
            alertDialogBuilder
                .setMessage(resources.getString(R.string.msg_DataSvSucc))
        }else if(isSaved && !isUploaded){
            alertDialogBuilder.setTitle(R.string.cmm_info)
            alertDialogBuilder
                .setMessage(resources.getString(R.string.msg_DataSvUpldErr))
        }else{
            alertDialogBuilder
                .setMessage(resources.getString(R.string.msg_DataSvErr))
        }

        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun getUploadData(hCDtlInfo: HCDetailInfo): String{
        //region FacilityMstInfo
        val facInfo = CommonDB(this).getFacilityInfo(this.gpCode!!, "HLC")
        // The facility object's toString becomes the single element of the array. The trailing ",
        // " is there because another section always follows.
        val facInfStr = if(facInfo == null) "" else "\"mst_facility\": [" + facInfo.toString() + "], "
        //endregion

        //region InstMstInfo
        var strInstMstInf = ""
        val instMstInf = CommonDB(this).getMstInfo(this.gpCode!!,"HLC")
        if( instMstInf.isNotEmpty()){
            var _sInstMstInf = "\"mst_inst\" : ["
            for( smInfo in instMstInf ){
                _sInstMstInf += smInfo.toString() + ", "
            }
            // For two rows A and B the text is "\"mst_inst\" : [A, B, "; dropping the last two
            // characters gives "...[A, B", and "], " closes it.
            _sInstMstInf = _sInstMstInf.substring(0,_sInstMstInf.length - 2)  + "], "
            // The info_hlc section is always last, so every earlier section ends in ", ". With no
            // facility and no master rows the result is just {"info_hlc" : [record]}. The keys
            // match the ones onUploadResult reads back.
            strInstMstInf += _sInstMstInf
        }
        //endregion

        //region HlcInfo
        val strHlcInfo = "\"info_hlc\" : [" + hCDtlInfo.toString() + "]"
        //endregion

        return "{" + facInfStr + strInstMstInf + strHlcInfo + "}"
    }

}
