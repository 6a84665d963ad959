/*
 * Holds one mst_inst row: codes, name, latitude and longitude, record date and upload status.
 * ToiletDB fills it from the database, and it can also be built from a JSONObject through
 * JsonParser. toString emits the keys the JSON constructor reads, in the same order, with values
 * formatted by Utilities.getJsonValue.
 */
package com.elbevo.mh.wsso.gs.toilet.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONObject

class ToiletMasterInfo() {
    var gp_code : String? = null
    var inst_typ : String? = null
    var inst_code : String? = null
    var inst_nm : String? = null
    /**
     * Coordinates are kept as strings rather than numbers and pass unchanged between the database
     * and JSON.
     */
    var inst_lat : String? = null
    var inst_long : String? = null
    var rec_dt : String? = null
    var upld_stat : Int? = null

    /**
     * Runs the empty primary constructor first, then reads each key. Only upld_stat is read as an
     * Int; every other field is read as a string.
     */
    constructor(jsonData: JSONObject) : this() {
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
     * Concatenates the fields in declaration order, so any new field must be added here by hand to
     * appear in the output.
     */
    override fun toString(): String {
        return "{\"gp_code\" : " + Utilities().getJsonValue(this.gp_code) + ", " +
                "\"inst_typ\" : " + Utilities().getJsonValue(this.inst_typ) + ", " +
                "\"inst_code\" : " + Utilities().getJsonValue(this.inst_code) + ", " +
                "\"inst_nm\" : " + Utilities().getJsonValue(this.inst_nm) + ", " +
                "\"inst_lat\" : " + Utilities().getJsonValue(this.inst_lat) + ", " +
                "\"inst_long\" : " + Utilities().getJsonValue(this.inst_long) + ", " +
                "\"rec_dt\" : " + Utilities().getJsonValue(this.rec_dt) + ", " +
                "\"upld_stat\" : " + Utilities().getJsonValue(this.upld_stat) + "}"
    }
}
