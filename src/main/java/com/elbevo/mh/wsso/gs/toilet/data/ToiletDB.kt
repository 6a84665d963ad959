/*
 * Reads and writes toilet master rows in mst_inst and detail rows in info_toi on the SQLite
 * database supplied by SqliteDB. Each method opens a writable database from a new SqliteDB helper
 * and closes it before returning, so no connection is shared between calls. Rows are mapped to and
 * from ToiletMasterInfo and ToiletDetailInfo one column at a time, and column names match the bean
 * property names. Values are bound as ? arguments.
 */
package com.elbevo.mh.wsso.gs.toilet.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.toilet.bean.ToiletDetailInfo
import com.elbevo.mh.wsso.gs.toilet.bean.ToiletMasterInfo
import com.elbevo.mh.wsso.gs.utility.Utilities

class ToiletDB(private val context: Context) {

    /**
     * Returns every mst_inst row for the given code and type, sorted by inst_nm, or an empty list
     * when none match.
     */
    fun getToiletMst(gpCode : String, instTyp : String) : ArrayList<ToiletMasterInfo> {
        val infoList : ArrayList<ToiletMasterInfo> = ArrayList()
        val dbWrt: SQLiteDatabase = SqliteDB(context).writableDatabase
        var instInfo: ToiletMasterInfo
        val cursor : Cursor = dbWrt.rawQuery("SELECT * FROM mst_inst WHERE gp_code = ? AND inst_typ = ? ORDER BY inst_nm", arrayOf(gpCode, instTyp))
        if (cursor.moveToFirst()) {
            do {
                instInfo = ToiletMasterInfo()
                // gp_code and inst_typ come from the arguments rather than the cursor, because the
                // WHERE clause makes them equal.
                instInfo.gp_code = gpCode
                instInfo.inst_typ = instTyp
                instInfo.inst_code = Utilities().getDBValueString(cursor, "inst_code")
                instInfo.inst_nm = Utilities().getDBValueString(cursor, "inst_nm")
                instInfo.inst_lat = Utilities().getDBValueString(cursor, "inst_lat")
                instInfo.inst_long = Utilities().getDBValueString(cursor, "inst_long")
                instInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                instInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                infoList.add(instInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        dbWrt.close()
        return infoList
    }

    /**
     * Inserts one mst_inst row and returns the row id from SQLiteDatabase.insert narrowed to Int;
     * that id is -1 when the insert fails. use closes the database afterwards, and null bean
     * fields are stored as NULL.
     */
    fun addToiletMstInfo(instMasterInfo: ToiletMasterInfo): Int {
        val cv = ContentValues()
        cv.put("gp_code", instMasterInfo.gp_code)
        cv.put("inst_typ", instMasterInfo.inst_typ)
        cv.put("inst_code", instMasterInfo.inst_code)
        cv.put("inst_nm", instMasterInfo.inst_nm)
        cv.put("inst_lat", instMasterInfo.inst_lat)
        cv.put("inst_long", instMasterInfo.inst_long)
        cv.put("rec_dt", instMasterInfo.rec_dt)
        cv.put("upld_stat", instMasterInfo.upld_stat)
        return SqliteDB(context).writableDatabase.use { it.insert("mst_inst", null, cv).toInt() }
    }

    // Counts rows of the period whose toi_code contains the type and whose upld_stat is 1
    fun getDataCount(instTyp: String, prdCode: String) : String {
        var totData = 0
        val dbWrt: SQLiteDatabase = SqliteDB(context).writableDatabase
        // The type is wrapped in % wildcards, so a type of AB matches toi_code values such as XAB1
        // or AB. count always yields one row, so a period with no matches returns "0".
        val cursor : Cursor = dbWrt.rawQuery("SELECT count(toi_code) as tot_data FROM info_toi WHERE prd_code = ? AND toi_code LIKE ? AND upld_stat = ?", arrayOf(prdCode, "%" + instTyp + "%", "1"))
        if (cursor.moveToFirst()) {
            totData = Utilities().getDBValueInt(cursor, "tot_data")!!
        }
        cursor.close()
        dbWrt.close()
        return totData.toString()
    }

    /**
     * Returns the info_toi row for the period and code, or null when there is none. If several
     * rows match, the loop overwrites the result each time, so the last row read is returned.
     */
    fun getToiletDtlInfo(instCode : String, prdCode : String) : ToiletDetailInfo? {
        val dbWrt: SQLiteDatabase = SqliteDB(context).writableDatabase
        var instDetailInfo: ToiletDetailInfo? = null
        val cursor: Cursor = dbWrt.rawQuery("SELECT * FROM info_toi WHERE prd_code = ? AND toi_code = ?", arrayOf(prdCode, instCode))
        if (cursor.moveToFirst()) {
            do {
                instDetailInfo = ToiletDetailInfo()
                instDetailInfo.prd_code = prdCode
                instDetailInfo.toi_code = instCode
                instDetailInfo.txtToiDtlHH = Utilities().getDBValueInt(cursor, "txtToiDtlHH")
                instDetailInfo.txtToiDtlOm = Utilities().getDBValueString(cursor, "txtToiDtlOm")
                instDetailInfo.cmbToiDtlGC = Utilities().getDBValueString(cursor, "cmbToiDtlGC")
                instDetailInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                instDetailInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
            } while (cursor.moveToNext())
        }
        cursor.close()
        dbWrt.close()
        return instDetailInfo
    }

    fun addToiletDtlInfo(instDetailInfo: ToiletDetailInfo): Int {
        val cv = ContentValues()
        cv.put("prd_code", instDetailInfo.prd_code)
        cv.put("toi_code", instDetailInfo.toi_code)
        cv.put("txtToiDtlHH", instDetailInfo.txtToiDtlHH)
        cv.put("txtToiDtlOm", instDetailInfo.txtToiDtlOm)
        cv.put("cmbToiDtlGC", instDetailInfo.cmbToiDtlGC)
        cv.put("rec_dt", instDetailInfo.rec_dt)
        cv.put("upld_stat", instDetailInfo.upld_stat)
        return SqliteDB(context).writableDatabase.use { it.insert("info_toi", null, cv).toInt() }
    }

    /**
     * Overwrites the editable columns of the row keyed by prd_code and toi_code. The key columns
     * themselves are not changed. Returns the number of rows updated, which is 0 when no such row
     * exists.
     */
    fun updateToiletDtlInfo(instDetailInfo: ToiletDetailInfo): Int {
        val cv = ContentValues()
        cv.put("txtToiDtlHH", instDetailInfo.txtToiDtlHH)
        cv.put("txtToiDtlOm", instDetailInfo.txtToiDtlOm)
        cv.put("cmbToiDtlGC", instDetailInfo.cmbToiDtlGC)
        cv.put("rec_dt", instDetailInfo.rec_dt)
        cv.put("upld_stat", instDetailInfo.upld_stat)
        return SqliteDB(context).writableDatabase.use { it.update("info_toi", cv,"prd_code = ? AND toi_code = ?", arrayOf(instDetailInfo.prd_code, instDetailInfo.toi_code)) }
    }

    /**
     * Deletes info_toi rows for the period whose toi_code matches instType as a LIKE pattern.
     * Unlike getDataCount, no wildcards are added here, so the caller's string is the whole
     * pattern.
     */
    fun deleteToiletDtlInfo(prdCode: String, instType: String) {
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        try {
            // Any exception is caught and dropped, so the caller gets no sign of failure; the
            // finally block closes the database either way.
            db.execSQL("DELETE FROM info_toi WHERE prd_code = ?  AND toi_code like ?", arrayOf(prdCode, instType))
        } catch (e: Exception) {
        } finally {
            db.close()
        }
    }
}
