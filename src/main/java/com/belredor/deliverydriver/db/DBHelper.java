/*
 * Opens working.db through SQLiteOpenHelper and creates the tab_wakeup table on first use.
 */
package com.belredor.deliverydriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Changing the file name starts a new, empty database.
     */
    private static final String DATABASE_NAME = "working.db";

    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement harmless if the table is already there.
        String strSQL = "CREATE TABLE IF NOT EXISTS tab_wakeup (_id INTEGER PRIMARY KEY AUTOINCREMENT, start VARCHAR, " +
                "end VARCHAR, content VARCHAR)";
        db.execSQL(strSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION exceeds the stored version, and adds the other column
        // whatever oldVersion is.
        db.execSQL("ALTER TABLE tab_wakeup ADD COLUMN other STRING");
    }
}
