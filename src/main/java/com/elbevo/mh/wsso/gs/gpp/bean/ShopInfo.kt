/*
 * Holds one shop record of a GP profile as eight nullable fields. A new instance starts with all
 * eight fields null. The JSONObject constructor fills each field from its same-named key through
 * JsonParser. toString emits the same eight keys as a JSON object string, with each value rendered
 * by Utilities.getJsonValue.
 */
package com.elbevo.mh.wsso.gs.gpp.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONException
import org.json.JSONObject

class ShopInfo {
    var gp_code: String? = null
    var prd_code: String? = null
    var shp_code: String? = null
    var shp_nm: String? = null
    var shp_typ: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null
    var rec_del: Int? = null

    constructor()
    /**
     * Declares JSONException for Java callers, and each key is read with a new JsonParser
     * instance.
     */
    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        this.gp_code = JsonParser().getString(jsonData, "gp_code")
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.shp_code = JsonParser().getString(jsonData, "shp_code")
        this.shp_nm = JsonParser().getString(jsonData, "shp_nm")
        this.shp_typ = JsonParser().getString(jsonData, "shp_typ")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        // Only upld_stat and rec_del are read with getInt, and the other six fields are read as
        // strings.
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
        this.rec_del = JsonParser().getInt(jsonData, "rec_del")
    }

    /**
     * rec_del is written before rec_dt, unlike the field order, but JSON object keys are
     * unordered, so readers are unaffected.
     */
    override fun toString() : String {
        return "{\"gp_code\" : " + Utilities().getJsonValue(this.gp_code) + ", \"prd_code\" : " + Utilities().getJsonValue(this.prd_code) +
                ", \"shp_code\" : " + Utilities().getJsonValue(this.shp_code) + ", \"shp_nm\" : " + Utilities().getJsonValue(this.shp_nm) +
                ", \"shp_typ\" : " + Utilities().getJsonValue(this.shp_typ) + ", \"rec_del\" : " + Utilities().getJsonValue(this.rec_del) +
                ", \"rec_dt\" : " + Utilities().getJsonValue(this.rec_dt) + ", \"upld_stat\" : " + Utilities().getJsonValue(this.upld_stat) + "}"
    }

}
