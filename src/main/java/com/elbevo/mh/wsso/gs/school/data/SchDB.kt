/*
 * Reads and writes school records in two SQLite tables through SqliteDB: mst_inst rows of type
 * "SCH" grouped by gp_code, and info_sch detail rows keyed by the pair prd_code and sch_code. Each
 * method opens its own writable database, runs one query or statement, and closes what it opened
 * before returning, so no connection or cursor outlives a call. Values move between the bean
 * objects and table columns by matching column names one at a time, with reads going through the
 * Utilities cursor helpers. Detail rows can be looked up, inserted, or updated by their key pair,
 * counted per prd_code by upld_stat, and deleted in bulk per prd_code.
 */
package com.elbevo.mh.wsso.gs.school.data

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.school.bean.SchDetailInfo
import com.elbevo.mh.wsso.gs.school.bean.SchMasterInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities

import java.util.ArrayList

/**
 * Keeps only the context; every method builds a fresh SqliteDB from it, so there is no cached
 * database handle to manage between calls.
 */
class SchDB (private val context: Context){

    // get details of the school
    fun getSchMstInfo(gpCode: String): ArrayList<SchMasterInfo>{
        val list = ArrayList<SchMasterInfo>()
        val dbGS = SqliteDB(context).writableDatabase
        // The type is bound as the fixed value "SCH", so rows of any other inst_typ under the same
        // gp_code are excluded, and the list comes back sorted by inst_nm.
        val cursor = dbGS.rawQuery("SELECT * FROM mst_inst WHERE gp_code = ? AND inst_typ = ? ORDER BY inst_nm", arrayOf(gpCode, "SCH"))
        // When nothing matches, moveToFirst returns false, the loop is skipped, and an empty list
        // is returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                val obj = SchMasterInfo()
                // Taken from the argument instead of the cursor; the WHERE clause guarantees every
                // returned row has this gp_code anyway.
                obj.gp_code = gpCode
                obj.inst_code = Utilities().getDBValueString(cursor, "inst_code")
                obj.inst_nm = Utilities().getDBValueString(cursor, "inst_nm")
                obj.inst_lat = Utilities().getDBValueString(cursor, "inst_lat")
                obj.inst_long = Utilities().getDBValueString(cursor,"inst_long")
                obj.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                obj.upld_stat = Utilities().getDBValueInt(cursor,"upld_stat")

                list.add(obj)
            } while (cursor.moveToNext())
        }
        cursor.close()
        dbGS.close()

        return list
    }

    //add school details
    fun addSchMstInfo(schMstInfo: SchMasterInfo): Int {
        // The columns mirror those read by getSchMstInfo plus inst_typ; a row is only returned
        // later by getSchMstInfo if inst_typ holds "SCH".
        val cv = ContentValues()
        cv.put("gp_code", schMstInfo.gp_code)
        cv.put("inst_typ", schMstInfo.inst_typ)
        cv.put("inst_code", schMstInfo.inst_code)
        cv.put("inst_nm",schMstInfo.inst_nm)
        cv.put("inst_lat", schMstInfo.inst_lat)
        cv.put("inst_long", schMstInfo.inst_long)
        cv.put("rec_dt", schMstInfo.rec_dt)
        cv.put("upld_stat", schMstInfo.upld_stat)
        val dbGS = SqliteDB(context).writableDatabase
        val rowId = dbGS.insert("mst_inst", null, cv)
        dbGS.close()
        // SQLiteDatabase.insert gives a Long row id, or -1 on failure, narrowed here to Int; a
        // failed insert therefore returns -1.
        return rowId.toInt()
    }

    // number of school detail records for the given prdCode with upld_stat = 1
    fun getDataCount(prdCode: String):String{
        var dataCount = 0
        val db = SqliteDB(context).writableDatabase
        // An aggregate count always yields exactly one row, even when no record matches, so the
        // cursor has a row to read. Only rows whose upld_stat is 1 are counted.
        val cursor = db.rawQuery("SELECT count(sch_code) as tot_data FROM info_sch WHERE prd_code = ? AND upld_stat = ?",
                arrayOf(prdCode, "1"))
        if (cursor.moveToFirst()) {
            // The non-null assertion relies on the single count row; with no matching records the
            // value is 0, not null.
            dataCount = Utilities().getDBValueInt(cursor,"tot_data")!!
        }
        cursor.close()
        db.close()

        // Returned as text, e.g. three matching rows give "3" and none give "0".
        return dataCount.toString()
    }

    // get school details information
    fun getSchDtlInfo(schCode: String, prdCode: String): SchDetailInfo? {
        // Stays null unless a row matches both codes, so a null result means no detail record
        // exists for the pair.
        var schDtlObj: SchDetailInfo? = null
        val dbGS = SqliteDB(context).writableDatabase
        val cursor = dbGS.rawQuery("SELECT * FROM info_sch WHERE prd_code = ? AND sch_code = ?",
                arrayOf(prdCode, schCode))
        if (cursor.moveToFirst()) {
            // Each pass creates a new object, so if several rows share the key pair, only the last
            // row read is returned.
            do {
                schDtlObj = SchDetailInfo()
                // Both key fields are copied from the arguments, which the WHERE clause guarantees
                // match the row.
                schDtlObj.prd_code = prdCode
                schDtlObj.sch_code = schCode
                schDtlObj.cmbSchDtlTyp = Utilities().getDBValueString(cursor, "cmbSchDtlTyp")
                schDtlObj.cmbSchDtlLvl = Utilities().getDBValueString(cursor, "cmbSchDtlLvl")
                // Columns named with the txt prefix are read as integers, while cmb columns are
                // read as strings; the same split applies in the insert and update maps below.
                schDtlObj.txtSchDtlBStd = Utilities().getDBValueInt(cursor, "txtSchDtlBStd")
                schDtlObj.txtSchDtlGStd = Utilities().getDBValueInt(cursor, "txtSchDtlGStd")
                schDtlObj.cmbSchDtlBToiAvail = Utilities().getDBValueString(cursor,"cmbSchDtlBToiAvail")
                schDtlObj.txtSchDtlBUriIn = Utilities().getDBValueInt(cursor,"txtSchDtlBUriIn")
                schDtlObj.txtSchDtlBUriDf = Utilities().getDBValueInt(cursor,"txtSchDtlBUriDf")
                schDtlObj.txtSchDtlBUriMr = Utilities().getDBValueInt(cursor,"txtSchDtlBUriMr")
                schDtlObj.cmbSchDtlGToiAvail = Utilities().getDBValueString(cursor,"cmbSchDtlGToiAvail")
                schDtlObj.txtSchDtlGUriIn = Utilities().getDBValueInt(cursor,"txtSchDtlGUriIn")
                schDtlObj.txtSchDtlGUriDf = Utilities().getDBValueInt(cursor,"txtSchDtlGUriDf")
                schDtlObj.txtSchDtlGUriMr = Utilities().getDBValueInt(cursor,"txtSchDtlGUriMr")
                schDtlObj.cmbSchDtlDToiAvail = Utilities().getDBValueString(cursor,"cmbSchDtlDToiAvail")
                schDtlObj.txtSchDtlDUriIn = Utilities().getDBValueInt(cursor,"txtSchDtlDUriIn")
                schDtlObj.txtSchDtlDUriDf = Utilities().getDBValueInt(cursor,"txtSchDtlDUriDf")
                schDtlObj.txtSchDtlDUriMr = Utilities().getDBValueInt(cursor,"txtSchDtlDUriMr")
                schDtlObj.cmbSchDtlDwAvail = Utilities().getDBValueString(cursor,"cmbSchDtlDwAvail")
                schDtlObj.cmbSchDtlOwAvail = Utilities().getDBValueString(cursor,"cmbSchDtlOwAvail")
                schDtlObj.cmbSchDtlHwWtWtr = Utilities().getDBValueString(cursor,"cmbSchDtlHwWtWtr")
                schDtlObj.cmbSchDtlWwMgmt = Utilities().getDBValueString(cursor,"cmbSchDtlWwMgmt")
                schDtlObj.cmbSchDtlSwMgmt = Utilities().getDBValueString(cursor,"cmbSchDtlSwMgmt")
                schDtlObj.cmbSchDtlMhmMgmt = Utilities().getDBValueString(cursor,"cmbSchDtlMhmMgmt")
                schDtlObj.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                schDtlObj.upld_stat = Utilities().getDBValueInt(cursor,"upld_stat")
            } while (cursor.moveToNext())
        }
        cursor.close()
        dbGS.close()
        return schDtlObj
    }

    // add school details information
    fun addSchDtlInfo(schDetailInfo: SchDetailInfo): Int {
        // Column names here must stay identical to those read in getSchDtlInfo and written in
        // updateSchDtlInfo; renaming a column means changing all three methods.
        val cv = ContentValues()
        cv.put("prd_code", schDetailInfo.prd_code)
        cv.put("sch_code", schDetailInfo.sch_code)
        cv.put("cmbSchDtlTyp", schDetailInfo.cmbSchDtlTyp)
        cv.put("cmbSchDtlLvl", schDetailInfo.cmbSchDtlLvl)
        cv.put("txtSchDtlBStd", schDetailInfo.txtSchDtlBStd)
        cv.put("txtSchDtlGStd", schDetailInfo.txtSchDtlGStd)
        cv.put("cmbSchDtlBToiAvail", schDetailInfo.cmbSchDtlBToiAvail)
        cv.put("txtSchDtlBUriIn", schDetailInfo.txtSchDtlBUriIn)
        cv.put("txtSchDtlBUriDf", schDetailInfo.txtSchDtlBUriDf)
        cv.put("txtSchDtlBUriMr", schDetailInfo.txtSchDtlBUriMr)
        cv.put("cmbSchDtlGToiAvail", schDetailInfo.cmbSchDtlGToiAvail)
        cv.put("txtSchDtlGUriIn", schDetailInfo.txtSchDtlGUriIn)
        cv.put("txtSchDtlGUriDf", schDetailInfo.txtSchDtlGUriDf)
        cv.put("txtSchDtlGUriMr", schDetailInfo.txtSchDtlGUriMr)
        cv.put("cmbSchDtlDToiAvail", schDetailInfo.cmbSchDtlDToiAvail)
        cv.put("txtSchDtlDUriIn", schDetailInfo.txtSchDtlDUriIn)
        cv.put("txtSchDtlDUriDf", schDetailInfo.txtSchDtlDUriDf)
        cv.put("txtSchDtlDUriMr", schDetailInfo.txtSchDtlDUriMr)
        cv.put("cmbSchDtlDwAvail", schDetailInfo.cmbSchDtlDwAvail)
        cv.put("cmbSchDtlOwAvail", schDetailInfo.cmbSchDtlOwAvail)
        cv.put("cmbSchDtlHwWtWtr", schDetailInfo.cmbSchDtlHwWtWtr)
        cv.put("cmbSchDtlWwMgmt", schDetailInfo.cmbSchDtlWwMgmt)
        cv.put("cmbSchDtlSwMgmt", schDetailInfo.cmbSchDtlSwMgmt)
        cv.put("cmbSchDtlMhmMgmt", schDetailInfo.cmbSchDtlMhmMgmt)
        cv.put("rec_dt", schDetailInfo.rec_dt)
        cv.put("upld_stat", schDetailInfo.upld_stat)
        val dbGS = SqliteDB(context).writableDatabase
        val rowId = dbGS.insert("info_sch", null, cv)
        dbGS.close()
        // Returns the new row id narrowed to Int, or -1 when the insert fails.
        return rowId.toInt()
    }

    // update school details information
    fun updateSchDtlInfo(schDetailInfo: SchDetailInfo): Int {
        // Same columns as the insert except prd_code and sch_code, which serve only as the row
        // selector in the WHERE clause and are never changed.
        val cv = ContentValues()
        cv.put("cmbSchDtlTyp", schDetailInfo.cmbSchDtlTyp)
        cv.put("cmbSchDtlLvl", schDetailInfo.cmbSchDtlLvl)
        cv.put("txtSchDtlBStd", schDetailInfo.txtSchDtlBStd)
        cv.put("txtSchDtlGStd", schDetailInfo.txtSchDtlGStd)
        cv.put("cmbSchDtlBToiAvail", schDetailInfo.cmbSchDtlBToiAvail)
        cv.put("txtSchDtlBUriIn", schDetailInfo.txtSchDtlBUriIn)
        cv.put("txtSchDtlBUriDf", schDetailInfo.txtSchDtlBUriDf)
        cv.put("txtSchDtlBUriMr", schDetailInfo.txtSchDtlBUriMr)
        cv.put("cmbSchDtlGToiAvail", schDetailInfo.cmbSchDtlGToiAvail)
        cv.put("txtSchDtlGUriIn", schDetailInfo.txtSchDtlGUriIn)
        cv.put("txtSchDtlGUriDf", schDetailInfo.txtSchDtlGUriDf)
        cv.put("txtSchDtlGUriMr", schDetailInfo.txtSchDtlGUriMr)
        cv.put("cmbSchDtlDToiAvail", schDetailInfo.cmbSchDtlDToiAvail)
        cv.put("txtSchDtlDUriIn", schDetailInfo.txtSchDtlDUriIn)
        cv.put("txtSchDtlDUriDf", schDetailInfo.txtSchDtlDUriDf)
        cv.put("txtSchDtlDUriMr", schDetailInfo.txtSchDtlDUriMr)
        cv.put("cmbSchDtlDwAvail", schDetailInfo.cmbSchDtlDwAvail)
        cv.put("cmbSchDtlOwAvail", schDetailInfo.cmbSchDtlOwAvail)
        cv.put("cmbSchDtlHwWtWtr", schDetailInfo.cmbSchDtlHwWtWtr)
        cv.put("cmbSchDtlWwMgmt", schDetailInfo.cmbSchDtlWwMgmt)
        cv.put("cmbSchDtlSwMgmt", schDetailInfo.cmbSchDtlSwMgmt)
        cv.put("cmbSchDtlMhmMgmt", schDetailInfo.cmbSchDtlMhmMgmt)
        cv.put("rec_dt", schDetailInfo.rec_dt)
        cv.put("upld_stat", schDetailInfo.upld_stat)
        val dbGS = SqliteDB(context).writableDatabase
        // The result is the number of rows changed; 0 means no record exists for the pair. The
        // also block closes the database after the count has been taken.
        return dbGS.update("info_sch", cv, "prd_code = ? AND sch_code = ?", arrayOf(schDetailInfo.prd_code, schDetailInfo.sch_code)).also { dbGS.close() }
    }

    // delete school details information
    fun deleteSchDtlInfo(prdCode: String){
        val db = SqliteDB(context).writableDatabase
        // Any exception from the delete is caught and dropped, so the caller gets no signal of
        // failure, while the finally block closes the database in both cases.
        try {
            // Removes every detail row for the prd_code, whatever its sch_code or upld_stat.
            db.execSQL("DELETE FROM info_sch WHERE prd_code = ?", arrayOf<String>(prdCode))
        } catch (ex: Exception) {
        } finally {
            db.close()
        }
    }
}
