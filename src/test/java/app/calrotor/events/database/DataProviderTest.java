/*
 * Checks the Database helpers and the events content provider against each other. The first test
 * writes events and contact info through Database, then reads, updates and deletes them. The
 * second reaches the same rows through the ContentResolver with list and item URIs.
 */
package app.calrotor.events.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.calrotor.events.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataProviderTest extends AppTest {

    @Test
    public void eventsAndContactInfoGoThroughTheProvider() {
        long date = day(-30, 0);
        int id = addEvent("bd", "Ann", date, true, "d1 ");
        addEvent("ev", "Party", day(0, 5), false, "");
        Database.addContactInfo(id, 42, "lookup-ann");

        Cursor event = Database.getEvent(id);
        assertTrue(event.moveToFirst());
        assertEquals("Ann", event.getString(Tables.Events.INDEX_NAME));
        assertEquals("bd", event.getString(Tables.Events.INDEX_TYPE));
        // The date comes back to the millisecond: thirty years ago today at 00:00:01.
        assertEquals(date, event.getLong(Tables.Events.INDEX_DATE));
        assertEquals(1, event.getInt(Tables.Events.INDEX_IS_ANNUAL));
        event.close();

        assertTrue(Database.hasEvent("bd", "Ann", date));
        // hasEvent matches the exact date, so one millisecond later counts as a different event;
        // the next check shows that the type must match too.
        assertFalse(Database.hasEvent("bd", "Ann", date + 1));
        assertFalse(Database.hasEvent("an", "Ann", date));
        // Counts both events, whatever their type.
        assertEquals(2, Database.getEventsIds().size());
        Cursor birthdays = Database.getEvents("bd");
        assertEquals(1, birthdays.getCount());
        birthdays.close();

        // Only the name and notification settings are changed and checked here.
        Database.updateEvent(id, "Anna", "d3 ");
        event = Database.getEvent(id);
        event.moveToFirst();
        assertEquals("Anna", event.getString(Tables.Events.INDEX_NAME));
        assertEquals("d3 ", event.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS));
        event.close();

        Cursor contact = Database.getContactInfo(id);
        assertTrue(contact.moveToFirst());
        assertEquals(42, contact.getLong(Tables.ContactInfo.INDEX_CONTACT_ID));
        assertEquals("lookup-ann", contact.getString(Tables.ContactInfo.INDEX_CONTACT_LOOKUP_KEY));
        contact.close();

        Database.deleteEvent(id);
        Database.deleteContactInfo(id);
        assertEquals(1, Database.getEventsIds().size());
        Cursor gone = Database.getContactInfo(id);
        // After deletion the query gives an empty cursor, not null.
        assertEquals(0, gone.getCount());
        gone.close();
    }

    @Test
    public void itemUrisAndSortOrder() {
        int older = addEvent("ev", "Older", day(-2, 0), false, "");
        int newer = addEvent("ev", "Newer", day(0, 3), false, "");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Cursor all = resolver.query(Tables.Events.CONTENT_URI, null, null, null, null);
        all.moveToFirst();
        // With no sort order given, the first row is Newer, the event added later and with the
        // later date.
        assertEquals(newer, all.getInt(Tables.Events.INDEX_ID));
        all.close();

        Uri olderUri = Uri.withAppendedPath(Tables.Events.CONTENT_URI, String.valueOf(older));
        Cursor one = resolver.query(olderUri, null, null, null, null);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals("Older", one.getString(Tables.Events.INDEX_NAME));
        one.close();
        // delete through the item URI reports one row.
        assertEquals(1, resolver.delete(olderUri, null, null));
        assertEquals(1, Database.getEventsIds().size());

        try {
            resolver.query(Uri.withAppendedPath(Tables.Events.CONTENT_URI, "abc"), null, null, null, null);
            // Reached only if the query returns; AssertionError is not an
            // IllegalArgumentException, so the catch below does not swallow it.
            throw new AssertionError("a non-numeric item was accepted");
        } catch (IllegalArgumentException expected) {
            // unknown URI
        }
    }
}
