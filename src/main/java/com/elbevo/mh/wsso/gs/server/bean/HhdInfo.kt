/*
 * Applies one server upload result to a local household record. The constructor reads hh_code,
 * prd_code and status, maps the status to a number, and then calls updateData. That call rewrites
 * or deletes the info_hh row that matches both codes, so each instance makes exactly one write as
 * it is created.
 */
package com.elbevo.mh.wsso.gs.server.bean

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.JsonParser

import org.json.JSONException
import org.json.JSONObject

class HhdInfo @Throws(JSONException::class) constructor(jsonData: JSONObject, context: Context) {
    private val context: Context
    var hh_code: String? = null;
    var prd_code: String? = null;
    var upld_stat: Int? = null;

    init {
        this.context = context;

        hh_code = JsonParser().getString(jsonData, "hh_code");
        prd_code = JsonParser().getString(jsonData, "prd_code");
        // The mapping is exact: "Success" gives 1, "Locked" gives 2, and every other value gives
        // 0.
        upld_stat =
            if (JsonParser().getString(jsonData, "status").equals("Success"))
                1
            else if (JsonParser().getString(jsonData, "status").equals("Locked"))
                2
            else
                0;

        // This runs last because it depends on all three fields assigned above.
        updateData();
    }

    // Locked records are removed locally, all others get their upload status stored
    private fun updateData() {
        // If upld_stat is 0 or 1, it is stored in the row. If it is 2, the row is removed.
        if(upld_stat == null || upld_stat!= 2) {
            val values = ContentValues().apply {
                put("upld_stat", upld_stat);
            }

            // A pair of codes that matches no row leaves info_hh unchanged.
            SqliteDB(context).getWritableDatabase().update(
                "info_hh",
                values,
                "hh_code = ? AND prd_code = ?",
                arrayOf(hh_code, prd_code)
            );
        } else {
            SqliteDB(context).getWritableDatabase().delete(
              "info_hh",
                "hh_code = ? AND prd_code = ?",
              arrayOf(hh_code, prd_code)
            );
        }
    }
}
