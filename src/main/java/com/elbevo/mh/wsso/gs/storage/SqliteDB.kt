/*
 * Keeps a prebuilt SQLite database that ships in the app's assets and copies it over the local
 * database file when the version recorded in SharedPreferences is older than DATABASE_VERSION.
 * checkDatabase is the entry point for that check. onCreate and onUpgrade do nothing because the
 * schema comes from the asset file.
 */
package com.elbevo.mh.wsso.gs.storage

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class SqliteDB internal constructor(private val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null,
        DATABASE_VERSION) {
    private val preferences: SharedPreferences = context.getSharedPreferences(context.packageName + ".database_versions", Context.MODE_PRIVATE)

    /**
     * A missing entry reads as 0, so a fresh install gives 0 < 1 and triggers the copy. Once 1 is
     * stored, the copy is skipped until DATABASE_VERSION is raised.
     */
    private val installedDatabaseIsOutdated: Boolean
        get() = preferences.getInt(DATABASE_NAME, 0) < DATABASE_VERSION

    private fun writeDatabaseVersionInPreferences() {
        preferences.edit().putInt(DATABASE_NAME, DATABASE_VERSION).apply()
    }

    private fun installDatabaseFromAssets() {
        // This resolves to databases/mh_wsso_srv_gp.db. The open sits outside the try, so a
        // missing asset throws its own exception rather than the wrapped RuntimeException.
        val inputStream = context.assets.open("$ASSETS_PATH/$DATABASE_NAME.db")

        try {
            val outputFile = File(context.getDatabasePath(DATABASE_NAME).path)
            var outputStream: OutputStream?
            try {
                outputStream = FileOutputStream(outputFile)
            } catch (e: Exception) {
                // Opening the database once creates its directory, then retry
                this.readableDatabase
                outputStream = FileOutputStream(outputFile)
            }

            inputStream.copyTo(outputStream!!)
            inputStream.close()
            outputStream.flush()
            outputStream.close()
        } catch (e: Throwable) {
            throw RuntimeException("The $DATABASE_NAME database couldn't be installed.", e)
        }

    }

    @Synchronized
    private fun installOrUpdateIfNecessary() {

        // This locks only on this instance. deleteDatabase discards any local rows first. The
        // version is written last, so a failed copy leaves the check true for the next call.
        if (installedDatabaseIsOutdated) {
            context.deleteDatabase(DATABASE_NAME)
            installDatabaseFromAssets()
            writeDatabaseVersionInPreferences()
        }
    }

    fun checkDatabase() {
        installOrUpdateIfNecessary()
    }

    override fun onCreate(db: SQLiteDatabase?) {

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        const val DATABASE_NAME = "mh_wsso_srv_gp"
        const val DATABASE_VERSION = 1
        const val ASSETS_PATH = "databases"
    }
}
