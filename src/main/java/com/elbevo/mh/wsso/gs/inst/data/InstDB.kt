/*
 * Reads and writes institution records in the local SQLite store. It covers three tables: facility
 * types in mst_facility, institution master rows in mst_inst, and per-period detail rows in
 * info_inst, which are keyed by prd_code and inst_code. Every method opens its own writable
 * database through SqliteDB, runs one query or statement, and closes the database before
 * returning, so no connection outlives a call. Reads map columns to bean properties by name
 * through Utilities helpers, and writes map bean properties back to columns through ContentValues.
 * Whether getInstDtlInfo returns null or an object tells a caller if a detail row already exists,
 * which decides between addInstDtlInfo and updateInstDtlInfo.
 */
package com.elbevo.mh.wsso.gs.inst.data

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.inst.bean.InstDetailInfo
import com.elbevo.mh.wsso.gs.inst.bean.InstMasterInfo
import com.elbevo.mh.wsso.gs.inst.bean.InstTypeInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities

import java.util.ArrayList

/**
 * Holds only the Context; each call builds a new SqliteDB from it, so the class keeps no open
 * handle between calls.
 */
class InstDB(private val context: Context) {

    /**
     * Returns every mst_facility row whose faci_grp is "INS", sorted by faci_nm, with only the
     * code and name filled in; an empty result gives an empty list.
     */
    fun getInstTypes(gpCode: String): ArrayList<InstTypeInfo> {

        val vec = ArrayList<InstTypeInfo>()
        val database = SqliteDB(context).writableDatabase

        val cursor = database.rawQuery(
            "SELECT faci_code, faci_nm FROM mst_facility WHERE faci_grp = ? ORDER BY faci_nm",
            arrayOf("INS")
        )
        // moveToFirst is false when there are no rows, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                val obj = InstTypeInfo()

                obj.faci_code = Utilities().getDBValueString(cursor, "faci_code")
                obj.faci_nm = Utilities().getDBValueString(cursor, "faci_nm")

                vec.add(obj)
            } while (cursor.moveToNext())
        }
        // The cursor is closed before the database it was read from.
        cursor.close()
        database.close()

        return vec

    }

    /**
     * Returns the master rows for one gp_code and inst_typ, sorted by inst_nm, or an empty list
     * when none match.
     */
    fun getInstMstInfo(gpCode: String, instTyp: String): ArrayList<InstMasterInfo> {

        val vec = ArrayList<InstMasterInfo>()
        val database = SqliteDB(context).writableDatabase

        val cursor = database.rawQuery(
            "SELECT * FROM mst_inst WHERE gp_code = ? AND inst_typ = ? ORDER BY inst_nm",
            arrayOf(gpCode, instTyp)
        )
        if (cursor.moveToFirst()) {
            do {
                val obj = InstMasterInfo()

                // These two fields are copied from the arguments rather than read from the cursor,
                // because the WHERE clause makes every returned row equal to them.
                obj.gp_code = gpCode
                obj.inst_typ = instTyp
                obj.inst_code = Utilities().getDBValueString(cursor, "inst_code")
                obj.inst_nm = Utilities().getDBValueString(cursor, "inst_nm")
                obj.inst_lat = Utilities().getDBValueString(cursor, "inst_lat")
                obj.inst_long = Utilities().getDBValueString(cursor, "inst_long")
                obj.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                obj.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                vec.add(obj)
            } while (cursor.moveToNext())
        }
        cursor.close()
        database.close()

        return vec

    }

    /**
     * Inserts one mst_inst row and returns SQLiteDatabase.insert's row ID narrowed to Int, which
     * is -1 if the insert failed.
     */
    fun addInstMstInfo(instMasterInfo: InstMasterInfo): Int {

        val values = ContentValues()

        values.put("gp_code", instMasterInfo.gp_code)
        values.put("inst_typ", instMasterInfo.inst_typ)
        values.put("inst_code", instMasterInfo.inst_code)
        values.put("inst_nm", instMasterInfo.inst_nm)
        values.put("inst_lat", instMasterInfo.inst_lat)
        values.put("inst_long", instMasterInfo.inst_long)
        values.put("rec_dt", instMasterInfo.rec_dt)
        values.put("upld_stat", instMasterInfo.upld_stat)

        val database = SqliteDB(context).writableDatabase

        // also runs close only after insert has produced its value, so the returned ID is not
        // affected by closing.
        return database.insert("mst_inst", null, values).toInt().also { database.close() }

    }

    /**
     * Counts the uploaded info_inst rows of one period, meaning upld_stat 1, whose inst_code
     * contains instTyp anywhere. For example, instTyp "SC" matches "A1SC02" and "SC", but not
     * "A1S02". The count is returned as text.
     */
    fun getDataCount(instTyp: String, prdCode: String): String {

        val database = SqliteDB(context).writableDatabase

        var dataCount = 0
        val cursor = database.rawQuery(
            "SELECT count(inst_code) as tot_data FROM info_inst " +
                    "WHERE prd_code = ? AND inst_code LIKE ? AND upld_stat = ?",
            arrayOf(prdCode, "%$instTyp%", "1")
        )
        // A count query always yields exactly one row, so this branch runs even when nothing
        // matches, and it then reads 0.
        if (cursor.moveToFirst()) {
            dataCount = Utilities().getDBValueInt(cursor, "tot_data")!!
        }
        cursor.close()
        database.close()

        return dataCount.toString()
    }

    /**
     * Returns the detail row for one period and institution, or null when no row matches.
     */
    fun getInstDtlInfo(instCode: String, prdCode: String): InstDetailInfo? {

        val database = SqliteDB(context).writableDatabase
        var obj: InstDetailInfo? = null

        val cursor = database.rawQuery(
            "SELECT * FROM info_inst WHERE prd_code = ? AND inst_code = ?",
            arrayOf(prdCode, instCode)
        )
        // Each pass builds a fresh object and replaces obj, so when more than one row matches, the
        // last row read is returned.
        if (cursor.moveToFirst()) {
            do {
                obj = InstDetailInfo()

                // The key fields come from the arguments, since the WHERE clause fixes them for
                // every returned row.
                obj.prd_code = prdCode
                obj.inst_code = instCode

                obj.txtInstDtlHd = Utilities().getDBValueString(cursor, "txtInstDtlHd")
                obj.txtInstDtlHdPh = Utilities().getDBValueString(cursor, "txtInstDtlHdPh")
                obj.cmbInstDtlToiAvail =
                    Utilities().getDBValueString(cursor, "cmbInstDtlToiAvail")
                obj.txtInstDtlPbToiUse = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiUse")
                obj.txtInstDtlPbToiDf = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiDf")
                obj.txtInstDtlPbToiWw = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiWw")
                obj.txtInstDtlPbToiRm = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiRm")
                obj.txtInstDtlPbUriUse = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriUse")
                obj.txtInstDtlPbUriDf = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriDf")
                obj.txtInstDtlPbUriWw = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriWw")
                obj.txtInstDtlPbUriRm = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriRm")
                obj.cmbInstDtlDwAvail =
                    Utilities().getDBValueString(cursor, "cmbInstDtlDwAvail")
                obj.cmbInstDtlHwWtWtr =
                    Utilities().getDBValueString(cursor, "cmbInstDtlHwWtWtr")
                obj.txtInstDtlWtrSpSrc = Utilities().getDBValueInt(cursor, "txtInstDtlWtrSpSrc")
                obj.txtInstDtlWtrSpSrcNm =
                    Utilities().getDBValueString(cursor, "txtInstDtlWtrSpSrcNm")
                obj.cmbInstDtlWwMgmt = Utilities().getDBValueString(cursor, "cmbInstDtlWwMgmt")
                obj.cmbInstDtlSwMgmt = Utilities().getDBValueString(cursor, "cmbInstDtlSwMgmt")
                obj.cmbInstDtlMdSwMgmt =
                    Utilities().getDBValueString(cursor, "cmbInstDtlMdSwMgmt")
                obj.cmbInstDtlMhmMgmt = Utilities().getDBValueString(cursor, "cmbInstDtlMhmMgmt")
                obj.cmbInstDtlGC = Utilities().getDBValueString(cursor, "cmbInstDtlGC")
                obj.txtInstDtlSsAs = Utilities().getDBValueString(cursor, "txtInstDtlSsAs")

                obj.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                obj.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

            } while (cursor.moveToNext())
        }
        cursor.close()
        database.close()

        return obj
    }

    /**
     * Inserts a full info_inst row, including the key pair prd_code and inst_code, and returns the
     * row ID as Int, or -1 on failure. Nothing here checks for an existing row with the same key.
     */
    fun addInstDtlInfo(instDetailInfo: InstDetailInfo): Int {

        val values = ContentValues()

        values.put("prd_code", instDetailInfo.prd_code)
        values.put("inst_code", instDetailInfo.inst_code)
        values.put("txtInstDtlHd", instDetailInfo.txtInstDtlHd)
        values.put("txtInstDtlHdPh", instDetailInfo.txtInstDtlHdPh)
        values.put("cmbInstDtlToiAvail", instDetailInfo.cmbInstDtlToiAvail)
        values.put("txtInstDtlPbToiUse", instDetailInfo.txtInstDtlPbToiUse)
        values.put("txtInstDtlPbToiDf", instDetailInfo.txtInstDtlPbToiDf)
        values.put("txtInstDtlPbToiWw", instDetailInfo.txtInstDtlPbToiWw)
        values.put("txtInstDtlPbToiRm", instDetailInfo.txtInstDtlPbToiRm)
        values.put("txtInstDtlPbUriUse", instDetailInfo.txtInstDtlPbUriUse)
        values.put("txtInstDtlPbUriDf", instDetailInfo.txtInstDtlPbUriDf)
        values.put("txtInstDtlPbUriWw", instDetailInfo.txtInstDtlPbUriWw)
        values.put("txtInstDtlPbUriRm", instDetailInfo.txtInstDtlPbUriRm)
        values.put("cmbInstDtlDwAvail", instDetailInfo.cmbInstDtlDwAvail)
        values.put("cmbInstDtlHwWtWtr", instDetailInfo.cmbInstDtlHwWtWtr)
        values.put("txtInstDtlWtrSpSrc", instDetailInfo.txtInstDtlWtrSpSrc)
        values.put("txtInstDtlWtrSpSrcNm", instDetailInfo.txtInstDtlWtrSpSrcNm)
        values.put("cmbInstDtlWwMgmt", instDetailInfo.cmbInstDtlWwMgmt)
        values.put("cmbInstDtlSwMgmt", instDetailInfo.cmbInstDtlSwMgmt)
        values.put("cmbInstDtlMdSwMgmt", instDetailInfo.cmbInstDtlMdSwMgmt)
        values.put("cmbInstDtlMhmMgmt", instDetailInfo.cmbInstDtlMhmMgmt)
        values.put("cmbInstDtlGC", instDetailInfo.cmbInstDtlGC)
        values.put("txtInstDtlSsAs", instDetailInfo.txtInstDtlSsAs)

        values.put("rec_dt", instDetailInfo.rec_dt)
        values.put("upld_stat", instDetailInfo.upld_stat)

        val database = SqliteDB(context).writableDatabase

        return database.insert("info_inst", null, values).toInt().also { database.close() }
    }

    /**
     * Rewrites every detail column of the rows matching the object's prd_code and inst_code, and
     * returns how many rows changed; 0 means no row matched.
     */
    fun updateInstDtlInfo(instDetailInfo: InstDetailInfo): Int {

        val values = ContentValues()

        // prd_code and inst_code are left out of values because they serve only as the WHERE key,
        // so the key of an updated row stays unchanged.
        values.put("txtInstDtlHd", instDetailInfo.txtInstDtlHd)
        values.put("txtInstDtlHdPh", instDetailInfo.txtInstDtlHdPh)
        values.put("cmbInstDtlToiAvail", instDetailInfo.cmbInstDtlToiAvail)
        values.put("txtInstDtlPbToiUse", instDetailInfo.txtInstDtlPbToiUse)
        values.put("txtInstDtlPbToiDf", instDetailInfo.txtInstDtlPbToiDf)
        values.put("txtInstDtlPbToiWw", instDetailInfo.txtInstDtlPbToiWw)
        values.put("txtInstDtlPbToiRm", instDetailInfo.txtInstDtlPbToiRm)
        values.put("txtInstDtlPbUriUse", instDetailInfo.txtInstDtlPbUriUse)
        values.put("txtInstDtlPbUriDf", instDetailInfo.txtInstDtlPbUriDf)
        values.put("txtInstDtlPbUriWw", instDetailInfo.txtInstDtlPbUriWw)
        values.put("txtInstDtlPbUriRm", instDetailInfo.txtInstDtlPbUriRm)
        values.put("cmbInstDtlDwAvail", instDetailInfo.cmbInstDtlDwAvail)
        values.put("cmbInstDtlHwWtWtr", instDetailInfo.cmbInstDtlHwWtWtr)
        values.put("txtInstDtlWtrSpSrc", instDetailInfo.txtInstDtlWtrSpSrc)
        values.put("txtInstDtlWtrSpSrcNm", instDetailInfo.txtInstDtlWtrSpSrcNm)
        values.put("cmbInstDtlWwMgmt", instDetailInfo.cmbInstDtlWwMgmt)
        values.put("cmbInstDtlSwMgmt", instDetailInfo.cmbInstDtlSwMgmt)
        values.put("cmbInstDtlMdSwMgmt", instDetailInfo.cmbInstDtlMdSwMgmt)
        values.put("cmbInstDtlMhmMgmt", instDetailInfo.cmbInstDtlMhmMgmt)
        values.put("cmbInstDtlGC", instDetailInfo.cmbInstDtlGC)
        values.put("txtInstDtlSsAs", instDetailInfo.txtInstDtlSsAs)

        values.put("rec_dt", instDetailInfo.rec_dt)
        values.put("upld_stat", instDetailInfo.upld_stat)

        val database = SqliteDB(context).writableDatabase

        return database.update(
            "info_inst", values,
            "prd_code = ? AND inst_code = ?",
            arrayOf(instDetailInfo.prd_code, instDetailInfo.inst_code)
        ).also { database.close() }
    }

    /**
     * Deletes the detail rows of one period whose inst_code matches instType under SQL LIKE.
     * instType is bound as given, so it matches as a prefix or substring only if it contains %
     * wildcards; otherwise it must equal the whole code, ignoring ASCII case.
     */
    fun deleteInstDtlInfo(prdCode: String, instType: String) {

        val database = SqliteDB(context).writableDatabase
        try {
            database.execSQL(
                "DELETE FROM info_inst WHERE prd_code = ?  AND inst_code like ?",
                arrayOf(prdCode, instType)
            )
        } catch (e: Exception) {
            // Delete failures are ignored
        } finally {
            // finally closes the database whether the delete succeeded or threw.
            database.close()
        }
    }
}
