/*
 * Holds one facility record and can be built either empty or from a JSON object. The JSON
 * constructor fills only faci_code, last_code, rec_dt and upld_stat, so gp_code, faci_grp and
 * faci_nm stay null until they are set by hand.
 */
package com.elbevo.mh.wsso.gs.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONException
import org.json.JSONObject

class FacilityInfo {
    var gp_code: String? = null
    var faci_grp: String? = null
    var faci_code: String? = null
    var faci_nm: String? = null
    var last_code: Int? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    constructor()

    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        this.faci_code = JsonParser().getString(jsonData, "faci_code")
        this.last_code = JsonParser().getInt(jsonData, "last_code")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    /**
     * Emits all seven fields as JSON-shaped text, passing each value through
     * Utilities().getJsonValue. Fields that the JSON constructor skipped still appear here as
     * keys.
     */
    override fun toString(): String {
        return "{" +
                "\"gp_code\" : " + Utilities().getJsonValue(gp_code) + ", " +
                "\"faci_grp\" : " + Utilities().getJsonValue(faci_grp) + ", " +
                "\"faci_code\" : " + Utilities().getJsonValue(faci_code) + ", " +
                "\"faci_nm\" : " + Utilities().getJsonValue(faci_nm) + ", " +
                "\"last_code\" : " + Utilities().getJsonValue(last_code) + ", " +
                "\"rec_dt\" : " + Utilities().getJsonValue(rec_dt) + ", " +
                "\"upld_stat\" : " + Utilities().getJsonValue(upld_stat) +
                "}"
    }


}
