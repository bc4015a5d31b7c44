/*
 * Draws a one-event widget from the first event in the database list: its photo or type icon, a
 * day count or a today icon, and a tap that opens MainActivity on that event. For each widget id,
 * onUpdate records the id in Prefs, loads and parses every event under a cleared binder identity,
 * and hands the list to createRemoteViews. The first event is taken as it comes, with no status
 * filter. When there is no event, createRemoteViews shows a generic icon and a tap that just opens
 * the app. onDeleted drops the ids from Prefs.
 */
package app.calrotor.events.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.view.View;
import android.widget.RemoteViews;

import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.Constants;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.Events.Event;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.common.Res;

import java.util.LinkedList;

public class OneEventWidgetProvider extends AppWidgetProvider {

    public static RemoteViews createRemoteViews(Context context, LinkedList<Event> widgetItems) {
        int layoutId;
        if (Prefs.WidgetTheme.DARK.equals(Prefs.getWidgetTheme())) {
            layoutId = R.layout.widget_one_event_large_dark;
        } else {
            layoutId = R.layout.widget_one_event_large_light;
        }
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

        Event event;
        // A null or empty list both lead to the placeholder branch, so callers may pass null when
        // the query returned no cursor.
        if (widgetItems == null || widgetItems.size() < 1) {
            event = null;
        } else {
            event = widgetItems.get(0);
        }
        if (event == null) {

            Bitmap photo = BitmapFactory.decodeResource(Res.get(), R.drawable.ic_event);
            view.setImageViewBitmap(R.id.icon, photo);
            view.setTextViewText(R.id.days_left, null);
            view.setTextViewText(R.id.caption_days, null);
            // INVISIBLE hides the day count but keeps its space in the layout, while the today
            // icon is removed entirely with GONE.
            view.setViewVisibility(R.id.days_left_holder, View.INVISIBLE);
            view.setViewVisibility(R.id.today_icon, View.GONE);
            // Passing -1 builds a plain launch of MainActivity with no action and no event id.
            view.setOnClickPendingIntent(R.id.widget_item, createPendingIntent(context, -1));

        } else {

            int status = Events.getStatus(event.date, event.isAnnual);

            Bitmap photo = FileManager.getImage(event.id);
            if (photo == null) {
                view.setImageViewResource(R.id.icon, Events.getEventIconResource(event.type, false));
            } else {
                view.setImageViewBitmap(R.id.icon, photo);
            }

            view.setViewVisibility(R.id.days_left_holder, View.VISIBLE);
            // On the event's own day, the small type icon replaces the count, and both count texts
            // are cleared with null.
            if (status == Events.Status.TODAY) {
                int smallIconId = Events.getEventSmallIconResource(event.type, false);
                view.setImageViewResource(R.id.today_icon, smallIconId);
                view.setViewVisibility(R.id.today_icon, View.VISIBLE);
                view.setTextViewText(R.id.days_left, null);
                view.setTextViewText(R.id.caption_days, null);
            } else {
                view.setViewVisibility(R.id.today_icon, View.GONE);
                int daysLeft = Events.getEventDaysLeft(event.date, status);
                view.setTextViewText(R.id.days_left, String.valueOf(daysLeft));
                view.setTextViewText(R.id.caption_days, Res.getQuantityString(R.plurals.day, daysLeft));
            }

            view.setOnClickPendingIntent(R.id.widget_item, createPendingIntent(context, event.id));

        }
        return view;
    }

    /**
     * The event id serves as the request code, so each event gets its own PendingIntent.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code. Ids below 0
     * produce an intent with no action or extra.
     */
    private static PendingIntent createPendingIntent(Context context, int eventId) {
        Intent intent = new Intent(context, MainActivity.class);
        if (eventId >= 0) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(Constants.ARG_ID, eventId);
        }
        return PendingIntent.getActivity(context, eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // remember the widget id
            Prefs.putSingleWidgetId(appWidgetId);

            // load the events
            LinkedList<Event> widgetItems = null;
            // Clears the caller's identity so the query runs as this app. Unlike the list service,
            // this code closes the cursor right after parsing, because the views are built once
            // and nothing keeps it.
            long token = Binder.clearCallingIdentity();
            try {
                Cursor cursor = Database.getEvents();
                if (cursor != null) {
                    widgetItems = Events.parseEventsCursor(cursor);
                    cursor.close();
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }

            // update widget
            RemoteViews view = createRemoteViews(context, widgetItems);
            appWidgetManager.updateAppWidget(appWidgetId, view);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Removal happens per id, after the superclass handling.
            Prefs.removeWidgetId(appWidgetId);
        }
    }

}
