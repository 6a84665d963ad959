/*
 * Reads and writes institution master rows and per-period detail rows in the local SQLite database
 * through SqliteDB. Master rows live in mst_inst and are filtered to inst_typ "AWC". Detail rows
 * live in info_awc and are keyed by prd_code and awc_code. Every method builds its own helper,
 * does one query or write, and closes the database before it returns, so no connection is shared
 * between calls. A caller can check whether getAwcDtlInfo returns null to choose between
 * addAwcDtlInfo and updateAwcDtlInfo, and deleteAwcDtlInfo clears a whole period at once.
 */
package com.elbevo.mh.wsso.gs.awc.data

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.awc.bean.AwcDetailInfo
import com.elbevo.mh.wsso.gs.awc.bean.AwcMasterInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities

import java.util.ArrayList

/**
 * Holds only the Context, which each method passes to a fresh SqliteDB helper.
 */
class AwcDB(private val context: Context) {

    /**
     * Returns the AWC institutions of one gp_code sorted by inst_nm, or an empty list when none
     * match.
     */
    @SuppressLint("Recycle")
    fun getAwcMstInfo(gpCode: String): ArrayList<AwcMasterInfo> {
        val awcMList: ArrayList<AwcMasterInfo> = ArrayList()
        val dbHelper = SqliteDB(context)
        val db = dbHelper.writableDatabase

        val query = "SELECT * FROM mst_inst WHERE gp_code = ? AND inst_typ = ? ORDER BY inst_nm"
        val params = arrayOf(gpCode, "AWC")
        val cursor = db.rawQuery(query, params)
        if(cursor.moveToFirst()) {
            do {
                val awcMaster = AwcMasterInfo()
                // gp_code is taken from the argument and inst_typ is not copied, because the WHERE
                // clause already fixes both.
                awcMaster.gp_code = gpCode
                awcMaster.inst_code = Utilities().getDBValueString(cursor, "inst_code")
                awcMaster.inst_nm = Utilities().getDBValueString(cursor, "inst_nm")
                awcMaster.inst_lat = Utilities().getDBValueString(cursor, "inst_lat")
                awcMaster.inst_long = Utilities().getDBValueString(cursor, "inst_long")
                awcMaster.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                awcMaster.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                awcMList.add(awcMaster)
            } while(cursor.moveToNext())
        }
        // The cursor and the database are both closed before the list is returned, so the caller
        // gets plain objects with no open handle.
        cursor.close()
        db.close()
        return awcMList
    }

    /**
     * Counts the info_awc rows of one period whose upld_stat is 1 and returns the count as text;
     * for example, three such rows give "3".
     */
    @SuppressLint("Recycle")
    fun getDataCount(prdCode: String): String {
        var totalData = 0
        val dbHelper = SqliteDB(context)
        val db = dbHelper.writableDatabase

        val sql = "SELECT count(awc_code) as tot_data FROM info_awc WHERE prd_code = ? AND upld_stat = ?"
        val params = arrayOf(prdCode, "1")

        val cursor = db.rawQuery(sql, params)
        if(cursor.moveToFirst()) {
            // An aggregate count with no GROUP BY always yields one row, so moveToFirst succeeds
            // even with no matches, and tot_data is then 0.
            totalData = Utilities().getDBValueInt(cursor, "tot_data")!!
        }
        cursor.close()
        db.close()

        return totalData.toString()
    }

    /**
     * Inserts one mst_inst row and returns the new row id as an Int, or -1 when
     * SQLiteDatabase.insert reports failure. The database is closed only after the id has been
     * taken.
     */
    fun addAwcMstInfo(awcMasterInfo: AwcMasterInfo): Int {
        val dbHelper = SqliteDB(context)
        val db = dbHelper.writableDatabase

        val data = ContentValues()
        data.put("gp_code", awcMasterInfo.gp_code)
        data.put("inst_typ", awcMasterInfo.inst_typ)
        data.put("inst_code", awcMasterInfo.inst_code)
        data.put("inst_nm", awcMasterInfo.inst_nm)
        data.put("inst_lat", awcMasterInfo.inst_lat)
        data.put("inst_long", awcMasterInfo.inst_long)
        data.put("rec_dt", awcMasterInfo.rec_dt)
        data.put("upld_stat", awcMasterInfo.upld_stat)

        return db.insert("mst_inst", null, data).toInt().also { db.close() }
    }

    /**
     * Looks up the detail row for one period and one AWC code and returns null when none exists.
     * If several rows match, each one replaces the previous, so the last row read is returned.
     */
    @SuppressLint("Recycle")
    fun getAwcDtlInfo(awcCode: String, prdCode: String): AwcDetailInfo? {
        var awcDetailInfo: AwcDetailInfo? = null
        val dbHelper = SqliteDB(context)
        val db = dbHelper.writableDatabase

        val query = "SELECT * FROM info_awc WHERE prd_code = ? AND awc_code = ?"
        val params = arrayOf(prdCode, awcCode)
        val cursor = db.rawQuery(query, params)
        if(cursor.moveToFirst()) {
            do {
                awcDetailInfo = AwcDetailInfo()
                awcDetailInfo.prd_code = prdCode
                awcDetailInfo.awc_code = awcCode
                awcDetailInfo.chkAwcDtlMini = Utilities().getDBValueInt(cursor, "chkAwcDtlMini")
                awcDetailInfo.txtAwcDtlMStd = Utilities().getDBValueInt(cursor, "txtAwcDtlMStd")
                awcDetailInfo.txtAwcDtlGStd = Utilities().getDBValueInt(cursor, "txtAwcDtlGStd")
                awcDetailInfo.cmbAwcDtlToiAvail = Utilities().getDBValueString(cursor, "cmbAwcDtlToiAvail")
                awcDetailInfo.cmbAwcDtlDwAvail = Utilities().getDBValueString(cursor, "cmbAwcDtlDwAvail")
                awcDetailInfo.cmbAwcDtlHwWtWtr = Utilities().getDBValueString(cursor, "cmbAwcDtlHwWtWtr")
                awcDetailInfo.cmbAwcDtlWwMgmt = Utilities().getDBValueString(cursor, "cmbAwcDtlWwMgmt")
                awcDetailInfo.cmbAwcDtlSwMgmt = Utilities().getDBValueString(cursor, "cmbAwcDtlSwMgmt")
                awcDetailInfo.cmbAwcDtlMhmMgmt = Utilities().getDBValueString(cursor, "cmbAwcDtlMhmMgmt")
                awcDetailInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                awcDetailInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

            } while(cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return awcDetailInfo
    }

    /**
     * Inserts a detail row that carries its own prd_code and awc_code, and returns the row id or
     * -1 in the same way as addAwcMstInfo.
     */
    fun addAwcDtlInfo(awcDetailInfo: AwcDetailInfo): Int {
        val dbHelper = SqliteDB(context)
        val db = dbHelper.writableDatabase

        val data = ContentValues()
        data.put("prd_code", awcDetailInfo.prd_code)
        data.put("awc_code", awcDetailInfo.awc_code)
        data.put("chkAwcDtlMini", awcDetailInfo.chkAwcDtlMini)
        data.put("txtAwcDtlMStd", awcDetailInfo.txtAwcDtlMStd)
        data.put("txtAwcDtlGStd", awcDetailInfo.txtAwcDtlGStd)
        data.put("cmbAwcDtlToiAvail", awcDetailInfo.cmbAwcDtlToiAvail)
        data.put("cmbAwcDtlDwAvail", awcDetailInfo.cmbAwcDtlDwAvail)
        data.put("cmbAwcDtlHwWtWtr", awcDetailInfo.cmbAwcDtlHwWtWtr)
        data.put("cmbAwcDtlWwMgmt", awcDetailInfo.cmbAwcDtlWwMgmt)
        data.put("cmbAwcDtlSwMgmt", awcDetailInfo.cmbAwcDtlSwMgmt)
        data.put("cmbAwcDtlMhmMgmt", awcDetailInfo.cmbAwcDtlMhmMgmt)
        data.put("rec_dt", awcDetailInfo.rec_dt)
        data.put("upld_stat", awcDetailInfo.upld_stat)

        return db.insert("info_awc", null, data).toInt().also { db.close() }
    }

    /**
     * Rewrites every answer column plus rec_dt and upld_stat of the row matched by prd_code and
     * awc_code. Those two fields serve only as the key and are never changed. Returns the number
     * of rows updated, which is 0 when no row matched.
     */
    fun updateAwcDtlInfo(awcDetailInfo: AwcDetailInfo): Int {
        val dbHelper = SqliteDB(context)
        val db = dbHelper.writableDatabase

        val data = ContentValues()
        data.put("chkAwcDtlMini", awcDetailInfo.chkAwcDtlMini)
        data.put("txtAwcDtlMStd", awcDetailInfo.txtAwcDtlMStd)
        data.put("txtAwcDtlGStd", awcDetailInfo.txtAwcDtlGStd)
        data.put("cmbAwcDtlToiAvail", awcDetailInfo.cmbAwcDtlToiAvail)
        data.put("cmbAwcDtlDwAvail", awcDetailInfo.cmbAwcDtlDwAvail)
        data.put("cmbAwcDtlHwWtWtr", awcDetailInfo.cmbAwcDtlHwWtWtr)
        data.put("cmbAwcDtlWwMgmt", awcDetailInfo.cmbAwcDtlWwMgmt)
        data.put("cmbAwcDtlSwMgmt", awcDetailInfo.cmbAwcDtlSwMgmt)
        data.put("cmbAwcDtlMhmMgmt", awcDetailInfo.cmbAwcDtlMhmMgmt)
        data.put("rec_dt", awcDetailInfo.rec_dt)
        data.put("upld_stat", awcDetailInfo.upld_stat)

        return db.update("info_awc", data, "prd_code = ? AND awc_code = ?", arrayOf(awcDetailInfo.prd_code, awcDetailInfo.awc_code)).also { db.close() }
    }



    /**
     * Deletes every info_awc row of the period, whatever its awc_code. Any exception is swallowed,
     * so callers get no signal of failure, and the finally block closes the database on both
     * paths.
     */
    fun deleteAwcDtlInfo(prdCode: String) {
        val dbHelper = SqliteDB(context)
        val db = dbHelper.writableDatabase

        try {
            val query = "DELETE FROM info_awc WHERE prd_code = ?"
            val params = arrayOf(prdCode)

            db.execSQL(query, params)
        } catch (e: Exception) {
            // delete failures are ignored
        } finally {
            db.close()
        }
    }

}
