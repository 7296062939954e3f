/*
 * Robolectric tests of the two SQLite stores. ChannelDatabase and ContactDatabase are written
 * through their own open, add and close methods, then read back with raw SQL through a new
 * ChannelDbHelper or ContactDbHelper, so each check sees the rows that reached the tables.
 */
package org.telegram.ui.telemember.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs sql and returns each row as its columns joined by commas; it closes both the cursor and
     * the helper, so every call needs a new helper, which is what the tests pass.
     */
    private static List<String> rows(SQLiteOpenHelper helper, String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : ",").append(c.getString(i));
            out.add(row.toString());
        }
        c.close();
        helper.close();
        return out;
    }

    /**
     * Stores a channel with only its id set, opening and closing the database around the one
     * insert.
     */
    private void join(String id) {
        ChannelDatabase db = new ChannelDatabase(app);
        db.open();
        Channel channel = new Channel();
        channel.setChannelId(id);
        db.addChannel(channel);
        db.close();
    }

    // ChannelDatabase: joined channel ids are kept (repeats too); delete by id removes only that id, clear removes all.
    @Test
    public void channelStore() {
        // The same id is added twice, and both copies are kept in insertion order by _id.
        join("1100778348");
        join("1007008196");
        join("1100778348");
        String all = "SELECT channel_id FROM ozviat ORDER BY _id";
        assertEquals(Arrays.asList("1100778348", "1007008196", "1100778348"), rows(new ChannelDbHelper(app), all));
        ChannelDatabase db = new ChannelDatabase(app);
        db.open();
        // Both rows with this id go, and 1007008196 remains.
        db.deleteByChannelId("1100778348");
        assertEquals(Arrays.asList("1007008196"), rows(new ChannelDbHelper(app), all));
        db.open();
        // clear leaves the table with zero rows.
        db.clear();
        db.close();
        assertEquals(0, rows(new ChannelDbHelper(app), all).size());
    }

    // ContactDatabase: each contact's name, value and phone land in their own columns, in order.
    @Test
    public void contactStore() {
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        // Each entry is name, value and phone, set in that order and expected back as one
        // comma-joined row.
        String[][] people = {{"Sara", "12", "09121111111"}, {"Reza", "7", "09352222222"}};
        for (String[] p : people) {
            Contact c = new Contact();
            c.setName(p[0]);
            c.setValue(p[1]);
            c.setPhone(p[2]);
            db.addContact(c);
        }
        db.close();
        assertEquals(Arrays.asList("Sara,12,09121111111", "Reza,7,09352222222"), rows(new ContactDbHelper(app), "SELECT name, value, phone FROM contacts ORDER BY _id"));
    }
}
