/*
 * Robolectric tests of the login screen: each empty field gets its own error, a user the server
 * accepts is stored and sent to the selection screen with council and user-type extras, a reply
 * that is not JSON shows the data error, wrong passwords and other user types are refused, and a
 * stored user can log in while the server cannot be reached.
 */
package com.elbevo.mh.wsso.gs.main

import android.widget.Button
import android.widget.EditText
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {
    /**
     * Built on first use inside a test, so all logins in one test act on the same screen.
     */
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun login(user: String, password: String) {
        activity.findViewById<EditText>(R.id.txtLIUser).setText(user)
        activity.findViewById<EditText>(R.id.txtLIPwd).setText(password)
        activity.findViewById<Button>(R.id.btnLILogin).performClick()
    }

    @Test
    fun emptyFieldsShowTheirOwnErrors() {
        login("", "")
        assertEquals(string(R.string.msg_LIIdErr), activity.findViewById<EditText>(R.id.txtLIUser).error)
        // With the user filled, the check moves on to the password field.
        login("gs2701001", "")
        assertEquals(string(R.string.msg_LIPwdErr), activity.findViewById<EditText>(R.id.txtLIPwd).error)
    }

    @Test
    fun serverCheckedUserIsStoredAndTakenToSelection() {
        login("gh2701001", "gh@1001")
        // The server check is asynchronous; the screen finishes once it succeeds.
        waitFor { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SelectionActivity::class.java.name, next.component!!.className)
        assertEquals("2701001", next.getStringExtra("gpCode"))
        assertEquals("Amgaon", next.getStringExtra("gpName"))
        assertEquals("GP_GH", next.getStringExtra("gpUsrTyp"))
        assertEquals(1, SelectionDB(context).getUserInfo()!!.is_active)
        // The password is not stored in the form it was typed.
        assertNotEquals("gh@1001", rows("SELECT usr_pwd FROM mst_user").single())
    }

    @Test
    fun replyThatIsNotJsonShowsTheDataError() {
        // Makes the server answer with text that cannot be parsed as JSON.
        serveText("<html>Service unavailable</html>")
        login("gs2701001", "gs@1001")
        assertEquals(string(R.string.msg_NetwrkDataErr), dialogMessage())
        assertNull(SelectionDB(context).getUserInfo("gs2701001"))
    }

    @Test
    fun wrongPasswordAndOtherUserTypesAreRefused() {
        login("gs2701001", "wrong")
        assertEquals(string(R.string.msg_LIErr), dialogMessage())
        latestDialog()!!.dismiss()
        // A valid login of a type this app does not serve gets the same refusal and is not stored.
        login("blk2701", "blk@2701")
        assertEquals(string(R.string.msg_LIErr), dialogMessage())
        assertNull(SelectionDB(context).getUserInfo("blk2701"))
    }

    @Test
    fun storedUserLogsInWithoutTheServer() {
        storeUser("gs2701001", "GP_GS")
        // With the server unreachable, the stored record alone decides: a wrong password is
        // refused and "pw" opens the selection screen.
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        login("gs2701001", "wrong")
        assertEquals(string(R.string.msg_LIErr), dialogMessage())
        login("gs2701001", "pw")
        assertEquals(SelectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
