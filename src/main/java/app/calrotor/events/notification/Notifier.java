package app.calrotor.events.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.database.Tables;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.Constants;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.Res;
import app.calrotor.events.util.common.Utils;

import java.util.Calendar;

/**
 * Static alarm scheduling for events. Cursor columns 3, 4 and 5 are the event date, the annual
 * flag and the settings string.
 */
public final class Notifier {

    private Notifier(){
        // no instance
    }

    /**
     * Schedules every alarm the event's current settings ask for.
     */
    public static void set(long eventId){

        Cursor eventCursor = Database.getEvent(eventId);


        if(eventCursor != null){
            if(eventCursor.moveToFirst()){

                final long eventDate = eventCursor.getLong(Tables.Events.INDEX_DATE);
                final boolean eventIsAnnual = eventCursor.getInt(Tables.Events.INDEX_IS_ANNUAL) == 1;
                final String notificationInfo = eventCursor.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS);

                final NotificationSettings notificationSettings = new NotificationSettings(notificationInfo);

                final long now = System.currentTimeMillis();

                // A one-off event that has already passed gets only its day-of notification, as an
                // exact alarm for today, and only when its day is today.
                if(now > eventDate && !eventIsAnnual){ // event in the past
                    final int minute = Prefs.getNotificationTimeMinute();
                    final int hour = Prefs.getNotificationTimeHour();
                    final Calendar calendar = App.getCalendar();

                    calendar.setTimeInMillis(now);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);

                    long notificationDate = calendar.getTimeInMillis();

                    // Fires only on the event's own day, when today's configured notification time
                    // is later than the event timestamp.
                    if(notificationDate > eventDate && Events.getStatus(eventDate, false) == Events.Status.TODAY)
                        Notifier.setExact(makeNotificationId(eventId, 0));
                }
                else{
                    // current or future event
                    Notifier.setInexact(eventId, 0, eventDate, eventIsAnnual);

                    if (notificationSettings.notifyDaysBefore1)
                        Notifier.setInexact(eventId, 1, eventDate, eventIsAnnual);
                    if (notificationSettings.notifyDaysBefore3)
                        Notifier.setInexact(eventId, 3, eventDate, eventIsAnnual);
                    if (notificationSettings.notifyDaysBefore5)
                        Notifier.setInexact(eventId, 5, eventDate, eventIsAnnual);
                    if (notificationSettings.notifyDaysBefore7)
                        Notifier.setInexact(eventId, 7, eventDate, eventIsAnnual);
                }
            }

            // Closed even when the cursor is empty.
            eventCursor.close();
        }

    }

    /**
     * Arms an inexact alarm at 00:00:01 on the day priorDays before the event. When it fires, the
     * receiver sets the exact alarm for the preferred time. For an event on 10 March with
     * priorDays 3, the alarm is 7 March 00:00:01.
     */
    public static void setInexact(long eventId, int priorDays, long eventDate, boolean isAnnual){

        final Calendar calendar = App.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        final int nowYear = calendar.get(Calendar.YEAR);
        final int nowMonth = calendar.get(Calendar.MONTH);
        final int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int nowMinute = calendar.get(Calendar.MINUTE);
        final int nowSecond = calendar.get(Calendar.SECOND);

        calendar.setTimeInMillis(eventDate);

        // The year is moved to the current one before the days are subtracted; a target that
        // crosses New Year into the previous year is moved back into this one.
        if(isAnnual) // updating year
            calendar.set(Calendar.YEAR, nowYear);

        final long notificationId = makeNotificationId(eventId, priorDays);

        calendar.add(Calendar.DAY_OF_MONTH, -priorDays);
        if(isAnnual && calendar.get(Calendar.YEAR) < nowYear) calendar.add(Calendar.YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);

        final int daysBeforeYear = calendar.get(Calendar.YEAR);
        final int daysBeforeMonth = calendar.get(Calendar.MONTH);
        final int daysBeforeDay = calendar.get(Calendar.DAY_OF_MONTH);

        final int minute = Prefs.getNotificationTimeMinute();
        final int hour = Prefs.getNotificationTimeHour();

        // Annual events always get an alarm. If this year's target day has passed, the alarm moves
        // to next year. If the target day is today, next year's alarm is set and today is also
        // covered.
        if(isAnnual){

            if(nowMonth > daysBeforeMonth || // month exceeded (next year but "days before" date is not)
               (nowMonth >= daysBeforeMonth && nowDay > daysBeforeDay) || // days exceeded (next year but "days before" date is not)
               (nowMonth >= daysBeforeMonth && nowDay > daysBeforeDay && nowHour > hour) || // hours exceeded (next year but "days before" time is not)
               (nowMonth >= daysBeforeMonth && nowDay > daysBeforeDay && nowHour > hour && nowMinute > minute) || // minutes exceeded
               (nowMonth >= daysBeforeMonth && nowDay > daysBeforeDay && nowHour > hour && nowMinute > minute && nowSecond > 0)){ // seconds exceeded (next year)

                calendar.add(Calendar.YEAR, 1);

                Notifier.setAlarm(notificationId, calendar.getTimeInMillis(), false);
            }
            else if(nowMonth >= daysBeforeMonth && nowDay >= daysBeforeDay && nowHour >= 0 && nowMinute >= 0 && nowSecond > 1){ // now we exceed second

                calendar.add(Calendar.YEAR, 1);

                // The exact alarm uses a different action, so these two do not replace each other.
                Notifier.setAlarm(notificationId, calendar.getTimeInMillis(), false); // set alarm to next year & then set exact alarm for now
                Notifier.setExact(notificationId);
            }
            else{ // "days before" date is not exceeded yet

                Notifier.setAlarm(notificationId, calendar.getTimeInMillis(), false);
            }
        }
        else{

            // && binds tighter than ||, so there are three alternatives. A one-off event is armed
            // only when the target day is strictly after today. On the target day itself nothing
            // is set.
            if(daysBeforeYear == nowYear && daysBeforeMonth == nowMonth && daysBeforeDay > nowDay || // days left
               daysBeforeYear == nowYear && daysBeforeMonth > nowMonth || // months left
               daysBeforeYear > nowYear){ // year left

                Notifier.setAlarm(notificationId, calendar.getTimeInMillis(), false);
            }
        }
    }

    /**
     * Runs after an inexact alarm fires. It re-arms the same id on next year's day, found as
     * setInexact finds this year's, unless that prior-day option has since been turned off.
     */
    public static void postponeInexact(long notificationId){

        final long eventId = eventIdFromNotificationId(notificationId);
        final int priorDays = priorDaysFromNotificationId(notificationId);

        Cursor eventCursor = Database.getEvent(eventId);

        if(eventCursor != null){
            if(eventCursor.moveToFirst()){

                final long eventDate = eventCursor.getLong(Tables.Events.INDEX_DATE);
                final boolean eventIsAnnual = eventCursor.getInt(Tables.Events.INDEX_IS_ANNUAL) == 1;
                final String notificationInfo = eventCursor.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS);

                final NotificationSettings notificationSettings = new NotificationSettings(notificationInfo);

                switch(priorDays){ // skip if notification is no longer desired
                    case 1:
                        if(!notificationSettings.notifyDaysBefore1){ eventCursor.close(); return; }
                        break;
                    case 3:
                        if(!notificationSettings.notifyDaysBefore3){ eventCursor.close(); return; }
                        break;
                    case 5:
                        if(!notificationSettings.notifyDaysBefore5){ eventCursor.close(); return; }
                        break;
                    case 7:
                        if(!notificationSettings.notifyDaysBefore7){ eventCursor.close(); return; }
                        break;
                    // The day-of alarm (priorDays 0) is always re-armed.
                    default:
                        break;
                }

                // A passed one-off event is not re-armed.
                if(eventDate < System.currentTimeMillis() && !eventIsAnnual){ eventCursor.close(); return; }

                Calendar calendar = App.getCalendar();
                final long now = calendar.getTimeInMillis();
                final int nowYear = calendar.get(Calendar.YEAR);
                calendar.setTimeInMillis(eventDate);
                calendar.set(Calendar.YEAR, nowYear);
                calendar.add(Calendar.DAY_OF_MONTH, -priorDays);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                // The day that fired is today or earlier, so the first such day after now is next
                // year's.
                while(calendar.getTimeInMillis() <= now) calendar.add(Calendar.YEAR, 1);

                setAlarm(notificationId, calendar.getTimeInMillis(), false);

            }

            eventCursor.close();
        }
    }

    // After the inexact alarm is triggered, this sets an exact alarm for today
    // at the notification time from the preferences
    public static void setExact(long notificationId){

        final int hour = Prefs.getNotificationTimeHour();
        final int minute = Prefs.getNotificationTimeMinute();

        // Today at the preferred time. If that time has already passed, AlarmManager fires the
        // alarm right away.
        final Calendar calendar = App.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        Notifier.setAlarm(notificationId, calendar.getTimeInMillis(), true);
    }

    @SuppressLint("NewApi")
    private static void setAlarm(long notificationId, long when, boolean exact){
        final Context context = App.get();

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = getPendingBroadcast(notificationId, exact);

        // Before KitKat, set() is already exact. setExact is called only after the
        // Utils.hasKitKat() check, hence the SuppressLint.
        if(Utils.hasKitKat() && exact) alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        else alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    }

    // cancel all alarms related to this event
    public static void cancel(long eventId){

        Cursor eventCursor = Database.getEvent(eventId);

        if(eventCursor != null){

            if(eventCursor.moveToFirst()){

                final long eventDate = eventCursor.getLong(Tables.Events.INDEX_DATE);
                final boolean eventIsAnnual = eventCursor.getInt(Tables.Events.INDEX_IS_ANNUAL) == 1;
                final String notificationInfo = eventCursor.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS);

                final NotificationSettings notificationSettings = new NotificationSettings(notificationInfo);

                final long now = System.currentTimeMillis();

                // A passed one-off event had no inexact alarms armed.
                if(now > eventDate && !eventIsAnnual){ eventCursor.close(); return; }

                Notifier.cancelAlarm(makeNotificationId(eventId, 0), false);

                if(notificationSettings.notifyDaysBefore1)
                    Notifier.cancelAlarm(makeNotificationId(eventId, 1), false);
                if(notificationSettings.notifyDaysBefore3)
                    Notifier.cancelAlarm(makeNotificationId(eventId, 3), false);
                if(notificationSettings.notifyDaysBefore5)
                    Notifier.cancelAlarm(makeNotificationId(eventId, 5), false);
                if(notificationSettings.notifyDaysBefore7)
                    Notifier.cancelAlarm(makeNotificationId(eventId, 7), false);
            }

            eventCursor.close();
        }
    }

    public static void cancelAlarm(long notificationId, boolean exact){
        final AlarmManager alarmManager = (AlarmManager) App.get().getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(getPendingBroadcast(notificationId, exact));
    }

    /**
     * A PendingIntent is matched by request code and action; extras are ignored. Cancelling
     * therefore only matches an alarm built with the same notification id and the same exact flag.
     */
    private static PendingIntent getPendingBroadcast(long notificationId, boolean exact){
        int id;

        // The notification id is the request code, so an alarm armed in one year is still
        // cancelled in the next. Ids past the int range fall back to the time.
        try { id = Integer.parseInt(String.valueOf(notificationId)); }
        catch (NumberFormatException ex){ id = (int) System.currentTimeMillis(); }

        final Intent notifyIntent = new Intent(App.get(), NotifyReceiver.class);
        String intentAction = Constants.INTENT_ACTION_NOTIFY + Strings.DASH + notificationId;
        // The id and type live in the action because extras do not distinguish PendingIntents.
        if(exact) intentAction += Constants.INTENT_ACTION_EXACT_POSTFIX; // alarm type distinction is necessary
        notifyIntent.setAction(intentAction);
        notifyIntent.putExtra(Constants.ARG_ID, notificationId);
        notifyIntent.putExtra(Constants.ARG_EXACT, exact);

        // FLAG_ONE_SHOT makes each PendingIntent usable once.
        return  PendingIntent.getBroadcast(App.get(), id /*request code*/, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Deletes the event one day after its date. RTC does not wake the device, so the delete runs
     * at the next wake.
     */
    public static void setAutoDelete(int eventId, long eventDate){
        Intent intent = new Intent(App.get(), NotifyReceiver.class);
        intent.setAction(Constants.INTENT_ACTION_DELETE);
        // Stored as an int, and the receiver reads it with getIntExtra.
        intent.putExtra(Constants.ARG_ID, eventId);

        // The event id as request code keeps one event's deletion from replacing another's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.get(), eventId, intent, 0); // create deletion-intent

        Calendar calendar = App.getCalendar();
        calendar.setTimeInMillis(eventDate);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager alarmManager = (AlarmManager) App.get().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void notify(long notificationId){

        final int eventId = eventIdFromNotificationId(notificationId);
        final int priorDays = priorDaysFromNotificationId(notificationId);

        Cursor eventCursor = Database.getEvent(eventId);

        if(eventCursor != null){

            // On a fresh cursor this reaches the first row, just like moveToFirst.
            if(eventCursor.moveToNext()){

                final String eventName = eventCursor.getString(Tables.Events.INDEX_NAME);
                final String eventType = Events.validate(eventCursor.getString(Tables.Events.INDEX_TYPE));
                final long eventDate = eventCursor.getLong(Tables.Events.INDEX_DATE);
                final boolean eventIsAnnual = eventCursor.getInt(Tables.Events.INDEX_IS_ANNUAL) == 1;
                final String notificationInfo = eventCursor.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS);

                final NotificationSettings notificationSettings = new NotificationSettings(notificationInfo);

                // Auto-delete is armed only by the day-of notification of a one-off event.
                if(priorDays == 0 && !eventIsAnnual && notificationSettings.autoDelete)
                    Notifier.setAutoDelete(eventId, eventDate);

                final int status = Events.getStatus(eventDate, eventIsAnnual);

                Intent notifyClickIntent = new Intent(App.get(), MainActivity.class);
                notifyClickIntent.putExtra(Constants.ARG_ID, eventId);
                // Per event, and updated: a shared one would keep the first event's arg_id.
                PendingIntent contentIntent = PendingIntent.getActivity(App.get(), eventId, notifyClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.get());
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setAutoCancel(true);
                // An important notification is ongoing, so the user cannot swipe it away.
                if(notificationSettings.isImportant) notificationBuilder.setOngoing(true);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                // A silent notification keeps only the default lights.
                if(notificationSettings.isSilent) notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                else notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                notificationBuilder.setLights(Res.getColor(R.color.primary), 1000, 5000);
                if(!notificationSettings.isSilent) notificationBuilder.setSound(alarmSound);
                notificationBuilder.setSmallIcon(R.drawable.ic_notification);


                Bitmap icon = FileManager.getImage(eventId);

                // Falls back to the event type's icon when no custom image exists.
                if (icon == null)
                    icon = BitmapFactory.decodeResource(Res.get(), Events.getEventIconResource(eventType, false));

                notificationBuilder.setLargeIcon(icon);

                final String title = eventName + ". " +
                                     Events.getEventNumber(eventDate, eventType) + " " +
                                     Events.getEventDescription(eventType);

                final int daysLeft = Events.getEventDaysLeft(eventDate, status);
                final String rawText;

                // TODAY means the event is today. Otherwise the text reads, for example, "… 3
                // days".
                if(status == Events.Status.TODAY) rawText = Res.getString(R.string.caption_today); // event is today
                else rawText = Events.getTimeLeftString(eventName, status) + " " + daysLeft + " " + Res.getQuantityString(R.plurals.day, daysLeft);

                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(rawText);
                notificationBuilder.setContentIntent(contentIntent);

                NotificationManager nm = (NotificationManager)App.get().getSystemService(Context.NOTIFICATION_SERVICE);
                // The event id is the notification tag, so the prior-day and day-of notifications
                // of one event replace each other.
                nm.notify(eventId, notificationBuilder.build());

                Prefs.setHasNotifications(true);
            }

            eventCursor.close();
        }
    }

    // -------------<< H E L P E R ## M E T H O D S > >-------------

    // "prior days" take only the one rightmost digit of the notification id
    static int eventIdFromNotificationId(long notificationId){
        // Negative ids, such as the receiver's -1 default, give -1. For example, 1237 gives 123.
        if(notificationId < 0) return -1;
        else if(notificationId < 10) return 0;
        else return (int) (notificationId / 10);
    }

    // this is a special format ID system to keep all alarms of one event in one logical and unique set
    public static long makeNotificationId(long eventId, int priorDays){
        // priorDays must stay within 0–9 to be recoverable. Event 42 with 3 days gives 423.
        return (eventId * 10) + priorDays;
    }

    static int priorDaysFromNotificationId(long notificationId){
        // 423 gives 3.
        return (int)(notificationId % 10);
    }
}
