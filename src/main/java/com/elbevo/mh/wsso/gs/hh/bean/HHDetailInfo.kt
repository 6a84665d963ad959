/*
 * Holds one household detail record as nullable properties. A record is built either empty and
 * filled by hand, or from a JSONObject by the secondary constructor, which reads each property
 * from the key of the same name. toString writes the properties back out as a JSON-style object
 * string that uses those same keys. JsonParser decides how each value is read on input, and
 * Utilities.getJsonValue decides how each value is rendered on output.
 */
package com.elbevo.mh.wsso.gs.hh.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

/**
 * The empty primary constructor leaves every property null, so a caller building a record by hand
 * must set each field it needs before calling toString.
 */
class HHDetailInfo() {

    var prd_code: String? = null
    var hh_code: String? = null
    var cmbHHDtlTyp: String? = null
    var cmbHHDtlStat: String? = null
    /**
     * txtHHDtlMem, txtHHDtlMemToi and upld_stat are the only Int fields, so they are read with
     * getInt instead of getString.
     */
    var txtHHDtlMem: Int? = null
    var cmbHHDtlSnStat: String? = null
    var cmbHHDtlToiAvail: String? = null
    var cmbHHDtlToiTyp: String? = null
    var txtHHDtlMemToi: Int? = null
    var cmbHHDtlSTODSp: String? = null
    var cmbHHDtlAvilSpC: String? = null
    var cmbHHDtlAvilVP: String? = null
    var cmbHHDtlAvilPf: String? = null
    var cmbHHDtlMgmtWw: String? = null
    var cmbHHDtlMgmtSw: String? = null
    var cmbHHDtlMgmtDw: String? = null
    var cmbHHDtlHwWtSp: String? = null
    var cmbHHDtlGC: String? = null
    var rec_dt: String? = null
    /**
     * upld_stat is read from the incoming JSON like every other field, so a record that is parsed
     * again keeps whatever status value was stored.
     */
    var upld_stat: Int? = null

    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) : this() {
        // Each key string here must match the one written in toString; renaming a key in only one
        // place breaks the round trip between parsing and printing.
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.hh_code = JsonParser().getString(jsonData, "hh_code")
        this.cmbHHDtlTyp = JsonParser().getString(jsonData, "cmbHHDtlTyp")
        this.cmbHHDtlStat = JsonParser().getString(jsonData, "cmbHHDtlStat")
        this.txtHHDtlMem = JsonParser().getInt(jsonData, "txtHHDtlMem")
        this.cmbHHDtlSnStat = JsonParser().getString(jsonData, "cmbHHDtlSnStat")
        this.cmbHHDtlToiAvail = JsonParser().getString(jsonData, "cmbHHDtlToiAvail")
        this.cmbHHDtlToiTyp = JsonParser().getString(jsonData, "cmbHHDtlToiTyp")
        this.txtHHDtlMemToi = JsonParser().getInt(jsonData, "txtHHDtlMemToi")
        this.cmbHHDtlSTODSp = JsonParser().getString(jsonData, "cmbHHDtlSTODSp")
        this.cmbHHDtlAvilSpC = JsonParser().getString(jsonData, "cmbHHDtlAvilSpC")
        this.cmbHHDtlAvilVP = JsonParser().getString(jsonData, "cmbHHDtlAvilVP")
        this.cmbHHDtlAvilPf = JsonParser().getString(jsonData, "cmbHHDtlAvilPf")
        this.cmbHHDtlMgmtWw = JsonParser().getString(jsonData, "cmbHHDtlMgmtWw")
        this.cmbHHDtlMgmtSw = JsonParser().getString(jsonData, "cmbHHDtlMgmtSw")
        this.cmbHHDtlMgmtDw = JsonParser().getString(jsonData, "cmbHHDtlMgmtDw")
        this.cmbHHDtlHwWtSp = JsonParser().getString(jsonData, "cmbHHDtlHwWtSp")
        this.cmbHHDtlGC = JsonParser().getString(jsonData, "cmbHHDtlGC")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    /**
     * Builds the text by string concatenation, not with a JSON library, and keeps the declaration
     * order of the properties. The opening brace, the comma before each later key and the closing
     * brace are all literal text, so a new field needs its key and separator added here by hand.
     */
    override fun toString(): String {
        return "{\"prd_code\" : " +
                Utilities().getJsonValue(prd_code) +
                ", \"hh_code\" : " +
                Utilities().getJsonValue(hh_code) +
                ", \"cmbHHDtlTyp\" : " +
                Utilities().getJsonValue(cmbHHDtlTyp) +
                ", \"cmbHHDtlStat\" : " +
                Utilities().getJsonValue(cmbHHDtlStat) +
                ", \"txtHHDtlMem\" : " +
                Utilities().getJsonValue(txtHHDtlMem) +
                ", \"cmbHHDtlSnStat\" : " +
                Utilities().getJsonValue(cmbHHDtlSnStat) +
                ", \"cmbHHDtlToiAvail\" : " +
                Utilities().getJsonValue(cmbHHDtlToiAvail) +
                ", \"cmbHHDtlToiTyp\" : " +
                Utilities().getJsonValue(cmbHHDtlToiTyp) +
                ", \"txtHHDtlMemToi\" : " +
                Utilities().getJsonValue(txtHHDtlMemToi) +
                ", \"cmbHHDtlSTODSp\" : " +
                Utilities().getJsonValue(cmbHHDtlSTODSp) +
                ", \"cmbHHDtlAvilSpC\" : " +
                Utilities().getJsonValue(cmbHHDtlAvilSpC) +
                ", \"cmbHHDtlAvilVP\" : " +
                Utilities().getJsonValue(cmbHHDtlAvilVP) +
                ", \"cmbHHDtlAvilPf\" : " +
                Utilities().getJsonValue(cmbHHDtlAvilPf) +
                ", \"cmbHHDtlMgmtWw\" : " +
                Utilities().getJsonValue(cmbHHDtlMgmtWw) +
                ", \"cmbHHDtlMgmtSw\" : " +
                Utilities().getJsonValue(cmbHHDtlMgmtSw) +
                ", \"cmbHHDtlMgmtDw\" : " +
                Utilities().getJsonValue(cmbHHDtlMgmtDw) +
                ", \"cmbHHDtlHwWtSp\" : " +
                Utilities().getJsonValue(cmbHHDtlHwWtSp) +
                ", \"cmbHHDtlGC\" : " +
                Utilities().getJsonValue(cmbHHDtlGC) +
                ", \"rec_dt\" : " +
                Utilities().getJsonValue(rec_dt) +
                ", \"upld_stat\" : " +
                Utilities().getJsonValue(upld_stat) +"}"
    }
}
