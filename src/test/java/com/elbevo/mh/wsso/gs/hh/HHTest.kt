/*
 * Robolectric tests of the household master and details screens, built on the SiteScreens helpers.
 * The master screen adds named households once a location fix exists, stores each in mst_inst
 * under the council code plus "HHD" and a five-digit counter kept in mst_facility, and uploads
 * them. The details screen is the activity the master starts after a household is chosen, and it
 * saves one info_hh row per household and period. Later tests cover who may save, releasing GPS
 * listeners on close, and how a download treats rows that are still pending upload.
 */
package com.elbevo.mh.wsso.gs.hh

import android.Manifest
import android.content.DialogInterface
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.inst.InstMaster
import com.elbevo.mh.wsso.gs.toilet.ToiletDetails
import com.elbevo.mh.wsso.gs.utility.CommonDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class HHTest : SiteScreens() {
    /**
     * A getter, so the string is looked up at each use rather than when the test instance is
     * built.
     */
    private val addHH get() = string(R.string.btnAddHHMst)

    /**
     * Defaults to the surveyor type; the supervisor tests pass "GP_GH" instead.
     */
    private fun master(usrTyp: String = "GP_GS") = open<HHMaster>(entry(HHMaster::class.java, usrTyp))

    /**
     * The household must be chosen before the click, or the master shows msg_HHSelNmErr instead of
     * starting the details screen; the started intent is then built into a live activity.
     */
    private fun details(m: HHMaster, name: String): HHDetails {
        choose(m, R.id.cmbHHNo, name)
        click(m, R.string.btnAddHHDtl)
        return open(shadowOf(m).nextStartedActivity)
    }

    @Test
    fun surveyorAddsHouseholdsWithTheirCodesAndTheServerStoresThem() {
        val m = master()
        // Without a fix the add is refused with msg_GPSDisableIsse, as the next test shows.
        fix()
        addAll(m, R.id.txtHHNo, addHH, "Ramesh Patil", "Asha \"Tai\" Kale")

        // The spinner puts the second-added name first, while the codes below follow the order of
        // adding, and the quotes in the name survive unchanged.
        assertEquals(listOf("Asha \"Tai\" Kale", "Ramesh Patil"), items(m.findViewById(R.id.cmbHHNo)))
        assertEquals("${string(R.string.tvHHTot)} 2", text(m, R.id.tvHHTot))
        // Codes count up per type: the first add gets the council code plus HHD00001, the second
        // HHD00002, and both carry the faked fix and an upld_stat of 1.
        assertEquals(listOf("${gp}HHD00001|Ramesh Patil|21.1458123|79.0882456|1", "${gp}HHD00002|Asha \"Tai\" Kale|21.1458123|79.0882456|1"),
            rows("SELECT inst_code, inst_nm, inst_lat, inst_long, upld_stat FROM mst_inst WHERE inst_typ = 'HHD' ORDER BY inst_code"))
        // The counter row ends at 2 after two adds and is itself marked uploaded.
        assertEquals(listOf("2|1"), rows("SELECT last_code, upld_stat FROM mst_facility WHERE faci_code = 'HHD'"))
        assertEquals(listOf("Ramesh Patil", "Asha \"Tai\" Kale"), values(fetch("HHD").getJSONArray("mst_inst"), "inst_nm"))
    }

    @Test
    fun addNeedsAFixAndANameAndDetailsNeedAHousehold() {
        val m = master()
        // Pressing the details button with no household chosen is the first refusal.
        click(m, R.string.btnAddHHDtl)
        answer(R.string.msg_HHSelNmErr)
        add(m, R.id.txtHHNo, addHH, "Ramesh Patil")
        answer(R.string.msg_GPSDisableIsse)
        fix()
        // A name of only spaces counts as empty and sets an error on the field rather than a
        // dialog.
        add(m, R.id.txtHHNo, addHH, "  ")
        assertEquals(string(R.string.msg_HHAddNmErr), m.findViewById<EditText>(R.id.txtHHNo).error)
        assertEquals(emptyList<String>(), rows("SELECT inst_code FROM mst_inst"))
        // None of the three refusals moved the counter, which stays at 0.
        assertEquals(0, CommonDB(context).getLastCode("HHD"))
    }

    @Test
    fun detailsAreInsertedThenUpdatedAndUploaded() {
        val m = master()
        fix()
        addAll(m, R.id.txtHHNo, addHH, "Ramesh Patil", "Asha Kale")

        for ((name, members) in listOf("Ramesh Patil" to "5", "Asha Kale" to "3")) {
            val d = details(m, name)
            assertEquals(name, d.supportActionBar!!.title)
            // Position 2 of this spinner is the "Scheduled Tribe" entry checked after reopening.
            d.findViewById<Spinner>(R.id.cmbHHDtlTyp).setSelection(2)
            d.findViewById<EditText>(R.id.txtHHDtlMem).setText(members)
            click(d, R.string.btnHHDtlSave)
            answer(R.string.msg_DataSvSucc)
            // A successful save closes the details screen.
            assertTrue(d.isFinishing)
        }
        val d = details(m, "Ramesh Patil")
        // Reopening loads the saved row, so the second save updates it instead of inserting.
        assertEquals("5", text(d, R.id.txtHHDtlMem))
        assertEquals("Scheduled Tribe", d.findViewById<Spinner>(R.id.cmbHHDtlTyp).selectedItem)
        d.findViewById<EditText>(R.id.txtHHDtlMem).setText("6")
        click(d, R.string.btnHHDtlSave)
        answer(R.string.msg_DataSvSucc)

        // One row per household for the period: the first household holds the updated 6, not a
        // second row.
        assertEquals(listOf("${gp}HHD00001|Scheduled Tribe|6|1", "${gp}HHD00002|Scheduled Tribe|3|1"),
            rows("SELECT hh_code, cmbHHDtlTyp, txtHHDtlMem, upld_stat FROM info_hh WHERE prd_code = ? ORDER BY hh_code", prd))
        assertEquals(listOf("6", "3"), values(fetch("HHD").getJSONArray("info_hh"), "txtHHDtlMem"))
    }

    @Test
    fun saveIsHiddenOnALockedPeriodAndForTheSupervisor() {
        // Opens the details screen for a fixed household with the given user type and lock flag
        // and reports the save button's visibility.
        fun save(usrTyp: String, locked: Int) = open<HHDetails>(entry(HHDetails::class.java, usrTyp, locked)
            .putExtra("hhCode", "${gp}HHD00001")).findViewById<View>(R.id.btnHHDtlSave).visibility
        // Only the surveyor on an unlocked period sees the save button.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(save("GP_GS", 0), save("GP_GS", 1), save("GP_GH", 0)))
    }

    @Test
    fun siteScreensStopTheirGpsFixesWhenClosed() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(context.getSystemService(LocationManager::class.java))
        for (screen in listOf(HHMaster::class.java, InstMaster::class.java, ToiletDetails::class.java)) {
            // Each screen registers exactly one location listener during setup and must drop it on
            // destroy.
            val controller = Robolectric.buildActivity(screen, entry(screen).putExtra("instTyp", "CMT")).setup()
            assertEquals(1, gps.locationUpdateListeners.size)
            controller.destroy()
            assertEquals(0, gps.locationUpdateListeners.size)
        }
    }

    @Test
    fun supervisorDownloadsTheHouseholdsAndSeesTheUploadedDetailCount() {
        // The server holds two households, each with a detail row of four members, as if another
        // device had uploaded them.
        serverHolds("info_hh", "hh_code", """, "txtHHDtlMem": 4""", "HHD00005" to "Suresh More", "HHD00006" to "Lata Shinde")
        val m = master("GP_GH")
        assertEquals(View.GONE, m.findViewById<View>(R.id.loutHhdNew).visibility)
        // The count of uploaded details starts at 0 before the download.
        assertEquals("${string(R.string.tvHHTotData)} 0", text(m, R.id.tvHHTotData))
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        // The download runs off the main thread, so the test polls until the spinner fills.
        waitFor { m.findViewById<Spinner>(R.id.cmbHHNo).count == 2 }
        assertEquals(listOf("Lata Shinde", "Suresh More"), items(m.findViewById(R.id.cmbHHNo)))
        assertEquals("${string(R.string.tvHHTot)} 2", text(m, R.id.tvHHTot))
        // The counter takes the highest downloaded code, 6 from HHD00006, so the next local add
        // cannot reuse it.
        assertEquals(6, CommonDB(context).getLastCode("HHD"))
        // A freshly opened master reports both downloaded detail rows.
        assertEquals("${string(R.string.tvHHTotData)} 2", text(master("GP_GH"), R.id.tvHHTotData))
    }

    @Test
    fun downloadWarnsWhenHouseholdsAndDetailsArePendingThenTakesTheServers() {
        serverHolds("info_hh", "hh_code", """, "txtHHDtlMem": 4""", "HHD00005" to "Suresh More")
        val live = System.getProperty("wsso.server")
        // Points the server at a local address so uploads fail and the new rows stay pending.
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        val m = master()
        fix()
        add(m, R.id.txtHHNo, addHH, "Asha Kale")
        answer(R.string.msg_DataSvUpldErr)
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))  // only the household is pending
        // Declining the warning keeps the local data.
        answer(R.string.msg_PendingUpldErr, DialogInterface.BUTTON_NEGATIVE)
        val d = details(m, "Asha Kale")
        click(d, R.string.btnHHDtlSave)
        answer(R.string.msg_DataSvUpldErr)
        System.setProperty("wsso.server", live)

        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        // With both the household and its details pending, the warning still appears and declining
        // keeps the local name.
        answer(R.string.msg_PendingUpldErr, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("Asha Kale"), items(m.findViewById(R.id.cmbHHNo)))
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        // Accepting replaces local households and details with the server's, so only the server's
        // household remains.
        answer(R.string.msg_PendingUpldErr)
        waitFor { items(m.findViewById(R.id.cmbHHNo)) == listOf("Suresh More") }
        assertEquals(listOf("${gp}HHD00005|4|1"), rows("SELECT hh_code, txtHHDtlMem, upld_stat FROM info_hh"))
        add(m, R.id.txtHHNo, addHH, "Lata Shinde")
        answer(R.string.msg_DataSvSucc)
        // The counter came from the downloaded HHD00005, so the next add gets HHD00006.
        assertEquals(listOf("${gp}HHD00006"), rows("SELECT inst_code FROM mst_inst WHERE inst_nm = 'Lata Shinde'"))
    }
}
