/*
 * Robolectric tests of ToiletDetails for community (CMT) and public (PBT) toilets. toilets opens
 * the screen with a user type, a lock flag and the instTyp extra, and save enters a household
 * count, saves, and expects the success dialog to finish the screen. The tests check the spinner
 * and labels, the rows written to info_toi, mst_inst and mst_facility, and the copies the server
 * returns through fetch.
 */
package com.elbevo.mh.wsso.gs.toilet

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.hh.SiteScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem

class ToiletTest : SiteScreens() {
    /**
     * Defaults open an unlocked surveyor (GP_GS) screen.
     */
    private fun toilets(type: String, usrTyp: String = "GP_GS", locked: Int = 0) =
        open<ToiletDetails>(entry(ToiletDetails::class.java, usrTyp, locked).putExtra("instTyp", type))

    private fun save(t: ToiletDetails, households: String) {
        t.findViewById<EditText>(R.id.txtToiDtlHH).setText(households)
        click(t, R.string.btnToiDtl)
        answer(R.string.msg_DataSvSucc)
        // A successful save finishes the screen, so each later check opens a new one.
        assertTrue(t.isFinishing)
    }

    @Test
    fun communityToiletsAreAddedAndEachKeepsItsOwnDetails() {
        val t = toilets("CMT")
        assertEquals(string(R.string.title_toi_c), t.supportActionBar!!.title)
        // add refuses with msg_GPSDisableIsse until fix() has been called, as the next test shows.
        fix()
        addAll(t, R.id.txtToiNewNm, string(R.string.btnAddToiMst), "Near school", "Bus stand")
        // The spinner lists names alphabetically, so Bus stand comes first although it was added
        // second.
        assertEquals(listOf("Bus stand", "Near school"), items(t.findViewById(R.id.cmbToiNm)))
        assertEquals("${string(R.string.tvToiTot)} 2", text(t, R.id.tvToiTot))
        choose(t, R.id.cmbToiNm, "Near school")
        t.findViewById<EditText>(R.id.txtToiDtlOm).setText("Gram panchayat")
        // Position 2 of the grade spinner is the Cleanliness: poor entry, read back below.
        t.findViewById<Spinner>(R.id.cmbToiDtlGC).setSelection(2)
        save(t, "40")

        // Viewing a toilet with details, then one without, must not carry the first one's details over.
        val again = toilets("CMT")
        choose(again, R.id.cmbToiNm, "Near school")
        assertEquals("40", text(again, R.id.txtToiDtlHH))
        assertEquals("Cleanliness: poor", again.findViewById<Spinner>(R.id.cmbToiDtlGC).selectedItem)
        choose(again, R.id.cmbToiNm, "Bus stand")
        // Joining the two fields checks that both are empty in one assertion.
        assertEquals("", text(again, R.id.txtToiDtlHH) + text(again, R.id.txtToiDtlOm))
        save(again, "25")

        // Codes are the GP code, CMT and a five-digit number in the order of adding: Near school
        // gets 00001 and Bus stand 00002. Bus stand's grade was never set and is saved as
        // Cleanliness: good, and upld_stat 1 on both rows shows each save was uploaded.
        assertEquals(listOf("${gp}CMT00001|40|Gram panchayat|Cleanliness: poor|1", "${gp}CMT00002|25||Cleanliness: good|1"),
            rows("SELECT toi_code, txtToiDtlHH, txtToiDtlOm, cmbToiDtlGC, upld_stat FROM info_toi WHERE prd_code = ? ORDER BY toi_code", prd))
        assertEquals(2, fetch("CMT").getJSONArray("mst_inst").length())
        assertEquals(listOf("40", "25"), values(fetch("CMT").getJSONArray("info_toi"), "txtToiDtlHH"))
    }

    @Test
    fun addNeedsAFixAndANameAndSaveNeedsAToilet() {
        val t = toilets("PBT")
        // Saving before a toilet is chosen shows msg_ToiSelNmErr.
        click(t, R.string.btnToiDtl)
        answer(R.string.msg_ToiSelNmErr)
        add(t, R.id.txtToiNewNm, string(R.string.btnAddToiMst), "Market yard")
        answer(R.string.msg_GPSDisableIsse)
        fix()
        // A blank name is reported as a field error, and no row reaches mst_inst.
        add(t, R.id.txtToiNewNm, string(R.string.btnAddToiMst), " ")
        assertEquals(string(R.string.msg_ToiNewNmErr), t.findViewById<EditText>(R.id.txtToiNewNm).error)
        assertEquals(emptyList<String>(), rows("SELECT inst_code FROM mst_inst"))
        // On a locked period, the save button is hidden.
        assertEquals(View.GONE, toilets("PBT", locked = 1).findViewById<View>(R.id.btnToiDtl).visibility)
    }

    @Test
    fun supervisorDownloadsPublicToiletsAndSeesTheirUploadedDetailCount() {
        // The server holds one public and one community toilet, each with 12 households, so the
        // PBT download must keep only the public one.
        serverHolds("info_toi", "toi_code", """, "txtToiDtlHH": 12""", "PBT00002" to "Market yard", "CMT00001" to "Near school")
        val t = toilets("PBT", "GP_GH")
        assertEquals(string(R.string.title_toi_p), t.supportActionBar!!.title)
        assertEquals(View.GONE, t.findViewById<View>(R.id.loutToiNew).visibility)
        assertEquals(View.GONE, t.findViewById<View>(R.id.btnToiDtl).visibility)
        t.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        waitFor { t.findViewById<Spinner>(R.id.cmbToiNm).count == 1 }
        assertEquals("Market yard", t.findViewById<Spinner>(R.id.cmbToiNm).selectedItem)
        assertEquals("12", text(t, R.id.txtToiDtlHH))
        assertEquals(listOf("${gp}PBT00002|12|1"), rows("SELECT toi_code, txtToiDtlHH, upld_stat FROM info_toi"))
        // Only PBT gets a last_code above 0, and its value 2 matches the number in the downloaded
        // code PBT00002.
        assertEquals(listOf("PBT|2"), rows("SELECT faci_code, last_code FROM mst_facility WHERE last_code > 0"))
        // A newly opened supervisor screen counts the one downloaded detail row.
        assertEquals("${string(R.string.tvToiTotData)} 1", text(toilets("PBT", "GP_GH"), R.id.tvToiTotData))
    }
}
