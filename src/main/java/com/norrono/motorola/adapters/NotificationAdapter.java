/*
 * ListView adapter for notifications, where each row shows a timestamp and a title, styled by
 * whether PersistenceManager records the notification as read. The constructor reads the saved
 * language once from SelectLanguageActivity's preferences and creates a PersistenceManager, so a
 * later language change only shows with a new adapter. getView reuses convertView when the
 * ListView offers one, which is why both styling branches set the background and both typefaces.
 */
package com.norrono.motorola.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.activities.SelectLanguageActivity;
import com.norrono.motorola.db.PersistenceManager;
import com.norrono.motorola.model.Notification;
import com.norrono.motorola.util.Util;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    private ArrayList<Notification> notifications;
    private Context context;
    private PersistenceManager manager;
    private String language;

    public NotificationAdapter(ArrayList<Notification> notifications, Context context) {
        this.notifications = notifications;
        this.context = context;
        manager = new PersistenceManager(context);
        // The value is null when no language has been saved, and it is passed as is to
        // Util.getTimeStamp.
        language = context.getSharedPreferences(SelectLanguageActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("language", null);
    }

    @Override
    public int getCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the notification's own id, so they follow the data rather than list
        // positions.
        return notifications.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when there is no recycled row. Otherwise the old row's views are
        // refilled below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notification, parent, false);
        Notification notification = notifications.get(position);

        //formatting the timestamp
        String timeStamp = Util.getTimeStamp(notification.getDate(), language);

        //set the date
        TextView tvDate = (TextView) convertView.findViewById(R.id.list_item_tv_date);
        tvDate.setText(timeStamp);
        //set the title
        TextView tvTitle = (TextView) convertView.findViewById(R.id.list_item_tv_title);
        tvTitle.setText(notification.getTitle());

        //if it has already been read, we change the background and typeface
        boolean read = manager.isNotificationRead(notification);
        Log.d("Read", String.valueOf(read));
        // Unread rows get a bold italic title and date. Read rows drop to a bold title and a
        // normal-weight date.
        if (!read) {
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            tvTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            tvDate.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else {
            // Read rows get a white background; unread rows, recycled ones too, have none.
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            tvTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvDate.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        return convertView;
    }
}
