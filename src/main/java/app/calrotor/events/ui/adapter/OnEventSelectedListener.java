/*
 * Receives the adapter position of a tapped row, possibly NO_POSITION.
 */
package app.calrotor.events.ui.adapter;

public interface OnEventSelectedListener {
    void onEventSelected(int position);
}
