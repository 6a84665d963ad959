/*
 * Applies one server reply about a sch_code/prd_code pair to the local info_sch table, and does
 * all of it inside the constructor. The reply's status becomes a numeric code. updateData then
 * either stores that code on the matching row or deletes the row.
 */
package com.elbevo.mh.wsso.gs.server.bean

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.JsonParser

import org.json.JSONException
import org.json.JSONObject

class SchInfo @Throws(JSONException::class)
internal constructor(jsonData: JSONObject, context: Context) {
    private val context: Context
    var sch_code: String? = null
    var prd_code: String? = null
    var upld_stat: Int? = null

    init {
        this.context = context
        sch_code = JsonParser().getString(jsonData, "sch_code")
        prd_code = JsonParser().getString(jsonData, "prd_code")
        // "Success" maps to 1, "Locked" to 2, and any other value, including null, to 0. For
        // example, "Failed" stores 0.
        upld_stat = if (JsonParser().getString(jsonData, "status") == "Success")
            1
        else if (JsonParser().getString(jsonData, "status") == "Locked")
            2
        else
            0

        // This runs last so that both key fields and the status code are set before the database
        // is touched.
        updateData()

    }

    private fun updateData() {
        if (upld_stat == null || upld_stat != 2) {
            val cv = ContentValues()
            cv.put("upld_stat", upld_stat)
            val sqLiteDatabase = SqliteDB(context).writableDatabase
            sqLiteDatabase.update("info_sch", cv, "sch_code = ? AND prd_code = ?", arrayOf(sch_code, prd_code))
        } else {
            val sqLiteDatabase = SqliteDB(context).writableDatabase
            sqLiteDatabase.delete("info_sch", "sch_code = ? AND prd_code = ?", arrayOf(sch_code, prd_code))
        }

    }
}
