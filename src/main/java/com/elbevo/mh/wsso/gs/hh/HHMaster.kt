/*
 * Shows the households recorded under one gpCode, lets GS users add a new one stamped with a GPS
 * fix, and refreshes the local copies from the server. onCreate reads the codes from the launching
 * intent, then fills the household spinner from HHDB. Adding a household first writes it locally,
 * advances the last-code counter in CommonDB and then uploads it. The download menu item fetches
 * facility, master and detail data and replaces the matching local rows. Both transfers show the
 * shared non-cancelable progress dialog, which the upload and download end callbacks dismiss.
 */
package com.elbevo.mh.wsso.gs.hh

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.bean.FacilityInfo
import com.elbevo.mh.wsso.gs.bean.InstMasterInfo
import com.elbevo.mh.wsso.gs.hh.bean.HHDetailInfo
import com.elbevo.mh.wsso.gs.hh.bean.HHMasterInfo
import com.elbevo.mh.wsso.gs.hh.data.HHDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataDownloader
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.DownloadHelper
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.InstMstInfo
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import java.util.ArrayList

import org.json.JSONObject

class HHMaster : AppCompatActivity(), LocationListener, UploadHelper, DownloadHelper {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private val LOC_REQ_CODE = 8822
    private var gpCode: String? = null
    private var prdCode: String? = null
    private var gpUsrTyp: String? = null
    private var lstHHMasterInfo: ArrayList<HHMasterInfo>? = null
    private var adptrCmbHHNo: ArrayAdapter<String>? = null
    /**
     * Last household number used, read from CommonDB under "HHD"; addHHMstClicked builds the next
     * inst_code from it and advances it only after both the insert and the counter update succeed.
     */
    private var hhLastCode: Int? = 0
    /**
     * Starts true so onResume does nothing until getUserLocation has actually found the GPS
     * provider off.
     */
    private var isGPSOn = true
    /**
     * Set when checkPermission starts and cleared only when the user agrees to open location
     * settings, so onResume retries the fix just once, on return from those settings.
     */
    private var isLocChk = false
    private var progressBar: AlertDialog? = null
    /**
     * Latest fix from onLocationChanged; stays null until the first fix arrives.
     */
    private var location: Location? = null
    private var dbLocked: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hh_master)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Built before any menu action or button can show it.
        prepareProgress()
        // Get all the values sent through the intent
        gpCode = intent.extras.getString("gpCode")
        prdCode = intent.extras.getString("prdCode")
        gpUsrTyp = intent.extras.getString("gpUsrTyp")
        dbLocked = intent.extras.getInt("dbLocked")

        // Get last household code
        hhLastCode = CommonDB(this).getLastCode("HHD")
        dispTotData()

        // Reload house holds list
        reloadHHMst()

        // Check GPS permission for GS users
        if (gpUsrTyp == "GP_GS") {
            // Non-GS users never request location, so isGPSOn stays true for them and onResume
            // never starts updates.
            checkPermission()
        }
    }

    /**
     * GS users hide the totals panel and keep the add-household panel; other users get the
     * reverse, plus a count of detail rows for prdCode.
     */
    private fun dispTotData() {
        if (gpUsrTyp == "GP_GS") {
            val loutHHTotData = findViewById<LinearLayout>(R.id.loutHHTotData)
            loutHHTotData.visibility = View.GONE
        } else {
            val loutHhdNew = findViewById<LinearLayout>(R.id.loutHhdNew)
            loutHhdNew.visibility = View.GONE
            val tvHHTotData = findViewById<TextView>(R.id.tvHHTotData)
            tvHHTotData.text = "${resources.getString(R.string.tvHHTotData)} " + HHDB(this).getDataCount(prdCode!!)
        }
    }

    /**
     * Non-cancelable so the user cannot close it mid-transfer; only onUploadEnd and onDownloadEnd
     * dismiss it.
     */
    private fun prepareProgress() {
        val sp = AlertDialog.Builder(this)
        sp.setView(layoutInflater.inflate(R.layout.dialog_progress, null))
        sp.setCancelable(false)
        progressBar = sp.create()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cmm_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.mnuDownload) {

            // Checks for pending data in database, if so prompt message to confirm.
            if (CommonDB(this).isMstInstPending(gpCode!!, "HHD") || CommonDB(this).isDtlInstPending(prdCode!!, "info_hh", "hh_code")) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_warn)
                builder.setMessage(resources.getString(R.string.msg_PendingUpldErr))

                builder.setPositiveButton(R.string.cmm_yes) { dialog, which ->
                    // Show Progress Dialog
                    progressBar?.show()

                    // The endpoint depends only on the user type; the request body is identical in
                    // both cases.
                    if (gpUsrTyp == "GP_GS") {
                        DataDownloader(this@HHMaster).execute(Constants.downloadURLGS, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"HHD\"}")
                    } else {
                        DataDownloader(this@HHMaster).execute(Constants.downloadURLGH, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"HHD\"}")
                    }
                }

                // Declining leaves local data untouched and starts no download.
                builder.setNegativeButton(R.string.cmm_no) { dialog, which ->
                }
                val alert = builder.create()
                alert.show()
            } else {
                // Show Progress Dialog
                progressBar?.show()

                if (gpUsrTyp == "GP_GS") {
                    DataDownloader(this).execute(Constants.downloadURLGS, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"HHD\"}")
                } else {
                    DataDownloader(this).execute(Constants.downloadURLGH, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"HHD\"}")
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Stops the GPS fixes that getUserLocation asked for.
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    override fun onResume() {
        if (!isGPSOn && !isLocChk) {
            getUserLocation()
        }
        super.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Lets the transfer helpers check connectivity; returns null when no network is active.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        return (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Runs after the household row is already stored locally, so every outcome reports it as saved
     * and only the upload flag varies.
     */
    override fun onUploadResult(data: ServerResult?) {
        if (data?.exception == null) {
            try {
                val objMst = JsonParser().getArray(JSONObject(data?.resultValue), "mst_facility")
                // Save the Master Info in local
                if (objMst != null) {
                    val totalCount = objMst.length()
                    for (i in 0 until totalCount) {
                        val jsonObjectInfo = objMst.getJSONObject(i)
                        // The constructed object is discarded; any effect comes from the
                        // constructor itself.
                        FacilityMstInfo(jsonObjectInfo, this)
                    }
                }

                // Save the Master Detail in local
                val objDtl = JsonParser().getArray(JSONObject(data?.resultValue), "mst_inst")
                if (objDtl != null) {
                    val totalCount = objDtl.length()
                    for (i in 0 until totalCount) {
                        val jsonObjectInfo = objDtl.getJSONObject(i)
                        InstMstInfo(jsonObjectInfo, this)
                    }
                }

                displaySaveStatus(true, true)

            } catch (e: Exception) {
                // Parsing errors on the reply count as a failed upload, not a failed local save.
                displaySaveStatus(true, false)
            }
        } else {
            displaySaveStatus(true, false)
        }
    }

    /**
     * Three outcomes: saved and uploaded, saved but not uploaded, or not saved at all (from a
     * failed local insert). Every case reloads the spinner on OK.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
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
        builder.setPositiveButton(R.string.cmm_ok) { dialog, which ->
            reloadHHMst()
        }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Each section is applied only when present in the reply; an absent section leaves its local
     * rows as they are. The sections are written one after another, so an exception in a later one
     * leaves earlier ones already applied.
     */
    override fun onDownloadResult(data: ServerResult?) {
        if (data?.exception == null) {
            try {
                // mst_facility is read here as a single object, while the upload path reads it as
                // an array.
                val objMst = JsonParser().getObject(JSONObject(data?.resultValue), "mst_facility")
                if (objMst != null) {
                    CommonDB(this).updtFacilityInfo(FacilityInfo(objMst))
                }

                val objDtlAll = JsonParser().getArray(JSONObject(data?.resultValue), "mst_inst")
                if (objDtlAll != null) {
                    val lstInstMstInfo: ArrayList<InstMasterInfo> = ArrayList()
                    val totalCount = objDtlAll.length()
                    for (i in 0 until totalCount) {
                        val jsonObjectInfo: JSONObject = objDtlAll.getJSONObject(i)
                        lstInstMstInfo.add(InstMasterInfo(jsonObjectInfo))
                    }
                    // Old household master rows for this gpCode are deleted only after the whole
                    // array has parsed, then replaced with the new list.
                    CommonDB(this).delMstInfo(gpCode!!, "HHD")
                    CommonDB(this).addMstInfo(lstInstMstInfo)
                }

                val objDtlData = JsonParser().getArray(JSONObject(data?.resultValue), "info_hh")
                if (objDtlData != null) {
                    val lstHhDtlInfo: ArrayList<HHDetailInfo> = ArrayList()
                    val totalCount = objDtlData.length()
                    for (i in 0 until totalCount) {
                        val jsonObjectInfo: JSONObject = objDtlData.getJSONObject(i)
                        lstHhDtlInfo.add(HHDetailInfo(jsonObjectInfo))
                    }
                    // Detail rows for the whole period are cleared and re-added one by one from
                    // the reply.
                    HHDB(this).deleteHhDtlInfo(prdCode!!)
                    for (hhDtlInfo in lstHhDtlInfo) {
                        HHDB(this).addHHDtlInfo(hhDtlInfo)
                    }
                }

                // Downloaded data can change the last code, so the counter is re-read before new
                // households are numbered.
                hhLastCode = CommonDB(this).getLastCode("HHD")
                reloadHHMst()
            } catch (e: Exception) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_err)
                builder.setMessage(resources.getString(R.string.msg_NetwrkDataErr))
                builder.setPositiveButton(R.string.cmm_ok) { dialog, which ->
                }
                val alert = builder.create()
                alert.show()
            }
        } else {
            // A non-null exception from the transfer means the request itself failed, not the
            // parsing.
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_NetwrkErr))
            builder.setPositiveButton(R.string.cmm_ok) { dialog, which ->
            }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Bound as a click handler, so the View parameter is required but unused.
     */
    @Suppress("UNUSED_PARAMETER")
    fun addHHDtlClicked(view: View) {
        // Check defined household
        val hhCode = getHHCode()
        // Null when the list is empty or nothing in the spinner matches.
        if (hhCode != null) {
            val intent = Intent(this, HHDetails::class.java)
            intent.putExtra("prdCode", prdCode)
            intent.putExtra("hhCode", hhCode)
            intent.putExtra("gpCode", gpCode)
            intent.putExtra("titlName", (findViewById<Spinner>(R.id.cmbHHNo)).selectedItem.toString())
            intent.putExtra("gpUsrTyp", gpUsrTyp)
            // Passed through unchanged so the detail screen sees the same lock state.
            intent.putExtra("dbLocked", dbLocked)
            startActivity(intent)
        } else {
            Utilities().displayError(this, resources.getString(R.string.msg_HHSelNmErr))
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun addHHMstClicked(view: View) {
        // The label keeps its placeholder until onLocationChanged rewrites it, and that method
        // sets location first, so passing this check is what makes location safe to read below.
        if ((findViewById<TextView>(R.id.tvHHLatLong)).text.trim() == resources.getString(R.string.msg_locationViewer).trim()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_GPSDisableIsse))
            builder.setPositiveButton(R.string.cmm_ok) { dialog, which ->
                checkPermission()
            }
            val alert = builder.create()
            alert.show()
        } else if ((findViewById<EditText>(R.id.txtHHNo)).text == null || (findViewById<EditText>(R.id.txtHHNo)).text.toString().isBlank()) {
            findViewById<EditText>(R.id.txtHHNo)?.error = resources.getString(R.string.msg_HHAddNmErr)
        } else {
            // Set the Master Values into the model
            var hhMasterInfo = HHMasterInfo()
            hhMasterInfo.gp_code = gpCode
            // Code is gpCode, then "HHD", then a five-digit value derived from hhLastCode.
            hhMasterInfo.inst_code = gpCode + "HHD" + Utilities().getNextFiveDigitCode(hhLastCode!!)
            hhMasterInfo.inst_nm = (findViewById<EditText>(R.id.txtHHNo)).text.toString()
            // Coordinates go through the same getLocationData formatting that the on-screen label
            // uses.
            hhMasterInfo.inst_lat = Utilities().getLocationData(location!!.latitude.toString())
            hhMasterInfo.inst_long = Utilities().getLocationData(location!!.longitude.toString())
            hhMasterInfo.rec_dt = Utilities().getCurrentDateTime()
            // Zero marks the row as not yet uploaded.
            hhMasterInfo.upld_stat = 0

            // Hide Keypad
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            val ret = HHDB(this).addHHMstInfo(hhMasterInfo)
            // If household added successfully, update last household code
            if (ret != -1 && CommonDB(this).updtLastCode("HHD", hhLastCode!!) == 1) {
                hhLastCode = hhLastCode!! + 1
                (findViewById<EditText>(R.id.txtHHNo)).setText(null)
                // Reset Focus
                findViewById<EditText>(R.id.txtHHNo).clearFocus()
                // Show Progress Dialog
                progressBar?.show()
                // Save data into online
                DataUploader(this@HHMaster).execute(Constants.uploadURL, getUploadData(hhMasterInfo))
            } else {
                displaySaveStatus(false, false)
            }
        }
    }

    /**
     * Rebuilds the adapter on each call so the spinner and the total reflect the current rows in
     * HHDB for gpCode.
     */
    private fun reloadHHMst() {
        // Get household list
        lstHHMasterInfo = HHDB(this).getHHMstInfo(gpCode!!)
        // Set household list
        adptrCmbHHNo = ArrayAdapter(this, R.layout.spinner_item)
        for (itemResult in lstHHMasterInfo!!) {
            adptrCmbHHNo?.add(itemResult.inst_nm)
        }
        (findViewById<Spinner>(R.id.cmbHHNo)).adapter = adptrCmbHHNo
        // Update House holds count
        val tvHHTot = findViewById<TextView>(R.id.tvHHTot)
        tvHHTot.text = "${resources.getString(R.string.tvHHTot)} ${lstHHMasterInfo!!.size}"
    }

    /**
     * Matches by display name against the spinner selection; with duplicate names the first row in
     * list order wins.
     */
    private fun getHHCode(): String? {
        for (itemResult in lstHHMasterInfo!!) {
            if (itemResult.inst_nm == (findViewById<Spinner>(R.id.cmbHHNo)).selectedItem) {
                return itemResult.inst_code
            }
        }
        return null
    }

    private fun checkPermission() {
        isLocChk = true
        // Below API 23 the permission is granted at install time, so the fix is requested
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION"), LOC_REQ_CODE)
            } else {
                getUserLocation()
            }
        } else {
            getUserLocation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == LOC_REQ_CODE) {
            // Only the first result is checked; an empty array, as on a cancelled request, does
            // nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUserLocation()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Utilities().displayError(this, resources.getString(R.string.msg_GPSDisableIsse))
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        val mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getting GPS status
        isGPSOn = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // With GPS off, choosing yes clears isLocChk so onResume retries after the settings
        // screen; choosing no leaves isLocChk set and nothing retries.
        if (!isGPSOn) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_GpsOff))
            builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                isLocChk = false
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            builder.setNegativeButton(R.string.cmm_no) { _, _ ->
            }
            val alert: AlertDialog = builder.create()
            alert.show()
        } else {
            // Asks for a fix at most every second with no minimum distance; onDestroy removes
            // these updates.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this)
        }
    }

    /**
     * Each new fix replaces the previous one and updates the label that addHHMstClicked checks.
     */
    override fun onLocationChanged(location: Location?) {
        this.location = location
        // Update Location View
        findViewById<TextView>(R.id.tvHHLatLong).text = "${resources.getString(R.string.cmm_location)} ${Utilities().getLocationData(location!!.latitude.toString())}, ${Utilities().getLocationData(location.longitude.toString())}"
    }

    /**
     * Embeds the toString text of the facility and household beans. With facility info the body is
     * {"mst_facility": [facility], "mst_inst" : [household]}; without it the first key is omitted.
     */
    private fun getUploadData(hhMasterInfo: HHMasterInfo): String {
        val facilityInfo = CommonDB(this).getFacilityInfo(gpCode!!, "HHD")
        var facilityData: String? = null
        if (facilityInfo != null) {
            facilityData = facilityInfo.toString()
        }

        return "{${if (facilityData == null) "" else "\"mst_facility\": [${facilityData}], "}\"mst_inst\" : [${hhMasterInfo}]}"
    }

    /**
     * Required by LocationListener; provider changes are picked up only through getUserLocation
     * and onResume.
     */
    override fun onProviderDisabled(provider: String?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
