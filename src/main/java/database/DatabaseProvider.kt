/*
 * Wraps an SQLiteOpenHelper, whose database kind 18 opens with write-ahead logging on.
 */
package database

import android.database.sqlite.SQLiteOpenHelper

class DatabaseProvider(val helper: SQLiteOpenHelper)
