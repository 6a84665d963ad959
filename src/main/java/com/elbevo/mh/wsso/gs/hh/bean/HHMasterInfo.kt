/*
 * Holds one household master record with a fixed inst_typ of "HHD". The secondary constructor
 * fills the other fields from a JSONObject, and toString writes them back out as a JSON-style
 * object string.
 */
package com.elbevo.mh.wsso.gs.hh.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

class HHMasterInfo() {

    var inst_code: String? = null
    var gp_code: String? = null
    /**
     * inst_typ is a val fixed to "HHD". The constructor never reads it from JSON, yet toString
     * always writes it, so the output has one more key than the input.
     */
    val inst_typ = "HHD"
    var inst_nm:String? = null
    var inst_lat: String? = null
    var inst_long: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) : this() {
        this.gp_code = JsonParser().getString(jsonData,"gp_code")
        this.inst_code = JsonParser().getString(jsonData,"inst_code")
        this.inst_nm = JsonParser().getString(jsonData,"inst_nm")
        this.inst_lat = JsonParser().getString(jsonData,"inst_lat")
        this.inst_long = JsonParser().getString(jsonData,"inst_long")
        this.rec_dt = JsonParser().getString(jsonData,"rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData,"upld_stat")
    }

    /**
     * Writes gp_code first, then inst_typ, then inst_code, which differs from the declaration
     * order. Each value goes through Utilities.getJsonValue, and the braces and separators are
     * literal text.
     */
    override fun toString(): String {
        return "{\"gp_code\" : " +
                Utilities().getJsonValue(gp_code) +
                ", \"inst_typ\" : " +
                Utilities().getJsonValue(inst_typ) +
                ", \"inst_code\" : " +
                Utilities().getJsonValue(inst_code) +
                ", \"inst_nm\" : " +
                Utilities().getJsonValue(inst_nm) +
                ", \"inst_lat\" : " +
                Utilities().getJsonValue(inst_lat) +
                ", \"inst_long\" : " +
                Utilities().getJsonValue(inst_long) +
                ", \"rec_dt\" : " +
                Utilities().getJsonValue(rec_dt) +
                ", \"upld_stat\" : " +
                Utilities().getJsonValue(upld_stat) +"}"
    }
}
