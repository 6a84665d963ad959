/*
 * Robolectric tests of SelectionActivity, each opened for GP code 2701001 with a user type extra.
 * Each test seeds periods either through the server's mobile.upload call or straight into
 * SelectionDB. It then drives the period spinner, the lock check box and the entry buttons, and
 * checks the dialogs, the started intents, the local rows and the server's replies. select and
 * click idle the main looper so the activity's callbacks run before any assertion. Tests that set
 * the wsso.server property to port 9 on localhost expect the network calls to fail.
 */
package com.elbevo.mh.wsso.gs.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.awc.AwcMaster
import com.elbevo.mh.wsso.gs.gpp.GPProfile
import com.elbevo.mh.wsso.gs.hc.HCMaster
import com.elbevo.mh.wsso.gs.hh.HHMaster
import com.elbevo.mh.wsso.gs.hh.bean.HHDetailInfo
import com.elbevo.mh.wsso.gs.hh.data.HHDB
import com.elbevo.mh.wsso.gs.inst.InstMaster
import com.elbevo.mh.wsso.gs.main.bean.PeriodInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.school.SchMaster
import com.elbevo.mh.wsso.gs.toilet.ToiletDetails
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

class SelectionActivityTest : AppTest() {
    private lateinit var controller: ActivityController<SelectionActivity>
    /**
     * Read from the controller on every access, so after a second open call it refers to the newer
     * activity; the two view getters below are looked up again for the same reason.
     */
    private val activity get() = controller.get()
    private val spinner get() = activity.findViewById<Spinner>(R.id.cmbSelPrd)
    private val lockBox get() = activity.findViewById<CheckBox>(R.id.chkMainGpLockChk)

    private fun open(type: String): SelectionActivity {
        val intent = Intent(context, SelectionActivity::class.java).putExtra("gpCode", "2701001")
            .putExtra("gpName", "Amgaon").putExtra("gpUsrTyp", type)
        // setup() takes the activity through create, start and resume, so its views and spinner
        // contents are ready when open returns.
        controller = Robolectric.buildActivity(SelectionActivity::class.java, intent).setup()
        return activity
    }

    /**
     * Only the period code, name, gp_stat and db_lock vary; gp_code, rec_dt and upld_stat are
     * fixed, so every period belongs to GP 2701001.
     */
    private fun period(code: String, name: String, gpStat: Int, dbLock: Int = 0) = PeriodInfo(JSONObject()
        .put("gp_code", "2701001").put("prd_code", code).put("prd_nm", name).put("gp_stat", gpStat)
        .put("db_lock", dbLock).put("rec_dt", "2025:04:01 09:00:00").put("upld_stat", 1))

    private fun select(position: Int) {
        spinner.setSelection(position)
        // The spinner reports a new selection through a posted callback, so the looper is run for
        // 100 ms before the lock box or buttons are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Clicks an entry button and returns the dialog message it shows, or null when it opened a screen. */
    private fun click(textId: Int): String? {
        // An earlier dialog is dismissed first, so the isShowing check below can only see a dialog
        // raised by this click.
        latestDialog()?.dismiss()
        activity.button(textId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return if (latestDialog()?.isShowing == true) dialogMessage() else null
    }

    private fun addHousehold(code: String, prd: String) {
        HHDB(context).addHHDtlInfo(HHDetailInfo().apply {
            prd_code = prd; hh_code = code; txtHHDtlMem = 4; rec_dt = "2025:04:02 10:00:00"; upld_stat = 0
        })
    }

    @Test
    fun downloadFillsThePeriodsNewestFirstAndShowsTheirLocks() {
        storeUser("gs2701001", "GP_GS")
        // The server is given 2024-2 with db_lock 1; the download below is expected to return it
        // together with 2025 Round 1 and 2024 Round 1.
        post("mobile.upload", "{\"mst_prd\": [${period("2024-2", "2024 Round 2", 1, 1)}]}")
        open("GP_GS")
        // Nothing is stored locally yet, so the spinner starts empty until the download fills it.
        assertEquals(0, spinner.adapter.count)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        waitFor { spinner.adapter.count > 0 }
        assertEquals(listOf("2025 Round 1", "2024 Round 2", "2024 Round 1"), items(spinner))
        assertEquals(3, SelectionDB(context).getPeriodInfo("2701001").size)
        // Position 1 is 2024 Round 2, sent with db_lock 1, so its box is checked and disabled;
        // position 2, 2024 Round 1, stays unchecked and can be changed.
        select(1)
        assertTrue(lockBox.isChecked)
        assertFalse(lockBox.isEnabled)
        select(2)
        assertFalse(lockBox.isChecked)
        assertTrue(lockBox.isEnabled)
    }

    @Test
    fun failedDownloadShowsTheNetworkError() {
        storeUser("gh2701001", "GP_GH")
        open("GP_GH")
        // The property is set after open, so only the download is pointed at the unreachable
        // address; the spinner stays empty afterwards.
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        assertEquals(string(R.string.msg_NetwrkErr), dialogMessage())
        assertEquals(0, spinner.adapter.count)
    }

    @Test
    fun entryButtonsNeedAPeriodAndACompleteProfile() {
        open("GP_GS")
        // With no periods stored, the buttons refuse with msg_prdSelError before any other check.
        assertEquals(string(R.string.msg_prdSelError), click(R.string.btnSelGpProfile))
        assertEquals(string(R.string.msg_prdSelError), click(R.string.btnSelHH))
        SelectionDB(context).insertPeriodInfo(arrayListOf(period("2024-1", "2024 Round 1", 1, 1),
            period("2024-2", "2024 Round 2", 0), period("2025-1", "2025 Round 1", 1)))
        // Pausing and resuming makes the activity reload the spinner from SelectionDB, which lists
        // the periods newest first whatever their insertion order.
        controller.pause().resume()
        assertEquals(listOf("2025 Round 1", "2024 Round 2", "2024 Round 1"), items(spinner))
        // linkedMapOf keeps insertion order, so the buttons are clicked in the same order in each
        // loop.
        val screens = linkedMapOf(R.string.btnSelHH to HHMaster::class.java, R.string.btnSelInst to InstMaster::class.java,
            R.string.btnSelAwc to AwcMaster::class.java, R.string.btnSelHc to HCMaster::class.java,
            R.string.btnSelSch to SchMaster::class.java, R.string.title_toi_c to ToiletDetails::class.java,
            R.string.title_toi_p to ToiletDetails::class.java, R.string.btnSelGpProfile to GPProfile::class.java)
        // Position 1 is 2024-2 with gp_stat 0: every button except the GP profile shows
        // msg_gpEntryError, while the profile still opens.
        select(1)
        for (id in screens.keys.filter { it != R.string.btnSelGpProfile }) assertEquals(string(R.string.msg_gpEntryError), click(id))
        assertNull(click(R.string.btnSelGpProfile))
        assertEquals(GPProfile::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Both periods have gp_stat 1, so every screen opens; dbLocked carries the period's
        // db_lock, and the default of -1 would show a missing extra.
        for ((position, prd, lock) in listOf(Triple(0, "2025-1", 0), Triple(2, "2024-1", 1))) {
            select(position)
            for ((id, screen) in screens) {
                assertNull(click(id))
                val next = shadowOf(activity).nextStartedActivity
                assertEquals(screen.name, next.component!!.className)
                assertEquals("2701001", next.getStringExtra("gpCode"))
                assertEquals(prd, next.getStringExtra("prdCode"))
                assertEquals("GP_GS", next.getStringExtra("gpUsrTyp"))
                assertEquals(lock, next.getIntExtra("dbLocked", -1))
                if (screen == ToiletDetails::class.java)
                    // Both toilet buttons open ToiletDetails, told apart only by the instTyp
                    // extra.
                    assertEquals(if (id == R.string.title_toi_c) "CMT" else "PBT", next.getStringExtra("instTyp"))
            }
        }
    }

    @Test
    fun supervisorLocksAPeriodHereAndOnTheServer() {
        storeUser("gh2701001", "GP_GH")
        // Both periods have gp_stat 1, but only 2025-1, the first spinner item, gets a household,
        // so the click below locks that period.
        SelectionDB(context).insertPeriodInfo(arrayListOf(period("2024-2", "2024 Round 2", 1), period("2025-1", "2025 Round 1", 1)))
        addHousehold("2701001HHD00001", "2025-1")
        open("GP_GH")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loutMainGpLockChk).visibility)
        lockBox.performClick()
        assertEquals(string(R.string.msg_DataSvSucc), dialogMessage())
        // Only the selected period is locked locally; 2024-2 keeps db_lock 0.
        assertEquals(1, SelectionDB(context).getPeriodInfo("2701001", "2025-1")!!.db_lock)
        assertEquals(0, SelectionDB(context).getPeriodInfo("2701001", "2024-2")!!.db_lock)
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE)
        assertTrue(lockBox.isChecked)
        assertFalse(lockBox.isEnabled)
        // The server's lock list also holds 2024-1, and only 2025-1 carries the lock sent from the
        // device.
        val held = post("mobile.fetchLock", "{\"gp_code\": \"2701001\"}").getJSONArray("mst_prd")
        val locks = (0 until held.length()).associate { held.getJSONObject(it).let { p -> p.getString("prd_code") to p.getInt("db_lock") } }
        assertEquals(mapOf("2024-1" to 0, "2024-2" to 0, "2025-1" to 1), locks)
        // The server answers each household row on its own: the row for locked 2025-1 is refused
        // as Locked, while the row for 2024-2 is accepted.
        val reply = post("mobile.upload", "{\"info_hh\": [{\"hh_code\": \"2701001HHD00002\", \"prd_code\": \"2025-1\"}," +
            " {\"hh_code\": \"2701001HHD00002\", \"prd_code\": \"2024-2\"}]}").getJSONArray("info_hh")
        assertEquals("Locked", reply.getJSONObject(0).getString("status"))
        assertEquals("Success", reply.getJSONObject(1).getString("status"))
    }

    @Test
    fun lockIsHiddenForSurveyorsAndRefusedUntilTheEntriesAreDone() {
        SelectionDB(context).insertPeriodInfo(arrayListOf(period("2024-2", "2024 Round 2", 0), period("2025-1", "2025 Round 1", 1)))
        // Surveyors (GP_GS) never see the lock row; the GP_GH screen opened next replaces the
        // controller.
        assertEquals(View.GONE, open("GP_GS").findViewById<View>(R.id.loutMainGpLockChk).visibility)
        open("GP_GH")
        for (position in listOf(1, 0)) {  // gp_stat 0; then gp_stat 1 without a household
            select(position)
            lockBox.performClick()
            assertEquals(string(R.string.msg_gpLockError), dialogMessage())
            // Dismissing here keeps the next loop's dialogMessage from reading this refusal.
            latestDialog()!!.dismiss()
            assertFalse(lockBox.isChecked)
        }
        // Refused clicks leave every stored period unlocked.
        assertTrue(SelectionDB(context).getPeriodInfo("2701001").all { it.db_lock == 0 })
        addHousehold("2701001HHD00001", "2025-1")
        // Position 0, 2025-1, now has gp_stat 1 and a household, so the lock is allowed, but the
        // upload goes to an unreachable server.
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        lockBox.performClick()
        assertEquals(string(R.string.msg_DataSvUpldErr), dialogMessage())
        val saved = SelectionDB(context).getPeriodInfo("2701001", "2025-1")!!
        // The lock is kept locally even though the upload failed.
        assertEquals(1, saved.db_lock)
        assertEquals(0, saved.upld_stat)  // pending, so the upload of everything sends the lock later
    }
}
