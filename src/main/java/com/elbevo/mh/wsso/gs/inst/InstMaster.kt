/*
 * Runs a screen for keeping inst master entries of one group. The user picks a type from a
 * spinner, sees the stored entries of that type, adds a new one stamped with a GPS fix, and opens
 * InstDetails for a chosen entry. Selecting a type sets instTypCode and instLastCode, and the add,
 * download and detail paths all depend on them, so a type must be chosen first. Location flows
 * from checkPermission through the permission callback to getUserLocation, and then to
 * onLocationChanged. DataUploader and DataDownloader run with this activity as their helper, and a
 * shared progress dialog is shown before each task and dismissed in its end callback.
 */
package com.elbevo.mh.wsso.gs.inst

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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.bean.FacilityInfo
import com.elbevo.mh.wsso.gs.inst.bean.InstDetailInfo
import com.elbevo.mh.wsso.gs.inst.bean.InstMasterInfo
import com.elbevo.mh.wsso.gs.inst.bean.InstTypeInfo
import com.elbevo.mh.wsso.gs.inst.data.InstDB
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

import kotlinx.android.synthetic.main.activity_inst_master.*
import org.json.JSONObject

/**
 * Acts as its own location listener, spinner listener and upload and download helper, so every
 * callback arrives on this instance and works on the same fields.
 */
class InstMaster : AppCompatActivity(), LocationListener, AdapterView.OnItemSelectedListener, UploadHelper, DownloadHelper {

    private var gpCode: String? = null
    private var prdCode: String? = null
    private var gpUsrTyp: String? = null
    /**
     * Read from the launching intent and only passed on to InstDetails; Bundle.getInt gives 0 when
     * the extra is absent.
     */
    private var dbLocked: Int? = 0
    /**
     * Filled by dispInstTypes in the same order as the type spinner; instTypChanged searches it by
     * display name to find the type code.
     */
    private var lstInstTypes: ArrayList<InstTypeInfo>? = null
    private var adptrCmbInstTyp: ArrayAdapter<String>? = null
    private var adptrCmbInstNm: ArrayAdapter<String>? = null
    /**
     * Entries of the selected type; getCurInstCode uses it to turn the selected name back into a
     * code.
     */
    private var lstInstMasterInfo: ArrayList<InstMasterInfo>? = null
    /**
     * One non-cancelable dialog shared by upload and download; it is shown before a task starts
     * and closed only in onUploadEnd or onDownloadEnd.
     */
    private var progressBar: AlertDialog? = null
    private val LOC_REQ_CODE = 8822
    /**
     * Latest GPS fix, null until onLocationChanged first runs.
     */
    private var location: Location? = null
    private var instTypCode: String? = null
    /**
     * Counter from CommonDB.getLastCode used to build the next entry code; advanced in memory
     * after each successful save.
     */
    private var instLastCode: Int? = 0
    /**
     * Set once checkPermission runs and cleared only when the user opens location settings, which
     * lets onResume tell a return from settings apart from an ordinary resume.
     */
    private var isLocChk: Boolean = false
    /**
     * Starts true, so the first onResume does not request location before checkPermission has run.
     */
    private var isGPSOn = true

    /**
     * The extras are dereferenced with !!, so starting this screen without them throws.
     * prepareProgress runs first so the dialog exists before any callback can show it. Only GP_GS
     * users see the new-entry section, so only they are asked for location.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inst_master)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prepareProgress()
        gpCode = intent.extras!!.getString("gpCode")
        prdCode = intent.extras!!.getString("prdCode")
        gpUsrTyp = intent.extras!!.getString("gpUsrTyp")
        dbLocked = intent.extras!!.getInt("dbLocked")
        dispTotData()
        dispInstTypes()
        if (gpUsrTyp == "GP_GS") {
            checkPermission()
        }
    }

    /**
     * GP_GS users see the new-entry section, all others see the data totals section.
     */
    private fun dispTotData() {
        if (gpUsrTyp == "GP_GS") {
            val loutInstTotData = findViewById<LinearLayout>(R.id.loutInstTotData)
            loutInstTotData.visibility = View.GONE
        } else {
            val loutInstNew = findViewById<LinearLayout>(R.id.loutInstNew)
            loutInstNew.visibility = View.GONE
        }
    }

    /**
     * Method is used to prepare Progress dialog object for Data Upload.
     */
    private fun prepareProgress() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        dialogBuilder.setView(inflater.inflate(R.layout.dialog_progress, null))
        dialogBuilder.setCancelable(false)
        // Because the dialog is not cancelable, Back cannot close it; a task whose end callback
        // never arrives would leave it on screen.
        progressBar = dialogBuilder.create()
    }

    /**
     * Overridden method to inflate custom menu.
     * @param menu menu object to hold menu items
     * @return true/false
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cmm_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Overridden method to handle menu events.
     * @param item item click on the menu options
     * @return true/false
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the download item is handled here; every other item falls through to the
        // superclass.
        when (item!!.itemId) {
            R.id.mnuDownload -> {
                // The warning appears when either the master or the detail pending check is
                // true. Both branches send the same payload, with instTypCode as faci_code, so a
                // type must already be selected or instTypCode!! throws.
                if (CommonDB(this).isMstInstPending(gpCode!!, instTypCode!!) ||
                        CommonDB(this).isDtlInstPending(prdCode!!, "info_inst", "inst_code")) {
                    val builderAlert = AlertDialog.Builder(this)
                    builderAlert.setTitle(R.string.cmm_warn)
                    builderAlert.setMessage(resources.getString(R.string.msg_PendingUpldErr))
                    // Yes downloads anyway. onDownloadResult deletes the local master rows for
                    // this group and type, and the detail rows for this period, before inserting
                    // the server copies, so entries that have not been uploaded can be replaced.
                    builderAlert.setPositiveButton(R.string.cmm_yes) { _, _ ->
                        progressBar?.show()
                        if (gpUsrTyp == "GP_GS") {
                            // The user type picks the endpoint only; the payload is the same for
                            // both.
                            DataDownloader(this@InstMaster).execute(Constants.downloadURLGS,
                                    """{"gp_code": "$gpCode", "prd_code": "$prdCode", "faci_code": "$instTypCode"}""")
                        } else {
                            DataDownloader(this@InstMaster).execute(Constants.downloadURLGH,
                                    """{"gp_code": "$gpCode", "prd_code": "$prdCode", "faci_code": "$instTypCode"}""")
                        }
                    }
                    builderAlert.setNegativeButton(R.string.cmm_no) { _, _ -> }
                    builderAlert.create().show()
                } else {
                    // Nothing is pending, so the download starts without asking.
                    progressBar?.show()
                    if (gpUsrTyp == "GP_GS") {
                        DataDownloader(this).execute(Constants.downloadURLGS,
                                """{"gp_code": "$gpCode", "prd_code": "$prdCode", "faci_code": "$instTypCode"}""")
                    } else {
                        DataDownloader(this).execute(Constants.downloadURLGH,
                                """{"gp_code": "$gpCode", "prd_code": "$prdCode", "faci_code": "$instTypCode"}""")
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Overridden method.
     * The location request is retried when GPS was found off and the user
     * was sent to the location settings.
     */
    override fun onResume() {
        // Both flags are false only after getUserLocation found GPS off and the user chose Yes to
        // open settings. On return the request is retried, and if GPS is still off the dialog
        // shows again. If the user chose No, isLocChk stays true and no retry happens.
        if (!this.isGPSOn && !this.isLocChk) {
            getUserLocation()
        }
        super.onResume()
    }

    // Stops the GPS fixes that getUserLocation asked for.
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Overridden method to handle 'UP' navigation in the Action Bar.
     * @return true/false
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * To get the Active Network Info.
     * @return NetworkInfo
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        // ConnectivityManager returns null here when no network is active.
        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connMgr.activeNetworkInfo
    }

    /**
     * Method called on the completion of Uploader Task.
     */
    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Method called with the result of Uploader Task.
     * @param serverResult result returned from server
     */
    override fun onUploadResult(serverResult: ServerResult?) {
        // The local save finished before the upload began, so every branch below reports the data
        // as saved and only the upload outcome differs.
        if (serverResult?.exception == null) {
            try {
                var jsonArray = JsonParser().getArray(JSONObject(serverResult?.resultValue), "mst_facility")
                if (jsonArray != null) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // Each element is handed to a constructor together with this context; the
                        // created object is not kept, so any effect comes from inside that
                        // constructor.
                        FacilityMstInfo(jsonObject, this)
                    }
                }
                jsonArray = JsonParser().getArray(JSONObject(serverResult?.resultValue), "mst_inst")
                if (jsonArray != null) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        InstMstInfo(jsonObject, this)
                    }
                }
                displaySaveStatus(true, true)
            } catch (e: Exception) {
                // A malformed response or a missing key that makes parsing throw is reported as
                // saved but not uploaded.
                displaySaveStatus(true, false)
            }
        } else {
            displaySaveStatus(true, false)
        }
    }

    /**
     * Reports one of three outcomes. Saved and uploaded gives the success text, saved but not
     * uploaded gives the upload-error text, and anything not saved gives the error title. OK then
     * reloads the name list so a newly stored entry shows in the spinner.
     */
    private fun displaySaveStatus(isDataSaved: Boolean, isDataUploaded: Boolean) {
        val builderAlert = AlertDialog.Builder(this)
        if (isDataSaved && isDataUploaded) {
            builderAlert.setTitle(R.string.cmm_info)
            builderAlert.setMessage(resources.getString(R.string.msg_DataSvSucc))
        } else if (isDataSaved && !isDataUploaded) {
            builderAlert.setTitle(R.string.cmm_info)
            builderAlert.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
        } else {
            builderAlert.setTitle(R.string.cmm_err)
            builderAlert.setMessage(resources.getString(R.string.msg_DataSvErr))
        }
        builderAlert.setPositiveButton(R.string.cmm_ok) { _, _ ->
            dispInstNames()
        }
        builderAlert.create().show()
    }

    /**
     * Method called on the completion of Downloader Task.
     */
    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Method called with the result of Downloader Task.
     * @param serverResult result returned from server
     */
    override fun onDownloadResult(serverResult: ServerResult?) {
        // Each section of the response is optional, and a missing key leaves that part of the
        // local data as it was. Any exception jumps to the data-error dialog, but sections handled
        // before it stay written.
        if (serverResult?.exception == null) {
            try {
                val jsonObject = JsonParser().getObject(JSONObject(serverResult?.resultValue), "mst_facility")
                if (jsonObject != null) {
                    val faciInfo = FacilityInfo(jsonObject)
                    CommonDB(this).updtFacilityInfo(faciInfo)
                }
                var jsonArray = JsonParser().getArray(JSONObject(serverResult?.resultValue), "mst_inst")
                if (jsonArray != null) {
                    // Built with the bean-package InstMasterInfo rather than the inst.bean one
                    // imported above, since that is the element type addMstInfo takes here.
                    val lstInstMstInfo = ArrayList<com.elbevo.mh.wsso.gs.bean.InstMasterInfo>()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObj = jsonArray.getJSONObject(i)
                        lstInstMstInfo.add(com.elbevo.mh.wsso.gs.bean.InstMasterInfo(jsonObj))
                    }
                    // Delete comes before add, so downloading twice replaces the rows instead of
                    // duplicating them.
                    CommonDB(this).delMstInfo(gpCode!!, instTypCode!!)
                    CommonDB(this).addMstInfo(lstInstMstInfo)
                }
                jsonArray = JsonParser().getArray(JSONObject(serverResult?.resultValue), "info_inst")
                if (jsonArray != null) {
                    val lstInstDtlInfo = ArrayList<InstDetailInfo>()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObj = jsonArray.getJSONObject(i)
                        lstInstDtlInfo.add(InstDetailInfo(jsonObj))
                    }
                    // Detail rows are cleared by period and by a pattern built from the type code
                    // before the downloaded ones are inserted one by one.
                    InstDB(this).deleteInstDtlInfo(prdCode!!, "%$instTypCode%")
                    lstInstDtlInfo.forEach { InstDB(this).addInstDtlInfo(it) }
                }
                // Rebuilds the type spinner so the refreshed local data is shown.
                dispInstTypes()
            } catch (e: Exception) {
                val builderAlert = AlertDialog.Builder(this)
                builderAlert.setTitle(R.string.cmm_err)
                builderAlert.setMessage(resources.getString(R.string.msg_NetwrkDataErr))
                builderAlert.setPositiveButton(R.string.cmm_ok) { _, _ -> }
                builderAlert.create().show()
            }
        } else {
            val builderAlert = AlertDialog.Builder(this)
            builderAlert.setTitle(R.string.cmm_err)
            builderAlert.setMessage(resources.getString(R.string.msg_NetwrkErr))
            builderAlert.setPositiveButton(R.string.cmm_ok) { _, _ -> }
            builderAlert.create().show()
        }
    }

    private fun dispInstTypes() {
        // Reloads the types for the group each time, so a download that changed them shows up
        // here.
        lstInstTypes = InstDB(this).getInstTypes(gpCode!!)
        adptrCmbInstTyp = ArrayAdapter(this, R.layout.spinner_item)
        lstInstTypes!!.forEach { adptrCmbInstTyp!!.add(it.faci_nm) }
        cmbInstTyp.adapter = adptrCmbInstTyp
        // The listener is set after the adapter. Selection events then reach onItemSelected, which
        // is the only place instTypCode gets set.
        cmbInstTyp.onItemSelectedListener = this
    }

    /**
     * Overridden method to handle spinner item selection.
     * @param parent AdapterView
     * @param view selected item view
     * @param position position
     * @param id id
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the type spinner is acted on; the name spinner is read directly when it is needed.
        when (parent!!.id) {
            cmbInstTyp.id -> instTypChanged()
        }
    }

    private fun instTypChanged() {
        // The labels are updated from the selected name even when no type in the list matches it.
        tvInstNm.text = "${resources.getString(R.string.tvInstNm)} ${cmbInstTyp.selectedItem} -"
        txtInstNewNmH.hint = "${resources.getString(R.string.txtInstNewNm)} ${cmbInstTyp.selectedItem}"
        btnInstMstAdd.text = "${resources.getString(R.string.btnInstMstAdd)} ${cmbInstTyp.selectedItem}"
        // Matches by display name, so the first type with that name wins. If none matches,
        // instTypCode and instLastCode keep their old values and the name list is not reloaded.
        for (info in lstInstTypes!!) {
            if (info.faci_nm == cmbInstTyp.selectedItem) {
                instTypCode = info.faci_code
                instLastCode = CommonDB(this).getLastCode(instTypCode!!)
                dispInstNames()
                break
            }
        }
    }

    private fun dispInstNames() {
        // Needs instTypCode already set. For example, three stored entries of a type make the
        // total line read the label, the type name, a dash and 3.
        lstInstMasterInfo = InstDB(this).getInstMstInfo(gpCode!!, instTypCode!!)
        adptrCmbInstNm = ArrayAdapter(this, R.layout.spinner_item)
        lstInstMasterInfo!!.forEach { adptrCmbInstNm!!.add(it.inst_nm) }
        cmbInstNm.adapter = adptrCmbInstNm
        tvInstTot.text = "${resources.getString(R.string.tvInstTot)} ${cmbInstTyp.selectedItem} - ${lstInstMasterInfo!!.size}"
        tvInstTotData.text = "${resources.getString(R.string.tvInstTotData)} ${InstDB(this).getDataCount(instTypCode!!, prdCode!!)}"
    }

    /**
     * Called from the layout with the clicked view. Saving waits until the location label no
     * longer shows its placeholder text, which happens once onLocationChanged has stored a fix; OK
     * on the error asks for location again.
     */
    fun addInstMstClicked(view: View) {
        if (tvInstLatLong.text.trim() == resources.getString(R.string.msg_locationViewer).trim()) {
            val builderAlert = AlertDialog.Builder(this)
            builderAlert.setTitle(R.string.cmm_err)
            builderAlert.setMessage(resources.getString(R.string.msg_GPSDisableIsse))
            builderAlert.setPositiveButton(R.string.cmm_ok) { _, _ ->
                checkPermission()
            }
            builderAlert.create().show()
        } else {
            // A blank or whitespace-only name is refused with an error on the field, and nothing
            // is saved.
            if (txtInstNewNm.text == null || txtInstNewNm.text.toString().isNullOrBlank()) {
                txtInstNewNm?.error = resources.getString(R.string.msg_InstNewNmErr)
            } else {
                val instMasterInfo = InstMasterInfo()
                instMasterInfo.gp_code = gpCode
                instMasterInfo.inst_typ = instTypCode
                // The code is the group code, then the type code, then the five-digit part
                // Utilities builds from the current counter, so codes stay distinct only while the
                // counter moves forward.
                instMasterInfo.inst_code = "$gpCode$instTypCode${Utilities().getNextFiveDigitCode(instLastCode!!)}"
                instMasterInfo.inst_nm = txtInstNewNm.text.toString()
                instMasterInfo.inst_lat = Utilities().getLocationData(location!!.latitude.toString())
                instMasterInfo.inst_long = Utilities().getLocationData(location!!.longitude.toString())
                instMasterInfo.rec_dt = Utilities().getCurrentDateTime()
                // 0 marks the entry as not yet uploaded.
                instMasterInfo.upld_stat = 0

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden before the save result or dialog appears.
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val instMasterLastRowId = InstDB(this).addInstMstInfo(instMasterInfo)
                // The counter update runs only if the insert returned a row id other than -1. Both
                // must succeed before the counter advances and the upload starts.
                if (instMasterLastRowId != -1 &&
                        CommonDB(this).updtLastCode(instTypCode!!, instLastCode!!) == 1) {
                    // Keeps the in-memory counter in step with the stored one, so the next add
                    // builds the next code without reading it again.
                    instLastCode = instLastCode!! + 1
                    txtInstNewNm.setText(null)
                    txtInstNewNm.clearFocus()
                    progressBar?.show()
                    // The upload carries only this new entry, plus the facility info for the type
                    // when it exists.
                    DataUploader(this).execute(Constants.uploadURL, getUploadData(instMasterInfo))
                } else {
                    // The save failed, so the error-titled status is shown and no upload is
                    // attempted.
                    displaySaveStatus(false, false)
                }
            }
        }
    }

    /**
     * Matches the selected name against the loaded entries; the first match wins, and the result
     * is null when the list is empty or nothing matches.
     */
    private fun getCurInstCode(): String? {
        for (info in lstInstMasterInfo!!) {
            if (info.inst_nm == cmbInstNm.selectedItem) {
                return info.inst_code
            }
        }
        return null
    }

    /**
     * Called from the layout. The selected entry and its context go to InstDetails as extras; with
     * no entry selected, only an error is shown.
     */
    fun addInstDtlClicked(view: View) {
        if (getCurInstCode() != null) {
            val intent = Intent(this, InstDetails::class.java)
            intent.putExtra("prdCode", prdCode)
            intent.putExtra("instCode", getCurInstCode())
            intent.putExtra("instTyp", instTypCode)
            intent.putExtra("gpCode", gpCode)
            intent.putExtra("titlName", cmbInstNm.selectedItem.toString())
            intent.putExtra("gpUsrTyp", gpUsrTyp)
            intent.putExtra("dbLocked", dbLocked)
            startActivity(intent)
        } else {
            Utilities().displayError(this, resources.getString(R.string.msg_InstSelNmErr))
        }
    }

    /**
     * Method is used to ensure that the location access permission is granted for the application.
     */
    private fun checkPermission() {
        // Set before any branch, so an onResume that follows the permission dialog does not start
        // a second request.
        this.isLocChk = true
        // Below Android M, permissions are granted at install, so location is requested straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), LOC_REQ_CODE)
            } else {
                getUserLocation()
            }
        } else {
            getUserLocation()
        }
    }

    /**
     * Overridden method to handle permission request call back.
     * @param requestCode Request Code
     * @param permissions String Array
     * @param grantResults IntArray
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            LOC_REQ_CODE -> {
                // An interrupted request delivers an empty result array, and that case is ignored
                // here.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getUserLocation()
                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Utilities().displayError(this, resources.getString(R.string.msg_GPSDisableIsse))
                }
            }
        }
    }

    /**
     * In this method location listener will be initialized using location manager service.
     * Location provider is set as GPS.
     */
    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        // Runs from checkPermission, from the permission result, or from onResume after a settings
        // visit.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!this.isGPSOn) {
            val builderAlert = AlertDialog.Builder(this)
            builderAlert.setTitle(R.string.cmm_err)
            builderAlert.setMessage(resources.getString(R.string.msg_GpsOff))
            builderAlert.setPositiveButton(R.string.cmm_yes) { _, _ ->
                this.isLocChk = false
                startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            builderAlert.setNegativeButton(R.string.cmm_no) { _, _ -> }
            builderAlert.create().show()
        } else {
            // Asks for GPS fixes every 1000 ms with no minimum distance, so updates keep arriving
            // until onDestroy removes them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, this)
        }
    }

    override fun onProviderEnabled(provider: String?) {}

    override fun onLocationChanged(location: Location?) {
        // Storing the fix and replacing the label text together is what lets addInstMstClicked
        // proceed.
        this.location = location
        tvInstLatLong.text = "${resources.getString(R.string.cmm_location)} ${Utilities().getLocationData(location!!.latitude.toString())}, ${Utilities().getLocationData(location.longitude.toString())}"
    }

    override fun onProviderDisabled(provider: String?) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    /**
     * Data json to be uploaded to server is created using this method.
     * @return Data json.
     */
    private fun getUploadData(instMasterInfo: InstMasterInfo): String {
        // Builds the request JSON by joining the beans' string forms, so those forms must be JSON
        // objects. With facility info present the result is {"mst_facility": [F], "mst_inst" :
        // [I]}. Without it the result is {"mst_inst" : [I]}.
        var mstFaciDtls: String? = null
        val faciInfo = CommonDB(this).getFacilityInfo(gpCode!!, instTypCode!!)
        if (faciInfo != null) {
            mstFaciDtls = faciInfo.toString()
        }
        return """{${if (mstFaciDtls == null) "" else """"mst_facility": [$mstFaciDtls], """}"mst_inst" : [$instMasterInfo]}"""
    }
}
