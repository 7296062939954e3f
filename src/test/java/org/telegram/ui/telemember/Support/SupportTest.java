/*
 * Tests SupportActivity's FAQ, an ExpandableListView of question groups. Clicking a question shows
 * its answer in a dialog. Clicking an "other problems" row shows a contact dialog: its positive
 * button starts a Telegram view intent and its negative button starts an email chooser. The
 * helpers click a row and read the latest dialog's message, or press a dialog button and return
 * the intent that was started. The second test walks every child to check that question ids run in
 * order and map to the activity's answers array.
 */
package org.telegram.ui.telemember.Support;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;
import org.telegram.ui.telemember.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * The message of the contact dialog that every "other problems" row opens.
     */
    private static final String CONTACT = "برنامه پشتیبانی را مشخص کنید";

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Idles the main looper so the dialog created by the click exists before its message is read.
     */
    private static String open(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses a button on the latest dialog and returns the intent it started. This also takes
     * that intent off the queue, so the next press sees only new starts.
     */
    private static Intent press(SupportActivity a, int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    // A FAQ group expands to its questions, a question shows its answer, "other problems" offers Telegram or email.
    @Test
    public void faqAndContact() throws Exception {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listView);
        // All 8 groups are collapsed, so the flat count is 8. Expanding group 0 adds its 4
        // questions, making 12.
        assertEquals(8, list.getCount());
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getCount());
        CheckedTextView group = (CheckedTextView) list.getAdapter().getView(0, null, list);
        assertEquals("مشکلات و سوالات خرید از فروشگاه", group.getText().toString());
        assertTrue(group.isChecked());
        // Flat position 1 is the first question of group 0, and position 4 is its last, the "other
        // problems" row.
        View question = list.getAdapter().getView(1, null, list);
        assertEquals("1 - پول از حسابم کم شد ولی سکه طلای اضافه نشد", ((TextView) question.findViewById(R.id.textView1)).getText().toString());
        assertTrue(open(question).startsWith("همان گزینه ای که خریده اید را دوباره خرید کنید"));

        View other = list.getAdapter().getView(4, null, list);
        assertEquals(CONTACT, open(other));
        Intent telegram = press(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("http://telegram.me/support_example", telegram.getDataString());
        open(other);
        Intent chooser = press(a, DialogInterface.BUTTON_NEGATIVE);
        // The chooser wraps the email intent in EXTRA_INTENT, where the support address is read
        // from the recipients.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // Each of the 34 questions opens the answer of its own id (ids read from labels holding other numbers too), each "other problems" the contact dialog.
    @Test
    public void everyQuestionOpensItsAnswer() throws Exception {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int seen = 0;
        // Children are read from the expandable adapter directly, so no group needs to be
        // expanded.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                String label = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
                // Only the number before the first " - " is parsed, because some labels contain
                // other numbers later in the text.
                int id = Integer.parseInt(label.substring(0, label.indexOf(" - ")));
                // Ids must run from 1 without gaps across all groups, so a question placed in the
                // wrong group or order fails here.
                assertEquals(++seen, id);
                String shown = open(row);
                if (label.endsWith("مشکلات دیگر")) {
                    assertEquals(label, CONTACT, shown);
                } else {
                    assertFalse(label, shown.isEmpty());
                    // Answers are indexed by id − 1. For example, question 1 shows answers[0].
                    assertEquals(label, a.answers[id - 1], shown);
                }
            }
        }
        assertEquals(34, seen);
    }
}
