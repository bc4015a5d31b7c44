/*
 * Robolectric tests cover the settings screens: the reminder time and its effect on alarm times,
 * the time picker's 12- or 24-hour clock by locale, reminder defaults carried into the add form,
 * and the widget theme redrawing a widget. Rows are clicked by list position through click, which
 * builds the row view from the preference list's adapter and then idles. screen finds the
 * preference fragment, which is hosted in android.R.id.content through the platform fragment
 * manager. The test reuses helpers from MainActivityTest and WidgetTest.
 */
package app.calrotor.events.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import app.calrotor.events.AppTest;
import app.calrotor.events.R;
import app.calrotor.events.notification.Notifier;
import app.calrotor.events.ui.activity.SettingsActivity;
import app.calrotor.events.ui.fragment.SettingsNotificationDefaultsFragment;
import app.calrotor.events.ui.widget.OneEventWidgetProvider;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.common.Res;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import static app.calrotor.events.ui.MainActivityTest.alarms;
import static app.calrotor.events.ui.MainActivityTest.openAddForm;
import static app.calrotor.events.ui.widget.WidgetTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void aPickedNotificationTimeIsWhenRemindersGoOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The summary starts at "8:00" before anything is picked.
        assertEquals("8:00", screen(settings).findPreference(Prefs.KEY_NOTIFICATION_TIME).getSummary());
        TimePicker picker = openTimePicker(settings);
        // In the default test locale the picker shows a 12-hour clock.
        assertFalse(picker.is24HourView());
        picker.setHour(21);
        picker.setMinute(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("21:05", screen(settings).findPreference(Prefs.KEY_NOTIFICATION_TIME).getSummary());
        // Schedules an exact alarm for a new event, so its trigger time can be compared with the
        // picked time.
        Notifier.setExact(Notifier.makeNotificationId(addEvent("ev", "Exam", day(0, 0), false, ""), 0));
        Calendar time = Calendar.getInstance();
        // Read in the default zone: the alarm fires at 21:05 local time.
        time.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(21, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, time.get(Calendar.MINUTE));
    }

    @Test
    public void theTimePickerKeepsTheLocalesClock() {
        Locale locale = Locale.getDefault();
        try {
            // A German locale makes the picker use a 24-hour clock. The finally block restores the
            // locale so a failure does not leak it into other tests.
            Locale.setDefault(Locale.GERMANY);
            assertTrue(openTimePicker(Robolectric.buildActivity(SettingsActivity.class).setup().get()).is24HourView());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aReminderDefaultSwitchedOnStartsCheckedInANewEvent() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 2 does not open a dialog. It starts another SettingsActivity, which the test builds
        // from the recorded intent.
        click(settings, 2);
        Intent defaultsScreen = shadowOf(settings).getNextStartedActivity();
        SettingsActivity defaults = Robolectric.buildActivity(SettingsActivity.class, defaultsScreen).setup().get();
        assertTrue(screen(defaults) instanceof SettingsNotificationDefaultsFragment);
        // On the defaults screen, row 1 switches on the three-days-before default.
        click(defaults, 1);
        assertTrue(Prefs.isNotificationSettingsDefaultsDaysBefore3());

        android.view.View form = openAddForm(startMain(null));
        // A new event's form starts with the default box checked and leaves the others unchecked.
        assertTrue(((CheckBox) form.findViewById(R.id.event_notify_3_day_before)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.event_notify_1_day_before)).isChecked());
    }

    @Test
    public void theLightThemeRedrawsTheWidgetsLight() {
        addEvent("ev", "Soon", day(0, 2), false, "");
        // The widget is created with the dark layout, so a light background can only come from the
        // theme change.
        int widget = host().createWidget(OneEventWidgetProvider.class, R.layout.widget_one_event_large_dark);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();

        assertEquals(Prefs.WidgetTheme.LIGHT, Prefs.getWidgetTheme());
        // Existing widgets are redrawn at once with the light background colour.
        assertEquals(Res.getColor(R.color.widget_light), ((ColorDrawable) host().getViewFor(widget).getBackground()).getColor());
    }

    private static android.preference.PreferenceFragment screen(SettingsActivity settings) {
        return (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(SettingsActivity settings, int position) {
        Fragment screen = screen(settings);
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        // performItemClick needs the row view. It is built fresh from the adapter, with the
        // position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static TimePicker openTimePicker(SettingsActivity settings) {
        // Row 0 is the reminder time. Its dialog holds the TimePicker.
        click(settings, 0);
        return (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
    }
}
