/*
 * Holds a record of eight fields that are either taken from a JSONObject or set one by one, and
 * renders them back as JSON-shaped text in toString. The JSON constructor reads each key with the
 * same name as its field, using getString for the seven String fields and getInt for upld_stat.
 * toString writes the same keys in the same order.
 */
package com.elbevo.mh.wsso.gs.inst.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

class InstMasterInfo {
    var gp_code: String? = null
    var inst_typ: String? = null
    var inst_code: String? = null
    var inst_nm: String? = null
    /**
     * inst_lat and inst_long are stored as String and read with getString, so no number parsing or
     * range check happens here.
     */
    var inst_lat: String? = null
    var inst_long: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        this.gp_code = JsonParser().getString(jsonData, "gp_code")
        this.inst_typ = JsonParser().getString(jsonData, "inst_typ")
        this.inst_code = JsonParser().getString(jsonData, "inst_code")
        this.inst_nm = JsonParser().getString(jsonData, "inst_nm")
        this.inst_lat = JsonParser().getString(jsonData, "inst_lat")
        this.inst_long = JsonParser().getString(jsonData, "inst_long")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    /**
     * Leaves all eight fields null until the caller sets them.
     */
    constructor()


    /**
     * Values are passed through getJsonValue, and the last pair has no trailing comma.
     */
    override fun toString(): String {
        return "{" +
                "\"gp_code\" : " + Utilities().getJsonValue(gp_code) + ", " +
                "\"inst_typ\" : " + Utilities().getJsonValue(inst_typ) + ", " +
                "\"inst_code\" : " + Utilities().getJsonValue(inst_code) + ", " +
                "\"inst_nm\" : " + Utilities().getJsonValue(inst_nm) + ", " +
                "\"inst_lat\" : " + Utilities().getJsonValue(inst_lat) + ", " +
                "\"inst_long\" : " + Utilities().getJsonValue(inst_long) + ", " +
                "\"rec_dt\" : " + Utilities().getJsonValue(rec_dt) + ", " +
                "\"upld_stat\" : " + Utilities().getJsonValue(upld_stat) +
                "}"
    }
}
