/*
 * Connects an EventHolder to the views of one event row or grid cell. Container, icon, name, the
 * three time-left views and the today label are required, and a missing one makes the lookup fail
 * with the quoted field name. Number, description and date are looked up as optional, so a layout
 * without them leaves those fields null. unbind sets every bound field back to null.
 */
package app.calrotor.events.ui.adapter;

import android.view.View;

import app.calrotor.events.R;

import butterknife.ButterKnife;

public class EventsAdapter$EventHolder$$ViewBinder<T extends EventsAdapter.EventHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.event_container, "field 'container'");
        target.container = view;
        view = finder.findRequiredView(source, R.id.event_icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.event_icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.event_name, "field 'name'");
        target.name = finder.castView(view, R.id.event_name, "field 'name'");
        // onBindViewHolder fills number, description and date only when all three are present. A
        // layout that has only some of them leaves those unused.
        view = finder.findOptionalView(source, R.id.event_number, null);
        target.number = finder.castView(view, R.id.event_number, "field 'number'");
        view = finder.findOptionalView(source, R.id.event_description, null);
        target.description = finder.castView(view, R.id.event_description, "field 'description'");
        view = finder.findOptionalView(source, R.id.event_date, null);
        target.date = finder.castView(view, R.id.event_date, "field 'date'");
        view = finder.findRequiredView(source, R.id.event_caption_time_left, "field 'captionTimeLeft'");
        target.captionTimeLeft = finder.castView(view, R.id.event_caption_time_left, "field 'captionTimeLeft'");
        view = finder.findRequiredView(source, R.id.event_caption_time_units, "field 'captionTimeUnits'");
        target.captionTimeUnits = finder.castView(view, R.id.event_caption_time_units, "field 'captionTimeUnits'");
        view = finder.findRequiredView(source, R.id.event_time_left, "field 'timeLeft'");
        target.timeLeft = finder.castView(view, R.id.event_time_left, "field 'timeLeft'");
        view = finder.findRequiredView(source, R.id.label_today, "field 'labelToday'");
        target.labelToday = finder.castView(view, R.id.label_today, "field 'labelToday'");
    }

    @Override public void unbind(T target) {
        target.container = null;
        target.icon = null;
        target.name = null;
        target.number = null;
        target.description = null;
        target.date = null;
        target.captionTimeLeft = null;
        target.captionTimeUnits = null;
        target.timeLeft = null;
        target.labelToday = null;
    }
}
