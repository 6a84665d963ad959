/*
 * Robolectric tests of SplashActivity's routing. Without a stored user it opens LoginActivity,
 * even when the server is down or replies with non-JSON text. With a stored user it opens
 * SelectionActivity with that user's GP code and type. When the server reports version 2, the
 * version is stored in SelectionDB, msg_NewApp is shown, and the positive button opens
 * PendingChecker with viewComp true. startSplash pumps the main looper one second at a time until
 * the splash finishes or shows a dialog.
 */
package com.elbevo.mh.wsso.gs.main

import android.content.DialogInterface
import android.os.Looper
import com.elbevo.mh.wsso.gs.AppTest
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.main.data.SelectionDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashActivityTest : AppTest() {

    private fun startSplash(): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The loop ends once the activity has moved on to another screen or is waiting on a dialog
        // such as the new version prompt.
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.isFinishing || latestDialog()?.isShowing == true
        }
        return activity
    }

    @Test
    fun opensLoginWithoutAnActiveUserEvenWithTheServerDown() {
        System.setProperty("wsso.server", "http://127.0.0.1:9/wsso/")
        val next = shadowOf(startSplash()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // With the server unreachable, the stored app version stays at 1.
        assertEquals(1, SelectionDB(context).getDBAppVersion())
    }

    @Test
    fun versionReplyThatIsNotJsonFallsBackToTheStoredVersion() {
        serveText("<html>Service unavailable</html>")
        assertEquals(LoginActivity::class.java.name, shadowOf(startSplash()).nextStartedActivity.component!!.className)
    }

    @Test
    fun opensSelectionForTheActiveUser() {
        storeUser("gh2701001", "GP_GH")
        val next = shadowOf(startSplash()).nextStartedActivity
        assertEquals(SelectionActivity::class.java.name, next.component!!.className)
        assertEquals("2701001", next.getStringExtra("gpCode"))
        assertEquals("GP_GH", next.getStringExtra("gpUsrTyp"))
    }

    @Test
    fun newerServerVersionLeadsToPendingChecker() {
        storeUser("gs2701001", "GP_GS")
        startServer("--ver", "2")
        val activity = startSplash()
        assertEquals(string(R.string.msg_NewApp), dialogMessage())
        // The server's version is stored before the user answers the dialog.
        assertEquals(2, SelectionDB(context).getDBAppVersion())
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PendingChecker::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("viewComp", false))
    }

    @Test
    fun newerServerVersionOnAFreshInstallLeadsToPendingChecker() {
        // No user is stored here, so the prompt does not depend on a logged-in user.
        startServer("--ver", "2")
        val activity = startSplash()
        assertEquals(string(R.string.msg_NewApp), dialogMessage())
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(PendingChecker::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
