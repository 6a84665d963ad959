/*
 * A screen for recording toilet facilities and their per-period details, which saves to local
 * tables and then sends the changed data to a server. Opening reads the codes from the intent,
 * fills the toilet spinner from ToiletDB and, for "GP_GS" users, starts the permission and GPS
 * checks that feed the location shown on screen. Adding a new toilet needs a location fix; it
 * stores a master row, advances the stored last code and uploads. Saving details adds or updates a
 * row for the selected toilet and uploads it. The menu download replaces the local facility,
 * master and detail rows with the server's copy and refreshes the spinner.
 */
package com.elbevo.mh.wsso.gs.toilet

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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.elbevo.mh.wsso.gs.R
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
import com.elbevo.mh.wsso.gs.server.bean.ToiInfo
import com.elbevo.mh.wsso.gs.toilet.bean.ToiletDetailInfo
import com.elbevo.mh.wsso.gs.toilet.bean.ToiletMasterInfo
import com.elbevo.mh.wsso.gs.toilet.data.ToiletDB
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONObject

/**
 * Activity that also acts as its own location listener, spinner listener and upload/download
 * helper. The shared flags below carry state between the click handlers, the permission flow and
 * the server callbacks, so their order of setting matters.
 */
class ToiletDetails : AppCompatActivity(), LocationListener,
        AdapterView.OnItemSelectedListener, UploadHelper, DownloadHelper {

    private var gpCode: String? = null
    private var prdCode: String? = null
    private var instTyp: String? = null
    private var gpUsrTyp: String? = null
    /**
     * Holds the value from CommonDB.getLastCode for instTyp. It is used to build the next
     * inst_code and is incremented in memory only after the stored last code is updated.
     */
    private var instLastCode: Int? = 0
    private var location: Location? = null
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * reply.
     */
    private val LOC_REQ_CODE = 8822
    /**
     * Set to true when checkPermission starts the location flow, and set back to false only when
     * the user chooses to open location settings. onResume checks it before asking for a fix
     * again.
     */
    private var isLocChk: Boolean = false
    /**
     * The master rows behind the spinner, in the same order as the adapter entries.
     * getCurToiletCode maps the selected name back to a code through this list.
     */
    private var lstInstMasterInfo:ArrayList<ToiletMasterInfo>? = null
    private var adptrCmbToiNm: ArrayAdapter<String>? = null
    /**
     * True when the selected toilet already has a detail row for prdCode. saveToiDtlClicked uses
     * it to choose update over add.
     */
    private var hasData: Boolean = false
    /**
     * Tells onUploadResult whether the last upload came from adding a master (true) or saving
     * details (false). That choice decides which arrays are parsed and where the OK button leads.
     */
    private var mstClicked: Boolean = true
    private var progressBar:AlertDialog?=null
    /**
     * Starts true so that onResume does nothing until getUserLocation has actually found the GPS
     * provider disabled.
     */
    private var isGPSOn: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toilet_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The progress dialog is built once here so that the upload and download paths can only
        // show and dismiss it.
        prepareProgress()
//        Get Data From Intent
        gpCode = intent.extras.getString("gpCode")
        prdCode = intent.extras.getString("prdCode")
        instTyp = intent.extras.getString("instTyp")
        gpUsrTyp = intent.extras.getString("gpUsrTyp")
        val dbLocked = intent.extras.getInt("dbLocked")

        when {
            // Any instTyp other than "CMT" gets the second title.
            instTyp!! == "CMT" -> supportActionBar!!.title = resources.getString(R.string.title_toi_c)
            else -> supportActionBar!!.title = resources.getString(R.string.title_toi_p)
        }


        val db = CommonDB(this)
        // The last code must be loaded before any new master is added, because addToiMstClicked
        // builds the next inst_code from it.
        instLastCode = db.getLastCode(instTyp!!)
        dispTotData()
        dispToiletNames()

        // Hides the detail save button when the database is locked (dbLocked 1) or the user type
        // is anything but "GP_GS". For example, dbLocked 0 with a user type other than "GP_GS"
        // still hides it.
        if (dbLocked == 1||gpUsrTyp!="GP_GS") {
            val btn = findViewById<Button>(R.id.btnToiDtl)
            btn.visibility = View.GONE
        }

//        When GP User Take Current Location
        if (gpUsrTyp == "GP_GS") {
            checkPermission()
        }
    }

    /**
     * "GP_GS" users see the new-toilet section and the total-data line is hidden. Every other user
     * type gets the opposite layout, plus the count of detail rows from ToiletDB for instTyp and
     * prdCode.
     */
    private fun dispTotData() {
        if(gpUsrTyp=="GP_GS"){
            val loutToiTotData = findViewById<LinearLayout>(R.id.loutToiTotData)
            loutToiTotData.visibility=View.GONE
        }
        else{
            val loutToiNew=findViewById<LinearLayout>(R.id.loutToiNew)
            loutToiNew.visibility=View.GONE
            val tvToiTotData = findViewById<TextView>(R.id.tvToiTotData)
            tvToiTotData.text = (resources.getString(R.string.tvToiTotData)+" "+ToiletDB(this).getDataCount(instTyp!!,prdCode!!))
        }
    }

    private fun prepareProgress() {
        val progressBuilder=AlertDialog.Builder(this)
        progressBuilder.setView(layoutInflater.inflate(R.layout.dialog_progress,null))
        progressBuilder.setCancelable(false)
        progressBar=progressBuilder.create()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cmm_menu,menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId== R.id.mnuDownload){

//            if toi_mst pending then check if toi also pending
            if (CommonDB(this).isMstInstPending(gpCode!!,instTyp!!)){
                // The warning appears only when both a master row for this gpCode and instTyp and
                // a detail row in info_toi are still pending upload. A download would replace
                // those local rows, so the user must confirm first.
                if (CommonDB(this).isDtlInstPending(prdCode!!,"info_toi","toi_code")){
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.cmm_warn)
                    builder.setMessage(resources.getString(R.string.msg_PendingUpldErr))

                    builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                        progressBar?.show()
                        if (gpUsrTyp=="GP_GS")
                            // The request body is built by joining strings, with gp_code, prd_code
                            // and faci_code. The activity is handed in as the helper, and
                            // onDownloadResult below handles the reply.
                            DataDownloader(this).execute(Constants.downloadURLGS,"{\"gp_code\": \""+gpCode+ "\", \"prd_code\": \""+prdCode+"\", \"faci_code\": \""+instTyp+"\"}")
                        else
                            DataDownloader(this).execute(Constants.downloadURLGH,"{\"gp_code\": \""+gpCode+ "\", \"prd_code\": \""+prdCode+"\", \"faci_code\": \""+instTyp+"\"}")
                    }
                    builder.setNegativeButton(R.string.cmm_no) { _, _ ->

                    }

//                    Create Dialogue box
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                    // Returns here so that the download starts only from the Yes button. Choosing
                    // No leaves the local data untouched.
                    return super.onOptionsItemSelected(item)
                }
            }

            // Reached when nothing is pending, so the download starts without asking.
            progressBar?.show()
            if (gpUsrTyp=="GP_GS")
                DataDownloader(this).execute(Constants.downloadURLGS,"{\"gp_code\": \""+gpCode+ "\", \"prd_code\": \""+prdCode+"\", \"faci_code\": \""+instTyp+"\"}")
            else
                DataDownloader(this).execute(Constants.downloadURLGH,"{\"gp_code\": \""+gpCode+ "\", \"prd_code\": \""+prdCode+"\", \"faci_code\": \""+instTyp+"\"}")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
//        When Permission Allow and GPS is Disable
        if(!isGPSOn)
            if (!isLocChk)
                getUserLocation()
        super.onResume()
    }

    // Stops the GPS fixes that getUserLocation asked for.
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Supplies the current network info to the upload and download helpers. It returns null when
     * the connectivity manager reports no active network.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    override fun onUploadResult(data: ServerResult?) {
        // Any exception carried in the result skips parsing and reports saved-but-not-uploaded.
        if (data?.exception == null) {
            // The master path reads mst_facility and mst_inst from the server reply. The detail
            // path below also reads info_toi.
            if(this.mstClicked){
                try {
                    var jp = JsonParser()
                    val fr_mstArray = jp.getArray(JSONObject(data?.resultValue), "mst_facility")
                    fr_mstArray?.let {
                        for (i in 0 until it.length()) {
                            val fr_mstItem = it.getJSONObject(i)
                            // The constructed object is not kept; only its construction with this
                            // context runs for each item.
                            FacilityMstInfo(fr_mstItem, this)
                        }
                    }

                    jp = JsonParser()
                    val im_mstArray = jp.getArray(JSONObject(data?.resultValue), "mst_inst")
                    im_mstArray?.let {
                        for (i in 0 until it.length()) {
                            val im_mstItem = it.getJSONObject(i)
                            InstMstInfo(im_mstItem, this)
                        }
                    }

                    // Any parsing failure in the block lands in the catch, which reports the data
                    // as saved but not uploaded. isMaster true makes the OK button reload the
                    // spinner.
                    displaySaveStatus(true, true,true)
                } catch (jen: Exception) {
                    displaySaveStatus(true, false,true)

                }
            }else{
                try {
                    var jp = JsonParser()
                    val fr_mstArray = jp.getArray(JSONObject(data?.resultValue), "mst_facility")
                    fr_mstArray?.let {
                        for (i in 0 until it.length()) {
                            val fr_mstItem = it.getJSONObject(i)
                            FacilityMstInfo(fr_mstItem, this)
                        }
                    }

                    jp = JsonParser()
                    val im_mstArray = jp.getArray(JSONObject(data?.resultValue), "mst_inst")
                    im_mstArray?.let {
                        for (i in 0 until it.length()) {
                            val im_mstItem = it.getJSONObject(i)
                            InstMstInfo(im_mstItem, this)
                        }
                    }
                    jp = JsonParser()
                    val idtlArray = jp.getArray(JSONObject(data?.resultValue), "info_toi")
                    idtlArray?.let {
                        for (i in 0 until it.length()) {
                            val idtlItem = it.getJSONObject(i)
                            ToiInfo(idtlItem, this)
                        }
                    }

                    // For detail saves, isMaster false makes the OK button close the screen
                    // through onBackPressed.
                    displaySaveStatus(true, true,false)
                } catch (jen: Exception) {
                    displaySaveStatus(true, false,false)

                }
            }
        } else {
            displaySaveStatus(true, false,false)
        }
    }

    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    override fun onDownloadResult(data: ServerResult?) {
        if (data?.exception == null) {
            try {
                var jp = JsonParser()
                // Each section is applied only when present in the reply. A missing mst_inst or
                // info_toi array leaves the matching local rows as they were.
                val faciObj = jp.getObject(JSONObject(data?.resultValue), "mst_facility")
                faciObj?.let {
                    CommonDB(this).updtFacilityInfo(FacilityInfo(it))
                }

                jp = JsonParser()
                val im_mstArray = jp.getArray(JSONObject(data?.resultValue), "mst_inst")
                im_mstArray?.let {
                    val lstMstInstInfo = ArrayList<InstMasterInfo>()

                    for (i in 0 until it.length()) {
                        val im_mstItem = it.getJSONObject(i)
                        lstMstInstInfo.add(InstMasterInfo(im_mstItem))
                    }

                    // Deletes the existing masters for this gpCode and instTyp before adding the
                    // server list, so rows the server no longer has do not remain.
                    CommonDB(this).delMstInfo(gpCode!!,instTyp!!)
                    CommonDB(this).addMstInfo(lstMstInstInfo)
                }

                jp = JsonParser()
                val lstToiDtlArray = jp.getArray(JSONObject(data?.resultValue), "info_toi")
                lstToiDtlArray?.let {
                    val lstToiDtlInfo = ArrayList<ToiletDetailInfo>()

                    for (i in 0 until it.length()) {
                        val toiDtlItem = it.getJSONObject(i)
                        lstToiDtlInfo.add(ToiletDetailInfo(toiDtlItem))
                    }

                    // The type is wrapped in percent signs, so for instTyp "CMT" the value passed
                    // is "%CMT%". The detail rows are then re-added one at a time.
                    ToiletDB(this).deleteToiletDtlInfo(prdCode!!,"%"+instTyp+"%")

                    lstToiDtlInfo.forEach { _toiDtlInfo ->
                        ToiletDB(this).addToiletDtlInfo(_toiDtlInfo)
                    }
                }

                // Reloaded because the downloaded masters may change the stored last code. The
                // next new toilet must not reuse an inst_code.
                instLastCode = CommonDB(this).getLastCode(instTyp!!)

                dispToiletNames()
            } catch (jen: Exception) {
                // A failure while parsing or storing the reply shows a data error. Rows already
                // written before the failure stay written.
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_err)
                builder.setMessage(resources.getString(R.string.msg_NetwrkDataErr))

                builder.setPositiveButton(R.string.cmm_ok) { _, _ ->

                }
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }
        } else {
            // A result that carries an exception shows a network error instead.
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_NetwrkErr))

            builder.setPositiveButton(R.string.cmm_ok) { _, _ ->

            }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        }
    }

    private fun dispToiletNames() {
        // Rebuilds the adapter from the database each time, so a newly added or downloaded toilet
        // appears. Names are added in list order, which keeps positions aligned with
        // lstInstMasterInfo.
        lstInstMasterInfo = ToiletDB(this).getToiletMst(gpCode!!,instTyp!!)
        adptrCmbToiNm = ArrayAdapter(this, R.layout.spinner_item)
        lstInstMasterInfo!!.forEach { _instMast ->
            adptrCmbToiNm!!.add(_instMast.inst_nm)
        }

//            Set Value To Adapter
        val cmbToiNm = findViewById<Spinner>(R.id.cmbToiNm)
        cmbToiNm.adapter = adptrCmbToiNm

        // Assigning the adapter and listener lets the spinner report its selection to
        // onItemSelected, which loads that toilet's details.
        cmbToiNm.onItemSelectedListener = this

        val tvToiTot = findViewById<TextView>(R.id.tvToiTot)
        tvToiTot.text=(resources.getString(R.string.tvToiTot)+" "+lstInstMasterInfo!!.size.toString())
    }

    /**
     * Matches on the displayed name, so two toilets with the same name both resolve to the first
     * one's code. It returns null when the list has no entry equal to the selection, for example
     * when the spinner is empty.
     */
    private fun getCurToiletCode():String?{
        lstInstMasterInfo!!.forEach { _masterInstInfo ->
            if (_masterInstInfo.inst_nm==findViewById<Spinner>(R.id.cmbToiNm).selectedItem){
                return _masterInstInfo.inst_code
            }
        }

        return null
    }

    private fun viewToiletData() {
        // The detail row is looked up for the selected toilet and the current prdCode.
        val toiDtlInfo=ToiletDB(this).getToiletDtlInfo(getCurToiletCode()!!, prdCode!!)

        if (toiDtlInfo!=null){
            // Setting hasData here is what makes a later save update this row instead of adding a
            // second one.
            hasData=true
            findViewById<EditText>(R.id.txtToiDtlHH).setText(Utilities().setCompText(toiDtlInfo.txtToiDtlHH))
            findViewById<EditText>(R.id.txtToiDtlOm).setText(Utilities().setCompText(toiDtlInfo.txtToiDtlOm))

            // Selects the spinner entry whose text equals the stored value, using the index that
            // Utilities.getSpinnerIndex finds.
            findViewById<Spinner>(R.id.cmbToiDtlGC).setSelection(Utilities().getSpinnerIndex(findViewById<Spinner>(R.id.cmbToiDtlGC),toiDtlInfo.cmbToiDtlGC.toString()))
        } else {
            // With no stored row, the fields are cleared and the spinner goes back to its first
            // entry, so values from the previously selected toilet are not saved against this one.
            hasData=false
            findViewById<EditText>(R.id.txtToiDtlHH).setText(null)
            findViewById<EditText>(R.id.txtToiDtlOm).setText(null)
            findViewById<Spinner>(R.id.cmbToiDtlGC).setSelection(0)
        }
    }

    /**
     * Set first so the upload reply is parsed as a master upload.
     */
    fun addToiMstClicked(view: View){
        mstClicked=true
        //        Get Location And Check Its Null
        if (findViewById<TextView>(R.id.tvToiLatLong).text.trim() == resources.getString(R.string.msg_locationViewer).trim()){
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_GPSDisableIsse))

            builder.setPositiveButton(R.string.cmm_ok) { _,_ ->
                checkPermission()
            }

//                    Create Dialogue box
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
            return
        }

        // A blank name falls through to the field error at the end of the method.
        if (findViewById<EditText>(R.id.txtToiNewNm).text!=null){
            if (!findViewById<EditText>(R.id.txtToiNewNm).text.toString().isBlank()){

                val toiMasterInfo=ToiletMasterInfo()
                toiMasterInfo.gp_code=gpCode
                toiMasterInfo.inst_typ=instTyp
                // The new code joins gpCode, instTyp and the value that getNextFiveDigitCode
                // derives from instLastCode.
                toiMasterInfo.inst_code= gpCode+instTyp+Utilities().getNextFiveDigitCode(instLastCode!!)
                toiMasterInfo.inst_nm=findViewById<EditText>(R.id.txtToiNewNm).text.toString()
                // Coordinates come from the most recent fix stored by onLocationChanged, not from
                // a new request.
                toiMasterInfo.inst_lat=Utilities().getLocationData(location!!.latitude.toString())
                toiMasterInfo.inst_long=Utilities().getLocationData(location!!.longitude.toString())
                toiMasterInfo.rec_dt= Utilities().getCurrentDateTime()
                toiMasterInfo.upld_stat=0

                //            Hide KeyBoard
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus is expected to be non-null here, because the name field has just
                // been typed into.
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                // The master row is inserted first. The stored last code is updated next, and only
                // a result of 1 advances instLastCode in memory. This keeps the next inst_code
                // from repeating.
                if(ToiletDB(this).addToiletMstInfo(toiMasterInfo) != -1){
                    if(CommonDB(this).updtLastCode(instTyp!!,instLastCode!!) == 1){
                        instLastCode=instLastCode!!+1

                        findViewById<EditText>(R.id.txtToiNewNm).setText(null)
                        findViewById<EditText>(R.id.txtToiNewNm).clearFocus()

                        progressBar?.show()
                        // The upload sends the facility info plus this single master. Its outcome
                        // dialog comes from onUploadResult.
                        DataUploader(this).execute(Constants.uploadURL,getUploadData(toiMasterInfo))
                        return
                    }
                }

//                Display Error
                displaySaveStatus(false, false,true)
                return
            }
        }

        findViewById<EditText>(R.id.txtToiNewNm)?.error=resources.getString(R.string.msg_ToiNewNmErr)
    }

    fun saveToiDtlClicked(view: View){
        // Set first so the upload reply is parsed as a detail upload and the OK button closes the
        // screen.
        mstClicked=false
        if (getCurToiletCode() != null) {

            val toiletDtlInfo =ToiletDetailInfo()
            toiletDtlInfo.prd_code=prdCode
            toiletDtlInfo.toi_code=getCurToiletCode()
            // The household and other fields are converted by Utilities helpers. The spinner value
            // is stored as its text.
            toiletDtlInfo.txtToiDtlHH=Utilities().getCompValueInt(findViewById<EditText>(R.id.txtToiDtlHH).text)
            toiletDtlInfo.txtToiDtlOm=Utilities().getCompValueString(findViewById<EditText>(R.id.txtToiDtlOm).text)
            toiletDtlInfo.cmbToiDtlGC=findViewById<Spinner>(R.id.cmbToiDtlGC).selectedItem.toString()
            toiletDtlInfo.rec_dt=Utilities().getCurrentDateTime()
            toiletDtlInfo.upld_stat=0

//            Add a new detail record or update the existing one
            var rec_id: Int= if(!hasData) ToiletDB(this).addToiletDtlInfo(toiletDtlInfo) else ToiletDB(this).updateToiletDtlInfo(toiletDtlInfo)

            // Only a result of -1 counts as a failed save. On success, hasData is set so that
            // saving again updates the same row.
            if (rec_id != -1) {
                hasData=true
                progressBar?.show()
                DataUploader(this).execute(Constants.uploadURL, getUploadData(toiletDtlInfo))
            } else
                displaySaveStatus(false, false,false)
        } else {
            // Reached when no toilet is selected, for example when the list is empty.
            Utilities().displayError(this,resources.getString(R.string.msg_ToiSelNmErr))
        }
    }

    /**
     * The title and message depend on the flags. (true, true) shows the success info, (true,
     * false) shows the saved-but-not-uploaded info, and anything else shows the error, including
     * (false, true).
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean,isMaster:Boolean) {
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

        builder.setPositiveButton(R.string.cmm_ok) { _, _ ->
            if (isMaster){
                dispToiletNames()
            }else{
                onBackPressed()
            }
        }
//                    Create Dialogue box
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        when(parent!!.id){
            // Only the toilet name spinner loads details. Selections on the detail spinner are
            // ignored.
            findViewById<Spinner>(R.id.cmbToiNm).id -> viewToiletData()
        }
    }

    private fun checkPermission() {
        // Marks that a location check has begun, which stops onResume from starting one on its
        // own.
        isLocChk = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Anything other than PERMISSION_GRANTED asks for the permission.
            if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                //            Ask for permission
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOC_REQ_CODE)
            } else {
                getUserLocation()
            }
        } else {
            // Below Android M, location permission is granted at install time, so the method goes
            // straight to requesting fixes.
            getUserLocation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when {
            // An empty result array, as when the request is interrupted, matches neither branch
            // and does nothing.
            requestCode == LOC_REQ_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUserLocation()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Utilities().displayError(this,resources.getString(R.string.msg_GPSDisableIsse))
            }
        }
    }

    /**
     * Every caller reaches this only after the permission check or the grant result above, or from
     * onResume after an earlier call from one of them.
     */
    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        val locMgr = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // The result is stored so onResume can tell that the GPS provider was off when last
        // checked.
        isGPSOn= locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (!isGPSOn) {
//            Display Error
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(resources.getString(R.string.msg_GpsOff))

//            Open the location settings
            builder.setPositiveButton(R.string.cmm_yes) { _, _ ->
                isLocChk = false
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }

            builder.setNegativeButton(R.string.cmm_no) { _, _ ->

            }

            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        }

        else {
            // Asks the GPS provider for fixes at most every 1000 ms with no minimum distance.
            // Updates continue until onDestroy removes this listener.
            locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0F, this)
        }
    }

    override fun onLocationChanged(location: Location?) {
        // Stores the latest fix for addToiMstClicked. Replacing the placeholder text is what lets
        // its location check pass.
        this.location = location
        findViewById<TextView>(R.id.tvToiLatLong).text = (resources.getString(R.string.cmm_location) + " " + ((Utilities().getLocationData(location!!.latitude.toString())) + ", " + (Utilities().getLocationData(location.longitude.toString()))))
    }

    override fun onProviderDisabled(provider: String?) {

    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Builds the body for a new master. The mst_facility part is included only when CommonDB has
     * facility info, so without it the result is {"mst_inst" : [X]} for a master X.
     */
    private fun getUploadData(toiMasterInfo: ToiletMasterInfo): String {
        return "{" + ((CommonDB(this).getFacilityInfo(gpCode!!, instTyp!!)?.toString()?.let { it -> "\"mst_facility\": [${it}], " } ?: "")) +
                "\"mst_inst\" : [" + toiMasterInfo.toString() + "]" +
                "}"
    }

    /**
     * Builds the body for a detail save from the facility info, every master for this gpCode and
     * instTyp, and the one detail row. Empty parts are left out.
     */
    private fun getUploadData(toiDetailInfo: ToiletDetailInfo): String {
        val facilityInfo = CommonDB(this).getFacilityInfo(gpCode!!, instTyp!!)
        val faciInfo = facilityInfo?.toString()
        val uplData = faciInfo?.let { "\"mst_facility\": [${it}], " }
                ?: ""

        //        Append Inst Master Data
        var uplMstInfo = ""
        val instMstInfo = CommonDB(this).getMstInfo(gpCode!!, instTyp!!)

        if (instMstInfo.size != 0) {
            var instInfo = "\"mst_inst\" : ["
            // Each master is followed by a comma and space. For two masters A and B, the text
            // becomes "mst_inst" : [A, B, before trimming.
            for (inst in instMstInfo) {
                instInfo += inst.toString() + ", "
            }

//                Trim Last Comma And Space
            instInfo = instInfo.substring(0, instInfo.length - 2)

            uplMstInfo = "$instInfo], "
        }
        // The detail array always has exactly this one record.
        return "{" + uplData + uplMstInfo + "\"info_toi\" : [" + toiDetailInfo.toString() + "]" +
                "}"
    }
}
