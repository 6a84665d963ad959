/*
 * Lets the user pick a school for one gpCode and prdCode from a spinner filled from the local
 * SQLite store, open its detail screen, and, for GP_GS users, register a new school stamped with a
 * live GPS fix. The menu download sends a JSON request through DataDownloader, and
 * onDownloadResult replaces the local master and detail rows before refreshing the spinner. Adding
 * a school stores the row, advances the stored SCH code counter, then posts the record through
 * DataUploader, whose reply reaches onUploadResult. The intent extras read in onCreate,
 * schLastCode and the latest location are shared by these paths. A GPS fix must arrive through
 * onLocationChanged before a new school can be saved.
 */
package com.elbevo.mh.wsso.gs.school

import android.Manifest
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
import com.elbevo.mh.wsso.gs.school.bean.SchDetailInfo
import com.elbevo.mh.wsso.gs.school.bean.SchMasterInfo
import com.elbevo.mh.wsso.gs.school.data.SchDB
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

import org.json.JSONObject

/**
 * Acts as its own GPS listener and as the callback target for the uploader and downloader, which
 * report back through the UploadHelper and DownloadHelper overrides below.
 */
class SchMaster : AppCompatActivity(), LocationListener, UploadHelper, DownloadHelper {

    /**
     * Set once from intent extras in onCreate; gpCode keys the school master list and prefixes new
     * codes, while prdCode keys the detail rows and the total count.
     */
    private var gpCode: String? = null
    private var prdCode: String? = null
    /**
     * "GP_GS" turns on GPS, shows the add-new panel and selects the GS download URL; any other
     * value hides that panel, shows the detail count and uses the GH URL.
     */
    private var gpUsrTyp: String? = null
    /**
     * Kept in step with the spinner adapter so getCurSchCode can map the selected name back to its
     * inst_code.
     */
    private var lstSchMasterInfo: ArrayList<SchMasterInfo>? = null
    private var adptrCmbSchNm: ArrayAdapter<String>? = null
    /**
     * A non-cancelable dialog shown before every network call and dismissed in onUploadEnd or
     * onDownloadEnd.
     */
    private var progressBar: AlertDialog? = null

    //For Location & GPS
    private val LOC_REQ_CODE: Int = 8822
    /**
     * Latest GPS fix, written by onLocationChanged; it stays null until the first fix arrives.
     */
    private var location: Location? = null
    /**
     * Last used sequence number for SCH codes, read from CommonDB; it is re-read after a download
     * and bumped after each successful add.
     */
    private var schLastCode: Int? = 0
    /**
     * Starts true so onResume does not ask for a location before checkPermission has run;
     * getUserLocation then sets the provider's real state.
     */
    private var isGPSOn: Boolean = true
    /**
     * Set once a location check has begun and cleared only when the user opens location settings.
     * Example: GPS off, the user taps Yes, and both flags are false, so onResume calls
     * getUserLocation on return; tapping No leaves this true and stops the re-prompt.
     */
    private var isLocChk: Boolean = false
    /**
     * Not used here beyond being passed on to SchDetails.
     */
    private var dbLocked: Int? = 0

    /**
     * The progress dialog is built first and the extras are read before dispTotData and
     * dispSchNames use gpCode and prdCode; the extras bundle must be present.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sch_master)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prepareProgress()
        gpCode = intent.extras!!.getString("gpCode")
        prdCode = intent.extras!!.getString("prdCode")
        gpUsrTyp = intent.extras!!.getString("gpUsrTyp")
        dbLocked = intent.extras!!.getInt("dbLocked")
        schLastCode = CommonDB(this).getLastCode("SCH")
        dispTotData()
        dispSchNames()
        if (gpUsrTyp == "GP_GS") {
            checkPermission()
        }
    }

    //Display Total Data
    private fun dispTotData() {
        // GP_GS users get the add-new panel instead of the count; other users get a read-only
        // count of detail rows for prdCode.
        if (gpUsrTyp == "GP_GS") {
            val loutSchTotData = findViewById<LinearLayout>(R.id.loutSchTotData)
            loutSchTotData.visibility = View.GONE
        } else {
            val loutSchNew = findViewById<LinearLayout>(R.id.loutSchNew)
            loutSchNew.visibility = View.GONE
            val tvSchTotData = findViewById<TextView>(R.id.tvSchTotData)
            tvSchTotData.text = resources.getString(R.string.tvSchTotData) + " " + SchDB(this).getDataCount(prdCode!!)
        }
    }

    //Prepare Progress Bar
    private fun prepareProgress() {
        // Built once and reused, so each network call only needs show and dismiss.
        val progAlert = AlertDialog.Builder(this)
        val progDialog = layoutInflater.inflate(R.layout.dialog_progress, null)
        progAlert.setView(progDialog)
        progAlert.setCancelable(false)
        progressBar = progAlert.create()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cmm_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        if (item!!.itemId == R.id.mnuDownload) {
            //Check for Case, upload status = 0 for Master or Details then alert message
            if (CommonDB(this@SchMaster).isMstInstPending(gpCode!!, "SCH") || CommonDB(this@SchMaster).isDtlInstPending(prdCode!!, "info_sch", "sch_code")) {
                // Pending rows exist, so the download starts only if the user confirms.
                // onDownloadResult deletes the gpCode masters and prdCode details before inserting
                // the server's copy.
                val builder = AlertDialog.Builder(this@SchMaster)
                builder.setTitle(R.string.cmm_warn)
                builder.setMessage(resources.getString(R.string.msg_PendingUpldErr))
                builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                    progressBar?.show()
                    if (gpUsrTyp == "GP_GS") {
                        // The JSON body is built by concatenation, so gpCode "G1" and prdCode "P1"
                        // give {"gp_code": "G1", "prd_code": "P1", "faci_code": "SCH"}.
                        DataDownloader(this@SchMaster).execute(Constants.downloadURLGS, "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"SCH\"}")
                    } else {
                        DataDownloader(this@SchMaster).execute(Constants.downloadURLGH, "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"SCH\"}")
                    }
                }
                builder.setNegativeButton(R.string.cmm_no) { _, _ -> }
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
                // Returns here so the unconditional download below does not also start; in this
                // branch only the Yes button starts one.
                return super.onOptionsItemSelected(item)
            }
            //Show Progress dailog and Download, if no issue of data upload
            progressBar?.show()
            if (gpUsrTyp == "GP_GS") {
                DataDownloader(this@SchMaster).execute(Constants.downloadURLGS, "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"SCH\"}")
            } else {
                DataDownloader(this@SchMaster).execute(Constants.downloadURLGH, "{\"gp_code\": \"" + gpCode + "\", \"prd_code\": \"" + prdCode + "\", \"faci_code\": \"SCH\"}")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Stops the GPS fixes that getUserLocation asked for.
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    /**
     * Runs when the user returns from location settings, retrying the fix only after the settings
     * branch of getUserLocation cleared isLocChk.
     */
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
     * Returns null when the device has no active network.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        val connmanager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connmanager.activeNetworkInfo
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * On success the reply's mst_facility and mst_inst arrays are walked and each element is
     * handed with this activity to FacilityMstInfo or InstMstInfo. Any parse error or transport
     * exception reports the record as saved but not uploaded.
     */
    override fun onUploadResult(result: ServerResult?) {
        if (result?.exception == null) {
            try {
                //get Facility Array
                var objFacility = JsonParser().getArray(JSONObject(result?.resultValue), "mst_facility")

                //Update Facility information to the SQLite tables
                if (objFacility != null) {
                    // For an empty array the range 0..-1 is empty, so no element is read.
                    for (i in (0..(objFacility.length() - 1))) {
                        FacilityMstInfo(objFacility.getJSONObject(i), this@SchMaster)
                    }
                }

                objFacility = JsonParser().getArray(JSONObject(result?.resultValue), "mst_inst")

                //Update Instructed Schools information to the SQLite tables
                if (objFacility != null) {
                    for (i in (0..(objFacility.length() - 1))) {
                        InstMstInfo(objFacility.getJSONObject(i), this)
                    }
                }

                displaySaveStatus(true, true)
            } catch (ex: Exception) {
                displaySaveStatus(true, false)
            }
        } else {
            displaySaveStatus(true, false)
        }
    }

    /**
     * Three outcomes: saved and uploaded, saved with an upload error, or not saved. OK always
     * reloads the spinner so a newly added school shows up.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        val builder = AlertDialog.Builder(this@SchMaster)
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
            dispSchNames()
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Steps run in a fixed order: facility info, master list, school details, last code and then
     * the spinner. If parsing throws partway, the tables written before the failure keep their new
     * contents and an error dialog is shown.
     */
    override fun onDownloadResult(result: ServerResult?) {
        if (result?.exception == null) {
            try {
                //get Facility Object
                val objFacility = JsonParser().getObject(JSONObject(result?.resultValue), "mst_facility")
                val objCmmDB = CommonDB(this@SchMaster)

                //Update Facility information to the SQLite tables
                if (objFacility != null) {
                    objCmmDB.updtFacilityInfo(FacilityInfo(objFacility))
                }

                //Get Master Object
                var arrFacility = JsonParser().getArray(JSONObject(result?.resultValue), "mst_inst")

                //Update Master Schools to the SQLite tables
                if (arrFacility != null) {
                    val arrObjFacility = arrayListOf<InstMasterInfo>()
                    for (i in (0..(arrFacility.length() - 1))) {
                        arrObjFacility.add(InstMasterInfo(arrFacility.getJSONObject(i)))
                    }
                    // The master rows for gpCode are cleared just before insert so they match the
                    // server list; if the reply has no mst_inst array, local rows stay as they
                    // are.
                    objCmmDB.delMstInfo(gpCode!!, "SCH")
                    objCmmDB.addMstInfo(arrObjFacility)
                }

                //Get Information Object
                arrFacility = JsonParser().getArray(JSONObject(result?.resultValue), "info_sch")

                //Update Information for Schools to the SQLite tables
                if (arrFacility != null) {
                    val arrObjFacility = arrayListOf<SchDetailInfo>()
                    for (i in (0..(arrFacility.length() - 1))) {
                        arrObjFacility.add(SchDetailInfo(arrFacility.getJSONObject(i)))
                    }
                    val objDBHelper = SchDB(this@SchMaster)
                    // The details for prdCode are replaced the same way, and only when info_sch is
                    // present.
                    objDBHelper.deleteSchDtlInfo(prdCode!!)

                    for (objSchDtl in arrObjFacility) {
                        objDBHelper.addSchDtlInfo(objSchDtl)
                    }
                }
                // Re-read because downloaded schools may have moved the stored counter, and the
                // next local code must not reuse one.
                schLastCode = objCmmDB.getLastCode("SCH") //Last Code Retrive
                dispSchNames()
            } catch (ex: Exception) {
                val builder = AlertDialog.Builder(this@SchMaster)
                builder.setTitle(R.string.cmm_err)
                builder.setMessage(resources.getString(R.string.msg_NetwrkDataErr))
                builder.setPositiveButton(R.string.cmm_ok) { _, _ -> }
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }
        } else {
            val builder = AlertDialog.Builder(this@SchMaster)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_NetwrkErr))
            builder.setPositiveButton(R.string.cmm_ok) { _, _ -> }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        }
    }

    /**
     * Rebuilds the list and adapter from the database on each call, so it shows rows added by
     * uploads or downloads; the total label counts the master rows.
     */
    private fun dispSchNames() {
        lstSchMasterInfo = SchDB(this@SchMaster).getSchMstInfo(gpCode!!)
        adptrCmbSchNm = ArrayAdapter(this@SchMaster, R.layout.spinner_item)
        for (objFaciInfo in lstSchMasterInfo!!) {
            adptrCmbSchNm!!.add(objFaciInfo.inst_nm)
        }
        val cmbSchNm = findViewById<Spinner>(R.id.cmbSchNm)
        cmbSchNm.adapter = adptrCmbSchNm
        val tvSchTot = findViewById<TextView>(R.id.tvSchTot)
        tvSchTot.text = resources.getString(R.string.tvSchTot) + " " + lstSchMasterInfo!!.size.toString()
    }

    /**
     * Matches by display name, so when two schools share a name the first one's code is returned;
     * with an empty spinner nothing matches and null is returned.
     */
    private fun getCurSchCode(): String? {
        for (objFaciInfo in lstSchMasterInfo!!) {
            if (objFaciInfo.inst_nm == (findViewById<Spinner>(R.id.cmbSchNm)).selectedItem) {
                return objFaciInfo.inst_code
            }
        }
        return null
    }

    /**
     * Click handler from the layout; it passes the keys and the selected name on to SchDetails, or
     * shows an error when no school is selected.
     */
    fun addSchDtlClicked(view: View) {
        if (getCurSchCode() != null) {
            val intent = Intent(this@SchMaster, SchDetails::class.java)
            intent.putExtra("prdCode", prdCode)
            intent.putExtra("schCode", getCurSchCode())
            intent.putExtra("gpCode", gpCode)
            intent.putExtra("titlName", (findViewById<Spinner>(R.id.cmbSchNm)).selectedItem.toString())
            intent.putExtra("gpUsrTyp", gpUsrTyp)
            intent.putExtra("dbLocked", dbLocked)
            startActivity(intent)
        } else {
            Utilities().displayError(this@SchMaster,  resources.getString(R.string.msg_SchSelNmErr))
        }
    }

    /**
     * Three guards run in order: the location label still holding its placeholder means no fix
     * yet, so the permission check is re-run; a blank name sets a field error; otherwise the
     * record is built and saved.
     */
    fun addSchMstClicked(view: View) {
        val tvSchLatLong = findViewById<TextView>(R.id.tvSchLatLong)
        val txtSchNewNm = findViewById<EditText>(R.id.txtSchNewNm)
        if(tvSchLatLong.text.trim() == resources.getString(R.string.msg_locationViewer).trim()){
            val builder = AlertDialog.Builder(this@SchMaster)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_GPSDisableIsse))
            builder.setPositiveButton(R.string.cmm_ok) { _, _ ->
                checkPermission()
            }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        } else if (txtSchNewNm.text == null || txtSchNewNm.text.toString().isBlank()) {
            txtSchNewNm.error = resources.getString(R.string.msg_SchNewNmErr)
        } else {
            val objMstInfo = SchMasterInfo()
            objMstInfo.gp_code = gpCode
            // The new code is gpCode, then "SCH", then the result of getNextFiveDigitCode for the
            // current schLastCode.
            objMstInfo.inst_code = gpCode + "SCH" + Utilities().getNextFiveDigitCode(schLastCode!!)
            objMstInfo.inst_nm = txtSchNewNm.text.toString()
            objMstInfo.inst_lat = Utilities().getLocationData(location!!.latitude.toString())
            objMstInfo.inst_long = Utilities().getLocationData(location!!.longitude.toString())
            objMstInfo.rec_dt = Utilities().getCurrentDateTime()
            // Zero is the pending upload status that the download check in onOptionsItemSelected
            // warns about.
            objMstInfo.upld_stat = 0

            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard through the focused view's window token; a focused view is
            // required here.
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            val objDBHelper = SchDB(this@SchMaster)
            var rowId = objDBHelper.addSchMstInfo(objMstInfo)

            // -1 is treated as a failed insert. The counter update must then report 1, and only
            // then is the counter advanced and the upload started; any other result shows the
            // not-saved dialog.
            if (rowId != -1) {
                val commonDB = CommonDB(this@SchMaster)
                rowId = commonDB.updtLastCode("SCH", schLastCode!!)
                if (rowId == 1) {
                    // Keeps the in-memory counter equal to the stored one so the next add in this
                    // session gets a fresh code.
                    schLastCode = schLastCode!! + 1
                    txtSchNewNm.setText(null)
                    txtSchNewNm.clearFocus()
                    progressBar?.show()
                    DataUploader(this@SchMaster).execute(Constants.uploadURL, getUploadData(objMstInfo))
                    return
                }
            }
            displaySaveStatus(false, false)
        }
    }

    /**
     * On Android M and later, fine location is a runtime permission, so the request is made and
     * the result handled in onRequestPermissionsResult. Below M it is granted at install, and the
     * fix is requested directly.
     */
    private fun checkPermission() {
        isLocChk = true
        //CHECKING FOR THE PERMISSION
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this@SchMaster, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOC_REQ_CODE)
            } else {
                getUserLocation()
            }
        } else {
            getUserLocation()
        }
    }

    /**
     * Only the first result is read; an empty result array, as after a cancelled request, shows
     * nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == LOC_REQ_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUserLocation()
            }
            else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Utilities().displayError(this@SchMaster, resources.getString(R.string.msg_GPSDisableIsse))
            }
        }
    }

    /**
     * Reached through checkPermission or through onResume once isGPSOn has been set by an earlier
     * call, so the lint check for the permission is suppressed.
     */
    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!isGPSOn) {
            val builder = AlertDialog.Builder(this@SchMaster)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_GpsOff))
            builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                isLocChk = false
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            builder.setNegativeButton(R.string.cmm_no) { _, _ -> }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        } else {
            // A 1000 ms minimum interval and 0 m distance mean fixes keep arriving while this
            // activity lives, until onDestroy removes the listener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0F, this)
        }
    }

    /**
     * Each fix overwrites location and the label; addSchMstClicked treats a label that differs
     * from the placeholder as proof that a fix exists.
     */
    override fun onLocationChanged(location: Location?) {
        this.location = location
        val strLL: String = resources.getString(R.string.cmm_location) + " " +
                Utilities().getLocationData(location!!.latitude.toString()) + ", " +
                Utilities().getLocationData(location.longitude.toString())
        findViewById<TextView>(R.id.tvSchLatLong).text = strLL
    }

    /**
     * Builds the upload JSON by concatenation; mst_facility is included only when CommonDB returns
     * facility info. With facility F and school S the result is {"mst_facility": [F], "mst_inst" :
     * [S]}, and without F it is {"mst_inst" : [S]}.
     */
    private fun getUploadData(objSchMasterInfo: SchMasterInfo) =
        "{" +
        (CommonDB(this@SchMaster).getFacilityInfo(gpCode!!, "SCH")?.toString()
            ?.let { "\"mst_facility\": [" + it + "], " } ?: "") + "\"mst_inst\" : [" +
         objSchMasterInfo.toString() + "]}"


    //Handling GPS Service
    override fun onProviderEnabled(provider: String?) {}

    /**
     * Provider changes are ignored; GPS on or off is only checked inside getUserLocation.
     */
    override fun onProviderDisabled(provider: String?) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
