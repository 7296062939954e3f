/*
 * Robolectric tests of the daily wheel screen, GarduneActivity. Each test gives Backend a reply
 * for seke_raygan_ruz.php, builds the activity and waits for a new dialog. It then checks the
 * dialog text, the SEKE balance in the default SharedPreferences, and what follows once the
 * negative button closes the dialog. The tests show that the reply's first field is an angle whose
 * slice picks either a coin reward or a discount code. A reward also schedules a reminder alarm
 * about a day ahead, and that alarm leads through a notification to MainActivity.
 */
package org.telegram.ui.telemember.GetCoin;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.telemember.Backend;
import org.telegram.ui.telemember.MainActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    Context app;
    SharedPreferences prefs;
    GarduneActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the balance is already 100 when the activity reads it;
        // every coin assertion is measured from this seed, e.g. 100 + 20 = 120.
        prefs.edit().putInt("SEKE", 100).commit();
    }

    /**
     * Takes the raw reply, e.g. "1280|" or "330|25|yes". The dialog that was latest before the
     * build is remembered so that an older result (angleRewardTable spins many times in one test)
     * is not taken for this spin's result. The cast assumes the result is a support AlertDialog.
     */
    AlertDialog spin(String reply) throws Exception {
        Backend.reply("seke_raygan_ruz.php", reply);
        final Dialog before = ShadowDialog.getLatestDialog();
        activity = Robolectric.buildActivity(GarduneActivity.class).setup().get();
        Backend.await(() -> {
            // Each poll advances the paused main looper by 5 simulated seconds, so work posted
            // with a delay gets to run; without it the result dialog would never appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return ShadowDialog.getLatestDialog() != before;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * AlertDialog puts its message text in the standard android.R.id.message view, so this works
     * for any AlertDialog here.
     */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling after the click runs the work the click posts, such as finishing the activity or
     * starting another screen, before the caller asserts.
     */
    void close(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The daily spin adds the angle's coins, schedules tomorrow's reminder, and the reminder posts a notification. */
    @Test
    public void spinRewardsAndRemindsTomorrow() throws Exception {
        // Taken before the spin, so the measured delay includes the spin itself; the 2 extra
        // minutes in the upper bound below allow for that.
        long now = System.currentTimeMillis();
        // 1280 mod 360 = 200, which lies in the 161–270 slice, so the reward is 20 coins: 100
        // becomes 120.
        AlertDialog d = spin("1280|");
        assertEquals("شما 20 سکه دریافت کردید", message(d));
        assertEquals(120, prefs.getInt("SEKE", 0));
        close(d);
        assertTrue(activity.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long day = Duration.ofDays(1).toMillis(), hour = Duration.ofHours(1).toMillis();
        long delay = alarm.getTriggerAtMs() - now;
        // The window is one day minus an hour up to one day plus an hour plus 2 minutes, i.e.
        // between 23 h and 25 h 02 min after now.
        assertTrue("delay " + delay, delay > day - hour && delay < day + hour + Duration.ofMinutes(2).toMillis());

        // Fires the alarm's PendingIntent directly instead of waiting a day; the idle lets the
        // resulting broadcast post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("هدیه روزانت آمادست", shadowOf(n).getContentTitle());
        // The started activity is looked up on the application's shadow, not the wheel's, since
        // the notification intent is not sent from the wheel activity.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each angle (modulo 360) falls into its reward slice. */
    @Test
    public void angleRewardTable() throws Exception {
        // Rows are {angle, coins}, and each slice is tested at both ends: 0–160 gives 14, 161–270
        // gives 20, 271–320 gives 35, 346–355 gives 50, 356–359 gives 100. Angles 321–345 are
        // missing because they form the discount slice. 1261 mod 360 = 181, which gives 20.
        int[][] table = {{0, 14}, {160, 14}, {161, 20}, {270, 20}, {271, 35}, {320, 35}, {346, 50}, {355, 50},
                {356, 100}, {359, 100}, {1261, 20}};
        for (int[] row : table) {
            // Balances pile up over the rows within one test, so each row is checked against the
            // balance just before its own spin.
            int before = prefs.getInt("SEKE", 0);
            AlertDialog d = spin(row[0] + "|");
            assertEquals("angle " + row[0], before + row[1], prefs.getInt("SEKE", 0));
            assertEquals("شما " + row[1] + " سکه دریافت کردید", message(d));
        }
    }

    /** The angles between 320 and 345 give the reply's discount code instead of coins; it is kept and copied, and the shop opens. */
    @Test
    public void discountSliceGivesCode() throws Exception {
        // 330 lies in the discount slice; the second field, 25, must end up as the long TAKHFIF
        // and on the clipboard as "25", and the balance must stay at 100.
        AlertDialog d = spin("330|25|yes");
        assertEquals(100, prefs.getInt("SEKE", 0));
        assertEquals(25L, prefs.getLong("TAKHFIF", 0));
        close(d);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("25", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Asked on the wheel activity's own shadow, because it is the wheel that starts the shop
        // after the dialog closes.
        assertEquals(BuyCoinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
