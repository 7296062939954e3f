/*
 * Defines the channel database file "dbmember" at schema version 6, with one table of
 * auto-numbered rows that each hold a channel_id text value.
 */
package org.telegram.ui.telemember.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelDbHelper extends SQLiteOpenHelper {
    private final String tag = "DatabaseHelper";

    public ChannelDbHelper(Context context) {
        super(context, "dbmember", null, 6);
    }

    public String getTableName() {
        return "ozviat";
    }
    public String getChannelColumn()
    {
        return "channel_id";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "+getTableName()+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,channel_id TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so all stored channel ids are
        // lost.
        db.execSQL("Drop table if exists "+getTableName());
        onCreate(db);
    }
}
