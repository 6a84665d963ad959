/*
 * Holds one profile record as nullable fields, fills them from a JSONObject, and writes them back
 * out as JSON-shaped text. The JSONObject constructor reads each property from a key spelled
 * exactly like the property, using JsonParser getInt for Int fields and getString for String
 * fields. toString emits the same keys in the same order, and every value goes through
 * Utilities().getJsonValue. toString also appends two derived keys, totPop and totHH, which the
 * two private sum helpers compute on each call from the current field values, so they follow any
 * later changes to the fields. No field is validated or defaulted here.
 */
package com.elbevo.mh.wsso.gs.gpp.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

class GPProfileInfo {
    /**
     * gp_code and prd_code are the first two keys read and written; nothing in this class requires
     * them to be set.
     */
    var gp_code: String? = null
    var prd_code: String? = null
    /**
     * The Int? counts start as null, and null is kept apart from zero until the two sum helpers
     * fold null into 0.
     */
    var txtGpPfMPop: Int? = null
    var txtGpPfFPop: Int? = null
    var txtGpPfWd: Int? = null
    var txtGpPfGpMem: Int? = null
    var txtGpPfHHGen: Int? = null
    var txtGpPfHHSc: Int? = null
    var txtGpPfHHSt: Int? = null
    var txtGpPfHHMinor: Int? = null
    var txtGpPfHHOth: Int? = null
    var txtGpPfHHBpl: Int? = null
    var txtGpPfHHApl: Int? = null
    /**
     * Name and phone values are kept as plain strings; this class does not check their format or
     * length.
     */
    var txtGpPfGpHdNm: String? = null
    var txtGpPfGpHdPh: String? = null
    var txtGpPfGpHdDyNm: String? = null
    var txtGpPfGpHdDyPh: String? = null
    var txtGpPfGpPpNm: String? = null
    var txtGpPfGpPpPh: String? = null
    var txtGpPfGpGsNm: String? = null
    var txtGpPfGpGsPh: String? = null
    var txtGpPfGpTmpNm: String? = null
    var txtGpPfGpTmpPh: String? = null

    /**
     * Each txt area field holds an Int, and the cmb field with the same suffix holds a String
     * beside it; the constructor and toString handle each pair together, Int first.
     */
    var txtGpPfAreaTot: Int? = null
    var cmbGpPfAreaTot: String? = null
    var txtGpPfAreaNs: Int? = null
    var cmbGpPfAreaNs: String? = null
    var txtGpPfAreaWl: Int? = null
    var cmbGpPfAreaWl: String? = null
    var txtGpPfAreaHb: Int? = null
    var cmbGpPfAreaHb: String? = null
    var txtGpPfAreaFa: Int? = null
    var cmbGpPfAreaFa: String? = null

    /**
     * The chk fields are typed Int, not Boolean, so whatever integer getInt returns is stored and
     * written back unchanged; this class does not limit them to 0 or 1.
     */
    var chkGpPfCropsJw: Int? = null
    var chkGpPfCropsWh: Int? = null
    var chkGpPfCropsRc: Int? = null
    var chkGpPfCropsCt: Int? = null
    var chkGpPfCropsSb: Int? = null
    var chkGpPfCropsSc: Int? = null
    var chkGpPfCropsOth: Int? = null

    var cmbGpPfCrd: String? = null
    /**
     * txtGpPfDsNo is a separate count from the chk DsTyp fields that follow; nothing here checks
     * it against how many of them are set.
     */
    var txtGpPfDsNo: Int? = null
    var chkGpPfDsTypPws: Int? = null
    var chkGpPfDsTypTw: Int? = null
    var chkGpPfDsTypPd: Int? = null
    var chkGpPfDsTypRv: Int? = null
    var chkGpPfDsTypNl: Int? = null
    var chkGpPfDsTypHp: Int? = null
    var chkGpPfDsTypGw: Int? = null
    var chkGpPfDsTypPw: Int? = null
    var chkGpPfDsTypDp: Int? = null

    /**
     * Like txtGpPfDsNo, txtGpPfCtlNo is stored apart from the chk CtlTyp fields, and nothing
     * checks one against the other.
     */
    var txtGpPfCtlNo: Int? = null
    var chkGpPfCtlTypCw: Int? = null
    var chkGpPfCtlTypBl: Int? = null
    var chkGpPfCtlTypBf: Int? = null
    var chkGpPfCtlTypGt: Int? = null
    var chkGpPfCtlTypOth: Int? = null

    var txtGpPfTotAwc: Int? = null
    var txtGpPfTotSch: Int? = null
    var txtGpPfTotHc: Int? = null
    var txtGpPfTotCt: Int? = null
    var txtGpPfTotPt: Int? = null

    /**
     * rec_dt stays a String; it is neither parsed nor formatted as a date anywhere in this class.
     */
    var rec_dt: String? = null

    /**
     * upld_stat is read and written like the other Int fields, so any status value survives a
     * round trip through the JSON constructor and toString.
     */
    var upld_stat: Int? = null

    /**
     * With this constructor every field stays null, so toString gives totPop and totHH as null
     * too, because both sums come out as 0.
     */
    constructor()

    /**
     * Each field gets its own new JsonParser and a key equal to its property name. What a missing
     * or wrongly typed key yields depends on JsonParser; this constructor only declares that a
     * JSONException can pass through. To add a field, update the property list, this constructor
     * and toString together, or the field will be dropped on one side of the round trip.
     */
    @Throws(JSONException::class)
    constructor(jsonData: JSONObject) {
        gp_code = JsonParser().getString(jsonData, "gp_code")
        prd_code = JsonParser().getString(jsonData, "prd_code")

        // The assignments do not depend on one another, so their order only matters for keeping
        // them easy to check against toString.
        txtGpPfMPop = JsonParser().getInt(jsonData, "txtGpPfMPop")
        txtGpPfFPop = JsonParser().getInt(jsonData, "txtGpPfFPop")
        txtGpPfWd = JsonParser().getInt(jsonData, "txtGpPfWd")
        txtGpPfGpMem = JsonParser().getInt(jsonData, "txtGpPfGpMem")
        txtGpPfHHGen = JsonParser().getInt(jsonData, "txtGpPfHHGen")
        txtGpPfHHSc = JsonParser().getInt(jsonData, "txtGpPfHHSc")
        txtGpPfHHSt = JsonParser().getInt(jsonData, "txtGpPfHHSt")
        txtGpPfHHMinor = JsonParser().getInt(jsonData, "txtGpPfHHMinor")
        txtGpPfHHOth = JsonParser().getInt(jsonData, "txtGpPfHHOth")
        txtGpPfHHBpl = JsonParser().getInt(jsonData, "txtGpPfHHBpl")
        txtGpPfHHApl = JsonParser().getInt(jsonData, "txtGpPfHHApl")
        txtGpPfGpHdNm = JsonParser().getString(jsonData, "txtGpPfGpHdNm")
        txtGpPfGpHdPh = JsonParser().getString(jsonData, "txtGpPfGpHdPh")
        txtGpPfGpHdDyNm = JsonParser().getString(jsonData, "txtGpPfGpHdDyNm")
        txtGpPfGpHdDyPh = JsonParser().getString(jsonData, "txtGpPfGpHdDyPh")
        txtGpPfGpPpNm = JsonParser().getString(jsonData, "txtGpPfGpPpNm")
        txtGpPfGpPpPh = JsonParser().getString(jsonData, "txtGpPfGpPpPh")
        txtGpPfGpGsNm = JsonParser().getString(jsonData, "txtGpPfGpGsNm")
        txtGpPfGpGsPh = JsonParser().getString(jsonData, "txtGpPfGpGsPh")
        txtGpPfGpTmpNm = JsonParser().getString(jsonData, "txtGpPfGpTmpNm")
        txtGpPfGpTmpPh = JsonParser().getString(jsonData, "txtGpPfGpTmpPh")

        // The area values are read in Int-then-String pairs, matching the property pairs and their
        // order in toString.
        txtGpPfAreaTot = JsonParser().getInt(jsonData, "txtGpPfAreaTot")
        cmbGpPfAreaTot = JsonParser().getString(jsonData, "cmbGpPfAreaTot")
        txtGpPfAreaNs = JsonParser().getInt(jsonData, "txtGpPfAreaNs")
        cmbGpPfAreaNs = JsonParser().getString(jsonData, "cmbGpPfAreaNs")
        txtGpPfAreaWl = JsonParser().getInt(jsonData, "txtGpPfAreaWl")
        cmbGpPfAreaWl = JsonParser().getString(jsonData, "cmbGpPfAreaWl")
        txtGpPfAreaHb = JsonParser().getInt(jsonData, "txtGpPfAreaHb")
        cmbGpPfAreaHb = JsonParser().getString(jsonData, "cmbGpPfAreaHb")
        txtGpPfAreaFa = JsonParser().getInt(jsonData, "txtGpPfAreaFa")
        cmbGpPfAreaFa = JsonParser().getString(jsonData, "cmbGpPfAreaFa")

        chkGpPfCropsJw = JsonParser().getInt(jsonData, "chkGpPfCropsJw")
        chkGpPfCropsWh = JsonParser().getInt(jsonData, "chkGpPfCropsWh")
        chkGpPfCropsRc = JsonParser().getInt(jsonData, "chkGpPfCropsRc")
        chkGpPfCropsCt = JsonParser().getInt(jsonData, "chkGpPfCropsCt")
        chkGpPfCropsSb = JsonParser().getInt(jsonData, "chkGpPfCropsSb")
        chkGpPfCropsSc = JsonParser().getInt(jsonData, "chkGpPfCropsSc")
        chkGpPfCropsOth = JsonParser().getInt(jsonData, "chkGpPfCropsOth")

        cmbGpPfCrd = JsonParser().getString(jsonData, "cmbGpPfCrd")
        txtGpPfDsNo = JsonParser().getInt(jsonData, "txtGpPfDsNo")
        chkGpPfDsTypPws = JsonParser().getInt(jsonData, "chkGpPfDsTypPws")
        chkGpPfDsTypTw = JsonParser().getInt(jsonData, "chkGpPfDsTypTw")
        chkGpPfDsTypPd = JsonParser().getInt(jsonData, "chkGpPfDsTypPd")
        chkGpPfDsTypRv = JsonParser().getInt(jsonData, "chkGpPfDsTypRv")
        chkGpPfDsTypNl = JsonParser().getInt(jsonData, "chkGpPfDsTypNl")
        chkGpPfDsTypHp = JsonParser().getInt(jsonData, "chkGpPfDsTypHp")
        chkGpPfDsTypGw = JsonParser().getInt(jsonData, "chkGpPfDsTypGw")
        chkGpPfDsTypPw = JsonParser().getInt(jsonData, "chkGpPfDsTypPw")
        chkGpPfDsTypDp = JsonParser().getInt(jsonData, "chkGpPfDsTypDp")

        txtGpPfCtlNo = JsonParser().getInt(jsonData, "txtGpPfCtlNo")
        chkGpPfCtlTypCw = JsonParser().getInt(jsonData, "chkGpPfCtlTypCw")
        chkGpPfCtlTypBl = JsonParser().getInt(jsonData, "chkGpPfCtlTypBl")
        chkGpPfCtlTypBf = JsonParser().getInt(jsonData, "chkGpPfCtlTypBf")
        chkGpPfCtlTypGt = JsonParser().getInt(jsonData, "chkGpPfCtlTypGt")
        chkGpPfCtlTypOth = JsonParser().getInt(jsonData, "chkGpPfCtlTypOth")

        txtGpPfTotAwc = JsonParser().getInt(jsonData, "txtGpPfTotAwc")
        txtGpPfTotSch = JsonParser().getInt(jsonData, "txtGpPfTotSch")
        txtGpPfTotHc = JsonParser().getInt(jsonData, "txtGpPfTotHc")
        txtGpPfTotCt = JsonParser().getInt(jsonData, "txtGpPfTotCt")
        txtGpPfTotPt = JsonParser().getInt(jsonData, "txtGpPfTotPt")

        rec_dt = JsonParser().getString(jsonData, "rec_dt")

        // upld_stat is read back from the input, so a record rebuilt from toString output keeps
        // its status rather than resetting it.
        upld_stat = JsonParser().getInt(jsonData, "upld_stat")
    }

    override fun toString(): String {
        // The text is built by plain concatenation: an opening brace, the first pair without a
        // separator, a ", " before every later pair, and a closing brace after totHH. If
        // getJsonValue renders each value as a JSON literal, a JSONObject made from this text can
        // be passed back to the second constructor, which reads every key except totPop and totHH.
        // Both derived values come from the current fields at call time.
        return "{\"gp_code\" : ${Utilities().getJsonValue(gp_code)}" +

                ", \"prd_code\" : ${Utilities().getJsonValue(prd_code)}" +

                ", \"txtGpPfMPop\" : ${Utilities().getJsonValue(txtGpPfMPop)}" +
                ", \"txtGpPfFPop\" : ${Utilities().getJsonValue(txtGpPfFPop)}" +
                ", \"txtGpPfWd\" : ${Utilities().getJsonValue(txtGpPfWd)}" +
                ", \"txtGpPfGpMem\" : ${Utilities().getJsonValue(txtGpPfGpMem)}" +
                ", \"txtGpPfHHGen\" : ${Utilities().getJsonValue(txtGpPfHHGen)}" +
                ", \"txtGpPfHHSc\" : ${Utilities().getJsonValue(txtGpPfHHSc)}" +
                ", \"txtGpPfHHSt\" : ${Utilities().getJsonValue(txtGpPfHHSt)}" +
                ", \"txtGpPfHHMinor\" : ${Utilities().getJsonValue(txtGpPfHHMinor)}" +
                ", \"txtGpPfHHOth\" : ${Utilities().getJsonValue(txtGpPfHHOth)}" +
                ", \"txtGpPfHHBpl\" : ${Utilities().getJsonValue(txtGpPfHHBpl)}" +
                ", \"txtGpPfHHApl\" : ${Utilities().getJsonValue(txtGpPfHHApl)}" +

                ", \"txtGpPfGpHdNm\" : ${Utilities().getJsonValue(txtGpPfGpHdNm)}" +
                ", \"txtGpPfGpHdPh\" : ${Utilities().getJsonValue(txtGpPfGpHdPh)}" +
                ", \"txtGpPfGpHdDyNm\" : ${Utilities().getJsonValue(txtGpPfGpHdDyNm)}" +
                ", \"txtGpPfGpHdDyPh\" : ${Utilities().getJsonValue(txtGpPfGpHdDyPh)}" +
                ", \"txtGpPfGpPpNm\" : ${Utilities().getJsonValue(txtGpPfGpPpNm)}" +
                ", \"txtGpPfGpPpPh\" : ${Utilities().getJsonValue(txtGpPfGpPpPh)}" +
                ", \"txtGpPfGpGsNm\" : ${Utilities().getJsonValue(txtGpPfGpGsNm)}" +
                ", \"txtGpPfGpGsPh\" : ${Utilities().getJsonValue(txtGpPfGpGsPh)}" +
                ", \"txtGpPfGpTmpNm\" : ${Utilities().getJsonValue(txtGpPfGpTmpNm)}" +
                ", \"txtGpPfGpTmpPh\" : ${Utilities().getJsonValue(txtGpPfGpTmpPh)}" +

                ", \"txtGpPfAreaTot\" : ${Utilities().getJsonValue(txtGpPfAreaTot)}" +
                ", \"cmbGpPfAreaTot\" : ${Utilities().getJsonValue(cmbGpPfAreaTot)}" +
                ", \"txtGpPfAreaNs\" : ${Utilities().getJsonValue(txtGpPfAreaNs)}" +
                ", \"cmbGpPfAreaNs\" : ${Utilities().getJsonValue(cmbGpPfAreaNs)}" +
                ", \"txtGpPfAreaWl\" : ${Utilities().getJsonValue(txtGpPfAreaWl)}" +
                ", \"cmbGpPfAreaWl\" : ${Utilities().getJsonValue(cmbGpPfAreaWl)}" +
                ", \"txtGpPfAreaHb\" : ${Utilities().getJsonValue(txtGpPfAreaHb)}" +
                ", \"cmbGpPfAreaHb\" : ${Utilities().getJsonValue(cmbGpPfAreaHb)}" +
                ", \"txtGpPfAreaFa\" : ${Utilities().getJsonValue(txtGpPfAreaFa)}" +
                ", \"cmbGpPfAreaFa\" : ${Utilities().getJsonValue(cmbGpPfAreaFa)}" +

                ", \"chkGpPfCropsJw\" : ${Utilities().getJsonValue(chkGpPfCropsJw)}" +
                ", \"chkGpPfCropsWh\" : ${Utilities().getJsonValue(chkGpPfCropsWh)}" +
                ", \"chkGpPfCropsRc\" : ${Utilities().getJsonValue(chkGpPfCropsRc)}" +
                ", \"chkGpPfCropsCt\" : ${Utilities().getJsonValue(chkGpPfCropsCt)}" +
                ", \"chkGpPfCropsSb\" : ${Utilities().getJsonValue(chkGpPfCropsSb)}" +
                ", \"chkGpPfCropsSc\" : ${Utilities().getJsonValue(chkGpPfCropsSc)}" +
                ", \"chkGpPfCropsOth\" : ${Utilities().getJsonValue(chkGpPfCropsOth)}" +

                ", \"cmbGpPfCrd\" : ${Utilities().getJsonValue(cmbGpPfCrd)}" +
                ", \"txtGpPfDsNo\" : ${Utilities().getJsonValue(txtGpPfDsNo)}" +
                ", \"chkGpPfDsTypPws\" : ${Utilities().getJsonValue(chkGpPfDsTypPws)}" +
                ", \"chkGpPfDsTypTw\" : ${Utilities().getJsonValue(chkGpPfDsTypTw)}" +
                ", \"chkGpPfDsTypPd\" : ${Utilities().getJsonValue(chkGpPfDsTypPd)}" +
                ", \"chkGpPfDsTypRv\" : ${Utilities().getJsonValue(chkGpPfDsTypRv)}" +
                ", \"chkGpPfDsTypNl\" : ${Utilities().getJsonValue(chkGpPfDsTypNl)}" +
                ", \"chkGpPfDsTypHp\" : ${Utilities().getJsonValue(chkGpPfDsTypHp)}" +
                ", \"chkGpPfDsTypGw\" : ${Utilities().getJsonValue(chkGpPfDsTypGw)}" +
                ", \"chkGpPfDsTypPw\" : ${Utilities().getJsonValue(chkGpPfDsTypPw)}" +
                ", \"chkGpPfDsTypDp\" : ${Utilities().getJsonValue(chkGpPfDsTypDp)}" +

                ", \"txtGpPfCtlNo\" : ${Utilities().getJsonValue(txtGpPfCtlNo)}" +
                ", \"chkGpPfCtlTypCw\" : ${Utilities().getJsonValue(chkGpPfCtlTypCw)}" +
                ", \"chkGpPfCtlTypBl\" : ${Utilities().getJsonValue(chkGpPfCtlTypBl)}" +
                ", \"chkGpPfCtlTypBf\" : ${Utilities().getJsonValue(chkGpPfCtlTypBf)}" +
                ", \"chkGpPfCtlTypGt\" : ${Utilities().getJsonValue(chkGpPfCtlTypGt)}" +
                ", \"chkGpPfCtlTypOth\" : ${Utilities().getJsonValue(chkGpPfCtlTypOth)}" +

                ", \"txtGpPfTotAwc\" : ${Utilities().getJsonValue(txtGpPfTotAwc)}" +
                ", \"txtGpPfTotSch\" : ${Utilities().getJsonValue(txtGpPfTotSch)}" +
                ", \"txtGpPfTotHc\" : ${Utilities().getJsonValue(txtGpPfTotHc)}" +
                ", \"txtGpPfTotCt\" : ${Utilities().getJsonValue(txtGpPfTotCt)}" +
                ", \"txtGpPfTotPt\" : ${Utilities().getJsonValue(txtGpPfTotPt)}" +

                ", \"rec_dt\" : ${Utilities().getJsonValue(rec_dt)}" +

                ", \"upld_stat\" : ${Utilities().getJsonValue(upld_stat)}" +

                ", \"totPop\" : ${Utilities().getJsonValue(getTotPop())}" +
                ", \"totHH\" : ${Utilities().getJsonValue(getHHPop())}" +
                "}"
    }

    // Sum of male and female population; null when the sum is zero
    private fun getTotPop(): Int? {
        // A null field counts as 0. For example, txtGpPfMPop 120 and txtGpPfFPop null give 120.
        var total: Int = txtGpPfMPop ?: 0
        total += txtGpPfFPop ?: 0
        // Returning null for a zero sum means two fields set to 0 come out the same as two null
        // fields.
        return if (total == 0) null else total
    }

    // Sum of households over all categories; null when the sum is zero
    private fun getHHPop(): Int? {
        // Only the five categories Gen, Sc, St, Minor and Oth are added, while txtGpPfHHBpl and
        // txtGpPfHHApl are not. For example, Gen 40, Sc 10, St null, Minor 5, Oth 0 and Bpl 30
        // give 55.
        var total: Int = txtGpPfHHGen ?: 0
        total += txtGpPfHHSc ?: 0
        total += txtGpPfHHSt ?: 0
        total += txtGpPfHHMinor ?: 0
        total += txtGpPfHHOth ?: 0
        // As in getTotPop, a total of 0 turns into null, so totHH cannot tell explicit zeros from
        // unset fields.
        return if (total == 0) null else total
    }
}
