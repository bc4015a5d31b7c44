/*
 * Declares calls to load events and to restore the events list.
 */
package app.calrotor.events.ui.activity;

public interface ContentController {
    void loadEvents();
    void restoreEventsList();
}
