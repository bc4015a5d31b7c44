/*
 * Drives Notifier through Robolectric's alarm and notification shadows. Notifier.set arms inexact
 * alarms, and firing one arms an exact alarm at the notification time and re-arms the inexact one
 * for a later occurrence. Firing the exact alarm posts the notification under the event id. The
 * helpers at the end find an alarm by the action built from makeNotificationId, fire it, and read
 * a notification back.
 */
package app.calrotor.events.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.calrotor.events.AppTest;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import static app.calrotor.events.ui.MainActivityTest.alarms;
import static app.calrotor.events.ui.MainActivityTest.openEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    @Test
    public void inexactAlarmArmsTheExactOneWhichPostsTheNotification() throws Exception {
        Prefs.setNotificationTime("9:15");
        // born in a year that is a leap year where this one is not, or the reverse
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Puts the birth year on the other side of the divisible-by-four rule from this year. A
        // year with remainder 2 goes back 30 years to remainder 0, and one with remainder 0 goes
        // back 31 years to remainder 1. The date sits 5 days ahead.
        int id = addEvent("bd", "Ann", day(year % 4 == 0 ? -31 : -(year % 4) - 28, 5), true, "d1 ");
        Notifier.set(id);
        // The priorDays 0 alarm falls on this year's date of the event, at the 00:00:01 that day()
        // gives.
        assertEquals(day(0, 5), alarm(id, 0, false).triggerAtTime);
        ScheduledAlarm dayBefore = alarm(id, 1, false);
        assertEquals(day(0, 4), dayBefore.triggerAtTime);

        // Its broadcast arms the exact alarm, the one with the _ex suffix, which is read next.
        fire(dayBefore);
        Calendar exact = Calendar.getInstance();
        exact.setTimeInMillis(alarm(id, 1, true).triggerAtTime);
        assertEquals(9, exact.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, exact.get(Calendar.MINUTE));
        // re-armed for the next such day, not in the stored year
        assertTrue(alarm(id, 1, false).triggerAtTime > System.currentTimeMillis());

        // Firing the exact alarm posts the notification under the event id.
        fire(alarm(id, 1, true));
        Notification notification = notification(id);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().matches("Ann\\. \\d+ birthday"));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" 5 days"));
        assertNotNull(notification.sound);
        assertTrue(Prefs.hasNotifications());
    }

    @Test
    public void aReminderDayBeforeNewYearIsArmedOnTheNextOneAhead() {
        Calendar date = Calendar.getInstance();
        // January 2, three years ago; with d3 the reminder comes three days earlier, on December
        // 30 of the year before an occurrence.
        date.set(date.get(Calendar.YEAR) - 3, Calendar.JANUARY, 2);
        int id = addEvent("an", "Ours", date.getTimeInMillis(), true, "d3 ");
        Notifier.set(id);
        date.setTimeInMillis(alarm(id, 3, false).triggerAtTime);
        // Re-armed ahead of now, not for a passed year.
        assertTrue(date.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
        assertEquals(30, date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aPassedOneOffEventIsRemindedOnItsDayOnly() {
        Prefs.setNotificationTime("9:15");
        int today = addEvent("ev", "Fair", day(0, 0), false, "");
        int weeksAgo = addEvent("ev", "Show", day(0, -20), false, "");
        Notifier.set(today);
        Notifier.set(weeksAgo);
        assertNotNull(alarm(today, 0, true));
        // Only today's event gets an alarm, and it is exact; the event 20 days past gets none.
        assertEquals(1, alarms().size());
    }

    @Test
    public void aQuietReminderMakesNoSound() {
        int id = addEvent("ev", "Exam", day(0, 2), false, "silent ");
        // notify is called directly, with no alarm armed first.
        Notifier.notify(Notifier.makeNotificationId(id, 0));
        Notification notification = notification(id);
        assertNull(notification.sound);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void aTapOnTheNotificationOpensThatEvent() throws Exception {
        int first = addEvent("ev", "First", day(0, 3), false, "");
        int second = addEvent("ev", "Second", day(0, 4), false, "");
        Notifier.notify(Notifier.makeNotificationId(first, 0));
        Notifier.notify(Notifier.makeNotificationId(second, 0));

        // Sends the second notification's tap intent, and the shadow application records the
        // activity it starts.
        notification(second).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(second, tap.getIntExtra("arg_id", -1));
        MainActivity activity = startMain(tap);
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // MainActivity started with that intent shows Second's edit form in its container.
        assertEquals("Second", ((EditText) form.getView().findViewById(R.id.input_event_name)).getText().toString());
    }

    @Test
    public void passedOneOffEventsAreDeletedADayAfter() throws Exception {
        int party = addEvent("ev", "Party", day(0, 0), false, "autodelete");
        int match = addEvent("ev", "Match", day(0, 0), false, "autodelete");
        addEvent("ev", "Kept", day(0, 0), false, "");
        // The third id from getEventsIds is taken as Kept's.
        for (int id : new int[]{party, match, Database.getEventsIds().get(2)}) {
            Notifier.notify(Notifier.makeNotificationId(id, 0));
        }
        List<ScheduledAlarm> deletions = alarms();
        // After notify, only the two autodelete events leave an alarm.
        assertEquals(2, deletions.size());
        for (ScheduledAlarm deletion : deletions) {
            // A day after the event's day, at 00:00:01.
            assertEquals(day(0, 1), deletion.triggerAtTime);
            fire(deletion);
        }
        assertEquals(1, Database.getEventsIds().size());
    }

    @Test
    public void aReminderSwitchedOffInTheEditFormIsCancelled() {
        int id = addEvent("ev", "Trip", day(0, 10), false, "d1 d3 ");
        Notifier.set(id);
        // d1 d3 gives three alarms, and the form's 3-day box removes one of them.
        assertEquals(3, alarms().size());
        MainActivity activity = startMain(null);
        View form = openEvent(activity, 0);
        ((CheckBox) form.findViewById(R.id.event_notify_3_day_before)).setChecked(false);
        // Back leaves the form and saves it, which cancels the alarm for the unchecked day.
        activity.onBackPressed();
        idle();
        assertEquals(2, alarms().size());
        assertNull(alarm(id, 3, false));
    }

    static ScheduledAlarm alarm(int eventId, int priorDays, boolean exact) {
        // Inexact alarms carry this action and exact ones the same action with _ex appended; the
        // method returns null when none matches.
        String action = "intent_action_notify-" + Notifier.makeNotificationId(eventId, priorDays) + (exact ? "_ex" : "");
        for (ScheduledAlarm alarm : alarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /** The alarm goes off: the system sends its broadcast. */
    static void fire(ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        // fireAlarm sends the alarm's pending intent, and idle then lets the receiver and its
        // threads run.
        shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .fireAlarm(alarm);
        idle();
    }

    static Notification notification(int eventId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(eventId);
    }
}
