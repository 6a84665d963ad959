/*
 * Records the upload result for one inst master entry. The constructor reads inst_code and status,
 * maps the status to 1 or 0, and writes it into mst_inst at once through updateData. This type has
 * no locked state and no delete path.
 */
package com.elbevo.mh.wsso.gs.server.bean

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.JsonParser

import org.json.JSONException
import org.json.JSONObject

class InstMstInfo @Throws(JSONException::class) constructor(jsonData: JSONObject, context: Context) {
    private val context: Context
    var inst_code: String? = null;
    var upld_stat: Int? = null;

    init {
        this.context = context;

        inst_code = JsonParser().getString(jsonData, "inst_code");
        // An exact "Success" gives 1, and any other status, "Locked" included, gives 0.
        upld_stat =
            if (JsonParser().getString(jsonData, "status").equals("Success"))
                1
            else
                0;

        updateData();
    }

    /**
     * Updates every mst_inst row with this inst_code, keyed on that single column.
     */
    private fun updateData() {
        val values = ContentValues().apply {
            put("upld_stat", upld_stat);
        }

        SqliteDB(context).getWritableDatabase().update(
            "mst_inst",
            values,
            "inst_code = ?",
            arrayOf(inst_code)
        );
    }
}
