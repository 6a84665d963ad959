/*
 * Reads and writes the mst_inst and info_hlc SQLite tables through SqliteDB. Cursor columns are
 * mapped onto HCMasterInfo and HCDetailInfo fields, and bean fields are mapped back through
 * ContentValues. Every method opens its own SqliteDB and writable database, runs one statement and
 * closes the database before returning, so the Context is the only state that persists between
 * calls. A detail row is found by its prd_code and hlc_code together, while a master row is
 * selected by gp_code and the fixed type "HLC".
 */
package com.elbevo.mh.wsso.gs.hc.data

import android.content.ContentValues
import android.content.Context
import com.elbevo.mh.wsso.gs.hc.bean.HCDetailInfo
import com.elbevo.mh.wsso.gs.hc.bean.HCMasterInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities
import java.util.ArrayList

class HCDB (context: Context) {

    /**
     * The Context is used only to create a new SqliteDB on each call.
     */
    private val context: Context
    init {
        this.context = context
    }

    /* MASTER HC TABLE - mst_inst */
    fun getHcMstInfo(gpCode: String) : ArrayList<HCMasterInfo> {
        // The list is returned empty when no row matches.
        val mstInfoList: ArrayList<HCMasterInfo> = ArrayList<HCMasterInfo>()

        val sqliteDB = SqliteDB(context)
        val sqliteDBw = sqliteDB.writableDatabase

        // The literal "HLC" matches HCMasterInfo.inst_typ. Rows come back sorted by inst_nm, and
        // the list keeps that order.
        val mst_hlc_list = sqliteDBw.rawQuery("SELECT * FROM mst_inst WHERE gp_code = ? AND inst_typ = ? ORDER BY inst_nm", arrayOf(gpCode, "HLC"))
        if (mst_hlc_list.moveToFirst()) {
            do {
                val mstHLCInfo = HCMasterInfo()
                // gp_code is copied from the argument rather than read from the cursor, and
                // inst_typ is not read because the bean fixes it.
                mstHLCInfo.gp_code = gpCode
                mstHLCInfo.inst_code = Utilities().getDBValueString(mst_hlc_list, "inst_code")
                mstHLCInfo.inst_nm = Utilities().getDBValueString(mst_hlc_list, "inst_nm")
                mstHLCInfo.inst_lat = Utilities().getDBValueString(mst_hlc_list, "inst_lat")
                mstHLCInfo.inst_long = Utilities().getDBValueString(mst_hlc_list, "inst_long")
                mstHLCInfo.rec_dt = Utilities().getDBValueString(mst_hlc_list, "rec_dt")
                mstHLCInfo.upld_stat = Utilities().getDBValueInt(mst_hlc_list, "upld_stat")
                mstInfoList.add(mstHLCInfo)
            } while (mst_hlc_list.moveToNext())
        }
        mst_hlc_list.close()
        sqliteDBw.close()

        return mstInfoList
    }

    /**
     * Returns the count as text. For example, three rows with upld_stat 1 for the period give "3",
     * and no matching rows give "0".
     */
    fun getDataCount(prdCode: String) : String {
        var count = 0

        val sqliteDB = SqliteDB(context)
        val sqliteDBw = sqliteDB.writableDatabase

        // count(hlc_code) skips rows whose hlc_code is NULL. With three matching rows, one of
        // which has a NULL hlc_code, the result is 2.
        val dataCount = sqliteDBw.rawQuery("SELECT count(hlc_code) as tot_data FROM info_hlc WHERE prd_code = ? AND upld_stat = ?", arrayOf(prdCode, "1"))
        if (dataCount.moveToFirst()) {
            // An aggregate query always yields exactly one row. The !! throws a
            // NullPointerException if getDBValueInt returns null for the tot_data column.
            count = Utilities().getDBValueInt(dataCount, "tot_data")!!
        }
        dataCount.close()
        sqliteDBw.close()

        return count.toString()
    }

    /**
     * Returns the new row id narrowed from Long to Int, or -1 when SQLiteDatabase.insert fails.
     */
    fun addHcMstInfo(hcMasterInfo: HCMasterInfo) : Int {
        val values = ContentValues()
        values.put("gp_code", hcMasterInfo.gp_code)
        values.put("inst_typ", hcMasterInfo.inst_typ)
        values.put("inst_code", hcMasterInfo.inst_code)
        values.put("inst_nm", hcMasterInfo.inst_nm)
        values.put("inst_lat", hcMasterInfo.inst_lat)
        values.put("inst_long", hcMasterInfo.inst_long)
        values.put("rec_dt", hcMasterInfo.rec_dt)
        values.put("upld_stat", hcMasterInfo.upld_stat)

        // use closes the database after the insert, even if the insert throws.
        return SqliteDB(context).writableDatabase.use { it.insert("mst_inst", null, values).toInt() }
    }

    /* INFO HC TABLE - info_hlc */
    fun getHcDtlInfo(hlcCode: String, prdCode: String) : HCDetailInfo? {
        // Stays null when no row matches, and that null is what this method returns.
        var dtlInfo: HCDetailInfo? = null

        val sqliteDB = SqliteDB(context)
        val sqliteDBw = sqliteDB.writableDatabase

        val dtlList = sqliteDBw.rawQuery("SELECT * FROM info_hlc WHERE prd_code = ? AND hlc_code = ?", arrayOf(prdCode, hlcCode))
        // Each matching row replaces dtlInfo, so if several rows share the same key pair, the last
        // row read is the one returned.
        if (dtlList.moveToFirst()) {
            do {
                dtlInfo = HCDetailInfo()
                // The key fields are copied from the arguments instead of being read from the
                // cursor.
                dtlInfo.prd_code = prdCode
                dtlInfo.hlc_code = hlcCode
                dtlInfo.cmbHCDtlTyp = Utilities().getDBValueString(dtlList, "cmbHCDtlTyp")
                dtlInfo.cmbHCDtlToiAvail = Utilities().getDBValueString(dtlList, "cmbHCDtlToiAvail")
                dtlInfo.cmbHCDtlDwAvail = Utilities().getDBValueString(dtlList, "cmbHCDtlDwAvail")
                dtlInfo.cmbHCDtlHwWtWtr = Utilities().getDBValueString(dtlList, "cmbHCDtlHwWtWtr")
                dtlInfo.cmbHCDtlWwMgmt = Utilities().getDBValueString(dtlList, "cmbHCDtlWwMgmt")
                dtlInfo.cmbHCDtlSwMgmt = Utilities().getDBValueString(dtlList, "cmbHCDtlSwMgmt")
                dtlInfo.cmbHCDtlMdSwMgmt = Utilities().getDBValueString(dtlList, "cmbHCDtlMdSwMgmt")
                dtlInfo.cmbHCDtlMhmMgmt = Utilities().getDBValueString(dtlList, "cmbHCDtlMhmMgmt")
                dtlInfo.cmbHCDtlGC = Utilities().getDBValueString(dtlList, "cmbHCDtlGC")
                dtlInfo.rec_dt = Utilities().getDBValueString(dtlList, "rec_dt")
                dtlInfo.upld_stat = Utilities().getDBValueInt(dtlList, "upld_stat")
            } while (dtlList.moveToNext())
        }
        dtlList.close()
        sqliteDBw.close()

        return dtlInfo
    }

    /**
     * Adds a new row without checking whether a row with the same prd_code and hlc_code already
     * exists. updateHcDtlInfo is the method that changes an existing pair.
     */
    fun addHcDtlInfo (hcDetailInfo: HCDetailInfo) : Int {
        val values = ContentValues()
        values.put("prd_code", hcDetailInfo.prd_code)
        values.put("hlc_code", hcDetailInfo.hlc_code)
        values.put("cmbHCDtlTyp", hcDetailInfo.cmbHCDtlTyp)
        values.put("cmbHCDtlToiAvail", hcDetailInfo.cmbHCDtlToiAvail)
        values.put("cmbHCDtlDwAvail", hcDetailInfo.cmbHCDtlDwAvail)
        values.put("cmbHCDtlHwWtWtr", hcDetailInfo.cmbHCDtlHwWtWtr)
        values.put("cmbHCDtlWwMgmt", hcDetailInfo.cmbHCDtlWwMgmt)
        values.put("cmbHCDtlSwMgmt", hcDetailInfo.cmbHCDtlSwMgmt)
        values.put("cmbHCDtlMdSwMgmt", hcDetailInfo.cmbHCDtlMdSwMgmt)
        values.put("cmbHCDtlMhmMgmt", hcDetailInfo.cmbHCDtlMhmMgmt)
        values.put("cmbHCDtlGC", hcDetailInfo.cmbHCDtlGC)
        values.put("rec_dt", hcDetailInfo.rec_dt)
        values.put("upld_stat", hcDetailInfo.upld_stat)

        return SqliteDB(context).writableDatabase.use { it.insert("info_hlc", null, values).toInt() }
    }

    /**
     * The key columns are left out of values, so the row keeps its prd_code and hlc_code. The
     * bean's own key fields pick the row to change, and the method returns the number of rows
     * changed, which is 0 when none match.
     */
    fun updateHcDtlInfo(hcDetailInfo: HCDetailInfo) : Int {
        val values = ContentValues()
        values.put("cmbHCDtlTyp", hcDetailInfo.cmbHCDtlTyp)
        values.put("cmbHCDtlToiAvail", hcDetailInfo.cmbHCDtlToiAvail)
        values.put("cmbHCDtlDwAvail", hcDetailInfo.cmbHCDtlDwAvail)
        values.put("cmbHCDtlHwWtWtr", hcDetailInfo.cmbHCDtlHwWtWtr)
        values.put("cmbHCDtlWwMgmt", hcDetailInfo.cmbHCDtlWwMgmt)
        values.put("cmbHCDtlSwMgmt", hcDetailInfo.cmbHCDtlSwMgmt)
        values.put("cmbHCDtlMdSwMgmt", hcDetailInfo.cmbHCDtlMdSwMgmt)
        values.put("cmbHCDtlMhmMgmt", hcDetailInfo.cmbHCDtlMhmMgmt)
        values.put("cmbHCDtlGC", hcDetailInfo.cmbHCDtlGC)
        values.put("rec_dt", hcDetailInfo.rec_dt)
        values.put("upld_stat", hcDetailInfo.upld_stat)

        val sqliteDB = SqliteDB(context)
        val sqliteDBw = sqliteDB.writableDatabase

        val rowsUpdated = sqliteDBw.update("info_hlc", values, "prd_code = ? AND hlc_code = ?", arrayOf(hcDetailInfo.prd_code, hcDetailInfo.hlc_code))
        sqliteDBw.close()

        return rowsUpdated
    }

    /**
     * Removes every info_hlc row for the period, whatever its hlc_code or upload status.
     */
    fun deleteHcDtlInfo(prdCode: String) {
        val sqliteDB = SqliteDB(context)
        val sqliteDBw = sqliteDB.writableDatabase

        try {
            // Any exception thrown here is caught and ignored, so the method returns normally
            // whether or not the delete ran, and the finally block still closes the database.
            sqliteDBw.execSQL("DELETE FROM info_hlc WHERE prd_code = ?", arrayOf(prdCode))
        } catch (e: Exception) {
        } finally {
            sqliteDBw.close()
        }
    }

}
