/*
 * Holds one school detail record as nullable fields. The fields are filled either by assignment
 * after the empty constructor or all at once from a JSONObject. The JSON constructor reads each
 * field under its own name through a fresh JsonParser. toString writes the fields back under the
 * same names and in the same order as a JSON-shaped string, with each value passed through
 * Utilities.getJsonValue. It appends one extra key, totSchStdnt, which getStdntTot derives from
 * the two student counts.
 */
package com.elbevo.mh.wsso.gs.school.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities
import org.json.JSONException
import org.json.JSONObject

/**
 * The empty primary constructor leaves every field null, so a record built by hand carries only
 * the fields the caller assigns before toString is called.
 */
class SchDetailInfo (){
    var prd_code:String? = null
    var sch_code:String? = null

    /**
     * String fields prefixed cmb are read with getString and Int fields prefixed txt with getInt
     * in the JSON constructor, so each key's parser method follows the field's declared type.
     */
    var cmbSchDtlTyp:String? = null
    var cmbSchDtlLvl:String? = null
    /**
     * These two counts are the only inputs to getStdntTot, which treats a null count as zero.
     */
    var txtSchDtlBStd:Int? = null
    var txtSchDtlGStd:Int? = null

    /**
     * The B, G and D groups share one shape: one String read with getString, then three Ints read
     * and written in the order In, Df, Mr.
     */
    var cmbSchDtlBToiAvail:String? = null
    var txtSchDtlBUriIn:Int? = null
    var txtSchDtlBUriDf:Int? = null
    var txtSchDtlBUriMr:Int? = null

    var cmbSchDtlGToiAvail:String? = null
    var txtSchDtlGUriIn:Int? = null
    var txtSchDtlGUriDf:Int? = null
    var txtSchDtlGUriMr:Int? = null

    var cmbSchDtlDToiAvail:String? = null
    var txtSchDtlDUriIn:Int? = null
    var txtSchDtlDUriDf:Int? = null
    var txtSchDtlDUriMr:Int? = null

    var cmbSchDtlDwAvail:String? = null
    var cmbSchDtlOwAvail:String? = null
    var cmbSchDtlHwWtWtr:String? = null
    var cmbSchDtlWwMgmt:String? = null
    var cmbSchDtlSwMgmt:String? = null
    var cmbSchDtlMhmMgmt:String? = null
    /**
     * rec_dt and upld_stat are only stored and passed through; nothing in this class derives or
     * checks them.
     */
    var rec_dt:String? = null
    var upld_stat:Int? = null

    @Throws(JSONException::class)
    constructor(jsonData: JSONObject): this() {
        this.prd_code = JsonParser().getString(jsonData, "prd_code")
        this.sch_code     = JsonParser().getString(jsonData, "sch_code")
        this.cmbSchDtlTyp = JsonParser().getString(jsonData, "cmbSchDtlTyp")
        this.cmbSchDtlLvl = JsonParser().getString(jsonData, "cmbSchDtlLvl")

        this.txtSchDtlBStd = JsonParser().getInt(jsonData, "txtSchDtlBStd")
        this.txtSchDtlGStd = JsonParser().getInt(jsonData, "txtSchDtlGStd")
        this.cmbSchDtlBToiAvail = JsonParser().getString(jsonData, "cmbSchDtlBToiAvail")
        this.txtSchDtlBUriIn = JsonParser().getInt(jsonData, "txtSchDtlBUriIn")

        this.txtSchDtlBUriDf = JsonParser().getInt(jsonData, "txtSchDtlBUriDf")
        this.txtSchDtlBUriMr = JsonParser().getInt(jsonData, "txtSchDtlBUriMr")
        this.cmbSchDtlGToiAvail = JsonParser().getString(jsonData, "cmbSchDtlGToiAvail")
        this.txtSchDtlGUriIn = JsonParser().getInt(jsonData, "txtSchDtlGUriIn")

        this.txtSchDtlGUriDf = JsonParser().getInt(jsonData, "txtSchDtlGUriDf")
        this.txtSchDtlGUriMr = JsonParser().getInt(jsonData, "txtSchDtlGUriMr")
        this.cmbSchDtlDToiAvail = JsonParser().getString(jsonData, "cmbSchDtlDToiAvail")
        this.txtSchDtlDUriIn = JsonParser().getInt(jsonData, "txtSchDtlDUriIn")

        this.txtSchDtlDUriDf = JsonParser().getInt(jsonData, "txtSchDtlDUriDf")
        this.txtSchDtlDUriMr = JsonParser().getInt(jsonData, "txtSchDtlDUriMr")
        this.cmbSchDtlDwAvail = JsonParser().getString(jsonData, "cmbSchDtlDwAvail")
        this.cmbSchDtlOwAvail = JsonParser().getString(jsonData, "cmbSchDtlOwAvail")

        this.cmbSchDtlHwWtWtr = JsonParser().getString(jsonData, "cmbSchDtlHwWtWtr")
        this.cmbSchDtlWwMgmt = JsonParser().getString(jsonData, "cmbSchDtlWwMgmt")
        this.cmbSchDtlSwMgmt = JsonParser().getString(jsonData, "cmbSchDtlSwMgmt")
        this.cmbSchDtlMhmMgmt = JsonParser().getString(jsonData, "cmbSchDtlMhmMgmt")

        this.rec_dt     = JsonParser().getString(jsonData, "rec_dt")
        this.upld_stat  = JsonParser().getInt(jsonData, "upld_stat")
    }

    override fun toString(): String {
        // Builds the text by plain string concatenation, so no escaping happens here beyond
        // whatever getJsonValue applies. The final totSchStdnt value is recomputed from the
        // current counts on every call rather than stored.
        return "{\"prd_code\" : "+Utilities().getJsonValue(prd_code)+
                ", \"sch_code\" : "+Utilities().getJsonValue(sch_code)+
                ", \"cmbSchDtlTyp\" : "+Utilities().getJsonValue(cmbSchDtlTyp)+
                ", \"cmbSchDtlLvl\" : "+Utilities().getJsonValue(cmbSchDtlLvl)+

                ", \"txtSchDtlBStd\" : "+Utilities().getJsonValue(txtSchDtlBStd)+
                ", \"txtSchDtlGStd\" : "+Utilities().getJsonValue(txtSchDtlGStd)+
                ", \"cmbSchDtlBToiAvail\" : "+Utilities().getJsonValue(cmbSchDtlBToiAvail)+
                ", \"txtSchDtlBUriIn\" : "+Utilities().getJsonValue(txtSchDtlBUriIn)+

                ", \"txtSchDtlBUriDf\" : "+Utilities().getJsonValue(txtSchDtlBUriDf)+
                ", \"txtSchDtlBUriMr\" : "+Utilities().getJsonValue(txtSchDtlBUriMr)+
                ", \"cmbSchDtlGToiAvail\" : "+Utilities().getJsonValue(cmbSchDtlGToiAvail)+
                ", \"txtSchDtlGUriIn\" : "+Utilities().getJsonValue(txtSchDtlGUriIn)+

                ", \"txtSchDtlGUriDf\" : "+Utilities().getJsonValue(txtSchDtlGUriDf)+
                ", \"txtSchDtlGUriMr\" : "+Utilities().getJsonValue(txtSchDtlGUriMr)+
                ", \"cmbSchDtlDToiAvail\" : "+Utilities().getJsonValue(cmbSchDtlDToiAvail)+
                ", \"txtSchDtlDUriIn\" : "+Utilities().getJsonValue(txtSchDtlDUriIn)+

                ", \"txtSchDtlDUriDf\" : "+Utilities().getJsonValue(txtSchDtlDUriDf)+
                ", \"txtSchDtlDUriMr\" : "+Utilities().getJsonValue(txtSchDtlDUriMr)+
                ", \"cmbSchDtlDwAvail\" : "+Utilities().getJsonValue(cmbSchDtlDwAvail)+
                ", \"cmbSchDtlOwAvail\" : "+Utilities().getJsonValue(cmbSchDtlOwAvail)+

                ", \"cmbSchDtlHwWtWtr\" : "+Utilities().getJsonValue(cmbSchDtlHwWtWtr)+
                ", \"cmbSchDtlWwMgmt\" : "+Utilities().getJsonValue(cmbSchDtlWwMgmt)+
                ", \"cmbSchDtlSwMgmt\" : "+Utilities().getJsonValue(cmbSchDtlSwMgmt)+
                ", \"cmbSchDtlMhmMgmt\" : "+Utilities().getJsonValue(cmbSchDtlMhmMgmt)+

                ", \"rec_dt\" : "+Utilities().getJsonValue(rec_dt)+
                ", \"upld_stat\" : "+Utilities().getJsonValue(upld_stat)+
                ", \"totSchStdnt\" : "+Utilities().getJsonValue(getStdntTot())+"}"
    }

    // Sum of boys and girls; null when the total is zero
    private fun getStdntTot():Int?{
        // Missing counts become 0 before summing. For example, B null and G 12 gives 12, B 7 and G
        // 5 gives 12, and B 5 with G -5 also sums to 0 and yields null.
        val bStd = (txtSchDtlBStd?:0)
        val gStd = (txtSchDtlGStd?:0)
        return if((bStd+gStd)==0) null else bStd+gStd
    }
}
