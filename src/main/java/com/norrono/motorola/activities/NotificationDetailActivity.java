/*
 * Shows one notification's image, date, title and text, and records it as read in local storage.
 * onStart takes the id from the launching intent, while onRestart takes it from the preferences
 * saved in onStop. Both ask Connection for the notification and mark it read through
 * PersistenceManager. refreshNotification fills the views from the Notification it is given.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.db.PersistenceManager;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Notification;
import com.squareup.picasso.Picasso;

public class NotificationDetailActivity extends BaseActivity {

    //Views
    private ImageView ivNotification;
    private TextView tvDate;
    private TextView tvTitle;
    private TextView tvDesc;

    //Properties
    private int notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        ivNotification = (ImageView)findViewById(R.id.iv_notification);
        tvDate = (TextView)findViewById(R.id.tv_date);
        tvTitle = (TextView)findViewById(R.id.tv_title_notification);
        tvDesc = (TextView)findViewById(R.id.tv_detail);

        ImageView ivHome = (ImageView)findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationDetailActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Holds -1 when the intent has no "notification_id" extra; that id is still requested and
        // marked read.
        notificationId = getIntent().getIntExtra("notification_id",-1);

        Connection.getNotification(this,notificationId);

        //Mark this notification as read.
        PersistenceManager manager = new PersistenceManager(this);
        // The notification is marked read as soon as the screen starts, through a new
        // PersistenceManager for this context.
        manager.markNotificationAsRead(notificationId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        notificationId = getSharedPreferences(getClass().getSimpleName(),MODE_PRIVATE).getInt("notification_id",-1);

        Connection.getNotification(this,notificationId);

        //Mark this notification as read.
        PersistenceManager manager = new PersistenceManager(this);
        manager.markNotificationAsRead(notificationId);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved so that onRestart can reload the same notification.
        editor.putInt("notification_id",notificationId);
        editor.apply();

    }

    /**
     * The image URL is Connection.IMAGES_URL followed by the notification's image path; no
     * placeholder is set, so the view stays as it is until the image loads.
     */
    public void refreshNotification(Notification notification) {

        Picasso.with(this)
                .load(Connection.IMAGES_URL + notification.getImageUrl())
                .into(ivNotification);

        tvDate.setText(notification.getDate());
        tvTitle.setText(notification.getTitle());
        tvDesc.setText(notification.getDetailText());
    }
}
