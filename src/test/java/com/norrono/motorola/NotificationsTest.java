/*
 * Tests the notification list, its detail screen and the PersistenceManager rules that keep local
 * read flags in step with the back end's ids. The screen tests build NotificationsActivity, wait
 * for its adapter and read title rows straight from it. The typeface style shows the read state:
 * BOLD_ITALIC for unread, BOLD for read. The sync test calls the manager directly.
 * insertNotification returns whether the id was already stored, and deleteUnusedNotifications
 * keeps only the ids it is given.
 */
package com.norrono.motorola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrono.motorola.activities.NotificationDetailActivity;
import com.norrono.motorola.activities.NotificationsActivity;
import com.norrono.motorola.db.PersistenceManager;
import com.norrono.motorola.model.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() {
        Backend.server();
    }

    /** Job 11: the language's notifications, newest first and unread; "mark as read" marks all and hides. */
    @Test
    public void listShowsLanguageNotificationsNewestFirstAndMarksAllRead() throws Exception {
        // The list shows only this language's notifications, so the titles expected below are the
        // English ones.
        RuntimeEnvironment.getApplication().getSharedPreferences("SelectLanguageActivity", Context.MODE_PRIVATE)
                .edit().putString("language", "en").commit();
        NotificationsActivity a = notifications();
        ListView list = a.findViewById(R.id.list_notifications);
        assertEquals(List.of("Battery promotion", "New P100 radio"), titles(list));
        // Row 0 is unread before the click, so its title style is BOLD_ITALIC.
        assertEquals(Typeface.BOLD_ITALIC, title(list, 0).getTypeface().getStyle());
        View button = a.findViewById(R.id.btn_mark_as_unread);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // Once everything is read, the mark button is hidden.
        assertEquals(View.GONE, button.getVisibility());
        // A new manager reads the same stored state, which shows the click was persisted and did
        // not only change views.
        assertFalse(new PersistenceManager(a).isAnyUnread());
        // A row fetched again after the click renders as read, in plain BOLD.
        assertEquals(Typeface.BOLD, title(list, 1).getTypeface().getStyle());
    }

    /** Job 12: a tapped notification shows its title, date and body from the back end and becomes read. */
    @Test
    public void detailShowsTappedNotificationAndMarksItRead() throws Exception {
        NotificationsActivity a = notifications();
        ListView list = a.findViewById(R.id.list_notifications);
        // The tapped row is the one for id 1: after the detail opens, id 1 is read and id 2 is
        // not.
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), intent.getComponent().getClassName());
        NotificationDetailActivity d = Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get();
        TextView title = d.findViewById(R.id.tv_title_notification);
        // The detail fills its text from the back end after creation, so the assertions wait for a
        // non-empty title.
        Backend.await(() -> title.length() > 0);
        assertEquals("Nuevo radio P100", title.getText().toString());
        assertEquals("2015-03-02 09:30:00", ((TextView) d.findViewById(R.id.tv_date)).getText().toString());
        // trim drops any whitespace around the body text before comparing.
        assertEquals("Ya está disponible el radio P100.",
                ((TextView) d.findViewById(R.id.tv_detail)).getText().toString().trim());
        PersistenceManager manager = new PersistenceManager(d);
        assertTrue(manager.isNotificationRead(notification(1)));
        assertFalse(manager.isNotificationRead(notification(2)));
    }

    /** Sync rules: new ids arrive unread, known ids keep their flag, ids the back end dropped are deleted. */
    @Test
    public void persistenceManagerSyncRules() {
        PersistenceManager m = new PersistenceManager(RuntimeEnvironment.getApplication());
        // false means the id was new; ids 1 and 2 start unknown and unread.
        assertFalse(m.insertNotification(notification(1)));
        assertFalse(m.insertNotification(notification(2)));
        // true means id 1 was already stored, so no new row is added and the unread count stays 2,
        // not 3.
        assertTrue(m.insertNotification(notification(1)));
        assertEquals(2, m.getNumberOfUnreadNotifications());
        assertTrue(m.isAnyUnread());

        m.markNotificationAsRead(1);
        assertTrue(m.isNotificationRead(notification(1)));
        assertFalse(m.isNotificationRead(notification(2)));
        // Inserting an id that is already read keeps its flag, so the unread count drops to 1
        // (only id 2).
        assertTrue(m.insertNotification(notification(1)));
        assertTrue(m.isNotificationRead(notification(1)));
        assertEquals(1, m.getNumberOfUnreadNotifications());
        m.markNotificationAsRead(2);
        assertFalse(m.isAnyUnread());

        assertFalse(m.insertNotification(notification(3)));
        // Ids missing from the array are deleted: id 2 goes, id 1 stays read, id 3 stays unread,
        // so 1 unread remains.
        m.deleteUnusedNotifications(new int[]{3, 1});
        assertEquals(1, m.getNumberOfUnreadNotifications());
        assertTrue(m.isNotificationRead(notification(1)));
        // Deleted id 2 comes back as new (false), while id 3 is still known (true).
        assertFalse(m.insertNotification(notification(2)));
        assertTrue(m.insertNotification(notification(3)));
    }

    private static Notification notification(int id) {
        // Only the id matters to these calls; the title and date are left empty.
        return new Notification(id, "", "");
    }

    private static NotificationsActivity notifications() throws Exception {
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.list_notifications);
        Backend.await(() -> list.getAdapter() != null);
        return a;
    }

    private static TextView title(ListView list, int position) {
        // The row is built from the adapter with no convertView, so each call returns a fresh row
        // for that position.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_tv_title);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(title(list, i).getText().toString());
        }
        return titles;
    }
}
