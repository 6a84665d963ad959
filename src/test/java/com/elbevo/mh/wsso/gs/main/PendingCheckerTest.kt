/*
 * Robolectric tests of the pending-upload screen. Households, details, villages and periods are
 * written straight into the local databases with upld_stat 0, then the screen lists a count per
 * table, uploads everything on request, and offers the new app version once nothing is left
 * pending. A failed upload leaves the rows and counts unchanged and the button usable, and the
 * uploader itself turns a server HTTP error into its result's exception message.
 */
package com.elbevo.mh.wsso.gs.main

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.gpp.bean.VillInfo
import com.elbevo.mh.wsso.gs.gpp.data.FacilityDB
import com.elbevo.mh.wsso.gs.hh.bean.HHDetailInfo
import com.elbevo.mh.wsso.gs.hh.bean.HHMasterInfo
import com.elbevo.mh.wsso.gs.hh.data.HHDB
import com.elbevo.mh.wsso.gs.main.bean.PeriodInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.server.DataUploader
import com.elbevo.mh.wsso.gs.server.ServerResult
import com.elbevo.mh.wsso.gs.server.UploadHelper
import com.elbevo.mh.wsso.gs.utility.CommonDB
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

class PendingCheckerTest : AppTest() {
    private val gp = "2701001"

    private fun open(intent: Intent) = Robolectric.buildActivity(PendingChecker::class.java, intent).setup().get()

    /**
     * Builds each list row through the adapter and maps the table label to its shown count; a
     * label seen twice would keep only its last count.
     */
    private fun shownCounts(activity: PendingChecker): Map<String, Int> {
        val list = activity.findViewById<ListView>(R.id.lstPcUpldPnd)
        return (0 until list.adapter.count).associate {
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(R.id.tvPcClTyp).text.toString() to row.findViewById<TextView>(R.id.tvPcClNo).text.toString().toInt()
        }
    }

    /** Adds a household master and its details as HHMaster and HHDetails save them. */
    private fun addHousehold(name: String, prd: String): String {
        val last = CommonDB(context).getLastCode("HHD")
        // With the counter at 0 the new code is the council code plus HHD00001, the same pattern
        // the master screen uses.
        val code = gp + "HHD" + "%05d".format(last + 1)
        HHDB(context).addHHMstInfo(HHMasterInfo().apply {
            // upld_stat 0 is what makes the master and its details count as pending.
            gp_code = gp; inst_code = code; inst_nm = name; inst_lat = "21.1"; inst_long = "79.1"; rec_dt = "2025:04:02 10:00:00"; upld_stat = 0
        })
        CommonDB(context).updtLastCode("HHD", last)
        HHDB(context).addHHDtlInfo(HHDetailInfo().apply {
            prd_code = prd; hh_code = code; cmbHHDtlTyp = "General"; txtHHDtlMem = 5; rec_dt = "2025:04:02 10:05:00"; upld_stat = 0
        })
        return code
    }

    /**
     * Periods are stored unlocked and already uploaded, so they add nothing to the pending counts
     * on their own.
     */
    private fun periods(vararg codes: String) = SelectionDB(context).insertPeriodInfo(ArrayList(codes.map {
        PeriodInfo(JSONObject().put("gp_code", gp).put("prd_code", it).put("prd_nm", "Round $it").put("gp_stat", 1)
            .put("db_lock", 0).put("rec_dt", "2025:04:01 09:00:00").put("upld_stat", 1))
    }))

    /**
     * Reads one table of what the server now holds for the given keys.
     */
    private fun held(body: String, table: String): JSONArray = post("mobile.fetchEntry", body).getJSONArray(table)

    @Test
    fun statusMenuListsThePendingRowsPerTable() {
        periods("2025-1")
        addHousehold("House 1", "2025-1")
        addHousehold("House 2", "2025-1")
        FacilityDB(context).addVillage(VillInfo().apply {
            gp_code = gp; prd_code = "2025-1"; vl_code = gp + "VIL00001"; vl_nm = "Khapa"; vl_wd_no = 1; rec_dt = "2025:04:02 11:00:00"; upld_stat = 0; rec_del = 0
        })
        val selection = Robolectric.buildActivity(SelectionActivity::class.java, Intent(context, SelectionActivity::class.java)
            .putExtra("gpCode", gp).putExtra("gpName", "Amgaon").putExtra("gpUsrTyp", "GP_GS")).setup().get()
        selection.onOptionsItemSelected(RoboMenuItem(R.id.mnuStatus))
        val next = shadowOf(selection).nextStartedActivity
        assertEquals(PendingChecker::class.java.name, next.component!!.className)
        // The status menu opens the screen in view-only mode, which hides the upload block.
        assertFalse(next.getBooleanExtra("viewComp", true))
        val activity = open(next)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loutPcUpld).visibility)
        val counts = shownCounts(activity)
        // All 13 tables are listed, including those with nothing pending.
        assertEquals(13, counts.size)
        // Two masters and two details from the households, the HHD counter row, and the village.
        assertEquals(mapOf("mst_inst" to 2, "info_hh" to 2, "mst_facility" to 1, "info_vl" to 1), counts.filterValues { it > 0 })
        assertNull(latestDialog())
    }

    @Test
    fun uploadAllSendsEveryPendingRowAndThenOffersTheNewVersion() {
        periods("2024-1", "2024-2", "2025-1")
        post("mobile.upload", "{\"mst_prd\": [{\"gp_code\": \"$gp\", \"prd_code\": \"2024-1\", \"prd_nm\": \"Round 2024-1\", \"db_lock\": 1}]}")
        val houses = listOf(addHousehold("House 1", "2025-1"), addHousehold("House 2", "2025-1"))
        val late = addHousehold("House 3", "2024-1")  // a period the server holds locked
        FacilityDB(context).addVillage(VillInfo().apply {
            gp_code = gp; prd_code = "2025-1"; vl_code = gp + "VIL00001"; vl_nm = "Khapa"; vl_wd_no = 1; rec_dt = "2025:04:02 11:00:00"; upld_stat = 0; rec_del = 0
        })
        // Locking a period locally marks it for upload, which the server's lock list later
        // reflects.
        SelectionDB(context).updateDbLock("2024-2")
        val activity = open(Intent(context, PendingChecker::class.java).putExtra("viewComp", true).putExtra("gpCode", gp))
        assertNull(latestDialog())
        activity.findViewById<View>(R.id.btnPcUpld).performClick()
        assertEquals(string(R.string.msg_NewAppDownNow), dialogMessage())
        // After the upload the new-version prompt is the only dialog shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        val hh = held("{\"gp_code\": \"$gp\", \"prd_code\": \"2025-1\", \"faci_code\": \"HHD\"}", "info_hh")
        assertEquals(houses, (0 until hh.length()).map { hh.getJSONObject(it).getString("hh_code") })
        assertEquals(5, hh.getJSONObject(1).getInt("txtHHDtlMem"))
        val masters = held("{\"gp_code\": \"$gp\", \"prd_code\": \"2025-1\", \"faci_code\": \"HHD\"}", "mst_inst")
        // All three masters reach the server, including the one whose details belong to the locked
        // period.
        assertEquals(listOf("House 1", "House 2", "House 3"), (0 until masters.length()).map { masters.getJSONObject(it).getString("inst_nm") })
        assertEquals("Khapa", held("{\"gp_code\": \"$gp\", \"prd_code\": \"2025-1\"}", "info_vl").getJSONObject(0).getString("vl_nm"))
        val prd = held("{\"gp_code\": \"$gp\"}", "mst_prd")
        // The server shows its own lock on the first period, the local lock on the second, and the
        // third still open.
        assertEquals(listOf(1, 1, 0), (0 until prd.length()).map { prd.getJSONObject(it).getInt("db_lock") })
        // Details for the period the server holds locked are not accepted, and they are no longer
        // found locally afterwards.
        assertEquals(0, held("{\"gp_code\": \"$gp\", \"prd_code\": \"2024-1\", \"faci_code\": \"HHD\"}", "info_hh").length())

        assertTrue(SelectionDB(context).getPendingInfo().all { it.tbl_tot == 0 })
        assertTrue(shownCounts(activity).values.all { it == 0 })
        assertEquals(1, HHDB(context).getHHDtlInfo(houses[1], "2025-1")!!.upld_stat)
        assertNull(HHDB(context).getHHDtlInfo(late, "2024-1"))
        assertEquals(1, SelectionDB(context).getPeriodInfo(gp, "2024-2")!!.upld_stat)
    }

    @Test
    fun failedUploadKeepsTheRowsPendingAndShowsTheNetworkError() {
        periods("2025-1")
        val code = addHousehold("House 1", "2025-1")
        val activity = open(Intent(context, PendingChecker::class.java).putExtra("viewComp", true).putExtra("gpCode", gp))
        // The server is made unreachable only after the screen opens, so the failure comes from
        // the upload itself.
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        activity.findViewById<View>(R.id.btnPcUpld).performClick()
        assertEquals(string(R.string.msg_NetwrkErr), dialogMessage())
        assertEquals(0, HHDB(context).getHHDtlInfo(code, "2025-1")!!.upld_stat)
        assertEquals(1, shownCounts(activity)["info_hh"])
        // The rows stay pending and the button stays enabled, so the upload can be retried.
        assertTrue(activity.findViewById<View>(R.id.btnPcUpld).isEnabled)
    }

    @Test
    fun uploaderReportsTheServersErrorCode() {
        var result: ServerResult? = null
        // The helper records whatever result the uploader reports; posting to an endpoint the
        // server lacks yields a 404.
        DataUploader(object : UploadHelper {
            override fun onUploadEnd() {}
            override fun onUploadResult(data: ServerResult?) { result = data }
            override fun getActiveNetworkInfo() = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        }).execute(System.getProperty("wsso.server") + "mobile.unknown", "{}")
        waitFor { result != null }
        assertEquals("HTTP error code: 404", result!!.exception!!.message)
    }

    @Test
    fun nothingPendingOffersTheNewVersionAtOnce() {
        // With nothing pending in completion mode, the new-version prompt appears as soon as the
        // screen opens.
        open(Intent(context, PendingChecker::class.java).putExtra("viewComp", true).putExtra("gpCode", gp))
        assertEquals(string(R.string.msg_NewAppDownNow), dialogMessage())
    }
}
