/*
 * Reads birthday rows from the device contacts provider and turns each one into an import entry.
 * It can also look up one contact's current name and thumbnail and open the system quick-contact
 * card. All queries go through the application's content resolver. A birthday row that fails to
 * read is logged and skipped, and the rest of the import carries on.
 */
package app.calrotor.events.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.view.View;

import app.calrotor.events.App;
import app.calrotor.events.ui.adapter.ImportEventsAdapter;
import app.calrotor.events.util.common.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Contacts {
    /**
     * Matches data rows whose MIME type equals the bound argument (the event item type) and whose
     * event type is the birthday constant. That constant is inlined into the string rather than
     * bound.
     */
    private static final String SELECTION = ContactsContract.Contacts.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
    private static final String[] PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.Data.DATA1,
            ContactsContract.Data.LOOKUP_KEY};
    private static final String[] SELECTION_ARGS = new String[]{
            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};

    private Contacts() {
    }

    public static List<ImportEventsAdapter.ImportEvent> importWithBirthdays() {
        List<ImportEventsAdapter.ImportEvent> importEvents = new ArrayList<>();
        // When the query returns a null cursor, the method returns an empty list.
        Cursor cursor = App.get().getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, SELECTION, SELECTION_ARGS, null);
        if (cursor != null) {
            // The date column must be in yyyy-MM-dd form. Any other value makes parse throw, the
            // catch below logs it, and that contact is left out. Parsing uses the default time
            // zone, so 1990-05-17 becomes midnight local time on that day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            while (cursor.moveToNext()) {
                try {
                    int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.Photo._ID));
                    String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                    ImportEventsAdapter.ImportEvent event = new ImportEventsAdapter.ImportEvent();
                    event.type = Events.Type.BIRTHDAY;
                    event.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String icon = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    if (!Strings.isEmpty(icon)) {
                        event.icon = Uri.parse(icon);
                    }
                    Date bdDate = dateFormat.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA1)));
                    event.date = bdDate.getTime();
                    // The contact id and lookup key are stored only together, and only when a
                    // lookup key exists. showContactDetails needs both of them to build the lookup
                    // URI.
                    if (!Strings.isEmpty(lookupKey)) {
                        event.contactId = id;
                        event.contactLookupKey = lookupKey;
                    }
                    importEvents.add(event);
                } catch (Exception e) {
                    L.e(e);
                }
            }
            cursor.close();
        }
        return importEvents;
    }

    /**
     * Fills in only the name and thumbnail of the first row and leaves type and date unset.
     * Returns null when the cursor is null or has no row.
     */
    public static ImportEventsAdapter.ImportEvent syncContact(long id) {
        Uri contactUri = ContactsContract.Data.CONTENT_URI;
        Uri selectUri = Uri.withAppendedPath(contactUri, String.valueOf(id));
        Cursor cursor = App.get().getContentResolver().query(selectUri, PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ImportEventsAdapter.ImportEvent event = new ImportEventsAdapter.ImportEvent();
                event.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                String icon = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                if (!Strings.isEmpty(icon)) {
                    event.icon = Uri.parse(icon);
                }
                cursor.close();
                return event;
            } else {
                cursor.close();
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a lookup URI from the id and key, then shows the large quick-contact card anchored to
     * shareView.
     */
    public static void showContactDetails(@NonNull Activity activity, View shareView, long contactId, String contactLookupKey) {
        Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, contactLookupKey);
        ContactsContract.QuickContact.showQuickContact(activity, shareView, contactUri, ContactsContract.QuickContact.MODE_LARGE, null);
    }
}
