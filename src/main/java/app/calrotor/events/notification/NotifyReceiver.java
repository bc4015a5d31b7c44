package app.calrotor.events.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.calrotor.events.database.Database;
import app.calrotor.events.util.Constants;

/** Each notification is set TWICE: first as an inexact alarm, and when its intent
 is intercepted we set the second alarm, which is EXACT for precise timing */
public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){

        // Broadcasts without an action are ignored.
        if(intent == null || intent.getAction() == null) return;

        // Matched by prefix because the action carries the id and an optional "_ex" suffix.
        if(intent.getAction().startsWith(Constants.INTENT_ACTION_NOTIFY)
                && intent.hasExtra(Constants.ARG_ID)){

            // A missing id decodes to event -1.
            final long notificationId = intent.getLongExtra(Constants.ARG_ID, -1);
            final boolean isExact = intent.getBooleanExtra(Constants.ARG_EXACT, false);

            if(isExact) { // exact alarm --  notify

                Notifier.notify(notificationId);
            }
            else { // inexact alarm -- start another one

                // Today's exact alarm is set first, then the inexact alarm is re-armed for next
                // year.
                Notifier.setExact(notificationId);
                Notifier.postponeInexact(notificationId);
            }

        }
        else if(intent.getAction().equals(Constants.INTENT_ACTION_DELETE)
                && intent.hasExtra(Constants.ARG_ID)){

            // Read as int to match setAutoDelete. Reading it as long would return the default.
            final int eventId = intent.getIntExtra(Constants.ARG_ID, -1);

            if(eventId >= 0) Database.deleteEvent(eventId);
        }
    }
}
