/*
 * Holds stateless helpers, and CommonDB creates a new instance for each call. They format the
 * timestamp and zero-padded codes, turn widget, cursor and JSON values into nullable types, look
 * up spinner items, show an error dialog and hash passwords with PBKDF2.
 */
package com.elbevo.mh.wsso.gs.utility

import android.content.Context
import android.database.Cursor
import android.support.v7.app.AlertDialog
import android.widget.Spinner

import com.elbevo.mh.wsso.gs.R

import org.json.JSONObject

import java.util.Calendar
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class Utilities() {
    /**
     * Builds year:month:day hour:minute:second, with every part except the year padded by
     * makeTwoDigit, so month 3 prints as 03.
     */
    fun getCurrentDateTime(): String {
        val dRunning = Calendar.getInstance()
        // Calendar.MONTH is zero-based
        return "${dRunning[Calendar.YEAR]}:" +
               "${makeTwoDigit(dRunning[Calendar.MONTH] + 1)}:" +
                "${makeTwoDigit(dRunning[Calendar.DATE])} " +
                "${makeTwoDigit(dRunning[Calendar.HOUR_OF_DAY])}:" +
                "${makeTwoDigit(dRunning[Calendar.MINUTE])}:" +
                makeTwoDigit(dRunning[Calendar.SECOND])
    }

    /**
     * Adds one and left-pads to five digits: 41 gives 00042, while a result of more than five
     * digits, such as 100000, comes back unpadded.
     */
    fun getNextFiveDigitCode(lastCode: Int): String {
        var lastCodeStr = (lastCode + 1).toString()
        while (lastCodeStr.length < 5) lastCodeStr = "0$lastCodeStr"
        return lastCodeStr
    }


    private fun makeTwoDigit(value: Int): String {
        var valueStr = value.toString()
        while (valueStr.length < 2) valueStr = "0$valueStr"
        return valueStr
    }

    /**
     * Returns the first position whose item equals value, or 0 when nothing matches, the same
     * result as a match at position 0.
     */
    fun getSpinnerIndex(spinner: Spinner, value: String): Int {
        val spinnerCount = spinner.count

        if (spinnerCount >= 0) {
            for (i in 0 until spinnerCount) {
                if (spinner.getItemAtPosition(i) == value) {
                    return i
                } else {
                    if (i == spinnerCount) {
                        return 0
                    }
                }
            }
        }
        return 0
    }

    /**
     * Appends eight zeros and then keeps seven digits after the decimal point: 12.34 becomes
     * 12.3400000, and longer fractions are cut, not rounded.
     */
    fun getLocationData(location: String): String {
        val location2d = location + "00000000"
        val decPos = location2d.indexOf(".")
        return location2d.substring(0, decPos + 8)
    }

    fun setCompText(value: Any?): String? {
        var retVal: String? = null
        if( value != null ) retVal = value.toString()
        return retVal
    }

    /**
     * Returns true only when the string form is exactly 1: 1 or "1" gives true, while null, 0 or
     * "true" gives false.
     */
    fun setCompStatus(value: Any?): Boolean {
        var retVal: Boolean = false
        if ( value != null ) retVal = value.toString() == "1"
        return retVal
    }

    /**
     * Only an empty string form returns null; a null argument renders as the text null, which
     * parseInt rejects with NumberFormatException.
     */
    fun getCompValueInt(value: Any?): Int? {
        if("$value" == "") return null
        return Integer.parseInt("$value")
    }

    fun getCompValueDouble(value: Any?): Double? {
        if("$value" == "") return null
        return java.lang.Double.parseDouble("$value")
    }

    /**
     * A null argument comes back as the text null, not as null.
     */
    fun getCompValueString(value: Any?): String? {
        if("$value" == "") return null
        return "$value"
    }

    /**
     * Returns null for an SQL NULL and otherwise the column value, with the column found by name
     * in the cursor.
     */
    fun getDBValueInt(cursor: Cursor, columnName: String): Int? {
        return if (!cursor.isNull(cursor.getColumnIndex(columnName))) cursor.getInt(cursor.getColumnIndex(columnName)) else null
    }

    fun getDBValueDouble(cursor: Cursor, columnName: String): Double? {
        return if (!cursor.isNull(cursor.getColumnIndex(columnName))) cursor.getDouble(cursor.getColumnIndex(columnName)) else null
    }

    fun getDBValueString(cursor: Cursor, columnName: String): String? {
        return if (!cursor.isNull(cursor.getColumnIndex(columnName))) cursor.getString(cursor.getColumnIndex(columnName)) else null
    }

    fun displayError(context: Context, message: String) {
        val dlgBuilder = AlertDialog.Builder(context)
        dlgBuilder.setTitle(R.string.cmm_err)
        dlgBuilder.setMessage(message)

        // The listener is empty, so pressing OK only closes the dialog.
        dlgBuilder.setPositiveButton(R.string.cmm_ok, { _, _ -> })

        val alertDialog = dlgBuilder.create()
        alertDialog.show()
    }

    fun getJsonValue(varData: Any?): String {
        // Strings are quoted and escaped, null becomes the literal null, and other values use
        // toString.
        return if (varData == null) "null" else if (varData is String) JSONObject.quote(varData) else "$varData"
    }

    /**
     * PBKDF2 hash of a password, salted with the user code, in hex: what mst_user keeps in
     * usr_pwd for the offline login check.
     */
    fun getPwdHash(usrCode: String?, pwd: String): String {
        // The salt is the UTF-8 bytes of the user code's string form, so a null usrCode salts with
        // the text null; 10000 iterations give a 256-bit key.
        val spec = PBEKeySpec(pwd.toCharArray(), "$usrCode".toByteArray(), 10000, 256)
        // Each of the 32 key bytes becomes two lowercase hex characters, giving 64 characters.
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded.joinToString("") { "%02x".format(it) }
    }
}
