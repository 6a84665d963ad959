/*
 * Robolectric tests of the institution master and details screens. Institution types fill a
 * spinner from the facility list; each type has its own three-letter code, its own counter in
 * mst_facility and its own list of names, and the add button's text carries the type name. Details
 * are saved per institution and period in info_inst and uploaded, with the save button hidden on a
 * locked period. Downloads warn about pending rows, and a supervisor download fetches only the
 * chosen type.
 */
package com.elbevo.mh.wsso.gs.inst

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.hh.SiteScreens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class InstTest : SiteScreens() {
    private fun master(usrTyp: String = "GP_GS") = open<InstMaster>(entry(InstMaster::class.java, usrTyp))

    /**
     * The type must be chosen first because both the add button's text and the codes depend on it.
     */
    private fun addInst(m: InstMaster, type: String, vararg names: String) {
        choose(m, R.id.cmbInstTyp, type)
        // The add button is found by its text, which is btnInstMstAdd followed by the type name.
        addAll(m, R.id.txtInstNewNm, "${string(R.string.btnInstMstAdd)} $type", *names)
    }

    /**
     * Choosing the type refills the name spinner, so the name can only be chosen after it.
     */
    private fun details(m: InstMaster, type: String, name: String): InstDetails {
        choose(m, R.id.cmbInstTyp, type)
        choose(m, R.id.cmbInstNm, name)
        click(m, R.string.btnAddInstDtl)
        return open(shadowOf(m).nextStartedActivity)
    }

    @Test
    fun typesComeFromTheFacilityListAndEachKeepsItsOwnCounterAndNames() {
        val m = master()
        fix()
        assertEquals(listOf("Bus Stand", "Community Hall", "Government Office", "Market", "Temple"), items(m.findViewById(R.id.cmbInstTyp)))
        addInst(m, "Market", "Main market", "Weekly market")
        // Both labels append the chosen type's name; the total counts only that type's entries.
        assertEquals("${string(R.string.tvInstNm)} Market -", text(m, R.id.tvInstNm))
        assertEquals("${string(R.string.tvInstTot)} Market - 2", text(m, R.id.tvInstTot))
        addInst(m, "Temple", "Shiv temple")
        // Switching to the other type shows only that type's names.
        assertEquals(listOf("Shiv temple"), items(m.findViewById(R.id.cmbInstNm)))
        assertEquals("${string(R.string.tvInstTot)} Temple - 1", text(m, R.id.tvInstTot))

        // Counters are separate per type: two markets reach MKT00002 while the first temple still
        // starts at TMP00001.
        assertEquals(listOf("${gp}MKT00001|Main market|1", "${gp}MKT00002|Weekly market|1", "${gp}TMP00001|Shiv temple|1"),
            rows("SELECT inst_code, inst_nm, upld_stat FROM mst_inst ORDER BY inst_code"))
        // A fetch for one type returns only that type's masters.
        assertEquals(listOf("Main market", "Weekly market"), values(fetch("MKT").getJSONArray("mst_inst"), "inst_nm"))
    }

    @Test
    fun detailsAreInsertedThenUpdatedAndUploadedAndSaveHidesWhenLocked() {
        val m = master()
        fix()
        addInst(m, "Market", "Main market")
        addInst(m, "Temple", "Shiv temple")
        for ((type, name) in listOf("Market" to "Main market", "Temple" to "Shiv temple")) {
            val d = details(m, type, name)
            d.findViewById<EditText>(R.id.txtInstDtlHd).setText("Head of $name")
            d.findViewById<EditText>(R.id.txtInstDtlPbToiUse).setText("2")
            // Position 1 of this spinner is the "Cleanliness: fair" entry checked after reopening.
            d.findViewById<Spinner>(R.id.cmbInstDtlGC).setSelection(1)
            click(d, R.string.btnInstDtlSave)
            answer(R.string.msg_DataSvSucc)
        }
        val d = details(m, "Market", "Main market")
        assertEquals("Head of Main market", text(d, R.id.txtInstDtlHd))
        assertEquals("Cleanliness: fair", d.findViewById<Spinner>(R.id.cmbInstDtlGC).selectedItem)
        d.findViewById<EditText>(R.id.txtInstDtlPbToiUse).setText("3")
        click(d, R.string.btnInstDtlSave)
        answer(R.string.msg_DataSvSucc)

        // The market's row was updated to 3 while the temple's keeps 2, still one row per
        // institution.
        assertEquals(listOf("${gp}MKT00001|3|Cleanliness: fair|1", "${gp}TMP00001|2|Cleanliness: fair|1"),
            rows("SELECT inst_code, txtInstDtlPbToiUse, cmbInstDtlGC, upld_stat FROM info_inst WHERE prd_code = ? ORDER BY inst_code", prd))
        // The server holds a single market detail row carrying the updated value.
        assertEquals(listOf("3"), values(fetch("MKT").getJSONArray("info_inst"), "txtInstDtlPbToiUse"))
        // A locked period hides the save button; instTyp is passed along with the institution
        // code.
        val locked = open<InstDetails>(entry(InstDetails::class.java, locked = 1).putExtra("instCode", "${gp}MKT00001").putExtra("instTyp", "MKT"))
        assertEquals(View.GONE, locked.findViewById<View>(R.id.btnInstDtlSave).visibility)
    }

    @Test
    fun downloadWarnsWhileANewInstitutionIsNotUploaded() {
        val live = System.getProperty("wsso.server")
        // Points the server at a local address so the upload fails and the new institution stays
        // pending.
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        val m = master()
        fix()
        choose(m, R.id.cmbInstTyp, "Market")
        add(m, R.id.txtInstNewNm, "${string(R.string.btnInstMstAdd)} Market", "Main market")
        answer(R.string.msg_DataSvUpldErr)
        System.setProperty("wsso.server", live)
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        // Declining the pending warning leaves the local name in place.
        answer(R.string.msg_PendingUpldErr, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("Main market"), items(m.findViewById(R.id.cmbInstNm)))
    }

    @Test
    fun supervisorDownloadsOneTypeAndSeesItsUploadedDetailCount() {
        // Three sites of two types, each with a detail row holding only its keys, since extra is
        // empty here.
        serverHolds("info_inst", "inst_code", "", "MKT00003" to "Main market", "MKT00004" to "Weekly market", "TMP00001" to "Shiv temple")
        val m = master("GP_GH")
        // The supervisor cannot add institutions, so the entry block is hidden.
        assertEquals(View.GONE, m.findViewById<View>(R.id.loutInstNew).visibility)
        choose(m, R.id.cmbInstTyp, "Market")
        assertEquals("${string(R.string.tvInstTotData)} 0", text(m, R.id.tvInstTotData))
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        // Only the two markets arrive because the download covers just the chosen type.
        waitFor { rows("SELECT inst_code FROM mst_inst").size == 2 }
        // Choosing the type again reloads the name list and counts from the database.
        choose(m, R.id.cmbInstTyp, "Market")
        assertEquals(listOf("Main market", "Weekly market"), items(m.findViewById(R.id.cmbInstNm)))
        assertEquals("${string(R.string.tvInstTotData)} 2", text(m, R.id.tvInstTotData))
        choose(m, R.id.cmbInstTyp, "Temple")
        assertEquals(emptyList<String>(), items(m.findViewById(R.id.cmbInstNm)))
        assertEquals("${string(R.string.tvInstTotData)} 0", text(m, R.id.tvInstTotData))
        // Only the market counter moved, to 4 from MKT00004; the temple counter stays at 0.
        assertEquals(listOf("MKT|4"), rows("SELECT faci_code, last_code FROM mst_facility WHERE last_code > 0"))
    }
}
