/*
 * Holds one toilet detail record, keyed by period code and toilet code. It is filled field by
 * field by ToiletDB from an info_toi row, or from a JSONObject through JsonParser. toString writes
 * the same keys the JSON constructor reads, with each value formatted by Utilities.getJsonValue.
 */
package com.elbevo.mh.wsso.gs.toilet.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONObject

class ToiletDetailInfo() {
    var prd_code : String? = null
    var toi_code : String? = null
    var txtToiDtlHH : Int? = null
    var txtToiDtlOm : String? = null
    var cmbToiDtlGC : String? = null
    var rec_dt : String? = null
    var upld_stat : Int? = null

    /**
     * Runs the empty primary constructor first, so every field starts null before its key is read.
     * A new JsonParser is created for each field.
     */
    constructor(jsonData: JSONObject) : this() {
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.toi_code = JsonParser().getString(jsonData, "toi_code")
        this.txtToiDtlHH = JsonParser().getInt(jsonData, "txtToiDtlHH")
        this.txtToiDtlOm = JsonParser().getString(jsonData, "txtToiDtlOm")
        this.cmbToiDtlGC = JsonParser().getString(jsonData, "cmbToiDtlGC")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    /**
     * Builds the text by plain concatenation in a fixed key order, so a field added to the class
     * must also be added here to appear in the output.
     */
    override fun toString(): String {
        return "{\"prd_code\" : " + Utilities().getJsonValue(this.prd_code) + ", " +
                "\"toi_code\" : " + Utilities().getJsonValue(this.toi_code) + ", " +
                "\"txtToiDtlHH\" : " + Utilities().getJsonValue(this.txtToiDtlHH) + ", " +
                "\"txtToiDtlOm\" : " + Utilities().getJsonValue(this.txtToiDtlOm) + ", " +
                "\"cmbToiDtlGC\" : " + Utilities().getJsonValue(this.cmbToiDtlGC) + ", " +
                "\"rec_dt\" : " + Utilities().getJsonValue(this.rec_dt) + ", " +
                "\"upld_stat\" : " + Utilities().getJsonValue(this.upld_stat) + "}"
    }
}
