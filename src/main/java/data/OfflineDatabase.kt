/*
 * One SQLite table of offline content, reached through DataManager; rows are written whole, read
 * one status at a time, and updated or deleted by id.
 */
package data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The offline-download records: one row per content id with its download status (3 = downloaded). */
class OfflineDatabase(context: Context) : SQLiteOpenHelper(context, "offline.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE offline_content (id TEXT PRIMARY KEY, course_id INTEGER, name TEXT, url TEXT, status INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun save(id: String, courseId: Int, name: String?, url: String?, status: Int) {
        val values = ContentValues().apply {
            put("id", id)
            put("course_id", courseId)
            put("name", name)
            put("url", url)
            put("status", status)
        }
        // CONFLICT_REPLACE deletes any row with the same id and inserts this one, so a repeated
        // save overwrites every column.
        writableDatabase.insertWithOnConflict("offline_content", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun status(id: String): Int =
        readableDatabase.rawQuery("SELECT status FROM offline_content WHERE id = ?", arrayOf(id)).use {
            // -1 stands for no row with that id.
            if (it.moveToFirst()) it.getInt(0) else -1
        }

    fun setStatus(id: String, status: Int) {
        // An id without a row updates nothing and raises no error.
        writableDatabase.update("offline_content", ContentValues().apply { put("status", status) }, "id = ?", arrayOf(id))
    }

    fun remove(id: String) {
        // Deleting an absent id is likewise a no-op.
        writableDatabase.delete("offline_content", "id = ?", arrayOf(id))
    }
}
