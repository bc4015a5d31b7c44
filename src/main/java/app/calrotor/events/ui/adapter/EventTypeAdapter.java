/*
 * Supplies event type rows to a list or spinner, with one layout for the closed view and another
 * for the dropdown. getView and getDropDownView both go through bind. bind inflates a fresh row or
 * reuses a recycled one, then shows the display name for the type string at that position.
 */
package app.calrotor.events.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.calrotor.events.R;
import app.calrotor.events.util.Events;

import java.util.List;

public class EventTypeAdapter extends ArrayAdapter<String> {

    /**
     * The same list given to the ArrayAdapter constructor, read directly by position in bind.
     */
    List<String> types;

    public EventTypeAdapter(Context context, List<String> types) {
        super(context, R.layout.row_event_type, types);
        this.types = types;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, false);
    }

    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, true);
    }

    private View bind(int position, View convertView, ViewGroup parent, boolean isDropDownView) {
        TypeHolder holder;
        View view = convertView;

        if (view == null) {
            if (isDropDownView) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drop_down_event_type, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_type, parent, false);
            }
            holder = new TypeHolder();
            holder.name = (TextView) view.findViewById(R.id.event_type);
            view.setTag(holder);
        } else {
            // A recycled view carries its TypeHolder in the tag, so the TextView lookup happens
            // only once per inflated row.
            holder = (TypeHolder) view.getTag();
        }

        holder.name.setText(Events.getEventName(Events.validate(types.get(position))));

        return view;
    }

    /**
     * Caches the name view of one inflated row.
     */
    static class TypeHolder {
        TextView name;
    }
}
