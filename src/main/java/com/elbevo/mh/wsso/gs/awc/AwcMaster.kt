/*
 * Shows the anganwadi centres stored for one gp code in a spinner, opens AwcDetails for the chosen
 * centre, and for "GP_GS" users adds new centres tagged with a GPS fix. onCreate reads the intent
 * extras, then fills the screen from AwcDB and CommonDB, and for "GP_GS" starts the permission and
 * location chain that ends in onLocationChanged. The download menu sends a request through
 * DataDownloader, and onDownloadResult replaces the local rows and redraws the spinner. A new
 * centre is saved locally, the stored last code is bumped, then it is sent through DataUploader,
 * and onUploadResult reports the outcome in a dialog whose OK button redraws the spinner. The
 * progress dialog, the last location, the last-code counter and the loaded centre list are shared
 * by these paths.
 */
package com.elbevo.mh.wsso.gs.awc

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
import com.elbevo.mh.wsso.gs.awc.bean.AwcDetailInfo
import com.elbevo.mh.wsso.gs.awc.bean.AwcMasterInfo
import com.elbevo.mh.wsso.gs.awc.data.AwcDB
import com.elbevo.mh.wsso.gs.bean.FacilityInfo
import com.elbevo.mh.wsso.gs.bean.InstMasterInfo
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

class AwcMaster : AppCompatActivity(), LocationListener, DownloadHelper, UploadHelper {

    /**
     * Replaced by a new adapter on every dispAwcNames call, so it always mirrors lstAwcMasterInfo.
     */
    private var adptrCmbAwcNm: ArrayAdapter<String>? = null
    /**
     * Loaded in dispAwcNames. getCurAwcCode searches it by name, so it must be loaded before any
     * click handler runs.
     */
    private var lstAwcMasterInfo: ArrayList<AwcMasterInfo>? = null
    private var prdCode: String? = null
    private var gpCode: String? = null
    private var gpUsrTyp: String? = null
    private var progressBar: AlertDialog? = null
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the location answer.
     */
    private val LOC_REQ_CODE = 8822
    /**
     * Latest GPS fix from onLocationChanged, null until the first fix arrives. addAwcMstClicked
     * reads it only after the location label has lost its placeholder text, and only
     * onLocationChanged changes that label.
     */
    private var location: Location? = null
    /**
     * Counter that feeds the five-digit suffix of new inst codes. It is re-read from CommonDB
     * after a download and advanced in memory only when the stored value was updated.
     */
    private var awcLastCode: Int? = 0
    /**
     * True while a permission or location check is under way. It is cleared only when the user
     * chooses to open the location settings, which lets onResume retry.
     */
    private var isLocChk: Boolean = false
    /**
     * Starts true so onResume does nothing until getUserLocation has actually found the GPS
     * provider off.
     */
    private var isGPSOn: Boolean = true
    /**
     * Not used on this screen, only forwarded to AwcDetails.
     */
    private var dbLocked: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_awc_master)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Progress Bar
        prepareProgress()

        // Extract data
        gpCode = intent.extras.getString("gpCode")
        // The extras must be read before the calls below, because dispTotData and dispAwcNames
        // dereference prdCode and gpCode with !!.
        prdCode = intent.extras.getString("prdCode")
        gpUsrTyp = intent.extras.getString("gpUsrTyp")
        dbLocked = intent.extras.getInt("dbLocked")

        // Read once here so the first new centre continues from the stored code.
        awcLastCode = CommonDB(this).getLastCode("AWC")

        // Visibility app of basis of user type
        dispTotData()

        // Display anganwadi name
        dispAwcNames()

        // Check permission for location
        if(gpUsrTyp == "GP_GS")
            // Only "GP_GS" users see the new-centre section (dispTotData hides it for other
            // types), so only they need a location.
            checkPermission()
    }

    /**
     * "GP_GS" users get the add section without the total. All other user types lose the add
     * section and see the detail-row count for prdCode instead.
     */
    private fun dispTotData() {
        if (gpUsrTyp == "GP_GS") {
            // GS visibility
            val loutAwcTotData = findViewById<LinearLayout>(R.id.loutAwcTotData)
            loutAwcTotData.visibility = View.GONE

        } else {
            val loutAwcNew = findViewById<LinearLayout>(R.id.loutAwcNew)
            loutAwcNew.visibility = View.GONE

            val tvAwcTotData = findViewById<TextView>(R.id.tvAwcTotData)
            tvAwcTotData.text = "${resources.getString(R.string.tvAwcTotData)} ${AwcDB(this).getDataCount(prdCode!!)}"
        }
    }

    /**
     * Builds one non-cancellable dialog shared by downloads and uploads. It is shown before each
     * execute call and dismissed in onDownloadEnd or onUploadEnd.
     */
    private fun prepareProgress() {
        // Progress Bar settings
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(layoutInflater.inflate(R.layout.dialog_progress, null))
        dialogBuilder.setCancelable(false)
        progressBar = dialogBuilder.create()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.cmm_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Any item other than mnuDownload goes straight to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId

        // Anganwadi Download
        if (id == R.id.mnuDownload) {
            // Check pending installation
            if (CommonDB(this).isMstInstPending(gpCode!!, "AWC")
                    || CommonDB(this).isDtlInstPending(this.prdCode!!, "info_awc", "awc_code")) {
                // Asks for confirmation first, because onDownloadResult deletes the local AWC
                // master rows for gpCode and the detail rows for prdCode before inserting the
                // server's copies.
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setTitle(R.string.cmm_warn)
                dialogBuilder.setMessage(resources.getString(R.string.msg_PendingUpldErr))
                dialogBuilder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                    progressBar?.show()
                    if (gpUsrTyp == "GP_GS")
                        // The URL depends on user type. The request body is JSON built by string
                        // interpolation, for example {"gp_code": "G1", "prd_code": "P1",
                        // "faci_code": "AWC"}.
                        DataDownloader(this).execute(Constants.downloadURLGS, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"AWC\"}")
                    else
                        DataDownloader(this).execute(Constants.downloadURLGH, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"AWC\"}")
                }
                dialogBuilder.setNegativeButton(R.string.cmm_no) { _, _ ->
                }
                val dialog = dialogBuilder.create()
                dialog.show()
                // Returning here keeps the unconditional download below from also starting while
                // the warning dialog is open.
                return super.onOptionsItemSelected(item)
            }
            progressBar?.show()
            if (gpUsrTyp == "GP_GS")
                DataDownloader(this).execute(Constants.downloadURLGS, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"AWC\"}")
            else
                DataDownloader(this).execute(Constants.downloadURLGH, "{\"gp_code\": \"${gpCode}\", \"prd_code\": \"${prdCode}\", \"faci_code\": \"AWC\"}")
        }
        return super.onOptionsItemSelected(item)
    }

    // Stops the GPS fixes that getUserLocation asked for.
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    /**
     * Retries the location lookup when the user comes back from the settings screen: the dialog's
     * Yes button cleared isLocChk, and isGPSOn is still false from the last check.
     */
    override fun onResume() {
        if (!this.isGPSOn && !this.isLocChk)
            getUserLocation()
        super.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    /**
     * Supplies network state to DataDownloader and DataUploader through the helper interfaces.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Each of the three response keys is optional and handled on its own. A parse or database
     * exception shows the data-error dialog, but any step already done stays applied. A
     * ServerResult carrying an exception shows the network-error dialog instead.
     */
    override fun onDownloadResult(data: ServerResult?) {
        if (data?.exception == null) {
            try {
                // Get json object from the response
                val facilityObject = JsonParser().getObject(JSONObject(data?.resultValue), "mst_facility")
                if (facilityObject != null)
                    CommonDB(this@AwcMaster).updtFacilityInfo(FacilityInfo(facilityObject))

                // Get json array from the response
                val instMstArray = JsonParser().getArray(JSONObject(data?.resultValue), "mst_inst")
                if (instMstArray != null) {
                    val lstInstMstInfo = ArrayList<InstMasterInfo>()
                    val jsonLength = instMstArray.length()
                    for (i in 0 until jsonLength) {
                        val instMstObj = instMstArray.getJSONObject(i)
                        lstInstMstInfo.add(InstMasterInfo(instMstObj))
                    }

                    // Add mst in data in facility mst db
                    CommonDB(this@AwcMaster).delMstInfo(gpCode!!, "AWC")
                    CommonDB(this@AwcMaster).addMstInfo(lstInstMstInfo)
                }

                // Get json array from the response
                val awcDetArray = JsonParser().getArray(JSONObject(data?.resultValue), "info_awc")
                if (awcDetArray != null) {
                    // Populate Awc Detail Info
                    val lstAwcDetInfo = ArrayList<AwcDetailInfo>()
                    val jsonLength = awcDetArray.length()
                    for (i in 0 until jsonLength) {
                        // Get json object from the array
                        val awcDetObj = awcDetArray.getJSONObject(i)
                        lstAwcDetInfo.add(AwcDetailInfo(awcDetObj))
                    }

                    // Insert all details from server to db
                    AwcDB(this).deleteAwcDtlInfo(prdCode!!)
                    for (awcDtlInfo in lstAwcDetInfo)
                        AwcDB(this).addAwcDtlInfo(awcDtlInfo)
                }

                // Refresh last awc code
                awcLastCode = CommonDB(this).getLastCode("AWC")
                dispAwcNames()
            } catch (e: Exception) {
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setTitle(R.string.cmm_err)
                dialogBuilder.setMessage(resources.getString(R.string.msg_NetwrkDataErr))
                dialogBuilder.setPositiveButton(R.string.cmm_ok) { _, _ ->
                }
                val dialog = dialogBuilder.create()
                dialog.show()
            }
        } else {
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(R.string.cmm_err)
            dialogBuilder.setMessage(resources.getString(R.string.msg_NetwrkErr))
            dialogBuilder.setPositiveButton(R.string.cmm_ok) { _, _ ->
            }
            val dialog = dialogBuilder.create()
            dialog.show()
        }
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Reached only after the new centre was already saved locally, so both outcomes pass isSaved =
     * true. The objects built from each array are not kept, and any effect comes from their
     * constructors. Any parse exception is swallowed and ends at the "saved but not uploaded"
     * message.
     */
    override fun onUploadResult(data: ServerResult?) {
        if (data?.exception == null) {
            try {
                // Save server data
                val mstFacilityArray = JsonParser().getArray(JSONObject(data?.resultValue), "mst_facility")
                if (mstFacilityArray != null) {
                    val jsonLength = mstFacilityArray.length()
                    for (i in 0 until jsonLength) {
                        val mstFacilityInfoObj = mstFacilityArray.getJSONObject(i)
                        FacilityMstInfo(mstFacilityInfoObj, this@AwcMaster)
                    }
                }
                val instMstArray = JsonParser().getArray(JSONObject(data?.resultValue), "mst_inst")
                if (instMstArray != null) {
                    val jsonLength = instMstArray.length()
                    for (i in 0 until jsonLength) {
                        val instMstInfoObj = instMstArray.getJSONObject(i)
                        InstMstInfo(instMstInfoObj, this@AwcMaster)
                    }
                }

                // Display save and upload status messages
                displaySaveStatus(true, true)
                return
            } catch (e: Exception) {
            }
        }

        // Display save and upload status messages
        displaySaveStatus(true, false)
    }

    /**
     * Chooses one of three messages. Every combination with isSaved false falls to the error
     * branch. In every case the OK button reloads the spinner, so a newly saved centre shows up.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        val dialogBuilder = AlertDialog.Builder(this)
        if (isSaved && isUploaded) {
            // Data save successfully
            dialogBuilder.setTitle(R.string.cmm_info)
            dialogBuilder.setMessage(resources.getString(R.string.msg_DataSvSucc))
        } else if (isSaved && !isUploaded) {
            // Data saved in db but not uploaded
            dialogBuilder.setTitle(R.string.cmm_info)
            dialogBuilder.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
        } else {
            // Data not saved in db
            dialogBuilder.setTitle(R.string.cmm_err)
            dialogBuilder.setMessage(resources.getString(R.string.msg_DataSvErr))
        }
        dialogBuilder.setPositiveButton(R.string.cmm_ok) { _, _ ->
            dispAwcNames()
        }
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Reads all master rows for gpCode, lists their names in the spinner, and shows the count, for
     * example "… 4" when four rows exist.
     */
    private fun dispAwcNames() {
        // Assign all awc name associated with selected gp code to spinner
        lstAwcMasterInfo = AwcDB(this).getAwcMstInfo(gpCode!!)
        adptrCmbAwcNm = ArrayAdapter(this, R.layout.spinner_item)
        for (i in lstAwcMasterInfo!!)
            adptrCmbAwcNm!!.add(i.inst_nm)
        findViewById<Spinner>(R.id.cmbAwcNm).adapter = adptrCmbAwcNm

        // Display total anganwadi center present
        findViewById<TextView>(R.id.tvAwcTot).text = "${resources.getString(R.string.tvAwcTot)} ${lstAwcMasterInfo!!.size}"
    }

    /**
     * Matches the spinner's selected text against the loaded names and returns the first hit, so
     * two centres with the same name resolve to the earlier one. It returns null when nothing
     * matches.
     */
    private fun getCurAwcCode(): String? {
        // Set current awc name and awc code for bundle
        for (i in lstAwcMasterInfo!!) {
            if (i.inst_nm == findViewById<Spinner>(R.id.cmbAwcNm).selectedItem) {
                return i.inst_code
            }
        }
        return null
    }

    /**
     * Uses null from getCurAwcCode as the "no centre selected" check before opening AwcDetails.
     */
    fun addAwcDtlClicked(view: View) {
        // Validation for awc name should be selected
        if (getCurAwcCode() != null) {
            // Procced for sending extra info to detail class
            val awcDetailsActivity = Intent(this, AwcDetails::class.java)
            awcDetailsActivity.putExtra("prdCode", prdCode)
            // Looked up again rather than reused from the check above, so it repeats the same name
            // search.
            awcDetailsActivity.putExtra("awcCode", getCurAwcCode())
            awcDetailsActivity.putExtra("titlName", findViewById<Spinner>(R.id.cmbAwcNm).selectedItem.toString())
            awcDetailsActivity.putExtra("gpCode", gpCode)
            awcDetailsActivity.putExtra("gpUsrTyp", gpUsrTyp)
            awcDetailsActivity.putExtra("dbLocked", dbLocked)
            startActivity(awcDetailsActivity)
        } else
            Utilities().displayError(this, resources.getString(R.string.msg_AwcSelNmErr))
    }

    /**
     * Detects a missing fix by comparing the label with the placeholder string. Only
     * onLocationChanged replaces that text, and it sets location in the same call.
     */
    fun addAwcMstClicked(view: View) {
        // If gps is not enabled
        if (findViewById<TextView>(R.id.tvAwcLatLong).text.trim() == resources.getString(R.string.msg_locationViewer).trim()) {
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(R.string.cmm_err)
            dialogBuilder.setMessage(resources.getString(R.string.msg_GPSDisableIsse))
            dialogBuilder.setPositiveButton(R.string.cmm_ok) { _, _ ->
                checkPermission()
            }
            val dialog = dialogBuilder.create()
            dialog.show()
        } else {
            // If user has not enter anganwadi name
            if (findViewById<EditText>(R.id.txtAwcNewNm).text != null && !findViewById<EditText>(R.id.txtAwcNewNm).text.toString().isBlank()) {
                // Add anganwadi entry in mst table
                val awcMstObj = AwcMasterInfo()
                awcMstObj.gp_code = this.gpCode
                // Built as gp code + "AWC" + the five-digit string that getNextFiveDigitCode
                // returns for awcLastCode, so for gpCode "G1" the code starts "G1AWC".
                awcMstObj.inst_code = "${this.gpCode}AWC${Utilities().getNextFiveDigitCode(awcLastCode!!)}"
                awcMstObj.inst_nm = findViewById<EditText>(R.id.txtAwcNewNm).text.toString()
                awcMstObj.inst_lat = Utilities().getLocationData(location!!.latitude.toString())
                awcMstObj.inst_long = Utilities().getLocationData(location!!.longitude.toString())
                awcMstObj.rec_dt = Utilities().getCurrentDateTime()
                awcMstObj.upld_stat = 0

                // Hide keyboard
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                // Check if mst data save success
                if (AwcDB(this).addAwcMstInfo(awcMstObj) != -1) {
                    // Update awc last code in db
                    val commonDB = CommonDB(this)
                    // The in-memory counter is advanced only when updtLastCode returns 1, keeping
                    // it in step with the stored value. Any other result falls through to the
                    // not-saved dialog below.
                    if(commonDB.updtLastCode("AWC", awcLastCode!!) == 1) {
                        awcLastCode = awcLastCode!! + 1

                        // Reset text
                        findViewById<EditText>(R.id.txtAwcNewNm).setText(null)

                        // clear edittext focus here
                        findViewById<EditText>(R.id.txtAwcNewNm).clearFocus()

                        // Call uploader
                        progressBar?.show()
                        // The upload body comes from getUploadData, and the reply arrives in
                        // onUploadResult and onUploadEnd.
                        DataUploader(this).execute(Constants.uploadURL, getUploadData(awcMstObj))
                        return
                    }
                }
                // Awc master data not save
                displaySaveStatus(false, false)
            } else {
                // A blank name only marks the field with an error and saves nothing.
                if (findViewById<EditText>(R.id.txtAwcNewNm) != null)
                    findViewById<EditText>(R.id.txtAwcNewNm).error = resources.getString(R.string.msg_AwcNewNmErr)
            }
        }
    }

    /* Below code for location detection start */
    private fun checkPermission() {
        // Sets isLocChk first so onResume does not start a second lookup while this check is in
        // progress. Runtime permission is asked only on API 23 and above, and older versions go
        // straight to getUserLocation.
        this.isLocChk = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), LOC_REQ_CODE)
            } else
                getUserLocation()
        } else
            getUserLocation()
    }

    /**
     * Only the first result is read, since one permission was requested. An empty result array, as
     * on a cancelled request, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOC_REQ_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getUserLocation()
            else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED)
                Utilities().displayError(this, resources.getString(R.string.msg_GPSDisableIsse))
        }
    }

    /**
     * If the GPS provider is off, it offers the location settings screen and starts nothing.
     * Otherwise it asks for GPS fixes at most every 1000 ms with no minimum distance, delivered to
     * onLocationChanged until onDestroy removes them.
     */
    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!this.isGPSOn) {
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(R.string.cmm_info)
            dialogBuilder.setMessage(resources.getString(R.string.msg_GpsOff))
            dialogBuilder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                this.isLocChk = false
                val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            dialogBuilder.setNegativeButton(R.string.cmm_no) { _, _ ->
            }
            val dialog = dialogBuilder.create()
            dialog.show()
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, this)
        }
    }

    /**
     * Stores every fix and writes it to the label. Replacing the placeholder text is what lets
     * addAwcMstClicked proceed.
     */
    override fun onLocationChanged(location: Location?) {
        this.location = location
        val str = "${resources.getString(R.string.cmm_location)} ${Utilities().getLocationData(location!!.latitude.toString())}, ${Utilities().getLocationData(location.longitude.toString())}"
        findViewById<TextView>(R.id.tvAwcLatLong).setText(str)
    }

    /**
     * Left empty, so provider and status changes have no effect on this screen.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onProviderDisabled(provider: String?) {
    }
    /* Above code for location detection end */

    private fun getUploadData(awcMstObj: AwcMasterInfo): String {
        // Prepare facility json data
        val facilityObj = CommonDB(this).getFacilityInfo(gpCode!!, "AWC")
        // Relies on toString of both objects producing JSON. With facility info the result is
        // {"mst_facility": [F], "mst_inst" : [A]}, and without it the result is {"mst_inst" :
        // [A]}.
        val facilityData = facilityObj?.toString()

        // Return json data
        return "{${if(facilityData == null) "" else
            "\"mst_facility\": [${facilityData}], "}\"mst_inst\" : [${awcMstObj}]}"
    }
}
