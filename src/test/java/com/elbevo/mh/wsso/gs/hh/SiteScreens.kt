package com.elbevo.mh.wsso.gs.hh

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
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

    /** Clicks the button with this text and lets the main looper run. */
    protected fun click(a: Activity, textId: Int) {
        a.button(textId).performClick()
        idle()
    }

    /** Types a name into the field and presses the add button (by its text, which may name a type). */
    protected fun add(a: Activity, field: Int, button: String, name: String) {
        a.type(field, name)
        a.button(button).performClick()
        idle()
    }

    protected fun addAll(a: Activity, field: Int, button: String, vararg names: String) =
        names.forEach { add(a, field, button, it); answer(R.string.msg_DataSvSucc) }

    /** Checks the message of the dialog shown (not the progress box) and presses OK (or which). */
    protected fun answer(messageId: Int, which: Int = DialogInterface.BUTTON_POSITIVE) {
        assertEquals(string(messageId), dialogMessage())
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

    protected fun values(a: JSONArray, key: String) = (0 until a.length()).map { a.getJSONObject(it).getString(key) }

    protected fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
}
