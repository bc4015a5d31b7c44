/*
 * Tests importing contact birthdays. Contacts answers queries with MatrixCursor rows and every
 * photo request with one file. The @Before adds five contacts: only Ann has a photo, and Eve's
 * birthday has no year. The tests import a selection with reminder defaults, cap a select-all at
 * six, walk the denied-permission path to the settings screen, and sync an imported birthday's
 * name and photo from its contact.
 */
package app.calrotor.events.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.calrotor.events.AppTest;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.database.Tables;
import app.calrotor.events.notification.Notifier;
import app.calrotor.events.ui.activity.ImportEventsActivity;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static app.calrotor.events.ui.MainActivityTest.alarms;
import static app.calrotor.events.ui.MainActivityTest.menu;
import static app.calrotor.events.ui.MainActivityTest.openEvent;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest extends AppTest {
    private Contacts contacts;

    /**
     * The phone's contacts app, as far as the import asks it: the birthday rows of the Data table,
     * a contact's row by id, and the contacts' photos.
     */
    public static class Contacts extends StandInProvider {
        /**
         * Row values are positional: id, name, photo URI or null, birthday, lookup key.
         * MatrixCursor names its columns after the projection the import asks for, so that
         * projection must list them in this order.
         */
        final List<Object[]> rows = new ArrayList<>();
        File photo;

        void add(long id, String name, boolean hasPhoto, String birthday) {
            String photoUri = hasPhoto ? "content://" + ContactsContract.AUTHORITY + "/contacts/" + id + "/photo" : null;
            // The lookup key is key- plus the id, for example key-1 for Ann, as the tests expect.
            rows.add(new Object[]{id, name, photoUri, birthday, "key-" + id});
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // The Data table URI lists every row, and any other URI returns the row whose id
                // equals its last segment; for example, .../contacts/2 gives Bob.
                if (uri.equals(ContactsContract.Data.CONTENT_URI) || uri.getLastPathSegment().equals(row[0].toString())) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Each photo URI opens the same 300×200 file.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Before
    public void contactsWithBirthdays() throws IOException {
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        contacts.photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(contacts.photo)) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF00AA00);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        contacts.add(1, "Ann", true, "1990-05-04");
        contacts.add(2, "Bob", false, "1985-11-30");
        contacts.add(3, "Cid", false, "1970-01-02");
        contacts.add(4, "Dan", false, "1980-07-07");
        // This birthday has no year, and Eve never appears in the lists below.
        contacts.add(5, "Eve", false, "5 May");
    }

    @Test
    public void selectedBirthdaysAreImportedWithTheReminderDefaults() {
        // Turns on the one-day-before default, so imported events carry d1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Prefs.KEY_NOTIF_DEFAULTS_DAYS_BEFORE_1, true).commit();
        int dan = addEvent("bd", "Dan", day(-40, 50), true, "");
        // Dan is already linked to contact 4, so the import list leaves him out and three of the
        // five rows show.
        Database.addContactInfo(dan, 4, "key-4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        MainActivity main = startMain(null);
        shadowOf(main).clickMenuItem(R.id.action_import);
        ShadowActivity.IntentForResult importScreen = shadowOf(main).getNextStartedActivityForResult();
        final ImportEventsActivity activity = Robolectric.buildActivity(ImportEventsActivity.class, importScreen.intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Contacts load in the background, so the queue runs until all three rows are in.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        idle();
        assertEquals(asList("Ann", "Bob", "Cid"), asList(title(list, 0), title(list, 1), title(list, 2)));

        // a tap while the list is being laid out anew selects nothing
        list.getAdapter().notifyDataSetChanged();
        // Cid's tap lands during the new layout and is dropped, so only Ann and Bob are imported.
        list.getChildAt(2).performClick();
        idle();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_import);
        // The import runs until the screen finishes with RESULT_OK.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Main gets the result by hand and reloads its list.
        shadowOf(main).receiveResult(importScreen.intent, Activity.RESULT_OK, null);
        idle();

        // The names are compared as sets because the test does not fix the list's order.
        assertEquals(new HashSet<>(asList("Ann", "Bob", "Dan")), new HashSet<>(shownNames(main)));
        List<Integer> imported = Database.getEventsIds();
        // Integer.valueOf makes remove take Dan's id by value; remove(int) would treat it as an
        // index.
        imported.remove(Integer.valueOf(dan));
        for (int id : imported) {
            Cursor event = Database.getEvent(id);
            event.moveToFirst();
            assertEquals("bd", event.getString(Tables.Events.INDEX_TYPE));
            assertEquals(1, event.getInt(Tables.Events.INDEX_IS_ANNUAL));
            assertEquals("d1 ", event.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS));
            boolean isAnn = "Ann".equals(event.getString(Tables.Events.INDEX_NAME));
            event.close();
            Cursor contact = Database.getContactInfo(id);
            assertTrue(contact.moveToFirst());
            assertEquals(isAnn ? "key-1" : "key-2", contact.getString(Tables.ContactInfo.INDEX_CONTACT_LOOKUP_KEY));
            contact.close();
            // Only Ann's contact has a photo, so only her event gets an image file.
            assertEquals(isAnn, FileManager.hasImageFile(id));
        }
        List<Integer> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            long notificationId = shadowOf(alarm.operation).getSavedIntent().getLongExtra("arg_id", -1);
            // The extra holds a notification id, and dividing by 10 gives the event id; for
            // example, 37 becomes 3.
            armed.add((int) (notificationId / 10));
        }
        assertTrue(armed.containsAll(imported));
        // Dan, stored earlier with no settings, gets no alarm.
        assertFalse(armed.contains(dan));
    }

    @Test
    public void selectAllImportsSixAtMost() {
        for (String name : asList("Fay", "Gus", "Hal", "Ivy")) {
            // Ids 6 to 9 follow the five rows of the @Before.
            contacts.add(contacts.rows.size() + 1, name, false, "2000-03-03");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final ImportEventsActivity activity = Robolectric.buildActivity(ImportEventsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Nine contacts give eight rows, because Eve's yearless birthday is left out.
        idleUntil(() -> list.getAdapter().getItemCount() == 8);
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_import);
        idleUntil(activity::isFinishing);
        // After select all, six of the eight become events.
        assertEquals(6, Database.getEventsIds().size());
    }

    @Test
    public void withoutThePermissionTheScreenAsksAndThenPointsToTheSettings() {
        ImportEventsActivity activity = Robolectric.buildActivity(ImportEventsActivity.class).setup().get();
        idle();
        // READ_CONTACTS is not granted in this test, so the screen shows its lack-of-permission
        // view and requests the permission.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lack_permission_view).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.READ_CONTACTS), asList(request.requestedPermissions));

        // The system's answer to that request, given as a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Contacts are needed to import birthdays",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The snackbar's action leads to this app's details page in the settings.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void anImportedBirthdayShowsAndSyncsItsContact() {
        int ann = addEvent("bd", "Ann", day(-30, 8), true, "");
        Database.addContactInfo(ann, 1, "key-1");
        // The contact is renamed after import, while the stored event is still Ann.
        contacts.rows.get(0)[1] = "Ann Lee";

        MainActivity main = startMain(null);
        View form = openEvent(main, 0);
        // Sync shows because the event has contact info.
        assertTrue(menu(main).findItem(R.id.action_sync_contact).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_view_contact);
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, contact.getAction());
        // The quick contact URI carries the stored lookup key.
        assertTrue(contact.getData().toString().contains("key-1"));

        shadowOf(main).clickMenuItem(R.id.action_sync_contact);
        // Sync copies the contact's current name into the form and its photo into the event's
        // image file.
        assertEquals("Ann Lee", ((EditText) form.findViewById(R.id.input_event_name)).getText().toString());
        assertTrue(FileManager.hasImageFile(ann));
        main.onBackPressed();
        idle();
        // Back saves the synced name, which the list then shows.
        assertEquals(asList("Ann Lee"), shownNames(main));
    }

    private static String title(RecyclerView list, int position) {
        // Returns the title view of the import list row at this child position.
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }
}
