package app.calrotor.events;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget host as a device has it: an update for no widget ids (null) returns at once, where
 * Robolectric's own shadow throws.
 */
@Implements(AppWidgetManager.class)
public class ShadowDeviceAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
        if (appWidgetIds != null) {
            super.updateAppWidget(appWidgetIds, views);
        }
    }
}
