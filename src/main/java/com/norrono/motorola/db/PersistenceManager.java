/*
 * Keeps a local record of which notification ids have been read, in a "notifications" SQLite table
 * with an id column and a read column (0 for unread, 1 for read). Each method opens a connection
 * from the helper, runs one query or update, and closes it before returning. The database field is
 * reassigned on every call, so it carries nothing from one call to the next. insertNotification
 * adds rows as unread, the mark methods flip the flag to 1, and deleteUnusedNotifications drops
 * rows whose ids the caller no longer lists.
 */
package com.norrono.motorola.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrono.motorola.model.Notification;

import java.util.ArrayList;

public class PersistenceManager {

    private final SQLiteHelper helper;
    private SQLiteDatabase database;

    public PersistenceManager(Context context){
        // Uses the application context so the helper does not hold on to a shorter-lived caller
        // context such as an Activity.
        context = context.getApplicationContext();
        helper = new SQLiteHelper(context);
    }

    /**
     * Insertar nueva notificacion en la bd
     * @param notification
     * @return boolean si existia o no existia
     */
    public boolean insertNotification(Notification notification) {

        // Checks for the id on a readable connection and closes it before a writable one is opened
        // for the insert.
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("notifications",
                new String[] { "id" }, "id = ?",
                new String[] { notification.getId() + "" }, null, null, null);

        boolean exists = cursor.moveToFirst();
        cursor.close();
        database.close();

        // For example, the first call for id 7 inserts it with read 0 and returns false, and a
        // second call returns true and leaves its read flag alone.
        if(!exists){
            // No existe se inserta
            database = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", notification.getId());
            values.put("read", 0);
            database.insert("notifications", null, values);
            database.close();
        }

        return exists;
    }

    /**
     * Obtiene el numero de notificaciones no leidas
     * @return int
     */
    public int getNumberOfUnreadNotifications(){

        int num = 0;
        database = helper.getReadableDatabase();

        // COUNT(*) always yields one row, so moveToFirst only guards the read, and num stays 0 if
        // no row comes back.
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM notifications WHERE read = ?", new String[] { 0+"" });


        if(c.moveToFirst()) {
            num = c.getInt(0);
        }

        c.close();
        database.close();

        return num;
    }

    public void markNotificationAsRead(int notificationId){

        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // An id with no row updates nothing, and no row is created for it.
        database.update("notifications", values,
                "id = ?", new String[]{ notificationId + "" });
        database.close();

    }

    /**
     * Verifica si una notificacion dada ya fue leida
     * @param notification Notificacion a verificar
     * @return boolean
     */
    public boolean isNotificationRead(Notification notification){

        boolean result = false;
        database = helper.getReadableDatabase();
        Cursor c = database.query("notifications",
                new String[]{"read"}, "id = ?",
                new String[]{notification.getId()+""}, null, null, null);

        // An id with no row gives false, the same answer as an unread one.
        if(c.moveToFirst()) {
            int read = c.getInt(0);
            result = read == 1;
        }

        c.close();
        database.close();
        return result;
    }

    /**
     * Borra de la bd las notificaciones en local que no se obtuvieron
     * del servicio web
     */
    public void deleteUnusedNotifications(int[] notificationsIds){

        //Obtenemos las ids de la bd local
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("notifications",
                new String[]{ "id" }, null,
                null, null, null, null);
        ArrayList<Integer>localNotificationsIds = new ArrayList<Integer>();

        if(cursor.moveToFirst()){
            do {
                localNotificationsIds.add(cursor.getInt(0));
            } while(cursor.moveToNext());
        }

        cursor.close();
        database.close();

        // Removemos de la lista local las ids que si se deben mantener
        for (int serviceId : notificationsIds) {
            Log.d("Web Service Notification ID", serviceId + "");
            for (Integer localId : localNotificationsIds) {
                if(serviceId==localId){
                    Log.d("Remove", serviceId+"");
                    // The Integer argument selects remove(Object), which removes the first entry
                    // equal to that value rather than the entry at an index. The break right after
                    // it stops the loop before it steps over the changed list.
                    localNotificationsIds.remove(localId);
                    break;
                }
            }
        }

        database = helper.getWritableDatabase();

        for (Integer localId : localNotificationsIds) {
            Log.d("Deleted notification", localId+"");
            database.delete("notifications", "id = ?", new String[]{ localId + "" });
        }

        database.close();
    }

    public void markAllAsRead() {

        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // A null where-clause updates every row in the table.
        database.update("notifications", values, null, null);
        database.close();
    }

    public boolean isAnyUnread(){

        boolean result = false;
        database = helper.getReadableDatabase();
        Cursor c = database.query("notifications",
                new String[]{"id"}, "read = ?",
                new String[]{0+""}, null, null, null);

        // True as soon as a single row with read 0 exists.
        result = c.moveToFirst();

        c.close();
        database.close();
        return result;
    }
}
