/*
 * Holds one award record of a GP profile and converts it from and to JSON text. The JSONObject
 * constructor fills every field through JsonParser, reading the key of the same name. The
 * no-argument constructor leaves all nine fields null for the caller to set. toString writes those
 * same nine keys back as a JSON object string, with each value formatted by
 * Utilities.getJsonValue.
 */
package com.elbevo.mh.wsso.gs.gpp.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONException
import org.json.JSONObject

class AwardInfo {
    var gp_code: String? = null
    var prd_code: String? = null
    var awd_code: String? = null
    var awd_nm: String? = null
    var awd_yr: Int? = null
    var awd_lvl: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null
    var rec_del: Int? = null

    constructor()
    /**
     * Declares JSONException for Java callers, and each field name matches its JSON key exactly.
     */
    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        this.gp_code = JsonParser().getString(jsonData, "gp_code")
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.awd_code = JsonParser().getString(jsonData, "awd_code")
        this.awd_nm = JsonParser().getString(jsonData, "awd_nm")
        // awd_yr, upld_stat and rec_del are read with getInt into Int?, and the others are read
        // with getString.
        this.awd_yr = JsonParser().getInt(jsonData, "awd_yr")
        this.awd_lvl = JsonParser().getString(jsonData, "awd_lvl")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
        this.rec_del = JsonParser().getInt(jsonData, "rec_del")
    }

    /**
     * The key order differs from the field order, since rec_del comes before rec_dt, but this does
     * not matter to readers because JSON object keys are unordered.
     */
    override fun toString() : String {
        return "{\"gp_code\" : " + Utilities().getJsonValue(this.gp_code) + ", \"prd_code\" : " + Utilities().getJsonValue(this.prd_code) +
                ", \"awd_code\" : " + Utilities().getJsonValue(this.awd_code) + ", \"awd_nm\" : " + Utilities().getJsonValue(this.awd_nm) +
                ", \"awd_yr\" : " + Utilities().getJsonValue(this.awd_yr) + ", \"awd_lvl\" : " + Utilities().getJsonValue(this.awd_lvl) +
                ", \"rec_del\" : " + Utilities().getJsonValue(this.rec_del) + ", \"rec_dt\" : " + Utilities().getJsonValue(this.rec_dt) +
                ", \"upld_stat\" : " + Utilities().getJsonValue(this.upld_stat) + "}"
    }

}
