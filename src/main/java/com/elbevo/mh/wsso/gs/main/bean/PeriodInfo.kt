/*
 * Holds one period record for a gp_code, filled field by field or from a JSON object, and turned
 * back into JSON text by toString.
 */
package com.elbevo.mh.wsso.gs.main.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONObject

class PeriodInfo {

    var gp_code:String? = null
    var prd_code:String? = null
    var prd_nm:String? = null
    var gp_stat:Int? = null
    var db_lock:Int? = null
    var rec_dt:String? = null
    var upld_stat:Int? = null

    constructor(){}

    /**
     * Each field is read under the same key as its own name, so the JSON and the fields match one
     * to one.
     */
    constructor(jsonData: JSONObject){
        gp_code = JsonParser().getString(jsonData, "gp_code")
        prd_code = JsonParser().getString(jsonData, "prd_code")
        prd_nm = JsonParser().getString(jsonData, "prd_nm")
        gp_stat = JsonParser().getInt(jsonData, "gp_stat")
        db_lock = JsonParser().getInt(jsonData, "db_lock")
        rec_dt = JsonParser().getString(jsonData, "rec_dt")
        upld_stat = JsonParser().getInt(jsonData, "upld_stat")

    }

    /**
     * Builds the JSON text by hand, with keys in field order; how each value is quoted or shown
     * when null comes from Utilities.getJsonValue.
     */
    override fun toString(): String {
        return "{\"gp_code\" : "+ Utilities().getJsonValue(gp_code) +
                ", \"prd_code\" : "+ Utilities().getJsonValue(prd_code) +
                ", \"prd_nm\" : "+ Utilities().getJsonValue(prd_nm) +
                ", \"gp_stat\" : "+ Utilities().getJsonValue(gp_stat) +
                ", \"db_lock\" : "+Utilities().getJsonValue(db_lock)+
                ", \"rec_dt\" : "+Utilities().getJsonValue(rec_dt)+
                ", \"upld_stat\" : "+Utilities().getJsonValue(upld_stat)+"}"
    }
}
