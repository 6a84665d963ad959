/*
 * Reads and writes rows in four SQLite tables, each filtered by a gp_code and prd_code pair: a
 * badge tally table plus village, award and shop tables. Each method opens its own SqliteDB
 * connection, runs one query or statement, and closes that connection before returning, so no
 * state carries between calls and they can be made in any order. The village, award and shop
 * tables follow one pattern. get* returns only rows whose rec_del is 0, del* marks one row with
 * rec_del 1 and the caller's rec_dt and upld_stat, and delAll* removes every row for the pair
 * outright.
 */
package com.elbevo.mh.wsso.gs.gpp.data

import android.content.ContentValues
import android.content.Context

import com.elbevo.mh.wsso.gs.gpp.bean.AwardInfo
import com.elbevo.mh.wsso.gs.gpp.bean.ShopInfo
import com.elbevo.mh.wsso.gs.gpp.bean.VillInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities

import java.util.ArrayList
import java.util.HashMap

/**
 * The context is used only to build a fresh SqliteDB helper inside each method.
 */
class FacilityDB(private val context: Context) {
    /**
     * Maps each typ to its tot_no for the pair, both read as strings; an empty result gives an
     * empty map, and a typ seen twice keeps the value from the later row.
     */
    fun getBadgesData(gpCode: String, prdCode: String): HashMap<String, String> {
        val infoMap = HashMap<String, String>()
        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        val aQuery = "SELECT typ, tot_no FROM info_badges WHERE gp_code = ? AND prd_code = ?"
        val cursor = aDB.rawQuery(aQuery, arrayOf<String?>(gpCode, prdCode))
        // moveToFirst is false when no row matched, so the do-while body runs only when there is
        // at least one row to read.
        if (cursor.moveToFirst()) {
            do {
                infoMap[cursor.getString(0)] = cursor.getString(1)
            } while (cursor.moveToNext())
        }

        // The cursor is closed before its database so it is not left reading from a closed
        // connection.
        cursor.close()
        aDB.close()

        return infoMap
    }

    /**
     * Returns the pair's village rows that have not been soft-deleted, in cursor order, or an
     * empty list when none match.
     */
    fun getVillInfo(gpCode: String, prdCode: String): ArrayList<VillInfo> {
        val ltVl = ArrayList<VillInfo>()

        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        val aQuery = "SELECT * FROM info_vl WHERE gp_code = ? AND prd_code = ? AND rec_del = ?"
        val cursor = aDB.rawQuery(
            aQuery,
            arrayOf<String?>(gpCode, prdCode, "0")
        )
        if (cursor.moveToFirst()) {
            do {
                val dt = VillInfo()

                // These two fields come from the arguments rather than the cursor, since the WHERE
                // clause means every row carries exactly these values.
                dt.gp_code = gpCode
                dt.prd_code = prdCode
                // Columns are looked up by name, so the mapping does not depend on the column
                // order that SELECT * yields.
                dt.vl_code = Utilities().getDBValueString(cursor, "vl_code")
                dt.vl_nm = Utilities().getDBValueString(cursor, "vl_nm")
                dt.vl_wd_no = Utilities().getDBValueInt(cursor, "vl_wd_no")
                dt.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                dt.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                dt.rec_del = Utilities().getDBValueInt(cursor, "rec_del")

                ltVl.add(dt)
            } while (cursor.moveToNext())
        }

        cursor.close()
        aDB.close()

        return ltVl
    }

    /**
     * Inserts the village as given, including its rec_del; a row stored with rec_del other than 0
     * will not come back from getVillInfo.
     */
    fun addVillage(villInfo: VillInfo): Int {
        val cVal = ContentValues()
        cVal.put("gp_code", villInfo.gp_code)
        cVal.put("prd_code", villInfo.prd_code)
        cVal.put("vl_code", villInfo.vl_code)
        cVal.put("vl_nm", villInfo.vl_nm)
        cVal.put("vl_wd_no", villInfo.vl_wd_no)
        cVal.put("rec_dt", villInfo.rec_dt)
        cVal.put("upld_stat", villInfo.upld_stat)
        cVal.put("rec_del", villInfo.rec_del)


        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        // The row id from insert, or -1 when the insert fails, is narrowed to Int; also closes the
        // database only after that value is taken.
        return aDB.insert("info_vl", null, cVal).toInt().also { aDB.close() }
    }

    /**
     * Only gp_code, prd_code and vl_code pick the row; the result is the count of rows marked, 0
     * when nothing matched, and all rows sharing the key are marked.
     */
    fun delVillage(villInfo: VillInfo): Int {
        val cVal = ContentValues()
        cVal.put("rec_del", 1)
        cVal.put("rec_dt", villInfo.rec_dt)
        cVal.put("upld_stat", villInfo.upld_stat)

        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        return aDB.update(
            "info_vl", cVal, "gp_code = ? AND prd_code = ? AND vl_code = ?", arrayOf<String?>(
                villInfo.gp_code, villInfo.prd_code, villInfo.vl_code
            )
        ).also { aDB.close() }
    }

    /**
     * Unlike delVillage this removes rows physically, soft-deleted ones included, and returns
     * nothing.
     */
    fun delAllVillage(gpCode: String, prdCode: String) {
        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        // Any exception from the DELETE is dropped, so the caller cannot tell a failed delete from
        // a successful one; finally still closes the database.
        try {
            val aQry = "DELETE FROM info_vl WHERE gp_code = ? AND prd_code = ?"
            aDB.execSQL(aQry, arrayOf<String?>(gpCode, prdCode))
        } catch (e: Exception) {
        } finally {
            aDB.close()
        }
    }

    /**
     * Same flow as getVillInfo over info_awd; awd_yr is read as an Int while awd_lvl stays a
     * string.
     */
    fun getAwardInfo(gpCode: String, prdCode: String): ArrayList<AwardInfo> {
        val ltVl = ArrayList<AwardInfo>()

        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        val aQuery = "SELECT * FROM info_awd WHERE gp_code = ? AND prd_code = ? AND rec_del = ?"
        val cursor = aDB.rawQuery(
            aQuery,
            arrayOf<String?>(gpCode, prdCode, "0")
        )
        if (cursor.moveToFirst()) {
            do {
                val dt = AwardInfo()

                dt.gp_code = gpCode
                dt.prd_code = prdCode
                dt.awd_code = Utilities().getDBValueString(cursor, "awd_code")
                dt.awd_nm = Utilities().getDBValueString(cursor, "awd_nm")
                dt.awd_yr = Utilities().getDBValueInt(cursor, "awd_yr")
                dt.awd_lvl = Utilities().getDBValueString(cursor, "awd_lvl")
                dt.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                dt.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                dt.rec_del = Utilities().getDBValueInt(cursor, "rec_del")

                ltVl.add(dt)
            } while (cursor.moveToNext())
        }

        cursor.close()
        aDB.close()

        return ltVl
    }

    /**
     * Returns the new row id or -1, as addVillage does, and a non-zero rec_del hides the row from
     * getAwardInfo.
     */
    fun addAward(awardInfo: AwardInfo): Int {
        val cVal = ContentValues()
        cVal.put("gp_code", awardInfo.gp_code)
        cVal.put("prd_code", awardInfo.prd_code)
        cVal.put("awd_code", awardInfo.awd_code)
        cVal.put("awd_nm", awardInfo.awd_nm)
        cVal.put("awd_yr", awardInfo.awd_yr)
        cVal.put("awd_lvl", awardInfo.awd_lvl)
        cVal.put("rec_dt", awardInfo.rec_dt)
        cVal.put("upld_stat", awardInfo.upld_stat)
        cVal.put("rec_del", awardInfo.rec_del)


        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        return aDB.insert("info_awd", null, cVal).toInt().also { aDB.close() }
    }

    /**
     * The row is found by gp_code, prd_code and awd_code; the return is the number of rows marked
     * with rec_del 1.
     */
    fun delAward(awardInfo: AwardInfo): Int {
        val cVal = ContentValues()
        cVal.put("rec_del", 1)
        cVal.put("rec_dt", awardInfo.rec_dt)
        cVal.put("upld_stat", awardInfo.upld_stat)

        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        return aDB.update(
            "info_awd", cVal, "gp_code = ? AND prd_code = ? AND awd_code = ?", arrayOf<String?>(
                awardInfo.gp_code, awardInfo.prd_code, awardInfo.awd_code
            )
        ).also { aDB.close() }
    }

    /**
     * Hard-deletes every award row for the pair; errors are dropped and the connection is closed
     * in finally.
     */
    fun delAllAward(gpCode: String, prdCode: String) {
        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        try {
            val aQry = "DELETE FROM info_awd WHERE gp_code = ? AND prd_code = ?"
            aDB.execSQL(aQry, arrayOf<String?>(gpCode, prdCode))
        } catch (e: Exception) {
        } finally {
            aDB.close()
        }
    }

    /**
     * Same flow as getVillInfo over info_shp, reading shp_code, shp_nm and shp_typ as strings.
     */
    fun getShopInfo(gpCode: String, prdCode: String): ArrayList<ShopInfo> {
        val ltVl = ArrayList<ShopInfo>()

        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        val aQuery = "SELECT * FROM info_shp WHERE gp_code = ? AND prd_code = ? AND rec_del = ?"
        val cursor = aDB.rawQuery(
            aQuery,
            arrayOf<String?>(gpCode, prdCode, "0")
        )
        if (cursor.moveToFirst()) {
            do {
                val dt = ShopInfo()

                dt.gp_code = gpCode
                dt.prd_code = prdCode
                dt.shp_code = Utilities().getDBValueString(cursor, "shp_code")
                dt.shp_nm = Utilities().getDBValueString(cursor, "shp_nm")
                dt.shp_typ = Utilities().getDBValueString(cursor, "shp_typ")
                dt.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                dt.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                dt.rec_del = Utilities().getDBValueInt(cursor, "rec_del")

                ltVl.add(dt)
            } while (cursor.moveToNext())
        }

        cursor.close()
        aDB.close()

        return ltVl
    }

    /**
     * The result is -1 on failure or the new row id; rec_del is stored as supplied.
     */
    fun addShop(shpInfo: ShopInfo): Int {
        val cVal = ContentValues()
        cVal.put("gp_code", shpInfo.gp_code)
        cVal.put("prd_code", shpInfo.prd_code)
        cVal.put("shp_code", shpInfo.shp_code)
        cVal.put("shp_nm", shpInfo.shp_nm)
        cVal.put("shp_typ", shpInfo.shp_typ)
        cVal.put("rec_dt", shpInfo.rec_dt)
        cVal.put("upld_stat", shpInfo.upld_stat)
        cVal.put("rec_del", shpInfo.rec_del)


        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        return aDB.insert("info_shp", null, cVal).toInt().also { aDB.close() }
    }

    /**
     * Marks rows matching gp_code, prd_code and shp_code as deleted and returns how many were
     * marked, 0 if none.
     */
    fun delShop(shpInfo: ShopInfo): Int {
        val cVal = ContentValues()
        cVal.put("rec_del", 1)
        cVal.put("rec_dt", shpInfo.rec_dt)
        cVal.put("upld_stat", shpInfo.upld_stat)

        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        return aDB.update(
            "info_shp", cVal, "gp_code = ? AND prd_code = ? AND shp_code = ?", arrayOf<String?>(
                shpInfo.gp_code, shpInfo.prd_code, shpInfo.shp_code
            )
        ).also { aDB.close() }
    }

    /**
     * Clears all shop rows for the pair, including soft-deleted ones, and gives the caller no sign
     * of failure.
     */
    fun delAllShop(gpCode: String, prdCode: String) {
        val sdb = SqliteDB(this.context)
        val aDB = sdb.writableDatabase

        try {
            val aQry = "DELETE FROM info_shp WHERE gp_code = ? AND prd_code = ?"
            aDB.execSQL(aQry, arrayOf<String?>(gpCode, prdCode))
        } catch (e: Exception) {
        } finally {
            aDB.close()
        }
    }
}
