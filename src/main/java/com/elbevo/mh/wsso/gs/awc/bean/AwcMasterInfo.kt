/*
 * Holds one institution master record that is filled through the empty constructor or from a
 * JSONObject, and written back out as JSON text by toString. Every property except inst_typ is
 * read under a key equal to its name. toString emits all eight keys in declaration order and
 * leaves the form of each value to Utilities().getJsonValue.
 */
package com.elbevo.mh.wsso.gs.awc.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

class AwcMasterInfo {

    var gp_code: String? = null
    /**
     * A fixed val that the JSON constructor never sets, so every instance writes AWC here whatever
     * the input held.
     */
    val inst_typ: String = "AWC"
    var inst_code: String? = null
    var inst_nm: String? = null
    /**
     * inst_lat and inst_long are kept as String, so no numeric parsing or range check is done on
     * them here.
     */
    var inst_lat: String? = null
    var inst_long: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    constructor() {

    }

    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        this.gp_code = JsonParser().getString(jsonData, "gp_code")
        this.inst_code = JsonParser().getString(jsonData, "inst_code")
        this.inst_nm = JsonParser().getString(jsonData, "inst_nm")
        this.inst_lat = JsonParser().getString(jsonData, "inst_lat")
        this.inst_long = JsonParser().getString(jsonData, "inst_long")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    override fun toString(): String {
        return "{\"gp_code\" : " + Utilities().getJsonValue(gp_code) +
                ", \"inst_typ\" : " + Utilities().getJsonValue(inst_typ) +
                ", \"inst_code\" : " + Utilities().getJsonValue(inst_code) +
                ", \"inst_nm\" : " + Utilities().getJsonValue(inst_nm) +
                ", \"inst_lat\" : " + Utilities().getJsonValue(inst_lat) +
                ", \"inst_long\" : " + Utilities().getJsonValue(inst_long) +
                ", \"rec_dt\" : " + Utilities().getJsonValue(rec_dt) +
                ", \"upld_stat\" : " + Utilities().getJsonValue(upld_stat)+"}"
    }
}
