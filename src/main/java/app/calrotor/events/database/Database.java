/*
 * Static helpers that wrap ContentResolver calls on the DataProvider table URIs, reaching the
 * resolver through App.get(), so App.onCreate must have run. They build ContentValues for writes
 * and "column =?" selections with bound arguments for reads and deletes. Methods that return a
 * Cursor pass it to the caller, who must close it, while getEventsIds and hasEvent close their
 * own.
 */
package app.calrotor.events.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.calrotor.events.App;

import java.util.ArrayList;
import java.util.List;

public final class Database {
    /**
     * Gives "type =? AND name =? AND date =?", whose three placeholders follow the argument order
     * used in hasEvent. SELECTION_ONE and AND are compile-time constants, so declaring them later
     * does not matter.
     */
    private static final String SELECTION_EVENT_TYPE_NAME_DATE = Tables.Events.COLUMN_TYPE + Database.SELECTION_ONE +
            Database.AND + Tables.Events.COLUMN_NAME + Database.SELECTION_ONE +
            Database.AND + Tables.Events.COLUMN_DATE + Database.SELECTION_ONE;

    public static final String SELECT_CONTACT_INFO = Tables.ContactInfo.COLUMN_EVENT_ID + Database.SELECTION_ONE;

    /**
     * The spaces on both sides let DataProvider append an _ID clause and still form valid SQL.
     */
    static final String AND = " AND ";
    static final String SELECTION_ONE = " =?";
    static final String SELECTION_BIGGER_THAN = " >?";
    static final String SELECTION_SMALLER_THAN = " <?";

    private Database() {
    }

    /**
     * Fills all five NOT NULL columns, storing isAnnual as 1 or 0. The returned URI comes from
     * DataProvider.insert and ends in the new row id.
     */
    public static Uri addEvent(String type, String name, long date, boolean isAnnual,
                               @NonNull String notificationSettings) {
        ContentValues cv = new ContentValues(5);
        cv.put(Tables.Events.COLUMN_TYPE, type);
        cv.put(Tables.Events.COLUMN_NAME, name);
        cv.put(Tables.Events.COLUMN_DATE, date);
        cv.put(Tables.Events.COLUMN_IS_ANNUAL, isAnnual ? 1 : 0);
        cv.put(Tables.Events.COLUMN_NOTIFICATION_SETTINGS, notificationSettings);

        return App.get().getContentResolver().insert(Tables.Events.CONTENT_URI, cv);
    }

    /**
     * Nothing checks that eventId names an existing event row.
     */
    public static void addContactInfo(int eventId, long contactId, String lookupKey) {
        ContentValues cv = new ContentValues(3);
        cv.put(Tables.ContactInfo.COLUMN_EVENT_ID, eventId);
        cv.put(Tables.ContactInfo.COLUMN_CONTACT_ID, contactId);
        cv.put(Tables.ContactInfo.COLUMN_CONTACT_LOOKUP_KEY, lookupKey);

        App.get().getContentResolver().insert(Tables.ContactInfo.CONTENT_URI, cv);
    }

    /**
     * A null or empty name and null settings leave that column unchanged; empty settings are
     * stored. If neither is given the ContentValues is empty, which SQLiteDatabase.update
     * rejects, so at least one must be given.
     */
    public static void updateEvent(int eventId, @Nullable String name, @Nullable String notificationSettings) {
        ContentValues cv = new ContentValues(2);
        if (!TextUtils.isEmpty(name)) {
            cv.put(Tables.Events.COLUMN_NAME, name);
        }
        if (notificationSettings != null) {
            cv.put(Tables.Events.COLUMN_NOTIFICATION_SETTINGS, notificationSettings);
        }

        // DataProvider.update inserts when no row matches, so an eventId without a row leads to an
        // insert of only these columns.
        App.get().getContentResolver().update(Tables.Events.CONTENT_URI, cv,
                Tables.Events.COLUMN_ID + Database.SELECTION_ONE,
                new String[]{String.valueOf(eventId)});
    }

    @Nullable
    public static Cursor getEvent(long eventId) {
        return App.get().getContentResolver().query(Tables.Events.CONTENT_URI, null,
                Tables.Events.COLUMN_ID + Database.SELECTION_ONE,
                new String[]{String.valueOf(eventId)}, null);
    }

    @Nullable
    public static Cursor getEvents() {
        return App.get().getContentResolver().query(Tables.Events.CONTENT_URI, null, null, null, null);
    }

    @Nullable
    public static Cursor getEvents(String contactType) {
        return App.get().getContentResolver().query(Tables.Events.CONTENT_URI, null,
                Tables.Events.COLUMN_TYPE + Database.SELECTION_ONE, new String[]{contactType}, null);
    }

    @NonNull
    public static List<Integer> getEventsIds() {
        List<Integer> listIds = new ArrayList<>();

        Cursor cursor = App.get().getContentResolver().query(Tables.Events.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is _id only because a null projection returns all columns in table
                // order.
                int eventId = cursor.getInt(Tables.Events.INDEX_ID);
                listIds.add(eventId);
            }

            cursor.close();
        }

        return listIds;
    }

    public static Cursor getContactInfo(int eventId) {
        return App.get().getContentResolver().query(Tables.ContactInfo.CONTENT_URI, null,
                Database.SELECT_CONTACT_INFO, new String[]{String.valueOf(eventId)}, null);
    }

    /**
     * True when at least one row matches type, name and date exactly.
     */
    public static boolean hasEvent(String type, @NonNull String name, long date) {
        boolean result = false;

        Cursor cursor = App.get().getContentResolver().query(Tables.Events.CONTENT_URI, null,
                Database.SELECTION_EVENT_TYPE_NAME_DATE,
                new String[]{type, name, String.valueOf(date)}, null);
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }

        return result;
    }

    /**
     * Contact info rows for the event are not touched here; deleteContactInfo removes them by
     * event_id.
     */
    public static void deleteEvent(int eventId) {
        App.get().getContentResolver().delete(Tables.Events.CONTENT_URI,
                Tables.Events.COLUMN_ID + Database.SELECTION_ONE,
                new String[]{String.valueOf(eventId)});
    }

    public static void deleteContactInfo(int eventId) {
        App.get().getContentResolver().delete(Tables.ContactInfo.CONTENT_URI,
                Tables.ContactInfo.COLUMN_EVENT_ID + Database.SELECTION_ONE,
                new String[]{String.valueOf(eventId)});
    }
}
