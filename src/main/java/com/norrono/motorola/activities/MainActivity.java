/*
 * Builds the main menu and keeps the device registered for push. Each button opens a screen with
 * the same slide transition. The mail icon asks Connection for a recipient. onStart asks
 * Connection for all notifications using the shared PersistenceManager, and
 * refreshNotificationCount reads the unread count from that manager to update the badge. On
 * create, a registration id saved under the installed versionCode is looked up in
 * SharedPreferences. When none is found, GoogleCloudMessaging registration runs off the main
 * thread; on success the id is stored with the version and then passed to
 * Connection.registerDevice.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrono.motorola.R;
import com.norrono.motorola.db.PersistenceManager;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.util.Constants;

import java.io.IOException;

/**
 * Main menu with the unread notification count; registers the device for push once per app
 * version.
 */
public class MainActivity extends BaseActivity {

    //Views
    private TextView tvNotificationCount;

    //Properties
    private PersistenceManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before onStart runs, because onStart and refreshNotificationCount both rely on
        // this manager.
        manager = new PersistenceManager(this);

        tvNotificationCount = (TextView) findViewById(R.id.tv_notification_count);

        Button btnCatalogue = (Button) findViewById(R.id.btn_catalogue);
        btnCatalogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(FamiliesActivity.class);
            }
        });

        Button btnNotifications = (Button) findViewById(R.id.btn_notifications);
        btnNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(NotificationsActivity.class);
            }
        });

        Button btnMultimedia = (Button) findViewById(R.id.btn_multimedia);
        btnMultimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MultimediaActivity.class);
            }
        });

        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ShareActivity.class);
            }
        });

        ImageView sendMail = (ImageView) findViewById(R.id.iv_send_mail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Connection.getRecipient(MainActivity.this);
            }
        });

        // An empty id covers both a first launch and an id saved by a different versionCode, so
        // each installed version registers once.
        String regId = getRegistrationId();
        if (regId.isEmpty()) {
            registerInBackground();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on create, so coming back to the menu fetches the
        // notifications again.
        Connection.getAllNotifications(this, manager);
    }

    public void refreshNotificationCount() {
        int count = manager.getNumberOfUnreadNotifications();
        tvNotificationCount.setText(String.valueOf(count));
        // The badge shows the number only when there is something unread: a count of 0 hides it
        // (GONE), and a count of 3 shows "3".
        tvNotificationCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void open(Class<?> activityClass) {
        Intent intent = new Intent(MainActivity.this, activityClass);
        startActivity(intent);
        // The transition is overridden after startActivity, so it applies to the launch that was
        // just requested.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Returns an empty string when no id is stored or it was stored by another app version.
     */
    private String getRegistrationId() {
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), MODE_PRIVATE);
        String regId = prefs.getString(Constants.PROPERTY_REG_ID, "");
        // The stored id only counts when it was saved under the same versionCode as the installed
        // package, so any version change returns "".
        int registeredVersion = prefs.getInt(Constants.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion()) {
            return "";
        }
        return regId;
    }

    private int getAppVersion() {
        try {
            // Asks for the package info of this app itself. A NameNotFoundException is rethrown
            // unchecked, which fails the caller.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // register makes a blocking network call, which is why it runs in
                    // doInBackground. An IOException is logged and turns into a null result.
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    return gcm.register(Constants.SENDER_ID);
                } catch (IOException e) {
                    Log.e("GCM registration", "" + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                // A null id means registration failed. Nothing is stored, so the next onCreate
                // finds no id and tries again.
                if (regId != null) {
                    // The id is saved locally before it is sent with Connection.registerDevice.
                    storeRegistrationId(regId);
                    Connection.registerDevice(regId);
                }
            }
        }.execute();
    }

    private void storeRegistrationId(String regId) {
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.PROPERTY_REG_ID, regId);
        // The versionCode is saved next to the id so that getRegistrationId can tell when the app
        // has changed version. apply writes asynchronously.
        editor.putInt(Constants.PROPERTY_APP_VERSION, getAppVersion());
        editor.apply();
    }
}
