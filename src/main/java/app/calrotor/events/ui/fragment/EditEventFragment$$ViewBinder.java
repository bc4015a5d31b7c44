/*
 * Connects an EditEventFragment to its inflated layout. bind looks up each required view by
 * resource id in the source, casts it to the type of the matching target field and stores it
 * there, and unbind sets each of those fields back to null. The event icon view also gets a
 * long-click listener that forwards to the fragment's onEventIconLongClick. The viewsExceptIcon
 * list gathers five views, four of which are also stored in single fields. bind has to run before
 * the fragment reads any of these fields, and after unbind the fields are null until the next
 * bind.
 */
package app.calrotor.events.ui.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.calrotor.events.R;
import app.calrotor.events.ui.view.RingProgressView;

import butterknife.ButterKnife;

/**
 * The type bound lets one binder serve EditEventFragment and any subclass, because it only writes
 * fields and calls a method that EditEventFragment declares.
 */
public class EditEventFragment$$ViewBinder<T extends EditEventFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws instead of returning null when an id is missing from source, and
   * castView throws when the found view does not match the field's type. The quoted string names
   * the field, and for the icon also the method, so the failure message says what was being bound.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each value is stored before the next lookup
    // overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.event_icon, "field 'imageEventPhoto' and method 'onEventIconLongClick'");
    target.imageEventPhoto = finder.castView(view, R.id.event_icon, "field 'imageEventPhoto'");
    // The listener goes on the same view just stored in imageEventPhoto. The fragment's boolean
    // result is passed back so Android knows whether the long click was consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onEventIconLongClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.event_time_left_progress, "field 'timeLeftProgress'");
    target.timeLeftProgress = finder.castView(view, R.id.event_time_left_progress, "field 'timeLeftProgress'");
    view = finder.findRequiredView(source, R.id.event_time_left_days, "field 'timeLeftDays'");
    target.timeLeftDays = finder.castView(view, R.id.event_time_left_days, "field 'timeLeftDays'");
    view = finder.findRequiredView(source, R.id.event_caption_time_left_days, "field 'captionTimeLeftDays'");
    target.captionTimeLeftDays = finder.castView(view, R.id.event_caption_time_left_days, "field 'captionTimeLeftDays'");
    view = finder.findRequiredView(source, R.id.header_divider, "field 'headerDivider'");
    // headerDivider is a plain View field, so the found view is assigned without a cast. The two
    // caption-about views below are handled the same way.
    target.headerDivider = view;
    view = finder.findRequiredView(source, R.id.event_number, "field 'labelEventNumber'");
    target.labelEventNumber = finder.castView(view, R.id.event_number, "field 'labelEventNumber'");
    view = finder.findRequiredView(source, R.id.event_type, "field 'labelEventDescription'");
    target.labelEventDescription = finder.castView(view, R.id.event_type, "field 'labelEventDescription'");
    view = finder.findRequiredView(source, R.id.input_event_name, "field 'inputEventName'");
    target.inputEventName = finder.castView(view, R.id.input_event_name, "field 'inputEventName'");
    view = finder.findRequiredView(source, R.id.label_event_date, "field 'labelEventDate'");
    target.labelEventDate = finder.castView(view, R.id.label_event_date, "field 'labelEventDate'");
    view = finder.findRequiredView(source, R.id.caption_time_left, "field 'captionTimeLeft'");
    target.captionTimeLeft = finder.castView(view, R.id.caption_time_left, "field 'captionTimeLeft'");
    view = finder.findRequiredView(source, R.id.event_time_left_summary, "field 'timeLeftSummary'");
    target.timeLeftSummary = finder.castView(view, R.id.event_time_left_summary, "field 'timeLeftSummary'");
    view = finder.findRequiredView(source, R.id.caption_event_notification_settings, "field 'captionNotificationSettings'");
    target.captionNotificationSettings = finder.castView(view, R.id.caption_event_notification_settings, "field 'captionNotificationSettings'");
    view = finder.findRequiredView(source, R.id.event_notify_on_event_day, "field 'eventNotifyOnEventDay'");
    target.eventNotifyOnEventDay = finder.castView(view, R.id.event_notify_on_event_day, "field 'eventNotifyOnEventDay'");
    view = finder.findRequiredView(source, R.id.event_notify_1_day_before, "field 'eventNotifyDaysBefore1'");
    target.eventNotifyDaysBefore1 = finder.castView(view, R.id.event_notify_1_day_before, "field 'eventNotifyDaysBefore1'");
    view = finder.findRequiredView(source, R.id.event_notify_3_day_before, "field 'eventNotifyDaysBefore3'");
    target.eventNotifyDaysBefore3 = finder.castView(view, R.id.event_notify_3_day_before, "field 'eventNotifyDaysBefore3'");
    view = finder.findRequiredView(source, R.id.event_notify_5_day_before, "field 'eventNotifyDaysBefore5'");
    target.eventNotifyDaysBefore5 = finder.castView(view, R.id.event_notify_5_day_before, "field 'eventNotifyDaysBefore5'");
    view = finder.findRequiredView(source, R.id.event_notify_7_day_before, "field 'eventNotifyDaysBefore7'");
    target.eventNotifyDaysBefore7 = finder.castView(view, R.id.event_notify_7_day_before, "field 'eventNotifyDaysBefore7'");
    view = finder.findRequiredView(source, R.id.event_notify_quietly_switch, "field 'eventNotifyQuietly'");
    target.eventNotifyQuietly = finder.castView(view, R.id.event_notify_quietly_switch, "field 'eventNotifyQuietly'");
    view = finder.findRequiredView(source, R.id.caption_event_about_notify_quietly, "field 'captionAboutNotifyQuietly'");
    target.captionAboutNotifyQuietly = view;
    view = finder.findRequiredView(source, R.id.event_notify_important_switch, "field 'eventNotifyAsImportant'");
    target.eventNotifyAsImportant = finder.castView(view, R.id.event_notify_important_switch, "field 'eventNotifyAsImportant'");
    view = finder.findRequiredView(source, R.id.caption_event_about_notify_important, "field 'captionAboutNotifyImportant'");
    target.captionAboutNotifyImportant = view;
    // The list is built from fresh lookups, so its progress ring, day count, day caption and
    // divider entries are the same view objects as the single fields above. content_except_icon is
    // bound only here. The entry order follows the ids in the fragment's list annotation.
    target.viewsExceptIcon = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.event_time_left_progress, "field 'viewsExceptIcon'"),
        finder.<View>findRequiredView(source, R.id.event_time_left_days, "field 'viewsExceptIcon'"),
        finder.<View>findRequiredView(source, R.id.event_caption_time_left_days, "field 'viewsExceptIcon'"),
        finder.<View>findRequiredView(source, R.id.content_except_icon, "field 'viewsExceptIcon'"),
        finder.<View>findRequiredView(source, R.id.header_divider, "field 'viewsExceptIcon'")
    );
  }

  /**
   * Clears every field that bind set, so the fragment holds no views once its view hierarchy is
   * gone.
   */
  @Override
  public void unbind(final T target) {
    target.imageEventPhoto = null;
    target.timeLeftProgress = null;
    target.timeLeftDays = null;
    target.captionTimeLeftDays = null;
    target.headerDivider = null;
    target.labelEventNumber = null;
    target.labelEventDescription = null;
    target.inputEventName = null;
    target.labelEventDate = null;
    target.captionTimeLeft = null;
    target.timeLeftSummary = null;
    target.captionNotificationSettings = null;
    target.eventNotifyOnEventDay = null;
    target.eventNotifyDaysBefore1 = null;
    target.eventNotifyDaysBefore3 = null;
    target.eventNotifyDaysBefore5 = null;
    target.eventNotifyDaysBefore7 = null;
    target.eventNotifyQuietly = null;
    target.captionAboutNotifyQuietly = null;
    target.eventNotifyAsImportant = null;
    target.captionAboutNotifyImportant = null;
    target.viewsExceptIcon = null;
  }
}
