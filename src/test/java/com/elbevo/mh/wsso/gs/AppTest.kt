package com.elbevo.mh.wsso.gs

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.elbevo.mh.wsso.gs.main.bean.UserInfo
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs each test against its own stand-in server (stubs/server.py on a free local port), unless
 * the system property wsso.server already names one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var server: Process? = null
    private var givenServer: String? = null
    private var textServer: HttpServer? = null
    protected val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startStandIn() {
        givenServer = System.getProperty("wsso.server")
        if (givenServer == null) startServer()
        SqliteDB(context).checkDatabase()
    }

    @After
    fun stopStandIn() {
        server?.destroy()
        textServer?.stop(0)
        if (givenServer == null) System.clearProperty("wsso.server") else System.setProperty("wsso.server", givenServer!!)
    }

    /** Starts a stand-in server and points the app at it; @After stops the last one. */
    protected fun startServer(vararg args: String): Process {
        server?.destroy()
        val process = ProcessBuilder(listOf("python3", "stubs/server.py", "--port", "0") + args)
            .directory(File(System.getProperty("user.dir"))).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val line = process.inputStream.bufferedReader().readLine() ?: error("stand-in server did not start")
        System.setProperty("wsso.server", "http://127.0.0.1:${line.substringAfterLast(' ')}/wsso/")
        server = process
        return process
    }

    /** Points the app at a server that answers every request with 200 and this body (not JSON, as an error page). */
    protected fun serveText(body: String) {
        val bytes = body.toByteArray()
        textServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { out -> out.write(bytes) } }
            start()
        }
        System.setProperty("wsso.server", "http://127.0.0.1:${textServer!!.address.port}/wsso/")
    }

    /** Posts a body to the stand-in as the app does and returns the reply. */
    protected fun post(endpoint: String, body: String): JSONObject {
        val conn = URL(System.getProperty("wsso.server") + endpoint).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
    }

    /** Runs the main looper until the condition holds (an AsyncTask has reported back). */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    protected fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /** Waits for a shown dialog with a message (not the progress dialog) and returns that message. */
    protected fun dialogMessage(): String {
        fun message() = latestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        waitFor { !message().isNullOrEmpty() }
        return message()!!
    }

    /** Presses a button of the latest dialog and lets its listener run. */
    protected fun pressDialog(which: Int) {
        latestDialog()!!.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun string(id: Int): String = context.getString(id)

    /** Types into a field, focused first as typing leaves it (Robolectric's Activity.getCurrentFocus answers only the view handed to its shadow). */
    protected fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).let {
        it.requestFocus()
        shadowOf(this).setCurrentFocus(it)
        it.setText(value)
    }

    /** The view and every view under it, depth first (the whole window unless told). */
    protected fun Activity.views(v: View = window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()

    /** The first Button in the window with this text. */
    protected fun Activity.button(text: String): Button = views().filterIsInstance<Button>().first { it.text.toString() == text }

    protected fun Activity.button(textId: Int): Button = button(getString(textId))

    /** Rows of a plain query, each as its columns joined by '|' (null as ""). */
    protected fun rows(sql: String, vararg args: String): List<String> = SqliteDB(context).readableDatabase.rawQuery(sql, args).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "" } else null }.toList()
    }

    /** Hands the app a GPS fix and lets its listener run. */
    protected fun fix() {
        val loc = Location(LocationManager.GPS_PROVIDER).apply { latitude = 21.1458123; longitude = 79.0882456; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(loc)
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun items(s: Spinner): List<String> = (0 until s.count).map { s.getItemAtPosition(it).toString() }

    /** Stores an active user as a login does. */
    protected fun storeUser(code: String, type: String, gpCode: String = "2701001") {
        val user = UserInfo(JSONObject().put("gp_code", gpCode).put("gp_nm", "Test GP").put("usr_code", code)
            .put("usr_pwd", "pw").put("usr_typ", type).put("rec_dt", JSONObject.NULL).put("upld_stat", 1))
        user.is_active = 1
        SelectionDB(context).addUserLogin(user)
    }
}
