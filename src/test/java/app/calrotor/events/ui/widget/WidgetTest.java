/*
 * Robolectric tests cover the three home-screen widgets: one event, three events and a list.
 * host() returns the shadow AppWidgetManager, which creates a widget through its provider and
 * inflates the RemoteViews so texts can be read and views clicked. assertOpens takes the activity
 * intent a tap started, checks its "arg_id" extra, and passes the intent to MainActivity to
 * confirm that event's form opens. host and text are also used by SettingsTest.
 */
package app.calrotor.events.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.calrotor.events.AppTest;
import app.calrotor.events.R;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {

    @Test
    public void oneEventWidgetShowsTheFirstEventAndOpensIt() {
        // Ann falls 5 days ahead and Later 9, so the single-event widget shows the nearer one and
        // its tap opens Ann.
        int ann = addEvent("bd", "Ann", day(-20, 5), true, "");
        addEvent("ev", "Later", day(0, 9), false, "");
        int widget = host().createWidget(OneEventWidgetProvider.class, R.layout.widget_one_event_large_dark);
        // Creating the widget records its id in preferences.
        assertArrayEquals(new int[]{widget}, Prefs.getSingleWidgetIds());
        View view = host().getViewFor(widget);
        assertEquals("5", text(view, R.id.days_left));
        assertEquals("days", text(view, R.id.caption_days));

        // A click starts an activity on the application, which assertOpens picks up.
        view.findViewById(R.id.widget_item).performClick();
        assertOpens(ann, "Ann");
    }

    @Test
    public void threeEventWidgetFillsItsSlots() {
        addEvent("ev", "Soon", day(0, 1), false, "");
        addEvent("an", "Ours", day(-4, 30), true, "");
        int widget = host().createWidget(ThreeEventWidgetProvider.class, R.layout.widget_three_event_dark);
        View view = host().getViewFor(widget);
        assertEquals("Soon", text(view, R.id.event_name_1));
        assertEquals("1", text(view, R.id.event_days_left_1));
        assertEquals("Ours", text(view, R.id.event_name_2));
        assertEquals("4th", text(view, R.id.event_number_2));
        // With only two events, the unused third slot shows "-".
        assertEquals("-", text(view, R.id.event_name_3));
    }

    @Test
    public void listWidgetRowsComeFromItsServiceAndOpenTheirEvent() {
        // The passed event is left out of the list widget, so the count below is 1.
        addEvent("ev", "Passed", day(0, -2), false, "");
        int trip = addEvent("ev", "Trip", day(0, 3), false, "");
        int widget = host().createWidget(EventListWidgetProvider.class, R.layout.widget_list);
        assertArrayEquals(new int[]{widget}, Prefs.getListWidgetIds());

        // The service is built directly, and its factory is asked for the rows of this widget id.
        final RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(EventListWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // The factory loads its rows in onDataSetChanged, so getCount is 0 until this runs.
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        // the host shows the service's rows in the widget's list, and hands a tap on one to the
        // list's click template
        ListView list = (ListView) host().getViewFor(widget).findViewById(R.id.list_view);
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() {
                return rows.getCount();
            }

            @Override public Object getItem(int position) {
                return null;
            }

            @Override public long getItemId(int position) {
                return rows.getItemId(position);
            }

            @Override public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = rows.getViewAt(position);
                // Marking the row as a collection child makes its fill-in click intent merge with
                // the list's pending intent template, as a real host does.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        // Without a measure and layout pass the ListView creates no children, and getChildAt(0)
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View rowView = list.getChildAt(0);
        assertEquals("Trip", text(rowView, R.id.event_name));
        assertEquals("3", text(rowView, R.id.event_days_left));
        // The item click fires the list's template, filled in from this row, so the started intent
        // carries Trip's id.
        list.performItemClick(rowView, 0, 0);
        assertOpens(trip, "Trip");

        Context context = RuntimeEnvironment.getApplication();
        // The deletion broadcast goes straight to the provider. Once the only list widget is gone,
        // the stored ids become null.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, EventListWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        idle();
        assertNull(Prefs.getListWidgetIds());
    }

    private static void assertOpens(int eventId, String name) {
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // -1 is returned when the extra is missing, so a missing id fails the comparison.
        assertEquals(eventId, tap.getIntExtra("arg_id", -1));
        MainActivity activity = startMain(tap);
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(name, ((EditText) form.getView().findViewById(R.id.input_event_name)).getText().toString());
    }

    public static ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Both widget views and inflated rows are read through TextView, so the id must name one.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
