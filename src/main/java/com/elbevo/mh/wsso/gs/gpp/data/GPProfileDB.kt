/*
 * Reads and writes one GP profile record per gp_code and prd_code pair in the local SQLite table
 * info_gp_profile, copying each column to and from the field of GPProfileInfo with the same name.
 * Each method builds a new SqliteDB helper, opens a writable database and closes it before it
 * returns normally, so no connection is kept between calls. Reads use rawQuery with bound
 * parameters and the Utilities getters, while insert and update build ContentValues with the same
 * column list, except that update leaves out the two key columns. Apart from the profile table,
 * the class can set a status on the mst_prd row for the same key pair and can sum the pending
 * totals in info_gp_upload to tell whether an upload is still waiting.
 */
package com.elbevo.mh.wsso.gs.gpp.data

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.gpp.bean.GPProfileInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities

/**==================================================================================================
ทำหน้าที่ เกี่ยวกับ DML สำหรับข้อมูลหลัก
====================================================================================================*/

class GPProfileDB(private val context: Context) {

    // ---------------------------------------------------------------------------------------------
    // ตรวจสอบ ว่ามีข้อมูลใน sqlite มั้ย ตาม gp_code และ prd_code ถ้ามี เอาค่าไปทั้งหมดที่ return ,ถ้าไม่มี return null
    // ---------------------------------------------------------------------------------------------
    fun getGPProfileInfo(gpCode:String, prdCode:String): GPProfileInfo? {
        // Stays null unless the query returns a row, so a null result is how callers tell that no
        // profile exists yet for this gp_code and prd_code.
        var gpProfileInfo: GPProfileInfo? = null
        val dbHandler = SqliteDB(context)
        // Both keys are bound as ? parameters and passed in the argument array, not joined into
        // the SQL text, so quotes in a code cannot change the query.
        val sqlQuery =
               "SELECT * " +
               " FROM info_gp_profile" +
               " WHERE gp_code = ?" +
                " AND prd_code = ?"
        // A writable handle is opened even though this method only reads; it is closed at the end,
        // after the cursor.
        val db = dbHandler.writableDatabase
        val cursor = db.rawQuery(sqlQuery, arrayOf(gpCode, prdCode))

        // moveToFirst returns false for an empty result, which skips the loop and leaves the
        // result null.
        if (cursor.moveToFirst()) {
            // Each pass creates a new object, so if several rows match the same pair, the returned
            // object holds only the values of the last row read.
            do {
                // ประกาศอ๊อบเจ็ค
                gpProfileInfo = GPProfileInfo()

                // ข้อมูลหลัก
                gpProfileInfo.gp_code = gpCode
                // The keys are copied from the arguments, not read from the cursor; the WHERE
                // clause matches them exactly, so the values are equal.
                gpProfileInfo.prd_code = prdCode

                // ข้อมูล
                gpProfileInfo.txtGpPfMPop = Utilities().getDBValueInt(cursor,"txtGpPfMPop")
                gpProfileInfo.txtGpPfFPop = Utilities().getDBValueInt(cursor,"txtGpPfFPop")
                gpProfileInfo.txtGpPfWd = Utilities().getDBValueInt(cursor,"txtGpPfWd")
                gpProfileInfo.txtGpPfGpMem = Utilities().getDBValueInt(cursor,"txtGpPfGpMem")
                gpProfileInfo.txtGpPfHHGen = Utilities().getDBValueInt(cursor,"txtGpPfHHGen")
                gpProfileInfo.txtGpPfHHSc = Utilities().getDBValueInt(cursor,"txtGpPfHHSc")
                gpProfileInfo.txtGpPfHHSt = Utilities().getDBValueInt(cursor,"txtGpPfHHSt")
                gpProfileInfo.txtGpPfHHMinor = Utilities().getDBValueInt(cursor,"txtGpPfHHMinor")
                gpProfileInfo.txtGpPfHHOth = Utilities().getDBValueInt(cursor,"txtGpPfHHOth")
                gpProfileInfo.txtGpPfHHBpl = Utilities().getDBValueInt(cursor,"txtGpPfHHBpl")
                gpProfileInfo.txtGpPfHHApl = Utilities().getDBValueInt(cursor,"txtGpPfHHApl")
                gpProfileInfo.txtGpPfGpHdNm = Utilities().getDBValueString(cursor,"txtGpPfGpHdNm")
                gpProfileInfo.txtGpPfGpHdPh = Utilities().getDBValueString(cursor,"txtGpPfGpHdPh")
                gpProfileInfo.txtGpPfGpHdDyNm = Utilities().getDBValueString(cursor,"txtGpPfGpHdDyNm")
                gpProfileInfo.txtGpPfGpHdDyPh = Utilities().getDBValueString(cursor,"txtGpPfGpHdDyPh")
                gpProfileInfo.txtGpPfGpPpNm = Utilities().getDBValueString(cursor,"txtGpPfGpPpNm")
                gpProfileInfo.txtGpPfGpPpPh = Utilities().getDBValueString(cursor,"txtGpPfGpPpPh")
                gpProfileInfo.txtGpPfGpGsNm = Utilities().getDBValueString(cursor,"txtGpPfGpGsNm")
                gpProfileInfo.txtGpPfGpGsPh = Utilities().getDBValueString(cursor,"txtGpPfGpGsPh")
                gpProfileInfo.txtGpPfGpTmpNm = Utilities().getDBValueString(cursor,"txtGpPfGpTmpNm")
                gpProfileInfo.txtGpPfGpTmpPh = Utilities().getDBValueString(cursor,"txtGpPfGpTmpPh")
                // Each txtGpPfArea column is read as Int, and the cmbGpPfArea column next to it is
                // read as String, so the two halves of each pair have different types in the bean.
                gpProfileInfo.txtGpPfAreaTot = Utilities().getDBValueInt(cursor,"txtGpPfAreaTot")
                gpProfileInfo.cmbGpPfAreaTot = Utilities().getDBValueString(cursor,"cmbGpPfAreaTot")
                gpProfileInfo.txtGpPfAreaNs = Utilities().getDBValueInt(cursor,"txtGpPfAreaNs")
                gpProfileInfo.cmbGpPfAreaNs = Utilities().getDBValueString(cursor,"cmbGpPfAreaNs")
                gpProfileInfo.txtGpPfAreaWl = Utilities().getDBValueInt(cursor,"txtGpPfAreaWl")
                gpProfileInfo.cmbGpPfAreaWl = Utilities().getDBValueString(cursor,"cmbGpPfAreaWl")
                gpProfileInfo.txtGpPfAreaHb = Utilities().getDBValueInt(cursor,"txtGpPfAreaHb")
                gpProfileInfo.cmbGpPfAreaHb = Utilities().getDBValueString(cursor,"cmbGpPfAreaHb")
                gpProfileInfo.txtGpPfAreaFa = Utilities().getDBValueInt(cursor,"txtGpPfAreaFa")
                gpProfileInfo.cmbGpPfAreaFa = Utilities().getDBValueString(cursor,"cmbGpPfAreaFa")
                // The chk columns are read as Int, like the counts around them, so they hold
                // whatever integer addGPProfileInfo or updateGPProfileInfo last stored for that
                // field.
                gpProfileInfo.chkGpPfCropsJw = Utilities().getDBValueInt(cursor,"chkGpPfCropsJw")
                gpProfileInfo.chkGpPfCropsWh = Utilities().getDBValueInt(cursor,"chkGpPfCropsWh")
                gpProfileInfo.chkGpPfCropsRc = Utilities().getDBValueInt(cursor,"chkGpPfCropsRc")
                gpProfileInfo.chkGpPfCropsCt = Utilities().getDBValueInt(cursor,"chkGpPfCropsCt")
                gpProfileInfo.chkGpPfCropsSb = Utilities().getDBValueInt(cursor,"chkGpPfCropsSb")
                gpProfileInfo.chkGpPfCropsSc = Utilities().getDBValueInt(cursor,"chkGpPfCropsSc")
                gpProfileInfo.chkGpPfCropsOth = Utilities().getDBValueInt(cursor,"chkGpPfCropsOth")
                gpProfileInfo.cmbGpPfCrd = Utilities().getDBValueString(cursor,"cmbGpPfCrd")
                gpProfileInfo.txtGpPfDsNo = Utilities().getDBValueInt(cursor,"txtGpPfDsNo")
                gpProfileInfo.chkGpPfDsTypPws = Utilities().getDBValueInt(cursor,"chkGpPfDsTypPws")
                gpProfileInfo.chkGpPfDsTypTw = Utilities().getDBValueInt(cursor,"chkGpPfDsTypTw")
                gpProfileInfo.chkGpPfDsTypPd = Utilities().getDBValueInt(cursor,"chkGpPfDsTypPd")
                gpProfileInfo.chkGpPfDsTypRv = Utilities().getDBValueInt(cursor,"chkGpPfDsTypRv")
                gpProfileInfo.chkGpPfDsTypNl = Utilities().getDBValueInt(cursor,"chkGpPfDsTypNl")
                gpProfileInfo.chkGpPfDsTypHp = Utilities().getDBValueInt(cursor,"chkGpPfDsTypHp")
                gpProfileInfo.chkGpPfDsTypGw = Utilities().getDBValueInt(cursor,"chkGpPfDsTypGw")
                gpProfileInfo.chkGpPfDsTypPw = Utilities().getDBValueInt(cursor,"chkGpPfDsTypPw")
                gpProfileInfo.chkGpPfDsTypDp = Utilities().getDBValueInt(cursor,"chkGpPfDsTypDp")
                gpProfileInfo.txtGpPfCtlNo = Utilities().getDBValueInt(cursor,"txtGpPfCtlNo")
                gpProfileInfo.chkGpPfCtlTypCw = Utilities().getDBValueInt(cursor,"chkGpPfCtlTypCw")
                gpProfileInfo.chkGpPfCtlTypBl = Utilities().getDBValueInt(cursor,"chkGpPfCtlTypBl")
                gpProfileInfo.chkGpPfCtlTypBf = Utilities().getDBValueInt(cursor,"chkGpPfCtlTypBf")
                gpProfileInfo.chkGpPfCtlTypGt = Utilities().getDBValueInt(cursor,"chkGpPfCtlTypGt")
                gpProfileInfo.chkGpPfCtlTypOth = Utilities().getDBValueInt(cursor,"chkGpPfCtlTypOth")
                gpProfileInfo.txtGpPfTotAwc = Utilities().getDBValueInt(cursor,"txtGpPfTotAwc")
                gpProfileInfo.txtGpPfTotSch = Utilities().getDBValueInt(cursor,"txtGpPfTotSch")
                gpProfileInfo.txtGpPfTotHc = Utilities().getDBValueInt(cursor,"txtGpPfTotHc")
                gpProfileInfo.txtGpPfTotCt = Utilities().getDBValueInt(cursor,"txtGpPfTotCt")
                gpProfileInfo.txtGpPfTotPt = Utilities().getDBValueInt(cursor,"txtGpPfTotPt")

                // Records Status
                gpProfileInfo.rec_dt = Utilities().getDBValueString(cursor,"rec_dt")
                // rec_dt and upld_stat are loaded as stored, so an object saved back through
                // updateGPProfileInfo keeps them unless the caller changes them first.
                gpProfileInfo.upld_stat = Utilities().getDBValueInt(cursor,"upld_stat")
            } while (cursor.moveToNext())
        }
        // The cursor is closed before the database it reads from.
        cursor.close()
        db.close()

        return gpProfileInfo
    }

    // ---------------------------------------------------------------------------------------------
    // Delete ข้อมูล GP Profile ใน sqlite
    // ---------------------------------------------------------------
    fun delGPProfileInfo(gpProfileInfo: GPProfileInfo){
        // A new helper and connection are created on each call, as in every other method here.
        val dbHandler = SqliteDB(context)
        var db = dbHandler.writableDatabase
        try {
            // Deletes every row that matches both the object's gp_code and prd_code; if none
            // match, nothing is removed and no error is raised.
            db.execSQL("DELETE FROM info_gp_profile WHERE gp_code = ? AND prd_code = ?", arrayOf(gpProfileInfo.gp_code, gpProfileInfo.prd_code))
        } catch (e: Exception) {
            // ลบไม่ได้ ให้ข้ามไป
        } finally {
            // An exception from the delete is caught by the empty catch, so the method returns
            // normally either way; finally closes the database on both paths.
            db.close()
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Add ข้อมูล GP Profile ใน sqlite
    //  return -1 = เพิ่มลง sqlite ไม่ได้
    //  return rowId ของ record ที่เพิ่ม
    // ---------------------------------------------------------------------------------------------
    fun addGPProfileInfo(gpProfileInfo: GPProfileInfo): Int {
        // Unlike the update, the insert includes the two key columns, so the new row can later be
        // found by getGPProfileInfo and changed by updateGPProfileInfo.
        val values = ContentValues()
        values.put("gp_code", gpProfileInfo.gp_code)
        values.put("prd_code", gpProfileInfo.prd_code)
        // Column names must match the ones read in getGPProfileInfo; ContentValues entries have no
        // order, so only the names matter, not the sequence of put calls.
        values.put("txtGpPfMPop", gpProfileInfo.txtGpPfMPop)
        values.put("txtGpPfFPop", gpProfileInfo.txtGpPfFPop)
        values.put("txtGpPfWd", gpProfileInfo.txtGpPfWd)
        values.put("txtGpPfGpMem", gpProfileInfo.txtGpPfGpMem)
        values.put("txtGpPfHHGen", gpProfileInfo.txtGpPfHHGen)
        values.put("txtGpPfHHSc", gpProfileInfo.txtGpPfHHSc)
        values.put("txtGpPfHHSt", gpProfileInfo.txtGpPfHHSt)
        values.put("txtGpPfHHMinor", gpProfileInfo.txtGpPfHHMinor)
        values.put("txtGpPfHHOth", gpProfileInfo.txtGpPfHHOth)
        values.put("txtGpPfHHBpl", gpProfileInfo.txtGpPfHHBpl)
        values.put("txtGpPfHHApl", gpProfileInfo.txtGpPfHHApl)
        values.put("txtGpPfGpHdNm", gpProfileInfo.txtGpPfGpHdNm)
        values.put("txtGpPfGpHdPh", gpProfileInfo.txtGpPfGpHdPh)
        values.put("txtGpPfGpHdDyNm", gpProfileInfo.txtGpPfGpHdDyNm)
        values.put("txtGpPfGpHdDyPh", gpProfileInfo.txtGpPfGpHdDyPh)
        values.put("txtGpPfGpPpNm", gpProfileInfo.txtGpPfGpPpNm)
        values.put("txtGpPfGpPpPh", gpProfileInfo.txtGpPfGpPpPh)
        values.put("txtGpPfGpGsNm", gpProfileInfo.txtGpPfGpGsNm)
        values.put("txtGpPfGpGsPh", gpProfileInfo.txtGpPfGpGsPh)
        values.put("txtGpPfGpTmpNm", gpProfileInfo.txtGpPfGpTmpNm)
        values.put("txtGpPfGpTmpPh", gpProfileInfo.txtGpPfGpTmpPh)
        values.put("txtGpPfAreaTot", gpProfileInfo.txtGpPfAreaTot)
        values.put("cmbGpPfAreaTot", gpProfileInfo.cmbGpPfAreaTot)
        values.put("txtGpPfAreaNs", gpProfileInfo.txtGpPfAreaNs)
        values.put("cmbGpPfAreaNs", gpProfileInfo.cmbGpPfAreaNs)
        values.put("txtGpPfAreaWl", gpProfileInfo.txtGpPfAreaWl)
        values.put("cmbGpPfAreaWl", gpProfileInfo.cmbGpPfAreaWl)
        values.put("txtGpPfAreaHb", gpProfileInfo.txtGpPfAreaHb)
        values.put("cmbGpPfAreaHb", gpProfileInfo.cmbGpPfAreaHb)
        values.put("txtGpPfAreaFa", gpProfileInfo.txtGpPfAreaFa)
        values.put("cmbGpPfAreaFa", gpProfileInfo.cmbGpPfAreaFa)
        values.put("chkGpPfCropsJw", gpProfileInfo.chkGpPfCropsJw)
        values.put("chkGpPfCropsWh", gpProfileInfo.chkGpPfCropsWh)
        values.put("chkGpPfCropsRc", gpProfileInfo.chkGpPfCropsRc)
        values.put("chkGpPfCropsCt", gpProfileInfo.chkGpPfCropsCt)
        values.put("chkGpPfCropsSb", gpProfileInfo.chkGpPfCropsSb)
        values.put("chkGpPfCropsSc", gpProfileInfo.chkGpPfCropsSc)
        values.put("chkGpPfCropsOth", gpProfileInfo.chkGpPfCropsOth)
        values.put("cmbGpPfCrd", gpProfileInfo.cmbGpPfCrd)
        values.put("txtGpPfDsNo", gpProfileInfo.txtGpPfDsNo)
        values.put("chkGpPfDsTypPws", gpProfileInfo.chkGpPfDsTypPws)
        values.put("chkGpPfDsTypTw", gpProfileInfo.chkGpPfDsTypTw)
        values.put("chkGpPfDsTypPd", gpProfileInfo.chkGpPfDsTypPd)
        values.put("chkGpPfDsTypRv", gpProfileInfo.chkGpPfDsTypRv)
        values.put("chkGpPfDsTypNl", gpProfileInfo.chkGpPfDsTypNl)
        values.put("chkGpPfDsTypHp", gpProfileInfo.chkGpPfDsTypHp)
        values.put("chkGpPfDsTypGw", gpProfileInfo.chkGpPfDsTypGw)
        values.put("chkGpPfDsTypPw", gpProfileInfo.chkGpPfDsTypPw)
        values.put("chkGpPfDsTypDp", gpProfileInfo.chkGpPfDsTypDp)
        values.put("txtGpPfCtlNo", gpProfileInfo.txtGpPfCtlNo)
        values.put("chkGpPfCtlTypCw", gpProfileInfo.chkGpPfCtlTypCw)
        values.put("chkGpPfCtlTypBl", gpProfileInfo.chkGpPfCtlTypBl)
        values.put("chkGpPfCtlTypBf", gpProfileInfo.chkGpPfCtlTypBf)
        values.put("chkGpPfCtlTypGt", gpProfileInfo.chkGpPfCtlTypGt)
        values.put("chkGpPfCtlTypOth", gpProfileInfo.chkGpPfCtlTypOth)
        values.put("txtGpPfTotAwc", gpProfileInfo.txtGpPfTotAwc)
        values.put("txtGpPfTotSch", gpProfileInfo.txtGpPfTotSch)
        values.put("txtGpPfTotHc", gpProfileInfo.txtGpPfTotHc)
        values.put("txtGpPfTotCt", gpProfileInfo.txtGpPfTotCt)
        values.put("txtGpPfTotPt", gpProfileInfo.txtGpPfTotPt)

        // Records Status
        values.put("rec_dt", gpProfileInfo.rec_dt)
        values.put("upld_stat", gpProfileInfo.upld_stat)

        // The connection is opened only after all values are built, so it stays open just for the
        // insert.
        val db = SqliteDB(context).writableDatabase
        // insert returns the new row id, or -1 if the row could not be added; it does not throw
        // for that case. The null column hack argument is null because values always holds entries
        // here.
        val rowId = db.insert("info_gp_profile", null, values)
        db.close()
        // The Long row id is narrowed with toInt(), so -1 stays -1 and a row id of 42 becomes 42.
        return rowId.toInt()
    }

    // ---------------------------------------------------------------------------------------------
    // Update ข้อมูล GP Profile ใน sqlite
    // return 0 = อัพเดต sqlite ไม่ได้
    // return 1 ขึ้นไป = จำนวน record ที่ update
    // ---------------------------------------------------------------------------------------------
    fun updateGPProfileInfo(gpProfileInfo: GPProfileInfo): Int {
        // The key columns are left out, so an update cannot change gp_code or prd_code; they only
        // pick the row through the WHERE clause below.
        var values = ContentValues()
        values.put("txtGpPfMPop", gpProfileInfo.txtGpPfMPop)
        values.put("txtGpPfFPop", gpProfileInfo.txtGpPfFPop)
        values.put("txtGpPfWd", gpProfileInfo.txtGpPfWd)
        values.put("txtGpPfGpMem", gpProfileInfo.txtGpPfGpMem)
        values.put("txtGpPfHHGen", gpProfileInfo.txtGpPfHHGen)
        values.put("txtGpPfHHSc", gpProfileInfo.txtGpPfHHSc)
        values.put("txtGpPfHHSt", gpProfileInfo.txtGpPfHHSt)
        values.put("txtGpPfHHMinor", gpProfileInfo.txtGpPfHHMinor)
        values.put("txtGpPfHHOth", gpProfileInfo.txtGpPfHHOth)
        values.put("txtGpPfHHBpl", gpProfileInfo.txtGpPfHHBpl)
        values.put("txtGpPfHHApl", gpProfileInfo.txtGpPfHHApl)
        values.put("txtGpPfGpHdNm", gpProfileInfo.txtGpPfGpHdNm)
        values.put("txtGpPfGpHdPh", gpProfileInfo.txtGpPfGpHdPh)
        values.put("txtGpPfGpHdDyNm", gpProfileInfo.txtGpPfGpHdDyNm)
        values.put("txtGpPfGpHdDyPh", gpProfileInfo.txtGpPfGpHdDyPh)
        values.put("txtGpPfGpPpNm", gpProfileInfo.txtGpPfGpPpNm)
        values.put("txtGpPfGpPpPh", gpProfileInfo.txtGpPfGpPpPh)
        values.put("txtGpPfGpGsNm", gpProfileInfo.txtGpPfGpGsNm)
        values.put("txtGpPfGpGsPh", gpProfileInfo.txtGpPfGpGsPh)
        values.put("txtGpPfGpTmpNm", gpProfileInfo.txtGpPfGpTmpNm)
        values.put("txtGpPfGpTmpPh", gpProfileInfo.txtGpPfGpTmpPh)
        values.put("txtGpPfAreaTot", gpProfileInfo.txtGpPfAreaTot)
        values.put("cmbGpPfAreaTot", gpProfileInfo.cmbGpPfAreaTot)
        values.put("txtGpPfAreaNs", gpProfileInfo.txtGpPfAreaNs)
        values.put("cmbGpPfAreaNs", gpProfileInfo.cmbGpPfAreaNs)
        values.put("txtGpPfAreaWl", gpProfileInfo.txtGpPfAreaWl)
        values.put("cmbGpPfAreaWl", gpProfileInfo.cmbGpPfAreaWl)
        values.put("txtGpPfAreaHb", gpProfileInfo.txtGpPfAreaHb)
        values.put("cmbGpPfAreaHb", gpProfileInfo.cmbGpPfAreaHb)
        values.put("txtGpPfAreaFa", gpProfileInfo.txtGpPfAreaFa)
        values.put("cmbGpPfAreaFa", gpProfileInfo.cmbGpPfAreaFa)
        values.put("chkGpPfCropsJw", gpProfileInfo.chkGpPfCropsJw)
        values.put("chkGpPfCropsWh", gpProfileInfo.chkGpPfCropsWh)
        values.put("chkGpPfCropsRc", gpProfileInfo.chkGpPfCropsRc)
        values.put("chkGpPfCropsCt", gpProfileInfo.chkGpPfCropsCt)
        values.put("chkGpPfCropsSb", gpProfileInfo.chkGpPfCropsSb)
        values.put("chkGpPfCropsSc", gpProfileInfo.chkGpPfCropsSc)
        values.put("chkGpPfCropsOth", gpProfileInfo.chkGpPfCropsOth)
        values.put("cmbGpPfCrd", gpProfileInfo.cmbGpPfCrd)
        values.put("txtGpPfDsNo", gpProfileInfo.txtGpPfDsNo)
        values.put("chkGpPfDsTypPws", gpProfileInfo.chkGpPfDsTypPws)
        values.put("chkGpPfDsTypTw", gpProfileInfo.chkGpPfDsTypTw)
        values.put("chkGpPfDsTypPd", gpProfileInfo.chkGpPfDsTypPd)
        values.put("chkGpPfDsTypRv", gpProfileInfo.chkGpPfDsTypRv)
        values.put("chkGpPfDsTypNl", gpProfileInfo.chkGpPfDsTypNl)
        values.put("chkGpPfDsTypHp", gpProfileInfo.chkGpPfDsTypHp)
        values.put("chkGpPfDsTypGw", gpProfileInfo.chkGpPfDsTypGw)
        values.put("chkGpPfDsTypPw", gpProfileInfo.chkGpPfDsTypPw)
        values.put("chkGpPfDsTypDp", gpProfileInfo.chkGpPfDsTypDp)
        values.put("txtGpPfCtlNo", gpProfileInfo.txtGpPfCtlNo)
        values.put("chkGpPfCtlTypCw", gpProfileInfo.chkGpPfCtlTypCw)
        values.put("chkGpPfCtlTypBl", gpProfileInfo.chkGpPfCtlTypBl)
        values.put("chkGpPfCtlTypBf", gpProfileInfo.chkGpPfCtlTypBf)
        values.put("chkGpPfCtlTypGt", gpProfileInfo.chkGpPfCtlTypGt)
        values.put("chkGpPfCtlTypOth", gpProfileInfo.chkGpPfCtlTypOth)
        values.put("txtGpPfTotAwc", gpProfileInfo.txtGpPfTotAwc)
        values.put("txtGpPfTotSch", gpProfileInfo.txtGpPfTotSch)
        values.put("txtGpPfTotHc", gpProfileInfo.txtGpPfTotHc)
        values.put("txtGpPfTotCt", gpProfileInfo.txtGpPfTotCt)
        values.put("txtGpPfTotPt", gpProfileInfo.txtGpPfTotPt)

        // Records Status
        values.put("rec_dt", gpProfileInfo.rec_dt)
        values.put("upld_stat", gpProfileInfo.upld_stat)

        val db = SqliteDB(context).writableDatabase
        // update returns the number of rows changed; 0 means no row has this gp_code and prd_code,
        // for example when addGPProfileInfo was never called for them. also closes the database
        // after the count is taken and still returns that count.
        return db.update("info_gp_profile",
                            values,
                                "gp_code = ?" +
                                " AND prd_code = ?",
                            arrayOf(gpProfileInfo.gp_code, gpProfileInfo.prd_code)).also { db.close() }
    }

    // ---------------------------------------------------------------------------------------------
    // Update สถานะ ข้อมูล Production ใน sqlite
    // return 0 = อัพเดต sqlite ไม่ได้
    // return 1 ขึ้นไป = update record
    // ---------------------------------------------------------------------------------------------
    fun updateGPProfileStatus(gpCode:String, prdCode:String, status:Int): Int{

        // This status change goes to the mst_prd table, not info_gp_profile, matched on the same
        // gp_code and prd_code.
        var values = ContentValues()
        // gp_stat receives the caller's status value unchanged.
        values.put("gp_stat", status)
        // rec_dt is stamped with the current date and time from Utilities, not taken from any
        // profile object.
        values.put("rec_dt", Utilities().getCurrentDateTime())
        // upld_stat is set to 0 on each status change, whatever its earlier value.
        values.put("upld_stat", 0)

        val db = SqliteDB(context).writableDatabase
        // Returns how many mst_prd rows matched both keys and were changed; 0 if no row matched.
        return db.update("mst_prd",
                          values,
                           "gp_code = ?" +
                           " AND prd_code = ?",
                            arrayOf(gpCode, prdCode)).also { db.close() }
    }

    // ---------------------------------------------------------------------------------------------
    // ดูรายการข้อมูลในตาราง info_gp_upload (Upload Pending List)ว่ามีข้อมูลที่จะ Upload ไปที่ web service อยู่หรือเปล่า
    // return true = มีข้อมูลที่รอ Upload ไป web service
    // return false = ยังไม่มีข้อมูลที่รอ Upload ไป web service
    // ---------------------------------------------------------------------------------------------
    fun isUploadPending(gpCode: String, prdCode: String): Boolean {
        // Starts false and becomes true only when a total of at least 1 is read.
        var isUploadPending = false
        // Stays null only if the cursor has no first row.
        var totUploadPending: Int? = null

        val dbHandler = SqliteDB(context)
        // SUM adds tot_no over all upload rows for the pair and returns it in one row as pending;
        // for example, rows with tot_no 2 and 3 give 5. With no matching rows, SUM yields SQL
        // NULL.
        val sqlQuery =
                "SELECT sum(tot_no) as pending" +
                " FROM info_gp_upload" +
                " WHERE gp_code = ?" +
                " AND prd_code = ?"
        // A writable handle is opened here too, although the query only reads.
        val db = dbHandler.writableDatabase
        val cursor = db.rawQuery(sqlQuery, arrayOf(gpCode, prdCode))
        // An aggregate query without GROUP BY returns exactly one row, so the loop body runs once.
        if (cursor.moveToFirst()) {
            do {
                // When no rows match, the pending column is NULL, and the result then depends on
                // the value getDBValueInt returns for that column.
                totUploadPending = Utilities().getDBValueInt(cursor,"pending")
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()

        // A pending total of 5 gives true; a total of 0 or a negative sum gives false.
        if (totUploadPending!=null) {
            if( totUploadPending >=1 ) { isUploadPending = true}
        }
        // false is returned when the total is null or below 1.
        return isUploadPending
    }

}
