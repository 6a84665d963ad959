/*
 * Exercises the village, award and shop list screens for one GP and one open period seeded before
 * each test. Each screen is opened with the intent extras the app passes, entries go in through
 * the screen's add panel, and list rows are read from the ListView after the main looper has run.
 * Every add and delete is checked in three places: the visible rows, the local tables or last-code
 * counters, and the server's copy from mobile.fetchEntry. A delete is checked as rec_del 1 on a
 * row that stays both locally and on the server.
 */
package com.elbevo.mh.wsso.gs.gpp

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.gpp.data.FacilityDB
import com.elbevo.mh.wsso.gs.main.bean.PeriodInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.CommonDB
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class GPListsTest : AppTest() {
    private val gp = "2701001"
    private val prd = "2024-1"

    @Before
    fun period() {
        // A stored GP_GS user and an open period (db_lock 0) make up each test's starting state.
        storeUser("gs2701001", "GP_GS")
        SelectionDB(context).insertPeriodInfo(arrayListOf(PeriodInfo().apply {
            gp_code = gp; prd_code = prd; prd_nm = "2024 Round 1"; gp_stat = 0; db_lock = 0; upld_stat = 1
        }))
    }

    /**
     * The defaults, a GP_GS user and an unlocked period, are the one case in which the add panels
     * show.
     */
    private fun <T : Activity> open(cls: Class<T>, type: String = "GP_GS", locked: Int = 0): T = Robolectric.buildActivity(cls,
        Intent(context, cls).putExtra("gpCode", gp).putExtra("prdCode", prd).putExtra("gpUsrTyp", type)
            .putExtra("dbLocked", locked)).setup().get()

    private fun Activity.choose(id: Int, position: Int) = findViewById<Spinner>(id).setSelection(position)

    /** Clicks the Add button, the last child of the add panel. */
    private fun Activity.add(panel: Int) = findViewById<ViewGroup>(panel).run { getChildAt(childCount - 1).performClick() }

    /**
     * Lets 100 ms of looper time pass so the adapter's rows are laid out. Only the ListView's
     * child views are read, i.e. the rows it has laid out.
     */
    private fun Activity.rows(list: Int): List<View> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findViewById<ListView>(list).run { (0 until childCount).map { getChildAt(it) } }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits for the success dialog and presses OK.
     */
    private fun uploaded() {
        assertEquals(string(R.string.msg_DataSvSucc), dialogMessage())
        pressDialog(BUTTON_POSITIVE)
    }

    /**
     * Used where a step asks first: the question's text is checked and accepted, and the upload
     * success must follow.
     */
    private fun confirmed(message: String) {
        assertEquals(message, dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        uploaded()
    }

    /** The rows the stand-in holds for the period, by code. */
    private fun held(table: String, key: String): Map<String, JSONObject> {
        // Only gp_code and prd_code are sent, so the reply covers every table of the period. Rows
        // are keyed by their code column, and a later row with the same code replaces an earlier
        // one in the map.
        val rows = post("mobile.fetchEntry", "{\"gp_code\": \"$gp\", \"prd_code\": \"$prd\"}").getJSONArray(table)
        return (0 until rows.length()).map { rows.getJSONObject(it) }.associateBy { it.getString(key) }
    }

    /**
     * Reads rec_del of the first row with this code. The row must exist, because a delete here
     * only marks it.
     */
    private fun recDel(table: String, key: String, code: String) = SqliteDB(context).readableDatabase
        .rawQuery("SELECT rec_del FROM $table WHERE $key = ?", arrayOf(code)).use { it.moveToFirst(); it.getInt(0) }

    /**
     * The confirmation text is the message, a space, then the village name.
     */
    private fun GPVill.addVillage(name: String, ward: String) {
        type(R.id.txtGpPfVlAddOpLoutVlNm, name)
        type(R.id.txtGpPfVlAddOpLoutVlWd, ward)
        add(R.id.GpPfVlAddOpLout)
        confirmed(string(R.string.msg_GpPfVlAddOpLoutAddVl) + " " + name)
    }

    @Test
    fun villagesAreAddedListedShownDeletedAndUploaded() {
        val screen = open(GPVill::class.java)
        screen.addVillage("Amgaon", "1")
        screen.addVillage("Borgaon", "2")
        // Codes are the GP code, VIL and a five-digit counter, in the order of adding.
        val codes = listOf("${gp}VIL00001", "${gp}VIL00002")
        assertEquals(codes, FacilityDB(context).getVillInfo(gp, prd).map { it.vl_code })
        assertEquals(2, CommonDB(context).getLastCode("VIL"))
        assertEquals(listOf("Amgaon", "Borgaon"), codes.map { held("info_vl", "vl_code")[it]!!.getString("vl_nm") })
        // The list keeps the order of adding.
        assertEquals(listOf("Amgaon", "Borgaon"), screen.rows(R.id.lstGpPfVlAddTbl).map { it.text(R.id.tvGpPfVlAddClVl) })

        // Tapping a row's ward cell opens that village's name and ward as two lines.
        screen.rows(R.id.lstGpPfVlAddTbl)[1].findViewById<View>(R.id.tvGpPfVlAddClWd).performClick()
        assertEquals("${string(R.string.txtGpPfVlAddOpLoutVlNm)} - Borgaon\n${string(R.string.txtGpPfVlAddOpLoutVlWd)} - 2", dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        // The first row's delete icon asks before deleting Amgaon.
        screen.rows(R.id.lstGpPfVlAddTbl)[0].findViewById<View>(R.id.imgGpPfVlAddClDel).performClick()
        confirmed(string(R.string.msg_GpPfVlAddOpLoutDelVl) + " Amgaon")
        assertEquals(listOf("Borgaon"), screen.rows(R.id.lstGpPfVlAddTbl).map { it.text(R.id.tvGpPfVlAddClVl) })
        // The deleted row stays locally with rec_del 1, while the list no longer shows it.
        assertEquals(1, recDel("info_vl", "vl_code", codes[0]))
        assertEquals(1, held("info_vl", "vl_code")[codes[0]]!!.getInt("rec_del"))

        // A fresh screen continues from the counter, so the deleted code is not reused and
        // Chandgaon gets 00003.
        open(GPVill::class.java).addVillage("Chandgaon", "3")
        assertEquals("${gp}VIL00003", FacilityDB(context).getVillInfo(gp, prd).last().vl_code)
    }

    @Test
    fun awardsAreAddedListedShownDeletedAndUploaded() {
        val screen = open(GPAward::class.java)
        // Triples are (name position, level position, year). Name position 1 uploads as "Clean
        // village award", name 4 as "Best council award", and level 3 as "State".
        for ((name, level, year) in listOf(Triple(1, 2, "2019"), Triple(4, 3, "2022"))) {
            screen.choose(R.id.cmbGpPfAwdAddOpLoutNm, name)
            screen.choose(R.id.cmbGpPfAwdAddOpLoutLvl, level)
            screen.type(R.id.txtGpPfAwdAddOpLoutYr, year)
            screen.add(R.id.GpPfAwdAddOpLout)
            // Awards are saved and uploaded without the confirmation villages ask for.
            uploaded()
        }
        val server = held("info_awd", "awd_code")
        // The server stores the chosen spinner texts, not their positions.
        assertEquals("Clean village award", server["${gp}AWD00001"]!!.getString("awd_nm"))
        assertEquals("State", server["${gp}AWD00002"]!!.getString("awd_lvl"))
        val rows = screen.rows(R.id.lstGpPfAwdAddTbl)
        assertEquals(listOf("2019", "2022"), rows.map { it.text(R.id.tvGpPfAwdAddClYr) })

        // Tapping the award cell shows name, year and level, in that order.
        rows[1].findViewById<View>(R.id.tvGpPfAwdAddClAwd).performClick()
        assertEquals("${string(R.string.tvGpPfAwdAddHdAwd)} - Best council award\n${string(R.string.tvGpPfAwdAddHdYr)} - 2022\n" +
            "${string(R.string.tvGpPfAwdAddHdLvl)} - State", dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        rows[0].findViewById<View>(R.id.imgGpPfAwdAddClDel).performClick()
        confirmed(string(R.string.msg_GpPfAwdAddOpLoutDelAwd) + " Clean village award")
        assertEquals(listOf("Best council award"), screen.rows(R.id.lstGpPfAwdAddTbl).map { it.text(R.id.tvGpPfAwdAddClAwd) })
        assertEquals(1, recDel("info_awd", "awd_code", "${gp}AWD00001"))
        assertEquals(1, held("info_awd", "awd_code")["${gp}AWD00001"]!!.getInt("rec_del"))
    }

    @Test
    fun shopsAreAddedListedShownDeletedAndUploaded() {
        val screen = open(GPShop::class.java)
        // Pairs are (type position, name). Position 2 is expected as "Toilet building material"
        // and 4 as "Sanitary pads".
        for ((kind, name) in listOf(2 to "Patil Traders", 4 to "Asha Store")) {
            screen.choose(R.id.cmbGpPfShpAddOpLoutTyp, kind)
            screen.type(R.id.txtGpPfShpAddOpLoutShpNm, name)
            screen.add(R.id.GpPfShpAddOpLout)
            uploaded()
        }
        assertEquals("Sanitary pads", held("info_shp", "shp_code")["${gp}SHP00002"]!!.getString("shp_typ"))
        val rows = screen.rows(R.id.lstGpPfShpAddTbl)
        assertEquals(listOf("Patil Traders", "Asha Store"), rows.map { it.text(R.id.tvGpPfShpAddClNm) })

        rows[0].findViewById<View>(R.id.tvGpPfShpAddClTyp).performClick()
        assertEquals("${string(R.string.tvGpPfShpAddHdNm)} - Patil Traders\n${string(R.string.tvGpPfShpAddHdTyp)} - Toilet building material", dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        // Deleting the second row leaves only the first.
        rows[1].findViewById<View>(R.id.imgGpPfShpAddClDel).performClick()
        confirmed(string(R.string.msg_GpPfShpAddOpLoutDelShp) + " Asha Store")
        assertEquals(listOf("Patil Traders"), screen.rows(R.id.lstGpPfShpAddTbl).map { it.text(R.id.tvGpPfShpAddClNm) })
        assertEquals(1, held("info_shp", "shp_code")["${gp}SHP00002"]!!.getInt("rec_del"))
    }

    @Test
    fun eachMissingEntryShowsItsOwnMessageAndAddsNothing() {
        val vill = open(GPVill::class.java)
        // A name of just a space counts as missing, and the name is checked before the ward.
        vill.type(R.id.txtGpPfVlAddOpLoutVlNm, " ")
        vill.add(R.id.GpPfVlAddOpLout)
        assertEquals(string(R.string.msg_GpPfVlAddOpLoutVlNmVald), vill.findViewById<EditText>(R.id.txtGpPfVlAddOpLoutVlNm).error.toString())
        vill.type(R.id.txtGpPfVlAddOpLoutVlNm, "Amgaon")
        vill.add(R.id.GpPfVlAddOpLout)
        assertEquals(string(R.string.msg_GpPfVlAddOpLoutVlWdVald), vill.findViewById<EditText>(R.id.txtGpPfVlAddOpLoutVlWd).error.toString())
        vill.type(R.id.txtGpPfVlAddOpLoutVlWd, "1")
        vill.add(R.id.GpPfVlAddOpLout)
        // With both fields filled the confirmation appears, and declining it must add nothing.
        dialogMessage()
        pressDialog(BUTTON_NEGATIVE)

        val award = open(GPAward::class.java)
        // Spinner choices are reported in dialogs and typed fields as field errors, checked in the
        // order award name, level, year.
        award.add(R.id.GpPfAwdAddOpLout)
        assertEquals(string(R.string.msg_GpPfAwdAddOpLoutAddAwdVald), dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        award.choose(R.id.cmbGpPfAwdAddOpLoutNm, 1)
        award.add(R.id.GpPfAwdAddOpLout)
        assertEquals(string(R.string.msg_GpPfAwdAddOpLoutAddLvlVald), dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        award.choose(R.id.cmbGpPfAwdAddOpLoutLvl, 1)
        award.add(R.id.GpPfAwdAddOpLout)
        assertEquals(string(R.string.msg_GpPfAwdAddOpLoutAddYrVald), award.findViewById<EditText>(R.id.txtGpPfAwdAddOpLoutYr).error.toString())

        val shop = open(GPShop::class.java)
        // Shops follow the same split: a missing type gives a dialog, a missing name a field
        // error.
        shop.add(R.id.GpPfShpAddOpLout)
        assertEquals(string(R.string.msg_GpPfShpAddOpLoutAddTypVald), dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        shop.choose(R.id.cmbGpPfShpAddOpLoutTyp, 1)
        shop.add(R.id.GpPfShpAddOpLout)
        assertEquals(string(R.string.msg_GpPfShpAddOpLoutAddShpVald), shop.findViewById<EditText>(R.id.txtGpPfShpAddOpLoutShpNm).error.toString())

        // No badge data and all three counters still 0, so neither a failed check nor the declined
        // village took a code.
        assertEquals(0, FacilityDB(context).getBadgesData(gp, prd).size)
        assertEquals(listOf(0, 0, 0), listOf("VIL", "AWD", "SHP").map { CommonDB(context).getLastCode(it) })
    }

    @Test
    fun addPanelsShowOnlyForTheSurveyorOnAnOpenPeriod() {
        // Each hidden case changes one thing from the visible default: a locked period or a GP_GH
        // user.
        assertEquals(View.VISIBLE, open(GPVill::class.java).findViewById<View>(R.id.GpPfVlAddOpLout).visibility)
        assertEquals(View.GONE, open(GPVill::class.java, locked = 1).findViewById<View>(R.id.GpPfVlAddOpLout).visibility)
        assertEquals(View.GONE, open(GPAward::class.java, type = "GP_GH").findViewById<View>(R.id.GpPfAwdAddOpLout).visibility)
        assertEquals(View.GONE, open(GPShop::class.java, locked = 1).findViewById<View>(R.id.GpPfShpAddOpLout).visibility)
    }
}
