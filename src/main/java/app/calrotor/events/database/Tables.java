/*
 * Holds the schema constants for the events and contact_info tables: names, content URIs, column
 * names, positional column indexes, default sort order and CREATE statements. DataProvider,
 * Database and cursor readers share these names, so a change here must stay consistent across
 * them. DROP is a prefix to join with a table name.
 */
package app.calrotor.events.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Tables {
    public static final String DROP = "DROP TABLE IF EXISTS ";

    public static class Events implements BaseColumns {
        public static final String NAME = "events";
        /**
         * Gives .../DataProvider/events, which DataProvider's matcher maps to the EVENTS code.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataProvider.CONTENT_URI, NAME);

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_IS_ANNUAL = "is_annual";
        public static final String COLUMN_NOTIFICATION_SETTINGS = "notification_settings";

        /**
         * These indexes follow the column order in CREATE and hold only for cursors queried with a
         * null projection.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NAME = 1;
        public static final int INDEX_TYPE = 2;
        public static final int INDEX_DATE = 3;
        public static final int INDEX_IS_ANNUAL = 4;
        public static final int INDEX_NOTIFICATION_SETTINGS = 5;

        /**
         * Newest dates first.
         */
        public static final String SORT_ORDER = COLUMN_DATE + " DESC";

        public static final String CREATE = "create table " + NAME + " ("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_NAME + " text NOT NULL, "
                + COLUMN_TYPE + " text NOT NULL, "
                + COLUMN_DATE + " integer NOT NULL, "
                + COLUMN_IS_ANNUAL + " integer NOT NULL, "
                + COLUMN_NOTIFICATION_SETTINGS + " text NOT NULL "
                + ")";
    }

    public static class ContactInfo implements BaseColumns {
        public static final String NAME = "contact_info";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataProvider.CONTENT_URI, NAME);

        public static final String COLUMN_ID = BaseColumns._ID;
        /**
         * Holds an events _id by value; no foreign key constraint is declared.
         */
        public static final String COLUMN_EVENT_ID = "event_id";
        public static final String COLUMN_CONTACT_ID = "contact_id";
        public static final String COLUMN_CONTACT_LOOKUP_KEY = "contact_lookup_key";

        public static final int INDEX_ID = 0;
        public static final int INDEX_EVENT_ID = 1;
        public static final int INDEX_CONTACT_ID = 2;
        public static final int INDEX_CONTACT_LOOKUP_KEY = 3;

        /**
         * Null leaves out ORDER BY, so contact_info rows come back in no set order.
         */
        public static final String SORT_ORDER = null;

        public static final String CREATE = "create table " + NAME + " ("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_EVENT_ID + " integer NOT NULL, "
                + COLUMN_CONTACT_ID + " integer NOT NULL, "
                + COLUMN_CONTACT_LOOKUP_KEY + " text NOT NULL "
                + ")";
    }
}
