/*
 * Holds one village record of a GP profile as eight nullable fields. The no-argument constructor
 * leaves every field null. The JSONObject constructor fills each field from the key of the same
 * name through JsonParser. toString serializes the same eight keys as a JSON object string, using
 * Utilities.getJsonValue for each value.
 */
package com.elbevo.mh.wsso.gs.gpp.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONException
import org.json.JSONObject

class VillInfo {
    var gp_code: String? = null
    var prd_code: String? = null
    var vl_code: String? = null
    var vl_nm: String? = null
    var vl_wd_no: Int? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null
    var rec_del: Int? = null

    constructor()
    /**
     * Declares JSONException for Java callers, and the field names match their JSON keys one for
     * one.
     */
    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        this.gp_code = JsonParser().getString(jsonData, "gp_code")
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.vl_code = JsonParser().getString(jsonData, "vl_code")
        this.vl_nm = JsonParser().getString(jsonData, "vl_nm")
        // vl_wd_no, upld_stat and rec_del are read as Int? with getInt, and the other five fields
        // are read with getString.
        this.vl_wd_no = JsonParser().getInt(jsonData, "vl_wd_no")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
        this.rec_del = JsonParser().getInt(jsonData, "rec_del")
    }

    /**
     * Writes the same key set the constructor reads, with rec_del placed ahead of rec_dt.
     */
    override fun toString() : String {
        return "{\"gp_code\" : " + Utilities().getJsonValue(this.gp_code) + ", \"prd_code\" : " + Utilities().getJsonValue(this.prd_code) +
                ", \"vl_code\" : " + Utilities().getJsonValue(this.vl_code) + ", \"vl_nm\" : " + Utilities().getJsonValue(this.vl_nm) +
                ", \"vl_wd_no\" : " + Utilities().getJsonValue(this.vl_wd_no) + ", \"rec_del\" : " + Utilities().getJsonValue(this.rec_del) +
                ", \"rec_dt\" : " + Utilities().getJsonValue(this.rec_dt) + ", \"upld_stat\" : " + Utilities().getJsonValue(this.upld_stat) + "}"
    }

}
