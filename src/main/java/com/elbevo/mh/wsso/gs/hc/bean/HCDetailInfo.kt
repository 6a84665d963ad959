/*
 * Holds one detail record, keyed by the prd_code and hlc_code pair, with a set of string answer
 * fields, a record date and an upload status. An instance is built empty, and HCDB then fills it
 * field by field from an info_hlc cursor row, or it is built from a JSONObject through JsonParser.
 * toString turns it back into JSON-style text, passing every value through
 * Utilities().getJsonValue. Every property name is also used as its JSON key, its toString key and
 * its info_hlc column name, so renaming a property means changing all four places.
 */
package com.elbevo.mh.wsso.gs.hc.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONObject

class HCDetailInfo {

    /**
     * Together with hlc_code, this identifies the row in info_hlc. HCDB reads, updates and deletes
     * rows by these keys, and it never changes them in an update.
     */
    var prd_code: String? = null
    var hlc_code: String? = null
    var cmbHCDtlTyp: String? = null
    var cmbHCDtlToiAvail: String? = null
    var cmbHCDtlDwAvail: String? = null
    var cmbHCDtlHwWtWtr: String? = null
    var cmbHCDtlWwMgmt: String? = null
    var cmbHCDtlSwMgmt: String? = null
    var cmbHCDtlMdSwMgmt: String? = null
    var cmbHCDtlMhmMgmt: String? = null
    var cmbHCDtlGC: String? = null

    var rec_dt: String? = null
    /**
     * HCDB.getDataCount counts only the rows whose stored value equals 1.
     */
    var upld_stat: Int? = null

    /**
     * Leaves every field null. HCDB uses this constructor and then sets each field from a cursor.
     */
    constructor()

    /**
     * Each field is read with its own property name as the key, using a fresh JsonParser for every
     * field. The JSON must therefore use these exact key spellings, and a key that is renamed here
     * must also be renamed in toString and in the HCDB column names.
     */
    constructor(jsonData: JSONObject) {
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.hlc_code = JsonParser().getString(jsonData, "hlc_code")
        this.cmbHCDtlTyp = JsonParser().getString(jsonData, "cmbHCDtlTyp")
        this.cmbHCDtlToiAvail = JsonParser().getString(jsonData, "cmbHCDtlToiAvail")
        this.cmbHCDtlDwAvail = JsonParser().getString(jsonData, "cmbHCDtlDwAvail")
        this.cmbHCDtlHwWtWtr = JsonParser().getString(jsonData, "cmbHCDtlHwWtWtr")
        this.cmbHCDtlWwMgmt = JsonParser().getString(jsonData, "cmbHCDtlWwMgmt")
        this.cmbHCDtlSwMgmt = JsonParser().getString(jsonData, "cmbHCDtlSwMgmt")
        this.cmbHCDtlMdSwMgmt = JsonParser().getString(jsonData, "cmbHCDtlMdSwMgmt")
        this.cmbHCDtlMhmMgmt = JsonParser().getString(jsonData, "cmbHCDtlMhmMgmt")
        this.cmbHCDtlGC = JsonParser().getString(jsonData, "cmbHCDtlGC")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    /**
     * Builds the text by concatenation, writing the keys in the order the fields are declared.
     * Whether each value comes out quoted, bare or null is left to getJsonValue, so the result is
     * valid JSON only as far as that formatting makes it so.
     */
    override fun toString(): String {
        return "{" +
                "\"prd_code\" : ${ Utilities().getJsonValue(prd_code)}" +
                ", \"hlc_code\" : ${ Utilities().getJsonValue(hlc_code)}" +
                ", \"cmbHCDtlTyp\" : ${ Utilities().getJsonValue(cmbHCDtlTyp)}" +
                ", \"cmbHCDtlToiAvail\" : ${ Utilities().getJsonValue(cmbHCDtlToiAvail)}" +
                ", \"cmbHCDtlDwAvail\" : ${ Utilities().getJsonValue(cmbHCDtlDwAvail)}" +
                ", \"cmbHCDtlHwWtWtr\" : ${ Utilities().getJsonValue(cmbHCDtlHwWtWtr)}" +
                ", \"cmbHCDtlWwMgmt\" : ${ Utilities().getJsonValue(cmbHCDtlWwMgmt)}" +
                ", \"cmbHCDtlSwMgmt\" : ${ Utilities().getJsonValue(cmbHCDtlSwMgmt)}" +
                ", \"cmbHCDtlMdSwMgmt\" : ${ Utilities().getJsonValue(cmbHCDtlMdSwMgmt)}" +
                ", \"cmbHCDtlMhmMgmt\" : ${ Utilities().getJsonValue(cmbHCDtlMhmMgmt)}" +
                ", \"cmbHCDtlGC\" : ${ Utilities().getJsonValue(cmbHCDtlGC)}" +
                ", \"rec_dt\" : ${ Utilities().getJsonValue(rec_dt)}" +
                ", \"upld_stat\" : ${ Utilities().getJsonValue(upld_stat)}" +
                "}"
    }

}
