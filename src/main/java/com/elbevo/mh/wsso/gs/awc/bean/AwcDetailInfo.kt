/*
 * Holds one detail record that is filled either field by field through the empty constructor or
 * all at once from a JSONObject, and turned back into JSON text by toString. The JSON constructor
 * reads each property under a key equal to its own name. toString writes those same keys in
 * declaration order, plus a derived totAwcStdnt from getStdntTot, so a parsed record comes back
 * out with one extra key. The text is built by concatenation, and the form of each value is left
 * to Utilities().getJsonValue.
 */
package com.elbevo.mh.wsso.gs.awc.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

class AwcDetailInfo {

    var prd_code: String? = null
    var awc_code: String? = null
    var chkAwcDtlMini: Int? = null
    /**
     * txtAwcDtlMStd and txtAwcDtlGStd feed getStdntTot, so changing either one changes the
     * totAwcStdnt that toString writes.
     */
    var txtAwcDtlMStd: Int? = null
    var txtAwcDtlGStd: Int? = null
    var cmbAwcDtlToiAvail: String? = null
    var cmbAwcDtlDwAvail: String? = null
    var cmbAwcDtlHwWtWtr: String? = null
    var cmbAwcDtlWwMgmt: String? = null
    var cmbAwcDtlSwMgmt: String? = null
    var cmbAwcDtlMhmMgmt: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    constructor() {

    }

    /**
     * A new JsonParser is created for every field, and the constructor is declared to throw
     * JSONException, so callers must handle that when converting input.
     */
    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.awc_code = JsonParser().getString(jsonData, "awc_code")
        this.chkAwcDtlMini = JsonParser().getInt(jsonData, "chkAwcDtlMini")
        this.txtAwcDtlMStd = JsonParser().getInt(jsonData, "txtAwcDtlMStd")
        this.txtAwcDtlGStd = JsonParser().getInt(jsonData, "txtAwcDtlGStd")
        this.cmbAwcDtlToiAvail = JsonParser().getString(jsonData, "cmbAwcDtlToiAvail")
        this.cmbAwcDtlDwAvail = JsonParser().getString(jsonData, "cmbAwcDtlDwAvail")
        this.cmbAwcDtlHwWtWtr = JsonParser().getString(jsonData, "cmbAwcDtlHwWtWtr")
        this.cmbAwcDtlWwMgmt = JsonParser().getString(jsonData, "cmbAwcDtlWwMgmt")
        this.cmbAwcDtlSwMgmt = JsonParser().getString(jsonData, "cmbAwcDtlSwMgmt")
        this.cmbAwcDtlMhmMgmt = JsonParser().getString(jsonData, "cmbAwcDtlMhmMgmt")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    override fun toString(): String {
        // totAwcStdnt is not a property and the JSON constructor never reads it, so it exists only
        // in the output.
        return "{\"prd_code\" : " + Utilities().getJsonValue(prd_code) +
                ", \"awc_code\" : " + Utilities().getJsonValue(awc_code) +
                ", \"chkAwcDtlMini\" : " + Utilities().getJsonValue(chkAwcDtlMini) +
                ", \"txtAwcDtlMStd\" : " + Utilities().getJsonValue(txtAwcDtlMStd) +
                ", \"txtAwcDtlGStd\" : " + Utilities().getJsonValue(txtAwcDtlGStd) +
                ", \"cmbAwcDtlToiAvail\" : " + Utilities().getJsonValue(cmbAwcDtlToiAvail) +
                ", \"cmbAwcDtlDwAvail\" : " + Utilities().getJsonValue(cmbAwcDtlDwAvail) +
                ", \"cmbAwcDtlHwWtWtr\" : " + Utilities().getJsonValue(cmbAwcDtlHwWtWtr) +
                ", \"cmbAwcDtlWwMgmt\" : " + Utilities().getJsonValue(cmbAwcDtlWwMgmt) +
                ", \"cmbAwcDtlSwMgmt\" : " + Utilities().getJsonValue(cmbAwcDtlSwMgmt) +
                ", \"cmbAwcDtlMhmMgmt\" : " + Utilities().getJsonValue(cmbAwcDtlMhmMgmt) +
                ", \"rec_dt\" : " + Utilities().getJsonValue(rec_dt) +
                ", \"upld_stat\" : " + Utilities().getJsonValue(upld_stat) +
                ", \"totAwcStdnt\" : " + Utilities().getJsonValue(getStdntTot()) + "}"
    }

    // Total of both student counts, or null when the total is zero
    private fun getStdntTot(): Int? {
        // A null count is added as zero. For example, 12 and null give 12, while null and null, or
        // 0 and 0, give 0, which the check below turns into null.
        val totStdnt = (txtAwcDtlMStd ?: 0) + (txtAwcDtlGStd ?: 0)

        return if(totStdnt == 0)
            null
        else
            totStdnt
    }
}
