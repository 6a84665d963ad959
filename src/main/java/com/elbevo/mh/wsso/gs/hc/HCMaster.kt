/*
 * Runs the health center screen for one GP and period, using the gpCode, prdCode, gpUsrTyp and
 * dbLocked extras it is started with. On creation it reads the last used HLC code, shows either
 * the new-record panel (GP_GS users) or a total count, and fills a spinner from local master rows;
 * GP_GS users also start the permission and GPS flow. Adding a record needs a GPS fix from
 * onLocationChanged, saves the row locally, advances the last code, then uploads it through
 * DataUploader, whose callbacks show a status dialog. The menu download replaces local master and
 * detail rows with server data and refreshes the spinner.
 */
package com.elbevo.mh.wsso.gs.hc

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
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
import com.elbevo.mh.wsso.gs.hc.bean.HCDetailInfo
import com.elbevo.mh.wsso.gs.hc.bean.HCMasterInfo
import com.elbevo.mh.wsso.gs.hc.data.HCDB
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

/**
 * Acts as its own LocationListener and as the UploadHelper/DownloadHelper target, so GPS fixes
 * arrive in onLocationChanged and the server replies arrive in onUploadResult and
 * onDownloadResult.
 */
class HCMaster : AppCompatActivity(), LocationListener, UploadHelper, DownloadHelper {

    // ************************* Private data members ********************//
    private val LOC_REQ_CODE = 8822 // Location permission code
    /**
     * Non-cancelable dialog built once in prepareProgress; it is shown before each upload or
     * download and closed only in onUploadEnd or onDownloadEnd.
     */
    private var progressBar: AlertDialog? = null
    /**
     * Backs the spinner; getCurHCCode maps the selected name back to an inst_code through this
     * list.
     */
    private var lstHCMasterInfo: ArrayList<HCMasterInfo>? = null
    private var adptrCmbHCNm: ArrayAdapter<String>? = null
    /**
     * Last used sequence number for HLC codes; the next record code is built from it, it goes up
     * by one only after the DB update reports success, and it is re-read after each download.
     */
    private var hcLastCode: Int? = 0
    private var gpCode: String ? = null
    private var prdCode: String ? = null
    private var gpUsrTyp : String ? = null
    /**
     * Set when checkPermission starts a location attempt and cleared only when the user agrees to
     * open location settings; together with isGPSOn it decides whether onResume retries.
     */
    private var isLocChk = false
    /**
     * Latest GPS fix, null until onLocationChanged runs; addHCMstClicked reads it with !! and
     * relies on the location label check to stop it before a fix arrives.
     */
    private var location : Location? = null
    /**
     * Starts true so onResume does nothing until getUserLocation has actually found the GPS
     * provider off.
     */
    private var isGPSOn = true
    /**
     * Only passed on to HCDetails; getInt gives 0 when the extra is absent.
     */
    private var dbLocked: Int? = 0
    //******************************************************************//

    // ******************************* Activity life cycle *****************//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hc_master)
        // The back arrow shown here is handled by onSupportNavigateUp.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Built first because every download and upload path calls progressBar?.show().
        prepareProgress()

        // Read values passed in the intent
        gpCode = intent!!.extras!!.getString("gpCode")
        prdCode = intent!!.extras!!.getString("prdCode")
        gpUsrTyp = intent!!.extras!!.getString("gpUsrTyp")
        dbLocked = intent!!.extras!!.getInt("dbLocked")

        // Get Last Code
        hcLastCode = CommonDB(this).getLastCode("HLC")

        // Display total HC data
        dispTotData()

        // Display HC Name
        dispHCNames()

        // If gp_user_type is GP Staff, get the user location
        if (gpUsrTyp == "GP_GS")
            // Only GP_GS users need a fix, matching dispTotData showing the new-record panel only
            // to them.
            checkPermission()
    }

    // Stops the GPS fixes that getUserLocation asked for.
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    override fun onResume()
    {
        // Get the Location
        if(!isGPSOn && !isLocChk)
            // Both flags are false only after getUserLocation found GPS off and the user pressed
            // Yes to open settings, so this retries once they come back; pressing No leaves
            // isLocChk true and no retry happens.
            getUserLocation()
        super.onResume()
    }

    // ******************************************************************************************* //

    // *************************** Menu ****************************************************** //
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Of this menu only mnuDownload is handled below.
        menuInflater.inflate(R.menu.cmm_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Download Data
        if(item!!.itemId == R.id.mnuDownload) {

            // If master data or details data are pending
            if(CommonDB(this).isMstInstPending(gpCode!!, "HLC")
                || CommonDB(this).isDtlInstPending(prdCode!!, "info_hlc", "hlc_code")){
                // Pending local rows would be lost, because a successful download deletes and
                // replaces master and detail rows, so the user must confirm first; No does
                // nothing.
                val dialogCnfm = android.support.v7.app.AlertDialog.Builder(this)
                dialogCnfm.setTitle(R.string.cmm_warn)
                dialogCnfm.setMessage(resources.getString(R.string.msg_PendingUpldErr))
                dialogCnfm.setPositiveButton(R.string.cmm_yes) { _: DialogInterface, _: Int ->
                    progressBar?.show()
                    if (gpUsrTyp == "GP_GS") {
                        // GP_GS users download from downloadURLGS and others from downloadURLGH;
                        // the body is a JSON string holding gp_code, prd_code and faci_code HLC.
                        DataDownloader(this).execute(
                            Constants.downloadURLGS,
                            "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"HLC\"}"
                        )
                    } else {
                        DataDownloader(this).execute(
                            Constants.downloadURLGH,
                            "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"HLC\"}"
                        )
                    }
                }
                dialogCnfm.setNegativeButton(R.string.cmm_no) { _: DialogInterface, _: Int -> }
                dialogCnfm.create().show()
            }
            else {
                // Nothing pending: the same request as the confirm branch is sent without asking.
                progressBar?.show()
                if (gpUsrTyp == "GP_GS") {
                    DataDownloader(this).execute(
                        Constants.downloadURLGS,
                        "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"HLC\"}"
                    )
                } else {
                    DataDownloader(this).execute(
                        Constants.downloadURLGH,
                        "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"HLC\"}"
                    )
                }
            }
        }
        // Always falls through to super, so other items get default handling.
        return super.onOptionsItemSelected(item)
    }

    // *********************************************************************************** //

    // Handle Title Bar Back Button
    override fun onSupportNavigateUp(): Boolean {
        // The title bar back arrow behaves like the device back button.
        onBackPressed()
        return true
    }

    // Get Active Network Info
    override fun getActiveNetworkInfo(): NetworkInfo?
        {
            // Network query required by the helper interfaces; returns null when there is no
            // active default network.
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo
        }

    // Display Total HC Data
    private fun dispTotData() {
        // GP_GS users see only the new-record panel; other users see only the count of HC data for
        // prdCode.
        if (gpUsrTyp == "GP_GS") {
            val loutHcTotData = findViewById<LinearLayout>(R.id.loutHcTotData)
            loutHcTotData.visibility = View.GONE
        } else {
            val loutHlcNew = findViewById<LinearLayout>(R.id.loutHlcNew)
            loutHlcNew.visibility = View.GONE
            val tvHcTotData = findViewById<TextView>(R.id.tvHcTotData)
            // The count comes from HCDB.getDataCount for the current period.
            tvHcTotData.text =
                resources.getString(R.string.tvHcTotData) + " " + HCDB(this).getDataCount(prdCode!!)
        }
    }

    // Upload Process
    override fun onUploadEnd() {
        // Closes the progress dialog whatever the outcome.
        progressBar?.dismiss()
    }

    override fun onUploadResult(data: ServerResult?) {
        // A result without an exception is treated as a server reply; any parse failure below
        // lands in the catch and is shown as saved locally but not uploaded.
        if (data?.exception == null) {
            try {

                // Parse Facility Master Data
                val fchArr =
                    JsonParser().getArray(JSONObject(data?.resultValue), "mst_facility")
                if (fchArr != null) {
                    for (i in 0 until fchArr.length()) {
                        // The instance is not kept; only what its constructor does with the JSON
                        // element and the context has an effect.
                        FacilityMstInfo(fchArr.getJSONObject(i),this)
                    }
                }

                // Parse HealthCenter Master Info
                val instMstArr = JsonParser().getArray(
                    JSONObject(data?.resultValue),
                    "mst_inst"
                )
                if (instMstArr != null) {
                    for (i in 0 until instMstArr.length()) {
                        InstMstInfo(instMstArr.getJSONObject(i),this)
                    }
                }

                // Reaching here means the row was saved locally and the reply parsed, so both
                // flags are true.
                displaySaveStatus(true, true)
            } catch (e: Exception) {
                displaySaveStatus(true, false)
            }
        } else displaySaveStatus(true, false)
    }

    // Download Process
    override fun onDownloadEnd() {
        // Closes the progress dialog whatever the outcome.
        progressBar?.dismiss()
    }

    override fun onDownloadResult(data: ServerResult?) {
        // Each section below is optional: a missing key leaves that part of local data as it was.
        if (data?.exception == null) {
            try {

                // Parse Facility Master Info
                val facilityObj = JsonParser().getObject(
                    JSONObject(data?.resultValue),
                    "mst_facility"
                )
                if (facilityObj != null)
                    // A single object is read under mst_facility here, while the upload reply
                    // reads mst_facility as an array.
                    CommonDB(this).updtFacilityInfo(FacilityInfo(facilityObj))

                // Parse Health Center Master Info
                val instMstArr = JsonParser().getArray(
                    JSONObject(data?.resultValue),
                    "mst_inst"
                )
                if (instMstArr != null) {
                    // All elements are parsed before delMstInfo runs, so a bad element throws into
                    // the catch while the old master rows still exist.
                    val lstHlcMstInfo: ArrayList<InstMasterInfo> = ArrayList()
                    for (i in 0 until instMstArr.length()) {
                        lstHlcMstInfo.add(InstMasterInfo(instMstArr.getJSONObject(i)))
                    }

                    // Add to DB
                    CommonDB(this).delMstInfo(gpCode!!, "HLC")
                    // Delete then add replaces every HLC master row of this GP with the downloaded
                    // set.
                    CommonDB(this).addMstInfo(lstHlcMstInfo)
                }

                // Parse Health Center Details Info
                val hlcDtlArr = JsonParser().getArray(
                    JSONObject(data?.resultValue),
                    "info_hlc"
                )
                if (hlcDtlArr != null) {
                    val lstHCDtlInfo: ArrayList<HCDetailInfo> = ArrayList()
                    for (i in 0 until hlcDtlArr.length()) {
                        lstHCDtlInfo.add(HCDetailInfo(hlcDtlArr.getJSONObject(i)))
                    }
                    // Same order for details: the whole list is parsed, then every detail row of
                    // prdCode is deleted and the new ones are inserted one at a time.
                    HCDB(this).deleteHcDtlInfo(prdCode!!)
                    for(hcDtlInfo in lstHCDtlInfo)
                        HCDB(this).addHcDtlInfo(hcDtlInfo)
                }
                // Downloaded rows may change the stored last code, so it is re-read before any new
                // record is numbered.
                hcLastCode = CommonDB(this).getLastCode("HLC")

                // Display HC master data
                dispHCNames()
            } catch (e: Exception) {
                // Network data error
                val builder = AlertDialog.Builder(this)
                // Parsing or a DB step failed; sections already applied before the failure stay
                // applied.
                builder.setTitle(R.string.cmm_err)
                builder.setMessage(resources.getString(R.string.msg_NetwrkDataErr))
                builder.setPositiveButton(R.string.cmm_ok) { _: DialogInterface, _: Int -> }
                builder.create().show()
            }
        } else {
            // Network error
            val builder = AlertDialog.Builder(this)
            // The downloader reported an exception, so no local data was touched.
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_NetwrkErr))
            builder.setPositiveButton(R.string.cmm_ok) { _: DialogInterface, _: Int -> }
            builder.create().show()
        }
    }

    // Prepare Progress
    private fun prepareProgress() {
        // Progress Bar
        val progressView = layoutInflater.inflate(R.layout.dialog_progress, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(progressView)
        // Not cancelable, so the user cannot close it while a request runs; only the End callbacks
        // close it.
        builder.setCancelable(false)
        progressBar = builder.create()
    }

    // Get HC Names from DB and display in drop down
    private fun dispHCNames() {
        // Re-queried on every call, so the spinner reflects the DB after downloads and after the
        // status dialog's OK.
        lstHCMasterInfo = HCDB(this).getHcMstInfo(gpCode!!)

        // Set drop down adapter view
        adptrCmbHCNm = ArrayAdapter(this, R.layout.spinner_item)
        // The adapter holds names only, in list order.
        lstHCMasterInfo!!.forEach { adptrCmbHCNm!!.add(it.inst_nm) }
        val cmbHCNm = findViewById<Spinner>(R.id.cmbHCNm)
        cmbHCNm.adapter = adptrCmbHCNm

        // Display Total Number of HLC
        val tvHcTot = findViewById<TextView>(R.id.tvHcTot)
        // Total shown is the number of master rows for this GP.
        tvHcTot.text =
            resources.getString(R.string.tvHcTot) + " " + lstHCMasterInfo!!.size.toString()
    }

    // Get Current HC Code
    private fun getCurHCCode(): String? {
        // Matches by name, so with duplicate names the first matching row's code is used; returns
        // null when no row's name equals the selected item.
        val cmbHCNm = findViewById<Spinner>(R.id.cmbHCNm)
        for (hcMstInfo in lstHCMasterInfo!!) {
            if (hcMstInfo.inst_nm == cmbHCNm.selectedItem)
                return hcMstInfo.inst_code
        }
        return null
    }

    fun addHCDtlClicked(view: View) {
        // A null code means nothing usable is selected, so an error is shown instead of opening
        // the details screen.
        val curHCCode = getCurHCCode()
        if (curHCCode != null) {
            val addHcDetails = Intent(this, HCDetails::class.java)
            addHcDetails.putExtra("prdCode", prdCode)
            addHcDetails.putExtra("hlcCode", curHCCode)
            addHcDetails.putExtra("gpCode", gpCode)
            val cmbHCNm = findViewById<Spinner>(R.id.cmbHCNm)
            // The selected name becomes the details screen title; the other extras carry the
            // context that HCDetails reads.
            addHcDetails.putExtra("titlName", cmbHCNm.selectedItem.toString())
            addHcDetails.putExtra("gpUsrTyp", gpUsrTyp)
            addHcDetails.putExtra("dbLocked", dbLocked)
            startActivity(addHcDetails)
        } else Utilities().displayError(this,resources.getString(R.string.msg_HCSelNmErr))
    }

    fun addHCMstClicked(view: View) {

        // Check whether GPS is working or not
        val locTV = findViewById<TextView>(R.id.tvHCLatLong)
        // The label keeps its placeholder text until onLocationChanged replaces it, so a match
        // means there is no fix yet; OK restarts the permission and GPS flow.
        if(locTV.text.trim() == resources.getString(R.string.msg_locationViewer).trim()){
            val dialogCnfm = android.support.v7.app.AlertDialog.Builder(this)
            dialogCnfm.setTitle(R.string.cmm_err)
            dialogCnfm.setMessage(resources.getString(R.string.msg_GPSDisableIsse))
            dialogCnfm.setPositiveButton(R.string.cmm_ok) { _: DialogInterface, _: Int ->

                // Get User current location
                checkPermission()
            }
            dialogCnfm.create().show()
        }
        else {

            // Check validation
            val hcNewNm = findViewById<EditText>(R.id.txtHCNewNm)
            // Empty or whitespace-only names set an error on the field and stop before anything is
            // saved.
            if (hcNewNm?.text == null || hcNewNm.text.toString()
                    .isBlank()
            ) {
                hcNewNm?.error = resources.getString(R.string.msg_HCNewNmErr)
                return
            }

            // Fill Health Center Master data
            val hcNewRec = HCMasterInfo()
            hcNewRec.gp_code = gpCode
            // The code joins gpCode, the literal HLC and the string getNextFiveDigitCode builds
            // from hcLastCode; the counter moves only after a successful save, so a failed save
            // reuses the same number next time.
            hcNewRec.inst_code =
                gpCode + "HLC" + Utilities().getNextFiveDigitCode(hcLastCode!!)
            hcNewRec.inst_nm = hcNewNm.text.toString()
            // The !! relies on the label check above, which passes only after onLocationChanged
            // has stored a fix.
            hcNewRec.inst_lat = Utilities().getLocationData(location!!.latitude.toString())
            hcNewRec.inst_long = Utilities().getLocationData(location!!.longitude.toString())
            hcNewRec.rec_dt = Utilities().getCurrentDateTime()
            hcNewRec.upld_stat = 0

            // Hide Keyboard
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            // Save data into DB and server
            if (HCDB(this).addHcMstInfo(hcNewRec) != -1) {
                if (CommonDB(this).updtLastCode("HLC", hcLastCode!!) == 1) {
                    // Keeps the in-memory counter in step with the DB value just written.
                    hcLastCode = hcLastCode!! + 1
                    hcNewNm.setText(null)
                    findViewById<EditText>(R.id.txtHCNewNm).clearFocus()

                    // Upload the data
                    progressBar?.show()
                    // Returns early because the status dialog comes later from onUploadResult.
                    DataUploader(this).execute(Constants.uploadURL, getUploadData(hcNewRec))
                    return
                }
            }

            // Display Save Status
            displaySaveStatus(false, false)
        }
    }

    /**
     * Builds the upload body by concatenation, with the stored facility info for this GP as
     * mst_facility (left out when there is none) and the new record's toString as mst_inst, e.g.
     * {"mst_facility": [F], "mst_inst" : [R]} or just {"mst_inst" : [R]}.
     */
    private fun getUploadData(hlcMasterInfo: HCMasterInfo): String {
        val fchMstData = CommonDB(this).getFacilityInfo(gpCode!!, "HLC")?.toString()
        val sbRes = StringBuilder()
        sbRes.append("{")
        sbRes.append(if (fchMstData == null) "" else "\"mst_facility\": [$fchMstData], ")
        sbRes.append("\"mst_inst\" : [$hlcMasterInfo]}")
        return sbRes.toString()
    }

    //******************************************************************************************************//

    // Display Upload Data Status
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        // Three outcomes: saved and uploaded, saved but upload failed, or anything with isSaved
        // false, which shows the save error.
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
        // OK reloads the spinner so a new row shows up.
        builder.setPositiveButton(R.string.cmm_ok) { _: DialogInterface, _: Int ->
            // Display HC master data
            dispHCNames()
        }
        builder.create().show()
    }

    //******************************************************************************************************//

    //******************************** Check Permission and Get User Location ********************************//
    private fun checkPermission() {
        // Marks a location attempt as started, which keeps onResume from retrying until the
        // settings dialog clears it.
        isLocChk = true
        // Runtime permission is requested only on API 23 and later; older versions go straight to
        // the location request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // Check if user has given permission or not
            if (ActivityCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) requestPermissions(
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                LOC_REQ_CODE
            ) else getUserLocation()
        } else  // Get user location
            getUserLocation()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == LOC_REQ_CODE) {
            // An empty result array, which comes from an interrupted request, does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getUserLocation()
            else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED)
                // On denial the label keeps its placeholder, so addHCMstClicked keeps blocking new
                // records.
                Utilities().displayError(this, resources.getString(R.string.msg_GPSDisableIsse))
        }
    }

    /**
     * Each caller runs after permission handling: checkPermission, a granted request result, or
     * onResume after an earlier call here found GPS off.
     */
    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Stored so onResume knows whether to retry after a trip to settings.
        isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!isGPSOn) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_GpsOff))
            // Yes clears isLocChk and opens location settings so onResume retries on return; No
            // leaves the flags, so no retry happens.
            builder.setPositiveButton(R.string.cmm_yes) { _: DialogInterface?, _: Int ->
                isLocChk = false
                val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(settingsIntent)
            }
            builder.setNegativeButton(R.string.cmm_no) { _: DialogInterface?, _: Int -> }
            builder.create().show()
        } else {
            // Asks for GPS fixes every 1000 ms with no minimum distance, sent to onLocationChanged
            // until onDestroy removes them.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000,
                0.0f,
                this
            )
        }
    }

    override fun onLocationChanged(location: Location?) {
        // Stored for addHCMstClicked, which reads the coordinates of the latest fix when saving.
        this.location = location
        // Writing this label removes the placeholder text that addHCMstClicked checks for.
        val locLatLong = resources.getString(R.string.cmm_location) + " " +
                    Utilities().getLocationData(location!!.latitude.toString()) + ", " +
                    Utilities().getLocationData(location.longitude.toString())
            val locTV = findViewById<TextView>(R.id.tvHCLatLong)
            locTV.text = locLatLong
    }

    /**
     * These provider callbacks are required by LocationListener but have no effect on this screen.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String?) {}
    override fun onProviderDisabled(provider: String?) {}

    // *******************************************************************************************************//
}
