/*
 * Checks the GP profile screen across two open periods of one GP: saving, when a save marks the
 * period complete, per-period storage, who may save, and downloading the profile with its lists.
 * fillAndSave writes every value in required, optionally blanking one, sets two spinners and a
 * checkbox, then presses Save. Outcomes are read from the period's gp_stat, GPProfileDB's pending
 * flag, the server's copy and a freshly opened screen.
 */
package com.elbevo.mh.wsso.gs.gpp

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.gpp.bean.VillInfo
import com.elbevo.mh.wsso.gs.gpp.data.FacilityDB
import com.elbevo.mh.wsso.gs.gpp.data.GPProfileDB
import com.elbevo.mh.wsso.gs.main.bean.PeriodInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.utility.CommonDB
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class GPProfileTest : AppTest() {
    private val gp = "2701001"
    /**
     * One value for each text field a save fills. The tests blank txtGpPfTotPt to show that a
     * single missing field keeps the period incomplete.
     */
    private val required = mapOf(R.id.txtGpPfMPop to "610", R.id.txtGpPfFPop to "590", R.id.txtGpPfWd to "5",
        R.id.txtGpPfHHGen to "120", R.id.txtGpPfHHSc to "30", R.id.txtGpPfHHSt to "20", R.id.txtGpPfHHMinor to "10",
        R.id.txtGpPfHHOth to "5", R.id.txtGpPfHHBpl to "60", R.id.txtGpPfHHApl to "125", R.id.txtGpPfGpHdNm to "Sunita Patil",
        R.id.txtGpPfGpHdPh to "9800000001", R.id.txtGpPfAreaTot to "840", R.id.txtGpPfDsNo to "7", R.id.txtGpPfTotAwc to "2",
        R.id.txtGpPfTotSch to "3", R.id.txtGpPfTotHc to "1", R.id.txtGpPfTotCt to "2", R.id.txtGpPfTotPt to "1")

    @Before
    fun periods() {
        storeUser("gs2701001", "GP_GS")
        // Two open periods, so the tests can show that profiles and villages are kept per period.
        SelectionDB(context).insertPeriodInfo(arrayListOf(period("2024-1"), period("2024-2")))
    }

    private fun period(code: String) = PeriodInfo().apply {
        gp_code = gp; prd_code = code; prd_nm = code; gp_stat = 0; db_lock = 0; upld_stat = 1
    }

    private fun open(prd: String, type: String = "GP_GS", locked: Int = 0): GPProfile = Robolectric.buildActivity(GPProfile::class.java,
        Intent(context, GPProfile::class.java).putExtra("gpCode", gp).putExtra("prdCode", prd)
            .putExtra("gpUsrTyp", type).putExtra("dbLocked", locked)).setup().get()

    /**
     * Villages are stored as not yet uploaded (upld_stat 0), with codes gp + VIL0000 + n, e.g.
     * 2701001VIL00001 for n 1.
     */
    private fun village(prd: String, n: Int) = FacilityDB(context).addVillage(VillInfo().apply {
        gp_code = gp; prd_code = prd; vl_code = gp + "VIL0000" + n; vl_nm = "Wadi $n"; vl_wd_no = n; rec_del = 0; upld_stat = 0
    })

    private fun GPProfile.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun GPProfile.fillAndSave(blank: Int? = null) {
        // Text is set directly without focus. The blank id gets "" instead of its value.
        required.forEach { (id, v) -> findViewById<TextView>(id).text = if (id == blank) "" else v }
        // Area unit position 2 is expected to upload as "Hectare".
        findViewById<Spinner>(R.id.cmbGpPfAreaTot).setSelection(2)
        findViewById<Spinner>(R.id.cmbGpPfCrd).setSelection(1)
        findViewById<CheckBox>(R.id.chkGpPfCropsRc).isChecked = true
        findViewById<View>(R.id.btnGpProfSave).performClick()
    }

    /**
     * gp_stat 1 marks a complete profile and 0 an incomplete one.
     */
    private fun gpStat(prd: String) = SelectionDB(context).getPeriodInfo(gp, prd)!!.gp_stat

    private fun held(prd: String) = post("mobile.fetchEntry", "{\"gp_code\": \"$gp\", \"prd_code\": \"$prd\"}")

    @Test
    fun savedProfileIsCompleteStoredUploadedAndShownAgain() {
        village("2024-1", 1); village("2024-1", 2)
        val activity = open("2024-1")
        // The three count buttons show this period's villages, awards and shops: 2, 0 and 0.
        assertEquals(listOf("2", "0", "0"), listOf(R.id.btnGpPfVlAdd, R.id.btnGpPfAwd, R.id.btnGpPfShpAdd).map { activity.text(it) })
        activity.fillAndSave()
        assertEquals(string(R.string.msg_DataSvSucc), dialogMessage())
        // Complete: every field is filled and the period has a village.
        assertEquals(1, gpStat("2024-1"))
        assertFalse(GPProfileDB(context).isUploadPending(gp, "2024-1"))
        val server = held("2024-1")
        assertEquals(610, server.getJSONObject("info_gp_profile").getInt("txtGpPfMPop"))
        assertEquals("Hectare", server.getJSONObject("info_gp_profile").getString("cmbGpPfAreaTot"))
        // The two pending villages are uploaded along with the profile.
        assertEquals(2, server.getJSONArray("info_vl").length())
        // Asked without a period, the reply's mst_prd shows that the server also holds gp_stat 1
        // for 2024-1.
        val prd = post("mobile.fetchEntry", "{\"gp_code\": \"$gp\"}").getJSONArray("mst_prd")
        assertEquals(1, (0 until prd.length()).map { prd.getJSONObject(it) }.first { it.getString("prd_code") == "2024-1" }.getInt("gp_stat"))
        // OK on the success dialog closes the screen.
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)

        val again = open("2024-1")
        assertEquals("610", again.text(R.id.txtGpPfMPop))
        assertEquals("Sunita Patil", again.text(R.id.txtGpPfGpHdNm))
        assertEquals(2, again.findViewById<Spinner>(R.id.cmbGpPfAreaTot).selectedItemPosition)
        assertTrue(again.findViewById<CheckBox>(R.id.chkGpPfCropsRc).isChecked)
        again.findViewById<View>(R.id.btnGpPfVlAdd).performClick()
        val next = shadowOf(again).nextStartedActivity
        // The villages button opens GPVill for the same period.
        assertEquals(listOf(GPVill::class.java.name, "2024-1"), listOf(next.component!!.className, next.getStringExtra("prdCode")))
        // The other period has its own blank profile and no villages.
        val other = open("2024-2")
        assertEquals("", other.text(R.id.txtGpPfMPop))
        assertEquals("0", other.text(R.id.btnGpPfVlAdd))
    }

    @Test
    fun completenessNeedsEveryNamedFieldAndAVillage() {
        // 2024-2 has every field but no village, so it saves yet stays incomplete.
        open("2024-2").fillAndSave()
        assertEquals(string(R.string.msg_DataSvSucc), dialogMessage())
        assertEquals(0, gpStat("2024-2"))
        village("2024-1", 1)
        // With a village but one blank field the period also stays incomplete. The message is
        // awaited but not checked.
        open("2024-1").fillAndSave(blank = R.id.txtGpPfTotPt)
        dialogMessage()
        assertEquals(0, gpStat("2024-1"))
        // With the server unreachable the save still marks the period complete locally and leaves
        // the upload pending.
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        open("2024-1").fillAndSave()
        assertEquals(string(R.string.msg_DataSvUpldErr), dialogMessage())
        assertEquals(1, gpStat("2024-1"))
        assertTrue(GPProfileDB(context).isUploadPending(gp, "2024-1"))
    }

    @Test
    fun saveShowsOnlyForTheSurveyorOnAnOpenPeriod() {
        assertEquals(View.VISIBLE, open("2024-1").findViewById<View>(R.id.btnGpProfSave).visibility)
        assertEquals(View.GONE, open("2024-1", locked = 1).findViewById<View>(R.id.btnGpProfSave).visibility)
        assertEquals(View.GONE, open("2024-1", type = "GP_GH").findViewById<View>(R.id.btnGpProfSave).visibility)
    }

    @Test
    fun downloadReplacesTheLocalProfileAndListsAfterAskingAboutUnsentChanges() {
        // The server's profile has a null area unit and cmbGpPfCrd given as the text "Sold".
        val profile = JSONObject().put("gp_code", gp).put("prd_code", "2024-1").put("txtGpPfMPop", 480)
            .put("txtGpPfGpHdNm", "Ramesh Jadhav").put("cmbGpPfAreaTot", JSONObject.NULL).put("cmbGpPfCrd", "Sold")
        val vills = (1..2).joinToString { "{\"gp_code\": \"$gp\", \"prd_code\": \"2024-1\", \"vl_code\": \"${gp}VIL0000$it\", \"vl_nm\": \"Pada $it\", \"vl_wd_no\": $it, \"rec_del\": 0}" }
        // Seeds the server with the profile, two villages and one shop whose code ends in 00004.
        post("mobile.upload", "{\"info_gp_profile\": [$profile], \"info_vl\": [$vills], \"info_shp\": [{\"gp_code\": \"$gp\", " +
            "\"prd_code\": \"2024-1\", \"shp_code\": \"${gp}SHP00004\", \"shp_nm\": \"Kirana\", \"shp_typ\": \"Other\", \"rec_del\": 0}]}")
        val activity = open("2024-1")
        // setProperty returns the previous value, kept to restore the server after the failing
        // download.
        val base = System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        // Nothing is pending locally yet, so the download asks nothing and reports the network
        // failure.
        assertEquals(string(R.string.msg_NetwrkErr), dialogMessage())
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        System.setProperty("wsso.server", base)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        waitFor { activity.text(R.id.txtGpPfMPop) == "480" }
        assertEquals("Ramesh Jadhav", activity.text(R.id.txtGpPfGpHdNm))
        // A null spinner value from the server selects position 0.
        assertEquals(0, activity.findViewById<Spinner>(R.id.cmbGpPfAreaTot).selectedItemPosition)
        assertEquals("Sold", activity.findViewById<Spinner>(R.id.cmbGpPfCrd).selectedItem)
        assertEquals(listOf("2", "0", "1"), listOf(R.id.btnGpPfVlAdd, R.id.btnGpPfAwd, R.id.btnGpPfShpAdd).map { activity.text(it) })
        assertEquals(listOf("Pada 1", "Pada 2"), FacilityDB(context).getVillInfo(gp, "2024-1").map { it.vl_nm })
        // The shop counter takes 4 from the downloaded shop code.
        assertEquals(4, CommonDB(context).getLastCode("SHP"))

        // A pending local village makes the next download ask first.
        village("2024-1", 7)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        assertEquals(string(R.string.msg_PendingUpldErr), dialogMessage())
        // Declining keeps all three villages: the two downloaded and village 7.
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(3, FacilityDB(context).getVillInfo(gp, "2024-1").size)
        // Accepting replaces the period's villages with the server's two, which drops village 7.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { FacilityDB(context).getVillInfo(gp, "2024-1").size == 2 }
    }
}
