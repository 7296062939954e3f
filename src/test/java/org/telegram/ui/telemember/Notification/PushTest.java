/*
 * Robolectric test of GCMPushReceiverService. Two start commands with title and message extras
 * must leave a single notification that holds the second one's text, so a later push replaces the
 * earlier notification. The notification's content intent has to open MainActivity.
 */
package org.telegram.ui.telemember.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.telemember.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    // A push message posts a notification that opens MainActivity; a later one replaces it
    @Test
    public void messageShowsNotificationOpeningHub() {
        for (String n : new String[]{"1", "2"}) {
            Intent push = new Intent().putExtra("title", "title" + n).putExtra("message", "text" + n);
            // Each push builds a new service instance and delivers the intent through create and
            // startCommand.
            Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("title2", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the Intent wrapped in the PendingIntent without sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
