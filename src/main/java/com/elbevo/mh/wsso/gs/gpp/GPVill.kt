/*
 * Shows the villages of one GP and period from the local database in a list, and lets a permitted
 * user add a village or mark one deleted. Each change is written locally first and then sent to
 * the server through DataUploader. The activity is its own UploadHelper: onUploadEnd closes the
 * progress dialog, and onUploadResult builds FacilityMstInfo and VlInfo objects from the returned
 * arrays. Every path ends in displaySaveStatus, whose OK button reloads the list from the
 * database. vlLastCode is the village code counter: it is read on start and advanced only after a
 * successful insert.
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
import android.widget.LinearLayout
import android.widget.ListView

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.gpp.adapter.GPVillTable
import com.elbevo.mh.wsso.gs.gpp.bean.VillInfo
import com.elbevo.mh.wsso.gs.gpp.data.FacilityDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.VlInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import kotlinx.android.synthetic.main.activity_gpprofile_gpvill.*

import org.json.JSONObject

class GPVill : AppCompatActivity(), UploadHelper {

    /**
     * A dialog that cannot be cancelled, shown while an upload runs and closed by onUploadEnd.
     */
    private var progressBar: AlertDialog? = null

    private var gpCode: String? = null
    private var prdCode: String? = null
    /**
     * The last village counter value from CommonDB, used by addVillage to build the next vl_code.
     */
    private var vlLastCode: Int? = 0

    /**
     * Holds the rows on display, so the click handlers can find a village by the tag of the
     * clicked view.
     */
    private var lstVillInfo: ArrayList<VillInfo>? = null
    private var adptrVlWd: BaseAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpprofile_gpvill)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        prepareProgress()

        gpCode = intent.extras!!.getString("gpCode")
        prdCode = intent.extras!!.getString("prdCode")
        // The add panel stays visible only when the user type is "GP_GS" and dbLocked is not 1.
        // For example, "GP_GS" with dbLocked 1 hides it.
        if (intent.extras!!.getString("gpUsrTyp") != "GP_GS" ||
                intent.extras!!.getInt("dbLocked") == 1) {
            val layGpVillAdd : LinearLayout = findViewById(R.id.GpPfVlAddOpLout)
            layGpVillAdd.visibility = View.GONE
        }
        // Read before any add, so that the first new code follows the stored counter.
        vlLastCode = CommonDB(this).getLastCode("VIL")

        reloadTableView()
    }

    private fun prepareProgress() {
        val builder = AlertDialog.Builder(this)
        builder.setView(layoutInflater.inflate(R.layout.dialog_progress, null))
        // Cancelling is off, so the user cannot close the dialog while the upload runs.
        builder.setCancelable(false)
        progressBar = builder.create()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun getActiveNetworkInfo(): NetworkInfo? {
        val cManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cManager.activeNetworkInfo
    }

    override fun onUploadEnd() {
        if (progressBar != null) progressBar!!.dismiss()
    }

    override fun onUploadResult(data: ServerResult?) {
        // The local save has already succeeded by this point, so a missing result or an exception
        // still reports "saved" with "not uploaded".
        if (data == null || data.exception != null) {
            displaySaveStatus(true, false)
        } else {
            var diSucc = false
            try {
                // Both arrays are read from resultValue, and either may be absent. Any parse error
                // jumps to the catch, which leaves diSucc false and reports an upload error.
                var jsonObj = JsonParser().getArray(JSONObject(data.resultValue), "mst_facility")
                if (jsonObj != null) {
                    for (i in 0 until jsonObj.length()) {
                        FacilityMstInfo(jsonObj.getJSONObject(i), this)
                    }
                }
                jsonObj = JsonParser().getArray(JSONObject(data.resultValue), "info_vl")
                if (jsonObj != null) {
                    for (i in 0 until jsonObj.length()) {
                        VlInfo(jsonObj.getJSONObject(i), this)
                    }
                }

                diSucc = true
            } catch (ex: Exception) { }

            displaySaveStatus(true, diSucc)
        }
    }

    private fun reloadTableView() {
        // Both codes come from the intent extras. The adapter and lstVillInfo are replaced
        // together, so the click handlers always search the rows on display.
        val gpVills = FacilityDB(this).getVillInfo(gpCode!!, prdCode!!)

        lstVillInfo = gpVills
        adptrVlWd = GPVillTable(this, gpVills)
        val lstVill : ListView = findViewById(R.id.lstGpPfVlAddTbl)
        lstVill.adapter = adptrVlWd
    }

    fun dispGpVillInfo(view: View) {
        for (vill in lstVillInfo!!) {
            // The row view's tag must hold the village code. Only the first matching village is
            // shown.
            if (vill.vl_code == view.tag.toString()) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_info)
                builder.setMessage(resources.getString(R.string.txtGpPfVlAddOpLoutVlNm) + " - " +
                        vill.vl_nm + "\n" +
                        resources.getString(R.string.txtGpPfVlAddOpLoutVlWd) + " - " +
                        vill.vl_wd_no)
                builder.setPositiveButton(R.string.cmm_ok) { _, _ -> }
                builder.create().show()

                break
            }
        }
    }

    fun delGpVillInfo(view: View) {
        for (vill in lstVillInfo!!) {
            if (vill.vl_code == view.tag.toString()) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_info)
                builder.setMessage(resources.getString(R.string.msg_GpPfVlAddOpLoutDelVl) + " " +
                        vill.vl_nm)
                // Only "yes" deletes. "No" and "cancel" just close the dialog.
                builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                    delVillage(vill)
                }
                builder.setNegativeButton(R.string.cmm_no) { _, _ -> }
                builder.setNeutralButton(R.string.cmm_cncl) { _, _ -> }
                builder.create().show()

                break
            }
        }
    }

    fun addGpVillInfo(view: View) {
        // The name is checked before the ward, so only the first empty field gets an error mark.
        if (txtGpPfVlAddOpLoutVlNm.text == null ||
                txtGpPfVlAddOpLoutVlNm.text.toString().isBlank()) {
            txtGpPfVlAddOpLoutVlNm.error = resources.getString(R.string.msg_GpPfVlAddOpLoutVlNmVald)
        } else if (txtGpPfVlAddOpLoutVlWd.text == null ||
                txtGpPfVlAddOpLoutVlWd.text.toString().isBlank()) {
            txtGpPfVlAddOpLoutVlWd.error = resources.getString(R.string.msg_GpPfVlAddOpLoutVlWdVald)
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_info)
            builder.setMessage(resources.getString(R.string.msg_GpPfVlAddOpLoutAddVl) +
                    " " + txtGpPfVlAddOpLoutVlNm.text.toString())
            builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                addVillage(txtGpPfVlAddOpLoutVlNm.text.toString(),
                        txtGpPfVlAddOpLoutVlWd.text.toString().toInt())

                // The inputs are cleared only after a confirmed add. The keyboard is then hidden
                // from the focused view.
                txtGpPfVlAddOpLoutVlNm.setText(null)
                txtGpPfVlAddOpLoutVlWd.setText(null)

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS)
            }
            builder.setNegativeButton(R.string.cmm_no) { _, _ -> }
            builder.setNeutralButton(R.string.cmm_cncl) { _, _ -> }
            builder.create().show()
        }
    }

    private fun addVillage(villName: String, wrdNo: Int) {
        val info = VillInfo().apply {
            gp_code = gpCode
            prd_code = prdCode
            // The code is gpCode, then "VIL", then the five-digit value getNextFiveDigitCode
            // builds from the counter. This keeps codes unique per GP as long as the counter
            // advances.
            vl_code = "$gpCode" + "VIL" + Utilities().getNextFiveDigitCode(vlLastCode!!)
            vl_nm = villName
            vl_wd_no = wrdNo
            rec_del = 0
            rec_dt = Utilities().getCurrentDateTime()
            upld_stat = 0
        }

        // The insert must not return -1, and the counter update must change exactly one row. Only
        // then is the in-memory counter raised, which keeps it in step with CommonDB.
        if (FacilityDB(this).addVillage(info) != -1 &&
                CommonDB(this).updtLastCode("VIL", vlLastCode!!) == 1) {
            vlLastCode = vlLastCode!! + 1

            // Shown before the upload starts. onUploadEnd dismisses it.
            progressBar?.show()

            val uploader = DataUploader(this)
            // On a local failure nothing is uploaded, and the error dialog appears instead.
            uploader.execute(Constants.uploadURL, getUploadData(info))
        } else {
            displaySaveStatus(false, false)
        }
    }

    private fun delVillage(villInfo: VillInfo) {
        // This is a soft delete: the row is flagged rec_del 1 and set back to upld_stat 0, so it
        // is sent to the server again.
        villInfo.rec_del = 1
        villInfo.rec_dt = Utilities().getCurrentDateTime()
        villInfo.upld_stat = 0

        // Exactly one changed row counts as success. Any other count skips the upload.
        if (FacilityDB(this).delVillage(villInfo) == 1) {
            progressBar?.show()

            val uploader = DataUploader(this)
            uploader.execute(Constants.uploadURL, getUploadData(villInfo))
        } else {
            displaySaveStatus(false, false)
        }
    }

    private fun displaySaveStatus(isSaved : Boolean, isUploaded: Boolean) {
        val builder = AlertDialog.Builder(this)
        // saved and uploaded gives the success message, saved only gives the upload-error message,
        // and anything else gives a save error.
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
        builder.setPositiveButton(R.string.cmm_ok) { _, _ ->
            val lstVill : ListView = findViewById(R.id.lstGpPfVlAddTbl)
            lstVill.requestFocus()

            // Reloading after OK shows the database state, including added or soft-deleted rows.
            reloadTableView()
        }
        builder.create().show()
    }

    private fun getUploadData(villInfo: VillInfo) : String {
        // Facility info for this GP and "VIL" is sent with the village when CommonDB has it.
        val facilityInfo = CommonDB(this).getFacilityInfo(gpCode!!, "VIL")
        val strFacilityInfo = facilityInfo?.toString()

        // The result is {"mst_facility": [F], "info_vl" : [V]}, or {"info_vl" : [V]} when no
        // facility info exists. Here F and V are the objects' toString output.
        return "{" + (if (strFacilityInfo == null) "" else
                    "\"mst_facility\": [$strFacilityInfo], ") +
                "\"info_vl\" : [" + villInfo.toString() + "]" +
                "}"
    }
}
