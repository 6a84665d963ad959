/*
 * Shows one GP's periods in a spinner filled from the local SelectionDB, and opens each data-entry
 * screen for the selected period, passing the GP code, period code, user type and lock flag. The
 * selected period is found by matching the spinner's text against lstPrdInfo, so updatePeriod (run
 * from onResume) must fill that list before any click handler or the lock checkbox uses it. The
 * Download menu item asks the server for period data, stores it and rebuilds the spinner. Ticking
 * the lock checkbox first checks the period's gp_stat and household data, then writes the lock
 * locally, then uploads the period. The shared progress dialog is shown before each request and
 * dismissed from the onDownloadEnd and onUploadEnd callbacks.
 */
package com.elbevo.mh.wsso.gs.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.awc.AwcMaster
import com.elbevo.mh.wsso.gs.gpp.GPProfile
import com.elbevo.mh.wsso.gs.hc.HCMaster
import com.elbevo.mh.wsso.gs.hh.HHMaster
import com.elbevo.mh.wsso.gs.inst.InstMaster
import com.elbevo.mh.wsso.gs.main.bean.PeriodInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.school.SchMaster
import com.elbevo.mh.wsso.gs.server.Constants
import com.elbevo.mh.wsso.gs.server.DataDownloader
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.DownloadHelper
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.server.bean.PrdMstInfo
import com.elbevo.mh.wsso.gs.toilet.ToiletDetails
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONObject

/**
 * The activity is its own listener for the lock checkbox and the period spinner, and is passed as
 * the DownloadHelper or UploadHelper to DataDownloader and DataUploader so that their results come
 * back here.
 */
class SelectionActivity : AppCompatActivity(), DownloadHelper, UploadHelper, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    private var adptrCmbSelPrd: ArrayAdapter<String>? = null //For selecting period
    private var progressBar: AlertDialog? = null //Progress dialog
    private var gpCode: String? = null //GP code
    private var gpName: String? = null //GP name
    private var gpUsrTyp: String? = null //User type GH or GS
    /**
     * Copied from the selected period's db_lock in onItemSelected and getPeriodCode, with 1
     * meaning locked, and passed on as the "dbLocked" extra to every entry screen; it stays 0
     * until a period is matched.
     */
    private var dbLocked: Int? = 0 //Database locked flag
    /**
     * Stays null until the first updatePeriod call; getPeriodCode, checkGPEntryStat and
     * onItemSelected dereference it with !!, so they throw if they run before onResume.
     */
    private var lstPrdInfo: ArrayList<PeriodInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selection)
        (findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).setOnCheckedChangeListener(this)
        prepareProgress()
        //--------------------------------Initializing the GP code
        gpCode = intent.extras!!.getString("gpCode")
        gpName = intent.extras!!.getString("gpName")
        gpUsrTyp = intent.extras!!.getString("gpUsrTyp")
        // Only the exact value "GP_GH" keeps the lock row visible; any other value, null included,
        // hides it.
        if (gpUsrTyp != "GP_GH") {
            (findViewById<View>(R.id.loutMainGpLockChk) as LinearLayout).visibility = View.GONE
        }
        title = gpName
        (findViewById<View>(R.id.tvSelGPHd) as TextView).text = "${resources.getString(R.string.tvSelGPHd)} $gpName"
    }

    //PREPARE PROGRESS DIALOG
    private fun prepareProgress() {
        // Built once and reused for both download and upload; it is not cancelable, so the user
        // cannot close it while a request is running.
        val progressBar = AlertDialog.Builder(this)
        progressBar.setView(layoutInflater.inflate(R.layout.dialog_progress, null))
        progressBar.setCancelable(false)
        this.progressBar = progressBar.create()
    }

    //DISPLAYING THE OPTIONS MENU
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.selection_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    //HANDLE CLICK ON OPTIONS MENU
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.mnuDownload -> {   //For downloading data from the server
                progressBar?.show()
                // "GP_GS" selects the GS URL, and every other value, null included, falls to the
                // GH URL. The body is built by string interpolation, so a gpCode of 123 gives
                // {"gp_code": "123"}.
                if (gpUsrTyp == "GP_GS") { //Download URL for GS USER
                    DataDownloader(this).execute(Constants.downloadURLGS, "{\"gp_code\": \"${gpCode}\"}")
                } else { //Download URL for GH USER
                    DataDownloader(this).execute(Constants.downloadURLGH, "{\"gp_code\": \"${gpCode}\"}")
                }
            }
            R.id.mnuStatus->{
                // Opens PendingChecker for this GP with viewComp set to false.
                val pendingIntent = Intent(this, com.elbevo.mh.wsso.gs.main.PendingChecker::class.java)
                pendingIntent.putExtra("viewComp", false)
                pendingIntent.putExtra("gpCode", gpCode)
                startActivity(pendingIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // UPDATING THE PERIOD ON RESUME
    override fun onResume() {
        super.onResume()
        // The period list and spinner are rebuilt from the database every time the activity comes
        // back to the foreground, so lock and status changes saved while it was hidden show up.
        updatePeriod()
    }

    // OVERRIDING THE FUNCTION FOR CHECKING NETWORK INFORMATION
    override fun getActiveNetworkInfo(): NetworkInfo? {
        return (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }

    override fun onDownloadEnd() {
        progressBar?.dismiss()
    }

    override fun onDownloadResult(data: ServerResult?) {
        // This test is also true when data itself is null; valData is then null and building the
        // JSONObject fails inside the try, so that case ends in the data-error dialog.
        if (data?.exception == null) {
            try {
                val jsnPsr = JsonParser()
                var valData: String? = data?.resultValue
                // If the response has no usable "mst_prd" array, nothing is inserted, but the
                // spinner is still refreshed from the database below.
                val lstPrd = jsnPsr.getArray(JSONObject(valData), "mst_prd")
                if (lstPrd != null) {
                    var lstInsertPrd = ArrayList<PeriodInfo>()
                    for (i in 0 until lstPrd.length()) {
                        var objPrd = lstPrd.getJSONObject(i)
                        // Each array element becomes one PeriodInfo, and the whole batch is
                        // written in a single insertPeriodInfo call.
                        lstInsertPrd.add(PeriodInfo(objPrd))
                    }
                    SelectionDB(this).insertPeriodInfo(lstInsertPrd)
                }
                updatePeriod()
            } catch (e: Exception) {
                val onResultSection = AlertDialog.Builder(this)
                onResultSection.setTitle(R.string.cmm_err)
                onResultSection.setMessage(resources.getString(R.string.msg_NetwrkDataErr))
                onResultSection.setPositiveButton(R.string.cmm_ok, { _, i -> })
                onResultSection.create().show()
            }
        } else {
            val onResultSection = AlertDialog.Builder(this)
            onResultSection.setTitle(R.string.cmm_err)
            onResultSection.setMessage(resources.getString(R.string.msg_NetwrkErr))
            onResultSection.setPositiveButton(R.string.cmm_ok, { _, i -> })
            onResultSection.create().show()
        }
    }

    /**
     * Spinner entries are the prd_nm values in the order the database returns them. All later
     * lookups match by name, so two periods with the same name cannot be told apart.
     */
    private fun updatePeriod() {
        lstPrdInfo = SelectionDB(this).getPeriodInfo(gpCode!!)
        adptrCmbSelPrd = ArrayAdapter<String>(this, R.layout.spinner_item)
        for (prd in lstPrdInfo!!) {
            adptrCmbSelPrd!!.add(prd.prd_nm)
        }
        (findViewById<View>(R.id.cmbSelPrd) as Spinner).adapter = adptrCmbSelPrd
        (findViewById<View>(R.id.cmbSelPrd) as Spinner).onItemSelectedListener = this
    }

    //---------------------------------------------------------- GP PROFILE
    fun gpProfileClicked(view: View) {
        // getPeriodCode also sets dbLocked as a side effect, so the lock flag sent below belongs
        // to the selected period. Unlike the entry screens, the profile screen does not require
        // gp_stat to be 1.
        if (getPeriodCode() != null) {
            val pendingIntent = Intent(this, GPProfile::class.java)
            pendingIntent.putExtra("gpCode", gpCode)
            pendingIntent.putExtra("prdCode", getPeriodCode())
            pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
            pendingIntent.putExtra("dbLocked", dbLocked)
            startActivity(pendingIntent)
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    //---------------------------------------------------------- HOUSEHOLD ENTRY
    fun hhEntryClicked(view: View) {
        if (getPeriodCode() != null) {
            // Only a gp_stat of exactly 1 opens the screen; null, 0 (also returned when no period
            // matches) or any other value shows msg_gpEntryError.
            val stat = checkGPEntryStat()
            if (stat != null && stat == 1) {
                val pendingIntent = Intent(this, HHMaster::class.java)
                pendingIntent.putExtra("gpCode", gpCode)
                pendingIntent.putExtra("prdCode", getPeriodCode())
                pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
                pendingIntent.putExtra("dbLocked", dbLocked)
                startActivity(pendingIntent)
            } else {
                Utilities().displayError(this,resources.getString(R.string.msg_gpEntryError))
            }
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    //---------------------------------------------------------- INSTITUTION ENTRY
    fun instEntryClicked(view: View) {
        if (getPeriodCode() != null) {
            val stat = checkGPEntryStat()
            if (stat != null && stat == 1) {
                // Same period and gp_stat gate as household entry, opening InstMaster.
                val pendingIntent = Intent(this, InstMaster::class.java)
                pendingIntent.putExtra("gpCode", gpCode)
                pendingIntent.putExtra("prdCode", getPeriodCode())
                pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
                pendingIntent.putExtra("dbLocked", dbLocked)
                startActivity(pendingIntent)
            } else {
                Utilities().displayError(this,resources.getString(R.string.msg_gpEntryError))
            }
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    //---------------------------------------------------------- AWC ENTRY
    fun awcEntryClicked(view: View) {
        if (getPeriodCode() != null) {
            val stat = checkGPEntryStat()
            if (stat != null && stat == 1) {
                // Same period and gp_stat gate, opening AwcMaster.
                val pendingIntent = Intent(this, AwcMaster::class.java)
                pendingIntent.putExtra("gpCode", gpCode)
                pendingIntent.putExtra("prdCode", getPeriodCode())
                pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
                pendingIntent.putExtra("dbLocked", dbLocked)
                startActivity(pendingIntent)
            } else {
                Utilities().displayError(this,resources.getString(R.string.msg_gpEntryError))
            }
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    //---------------------------------------------------------- HC ENTRY
    fun hcEntryClicked(view: View) {
        if (getPeriodCode() != null) {
            val stat = checkGPEntryStat()
            if (stat != null && stat == 1) {
                // Same period and gp_stat gate, opening HCMaster.
                val pendingIntent = Intent(this, HCMaster::class.java)
                pendingIntent.putExtra("gpCode", gpCode)
                pendingIntent.putExtra("prdCode", getPeriodCode())
                pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
                pendingIntent.putExtra("dbLocked", dbLocked)
                startActivity(pendingIntent)
            } else {
                Utilities().displayError(this,resources.getString(R.string.msg_gpEntryError))
            }
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    //---------------------------------------------------------- SCHOOL ENTRY
    fun schEntryClicked(view: View) {
        if (getPeriodCode() != null) {
            val stat = checkGPEntryStat()
            if (stat != null && stat == 1) {
                // Same period and gp_stat gate, opening SchMaster.
                val pendingIntent = Intent(this, SchMaster::class.java)
                pendingIntent.putExtra("gpCode", gpCode)
                pendingIntent.putExtra("prdCode", getPeriodCode())
                pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
                pendingIntent.putExtra("dbLocked", dbLocked)
                startActivity(pendingIntent)
            } else {
                Utilities().displayError(this,resources.getString(R.string.msg_gpEntryError))
            }
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    //---------------------------------------------------------- COMM. TOILET ENTRY
    fun toiCEntryClicked(view: View) {
        if (getPeriodCode() != null) {
            val stat = checkGPEntryStat()
            if (stat != null && stat == 1) {
                val pendingIntent = Intent(this, ToiletDetails::class.java)
                pendingIntent.putExtra("gpCode", gpCode)
                pendingIntent.putExtra("prdCode", getPeriodCode())
                // Both toilet buttons open ToiletDetails; only this instTyp extra differs, "CMT"
                // here and "PBT" for public toilets.
                pendingIntent.putExtra("instTyp", "CMT")
                pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
                pendingIntent.putExtra("dbLocked", dbLocked)
                startActivity(pendingIntent)
            } else {
                Utilities().displayError(this,resources.getString(R.string.msg_gpEntryError))
            }
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    //---------------------------------------------------------- PUBLIC TOILET ENTRY
    fun toiPEntryClicked(view: View) {
        if (getPeriodCode() != null) {
            val stat = checkGPEntryStat()
            if (stat != null && stat == 1) {
                val pendingIntent = Intent(this, ToiletDetails::class.java)
                pendingIntent.putExtra("gpCode", gpCode)
                pendingIntent.putExtra("prdCode", getPeriodCode())
                // "PBT" marks the public-toilet variant of the same ToiletDetails screen.
                pendingIntent.putExtra("instTyp", "PBT")
                pendingIntent.putExtra("gpUsrTyp", gpUsrTyp)
                pendingIntent.putExtra("dbLocked", dbLocked)
                startActivity(pendingIntent)
            } else {
                Utilities().displayError(this,resources.getString(R.string.msg_gpEntryError))
            }
        } else {
            Utilities().displayError(this,resources.getString(R.string.msg_prdSelError))
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the period spinner is handled, even though the activity could be registered on
        // other adapter views.
        if (parent!!.id == (findViewById<View>(R.id.cmbSelPrd) as Spinner).id) {
            for (prd in lstPrdInfo!!) {
                // selectedItem is compared with each name by equality. The loop does not break, so
                // with duplicate names the last match sets the checkbox, while getPeriodCode and
                // checkGPEntryStat use the first match.
                if (prd.prd_nm == (findViewById<View>(R.id.cmbSelPrd) as Spinner).selectedItem) {
                    // The listener is removed while the box is set in code, so restoring a locked
                    // period's state cannot run onCheckedChanged and start an upload. When db_lock
                    // is 1 the box is checked and disabled, so a locked period cannot be unlocked
                    // here.
                    dbLocked = prd.db_lock
                    (findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).setOnCheckedChangeListener(null)
                    (findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).isChecked = dbLocked == 1
                    (findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).isEnabled = dbLocked != 1
                    (findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).setOnCheckedChangeListener(this)
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    // PERFORMING THE LOCKING ACTION
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only a change to checked does anything; unchecking is ignored.
        if (buttonView!!.id == R.id.chkMainGpLockChk) {
            if ((findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).isChecked) {
                //----------------------------------------------------- CHECK FOR THE STATUS OF THE PARENT
                val stat = checkGPEntryStat()
                // Setting isChecked to false below calls this method again with the listener still
                // attached, but the isChecked test then fails, so it returns at once.
                if (stat == null || stat != 1) {
                    //------------------------------------------------- UNCHECK THE BOX IF GP ENTRY STATUS NOT COMPLETED
                    (findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).isChecked = false
                    Utilities().displayError(this,resources.getString(R.string.msg_gpLockError))
                } else {
                    // A lock needs household data for the period. Once the gp_stat check has
                    // passed, a period is matched, so getPeriodCode()!! is not null here.
                    if (SelectionDB(this).hasHHDData(getPeriodCode()!!)) {
                        // The lock is written to the database before the upload starts. If the
                        // upload then fails, the period stays locked locally and the user is told
                        // it was saved but not uploaded.
                        if (SelectionDB(this).updateDbLock(getPeriodCode()!!) == 1) {
                            progressBar?.show()
                            DataUploader(this).execute(Constants.uploadURL, getUploadData())
                        } else {
                            // If updateDbLock does not return 1, nothing is uploaded and the
                            // not-saved error is shown; the box stays checked until the OK
                            // button's updatePeriod reloads the period list.
                            displaySaveStatus(false, false)
                        }
                    } else {
                        //----------------------------------------- UNCHECK THE BOX IF NO HH ENTERED
                        (findViewById<View>(R.id.chkMainGpLockChk) as CheckBox).isChecked = false
                        Utilities().displayError(this,resources.getString(R.string.msg_gpLockError))
                    }
                }
            }
        }
    }

    override fun onUploadEnd() {
        progressBar?.dismiss()
    }

    /**
     * A response without exception is read for a "mst_prd" array, and each element is passed to
     * PrdMstInfo with this context; any failure while reading it is reported as saved but not
     * uploaded.
     */
    override fun onUploadResult(data: ServerResult?) {
        if (data?.exception == null) {
            try {
                val jsnPsr = JsonParser()
                val valData: String? = data?.resultValue
                val lstPrd = jsnPsr.getArray(JSONObject(valData), "mst_prd")
                if (lstPrd != null) {
                    for (i in 0 until lstPrd.length()) {
                        var objPrd = lstPrd.getJSONObject(i)
                        PrdMstInfo(objPrd, this)
                    }
                }
                displaySaveStatus(true, true)
            } catch (e: Exception) {
                displaySaveStatus(true, false)
            }
        } else {
            // The lock is already in the database at this point, so a transport error is still
            // reported as saved.
            displaySaveStatus(true, false)
        }
    }


    /**
     * Picks one of three dialogs: not saved gives an error, saved but not uploaded gives an info
     * notice, and both give success. isSaved false with isUploaded true is never passed by the
     * calls above, and it would show the not-saved error. OK calls updatePeriod so the spinner and
     * checkbox pick up the new lock state.
     */
    private fun displaySaveStatus(isSaved: Boolean, isUploaded: Boolean) {
        val onResultSection = AlertDialog.Builder(this)
        if (!isSaved) { //When data could not be saved
            onResultSection.setTitle(R.string.cmm_err)
            onResultSection.setMessage(resources.getString(R.string.msg_DataSvErr))
        } else if (isSaved && !isUploaded) { //When data has been saved but could not be uploaded
            onResultSection.setTitle(R.string.cmm_info)
            onResultSection.setMessage(resources.getString(R.string.msg_DataSvUpldErr))
        } else { //If data has been saved and uploaded
            onResultSection.setTitle(R.string.cmm_info)
            onResultSection.setMessage(resources.getString(R.string.msg_DataSvSucc))
        }
        onResultSection.setPositiveButton(R.string.cmm_ok, { d, i ->
            updatePeriod()//For updating the period after upload
        })
        onResultSection.create().show()
    }

    /**
     * Scans lstPrdInfo for the first period whose name equals the spinner's selected text, returns
     * its prd_code and stores its db_lock in dbLocked. Returns null when the list is empty or
     * nothing matches.
     */
    private fun getPeriodCode(): String? {
        var prdCode: String? = null
        for (prd in lstPrdInfo!!) {
            if (prd.prd_nm == (findViewById<View>(R.id.cmbSelPrd) as Spinner).selectedItem) {
                prdCode = prd.prd_code
                dbLocked = prd.db_lock
                break
            }
        }
        return prdCode
    }

    /**
     * Returns the first matching period's gp_stat, which may itself be null, or 0 when no name
     * matches; every caller treats anything other than 1 as not complete.
     */
    private fun checkGPEntryStat(): Int? {
        for (prd in lstPrdInfo!!) {
            if (prd.prd_nm == (findViewById<View>(R.id.cmbSelPrd) as Spinner).selectedItem) {
                return prd.gp_stat
            }
        }
        return 0
    }

    /**
     * Wraps the selected period's toString text in a one-element mst_prd array: if it gives
     * {"a":1}, the body is {"mst_prd": [{"a":1}]}. An empty string is returned only when no row
     * comes back, since toString of a non-null object is not null.
     */
    private fun getUploadData(): String {
        var selPrd = SelectionDB(this).getPeriodInfo(gpCode!!, getPeriodCode()!!)
        return if (selPrd?.toString() == null) {
            ""
        } else "{\"mst_prd\": [${selPrd.toString()}]}"
    }
}
