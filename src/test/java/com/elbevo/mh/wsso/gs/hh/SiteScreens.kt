package com.elbevo.mh.wsso.gs.hh

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared by the household, institution and toilet tests. */
abstract class SiteScreens : AppTest() {
    protected val gp = "2701001"
    protected val prd = "2024-1"

    /** The extras SelectionActivity hands a site screen. */
    protected fun entry(cls: Class<out Activity>, usrTyp: String = "GP_GS", locked: Int = 0): Intent = Intent(context, cls)
        .putExtra("gpCode", gp).putExtra("prdCode", prd).putExtra("gpUsrTyp", usrTyp).putExtra("dbLocked", locked)

    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> open(intent: Intent): T {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun fix() {
        val loc = Location(LocationManager.GPS_PROVIDER).apply { latitude = 21.1458123; longitude = 79.0882456; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(loc)
        idle()
    }

    /** Clicks the shown button whose text holds this text. */
    protected fun click(a: Activity, text: String) {
        val found = ArrayList<View>()
        a.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { it is Button }.performClick()
        idle()
    }

    /** Types a name into the field (focused, as typing leaves it) and presses the add button. */
    protected fun add(a: Activity, field: Int, button: String, name: String) {
        val edit = a.findViewById<EditText>(field).apply { setText(name); requestFocus() }
        shadowOf(a).setCurrentFocus(edit) // Robolectric's Activity.getCurrentFocus answers only this
        click(a, button)
    }

    protected fun addAll(a: Activity, field: Int, button: String, vararg names: String) =
        names.forEach { add(a, field, button, it); answer(R.string.msg_DataSvSucc) }

    /** Waits for a dialog with a message (not the progress box), checks it and presses OK (or which). */
    protected fun answer(messageId: Int, which: Int = DialogInterface.BUTTON_POSITIVE) {
        val message = { latestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        waitFor { !message().isNullOrEmpty() }
        assertEquals(string(messageId), message())
        pressDialog(which)
    }

    protected fun choose(a: Activity, spinner: Int, name: String) {
        a.findViewById<Spinner>(spinner).apply { setSelection(items(this).indexOf(name)) }
        idle()
    }

    /** What another device uploaded: sites (code after the council's, name), each with a detail row holding extra. */
    protected fun serverHolds(detail: String, key: String, extra: String, vararg sites: Pair<String, String>) = post("mobile.upload",
        """{"mst_inst": [${sites.joinToString { (c, n) -> """{"gp_code": "$gp", "inst_typ": "${c.take(3)}", "inst_code": "$gp$c", "inst_nm": "$n"}""" }}],
        "$detail": [${sites.joinToString { """{"prd_code": "$prd", "$key": "$gp${it.first}"$extra}""" }}]}""")

    protected fun fetch(faci: String) = post("mobile.fetchEntry", """{"gp_code": "$gp", "prd_code": "$prd", "faci_code": "$faci"}""")

    protected fun items(s: Spinner) = (0 until s.count).map { s.getItemAtPosition(it).toString() }

    protected fun values(a: JSONArray, key: String) = (0 until a.length()).map { a.getJSONObject(it).getString(key) }

    /** Rows of a plain query, each as its columns joined by '|'. */
    protected fun rows(sql: String, vararg args: String): List<String> = SqliteDB(context).readableDatabase.rawQuery(sql, args).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "" } else null }.toList()
    }

    protected fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
}
