package metrics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The metrics SDK's database; its tables are created by the code that uses them. */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "metrics.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
