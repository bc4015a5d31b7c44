/*
 * Shows events in a RecyclerView as a list or grid and reports taps with the event id and adapter
 * position. fromCursor parses a cursor off the UI thread and swaps the result in on it.
 * onBindViewHolder then derives each row's status to choose icons and either the today label or
 * the time-left display. hideAnimatedEventIcon marks one position whose icon stays hidden for a
 * single bind. Holders forward clicks on their container to the listener given at construction.
 */
package app.calrotor.events.ui.adapter;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.Events.Event;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.Utils;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.LinkedList;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventHolder> {

    /**
     * fromCursor replaces this list, or clears it for a null cursor, and each change happens on
     * the UI thread.
     */
    private LinkedList<Event> events;
    private OnEventClickListener listener;
    /**
     * A value of -1 means no position is marked. No adapter position is negative, so it matches no
     * row.
     */
    private int animatedEventPosition;

    public EventsAdapter(OnEventClickListener listener) {
        this.listener = listener;
        events = new LinkedList<>();
        animatedEventPosition = -1;
    }

    @Override public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder reads the grid preference again to choose icon size. Both reads have to
        // agree for the icon to suit the inflated layout.
        int layout = Prefs.isEventsListAsGrid() ? R.layout.cell_event : R.layout.row_event;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new EventHolder(view, listener);
    }

    @Override public void onBindViewHolder(EventHolder holder, int position) {
        Event event = events.get(position);
        // Stored so a click reports the event bound now, not the one this recycled view showed
        // before.
        holder.id = event.id;
        int status = Events.getStatus(event.date, event.isAnnual);
        boolean isToday = Events.Status.TODAY == status;
        boolean isHappened = Events.Status.HAPPENED == status;

        if (FileManager.hasImageFile(holder.id)) {
            App.getPicasso().load(FileManager.getImageFile(holder.id)).into(holder.icon);
        } else {
            // Cancels an image load started for an earlier event in this recycled view, so it
            // cannot replace the type icon set below.
            App.getPicasso().cancelRequest(holder.icon);
            if (Prefs.isEventsListAsGrid()) {
                if (isHappened) {
                    holder.icon.setImageDrawable(Events.getEventGreyIcon(event.type));
                } else {
                    holder.icon.setImageDrawable(Events.getEventIcon(event.type));
                }
            } else {
                if (isHappened) {
                    holder.icon.setImageDrawable(Events.getEventSmallGreyIcon(event.type));
                } else {
                    holder.icon.setImageDrawable(Events.getEventSmallIcon(event.type));
                }
            }
        }

        holder.name.setText(event.name);
        if (holder.date != null && holder.number != null && holder.description != null) {
            holder.date.setText(Strings.formatDate(event.date));
            Events.setupEventNumber(event.date, event.isAnnual, event.type, holder.number, holder.description);
        }

        // INVISIBLE rather than GONE keeps the label and the counters taking space, so the row
        // layout does not shift on the event's day.
        int todayLabelVisibility = isToday ? View.VISIBLE : View.INVISIBLE;
        int daysLeftViewsVisibility = isToday ? View.INVISIBLE : View.VISIBLE;
        holder.labelToday.setVisibility(todayLabelVisibility);
        holder.timeLeft.setVisibility(daysLeftViewsVisibility);
        holder.captionTimeLeft.setVisibility(daysLeftViewsVisibility);
        holder.captionTimeUnits.setVisibility(daysLeftViewsVisibility);

        if (!isToday) {
            holder.captionTimeLeft.setText(Events.getTimeLeftString(event.name, status));
            Events.setupTimeLeft(event.date, status, holder.timeLeft, holder.captionTimeUnits);
        }

        // Hides the icon only for the position marked through hideAnimatedEventIcon, once: the
        // bind that hides it resets the marker.
        if (position == animatedEventPosition) {
            holder.icon.setVisibility(View.INVISIBLE);
            animatedEventPosition = -1;
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
    }

    @Override public int getItemCount() {
        return events.size();
    }

    /**
     * Parses on a new background thread and closes the cursor afterwards. The parsed list replaces
     * the shown one on the UI thread, where changes are notified. A null cursor clears the list on
     * the UI thread.
     */
    public void fromCursor(@Nullable final Cursor cursor) {
        Runnable taskRunnable = new Runnable() {
            @Override public void run() {
                if (cursor != null) {
                    // Only the finished list is handed to the UI thread, so the adapter never
                    // reads a half-filled list.
                    final LinkedList<Event> parsedEvents = Events.parseEventsCursor(cursor);
                    // The cursor is closed here after parsing, so a caller must not use or close
                    // it after handing it over.
                    cursor.close();
                    Utils.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            events = parsedEvents;
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    Utils.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            events.clear();
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        };

        Thread taskThread = new Thread(taskRunnable);
        taskThread.start();
    }

    /**
     * Rebinds every row so the marked icon is hidden; that bind resets the marker. If the position
     * is not below the item count, the marker stays set for later binds.
     */
    public void hideAnimatedEventIcon(int animatedEventPosition) {
        this.animatedEventPosition = animatedEventPosition;
        // Example with five items: position 2 rebinds and hides row 2's icon once. Position 5
        // skips the rebind and keeps the marker for a later bind. Position -1 rebinds every row
        // with no icon hidden.
        if (getItemCount() > this.animatedEventPosition) {
            notifyDataSetChanged();
        }
    }

    static class EventHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.event_container) View container;
        @Bind(R.id.event_icon) ImageView icon;
        @Bind(R.id.event_name) TextView name;
        @Nullable @Bind(R.id.event_number) TextView number;
        @Nullable @Bind(R.id.event_description) TextView description;
        @Nullable @Bind(R.id.event_date) TextView date;
        @Bind(R.id.event_caption_time_left) TextView captionTimeLeft;
        @Bind(R.id.event_caption_time_units) TextView captionTimeUnits;
        @Bind(R.id.event_time_left) TextView timeLeft;
        @Bind(R.id.label_today) TextView labelToday;

        private int id;
        private OnEventClickListener listener;

        public EventHolder(View itemView, OnEventClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;

            container.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION while the data is changing, and it is passed
            // on as is.
            if (listener != null)
                listener.onEventClick(v, id, getAdapterPosition());
        }
    }

    public interface OnEventClickListener {
        void onEventClick(View v, int id, int position);
    }
}
