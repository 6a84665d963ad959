/*
 * Records the upload result for one prd master entry. The constructor reads gp_code, prd_code and
 * status, maps the status to 1 or 0, and calls updateData last. That call writes the value into
 * mst_prd for the row matching both codes. No status here deletes a row.
 */
package com.elbevo.mh.wsso.gs.server.bean

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.JsonParser

import org.json.JSONException
import org.json.JSONObject

class PrdMstInfo @Throws(JSONException::class) constructor(jsonData: JSONObject, context: Context) {
    private val context: Context
    var gp_code: String? = null;
    var prd_code: String? = null;
    var upld_stat: Int? = null;

    init {
        this.context = context;

        gp_code = JsonParser().getString(jsonData, "gp_code");
        prd_code = JsonParser().getString(jsonData, "prd_code");
        // Only "Success" gives 1, and every other status, "Locked" included, gives 0.
        upld_stat =
            if (JsonParser().getString(jsonData, "status").equals("Success"))
                1
            else
                0;

        // This must follow the assignments, because updateData builds its values and selection
        // from the fields set above.
        updateData();
    }

    /**
     * Both gp_code and prd_code must match. If no row has that pair, mst_prd is unchanged.
     */
    private fun updateData() {
        val values = ContentValues().apply {
            put("upld_stat", upld_stat);
        }

        SqliteDB(context).getWritableDatabase().update(
            "mst_prd",
            values,
            "gp_code = ? AND prd_code = ?",
            arrayOf(gp_code, prd_code)
        );
    }
}
