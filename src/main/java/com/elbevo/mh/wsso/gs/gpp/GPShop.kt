/*
 * Shows the shops stored for the gpCode and prdCode passed in the intent, lets the user add or
 * delete shops, and sends each change to the server. onCreate reads the codes, hides the add
 * controls when editing is not allowed, loads the shop counter and fills the list. Adding or
 * deleting writes to the local database first, then shows a blocking progress dialog and starts a
 * DataUploader with this activity as its UploadHelper. The helper callbacks close the dialog, pass
 * the server's reply rows on and show a status dialog whose OK button reloads the list.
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
import com.elbevo.mh.wsso.gs.gpp.adapter.GPShopTable
import com.elbevo.mh.wsso.gs.gpp.bean.ShopInfo
import com.elbevo.mh.wsso.gs.gpp.data.FacilityDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.ShpInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import java.util.ArrayList

import org.json.JSONObject

class GPShop: AppCompatActivity(), UploadHelper {
    /**
     * Gives the uploader the active network from the system ConnectivityManager, which is null
     * when no network is active.
     */
    override fun getActiveNetworkInfo(): NetworkInfo?
        {
            val cmm = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            return cmm.activeNetworkInfo
        }

    /**
     * Built once in prepareProgress, shown before each upload and dismissed in onUploadEnd.
     */
    private var progressBar: AlertDialog? = null
    private var gpCode: String? = null
    private var prdCode: String? = null
    private var adptrShpTbl: BaseAdapter? = null
    private var lstShpInfo: ArrayList<ShopInfo>? = null
    /**
     * Last number used for shop codes, read from CommonDB under the key "SHP" and advanced only
     * after the database accepts the new value.
     */
    private var shpLastCode: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpprofile_gpshop)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prepareProgress()
        // The extras must be present, and both codes are later force-unwrapped by reloadTableView
        // and getUploadData.
        this.gpCode = this.intent.extras.getString("gpCode")
        this.prdCode = this.intent.extras.getString("prdCode")
        val gpUsrTyp = this.intent.extras.getString("gpUsrTyp")
        val dbLocked = this.intent.extras.getInt("dbLocked")
        // The add layout stays visible only for user type "GP_GS" with dbLocked not 1; for example
        // "GP_GS" with dbLocked 1 hides it.
        if (gpUsrTyp != "GP_GS" || dbLocked == 1) {
            val addOpLout: LinearLayout = findViewById(R.id.GpPfShpAddOpLout)
            addOpLout.visibility = LinearLayout.GONE
        }

        // Must be loaded before addGpShopInfo runs, since that method unwraps shpLastCode.
        this.shpLastCode = CommonDB(this).getLastCode("SHP")
        this.reloadTableView()
    }

    private fun prepareProgress() {
        val progressView = layoutInflater.inflate(R.layout.dialog_progress, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(progressView)
        // Not cancelable, so the user cannot close it while an upload is running.
        builder.setCancelable(false)
        this.progressBar = builder.create()
    }

    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    override fun onUploadEnd() {
        if (progressBar != null) {
            this.progressBar?.dismiss()
        }
    }

    /**
     * The local save has already happened, so a result exception or a reply that fails to parse
     * shows the "saved, upload error" message rather than a save error.
     */
    override fun onUploadResult(result: ServerResult?) {
        try {
            if (result?.exception != null) {
                this.displaySaveStatus(true, false)
            } else {
                val objFacility = JSONObject(result?.resultValue)
                // Each object in the optional "mst_facility" array is passed with this context to
                // FacilityMstInfo; a missing key skips the loop.
                var arr = JsonParser().getArray(objFacility, "mst_facility")
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val jObj = arr.getJSONObject(i)
                        FacilityMstInfo(jObj, this)
                    }
                }
                // The reply text is parsed a second time for the optional "info_shp" array,
                // handled the same way with ShpInfo.
                val objShp = JSONObject(result?.resultValue)
                arr = JsonParser().getArray(objShp, "info_shp")
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val jObj = arr.getJSONObject(i)
                        ShpInfo(jObj, this)
                    }
                }
                this.displaySaveStatus(true, true)
            }
        } catch (ex: Exception) {
            this.displaySaveStatus(true, false)
        }

    }

    /**
     * (true, true) means saved and uploaded, (true, false) saved but upload failed, and any call
     * with svStatus false shows the error title.
     */
    private fun displaySaveStatus(svStatus: Boolean, uploadStatus: Boolean) {
        val builder = AlertDialog.Builder(this)
        if (svStatus && uploadStatus) {
            builder.setTitle(R.string.cmm_info)
            builder.setMessage(this.resources.getString(R.string.msg_DataSvSucc))
        } else if (svStatus && !uploadStatus) {
            builder.setTitle(R.string.cmm_info)
            builder.setMessage(this.resources.getString(R.string.msg_DataSvUpldErr))
        } else {
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(this.resources.getString(R.string.msg_DataSvErr))
        }

        // Closing the dialog reloads the list from the database, so added rows and deletions
        // appear only after this.
        builder.setPositiveButton(R.string.cmm_ok) { _, _ ->
            val lstTbl = this.findViewById<ListView>(R.id.lstGpPfShpAddTbl)
            lstTbl.requestFocus()
            this.reloadTableView()
        }
        builder.create().show()
    }

    private fun reloadTableView() {
        val facilityDB = FacilityDB(this)
        // Replaces lstShpInfo with a fresh list, which the show and delete actions then search;
        // the adapter is rebuilt each time.
        this.lstShpInfo = facilityDB.getShopInfo(gpCode!!, prdCode!!)
        adptrShpTbl = GPShopTable(this, lstShpInfo!!)
        val shpTblVw = this.findViewById<ListView>(R.id.lstGpPfShpAddTbl)
        shpTblVw.adapter = this.adptrShpTbl
    }

    /**
     * The clicked view's tag holds the shop code; the first matching shop's name and type are
     * shown, and no match shows nothing.
     */
    fun dispGpShopInfo(view: View) {
        for (shp in this.lstShpInfo!!) {
            if (shp.shp_code == view.tag.toString()) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_info)
                builder.setMessage(this.resources.getString(R.string.tvGpPfShpAddHdNm) + " - "
                        + shp.shp_nm + "\n" + this.resources.getString(R.string.tvGpPfShpAddHdTyp)
                        + " - " + shp.shp_typ)

                builder.setPositiveButton(R.string.cmm_ok) { _, _ -> }
                builder.create().show()
                break
            }
        }
    }

    fun addGpShopInfo(view: View) {
        val shpTypCmb = this.findViewById<Spinner>(R.id.cmbGpPfShpAddOpLoutTyp)
        // Position 0 of the type spinner counts as no type chosen.
        if (shpTypCmb.selectedItemPosition == 0) {
            Utilities().displayError(this, this.resources.getString(R.string.msg_GpPfShpAddOpLoutAddTypVald))
            return
        }
        // A missing or blank name puts an error on the field and stops before anything is saved.
        if (this.findViewById<EditText>(R.id.txtGpPfShpAddOpLoutShpNm).text == null || this.findViewById<EditText>(R.id.txtGpPfShpAddOpLoutShpNm).text.toString().isBlank()) {
            if (this.findViewById<EditText>(R.id.txtGpPfShpAddOpLoutShpNm) != null) {
                this.findViewById<EditText>(R.id.txtGpPfShpAddOpLoutShpNm).error = (this.resources.getString(R.string.msg_GpPfShpAddOpLoutAddShpVald))
            }
            return
        }
        val addShp = ShopInfo()
        addShp.gp_code = this.gpCode
        addShp.prd_code = this.prdCode
        // The code joins gpCode, "SHP" and the five-digit value Utilities gives for the number
        // after shpLastCode.
        addShp.shp_code = this.gpCode + "SHP" + Utilities().getNextFiveDigitCode(this.shpLastCode!!)
        addShp.shp_nm = this.findViewById<EditText>(R.id.txtGpPfShpAddOpLoutShpNm).text.toString()
        addShp.shp_typ = shpTypCmb.selectedItem.toString()
        addShp.rec_del = 0
        addShp.rec_dt = Utilities().getCurrentDateTime()
        addShp.upld_stat = 0
        // The inputs are cleared before the save, so typed values are gone even if the save fails.
        this.findViewById<Spinner>(R.id.cmbGpPfShpAddOpLoutTyp).setSelection(0)
        this.findViewById<EditText>(R.id.txtGpPfShpAddOpLoutShpNm).setText(null)
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Relies on a view having focus, which the name field has just after the button press
        // path.
        imm.hideSoftInputFromWindow(this.currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        val facilityDB = FacilityDB(this)
        // addShop must not return -1 and updtLastCode must return 1; only then is the counter
        // advanced and the upload started, and any other outcome shows the save error.
        if (facilityDB.addShop(addShp) != -1) {
            val cmnDB = CommonDB(this)
            if (cmnDB.updtLastCode("SHP", this.shpLastCode!!) == 1) {
                // Keeps the in-memory counter equal to the stored one so the next shop gets the
                // following number.
                this.shpLastCode = this.shpLastCode!! + 1
                this.progressBar?.show()
                val dataUploader = DataUploader(this)
                dataUploader.execute(Constants.uploadURL, this.getUploadData(addShp))
                return
            }
        }
        this.displaySaveStatus(false, false)
    }

    fun delGpShopInfo(view: View) {
        for (shp in this.lstShpInfo!!) {
            if (shp.shp_code == view.tag.toString()) {
                // The shop in lstShpInfo is marked deleted and not uploaded before the user
                // confirms, so "No" or "Cancel" leaves that mark in memory until the next reload
                // replaces the list.
                shp.rec_del = 1
                shp.rec_dt = Utilities().getCurrentDateTime()
                shp.upld_stat = 0
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_info)
                builder.setMessage(this.resources.getString(R.string.msg_GpPfShpAddOpLoutDelShp)
                        + " " + shp.shp_nm)

                builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                    val facilityDB = FacilityDB(this)
                    // Only a return of 1 from delShop counts as success and starts the upload.
                    if (facilityDB.delShop(shp) == 1) {
                        this.progressBar?.show()
                        val dataUploader = DataUploader(this)
                        dataUploader.execute(Constants.uploadURL, this.getUploadData(shp))
                    } else {
                        this.displaySaveStatus(false, false)
                    }
                }
                builder.setNegativeButton(R.string.cmm_no) { _, _ -> }
                builder.setNeutralButton(R.string.cmm_cncl) { _, _ -> }
                builder.create().show()
                break
            }
        }
    }

    /**
     * Builds the upload body by joining text, e.g. facility text F and shop text S give
     * {"mst_facility": [F], "info_shp" : [S]}; the facility part is left out when getFacilityInfo
     * returns null. Both objects are inserted through toString, so each must print as a JSON
     * object for the body to parse.
     */
    private fun getUploadData(shpInfo: ShopInfo): String {
        val cmnDB = CommonDB(this)
        val facilityInfo = cmnDB.getFacilityInfo(gpCode!!, "SHP")
        val strFacilityInfo = facilityInfo?.toString()
        var upldDat = "{"
        if (strFacilityInfo != null) {
            upldDat += "\"mst_facility\""
            upldDat += ": ["
            upldDat += strFacilityInfo
            upldDat += "], "
        }
        upldDat += "\"info_shp\""
        upldDat += " : [$shpInfo"
        upldDat += "]}"

        return upldDat
    }
}
