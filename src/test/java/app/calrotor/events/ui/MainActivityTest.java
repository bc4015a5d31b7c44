/*
 * Robolectric tests drive the main screen from start to finish: the first-start welcome flow, list
 * order and the switch to a grid, adding, editing and deleting events, and opening an event named
 * in an intent. Each test seeds rows with addEvent, builds MainActivity with startMain, then
 * clicks views and menu items. It calls idle so posted work runs before it checks the database,
 * scheduled alarms, toasts and the fragment in R.id.container. The static helpers openAddForm,
 * openEvent, pickDate, menu and alarms are shared with the settings and widget tests. The default
 * time zone is replaced before the first test and restored after the last.
 */
package app.calrotor.events.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.calrotor.events.AppTest;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.database.Tables;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.ui.activity.WelcomeActivity;
import app.calrotor.events.ui.fragment.AddEventFragment;
import app.calrotor.events.ui.fragment.EditEventFragment;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    private static TimeZone timeZone;

    /** A zone where it is afternoon now, where a 12-hour field puts a day at noon. */
    @BeforeClass
    public static void afternoon() {
        timeZone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the zone so the local hour is 15. At 09 UTC the offset is +6, giving "GMT+06:00".
        // At 22 UTC it is -7, giving "GMT-07:00". Hours 0 to 23 give offsets from +15 down to -8,
        // and %+03d always writes the sign and two digits.
        int offset = 15 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @AfterClass
    public static void restoreZone() {
        // Put back so later test classes in the same JVM do not run in the shifted zone.
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void firstStartWelcomesThenLeadsToTheList() {
        // With the first-start flag set, MainActivity finishes itself and starts WelcomeActivity
        // instead of showing the list.
        Prefs.setIsFirstStart(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        ActivityController<WelcomeActivity> welcomeScreen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        View start = welcomeScreen.get().findViewById(R.id.label_start);
        // Advances the main looper clock by three seconds so the intro's delayed steps run and the
        // start label becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(start.isEnabled());
        // rotated: the new screen shows the end of the intro at once
        WelcomeActivity activity = welcomeScreen.recreate().get();
        start = activity.findViewById(R.id.label_start);
        assertTrue(start.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background).getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A second start of the main screen stays open, so after the welcome it no longer
        // redirects.
        assertFalse(startMain(null).isFinishing());
    }

    @Test
    public void listShowsTodayThenUpcomingThenPassedAsRowsOrGrid() {
        // Rows are added out of order. The annual birthday day(-20, 0) is expected first as
        // today's event, then upcoming ones by nearness (2 before 20), and the passed one last.
        addEvent("ev", "Passed", day(0, -3), false, "");
        addEvent("ev", "Later", day(0, 20), false, "");
        addEvent("bd", "Today", day(-20, 0), true, "");
        addEvent("ev", "Soon", day(0, 2), false, "");
        MainActivity activity = startMain(null);
        assertEquals(asList("Today", "Soon", "Later", "Passed"), shownNames(activity));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only the row layout has an event_date view. The grid cell checked further down has none,
        // which is how the test tells the two layouts apart.
        assertNotNull(list.getChildAt(1).findViewById(R.id.event_date));

        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_list_to_grid).isVisible());
        assertTrue(menu.findItem(R.id.action_import).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());

        // The action flips the stored preference and swaps the RecyclerView to a GridLayoutManager
        // without changing the order.
        shadowOf(activity).clickMenuItem(R.id.action_list_to_grid);
        idle();
        assertTrue(Prefs.isEventsListAsGrid());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertNull(list.getChildAt(1).findViewById(R.id.event_date));
        assertEquals(asList("Today", "Soon", "Later", "Passed"), shownNames(activity));
    }

    @Test
    public void addEventStoresItAtTheStartOfItsDayWithItsReminders() {
        MainActivity activity = startMain(null);
        View form = openAddForm(activity);
        ((EditText) form.findViewById(R.id.input_event_name)).setText("Trip");
        ((CheckBox) form.findViewById(R.id.event_notify_1_day_before)).setChecked(true);
        // Chooses a day ten days ahead through the real date dialog rather than setting a field
        // directly.
        pickDate(form, day(0, 10));
        shadowOf(activity).clickMenuItem(R.id.action_add_event);
        idle();

        assertEquals("Event added", ShadowToast.getTextOfLatestToast());
        Cursor cursor = Database.getEvents();
        assertTrue(cursor.moveToFirst());
        assertEquals("Trip", cursor.getString(Tables.Events.INDEX_NAME));
        assertEquals("ev", cursor.getString(Tables.Events.INDEX_TYPE));
        // The stored date equals day(0, 10), the value pickDate was given, so the form keeps the
        // picked day as is.
        assertEquals(day(0, 10), cursor.getLong(Tables.Events.INDEX_DATE));
        assertEquals(0, cursor.getInt(Tables.Events.INDEX_IS_ANNUAL));
        // "d1 " is the stored notification setting that the one-day-before box produces.
        assertEquals("d1 ", cursor.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS));
        cursor.close();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // One alarm fires on the day itself and one the day before. The two may come back in
        // either order, so the check uses containsAll instead of comparing them in place.
        assertTrue(asList(day(0, 10), day(0, 9)).containsAll(asList(alarms.get(0).triggerAtTime, alarms.get(1).triggerAtTime)));

        // After a successful add the form fragment is removed, and the list shows the new row.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(asList("Trip"), shownNames(activity));
    }

    @Test
    public void addFormRefusesAnEmptyNameADuplicateAndAFutureDayForOtherTypes() {
        addEvent("bd", "Ann", day(0, 0), true, "");
        MainActivity activity = startMain(null);
        View form = openAddForm(activity);

        // With the name left empty, add is refused with a toast.
        shadowOf(activity).clickMenuItem(R.id.action_add_event);
        assertEquals("Give the event a name", ShadowToast.getTextOfLatestToast());

        // The date is set ten days... no: three days ahead first. Then choosing spinner position 0
        // refuses the future day and checks the "today" box again.
        pickDate(form, day(0, 3));
        select(form, 0);
        assertEquals("Only an event may lie in the future", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) form.findViewById(R.id.event_date_checkbox)).isChecked());

        // At position 1 the future day is kept, and the name "Ann" collides with the seeded event,
        // so nothing is written.
        select(form, 1);
        ((EditText) form.findViewById(R.id.input_event_name)).setText("Ann");
        shadowOf(activity).clickMenuItem(R.id.action_add_event);
        assertEquals("Ann is already there", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Database.getEventsIds().size());

        assertTrue(menu(activity).findItem(R.id.action_add_event).isVisible());
        // Five more rows make six in all. The form then hides both its add and photo items, which
        // the test reads through a freshly built menu.
        for (int i = 0; i < 5; i++) {
            addEvent("ev", "More " + i, day(0, i), false, "");
        }
        assertFalse(menu(activity).findItem(R.id.action_add_event).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_add_photo).isVisible());
    }

    /**
     * Sets the spinner position and idles so the selection listener runs before the caller
     * asserts.
     */
    private static void select(View form, int type) {
        ((Spinner) form.findViewById(R.id.event_type)).setSelection(type);
        idle();
    }

    @Test
    public void editSavesRenameAndRemindersOnLeaving() {
        // "d3 " stores a three-days-before reminder, so the form should open with that box
        // checked.
        int id = addEvent("an", "Wedding", day(-5, 10), true, "d3 ");
        MainActivity activity = startMain(null);
        View form = openEvent(activity, 0);
        // The list row's icon is hidden while the event's form is open, and it is visible again
        // once the form closes.
        View listIcon = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.event_icon);
        assertEquals(View.INVISIBLE, listIcon.getVisibility());
        EditText name = (EditText) form.findViewById(R.id.input_event_name);
        assertEquals("Wedding", name.getText().toString());
        // day(-5, 10) shows 10 days left and marks the occasion as the 5th.
        assertEquals("10", ((TextView) form.findViewById(R.id.event_time_left_days)).getText().toString());
        assertEquals("5th", ((TextView) form.findViewById(R.id.event_number)).getText().toString());
        assertTrue(menu(activity).findItem(R.id.action_delete).isVisible());

        name.setText("Our wedding");
        ((CheckBox) form.findViewById(R.id.event_notify_3_day_before)).setChecked(false);
        // There is no save action. Leaving with back writes the changed name and reminders.
        activity.onBackPressed();
        idle();

        Cursor event = Database.getEvent(id);
        event.moveToFirst();
        assertEquals("Our wedding", event.getString(Tables.Events.INDEX_NAME));
        // With its only reminder unchecked, the setting is stored as an empty string.
        assertEquals("", event.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS));
        event.close();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(asList("Our wedding"), shownNames(activity));
        assertEquals(View.VISIBLE, listIcon.getVisibility());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheEventAndAllThatGoesWithIt() throws Exception {
        int id = addEvent("bd", "Bob", day(-30, 4), true, "d1 ");
        addEvent("ev", "Stays", day(0, 9), false, "");
        // A contact row, an image file and the event's alarms are all attached, so the delete can
        // be seen removing each of them.
        Database.addContactInfo(id, 7, "bob-key");
        FileManager.getImageFile(id).createNewFile();
        app.calrotor.events.notification.Notifier.set(id);
        // Notifier.set for the single "d1 " event schedules two alarms, the same pair the add test
        // expects.
        assertEquals(2, alarms().size());

        MainActivity activity = startMain(null);
        openEvent(activity, 0);
        // The contact action shows only because contact info exists for this event.
        assertTrue(menu(activity).findItem(R.id.action_view_contact).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        idle();
        // Delete asks first. Only the dialog's positive button removes anything.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Exactly one id remains. Comparing the list with a list of its own first element checks
        // that the size is one.
        assertEquals(asList(Database.getEventsIds().get(0)), Database.getEventsIds());
        assertEquals(0, Database.getContactInfo(id).getCount());
        assertFalse(FileManager.hasImageFile(id));
        assertEquals(0, alarms().size());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(asList("Stays"), shownNames(activity));
    }

    @Test
    public void anIntentWithAnEventIdOpensItAndBackLeaves() {
        addEvent("ev", "Other", day(0, 1), false, "");
        int id = addEvent("wd", "Ours", day(-3, 40), true, "");
        // An "arg_id" extra opens that event's edit form at once instead of the list.
        MainActivity activity = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("arg_id", id));
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(form instanceof EditEventFragment);
        assertEquals("Ours", ((EditText) form.getView().findViewById(R.id.input_event_name)).getText().toString());
        // Back from a form opened this way finishes the activity rather than returning to the
        // list.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    public static View openAddForm(MainActivity activity) {
        // The floating button opens AddEventFragment in R.id.container. The form's root view is
        // returned so callers can find its inputs.
        activity.findViewById(R.id.fab).performClick();
        idle();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(form instanceof AddEventFragment);
        return form.getView();
    }

    public static View openEvent(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // position is a child index among the laid-out rows of the RecyclerView. A click on
        // event_container opens EditEventFragment.
        list.getChildAt(position).findViewById(R.id.event_container).performClick();
        idle();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(form instanceof EditEventFragment);
        return form.getView();
    }

    /** Unchecks "today", which opens the date picker, and sets the day there. */
    public static void pickDate(View form, long date) {
        ((CheckBox) form.findViewById(R.id.event_date_checkbox)).setChecked(false);
        idle();
        // The newest dialog is the date picker that unchecking the box opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fields are read in the default zone, which afternoon() set, so the picked day matches
        // the one day() produced.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The options menu as the action bar builds it: the activity's items, then each fragment's. */
    public static Menu menu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        // A new MenuBuilder on each call means the result reflects visibility as of now. Preparing
        // after creating applies what onPrepareOptionsMenu hides or shows.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The shadow lists only alarms still set, so a cancelled alarm drops out, as the delete
        // test relies on.
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(manager).getScheduledAlarms();
    }
}
