/*
 * Holds one record whose fields are filled from a JSONObject or set one by one, and writes them
 * back out as JSON-shaped text through toString. The JSON constructor fills each field from the
 * key of the same name. It uses JsonParser's getString for String fields and getInt for Int
 * fields. The empty constructor leaves every field null for the caller to fill. toString writes
 * the same keys in the same order as the constructor reads them, so what is parsed and what is
 * printed match key for key.
 */
package com.elbevo.mh.wsso.gs.inst.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

class InstDetailInfo {
    /**
     * Each field is nullable and starts null. Its name is also spelled as a string literal in both
     * the constructor and toString, so a rename must update both literals or reading and writing
     * will use different keys.
     */
    var prd_code: String? = null
    var inst_code: String? = null
    var txtInstDtlHd: String? = null
    var txtInstDtlHdPh: String? = null
    var cmbInstDtlToiAvail: String? = null
    /**
     * These eight Pb fields are Int and are read with getInt. Changing one to String also means
     * switching its parse call to getString.
     */
    var txtInstDtlPbToiUse: Int? = null
    var txtInstDtlPbToiDf: Int? = null
    var txtInstDtlPbToiWw: Int? = null
    var txtInstDtlPbToiRm: Int? = null
    var txtInstDtlPbUriUse: Int? = null
    var txtInstDtlPbUriDf: Int? = null
    var txtInstDtlPbUriWw: Int? = null
    var txtInstDtlPbUriRm: Int? = null
    var cmbInstDtlDwAvail: String? = null
    var cmbInstDtlHwWtWtr: String? = null
    /**
     * txtInstDtlWtrSpSrc is Int while the next field, txtInstDtlWtrSpSrcNm, is String, so the two
     * are read with different JsonParser calls despite the shared prefix.
     */
    var txtInstDtlWtrSpSrc: Int? = null
    var txtInstDtlWtrSpSrcNm: String? = null
    var cmbInstDtlWwMgmt: String? = null
    var cmbInstDtlSwMgmt: String? = null
    var cmbInstDtlMdSwMgmt: String? = null
    var cmbInstDtlMhmMgmt: String? = null
    var cmbInstDtlGC: String? = null
    var txtInstDtlSsAs: String? = null
    var rec_dt: String? = null
    var upld_stat: Int? = null

    /**
     * The constructor declares JSONException so that Java callers must handle it. If a call below
     * throws, the constructor does not complete and no object is returned.
     */
    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        // Each line creates its own JsonParser and reads one key of jsonData into the field with
        // that name.
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.inst_code = JsonParser().getString(jsonData, "inst_code")
        this.txtInstDtlHd = JsonParser().getString(jsonData, "txtInstDtlHd")
        this.txtInstDtlHdPh = JsonParser().getString(jsonData, "txtInstDtlHdPh")
        this.cmbInstDtlToiAvail = JsonParser().getString(jsonData, "cmbInstDtlToiAvail")
        this.txtInstDtlPbToiUse = JsonParser().getInt(jsonData, "txtInstDtlPbToiUse")
        this.txtInstDtlPbToiDf = JsonParser().getInt(jsonData, "txtInstDtlPbToiDf")
        this.txtInstDtlPbToiWw = JsonParser().getInt(jsonData, "txtInstDtlPbToiWw")
        this.txtInstDtlPbToiRm = JsonParser().getInt(jsonData, "txtInstDtlPbToiRm")
        this.txtInstDtlPbUriUse = JsonParser().getInt(jsonData, "txtInstDtlPbUriUse")
        this.txtInstDtlPbUriDf = JsonParser().getInt(jsonData, "txtInstDtlPbUriDf")
        this.txtInstDtlPbUriWw = JsonParser().getInt(jsonData, "txtInstDtlPbUriWw")
        this.txtInstDtlPbUriRm = JsonParser().getInt(jsonData, "txtInstDtlPbUriRm")
        this.cmbInstDtlDwAvail = JsonParser().getString(jsonData, "cmbInstDtlDwAvail")
        this.cmbInstDtlHwWtWtr = JsonParser().getString(jsonData, "cmbInstDtlHwWtWtr")
        this.txtInstDtlWtrSpSrc = JsonParser().getInt(jsonData, "txtInstDtlWtrSpSrc")
        this.txtInstDtlWtrSpSrcNm = JsonParser().getString(jsonData, "txtInstDtlWtrSpSrcNm")
        this.cmbInstDtlWwMgmt = JsonParser().getString(jsonData, "cmbInstDtlWwMgmt")
        this.cmbInstDtlSwMgmt = JsonParser().getString(jsonData, "cmbInstDtlSwMgmt")
        this.cmbInstDtlMdSwMgmt = JsonParser().getString(jsonData, "cmbInstDtlMdSwMgmt")
        this.cmbInstDtlMhmMgmt = JsonParser().getString(jsonData, "cmbInstDtlMhmMgmt")
        this.cmbInstDtlGC = JsonParser().getString(jsonData, "cmbInstDtlGC")
        this.txtInstDtlSsAs = JsonParser().getString(jsonData, "txtInstDtlSsAs")
        this.rec_dt = JsonParser().getString(jsonData, "rec_dt")
        // upld_stat is the last key both read here and written in toString.
        this.upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    /**
     * Used to build a record by hand. Fields not set stay null, and toString passes those nulls to
     * getJsonValue as they are.
     */
    constructor()

    /**
     * The text is built by plain string concatenation rather than through JSONObject, so how each
     * value is quoted or escaped depends entirely on Utilities().getJsonValue. Keys are fixed
     * literals in field order, and pairs are joined by a comma and a space. The final pair,
     * upld_stat, has no trailing comma so that the closing brace follows directly; a key added
     * after it needs a separator put before it.
     */
    override fun toString(): String {
        return "{" +
                "\"prd_code\" : " + Utilities().getJsonValue(prd_code) + ", " +
                "\"inst_code\" : " + Utilities().getJsonValue(inst_code) + ", " +
                "\"txtInstDtlHd\" : " + Utilities().getJsonValue(txtInstDtlHd) + ", " +
                "\"txtInstDtlHdPh\" : " + Utilities().getJsonValue(txtInstDtlHdPh) + ", " +
                "\"cmbInstDtlToiAvail\" : " + Utilities().getJsonValue(cmbInstDtlToiAvail) + ", " +
                "\"txtInstDtlPbToiUse\" : " + Utilities().getJsonValue(txtInstDtlPbToiUse) + ", " +
                "\"txtInstDtlPbToiDf\" : " + Utilities().getJsonValue(txtInstDtlPbToiDf) + ", " +
                "\"txtInstDtlPbToiWw\" : " + Utilities().getJsonValue(txtInstDtlPbToiWw) + ", " +
                "\"txtInstDtlPbToiRm\" : " + Utilities().getJsonValue(txtInstDtlPbToiRm) + ", " +
                "\"txtInstDtlPbUriUse\" : " + Utilities().getJsonValue(txtInstDtlPbUriUse) + ", " +
                "\"txtInstDtlPbUriDf\" : " + Utilities().getJsonValue(txtInstDtlPbUriDf) + ", " +
                "\"txtInstDtlPbUriWw\" : " + Utilities().getJsonValue(txtInstDtlPbUriWw) + ", " +
                "\"txtInstDtlPbUriRm\" : " + Utilities().getJsonValue(txtInstDtlPbUriRm) + ", " +
                "\"cmbInstDtlDwAvail\" : " + Utilities().getJsonValue(cmbInstDtlDwAvail) + ", " +
                "\"cmbInstDtlHwWtWtr\" : " + Utilities().getJsonValue(cmbInstDtlHwWtWtr) + ", " +
                "\"txtInstDtlWtrSpSrc\" : " + Utilities().getJsonValue(txtInstDtlWtrSpSrc) + ", " +
                "\"txtInstDtlWtrSpSrcNm\" : " + Utilities().getJsonValue(txtInstDtlWtrSpSrcNm) + ", " +
                "\"cmbInstDtlWwMgmt\" : " + Utilities().getJsonValue(cmbInstDtlWwMgmt) + ", " +
                "\"cmbInstDtlSwMgmt\" : " + Utilities().getJsonValue(cmbInstDtlSwMgmt) + ", " +
                "\"cmbInstDtlMdSwMgmt\" : " + Utilities().getJsonValue(cmbInstDtlMdSwMgmt) + ", " +
                "\"cmbInstDtlMhmMgmt\" : " + Utilities().getJsonValue(cmbInstDtlMhmMgmt) + ", " +
                "\"cmbInstDtlGC\" : " + Utilities().getJsonValue(cmbInstDtlGC) + ", " +
                "\"txtInstDtlSsAs\" : " + Utilities().getJsonValue(txtInstDtlSsAs) + ", " +
                "\"rec_dt\" : " + Utilities().getJsonValue(rec_dt) + ", " +
                "\"upld_stat\" : " + Utilities().getJsonValue(upld_stat) +
                "}"
    }
}
