/*
 * Drives one site area's master and details activities under Robolectric against the test server,
 * with each subclass supplying an Area of ids and strings. Tests build the master through
 * masterController with the intent extras the screens read, add sites by typing and clicking Add,
 * and open details from the intent the master starts. Results are checked in three places: local
 * SQLite rows, the server's copy through fetch, and what the screens show. An add succeeds only
 * after fix() has handed in a location; without one the GPS message appears instead.
 */
package com.elbevo.mh.wsso.gs.awc

import android.Manifest
import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.bean.InstMasterInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.CommonDB
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

/** What one site area's screens are named (ids and texts as its layouts and strings give them). */
class Area(
    val master: Class<out Activity>, val details: Class<out Activity>, val faci: String,
    val newName: Int, val sites: Int, val newBlock: Int, val totBlock: Int, val totData: Int, val tot: Int,
    val save: Int, val totDataText: Int, val totText: Int, val nameErr: Int, val selErr: Int,
    /** The total the detail bean adds on upload, with the two counts it sums. */
    val total: Triple<String, String, String>? = null,
) {
    /**
     * With faci "AWC" these give table info_awc and codeKey awc_code. They name the detail table
     * and its site-code column as the tests query them, and codeKey is also the key of that column
     * in the server's rows.
     */
    val table = "info_" + faci.lowercase()
    val codeKey = faci.lowercase() + "_code"
}

/**
 * The jobs of a site area (anganwadi centres, health centres, schools): a master screen that adds,
 * lists and downloads sites, and a details screen. AwcTest, HCTest and SchTest run them per area.
 */
abstract class SiteScreens(private val a: Area) : AppTest() {
    /**
     * The GP and period every intent, detail row and fetch in this class uses.
     */
    private val gp = "2701001"
    private val prd = "2024-1"
    /**
     * code(1) for AWC is 2701001AWC00001. The padding is a fixed "0000", so this five-digit form
     * holds only for n of one digit, which is all the tests use.
     */
    private fun code(n: Int) = "$gp${a.faci}0000$n"

    @Test
    fun masterAddsSitesWithTheirFixUploadsListsAndDownloads() {
        // Location is granted so the master can register for fixes, and fix() supplies the
        // coordinates each added site carries up to the server.
        val m = master("GP_GS", grant = true)
        fix()
        // Zeta is added before Alpha so the code order (Zeta 1, Alpha 2) differs from the
        // spinner's name order checked below.
        for (name in listOf("Zeta", "Alpha")) {
            add(m, name)
            assertEquals(string(R.string.msg_DataSvSucc), dialogMessage())
            pressDialog(BUTTON_POSITIVE)
        }
        // upld_stat 1 on both rows shows each add was uploaded at once, not only saved.
        assertEquals(listOf("${code(1)}|Zeta|1", "${code(2)}|Alpha|1"),
            rows("SELECT inst_code, inst_nm, upld_stat FROM mst_inst WHERE inst_typ = ? ORDER BY inst_code", a.faci))
        // The facility row keeps the last code handed out and is uploaded as well, so the server's
        // last_code is also 2.
        assertEquals(listOf("2|1"), rows("SELECT last_code, upld_stat FROM mst_facility WHERE faci_code = ?", a.faci))
        assertEquals(2, fetch().getJSONObject("mst_facility").getInt("last_code"))
        assertEquals(listOf("${code(1)} Zeta 21.1458123 79.0882456", "${code(2)} Alpha 21.1458123 79.0882456"),
            fetch().getJSONArray("mst_inst").let { arr -> (0 until arr.length()).map { arr.getJSONObject(it) }
                .map { "${it["inst_code"]} ${it["inst_nm"]} ${it["inst_lat"]} ${it["inst_long"]}" } })
        // The spinner lists sites sorted by name, not by code.
        assertEquals(listOf("Alpha", "Zeta"), items(m.findViewById(a.sites)))
        assertEquals("${string(a.totText)} 2", m.findViewById<TextView>(a.tot).text.toString())

        // Another device added a site with its details; this one holds a detail not sent yet.
        post("mobile.upload", JSONObject().put("mst_facility", JSONArray().put(JSONObject().put("gp_code", gp)
            .put("faci_code", a.faci).put("last_code", 3))).put("mst_inst", JSONArray().put(JSONObject(site(3, "Mid").toString())))
            .put(a.table, JSONArray().put(JSONObject().put("prd_code", prd).put(a.codeKey, code(3)))).toString())
        // A local detail for site 1 with upld_stat 0 is what makes the download warn before it
        // runs.
        detailRow(prd, code(1), 0)
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        assertEquals(string(R.string.msg_PendingUpldErr), dialogMessage())  // the pending detail is replaced only when confirmed
        pressDialog(BUTTON_POSITIVE)
        // The download runs in the background. Waiting for three spinner items shows the lists
        // have been reloaded.
        waitFor { items(m.findViewById(a.sites)).size == 3 }
        assertEquals(listOf("Alpha", "Mid", "Zeta"), items(m.findViewById(a.sites)))
        assertEquals("${string(a.totText)} 3", m.findViewById<TextView>(a.tot).text.toString())
        // The pending local detail for site 1 is gone and only the server's detail for site 3
        // remains. A confirmed download therefore replaces the detail rows rather than merging
        // with them.
        assertEquals(listOf(code(3)), rows("SELECT ${a.codeKey} FROM ${a.table}"))
        // Beta gets code 4 because the downloaded last_code 3 replaced the local counter of 2.
        // Both the server's site count and the local counter end at 4.
        add(m, "Beta")
        assertEquals(string(R.string.msg_DataSvSucc), dialogMessage())
        assertEquals(4, fetch().getJSONArray("mst_inst").length())
        assertEquals(4, CommonDB(context).getLastCode(a.faci))
    }

    @Test
    fun detailsOpenForTheChosenSiteLoadSaveUpdateAndUpload() {
        // Two sites are stored as a download would store them. No permission or fix is needed,
        // since nothing is added.
        CommonDB(context).addMstInfo(arrayListOf(site(1, "Alpha"), site(2, "Beta")))
        val m = master("GP_GS")
        // Pairs are (spinner position, site number). Position 1 is Beta (code 2) because the
        // spinner sorts by name, and it comes first to show that the chosen row is opened, not the
        // first one.
        for ((pos, n) in listOf(1 to 2, 0 to 1)) {
            m.findViewById<Spinner>(a.sites).setSelection(pos)
            m.button(R.string.ahs_btnDtl).performClick()
            val intent = shadowOf(m).nextStartedActivity
            // The details intent carries the site code under codeKey in camel case, e.g. awc_code
            // becomes awcCode.
            assertEquals(code(n), intent.getStringExtra(a.codeKey.replace("_c", "C")))
            var d = Robolectric.buildActivity(a.details, intent).setup().get()
            assertEquals(listOf("Alpha", "Beta")[pos], d.supportTitle())
            // The second pass, with k = n + 1, changes every answer for the same site and period.
            // This tests an update of the stored row, not a second insert.
            for (k in listOf(n, n + 1)) {
                fill(d, k)
                val answers = form(d)
                d.findViewById<Button>(a.save).performClick()
                assertEquals(string(R.string.msg_DataSvSucc), dialogMessage())
                pressDialog(BUTTON_POSITIVE)
                // Pressing OK on the success dialog closes the details screen.
                assertEquals(true, d.isFinishing)
                checkStored(code(n), answers)
                // A fresh details activity built from the same intent must load back exactly what
                // was saved.
                d = Robolectric.buildActivity(a.details, intent).setup().get()
                assertEquals(answers, form(d))
            }
        }
        // Four saves leave two server rows, one per site, so each update replaced its row on the
        // server too.
        assertEquals(2, fetch().getJSONArray(a.table).length())
    }

    @Test
    fun rulesAndErrorPathsOfTheMasterAndDetails() {
        // GP_GH: no add block; the count of this period's uploaded details; no site to open.
        detailRow(prd, code(1), 1); detailRow(prd, code(2), 1); detailRow(prd, code(3), 0); detailRow("2024-2", code(4), 1)
        val gh = master("GP_GH")
        // A GP_GH user gets no add block but does get the totals block.
        assertEquals(View.GONE, gh.findViewById<View>(a.newBlock).visibility)
        assertEquals(View.VISIBLE, gh.findViewById<View>(a.totBlock).visibility)
        // Of the four rows only sites 1 and 2 count: site 3 is still pending and site 4 belongs to
        // another period, hence 2.
        assertEquals("${string(a.totDataText)} 2", gh.findViewById<TextView>(a.totData).text.toString())
        gh.button(R.string.ahs_btnDtl).performClick()
        // No site is stored yet, so Details reports that none is selected instead of starting an
        // activity.
        assertEquals(string(a.selErr), dialogMessage())
        // Details offer Save only to GP_GS on an unlocked period.
        CommonDB(context).addMstInfo(arrayListOf(site(5, "Alpha")))
        // Save shows only in the third case. A locked period hides it even for GP_GS, and GP_GH
        // does not get it unlocked either.
        for ((typ, locked, shown) in listOf(Triple("GP_GS", 1, View.GONE), Triple("GP_GH", 0, View.GONE), Triple("GP_GS", 0, View.VISIBLE))) {
            // With one site stored, the spinner's default selection opens site 5 without a choice
            // being made.
            val m = master(typ, locked = locked)
            m.button(R.string.ahs_btnDtl).performClick()
            val d = Robolectric.buildActivity(a.details, shadowOf(m).nextStartedActivity).setup().get()
            assertEquals(shown, d.findViewById<View>(a.save).visibility)
        }
        // GP_GS: no fix yet gives the GPS message, no name the field error; neither stores a site.
        val m = master("GP_GS", grant = true)
        // For GP_GS the totals block is hidden, the reverse of GP_GH above.
        assertEquals(View.GONE, m.findViewById<View>(a.totBlock).visibility)
        add(m, "Zeta")
        assertEquals(string(R.string.msg_GPSDisableIsse), dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        fix()
        add(m, " ")
        assertEquals(string(a.nameErr), m.findViewById<EditText>(a.newName).error.toString())
        // Only the directly stored site exists, so neither failed add stored a row.
        assertEquals(listOf(code(5)), rows("SELECT inst_code FROM mst_inst"))
        // Only a detail is pending: the download still warns first.
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        assertEquals(string(R.string.msg_PendingUpldErr), dialogMessage())
        pressDialog(BUTTON_NEGATIVE)
        // Server unreachable: saved, not uploaded. Pending master and details: warning before download.
        val server = System.getProperty("wsso.server")
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        add(m, "Zeta")
        assertEquals(string(R.string.msg_DataSvUpldErr), dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        // The failed upload leaves the new site at upld_stat 0. It takes code 1 because storing
        // site 5 through addMstInfo did not advance the local counter.
        assertEquals(listOf("${code(1)}|0", "${code(5)}|1"), rows("SELECT inst_code, upld_stat FROM mst_inst ORDER BY inst_code"))
        System.setProperty("wsso.server", server)
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        assertEquals(string(R.string.msg_PendingUpldErr), dialogMessage())
        pressDialog(BUTTON_NEGATIVE)
        // Declining closes the warning and opens no other dialog.
        assertNotEquals(true, latestDialog()?.isShowing)
        m.onOptionsItemSelected(RoboMenuItem(R.id.mnuDownload))
        assertEquals(string(R.string.msg_PendingUpldErr), dialogMessage())
        pressDialog(BUTTON_POSITIVE)
        // The server holds no sites for this area, so a confirmed download empties the list and
        // drops the pending site 1.
        waitFor { items(m.findViewById(a.sites)).isEmpty() }
        // Only this period's details are replaced: every 2024-1 row, pending or uploaded, is gone,
        // while the 2024-2 row stays.
        assertEquals(listOf("2024-2"), rows("SELECT prd_code FROM ${a.table}"))
    }

    @Test
    fun masterStopsItsGpsFixesWhenClosed() {
        val controller = masterController("GP_GS", grant = true, locked = 0)
        val gps = shadowOf(context.getSystemService(LocationManager::class.java))
        // While the master is live it has exactly one location listener, and destroying it must
        // remove that listener.
        assertEquals(1, gps.locationUpdateListeners.size)
        controller.destroy()
        assertEquals(0, gps.locationUpdateListeners.size)
    }

    private fun master(usrTyp: String, grant: Boolean = false, locked: Int = 0): Activity = masterController(usrTyp, grant, locked).get()

    private fun masterController(usrTyp: String, grant: Boolean, locked: Int): ActivityController<out Activity> {
        // Granted before setup so the permission is already in place when the screen starts and
        // asks for fixes.
        if (grant) shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val intent = Intent(context, a.master).putExtra("gpCode", gp).putExtra("prdCode", prd)
            .putExtra("gpUsrTyp", usrTyp).putExtra("dbLocked", locked)
        return Robolectric.buildActivity(a.master, intent).setup()
    }

    private fun add(m: Activity, name: String) {
        m.type(a.newName, name)
        m.button(R.string.ahs_btnAdd).performClick()
    }

    /** A site as a download stores it. */
    private fun site(n: Int, name: String) = InstMasterInfo().apply {
        gp_code = gp; inst_typ = a.faci; inst_code = code(n); inst_nm = name
        inst_lat = "21.1458123"; inst_long = "79.0882456"; upld_stat = 1
    }

    /**
     * Only the period, site code and upld_stat are set. Other columns take their table defaults,
     * and upld_stat 0 makes the row pending.
     */
    private fun detailRow(period: String, code: String, stat: Int) = SqliteDB(context).writableDatabase.execSQL(
        "INSERT INTO ${a.table} (prd_code, ${a.codeKey}, upld_stat) VALUES (?, ?, ?)", arrayOf(period, code, stat))

    /**
     * Asks the server for this GP, period and facility. The tests read mst_facility, mst_inst and
     * the detail table from the reply.
     */
    private fun fetch() = post("mobile.fetchEntry", JSONObject().put("gp_code", gp).put("prd_code", prd).put("faci_code", a.faci).toString())

    /**
     * Fails if the details screen is not an AppCompatActivity with an action bar.
     */
    private fun Activity.supportTitle() = (this as android.support.v7.app.AppCompatActivity).supportActionBar!!.title.toString()

    /** The form's answers by field id, which the table columns and upload keys share. */
    private fun form(d: Activity) = d.views(d.findViewById(android.R.id.content)).filter { it.id != View.NO_ID }.mapNotNull {
        // Views without an id are skipped, and views other than spinners, edit texts and
        // checkboxes map to null and drop out. Keys are id entry names, e.g. a field with id
        // txtAwcDtlMStd is keyed "txtAwcDtlMStd".
        when (it) {
            is Spinner -> it.selectedItem.toString()
            is EditText -> it.text.toString()
            is CheckBox -> if (it.isChecked) "1" else "0"
            else -> null
        }?.let { value -> d.resources.getResourceEntryName(it.id) to value }
    }.toMap()

    /**
     * i is the index in a depth-first walk over all views, not only inputs, so fields get distinct
     * values. An EditText at i = 5 gets "6" for k = 1 and "7" for k = 2, and a 3-item spinner at i
     * = 4 with k = 1 goes to (4 + 1) % 3 = 2. Checkboxes are checked for odd k, so consecutive
     * passes flip each one. Every spinner needs at least one item, or the modulo throws.
     */
    private fun fill(d: Activity, k: Int) = d.views(d.findViewById(android.R.id.content)).forEachIndexed { i, v ->
        when (v) {
            is Spinner -> v.setSelection((i + k) % v.count)
            is EditText -> v.setText("${i + k}")
            is CheckBox -> v.isChecked = k % 2 == 1
        }
    }

    /** The answers are stored locally as uploaded, and on the server with the bean's total. */
    private fun checkStored(code: String, answers: Map<String, String>) {
        val local = SqliteDB(context).readableDatabase.rawQuery(
            "SELECT * FROM ${a.table} WHERE prd_code = ? AND ${a.codeKey} = ?", arrayOf(prd, code)).use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) }
        }
        // Only the form's columns and upld_stat are compared, and upld_stat 1 shows the save was
        // uploaded.
        assertEquals(answers + ("upld_stat" to "1"), local.filterKeys { it in answers || it == "upld_stat" })
        val rows = fetch().getJSONArray(a.table)
        // single() also requires that the server holds exactly one row for this site.
        val held = (0 until rows.length()).map { rows.getJSONObject(it) }.single { it[a.codeKey] == code }
        assertEquals(answers, answers.keys.associateWith { held.getString(it) })
        // For areas with a total, such as AWC, the server's totAwcStdnt must equal txtAwcDtlMStd
        // plus txtAwcDtlGStd, e.g. 7 + 8 = 15. Only the server's row is checked for it.
        a.total?.let { (key, x, y) -> assertEquals(answers[x]!!.toInt() + answers[y]!!.toInt(), held.getInt(key)) }
    }
}
