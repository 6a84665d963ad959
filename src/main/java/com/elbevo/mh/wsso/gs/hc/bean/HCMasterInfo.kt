/*
 * Holds one row of the institution master table mst_inst, with its group code, its code and name,
 * its latitude and longitude as strings, a record date and an upload status. Like HCDetailInfo, it
 * is built empty for HCDB to fill from a cursor, or built from a JSONObject, and toString turns it
 * back into JSON-style text through Utilities().getJsonValue.
 */
package com.elbevo.mh.wsso.gs.hc.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONObject

class HCMasterInfo {

    var gp_code: String? = null
    /**
     * This value is fixed and is never read from JSON. HCDB.addHcMstInfo stores it, and
     * getHcMstInfo filters on the same literal "HLC", so rows saved through this class are the
     * rows read back.
     */
    val inst_typ: String = "HLC"
    var inst_code: String? = null
    var inst_nm: String? = null
    var inst_lat: String? = null
    var inst_long: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    constructor()

    /**
     * inst_typ is not among the keys read here, so it stays "HLC" whatever the JSON holds.
     */
    constructor(jsonData: JSONObject) {
        this.gp_code = JsonParser().getString(jsonData, "gp_code")
        this.inst_code = JsonParser().getString(jsonData, "inst_code")
        this.inst_nm = JsonParser().getString(jsonData, "inst_nm")
        this.inst_lat = JsonParser().getString(jsonData, "inst_lat")
        this.inst_long = JsonParser().getString(jsonData, "inst_long")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    /**
     * inst_typ is written out even though the JSON constructor ignores it on the way in.
     */
    override fun toString(): String {
        return "{" +
                "\"gp_code\" : ${Utilities().getJsonValue(gp_code)}" +
                ", \"inst_typ\" : ${Utilities().getJsonValue(inst_typ)}" +
                ", \"inst_code\" : ${Utilities().getJsonValue(inst_code)}" +
                ", \"inst_nm\" : ${Utilities().getJsonValue(inst_nm)}" +
                ", \"inst_lat\" : ${Utilities().getJsonValue(inst_lat)}" +
                ", \"inst_long\" : ${Utilities().getJsonValue(inst_long)}" +
                ", \"rec_dt\" : ${Utilities().getJsonValue(rec_dt)}" +
                ", \"upld_stat\" : ${Utilities().getJsonValue(upld_stat)}" +
                "}"
    }

}
