/*
 * Stores household records in a local SQLite database, in two tables: master rows in mst_inst and
 * detail rows in info_hh. Each method builds its own SqliteDB from the context, runs one query or
 * write, and closes the database before returning, so no connection is kept between calls. Master
 * rows are inserted one at a time and listed per gp_code. Detail rows are keyed by the pair
 * prd_code and hh_code; they can be read, inserted, updated, counted by upload status and deleted
 * in bulk per prd_code. Writes go through ContentValues, and reads go through the Utilities cursor
 * helpers.
 */
package com.elbevo.mh.wsso.gs.hh.data

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.hh.bean.HHDetailInfo
import com.elbevo.mh.wsso.gs.hh.bean.HHMasterInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities

class HHDB (private val context: Context) {

    /**
     * Inserts one mst_inst row and returns the new row id as Int. SQLiteDatabase.insert returns -1
     * on failure, and that value stays -1 after toInt. inst_typ is stored as given, but
     * getHHMstInfo only returns rows whose inst_typ is "HHD".
     */
    fun addHHMstInfo(hhMasterInfo : HHMasterInfo): Int {

        val db = SqliteDB(context)
        val values = ContentValues()

        values.put("gp_code", hhMasterInfo.gp_code)
        values.put("inst_typ", hhMasterInfo.inst_typ)
        values.put("inst_code", hhMasterInfo.inst_code)
        values.put("inst_nm", hhMasterInfo.inst_nm)
        values.put("inst_lat", hhMasterInfo.inst_lat)
        values.put("inst_long", hhMasterInfo.inst_long)
        values.put("rec_dt", hhMasterInfo.rec_dt)
        values.put("upld_stat", hhMasterInfo.upld_stat)
        // use closes the database after insert returns, and also when insert throws.
        return db.writableDatabase.use { it.insert("mst_inst", null, values).toInt() }

    }

    /**
     * Lists the mst_inst rows for gpCode whose inst_typ is "HHD", sorted by inst_nm. The list is
     * empty when no row matches. gp_code is taken from the argument rather than read from the
     * cursor, and inst_typ is not filled into the returned objects.
     */
    fun getHHMstInfo(gpCode: String): ArrayList<HHMasterInfo> {

        val result: ArrayList<HHMasterInfo> = ArrayList()

        val db = SqliteDB(context).writableDatabase

        val cursor = db.rawQuery("SELECT * FROM mst_inst WHERE gp_code = ? AND inst_typ = ? ORDER BY inst_nm", arrayOf(gpCode, "HHD"))

        // moveToFirst is false for an empty result, so the loop is skipped. The do/while then
        // visits each remaining row exactly once.
        if (cursor.moveToFirst()) {
            do {
                // get data
                val hhMasterInfo = HHMasterInfo()

                hhMasterInfo.gp_code = gpCode
                hhMasterInfo.inst_code = Utilities().getDBValueString(cursor, "inst_code")
                hhMasterInfo.inst_nm = Utilities().getDBValueString(cursor, "inst_nm")
                hhMasterInfo.inst_lat = Utilities().getDBValueString(cursor, "inst_lat")
                hhMasterInfo.inst_long = Utilities().getDBValueString(cursor, "inst_long")
                hhMasterInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                hhMasterInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                result.add(hhMasterInfo)

            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()

        return result
    }

    /**
     * Counts the info_hh rows for prdCode with upld_stat "1" and returns the number as text. For
     * example, three matching rows give "3".
     */
    fun getDataCount(prdCode: String): String {
        val db = SqliteDB(context).writableDatabase

        var result: Int = 0

        val cursor = db.rawQuery("SELECT count(hh_code) as tot_data FROM info_hh WHERE prd_code = ? AND upld_stat = ?", arrayOf(prdCode, "1"))

        // A COUNT query yields one row even when nothing matches, so this branch runs and a count
        // of zero gives "0". The !! throws if the helper returns null.
        if (cursor.moveToFirst()) {
            result = Utilities().getDBValueInt(cursor, "tot_data")!!
        }

        cursor.close()
        db.close()

        return result.toString()

    }

    /**
     * Returns the info_hh row for prdCode and hhCode, or null when there is none. If several rows
     * share the pair, each pass builds a new object, so the last row read is returned. prd_code
     * and hh_code are set from the arguments, not read from the cursor.
     */
    fun getHHDtlInfo(hhCode: String, prdCode: String): HHDetailInfo?  {

        var result: HHDetailInfo? = null

        val db = SqliteDB(context).writableDatabase

        val cursor = db.rawQuery("SELECT * FROM info_hh WHERE prd_code = ? AND hh_code = ?", arrayOf(prdCode, hhCode))

        if (cursor.moveToFirst()) {
            do {
                // get data
                result = HHDetailInfo()

                result.prd_code = prdCode
                result.hh_code = hhCode
                result.cmbHHDtlTyp = Utilities().getDBValueString(cursor, "cmbHHDtlTyp")
                result.cmbHHDtlStat = Utilities().getDBValueString(cursor, "cmbHHDtlStat")
                result.txtHHDtlMem = Utilities().getDBValueInt(cursor, "txtHHDtlMem")
                result.cmbHHDtlSnStat = Utilities().getDBValueString(cursor, "cmbHHDtlSnStat")
                result.cmbHHDtlToiAvail = Utilities().getDBValueString(cursor, "cmbHHDtlToiAvail")
                result.cmbHHDtlToiTyp = Utilities().getDBValueString(cursor, "cmbHHDtlToiTyp")
                result.txtHHDtlMemToi = Utilities().getDBValueInt(cursor, "txtHHDtlMemToi")
                result.cmbHHDtlSTODSp = Utilities().getDBValueString(cursor, "cmbHHDtlSTODSp")
                result.cmbHHDtlAvilSpC = Utilities().getDBValueString(cursor, "cmbHHDtlAvilSpC")
                result.cmbHHDtlAvilVP = Utilities().getDBValueString(cursor, "cmbHHDtlAvilVP")
                result.cmbHHDtlAvilPf = Utilities().getDBValueString(cursor, "cmbHHDtlAvilPf")
                result.cmbHHDtlMgmtWw = Utilities().getDBValueString(cursor, "cmbHHDtlMgmtWw")
                result.cmbHHDtlMgmtSw = Utilities().getDBValueString(cursor, "cmbHHDtlMgmtSw")
                result.cmbHHDtlMgmtDw = Utilities().getDBValueString(cursor, "cmbHHDtlMgmtDw")
                result.cmbHHDtlHwWtSp = Utilities().getDBValueString(cursor, "cmbHHDtlHwWtSp")
                result.cmbHHDtlGC = Utilities().getDBValueString(cursor, "cmbHHDtlGC")
                result.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                result.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()

        return result
    }

    /**
     * Inserts a full info_hh row, including the key columns prd_code and hh_code, and returns the
     * new row id or -1. Nothing in this method prevents a second row with the same pair. In that
     * case getHHDtlInfo returns whichever matching row it reads last.
     */
    fun addHHDtlInfo(hhDetailInfo : HHDetailInfo): Int {

        val db = SqliteDB(context)
        val values = ContentValues()

        values.put("prd_code", hhDetailInfo.prd_code)
        values.put("hh_code", hhDetailInfo.hh_code)
        values.put("cmbHHDtlTyp", hhDetailInfo.cmbHHDtlTyp)
        values.put("cmbHHDtlStat", hhDetailInfo.cmbHHDtlStat)
        values.put("txtHHDtlMem", hhDetailInfo.txtHHDtlMem)
        values.put("cmbHHDtlSnStat", hhDetailInfo.cmbHHDtlSnStat)
        values.put("cmbHHDtlToiAvail", hhDetailInfo.cmbHHDtlToiAvail)
        values.put("cmbHHDtlToiTyp", hhDetailInfo.cmbHHDtlToiTyp)
        values.put("txtHHDtlMemToi", hhDetailInfo.txtHHDtlMemToi)
        values.put("cmbHHDtlSTODSp", hhDetailInfo.cmbHHDtlSTODSp)
        values.put("cmbHHDtlAvilSpC", hhDetailInfo.cmbHHDtlAvilSpC)
        values.put("cmbHHDtlAvilVP", hhDetailInfo.cmbHHDtlAvilVP)
        values.put("cmbHHDtlAvilPf", hhDetailInfo.cmbHHDtlAvilPf)
        values.put("cmbHHDtlMgmtWw", hhDetailInfo.cmbHHDtlMgmtWw)
        values.put("cmbHHDtlMgmtSw", hhDetailInfo.cmbHHDtlMgmtSw)
        values.put("cmbHHDtlMgmtDw", hhDetailInfo.cmbHHDtlMgmtDw)
        values.put("cmbHHDtlHwWtSp", hhDetailInfo.cmbHHDtlHwWtSp)
        values.put("cmbHHDtlGC", hhDetailInfo.cmbHHDtlGC)
        values.put("rec_dt", hhDetailInfo.rec_dt)
        values.put("upld_stat", hhDetailInfo.upld_stat)

        return db.writableDatabase.use { it.insert("info_hh", null, values).toInt() }
    }

    /**
     * Overwrites every non-key column of the info_hh rows whose prd_code and hh_code match the
     * object's, and returns how many rows changed. A result of 0 means no row had that pair. The
     * key columns themselves are left unchanged.
     */
    fun updateHHDtlInfo(hhDetailInfo: HHDetailInfo): Int {

        val db = SqliteDB(context)
        val values = ContentValues()

        values.put("cmbHHDtlTyp", hhDetailInfo.cmbHHDtlTyp)
        values.put("cmbHHDtlStat", hhDetailInfo.cmbHHDtlStat)
        values.put("txtHHDtlMem", hhDetailInfo.txtHHDtlMem)
        values.put("cmbHHDtlSnStat", hhDetailInfo.cmbHHDtlSnStat)
        values.put("cmbHHDtlToiAvail", hhDetailInfo.cmbHHDtlToiAvail)
        values.put("cmbHHDtlToiTyp", hhDetailInfo.cmbHHDtlToiTyp)
        values.put("txtHHDtlMemToi", hhDetailInfo.txtHHDtlMemToi)
        values.put("cmbHHDtlSTODSp", hhDetailInfo.cmbHHDtlSTODSp)
        values.put("cmbHHDtlAvilSpC", hhDetailInfo.cmbHHDtlAvilSpC)
        values.put("cmbHHDtlAvilVP", hhDetailInfo.cmbHHDtlAvilVP)
        values.put("cmbHHDtlAvilPf", hhDetailInfo.cmbHHDtlAvilPf)
        values.put("cmbHHDtlMgmtWw", hhDetailInfo.cmbHHDtlMgmtWw)
        values.put("cmbHHDtlMgmtSw", hhDetailInfo.cmbHHDtlMgmtSw)
        values.put("cmbHHDtlMgmtDw", hhDetailInfo.cmbHHDtlMgmtDw)
        values.put("cmbHHDtlHwWtSp", hhDetailInfo.cmbHHDtlHwWtSp)
        values.put("cmbHHDtlGC", hhDetailInfo.cmbHHDtlGC)
        values.put("rec_dt", hhDetailInfo.rec_dt)
        values.put("upld_stat", hhDetailInfo.upld_stat)

        // The where arguments are bound in the same order as the placeholders: prd_code first,
        // then hh_code.
        return db.writableDatabase.use { it.update("info_hh", values, "prd_code = ? AND hh_code = ?", arrayOf(hhDetailInfo.prd_code, hhDetailInfo.hh_code)) }
    }

    /**
     * Deletes every info_hh row for prdCode, whatever its hh_code or upload status.
     */
    fun deleteHhDtlInfo(prdCode: String) {

        val db = SqliteDB(context).writableDatabase

        // An exception from execSQL is caught and dropped, so the method returns normally either
        // way. The finally block closes the database in both cases.
        try {
            db.execSQL("DELETE FROM info_hh WHERE prd_code = ?", arrayOf(prdCode))
        } catch (e: Exception) {
        } finally {
            db.close()
        }

    }
}
