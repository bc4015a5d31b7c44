package app.calrotor.events.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import app.calrotor.events.R;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.Prefs;

/**
 * Scrolling list widget. EventListWidgetService fills its rows, and each row's fill-in intent
 * completes the click template with the event's "arg_id".
 */
public class EventListWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // remember the widget id
            Prefs.putListWidgetId(appWidgetId);

            // The frame has no theme of its own: the rows carry it.
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_list);

            Intent serviceIntent = new Intent(context, EventListWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            view.setRemoteAdapter(R.id.list_view, serviceIntent);

            // Request code 0 is no event's: the other widgets use the event id as theirs.
            Intent clickIntent = new Intent(context, MainActivity.class);
            clickIntent.setAction(Intent.ACTION_VIEW);
            view.setPendingIntentTemplate(R.id.list_view,
                    PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            appWidgetManager.updateAppWidget(appWidgetId, view);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            Prefs.removeListWidgetId(appWidgetId);
        }
    }
}
