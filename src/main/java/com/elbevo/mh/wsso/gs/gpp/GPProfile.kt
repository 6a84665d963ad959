/*
 * Shows and edits the gram panchayat profile for one code and period pair, both taken from the
 * launching intent, and keeps it in step with a server. The Download menu item posts the pair to
 * one of two URLs, chosen by user type. The JSON reply replaces the local facility master,
 * profile, village, award and shop rows, and then the form and badge counts are reloaded. Saving
 * reads every form field into a GPProfileInfo, adds or updates it, and stores an entry-complete
 * flag. If both writes succeed, it uploads a JSON document built from local rows and hands each
 * row of the reply to a server bean constructor. A non-cancelable progress dialog covers each
 * transfer and is closed by the helper end callbacks.
 */
package com.elbevo.mh.wsso.gs.gpp

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.bean.FacilityInfo
import com.elbevo.mh.wsso.gs.gpp.bean.AwardInfo
import com.elbevo.mh.wsso.gs.gpp.bean.GPProfileInfo
import com.elbevo.mh.wsso.gs.gpp.bean.ShopInfo
import com.elbevo.mh.wsso.gs.gpp.bean.VillInfo
import com.elbevo.mh.wsso.gs.gpp.data.FacilityDB
import com.elbevo.mh.wsso.gs.gpp.data.GPProfileDB
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataDownloader
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.DownloadHelper
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.AwdInfo
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.GPInfo
import com.elbevo.mh.wsso.gs.server.bean.PrdMstInfo
import com.elbevo.mh.wsso.gs.server.bean.ShpInfo
import com.elbevo.mh.wsso.gs.server.bean.VlInfo
import com.elbevo.mh.wsso.gs.server.data.UploadDB
import com.elbevo.mh.wsso.gs.utility.CommonDB
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity implements DownloadHelper and UploadHelper and passes itself to DataDownloader and
 * DataUploader. Results therefore come back through onDownloadResult/onDownloadEnd and
 * onUploadResult/onUploadEnd, and getActiveNetworkInfo is its answer to the helper contract's
 * connectivity query.
 */
class GPProfile: AppCompatActivity(), DownloadHelper, UploadHelper {
    /**
     * gpCode and prdCode are read from the intent extras in onCreate. They key every database read
     * and write and both server requests, and are unwrapped with !! throughout, so the launching
     * screen must supply both.
     */
    private var gpCode: String?= null
    private var prdCode: String?= null
    /**
     * Only the exact value "GP_GS" keeps the save button visible and selects the GS download URL.
     * Any other value, null included, hides save and uses the GH URL.
     */
    private var gpUsrTyp: String?= null
    /**
     * Created once by prepareProgress. It is shown just before a download or upload starts and
     * dismissed in onDownloadEnd or onUploadEnd; the ?. calls skip it while it is still null.
     */
    private var progressBar: AlertDialog? = null
    /**
     * Chooses between addGPProfileInfo and updateGPProfileInfo in saveData. It becomes true when
     * viewData finds a stored row or after the first add in saveData.
     */
    private var hasData: Boolean = false
    /**
     * Holds 1 or 0. checkEntryComplete overwrites it on every save before saveData passes it to
     * updateGPProfileStatus, so the initial 1 is never what saveData stores.
     */
    private var entryComplete: Int = 1
    /**
     * Read from the extras as an Int; Bundle.getInt gives 0 for a missing key, which counts as
     * unlocked. The value is forwarded unchanged to the village, award and shop screens.
     */
    private var dbLocked: Int?= 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpprofile)

        // The up arrow is handled by onSupportNavigateUp, which behaves like Back. The !! requires
        // the activity theme to provide a support action bar.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The dialog is built before anything else runs, because the download, save and upload
        // paths all call progressBar?.show().
        prepareProgress()

        gpCode = intent.extras.getString("gpCode")
        prdCode = intent.extras.getString("prdCode")
        gpUsrTyp = intent.extras.getString("gpUsrTyp")
        dbLocked = intent.extras.getInt("dbLocked")
        // Hide save when the data is locked or the user is not a GS user
        if(dbLocked == 1 || gpUsrTyp != "GP_GS") {
            val btnSave = findViewById(R.id.btnGpProfSave) as Button
            btnSave.visibility = View.GONE
        }
        // Runs after the extras are read, because its query is keyed by gpCode and prdCode. The
        // badge counts are filled separately in onResume, which the lifecycle calls after
        // onCreate.
        viewData()
    }

    private fun prepareProgress() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        builder.setView(inflater.inflate(R.layout.dialog_progress, null))
        builder.setCancelable(false)
        progressBar = builder.create()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cmm_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the download item is handled here; every other item, and the download item after it
        // starts, goes to the superclass.
        if(item!!.itemId == R.id.mnuDownload) {
            // Check pending uploads.....
            val db = GPProfileDB(this)
            // A download deletes and re-adds this pair's profile, village, award and shop rows.
            // When isUploadPending reports unsent local data, the user must therefore confirm
            // before those rows may be replaced.
            if(db.isUploadPending(gpCode!!, prdCode!!)) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_warn)
                builder.setMessage(getResources().getString(R.string.msg_PendingUpldErr))
                builder.setPositiveButton(R.string.cmm_yes, DialogInterface.OnClickListener { dialog, which ->
                    progressBar?.show()
                    // The request body is built by concatenation. For gpCode "G1" and prdCode "P2"
                    // it is {"gp_code": "G1", "prd_code": "P2"}, posted to downloadURLGS for GS
                    // users and to downloadURLGH otherwise.
                    if(gpUsrTyp == "GP_GS") {
                        val downloader = DataDownloader(this)
                        downloader.execute(Constants.downloadURLGS, "{\"gp_code\": \""+gpCode+"\", \"prd_code\": \""+prdCode+"\"}")
                    } else {
                        val downloader = DataDownloader(this)
                        downloader.execute(Constants.downloadURLGH, "{\"gp_code\": \""+gpCode+"\", \"prd_code\": \""+prdCode+"\"}")
                    }
                })
                builder.setNegativeButton(R.string.cmm_no, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
                val alert = builder.create()
                alert.show()
            } else {
                // With nothing pending, the same request as the confirmed branch starts at once,
                // with no dialog.
                progressBar?.show()
                if(gpUsrTyp == "GP_GS") {
                    val downloader = DataDownloader(this)
                    downloader.execute(Constants.downloadURLGS, "{\"gp_code\": \""+gpCode+"\", \"prd_code\": \""+prdCode+"\"}")
                } else {
                    val downloader = DataDownloader(this)
                    downloader.execute(Constants.downloadURLGH, "{\"gp_code\": \""+gpCode+"\", \"prd_code\": \""+prdCode+"\"}")
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Runs after onCreate and again on return from GPVill, GPAward or GPShop, so the badge
        // counts reflect rows those screens added or removed.
        updateBadgesInfo()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Returns the ConnectivityManager's active network, which is null when no default network is
     * connected.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? {
        val connMgr = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connMgr.activeNetworkInfo
    }

    /**
     * Closes the progress dialog however the download ended; success and error dialogs are raised
     * separately in onDownloadResult.
     */
    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Only a non-null exception on the result counts as a network error. Otherwise each section of
     * the reply is parsed and stored in order: facility master, profile, villages, awards, shops.
     * Any exception during parsing or storing jumps to the data-error dialog, leaving earlier
     * sections already written and later ones untouched.
     */
    override fun onDownloadResult(data: ServerResult?) {
        if(data?.exception == null) {
            try {
                //MASTER FACILITY DATA
                val pMaFaDt = JsonParser()
                // Each section is optional. When the parser returns null for its key the section
                // is skipped and the stored rows stay as they were, but a present yet empty array
                // still runs the delete step below.
                val oMaFaDt = pMaFaDt.getArray(JSONObject(data?.resultValue), "mst_facility")
                if(oMaFaDt != null) {
                    val aMaFa: ArrayList<FacilityInfo> = ArrayList()
                    // For an empty array the range is 0..-1, which Kotlin treats as empty, so the
                    // loop body never runs.
                    for(i in 0..(oMaFaDt.length()-1)) {
                        val itmProc = oMaFaDt.getJSONObject(i)
                        aMaFa.add(FacilityInfo(itmProc))
                    }
                    // UPDATE MST FACILITY
                    CommonDB(this).updtFacilityInfo(aMaFa)
                }

                //GRAM PANCHAYAT PROFILE
                val pGPP = JsonParser()
                val oGPP = pGPP.getObject(JSONObject(data?.resultValue), "info_gp_profile")
                if(oGPP != null) {
                    // DELETE AND RE-ADD GRAM PANCHAYAT PROFILE
                    val itmProc = GPProfileInfo(oGPP)
                    var db = GPProfileDB(this)
                    // The old profile row is removed before the new one is added, so the reply's
                    // profile fully replaces the stored one rather than being merged.
                    db.delGPProfileInfo(itmProc)

                    db = GPProfileDB(this)
                    db.addGPProfileInfo(itmProc)
                }

                //Village Info
                val pVIL = JsonParser()
                val oVIL = pVIL.getArray(JSONObject(data?.resultValue), "info_vl")
                if(oVIL != null) {
                    val aVil: ArrayList<VillInfo> = ArrayList()
                    for(i in 0..(oVIL.length()-1)) {
                        val itmProc = oVIL.getJSONObject(i)
                        aVil.add(VillInfo(itmProc))
                    }
                    // DELETE AND ADD VILLAGE INFO
                    var db = FacilityDB(this)
                    // All village items are built into aVil before this delete, so a malformed
                    // item throws before any stored village row is removed. An empty array clears
                    // this pair's villages and adds none.
                    db.delAllVillage(gpCode!!, prdCode!!)
                    for(itmProc: VillInfo in aVil) {
                        db = FacilityDB(this)
                        db.addVillage(itmProc)
                    }
                }

                //Award Info
                val pAWD = JsonParser()
                val oAWD = pAWD.getArray(JSONObject(data?.resultValue), "info_awd")
                if(oAWD != null) {
                    val aAWD: ArrayList<AwardInfo> = ArrayList()
                    for(i in 0..(oAWD.length()-1)) {
                        val itmProc = oAWD.getJSONObject(i)
                        aAWD.add(AwardInfo(itmProc))
                    }
                    // DELETE AND ADD AWARD INFO
                    var db = FacilityDB(this)
                    // Awards follow the same pattern as villages: build the whole list first, then
                    // delete this pair's rows, then add each one.
                    db.delAllAward(gpCode!!, prdCode!!)
                    for(itmProc: AwardInfo in aAWD) {
                        db = FacilityDB(this)
                        db.addAward(itmProc)
                    }
                }

                //Shop Info
                val pSHP = JsonParser()
                val oSHP = pSHP.getArray(JSONObject(data?.resultValue), "info_shp")
                if(oSHP != null) {
                    val aSHP: ArrayList<ShopInfo> = ArrayList()
                    for(i in 0..(oSHP.length()-1)) {
                        val itmProc = oSHP.getJSONObject(i)
                        aSHP.add(ShopInfo(itmProc))
                    }
                    // DELETE AND ADD SHOP INFO
                    var db = FacilityDB(this)
                    // Shops follow the same pattern: build the whole list first, then delete this
                    // pair's rows, then add each one.
                    db.delAllShop(gpCode!!, prdCode!!)
                    for(itmProc: ShopInfo in aSHP) {
                        db = FacilityDB(this)
                        db.addShop(itmProc)
                    }
                }

                // REFRESH VIEW AND BADGES
                viewData()
                // The form and the badge counts are reloaded from the database, so they show the
                // downloaded values. viewData also sets hasData when a profile row now exists.
                updateBadgesInfo()
            } catch (e: Exception) {
                // This dialog (msg_NetwrkDataErr) covers bad JSON and database failures.
                // Dismissing it keeps the user on this screen.
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cmm_err)
                builder.setMessage(getResources().getString(R.string.msg_NetwrkDataErr))
                builder.setPositiveButton(R.string.cmm_ok, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
                val alert = builder.create()
                alert.show()
            }
        } else {
            // This branch is reached only when the server result carries an exception; it shows
            // the network-error message (msg_NetwrkErr).
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(getResources().getString(R.string.msg_NetwrkErr))
            builder.setPositiveButton(R.string.cmm_ok, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
            val alert = builder.create()
            alert.show()
        }
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * Called only after saveData has stored the profile locally, so every outcome below reports
     * isSaved as true. The reply's sections are read in the same order getUploadData writes them:
     * mst_prd, info_gp_profile, mst_facility, info_vl, info_awd, info_shp.
     */
    override fun onUploadResult(data: ServerResult?) {
        if(data?.exception == null) {
            try {
                var dt: JSONArray?
                var def: JSONObject?

                //MASTER PERIOD
                val pMaPr = JsonParser()
                dt = pMaPr.getArray(JSONObject(data?.resultValue), "mst_prd")
                if (dt != null) {
                    for(i in 0..(dt.length()-1)) {
                        def = dt.getJSONObject(i)
                        // The constructed object is not kept. Whatever handling a row gets happens
                        // inside the bean's constructor, which receives the JSON row and this
                        // activity as context.
                        PrdMstInfo(def, this)
                    }
                }

                //GRAM PANCHAYAT PROFILE
                val pGPP = JsonParser()
                dt = pGPP.getArray(JSONObject(data?.resultValue), "info_gp_profile")
                if (dt != null) {
                    for(i in 0..(dt.length()-1)) {
                        def = dt.getJSONObject(i)
                        GPInfo(def, this)
                    }
                }

                //MASTER FACILITY DATA
                val pMaFaDt = JsonParser()
                dt = pMaFaDt.getArray(JSONObject(data?.resultValue), "mst_facility")
                if (dt != null) {
                    for(i in 0..(dt.length()-1)) {
                        def = dt.getJSONObject(i)
                        FacilityMstInfo(def, this)
                    }
                }

                //Village Info
                val pVIL = JsonParser()
                dt = pVIL.getArray(JSONObject(data?.resultValue), "info_vl")
                if (dt != null) {
                    for(i in 0..(dt.length()-1)) {
                        def = dt.getJSONObject(i)
                        VlInfo(def, this)
                    }
                }

                //Award Info
                val pAWD = JsonParser()
                dt = pAWD.getArray(JSONObject(data?.resultValue), "info_awd")
                if (dt != null) {
                    for(i in 0..(dt.length()-1)) {
                        def = dt.getJSONObject(i)
                        AwdInfo(def, this)
                    }
                }

                //Shop Info
                val pSHP = JsonParser()
                dt = pSHP.getArray(JSONObject(data?.resultValue), "info_shp")
                if (dt != null) {
                    for(i in 0..(dt.length()-1)) {
                        def = dt.getJSONObject(i)
                        ShpInfo(def, this)
                    }
                }

                // Display saved status
                displaySaveStatus(true, true)
            } catch (e: Exception) {
                // A failure while processing the reply still counts as saved, because the local
                // write already succeeded; the user sees the saved-but-not-uploaded message.
                displaySaveStatus(true, false)
            }
        } else {
            displaySaveStatus(true, false)
        }
    }

    /**
     * A public method taking a View, the shape a layout onClick handler needs. It forwards the
     * same four extras so the village screen keeps the pair, the user type and the lock. Counts
     * refresh through onResume on return.
     */
    fun gpVlEditClicked(view: View) {
        val i = Intent(this@GPProfile, GPVill::class.java)
        i.putExtra("gpCode", gpCode)
        i.putExtra("prdCode", prdCode)
        i.putExtra("gpUsrTyp", gpUsrTyp)
        i.putExtra("dbLocked", dbLocked)
        startActivity(i)
    }

    /**
     * Same forwarding as the village handler, opening GPAward.
     */
    fun gpAwdEditClicked(view: View) {
        val i = Intent(this@GPProfile, GPAward::class.java)
        i.putExtra("gpCode", gpCode)
        i.putExtra("prdCode", prdCode)
        i.putExtra("gpUsrTyp", gpUsrTyp)
        i.putExtra("dbLocked", dbLocked)
        startActivity(i)
    }

    /**
     * Same forwarding as the village handler, opening GPShop.
     */
    fun gpShpEditClicked(view: View) {
        val i = Intent(this@GPProfile, GPShop::class.java)
        i.putExtra("gpCode", gpCode)
        i.putExtra("prdCode", prdCode)
        i.putExtra("gpUsrTyp", gpUsrTyp)
        i.putExtra("dbLocked", dbLocked)
        startActivity(i)
    }

    /**
     * Reads per-category counts from FacilityDB under the keys "VIL", "AWD" and "SHP" and writes
     * them as the text of the three add buttons; a missing key shows "0".
     */
    private fun updateBadgesInfo() {
        val db = FacilityDB(this)
        val badgeData = db.getBadgesData(this.gpCode!!, this.prdCode!!)

        var btnVil = findViewById(R.id.btnGpPfVlAdd) as Button
        // checkEntryComplete parses this button's text as a number, so it must always hold a plain
        // count. For example, "3" makes the profile eligible to be complete, while "0" keeps it
        // incomplete.
        btnVil.setText(if(badgeData.get("VIL") == null) "0" else badgeData.get("VIL"))

        var btnAwd = findViewById(R.id.btnGpPfAwd) as Button
        btnAwd.setText(if(badgeData.get("AWD") == null) "0" else badgeData.get("AWD"))

        var btnShp = findViewById(R.id.btnGpPfShpAdd) as Button
        btnShp.setText(if(badgeData.get("SHP") == null) "0" else badgeData.get("SHP"))
    }

    /**
     * Reads the whole form into a new GPProfileInfo, writes it, stores the completion flag, and
     * uploads only if both writes returned something other than -1. Otherwise it shows the
     * save-error dialog, which also leaves the screen.
     */
    fun saveData(view: View) {
        // SAVE / UPDATE DATA FOR GRAM PANCHAYAT PROFILE
        val db = GPProfileDB(this)

        // DATA
        val pf: GPProfileInfo = GPProfileInfo()
        pf.gp_code = gpCode
        pf.prd_code = prdCode
        // Numeric fields go through getCompValueInt and text fields through getCompValueString.
        // viewData applies setCompText to reverse them when the form is reloaded.
        pf.txtGpPfMPop = Utilities().getCompValueInt((findViewById(R.id.txtGpPfMPop) as EditText).getText())
        pf.txtGpPfFPop = Utilities().getCompValueInt((findViewById(R.id.txtGpPfFPop) as EditText).getText())
        pf.txtGpPfWd = Utilities().getCompValueInt((findViewById(R.id.txtGpPfWd) as EditText).getText())
        pf.txtGpPfGpMem = Utilities().getCompValueInt((findViewById(R.id.txtGpPfGpMem) as EditText).getText())
        pf.txtGpPfHHGen = Utilities().getCompValueInt((findViewById(R.id.txtGpPfHHGen) as EditText).getText())
        pf.txtGpPfHHSc = Utilities().getCompValueInt((findViewById(R.id.txtGpPfHHSc) as EditText).getText())
        pf.txtGpPfHHSt = Utilities().getCompValueInt((findViewById(R.id.txtGpPfHHSt) as EditText).getText())
        pf.txtGpPfHHMinor = Utilities().getCompValueInt((findViewById(R.id.txtGpPfHHMinor) as EditText).getText())
        pf.txtGpPfHHOth = Utilities().getCompValueInt((findViewById(R.id.txtGpPfHHOth) as EditText).getText())
        pf.txtGpPfHHBpl = Utilities().getCompValueInt((findViewById(R.id.txtGpPfHHBpl) as EditText).getText())
        pf.txtGpPfHHApl = Utilities().getCompValueInt((findViewById(R.id.txtGpPfHHApl) as EditText).getText())
        pf.txtGpPfGpHdNm = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpHdNm) as EditText).getText())
        pf.txtGpPfGpHdPh = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpHdPh) as EditText).getText())
        pf.txtGpPfGpHdDyNm = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpHdDyNm) as EditText).getText())
        pf.txtGpPfGpHdDyPh = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpHdDyPh) as EditText).getText())
        pf.txtGpPfGpPpNm = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpPpNm) as EditText).getText())
        pf.txtGpPfGpPpPh = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpPpPh) as EditText).getText())
        pf.txtGpPfGpGsNm = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpGsNm) as EditText).getText())
        pf.txtGpPfGpGsPh = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpGsPh) as EditText).getText())
        pf.txtGpPfGpTmpNm = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpTmpNm) as EditText).getText())
        pf.txtGpPfGpTmpPh = Utilities().getCompValueString((findViewById(R.id.txtGpPfGpTmpPh) as EditText).getText())
        pf.txtGpPfAreaTot = Utilities().getCompValueInt((findViewById(R.id.txtGpPfAreaTot) as EditText).getText())
        // The spinner's selected item text is stored, not its position. viewData maps the text
        // back to a position with getSpinnerIndex.
        pf.cmbGpPfAreaTot = (findViewById(R.id.cmbGpPfAreaTot) as Spinner).getSelectedItem().toString()
        pf.txtGpPfAreaNs = Utilities().getCompValueInt((findViewById(R.id.txtGpPfAreaNs) as EditText).getText())
        pf.cmbGpPfAreaNs = (findViewById(R.id.cmbGpPfAreaNs) as Spinner).getSelectedItem().toString()
        pf.txtGpPfAreaWl = Utilities().getCompValueInt((findViewById(R.id.txtGpPfAreaWl) as EditText).getText())
        pf.cmbGpPfAreaWl = (findViewById(R.id.cmbGpPfAreaWl) as Spinner).getSelectedItem().toString()
        pf.txtGpPfAreaHb = Utilities().getCompValueInt((findViewById(R.id.txtGpPfAreaHb) as EditText).getText())
        pf.cmbGpPfAreaHb = (findViewById(R.id.cmbGpPfAreaHb) as Spinner).getSelectedItem().toString()
        pf.txtGpPfAreaFa = Utilities().getCompValueInt((findViewById(R.id.txtGpPfAreaFa) as EditText).getText())
        pf.cmbGpPfAreaFa = (findViewById(R.id.cmbGpPfAreaFa) as Spinner).getSelectedItem().toString()
        // Checkboxes are stored as 1 for checked and 0 for unchecked; viewData turns them back
        // into checked states with setCompStatus.
        pf.chkGpPfCropsJw = if((findViewById(R.id.chkGpPfCropsJw) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCropsWh = if((findViewById(R.id.chkGpPfCropsWh) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCropsRc = if((findViewById(R.id.chkGpPfCropsRc) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCropsCt = if((findViewById(R.id.chkGpPfCropsCt) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCropsSb = if((findViewById(R.id.chkGpPfCropsSb) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCropsSc = if((findViewById(R.id.chkGpPfCropsSc) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCropsOth = if((findViewById(R.id.chkGpPfCropsOth) as CheckBox).isChecked()) 1 else 0
        pf.cmbGpPfCrd = (findViewById(R.id.cmbGpPfCrd) as Spinner).getSelectedItem().toString()
        pf.txtGpPfDsNo = Utilities().getCompValueInt((findViewById(R.id.txtGpPfDsNo) as EditText).getText())
        pf.chkGpPfDsTypPws = if((findViewById(R.id.chkGpPfDsTypPws) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypTw = if((findViewById(R.id.chkGpPfDsTypTw) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypPd = if((findViewById(R.id.chkGpPfDsTypPd) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypRv = if((findViewById(R.id.chkGpPfDsTypRv) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypNl = if((findViewById(R.id.chkGpPfDsTypNl) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypHp = if((findViewById(R.id.chkGpPfDsTypHp) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypGw = if((findViewById(R.id.chkGpPfDsTypGw) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypPw = if((findViewById(R.id.chkGpPfDsTypPw) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfDsTypDp = if((findViewById(R.id.chkGpPfDsTypDp) as CheckBox).isChecked()) 1 else 0
        pf.txtGpPfCtlNo = Utilities().getCompValueInt((findViewById(R.id.txtGpPfCtlNo) as EditText).getText())
        pf.chkGpPfCtlTypCw = if((findViewById(R.id.chkGpPfCtlTypCw) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCtlTypBl = if((findViewById(R.id.chkGpPfCtlTypBl) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCtlTypBf = if((findViewById(R.id.chkGpPfCtlTypBf) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCtlTypGt = if((findViewById(R.id.chkGpPfCtlTypGt) as CheckBox).isChecked()) 1 else 0
        pf.chkGpPfCtlTypOth = if((findViewById(R.id.chkGpPfCtlTypOth) as CheckBox).isChecked()) 1 else 0
        pf.txtGpPfTotAwc = Utilities().getCompValueInt((findViewById(R.id.txtGpPfTotAwc) as EditText).getText())
        pf.txtGpPfTotSch = Utilities().getCompValueInt((findViewById(R.id.txtGpPfTotSch) as EditText).getText())
        pf.txtGpPfTotHc = Utilities().getCompValueInt((findViewById(R.id.txtGpPfTotHc) as EditText).getText())
        pf.txtGpPfTotCt = Utilities().getCompValueInt((findViewById(R.id.txtGpPfTotCt) as EditText).getText())
        pf.txtGpPfTotPt = Utilities().getCompValueInt((findViewById(R.id.txtGpPfTotPt) as EditText).getText())
        // Each save stamps the current time and resets upld_stat to 0, marking the row as not yet
        // uploaded.
        pf.rec_dt = Utilities().getCurrentDateTime()
        pf.upld_stat = 0
        // FLAG ENTRY COMPLETE ( 1 | 0 )
        checkEntryComplete()

        // checkEntryComplete has just run and must come before updateGPProfileStatus below,
        // because that call stores the entryComplete value it sets.
        var isDataAdded = 0
        var isStatusUpdated = 0

        // SAVE DATA (ADD OR UPDATE)
        if(!hasData) {
            // hasData is set to true after the add whatever the add returned, so every later save
            // on this screen takes the update branch.
            val add = db.addGPProfileInfo(pf)
            if(add != -1) {
                isDataAdded = 1
            }
            hasData = true
        } else {
            val add = db.updateGPProfileInfo(pf)
            if(add != -1) {
                isDataAdded = 1
            }
        }

        // UPDATE STATUS FLAG (ENTRY AND SAVED)
        // Stores the completion flag after the profile write, whether or not that write succeeded.
        val statUpdate = db.updateGPProfileStatus(this.gpCode!!, this.prdCode!!, this.entryComplete)
        if(statUpdate != -1) {
            isStatusUpdated = 1
        }

        // UPLOAD DATA TO WEBSERVICE
        if(isDataAdded != 0 && isStatusUpdated != 0) {
            // Reached only when both the profile write and the status write succeeded. The upload
            // body comes from getUploadData, which rereads the just-saved rows from the database
            // instead of using pf.
            progressBar?.show()
            val uploader = DataUploader(this)
            uploader.execute(Constants.uploadURL, getUploadData())
        } else {
            // DISPLAY SAVE STATUS
            displaySaveStatus(false, false)
        }
    }

    /**
     * Three outcomes: (true, true) gives an info dialog with msg_DataSvSucc, and (true, false)
     * gives an info dialog with msg_DataSvUpldErr. Any case with isSaved false gives an error
     * dialog with msg_DataSvErr. Every OK press calls onBackPressed, so the screen closes after a
     * save attempt.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        val builder = AlertDialog.Builder(this)
        if(isSaved && isUploaded) {
            builder.setTitle(R.string.cmm_info)
            builder.setMessage(getResources().getString(R.string.msg_DataSvSucc))
        } else if(isSaved && !isUploaded) {
            builder.setTitle(R.string.cmm_info)
            builder.setMessage(getResources().getString(R.string.msg_DataSvUpldErr))
        } else {
            builder.setTitle(R.string.cmm_err)
            builder.setMessage(getResources().getString(R.string.msg_DataSvErr))
        }
        builder.setPositiveButton(R.string.cmm_ok, DialogInterface.OnClickListener {dialog, which ->
            onBackPressed()
        })
        val alert = builder.create()
        alert.show()
    }

    /**
     * Fills the form from the stored profile for this pair. Numbers go through setCompText,
     * checkboxes through setCompStatus, and spinners are matched by stored text through
     * getSpinnerIndex.
     */
    private fun viewData() {
        val db = GPProfileDB(this)
        // A null result leaves the form at its layout defaults and hasData unchanged, so the next
        // save takes the add branch.
        val ret: GPProfileInfo? = db.getGPProfileInfo(this.gpCode!!, this.prdCode!!)
        if(ret != null) {
            // Spinner values are converted with toString before lookup; a null stored value
            // becomes the text "null" under Kotlin's null toString.
            hasData = true

            // DATA
            (findViewById(R.id.txtGpPfMPop) as EditText).setText(Utilities().setCompText(ret.txtGpPfMPop))
            (findViewById(R.id.txtGpPfFPop) as EditText).setText(Utilities().setCompText(ret.txtGpPfFPop))
            (findViewById(R.id.txtGpPfWd) as EditText).setText(Utilities().setCompText(ret.txtGpPfWd))
            (findViewById(R.id.txtGpPfGpMem) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpMem))
            (findViewById(R.id.txtGpPfHHGen) as EditText).setText(Utilities().setCompText(ret.txtGpPfHHGen))
            (findViewById(R.id.txtGpPfHHSc) as EditText).setText(Utilities().setCompText(ret.txtGpPfHHSc))
            (findViewById(R.id.txtGpPfHHSt) as EditText).setText(Utilities().setCompText(ret.txtGpPfHHSt))
            (findViewById(R.id.txtGpPfHHMinor) as EditText).setText(Utilities().setCompText(ret.txtGpPfHHMinor))
            (findViewById(R.id.txtGpPfHHOth) as EditText).setText(Utilities().setCompText(ret.txtGpPfHHOth))
            (findViewById(R.id.txtGpPfHHBpl) as EditText).setText(Utilities().setCompText(ret.txtGpPfHHBpl))
            (findViewById(R.id.txtGpPfHHApl) as EditText).setText(Utilities().setCompText(ret.txtGpPfHHApl))
            (findViewById(R.id.txtGpPfGpHdNm) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpHdNm))
            (findViewById(R.id.txtGpPfGpHdPh) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpHdPh))
            (findViewById(R.id.txtGpPfGpHdDyNm) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpHdDyNm))
            (findViewById(R.id.txtGpPfGpHdDyPh) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpHdDyPh))
            (findViewById(R.id.txtGpPfGpPpNm) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpPpNm))
            (findViewById(R.id.txtGpPfGpPpPh) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpPpPh))
            (findViewById(R.id.txtGpPfGpGsNm) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpGsNm))
            (findViewById(R.id.txtGpPfGpGsPh) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpGsPh))
            (findViewById(R.id.txtGpPfGpTmpNm) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpTmpNm))
            (findViewById(R.id.txtGpPfGpTmpPh) as EditText).setText(Utilities().setCompText(ret.txtGpPfGpTmpPh))
            (findViewById(R.id.txtGpPfAreaTot) as EditText).setText(Utilities().setCompText(ret.txtGpPfAreaTot))
            (findViewById(R.id.cmbGpPfAreaTot) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbGpPfAreaTot) as Spinner), ret.cmbGpPfAreaTot.toString()))
            (findViewById(R.id.txtGpPfAreaNs) as EditText).setText(Utilities().setCompText(ret.txtGpPfAreaNs))
            (findViewById(R.id.cmbGpPfAreaNs) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbGpPfAreaNs) as Spinner), ret.cmbGpPfAreaNs.toString()))
            (findViewById(R.id.txtGpPfAreaWl) as EditText).setText(Utilities().setCompText(ret.txtGpPfAreaWl))
            (findViewById(R.id.cmbGpPfAreaWl) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbGpPfAreaWl) as Spinner), ret.cmbGpPfAreaWl.toString()))
            (findViewById(R.id.txtGpPfAreaHb) as EditText).setText(Utilities().setCompText(ret.txtGpPfAreaHb))
            (findViewById(R.id.cmbGpPfAreaHb) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbGpPfAreaHb) as Spinner), ret.cmbGpPfAreaHb.toString()))
            (findViewById(R.id.txtGpPfAreaFa) as EditText).setText(Utilities().setCompText(ret.txtGpPfAreaFa))
            (findViewById(R.id.cmbGpPfAreaFa) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbGpPfAreaFa) as Spinner), ret.cmbGpPfAreaFa.toString()))
            (findViewById(R.id.chkGpPfCropsJw) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCropsJw))
            (findViewById(R.id.chkGpPfCropsWh) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCropsWh))
            (findViewById(R.id.chkGpPfCropsRc) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCropsRc))
            (findViewById(R.id.chkGpPfCropsCt) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCropsCt))
            (findViewById(R.id.chkGpPfCropsSb) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCropsSb))
            (findViewById(R.id.chkGpPfCropsSc) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCropsSc))
            (findViewById(R.id.chkGpPfCropsOth) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCropsOth))
            (findViewById(R.id.cmbGpPfCrd) as Spinner).setSelection(Utilities().getSpinnerIndex((findViewById(R.id.cmbGpPfCrd) as Spinner), ret.cmbGpPfCrd.toString()))
            (findViewById(R.id.txtGpPfDsNo) as EditText).setText(Utilities().setCompText(ret.txtGpPfDsNo))
            (findViewById(R.id.chkGpPfDsTypPws) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypPws))
            (findViewById(R.id.chkGpPfDsTypTw) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypTw))
            (findViewById(R.id.chkGpPfDsTypPd) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypPd))
            (findViewById(R.id.chkGpPfDsTypRv) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypRv))
            (findViewById(R.id.chkGpPfDsTypNl) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypNl))
            (findViewById(R.id.chkGpPfDsTypHp) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypHp))
            (findViewById(R.id.chkGpPfDsTypGw) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypGw))
            (findViewById(R.id.chkGpPfDsTypPw) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypPw))
            (findViewById(R.id.chkGpPfDsTypDp) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfDsTypDp))
            (findViewById(R.id.txtGpPfCtlNo) as EditText).setText(Utilities().setCompText(ret.txtGpPfCtlNo))
            (findViewById(R.id.chkGpPfCtlTypCw) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCtlTypCw))
            (findViewById(R.id.chkGpPfCtlTypBl) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCtlTypBl))
            (findViewById(R.id.chkGpPfCtlTypBf) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCtlTypBf))
            (findViewById(R.id.chkGpPfCtlTypGt) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCtlTypGt))
            (findViewById(R.id.chkGpPfCtlTypOth) as CheckBox).setChecked(Utilities().setCompStatus(ret.chkGpPfCtlTypOth))
            (findViewById(R.id.txtGpPfTotAwc) as EditText).setText(Utilities().setCompText(ret.txtGpPfTotAwc))
            (findViewById(R.id.txtGpPfTotSch) as EditText).setText(Utilities().setCompText(ret.txtGpPfTotSch))
            (findViewById(R.id.txtGpPfTotHc) as EditText).setText(Utilities().setCompText(ret.txtGpPfTotHc))
            (findViewById(R.id.txtGpPfTotCt) as EditText).setText(Utilities().setCompText(ret.txtGpPfTotCt))
            (findViewById(R.id.txtGpPfTotPt) as EditText).setText(Utilities().setCompText(ret.txtGpPfTotPt))
        }
    }

    /**
     * Sets entryComplete to 1 only when every one of these holds: 19 specific text fields are not
     * blank, the total-area and cmbGpPfCrd spinners are not on position 0, and the village count
     * is above zero. Any failed test falls through to 0. isBlank treats whitespace-only input as
     * empty, and fields such as txtGpPfGpMem or the deputy and other contact fields are not
     * checked.
     */
    private fun checkEntryComplete() {
        if((findViewById(R.id.txtGpPfMPop) as EditText).getText() != null && !((findViewById(R.id.txtGpPfMPop) as EditText).getText().toString().isBlank())) {
            if((findViewById(R.id.txtGpPfFPop) as EditText).getText() != null && !((findViewById(R.id.txtGpPfFPop) as EditText).getText().toString().isBlank())) {
                if((findViewById(R.id.txtGpPfWd) as EditText).getText() != null && !((findViewById(R.id.txtGpPfWd) as EditText).getText().toString().isBlank())) {
                    if((findViewById(R.id.txtGpPfHHGen) as EditText).getText() != null && !((findViewById(R.id.txtGpPfHHGen) as EditText).getText().toString().isBlank())) {
                        if((findViewById(R.id.txtGpPfHHSc) as EditText).getText() != null && !((findViewById(R.id.txtGpPfHHSc) as EditText).getText().toString().isBlank())) {
                            if((findViewById(R.id.txtGpPfHHSt) as EditText).getText() != null && !((findViewById(R.id.txtGpPfHHSt) as EditText).getText().toString().isBlank())) {
                                if((findViewById(R.id.txtGpPfHHMinor) as EditText).getText() != null && !((findViewById(R.id.txtGpPfHHMinor) as EditText).getText().toString().isBlank())) {
                                    if((findViewById(R.id.txtGpPfHHOth) as EditText).getText() != null && !((findViewById(R.id.txtGpPfHHOth) as EditText).getText().toString().isBlank())) {
                                        if((findViewById(R.id.txtGpPfHHBpl) as EditText).getText() != null && !((findViewById(R.id.txtGpPfHHBpl) as EditText).getText().toString().isBlank())) {
                                            if((findViewById(R.id.txtGpPfHHApl) as EditText).getText() != null && !((findViewById(R.id.txtGpPfHHApl) as EditText).getText().toString().isBlank())) {
                                                if((findViewById(R.id.txtGpPfGpHdNm) as EditText).getText() != null && !((findViewById(R.id.txtGpPfGpHdNm) as EditText).getText().toString().isBlank())) {
                                                    if((findViewById(R.id.txtGpPfGpHdPh) as EditText).getText() != null && !((findViewById(R.id.txtGpPfGpHdPh) as EditText).getText().toString().isBlank())) {
                                                        if((findViewById(R.id.txtGpPfAreaTot) as EditText).getText() != null && !((findViewById(R.id.txtGpPfAreaTot) as EditText).getText().toString().isBlank())) {
                                                            if((findViewById(R.id.cmbGpPfAreaTot) as Spinner).getSelectedItemPosition() != 0) {
                                                                if((findViewById(R.id.cmbGpPfCrd) as Spinner).getSelectedItemPosition() != 0) {
                                                                    if((findViewById(R.id.txtGpPfDsNo) as EditText).getText() != null && !((findViewById(R.id.txtGpPfDsNo) as EditText).getText().toString().isBlank())) {
                                                                        if((findViewById(R.id.txtGpPfTotAwc) as EditText).getText() != null && !((findViewById(R.id.txtGpPfTotAwc) as EditText).getText().toString().isBlank())) {
                                                                            if((findViewById(R.id.txtGpPfTotSch) as EditText).getText() != null && !((findViewById(R.id.txtGpPfTotSch) as EditText).getText().toString().isBlank())) {
                                                                                if((findViewById(R.id.txtGpPfTotHc) as EditText).getText() != null && !((findViewById(R.id.txtGpPfTotHc) as EditText).getText().toString().isBlank())) {
                                                                                    if((findViewById(R.id.txtGpPfTotCt) as EditText).getText() != null && !((findViewById(R.id.txtGpPfTotCt) as EditText).getText().toString().isBlank())) {
                                                                                        if((findViewById(R.id.txtGpPfTotPt) as EditText).getText() != null && !((findViewById(R.id.txtGpPfTotPt) as EditText).getText().toString().isBlank())) {
                                                                                            // The village count comes from the button text set
                                                                                            // by updateBadgesInfo. A profile with no villages
                                                                                            // therefore stays incomplete even when every text
                                                                                            // field is filled.
                                                                                            if((findViewById(R.id.btnGpPfVlAdd) as Button).text.toString().toInt() > 0) {
                                                                                                this.entryComplete = 1
                                                                                                return
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed condition above lands here, because only the innermost branch returns
        // early.
        this.entryComplete = 0
    }

    /**
     * Builds a JSON object as text. Each present section is appended as a key followed by a value
     * and ", ", and the item classes' toString output is inserted verbatim as the JSON for each
     * row. Sections with no data are omitted entirely.
     */
    private fun getUploadData(): String {
        var uploadData: String = ""

        // PERIOD INFO
        var db: SelectionDB = SelectionDB(this)
        var ret = db.getPeriodInfo(this.gpCode!!, this.prdCode!!)
        var upRet = ret?.toString()
        // The period and profile sections each wrap a single row in a one-element array and are
        // added only when their lookup is not null.
        uploadData += if(upRet!= null) "\"mst_prd\": [" + upRet + "], " else ""

        // GRAM PANCHAYAT PROFILE INFO
        val dbProfile = GPProfileDB(this)
        val profRet = dbProfile.getGPProfileInfo(this.gpCode!!, this.prdCode!!)
        upRet = profRet?.toString()
        uploadData += if(upRet!= null) "\"info_gp_profile\" : [" + upRet + "], " else ""

        // MASTER FACILITY INFO
        var dbo: UploadDB = UploadDB(this)
        // The facility master rows are selected by gpCode alone; every other section is selected
        // by both gpCode and prdCode.
        var facRet = dbo.getMstFacilityDetails(this.gpCode!!)
        if(facRet.size > 0) {
            uploadData += "\"mst_facility\":" + "["
            for (qry in facRet) {
                uploadData += qry.toString()+", "
            }
            // Drops the ", " after the last item before closing the array. For items A and B, "[A,
            // B, " becomes "[A, B" and then "[A, B], ".
            uploadData = uploadData.substring(0, uploadData.length-2)
            uploadData += "], "
        }

        // VILLAGE INFO
        var facilityDB: FacilityDB = FacilityDB(this)
        var villList = facilityDB.getVillInfo(this.gpCode!!, this.prdCode!!)
        if(villList.size > 0) {
            uploadData += "\"info_vl\":" + "["
            for (qry in villList) {
                uploadData += qry.toString()+", "
            }
            uploadData = uploadData.substring(0, uploadData.length-2)
            uploadData += "], "
        }

        // AWARD INFO
        var awardList = facilityDB.getAwardInfo(this.gpCode!!, this.prdCode!!)
        if(awardList.size > 0) {
            uploadData += "\"info_awd\":" + "["
            for (qry in awardList) {
                uploadData += qry.toString()+", "
            }
            uploadData = uploadData.substring(0, uploadData.length-2)
            uploadData += "], "
        }

        // SHOP INFO
        var shopList = facilityDB.getShopInfo(this.gpCode!!, this.prdCode!!)
        if(shopList.size > 0) {
            uploadData += "\"info_shp\":" + "["
            for (qry in shopList) {
                uploadData += qry.toString()+", "
            }
            uploadData = uploadData.substring(0, uploadData.length-2)
            uploadData += "], "
        }

        // REMOVE LAST "," (COMMA)
        if(uploadData.length > 1) {
            // Drops the ", " left by the last section. For a lone village V, "\"info_vl\":[V], "
            // becomes "\"info_vl\":[V]". With no sections the string stays empty and the result is
            // "{}".
            uploadData = uploadData.substring(0, uploadData.length-2)
        }
        // The braces turn the comma-separated key-value pairs into one JSON object, which saveData
        // passes to DataUploader with Constants.uploadURL.
        return "{"+uploadData+"}"
    }
}
