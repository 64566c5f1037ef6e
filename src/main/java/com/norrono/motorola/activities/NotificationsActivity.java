/*
 * Shows the stored notifications in a list, sorted, with a button that marks them all read. Each
 * start and restart asks Connection for all notifications. refreshNotifications takes the list it
 * is given and binds it to the ListView. It also wires row taps to a detail screen and shows or
 * hides the mark button from the database's unread state. The home icon returns to MainActivity
 * and closes this screen.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrono.motorola.R;
import com.norrono.motorola.adapters.NotificationAdapter;
import com.norrono.motorola.db.PersistenceManager;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Notification;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationsActivity extends BaseActivity {

    private ListView listNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        listNotifications = (ListView) findViewById(R.id.list_notifications);

        ImageView ivHome = (ImageView) findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void refreshNotifications(ArrayList<Notification> notifications) {
        // Sorts in place by Notification's own ordering, so the caller's list is reordered too.
        Collections.sort(notifications);
        final NotificationAdapter adapter = new NotificationAdapter(notifications, this);
        listNotifications.setAdapter(adapter);
        listNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is narrowed to int and passed as the notification_id extra
                // for the detail screen.
                int notificationId = (int) adapter.getItemId(position);
                Intent intent = new Intent(NotificationsActivity.this, NotificationDetailActivity.class);
                intent.putExtra("notification_id", notificationId);
                startActivity(intent);
            }
        });

        // Check if there is at least one notification unread.
        PersistenceManager manager = new PersistenceManager(NotificationsActivity.this);
        boolean unread = manager.isAnyUnread();
        final Button btnMarkAsUnread = (Button) findViewById(R.id.btn_mark_as_unread);
        // The button shows only while the database reports an unread notification; otherwise it is
        // hidden, so a refresh with nothing unread also removes a button left visible earlier.
        if (unread) {
            btnMarkAsUnread.setVisibility(View.VISIBLE);

            btnMarkAsUnread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersistenceManager manager = new PersistenceManager(NotificationsActivity.this);
                    manager.markAllAsRead();
                    // Marking happens in the database, so the current adapter is fetched and told
                    // its data changed to rebind the rows, then the button hides itself.
                    NotificationAdapter adapter = (NotificationAdapter) listNotifications.getAdapter();
                    adapter.notifyDataSetChanged();
                    btnMarkAsUnread.setVisibility(View.GONE);
                }
            });
        } else {
            btnMarkAsUnread.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Connection.getAllNotifications(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Connection.getAllNotifications(this);
    }
}
