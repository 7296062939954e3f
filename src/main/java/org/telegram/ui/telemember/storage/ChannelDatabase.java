/*
 * Adds, deletes and clears channel id rows in the table that ChannelDbHelper defines. open() must
 * run before any of the writes, since it sets the database they use, and close() closes the
 * helper.
 */
package org.telegram.ui.telemember.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ChannelDatabase {

    private SQLiteDatabase database;
    private ChannelDbHelper dbHelper;
    private final String tag = "DatabaseHandler2";

    public ChannelDatabase(Context ctx) {
        this.dbHelper = new ChannelDbHelper(ctx);
        Log.i(tag, "Object created.");
    }

    public void open() {
        this.database = dbHelper.getWritableDatabase();
    }

    public void deleteByChannelId(String channelId)
    {
        // Removes every row with this id, duplicates included, since addChannel() does not check
        // for an existing row.
        database.delete(dbHelper.getTableName(), dbHelper.getChannelColumn()+"=?", new String[]{String.valueOf(channelId)});
    }
    public void addChannel(Channel channel) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channel.getChannelId());

        database.insert(dbHelper.getTableName(), "", values);
    }

    public void close() {
        dbHelper.close();
    }

    public void clear()
    {
        database.delete(dbHelper.getTableName(),null,null);
    }
}
