/*
 * Records the upload result for one facility master entry. The constructor reads gp_code,
 * faci_code and status, turns the status into 1 or 0, and then writes that value into mst_facility
 * straight away through updateData. Unlike the status 2 handling in the other record types, this
 * one never deletes.
 */
package com.elbevo.mh.wsso.gs.server.bean

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.JsonParser

import org.json.JSONException
import org.json.JSONObject

class FacilityMstInfo @Throws(JSONException::class) constructor(jsonData: JSONObject, context: Context) {
    private val context: Context
    var gp_code: String? = null;
    var faci_code: String? = null;
    var upld_stat: Int? = null;

    init {
        this.context = context;

        gp_code = JsonParser().getString(jsonData, "gp_code");
        faci_code = JsonParser().getString(jsonData, "faci_code");
        // Only an exact "Success" gives 1, and every other status, "Locked" included, gives 0.
        upld_stat =
            if (JsonParser().getString(jsonData, "status").equals("Success"))
                1
            else
                0;

        updateData();
    }

    /**
     * Sets upld_stat on every mst_facility row with this faci_code. gp_code is read in init but
     * plays no part in the match.
     */
    private fun updateData() {
        val values = ContentValues().apply {
            put("upld_stat", upld_stat);
        }

        SqliteDB(context).getWritableDatabase().update(
            "mst_facility",
            values,
            "faci_code = ?",
            arrayOf(faci_code)
        );
    }
}
