/*
 * Draws a three-slot widget from the first three events in the database list. Each event that has
 * not yet happened fills the slot matching its list position with its icon, number, description
 * and day count or today caption. Any slot left empty gets a "-" name and cleared fields. Each
 * slot's tap opens MainActivity on its event, or plainly when the slot is empty. onUpdate follows
 * the same load-and-build flow as the single-event widget but records ids with putThreeWidgetId.
 * If the list is null, only the themed layout is returned, with no slot text and no click intents.
 */
package app.calrotor.events.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.widget.RemoteViews;

import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.Constants;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.Events.Event;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.Res;

import java.util.LinkedList;

public class ThreeEventWidgetProvider extends AppWidgetProvider {

    public static RemoteViews createRemoteViews(Context context, LinkedList<Event> widgetItems) {
        int layoutId;
        if (Prefs.WidgetTheme.DARK.equals(Prefs.getWidgetTheme())) {
            layoutId = R.layout.widget_three_event_dark;
        } else {
            layoutId = R.layout.widget_three_event_light;
        }
        // The dark or light layout is chosen from the theme preference at build time.
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

        if (widgetItems != null) {
            // Only the first three events are looked at: 5 events give 3, and 2 give 2. An event
            // with status HAPPENED leaves its slot to the placeholder, and later events are not
            // moved up to fill it.
            int count = widgetItems.size() > 3 ? 3 : widgetItems.size();
            // Ids stay -1 for any slot left unfilled, and -1 makes createPendingIntent build a
            // plain app launch for that slot.
            int firstId = -1, secondId = -1, thirdId = -1;
            // Each flag records whether its slot got event data. Once the loop ends, the flags
            // decide which slots get the placeholder.
            boolean dataAdded1 = false, dataAdded2 = false, dataAdded3 = false;
            for (int i = 0; i < count; i++) {
                Event event = widgetItems.get(i);
                int status = Events.getStatus(event.date, event.isAnnual);
                if (Events.Status.HAPPENED != status) {
                    boolean isEventToday = (status == Events.Status.TODAY);
                    int eventNumber = Events.getEventNumber(event.date, event.type);
                    String tag = Events.getEventDescription(event.type);
                    String number;
                    // Annual events, and any event whose number is 0, show the number with an
                    // ordinal suffix. Any other event moves the first letter of its description,
                    // upper-cased, into the number field. For example, "wedding" becomes "W" and
                    // "edding".
                    if (event.isAnnual || eventNumber == 0) {
                        number = String.valueOf(eventNumber) +
                                 Strings.ordinal(eventNumber, Events.getEventPronoun(event.type));
                    } else {
                        number = tag.substring(0, 1).toUpperCase();
                        tag = tag.substring(1);
                    }
                    // The slot is picked by i, the event's index in the source list, not by how
                    // many events have been shown so far.
                    switch (i) {
                        case 0: {
                            dataAdded1 = true;
                            firstId = event.id;
                            // A stored photo for the event id is preferred, and the type icon is
                            // the fallback.
                            Bitmap photo = FileManager.getImage(firstId);
                            if (photo == null) {
                                view.setImageViewResource(R.id.event_icon_1, Events.getEventIconResource(event.type, false));
                            } else {
                                view.setImageViewBitmap(R.id.event_icon_1, photo);
                            }
                            view.setTextViewText(R.id.event_name_1, event.name);
                            view.setTextViewText(R.id.event_number_1, number);
                            view.setTextViewText(R.id.event_desc_1, tag);

                            // The today caption replaces the countdown. Unlike the list rows, the
                            // other fields here are cleared with null rather than a space.
                            if (isEventToday) {
                                String caption = Res.getString(R.string.caption_today);
                                view.setTextViewText(R.id.caption_today_1, caption);
                                view.setTextViewText(R.id.caption_time_left_1, null);
                                view.setTextViewText(R.id.event_days_left_1, null);
                                view.setTextViewText(R.id.caption_days_1, null);
                            } else {
                                // daysLeft sets both the shown number and the plural form of the
                                // "day" caption.
                                int daysLeft = Events.getEventDaysLeft(event.date, status);
                                String caption = Events.getTimeLeftString(event.name, status);
                                view.setTextViewText(R.id.caption_time_left_1, caption);
                                view.setTextViewText(R.id.event_days_left_1, String.valueOf(daysLeft));
                                view.setTextViewText(R.id.caption_days_1, Res.getQuantityString(R.plurals.day, daysLeft));
                                view.setTextViewText(R.id.caption_today_1, null);
                            }
                        }
                        break;

                        // Same steps as slot 1, using the _2 view ids and secondId.
                        case 1: {
                            dataAdded2 = true;
                            secondId = event.id;
                            Bitmap photo = FileManager.getImage(secondId);
                            if (photo == null) {
                                view.setImageViewResource(R.id.event_icon_2, Events.getEventIconResource(event.type, false));
                            } else {
                                view.setImageViewBitmap(R.id.event_icon_2, photo);
                            }
                            view.setTextViewText(R.id.event_name_2, event.name);
                            view.setTextViewText(R.id.event_number_2, number);
                            view.setTextViewText(R.id.event_desc_2, tag);

                            if (isEventToday) {
                                String caption = Res.getString(R.string.caption_today);
                                view.setTextViewText(R.id.caption_today_2, caption);
                                view.setTextViewText(R.id.caption_time_left_2, null);
                                view.setTextViewText(R.id.event_days_left_2, null);
                                view.setTextViewText(R.id.caption_days_2, null);
                            } else {
                                int daysLeft = Events.getEventDaysLeft(event.date, status);
                                String caption = Events.getTimeLeftString(event.name, status);
                                view.setTextViewText(R.id.caption_time_left_2, caption);
                                view.setTextViewText(R.id.event_days_left_2, String.valueOf(daysLeft));
                                view.setTextViewText(R.id.caption_days_2, Res.getQuantityString(R.plurals.day, daysLeft));
                                view.setTextViewText(R.id.caption_today_2, null);
                            }
                        }
                        break;

                        // Same steps as slot 1, using the _3 view ids and thirdId.
                        case 2: {
                            dataAdded3 = true;
                            thirdId = event.id;
                            Bitmap photo = FileManager.getImage(thirdId);
                            if (photo == null) {
                                view.setImageViewResource(R.id.event_icon_3, Events.getEventIconResource(event.type, false));
                            } else {
                                view.setImageViewBitmap(R.id.event_icon_3, photo);
                            }
                            view.setTextViewText(R.id.event_name_3, event.name);
                            view.setTextViewText(R.id.event_number_3, number);
                            view.setTextViewText(R.id.event_desc_3, tag);

                            if (isEventToday) {
                                String caption = Res.getString(R.string.caption_today);
                                view.setTextViewText(R.id.caption_today_3, caption);
                                view.setTextViewText(R.id.caption_time_left_3, null);
                                view.setTextViewText(R.id.event_days_left_3, null);
                                view.setTextViewText(R.id.caption_days_3, null);
                            } else {
                                int daysLeft = Events.getEventDaysLeft(event.date, status);
                                String caption = Events.getTimeLeftString(event.name, status);
                                view.setTextViewText(R.id.caption_time_left_3, caption);
                                view.setTextViewText(R.id.event_days_left_3, String.valueOf(daysLeft));
                                view.setTextViewText(R.id.caption_days_3, Res.getQuantityString(R.plurals.day, daysLeft));
                                view.setTextViewText(R.id.caption_today_3, null);
                            }
                        }
                        break;

                        // This case is never reached, because count is at most 3, so i only runs
                        // from 0 to 2.
                        default:
                            break;
                    }
                }
            }

            // The placeholder sets both the icon resource to 0 and the icon bitmap to null. The
            // name shows "-", and every text field is cleared.
            if (!dataAdded1) {
                view.setImageViewResource(R.id.event_icon_1, 0);
                view.setImageViewBitmap(R.id.event_icon_1, null);
                view.setTextViewText(R.id.event_name_1, "-");
                view.setTextViewText(R.id.event_number_1, null);
                view.setTextViewText(R.id.event_desc_1, null);
                view.setTextViewText(R.id.caption_today_1, null);
                view.setTextViewText(R.id.caption_time_left_1, null);
                view.setTextViewText(R.id.event_days_left_1, null);
                view.setTextViewText(R.id.caption_days_1, null);
            }
            // Placeholder for slot 2, same as slot 1.
            if (!dataAdded2) {
                view.setImageViewResource(R.id.event_icon_2, 0);
                view.setImageViewBitmap(R.id.event_icon_2, null);
                view.setTextViewText(R.id.event_name_2, "-");
                view.setTextViewText(R.id.event_number_2, null);
                view.setTextViewText(R.id.event_desc_2, null);
                view.setTextViewText(R.id.caption_today_2, null);
                view.setTextViewText(R.id.caption_time_left_2, null);
                view.setTextViewText(R.id.event_days_left_2, null);
                view.setTextViewText(R.id.caption_days_2, null);
            }
            // Placeholder for slot 3, same as slot 1.
            if (!dataAdded3) {
                view.setImageViewResource(R.id.event_icon_3, 0);
                view.setImageViewBitmap(R.id.event_icon_3, null);
                view.setTextViewText(R.id.event_name_3, "-");
                view.setTextViewText(R.id.event_number_3, null);
                view.setTextViewText(R.id.event_desc_3, null);
                view.setTextViewText(R.id.caption_today_3, null);
                view.setTextViewText(R.id.caption_time_left_3, null);
                view.setTextViewText(R.id.event_days_left_3, null);
                view.setTextViewText(R.id.caption_days_3, null);
            }

            // Every slot gets a click intent, including empty ones. Those use -1 and simply open
            // the app, so they share one PendingIntent.
            view.setOnClickPendingIntent(R.id.widget_item_1, createPendingIntent(context, firstId));
            view.setOnClickPendingIntent(R.id.widget_item_2, createPendingIntent(context, secondId));
            view.setOnClickPendingIntent(R.id.widget_item_3, createPendingIntent(context, thirdId));
        }
        return view;
    }

    /**
     * This helper matches the one-event widget's: the event id is the request code, and negative
     * ids launch MainActivity with no action or extra.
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
        // Each widget id is stored, then gets its own query and freshly built views.
        for (int appWidgetId : appWidgetIds) {
            // remember the widget id
            Prefs.putThreeWidgetId(appWidgetId);

            // load the events
            LinkedList<Event> widgetItems = null;
            // The query runs under this app's identity, and the cursor is closed as soon as it has
            // been parsed into the list.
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
        // Drops each removed widget id from Prefs after the superclass handling.
        for (int appWidgetId : appWidgetIds) {
            Prefs.removeWidgetId(appWidgetId);
        }
    }

}
