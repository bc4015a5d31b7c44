/*
 * Holds the process-wide singletons used across the app: the Application instance, a shared
 * Calendar and a Picasso image loader, all set in onCreate and returned by static getters. It
 * reacts to a change of the UI language by reloading strings through Events, and to low memory by
 * clearing the Events cache. notifyWidgets refreshes three kinds of home-screen widgets from the
 * events table.
 */
package app.calrotor.events;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.widget.RemoteViews;

import app.calrotor.events.database.Database;
import app.calrotor.events.ui.widget.OneEventWidgetProvider;
import app.calrotor.events.ui.widget.ThreeEventWidgetProvider;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.common.Res;
import app.calrotor.events.util.common.Utils;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.LinkedList;

public class App extends Application {
    private static App instance;
    /**
     * Handed out only to main-thread callers of getCalendar, so those calls share one object while
     * other threads get their own.
     */
    private static Calendar calendar;
    private static Picasso picasso;

    /**
     * Language code taken in onCreate and compared against each new configuration; only a real
     * change triggers a string reload.
     */
    private String language;

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.init(this, BuildConfig.DEBUG);

        instance = this;
        calendar = Calendar.getInstance();
        picasso = Picasso.with(this);
        language = Res.get().getConfiguration().locale.getLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String newLanguage = newConfig.locale.getLanguage();
        // locale was changed - reload strings
        if (!language.equals(newLanguage)) {
            language = newLanguage;
            Events.reloadStrings();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Events.clearCache();
    }

    public static App get() {
        return instance;
    }

    /**
     * Calendar is not thread-safe, so only the main thread reuses the cached instance. Either way
     * the time is reset to now on each call, so main-thread callers must not keep the returned
     * object across calls.
     */
    public static Calendar getCalendar() {
        Calendar c;

        if (Utils.isMainThread()) {
            c = calendar;
        } else {
            c = Calendar.getInstance();
        }
        c.setTimeInMillis(System.currentTimeMillis());
        return c;
    }

    public static Picasso getPicasso() {
        return picasso;
    }

    /**
     * List widgets are only told to reload their list_view data, while the three-event and
     * single-event widgets get finished RemoteViews built from a fresh query each. If a query
     * returns null, those widgets are left as they are. Each cursor is closed after parsing.
     */
    public static void notifyWidgets(Activity ctx) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);

        int[] listWidgets = Prefs.getListWidgetIds();
        appWidgetManager.notifyAppWidgetViewDataChanged(listWidgets, R.id.list_view);

        int[] threeWidgets = Prefs.getThreeWidgetIds();
        Cursor threeCursor = Database.getEvents();
        if (threeCursor != null) {
            LinkedList<Events.Event> threeEvents = Events.parseEventsCursor(threeCursor);
            RemoteViews three = ThreeEventWidgetProvider.createRemoteViews(App.get(), threeEvents);
            appWidgetManager.updateAppWidget(threeWidgets, three);
            threeCursor.close();
        }

        int[] singleWidgets = Prefs.getSingleWidgetIds();
        Cursor singleCursor = Database.getEvents();
        if (singleCursor != null) {
            LinkedList<Events.Event> events = Events.parseEventsCursor(singleCursor);

            RemoteViews one = OneEventWidgetProvider.createRemoteViews(App.get(), events);
            appWidgetManager.updateAppWidget(singleWidgets, one);
            singleCursor.close();
        }
    }
}
