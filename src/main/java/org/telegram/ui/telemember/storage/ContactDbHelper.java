/*
 * Defines the contacts database file "db" at schema version 8, with name, value and phone text
 * columns and an auto-numbered _id.
 */
package org.telegram.ui.telemember.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDbHelper extends SQLiteOpenHelper {
    private final String tag = "DatabaseHelper";

    public ContactDbHelper(Context context) {
        super(context, "db", null, 8);
    }

    public String getTableName() {
        return "contacts";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+getTableName()+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,value TEXT,phone TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the contacts table and recreates it empty, losing all stored
        // contacts.
        db.execSQL("Drop table if exists "+getTableName());
        onCreate(db);
    }
}
