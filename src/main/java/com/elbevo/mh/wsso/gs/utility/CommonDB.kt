/*
 * Reads and writes the SQLite tables mst_facility and mst_inst through SqliteDB, and maps rows to
 * FacilityInfo and InstMasterInfo beans with the Utilities cursor readers. Each method opens its
 * own writable database from a new SqliteDB and closes it at the end, so no connection is shared
 * between calls. Rows with upld_stat 0 are the ones the read and pending queries select. A
 * facility's running counter is read with getLastCode and advanced with updtLastCode.
 */
package com.elbevo.mh.wsso.gs.utility

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.bean.FacilityInfo
import com.elbevo.mh.wsso.gs.bean.InstMasterInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB

/** FACILITY RELATED **/

class CommonDB(private val context: Context) {
    /**
     * Returns last_code of the facility row, or 0 when no row has that faci_code; if several rows
     * share the code, only the first one the cursor yields is read.
     */
    fun getLastCode(faciCode: String): Int {
        val db = SqliteDB(context).writableDatabase
        val str = "SELECT last_code FROM mst_facility WHERE faci_code = ?"
        val cur = db.rawQuery(str, arrayOf(faciCode))
        val lastCode = if (cur.moveToFirst()) cur.getInt(0) else 0

        cur.close()
        db.close()

        return lastCode
    }

    /**
     * Stores lastCode + 1, not lastCode: passing 41 from getLastCode writes 42, the number
     * getNextFiveDigitCode(41) formats as 00042. It also stamps rec_dt, resets upld_stat to 0 and
     * returns the rows changed, 0 for an unknown faci_code.
     */
    fun updtLastCode(faciCode: String, lastCode: Int): Int {
        val db = SqliteDB(context).writableDatabase
        val tblName = "mst_facility"

        val values = ContentValues()
        values.put("last_code", lastCode + 1)
        values.put("rec_dt", Utilities().getCurrentDateTime())
        values.put("upld_stat", 0)

        val updtLastCode = db.update(tblName, values, "faci_code = ?", arrayOf(faciCode))
        db.close()

        return updtLastCode
    }

    /**
     * Runs one update per bean with no enclosing transaction, matched on its faci_code, and
     * returns the total rows changed; an empty list gives 0.
     */
    fun updtFacilityInfo(lstFaciInfo: ArrayList<FacilityInfo>): Int {
        var updtCntAll = 0
        val db = SqliteDB(context).writableDatabase
        for (rowData: FacilityInfo in lstFaciInfo) {
            val tblName = "mst_facility"

            val values = ContentValues()
            values.put("last_code", rowData.last_code)
            values.put("rec_dt", rowData.rec_dt)
            values.put("upld_stat", rowData.upld_stat)

            val updtCnt = db.update(tblName, values, "faci_code = ?", arrayOf(rowData.faci_code))
            updtCntAll += updtCnt
        }
        db.close()

        return updtCntAll
    }

    /**
     * Copies last_code as given, without the increment that updtLastCode applies, and returns the
     * rows changed.
     */
    fun updtFacilityInfo(faciInfo: FacilityInfo): Int {
        val db = SqliteDB(context).writableDatabase
        val tblName = "mst_facility"

        val values = ContentValues()
        values.put("last_code", faciInfo.last_code)
        values.put("rec_dt", faciInfo.rec_dt)
        values.put("upld_stat", faciInfo.upld_stat)

        val updtCnt = db.update(tblName, values, "faci_code = ?", arrayOf(faciInfo.faci_code))
        db.close()

        return updtCnt
    }

    /**
     * Only rows with upld_stat 0 are read, and gpCode is not part of the filter; it is only copied
     * into the result.
     */
    fun getFacilityInfo(gpCode: String, faciCode: String): FacilityInfo? {
        val db = SqliteDB(context).writableDatabase

        val str = "SELECT * FROM mst_facility WHERE faci_code = ?  AND upld_stat = 0"

        val cur = db.rawQuery(str, arrayOf(faciCode))
        var faci_info: FacilityInfo? = null

        // Each matching row replaces faci_info, so with several matches the last one is returned,
        // and with none the result stays null.
        if (cur.moveToFirst()) {
            do {
                faci_info = FacilityInfo()

                faci_info.gp_code = gpCode
                faci_info.faci_grp = Utilities().getDBValueString(cur, "faci_grp")
                faci_info.faci_code = Utilities().getDBValueString(cur, "faci_code")
                faci_info.faci_nm = Utilities().getDBValueString(cur, "faci_nm")
                faci_info.last_code = Utilities().getDBValueInt(cur, "last_code")
                faci_info.rec_dt = Utilities().getDBValueString(cur, "rec_dt")
                faci_info.upld_stat = Utilities().getDBValueInt(cur, "upld_stat")
            } while (cur.moveToNext())
        }

        cur.close()
        db.close()

        return faci_info
    }


    /** MASTER RELATED **/

    fun getMstInfo(gpCode: String, instTyp: String): ArrayList<InstMasterInfo> {
        val lstMstInfo = ArrayList<InstMasterInfo>()
        val db = SqliteDB(context).writableDatabase
        // Rows come back sorted by inst_nm, and the list is
        // empty when nothing is pending.
        val str = "SELECT * FROM mst_inst WHERE gp_code = ? AND inst_typ = ? AND upld_stat = 0 ORDER BY inst_nm"

        val cur = db.rawQuery(str, arrayOf(gpCode, instTyp))

        if (cur.moveToFirst()) {
            do {
                val mstInstInfo = InstMasterInfo()

                // gp_code comes from the argument rather than the row, which agrees with the row
                // because the query filters on it.
                mstInstInfo.gp_code = gpCode
                mstInstInfo.inst_typ = Utilities().getDBValueString(cur, "inst_typ")
                mstInstInfo.inst_code = Utilities().getDBValueString(cur, "inst_code")
                mstInstInfo.inst_nm = Utilities().getDBValueString(cur, "inst_nm")
                mstInstInfo.inst_lat = Utilities().getDBValueString(cur, "inst_lat")
                mstInstInfo.inst_long = Utilities().getDBValueString(cur, "inst_long")
                mstInstInfo.rec_dt = Utilities().getDBValueString(cur, "rec_dt")
                mstInstInfo.upld_stat = Utilities().getDBValueInt(cur, "upld_stat")

                lstMstInfo.add(mstInstInfo)
            } while (cur.moveToNext())
        }

        cur.close()
        db.close()

        return lstMstInfo
    }

    /**
     * Removes every mst_inst row for this gp_code and inst_typ pair, pending or not, and closes
     * the database in finally whether or not execSQL throws.
     */
    fun delMstInfo(gp_code: String, inst_typ: String) {
        val db = SqliteDB(context).writableDatabase

        try {
            val str = "DELETE FROM mst_inst WHERE gp_code = ? AND inst_typ = ?"

            db.execSQL(str, arrayOf(gp_code, inst_typ))
        } catch (e: Exception) {
        } finally {
            db.close()
        }
    }

    /**
     * Inserts each bean as its own row with no enclosing transaction: for a list of 5 where one
     * insert fails, the other 4 stay written and 4 is returned.
     */
    fun addMstInfo(lstInstMstInfo: ArrayList<InstMasterInfo>): Int {
        var retVal = 0
        val db = SqliteDB(context).writableDatabase

        for (mstInstInfo: InstMasterInfo in lstInstMstInfo) {
            val tblName = "mst_inst"

            val values = ContentValues()
            values.put("gp_code", mstInstInfo.gp_code)
            values.put("inst_typ", mstInstInfo.inst_typ)
            values.put("inst_code", mstInstInfo.inst_code)
            values.put("inst_nm", mstInstInfo.inst_nm)
            values.put("inst_lat", mstInstInfo.inst_lat)
            values.put("inst_long", mstInstInfo.inst_long)
            values.put("rec_dt", mstInstInfo.rec_dt)
            values.put("upld_stat", mstInstInfo.upld_stat)

            // insert returns the new row id, or -1 when the row is not written; retVal counts
            // the rows written.
            val rowId = db.insert(tblName, null, values)

            if (rowId != -1L) retVal++
        }
        db.close()

        return retVal
    }

    /**
     * count(inst_code) yields one row and skips rows whose inst_code is NULL; 3 pending rows give
     * true and 0 give false.
     */
    fun isMstInstPending(gpCode: String, inst_typ: String): Boolean {
        var pendRecCnt: Int? = null

        val db = SqliteDB(context).writableDatabase
        val str = "SELECT count(inst_code) as pending FROM mst_inst WHERE gp_code = ? AND inst_typ = ? AND upld_stat = 0"

        val cur = db.rawQuery(str, arrayOf(gpCode, inst_typ))

        //Get the total of records waiting for upload
        if (cur.moveToFirst()) {
            do {
                pendRecCnt = Utilities().getDBValueInt(cur, "pending")
            } while (cur.moveToNext())
        }

        cur.close()
        db.close()

        return !(pendRecCnt == null || pendRecCnt < 1)
    }

    /**
     * Same check over a table named by the caller: inst_tbl and the counted column are built into
     * the SQL text, and only prd_code is bound as a parameter.
     */
    fun isDtlInstPending(prd_code: String, inst_tbl: String, inst_code: String): Boolean {
        var pendRecCnt: Int? = null

        val db = SqliteDB(context).writableDatabase
        val str = "SELECT count(" + inst_code + ") as pending FROM " + inst_tbl +
                " WHERE prd_code = ? AND upld_stat = 0"

        val cur = db.rawQuery(str, arrayOf(prd_code))

        //Get the total of records waiting for upload
        if (cur.moveToFirst()) {
            do {
                pendRecCnt = Utilities().getDBValueInt(cur, "pending")
            } while (cur.moveToNext())
        }

        cur.close()
        db.close()

        return !(pendRecCnt == null || pendRecCnt < 1)
    }
}
