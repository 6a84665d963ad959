/*
 * Reads and writes the app's local SQLite tables for users, periods, app version and upload
 * status. It maps cursor rows onto UserInfo, PeriodInfo and PendingInfo beans through the
 * Utilities column readers. Each method opens its own handle from a new SqliteDB on the stored
 * context and closes it when done, so no connection is held between calls. insertPeriodInfo runs
 * delAllPeriodInfo before inserting, which replaces the stored period list. The version, household
 * and delete calls swallow exceptions and fall back to a default.
 */
package com.elbevo.mh.wsso.gs.main.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.elbevo.mh.wsso.gs.main.bean.PendingInfo
import com.elbevo.mh.wsso.gs.main.bean.PeriodInfo
import com.elbevo.mh.wsso.gs.main.bean.UserInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.utility.Utilities

/**
 * Holds only the Context, and each call builds its database handle from it, so an instance carries
 * no open state between calls.
 */
class SelectionDB(private val context: Context) {

    // User Login Information
    fun getUserInfo(userId: String): UserInfo? {
        // Stays null when no mst_user row has this usr_code; if several rows match, only the first
        // one is read.
        var userInfo: UserInfo? = null
        val helper = SqliteDB(context).writableDatabase
        // The user code is passed as a bound argument, not concatenated into the SQL text.
        val cursor: Cursor = helper.rawQuery(
            "SELECT gp_code, gp_nm, usr_typ, usr_pwd, is_active, rec_dt, upld_stat " +
                    "FROM mst_user WHERE usr_code = ?",
            arrayOf(userId)
        )

        if (cursor.moveToFirst()) {
            userInfo = UserInfo()
            userInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
            userInfo.gp_nm = Utilities().getDBValueString(cursor, "gp_nm")
            // usr_code is not in the select list, so it is copied from the argument.
            userInfo.usr_code = userId
            userInfo.usr_typ = Utilities().getDBValueString(cursor, "usr_typ")
            userInfo.usr_pwd = Utilities().getDBValueString(cursor, "usr_pwd")
            userInfo.is_active = Utilities().getDBValueInt(cursor, "is_active")
            userInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
            userInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
        }
        cursor.close()
        helper.close()

        return userInfo
    }

    /**
     * Returns the first row with is_active = 1, or null if there is none; with several active
     * users, which one comes first is not fixed because the query has no ORDER BY.
     */
    fun getUserInfo(): UserInfo? {
        var userInfo: UserInfo? = null
        val helper = SqliteDB(context).writableDatabase
        val cursor: Cursor = helper.rawQuery(
            "SELECT gp_code, gp_nm, usr_code, usr_typ, usr_pwd, is_active, rec_dt, upld_stat " +
                    "FROM mst_user WHERE is_active = 1",
            arrayOf()
        )

        if (cursor.moveToFirst()) {
            userInfo = UserInfo()
            userInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
            userInfo.gp_nm = Utilities().getDBValueString(cursor, "gp_nm")
            userInfo.usr_code = Utilities().getDBValueString(cursor, "usr_code")
            userInfo.usr_typ = Utilities().getDBValueString(cursor, "usr_typ")
            userInfo.usr_pwd = Utilities().getDBValueString(cursor, "usr_pwd")
            userInfo.is_active = Utilities().getDBValueInt(cursor, "is_active")
            userInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
            userInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
        }
        cursor.close()
        helper.close()

        return userInfo
    }

    /**
     * Returns the new row id from insert narrowed to Int, which is -1 when the insert fails.
     */
    fun addUserLogin(userInfo: UserInfo): Int {
        val values = ContentValues().apply {
            put("gp_code", userInfo.gp_code)
            put("gp_nm", userInfo.gp_nm)
            put("usr_code", userInfo.usr_code)
            // The stored password is the result of getPwdHash keyed on the user code, not the
            // plain value; a null usr_pwd is put as null without hashing.
            put("usr_pwd", userInfo.usr_pwd?.let { Utilities().getPwdHash(userInfo.usr_code, it) })
            put("usr_typ", userInfo.usr_typ)
            put("is_active", userInfo.is_active)
            put("rec_dt", userInfo.rec_dt)
            put("upld_stat", userInfo.upld_stat)
        }

        val helper = SqliteDB(context).writableDatabase
        val result = helper.insert("mst_user", null, values).toInt()
        helper.close()

        return result
    }

    /**
     * Writes only is_active, ignoring every other field of userInfo, and returns how many rows
     * matched the usr_code.
     */
    fun updateUserLogin(userInfo: UserInfo): Int {
        val values = ContentValues().apply {
            put("is_active", userInfo.is_active)
        }

        val helper = SqliteDB(context).writableDatabase
        val result = helper.update("mst_user", values, "usr_code = ?", arrayOf(userInfo.usr_code)).toInt()
        helper.close()

        return result
    }

    // Period Information
    fun getPeriodInfo(gpCode: String): ArrayList<PeriodInfo> {
        // Never returns null: a group with no periods gives an empty list, and the rows come
        // sorted by prd_code descending.
        val periodInfoList: ArrayList<PeriodInfo> = ArrayList()
        val helper = SqliteDB(context).writableDatabase
        val cursor: Cursor = helper.rawQuery(
            "SELECT prd_code, prd_nm, gp_stat, db_lock, rec_dt, upld_stat " +
                    "FROM mst_prd " +
                    "WHERE gp_code = ? " +
                    "ORDER BY prd_code DESC",
            arrayOf(gpCode)
        )

        if (cursor.moveToFirst()) {
            do {
                val periodInfo = PeriodInfo()
                // gp_code is not selected, so every bean takes it from the argument.
                periodInfo.gp_code = gpCode
                periodInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                periodInfo.prd_nm = Utilities().getDBValueString(cursor, "prd_nm")
                periodInfo.gp_stat = Utilities().getDBValueInt(cursor, "gp_stat")
                periodInfo.db_lock = Utilities().getDBValueInt(cursor, "db_lock")
                periodInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                periodInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                periodInfoList.add(periodInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        helper.close()

        return periodInfoList
    }

    fun getPeriodInfo(gpCode: String, prd_code: String): PeriodInfo? {
        // Stays null unless a row matches both the group and the period code.
        var periodInfo: PeriodInfo? = null
        val helper = SqliteDB(context).writableDatabase
        val cursor: Cursor = helper.rawQuery(
            "SELECT prd_code, prd_nm, gp_stat, db_lock, rec_dt, upld_stat " +
                    "FROM mst_prd " +
                    "WHERE gp_code = ? " +
                    " AND prd_code = ?",
            arrayOf(gpCode, prd_code)
        )

        if (cursor.moveToFirst()) {
            periodInfo = PeriodInfo()
            periodInfo.gp_code = gpCode
            periodInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
            periodInfo.prd_nm = Utilities().getDBValueString(cursor, "prd_nm")
            periodInfo.gp_stat = Utilities().getDBValueInt(cursor, "gp_stat")
            periodInfo.db_lock = Utilities().getDBValueInt(cursor, "db_lock")
            periodInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
            periodInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
        }
        cursor.close()
        helper.close()

        return periodInfo
    }

    /**
     * Clears every period row first, then inserts the given list, so mst_prd ends up holding only
     * these periods. Returns the number of rows inserted.
     */
    fun insertPeriodInfo(lstPrdInfo: java.util.ArrayList<PeriodInfo>): Int {
        // The delete opens and closes its own handle before this method opens another.
        delAllPeriodInfo()

        var insertCount = 0
        val helper = SqliteDB(context).writableDatabase
        for (prdInfo in lstPrdInfo) {
            val values = ContentValues().apply {
                put("gp_code", prdInfo.gp_code)
                put("prd_code", prdInfo.prd_code)
                put("prd_nm", prdInfo.prd_nm)
                put("gp_stat", prdInfo.gp_stat)
                put("db_lock", prdInfo.db_lock)
                put("rec_dt", prdInfo.rec_dt)
                put("upld_stat", prdInfo.upld_stat)
            }

            // insert returns -1 on a rejected row, which is skipped without stopping the loop; for
            // example, five periods with one rejected return 4.
            if (helper.insert("mst_prd", null, values) != -1L) insertCount++
        }
        helper.close()

        return insertCount
    }

    /**
     * Sets db_lock to 1 and upld_stat back to 0 on every row with this prd_code in any group,
     * because gp_code is not in the filter; returns the number of rows changed.
     */
    fun updateDbLock(prd_code: String): Int {
        val values = ContentValues().apply {
            put("db_lock", 1)
            put("upld_stat", 0)
        }

        val helper = SqliteDB(context).writableDatabase
        val result = helper.update("mst_prd", values, "prd_code = ?", arrayOf(prd_code)).toInt()
        helper.close()

        return result
    }

    fun delAllPeriodInfo() {
        val helper = SqliteDB(context).writableDatabase
        // Any failure of the delete is ignored, and finally closes the handle either way.
        try {
            // LIKE '%' matches every non-null prd_code, so rows whose prd_code is null are not
            // deleted.
            helper.execSQL("DELETE FROM mst_prd WHERE prd_code LIKE ?", arrayOf("%"))
        } catch (_: Exception) {
        } finally {
            helper.close()
        }
    }

    fun getDBAppVersion(): Int {
        // 1000 is also returned when mst_app has no row or the query throws.
        var appVer = 1000
        try {
            val helper = SqliteDB(context).writableDatabase
            // Only the first row of mst_app is read.
            val cursor: Cursor = helper.rawQuery("SELECT app_ver from mst_app", null)
            if (cursor.moveToFirst()) {
                // A null app_ver keeps 1000.
                appVer = Utilities().getDBValueInt(cursor, "app_ver") ?: appVer
            }
            cursor.close()
            helper.close()
        } catch (_: Exception) {
        }

        return appVer
    }

    fun updateDBAppVersion(appVer: Int) {
        val values = ContentValues().apply {
            put("app_ver", appVer)
        }

        val helper = SqliteDB(context).writableDatabase
        // A null where clause updates app_ver on every row of mst_app, and the changed-row count
        // is discarded.
        helper.update("mst_app", values, null, null)
        helper.close()
    }

    fun hasHHDData(prd_code: String): Boolean {
        var hasHHDData = false

        // Any exception here, such as a failing query, leaves the result false.
        try {
            val helper = SqliteDB(context).writableDatabase
            // count() always yields exactly one row, and it skips rows whose hh_code is null.
            val cursor: Cursor = helper.rawQuery(
                "SELECT count(hh_code) as tot_no FROM info_hh WHERE prd_code = ?",
                arrayOf(prd_code)
            )
            if (cursor.moveToFirst()) {
                // count never returns null, so the !! holds whenever the query succeeds.
                val totalNo = Utilities().getDBValueInt(cursor, "tot_no")!!
                if (totalNo > 0) hasHHDData = true
            }
            cursor.close()
            helper.close()
        } catch (_: Exception) {
        }
        return hasHHDData
    }

    // Sums tbl_tot per table name
    fun getPendingInfo(): ArrayList<PendingInfo> {

        // The list keeps tbl_nm values in first-seen order.
        val pendingInfoList: ArrayList<PendingInfo> = ArrayList()
        val helper = SqliteDB(context).writableDatabase

        // The query has no ORDER BY, so rows arrive in whatever order SQLite returns them.
        val cursor: Cursor = helper.rawQuery("SELECT tbl_nm, tbl_tot FROM info_upld_stat", null)
        if (cursor.moveToFirst()) {
            do {
                var isGrouped = false
                // Each row is merged by a linear scan of the list built so far; for example, rows
                // (A,3), (B,1), (A,2) give A=5 and B=1.
                for (pendingInfo in pendingInfoList) {
                    if (pendingInfo.tbl_nm == Utilities().getDBValueString(cursor, "tbl_nm")) {
                        isGrouped = true
                        // The !! throws if either the running total or the row's tbl_tot is null.
                        pendingInfo.tbl_tot =
                            pendingInfo.tbl_tot!! + Utilities().getDBValueInt(cursor, "tbl_tot")!!
                        break
                    }
                }
                if (!isGrouped) {
                    // A name not seen before starts a new entry holding this row's total as its
                    // first value.
                    val pendingInfo = PendingInfo()
                    pendingInfo.tbl_nm = Utilities().getDBValueString(cursor, "tbl_nm")
                    pendingInfo.tbl_tot = Utilities().getDBValueInt(cursor, "tbl_tot")
                    pendingInfoList.add(pendingInfo)
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        helper.close()

        return pendingInfoList
    }
}
