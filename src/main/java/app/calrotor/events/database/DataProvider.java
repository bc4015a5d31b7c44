/*
 * Exposes the SQLite tables events and contact_info through a ContentProvider, each as a directory
 * URI and an item URI ending in a numeric id. A UriMatcher maps each URI to a code, and
 * getTableName, getSortOrder and isItemUri turn that code into a table, a default order or an item
 * flag. For item URIs the id becomes an extra _ID clause on the selection. The database opens
 * lazily on first use, and every write notifies the resolver, so cursors registered with
 * setNotificationUri are told to refresh.
 */
package app.calrotor.events.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class DataProvider extends ContentProvider {
    public static final String AUTHORITY = DataProvider.class.getName();

    public static final Uri CONTENT_URI;

    static {
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    }

    private static final UriMatcher uriMatcher;

    /**
     * The helper is created in onCreate, and the database is opened from it only when database()
     * is first called.
     */
    DatabaseHelper helper;
    SQLiteDatabase database;

    static {
        // URIs that are not registered give NO_MATCH, which getTableName and getSortOrder turn
        // into IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, Tables.Events.NAME, MatcherCodes.EVENTS);
        // "#" matches one numeric segment, so .../events/12 gives EVENT and .../events gives
        // EVENTS.
        uriMatcher.addURI(AUTHORITY, Tables.Events.NAME + "/#", MatcherCodes.EVENT);
        uriMatcher.addURI(AUTHORITY, Tables.ContactInfo.NAME, MatcherCodes.CONTACTS_INFO);
        uriMatcher.addURI(AUTHORITY, Tables.ContactInfo.NAME + "/#", MatcherCodes.CONTACT_INFO);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Throws for an unknown URI before anything touches the database.
        builder.setTables(getTableName(uri));

        if (isItemUri(uri)) {
            // Example: for .../events/12 with selection "type =?", the selection becomes "type =?
            // AND _id = 12". With no selection it is just "_id = 12".
            String add = BaseColumns._ID + " = " + uri.getLastPathSegment();
            selection = TextUtils.isEmpty(selection) ? add : selection + Database.AND + add;
        } else if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = getSortOrder(uri);
        }

        Cursor cursor = builder.query(database(), projection, selection,
                selectionArgs, null, null, sortOrder);

        // make sure that potential listeners are getting notified
        if (getContext() != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String postfix = getTableName(uri);
        String baseType = ContentResolver.CURSOR_ITEM_BASE_TYPE;

        if (!isItemUri(uri)) {
            postfix += "s";
            baseType = ContentResolver.CURSOR_DIR_BASE_TYPE;
        }

        // For one event this yields vnd.android.cursor.item/DataProvider_events, and for the
        // events table vnd.android.cursor.dir/DataProvider_eventss.
        return baseType + "/" + getClass().getSimpleName() + "_" + postfix;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        String path = getTableName(uri);

        // SQLiteDatabase.insert returns -1 on failure, and that value then ends up in the returned
        // URI.
        long id = database().insert(path, null, values);

        Uri newUri = Uri.withAppendedPath(uri, "/" + id);

        if (getContext() != null)
            getContext().getContentResolver().notifyChange(newUri, null);

        return newUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (isItemUri(uri)) {
            String add = BaseColumns._ID + " = " + uri.getLastPathSegment();
            selection = TextUtils.isEmpty(selection) ? add : selection + Database.AND + add;
        }

        int deleted = database().delete(getTableName(uri), selection, selectionArgs);

        if (getContext() != null)
            getContext().getContentResolver().notifyChange(uri, null);

        return deleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isItemUri(uri)) {
            String add = BaseColumns._ID + " = " + uri.getLastPathSegment();
            selection = TextUtils.isEmpty(selection) ? add : selection + Database.AND + add;
        }

        SQLiteDatabase db = database();
        String table = getTableName(uri);

        int updated = db.update(table, values, selection, selectionArgs);
        // if nothing is updated - try to insert
        if (updated == 0) {
            db.insert(table, null, values);
            updated++;
        }

        if (getContext() != null)
            getContext().getContentResolver().notifyChange(uri, null);

        return updated;
    }

    private SQLiteDatabase database() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    private String getTableName(Uri uri) {
        String path;

        switch (uriMatcher.match(uri)) {
            case MatcherCodes.EVENTS:
            case MatcherCodes.EVENT:
                path = Tables.Events.NAME;
                break;
            case MatcherCodes.CONTACTS_INFO:
            case MatcherCodes.CONTACT_INFO:
                path = Tables.ContactInfo.NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }

        return path;
    }

    private String getSortOrder(Uri uri) {
        String sortOrder;

        switch (uriMatcher.match(uri)) {
            case MatcherCodes.EVENTS:
            case MatcherCodes.EVENT:
                sortOrder = Tables.Events.SORT_ORDER;
                break;
            case MatcherCodes.CONTACTS_INFO:
            case MatcherCodes.CONTACT_INFO:
                sortOrder = Tables.ContactInfo.SORT_ORDER;
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }

        return sortOrder;
    }

    /**
     * Only the EVENT and CONTACT_INFO codes count as items. An unknown URI returns false here
     * rather than throwing.
     */
    private boolean isItemUri(Uri uri) {
        boolean item;

        switch (uriMatcher.match(uri)) {
            case MatcherCodes.EVENT:
            case MatcherCodes.CONTACT_INFO:
                item = true;
                break;
            default:
                item = false;
                break;
        }

        return item;
    }

    private interface MatcherCodes {
        int EVENTS = 0;
        int EVENT = 1;
        int CONTACTS_INFO = 2;
        int CONTACT_INFO = 3;
    }
}
