/*
 * Inserts Contact rows into the contacts table that ContactDbHelper defines. open() must be called
 * first, because it sets the database addContact() writes to, and close() closes the helper.
 */
package org.telegram.ui.telemember.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ContactDatabase {

    private SQLiteDatabase database;
    private ContactDbHelper dbHelper;
    private final String tag = "DatabaseHandler";

    public ContactDatabase(Context ctx) {
        this.dbHelper = new ContactDbHelper(ctx);
        Log.i(tag, "Object created.");
    }

    public void open() {
        this.database = dbHelper.getWritableDatabase();
    }

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("value", contact.getValue());
        values.put("phone", contact.getPhone());


        // Each call adds a new row; nothing checks for an existing contact with the same values.
        database.insert(dbHelper.getTableName(), "", values);
    }

    public void close() {
        dbHelper.close();
    }
}
