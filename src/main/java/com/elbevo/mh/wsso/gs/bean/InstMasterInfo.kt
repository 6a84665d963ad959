/*
 * Holds one institution record whose field names match the mst_inst columns that AwcDB reads and
 * writes. It can be created empty or from a JSON object. The JSON constructor copies all eight
 * keys through JsonParser, and toString writes the same eight keys back out as JSON-shaped text.
 */
package com.elbevo.mh.wsso.gs.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONException
import org.json.JSONObject

class InstMasterInfo {
    var gp_code: String? = null
    var inst_typ: String? = null
    var inst_code: String? = null
    var inst_nm: String? = null
    var inst_lat: String? = null
    var inst_long: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    constructor()

    /**
     * Declared to throw JSONException. Every field, including gp_code and inst_typ, is read from
     * the object, unlike in FacilityInfo's JSON constructor.
     */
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
     * Keys appear in field order, and each value is formatted by Utilities().getJsonValue. The key
     * names are the same ones the JSON constructor reads.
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
