/*
 * Feeds the rows of a scrolling event-list widget. onDataSetChanged queries all events, keeps the
 * ones that have not yet happened in widgetItems and stores their count, and getCount and
 * getViewAt then serve rows from that list. The factory keeps the query cursor open between
 * refreshes. It closes the old cursor before each new query and again in onDestroy. Row and
 * loading layouts follow the widget theme preference, read again on every call. Each row carries a
 * fill-in intent holding the event id, which the platform merges into the collection's click
 * template.
 */
package app.calrotor.events.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.util.Constants;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.Events.Event;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.Res;

import java.util.LinkedList;
import java.util.List;

public class EventListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory keeps the application context, and the intent supplies the id of the widget
        // being served.
        return new WidgetViewsFactory(getApplicationContext(), intent);
    }

    class WidgetViewsFactory implements RemoteViewsFactory {

        private Context context;
        private List<Event> widgetItems;
        /**
         * Stays 0 until the first reload that gets a cursor. If Database.getEvents returns null,
         * both count and widgetItems keep their previous values.
         */
        private int count;
        private Cursor cursor;
        private int appWidgetId;

        public WidgetViewsFactory(Context context, Intent intent) {
            this.context = context;
            // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id extra.
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {}

        @Override
        public void onDataSetChanged() {
            // This callback runs on a binder thread under the widget host's identity. Clearing it
            // lets the database query run as this app, and the finally block restores it even if
            // the query or parsing throws.
            long token = Binder.clearCallingIdentity();
            try {
                // The cursor from the previous refresh is closed before it is replaced, so only
                // one cursor is open at a time.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
                // The cursor stays open after parsing; it is released on the next refresh or in
                // onDestroy.
                cursor = Database.getEvents();
                if (cursor != null) {
                    LinkedList<Event> eventList = Events.parseEventsCursor(cursor);
                    widgetItems = new LinkedList<>();
                    // Only events whose status is not HAPPENED become rows. count is taken from
                    // this filtered list, not from the cursor's row count.
                    for (Event event : eventList) {
                        // skip events whose status is HAPPENED
                        int status = Events.getStatus(event.date, event.isAnnual);
                        if (Events.Status.HAPPENED != status) {
                            widgetItems.add(event);
                        }
                    }
                    count = widgetItems.size();
                }

            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }

        @Override
        public void onDestroy() {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews view;
            if (position >= 0 && position < widgetItems.size()) {
                Event event = widgetItems.get(position);
                // Status is worked out again at render time for each row, not cached during the
                // reload.
                int status = Events.getStatus(event.date, event.isAnnual);
                // TODAY means the event is today. The today caption is shown, and the
                // countdown fields are blanked with a single space.
                boolean isEventToday = (status == Events.Status.TODAY);
                int eventNumber = Events.getEventNumber(event.date, event.type);
                String tag = Events.getEventDescription(event.type);
                String number;
                // Annual events, and any event whose number is 0, show the number with an ordinal
                // suffix, such as 3 plus Strings.ordinal(3, pronoun). Any other event splits its
                // description instead. For example, "wedding" gives the number "W" and the tag
                // "edding".
                if (event.isAnnual || eventNumber == 0) {
                    number = String.valueOf(eventNumber) +
                             Strings.ordinal(eventNumber, Events.getEventPronoun(event.type));
                } else {
                    number = tag.substring(0, 1).toUpperCase();
                    tag = tag.substring(1);
                }
                int layoutId;
                // Reading the theme per row means a theme change shows up on the next redraw
                // without a data reload.
                if (Prefs.WidgetTheme.DARK.equals(Prefs.getWidgetTheme())) {
                    layoutId = R.layout.row_widget_dark;
                } else {
                    layoutId = R.layout.row_widget_light;
                }
                view = new RemoteViews(context.getPackageName(), layoutId);

                // A stored photo for this event id takes precedence, and the type icon is used
                // only when there is none.
                Bitmap photo = FileManager.getImage(event.id);
                if (photo == null) {
                    view.setImageViewResource(R.id.event_icon, Events.getEventIconResource(event.type, false));
                } else {
                    view.setImageViewBitmap(R.id.event_icon, photo);
                }
                view.setTextViewText(R.id.event_name, event.name);
                view.setTextViewText(R.id.event_number, number);
                view.setTextViewText(R.id.event_desc, tag);

                if (isEventToday) {
                    String caption = Res.getString(R.string.caption_today);
                    view.setTextViewText(R.id.caption_today, caption);
                    view.setTextViewText(R.id.caption_time_left, " ");
                    view.setTextViewText(R.id.event_days_left, " ");
                    view.setTextViewText(R.id.caption_days, " ");
                } else {
                    // daysLeft drives both the number text and the plural form of the "day"
                    // caption, so 1 and 5 can get different wording.
                    int daysLeft = Events.getEventDaysLeft(event.date, status);
                    String caption = Events.getTimeLeftString(event.name, status);
                    view.setTextViewText(R.id.caption_time_left, caption);
                    view.setTextViewText(R.id.event_days_left, String.valueOf(daysLeft));
                    view.setTextViewText(R.id.caption_days, Res.getQuantityString(R.plurals.day, daysLeft));
                    view.setTextViewText(R.id.caption_today, " ");
                }

                Bundle extras = new Bundle();
                // The id under Constants.ARG_ID is the only extra, and the platform merges it into
                // the collection's pending-intent template when the row is tapped.
                extras.putInt(Constants.ARG_ID, event.id);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                view.setOnClickFillInIntent(R.id.widget_item, fillInIntent);

            } else {
                // A position outside the list gives null instead of an exception.
                view = null;
            }
            return view;
        }

        @Override
        public RemoteViews getLoadingView() {
            // The theme is read here as well, so placeholder rows match the real rows' light or
            // dark style.
            int loadingId;
            if (Prefs.WidgetTheme.DARK.equals(Prefs.getWidgetTheme())) {
                loadingId = R.layout.row_widget_loading_dark;
            } else {
                loadingId = R.layout.row_widget_loading_light;
            }
            return new RemoteViews(context.getPackageName(), loadingId);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, not event ids, and hasStableIds reports false, so rows
            // are not matched across reloads by id.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }

}
