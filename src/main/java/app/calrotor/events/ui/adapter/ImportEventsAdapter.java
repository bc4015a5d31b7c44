/*
 * Lists contact events offered for import and lets the user toggle which ones to take. Each holder
 * reports taps to the adapter itself, as its OnEventSelectedListener. onEventSelected flips the
 * tapped event's selected flag and rebinds that row, which then shows the selection drawable
 * instead of the photo. setEventsSelected sets every flag at once, and getSelectedEvents collects
 * the flagged events in list order. The list given to the constructor or to setImportEvents is
 * stored by reference, so the flags are written onto the caller's ImportEvent objects.
 */
package app.calrotor.events.ui.adapter;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calrotor.events.R;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.CircleTransformation;
import app.calrotor.events.util.common.Res;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImportEventsAdapter extends RecyclerView.Adapter<ImportEventsAdapter.ImportEventHolder> implements OnEventSelectedListener {

    private List<ImportEvent> importEvents;
    /**
     * One transformation instance is reused for every photo load.
     */
    private Transformation circleTransformation;

    public ImportEventsAdapter(List<ImportEvent> importEvents) {
        this.importEvents = importEvents;
        circleTransformation = new CircleTransformation(0, 0);
    }

    @Override
    public ImportEventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_import, parent, false);
        return new ImportEventHolder(view, this);
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ImportEventHolder holder, int position) {
        ImportEvent importEvent = importEvents.get(position);
        holder.title.setText(importEvent.name);
        holder.date.setText(Strings.formatDate(importEvent.date, Calendar.LONG));

        // A selected row shows the selection drawable instead of the photo. A row with no photo
        // falls back to a fixed type's small icon. A pending photo load for this recycled view is
        // cancelled first, so it cannot overwrite either.
        Picasso.with(holder.icon.getContext()).cancelRequest(holder.icon);
        if (importEvent.selected) {
            holder.icon.setImageDrawable(Res.getDrawable(R.drawable.bg_event_selected));
        } else {
            if (importEvent.icon == null) {
                holder.icon.setImageDrawable(Events.getEventSmallIcon(Events.Type.BIRTHDAY));
            } else {
                Picasso.with(holder.icon.getContext())
                        .load(importEvent.icon)
                        .transform(circleTransformation)
                        .into(holder.icon);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The constructor stores whatever list it gets, including null, so the count treats null
        // as empty.
        return importEvents == null ? 0 : importEvents.size();
    }

    @Override
    public void onEventSelected(int position) {
        // A row tapped during a layout change has no position yet.
        if (position == RecyclerView.NO_POSITION) return;
        ImportEvent importEvent = importEvents.get(position);
        // Toggling means a second tap on the same row deselects it.
        importEvent.selected = !importEvent.selected;
        notifyItemChanged(position);
    }

    public void setEventsSelected(boolean isSelected) {
        if (importEvents != null && !importEvents.isEmpty()) {
            for (ImportEvent importEvent : importEvents) {
                importEvent.selected = isSelected;
            }
            // Rebinds all rows so each one switches between its photo and the selection drawable.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void setImportEvents(List<ImportEvent> importEvents) {
        this.importEvents = importEvents;
        notifyDataSetChanged();
    }

    @Nullable
    public List<ImportEvent> getSelectedEvents() {
        // Returns null when there are no events at all, but an empty list when events exist and
        // none is selected. Callers have to handle both.
        List<ImportEvent> selectedEvents = null;
        if (importEvents != null && !importEvents.isEmpty()) {
            selectedEvents = new ArrayList<>();
            for (int i = 0; i < importEvents.size(); i++) {
                ImportEvent importEvent = importEvents.get(i);
                if (importEvent.selected) selectedEvents.add(importEvent);
            }
        }
        return selectedEvents;
    }

    public static class ImportEvent {
        public long contactId;
        public String contactLookupKey;
        public String name;
        public String type;
        public long date;
        public Uri icon;

        /**
         * Package-private, so the adapter can toggle it. It takes no part in equality.
         */
        boolean selected =false;

        /**
         * Two events are equal when contact id and lookup key match, whatever their name, type,
         * date, icon or selection. A null lookup key equals only another null key.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ImportEvent that = (ImportEvent) o;

            if (contactId != that.contactId) return false;
            return !(contactLookupKey != null ? !contactLookupKey.equals(that.contactLookupKey) : that.contactLookupKey != null);

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XOR of its halves, then mixes in the key.
            // Example: id 5 with a null key gives 5, then 31 × 5 + 0 = 155.
            int result = (int) (contactId ^ (contactId >>> 32));
            result = 31 * result + (contactLookupKey != null ? contactLookupKey.hashCode() : 0);
            return result;
        }
    }

    public static class ImportEventHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.icon) ImageView icon;
        @Bind(R.id.title) TextView title;
        @Bind(R.id.date) TextView date;

        OnEventSelectedListener listener;

        public ImportEventHolder(View itemView, OnEventSelectedListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position can be NO_POSITION during a layout change, and onEventSelected
            // ignores that case.
            if (listener != null) listener.onEventSelected(getAdapterPosition());
        }
    }
}
