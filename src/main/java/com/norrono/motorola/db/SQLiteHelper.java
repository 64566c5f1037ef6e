/*
 * Opens the database named in Constants at Constants.DATABASE_VERSION. On first creation it builds
 * a notifications table holding an id and a read flag for each notification.
 */
package com.norrono.motorola.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrono.motorola.util.Constants;

/**
 * Creates the "notifications" table used by PersistenceManager; an upgrade drops it and starts
 * over.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * id is the primary key, so there is at most one row, and one read flag, per notification id.
     */
    private static final String CREATE_NOTIFICATIONS =
            "CREATE TABLE notifications (id INTEGER PRIMARY KEY, read INTEGER)";

    public SQLiteHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row, including read flags, before the table is created
        // again.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        onCreate(db);
    }
}
