/*
 * Binds the add-event screen's views to the fields of an AddEventFragment and wires three of them
 * to its handlers. bind looks up each view by id in the source and casts it to the field's type.
 * The date checkbox and the annual checkbox forward their checked state to the fragment, and the
 * expand button forwards clicks. unbind later clears the same fields, so the fragment must call
 * bind before it touches any view and must not use the fields after unbind.
 */
package app.calrotor.events.ui.fragment;

import android.view.View;

import app.calrotor.events.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The type bound lets the binder assign AddEventFragment's package-private fields directly, so the
 * field names and types here must match those declared in the fragment.
 */
public class AddEventFragment$$ViewBinder<T extends AddEventFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through the Finder, so the same code can bind against whatever source object
   * the Finder understands; the quoted text names the field and handler in the error raised when a
   * required id is absent.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each value is stored in the target before the next
    // lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.event_preview_container, "field 'eventPreviewContainer'");
    // The container field is a plain View, so no cast is needed, unlike the typed fields that
    // follow.
    target.eventPreviewContainer = view;
    view = finder.findRequiredView(source, R.id.event_icon, "field 'eventPreviewIcon'");
    // castView checks that the found view matches the field's declared type, here ImageView, and
    // reports the named field if it does not.
    target.eventPreviewIcon = finder.castView(view, R.id.event_icon, "field 'eventPreviewIcon'");
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventPreviewName'");
    target.eventPreviewName = finder.castView(view, R.id.event_name, "field 'eventPreviewName'");
    view = finder.findRequiredView(source, R.id.event_number, "field 'eventPreviewNumber'");
    target.eventPreviewNumber = finder.castView(view, R.id.event_number, "field 'eventPreviewNumber'");
    view = finder.findRequiredView(source, R.id.event_description, "field 'eventPreviewDescription'");
    target.eventPreviewDescription = finder.castView(view, R.id.event_description, "field 'eventPreviewDescription'");
    view = finder.findRequiredView(source, R.id.event_date, "field 'eventPreviewDate'");
    target.eventPreviewDate = finder.castView(view, R.id.event_date, "field 'eventPreviewDate'");
    view = finder.findRequiredView(source, R.id.event_caption_time_left, "field 'eventPreviewCaptionTimeLeft'");
    target.eventPreviewCaptionTimeLeft = finder.castView(view, R.id.event_caption_time_left, "field 'eventPreviewCaptionTimeLeft'");
    view = finder.findRequiredView(source, R.id.event_caption_time_units, "field 'eventPreviewCaptionTimeUnits'");
    target.eventPreviewCaptionTimeUnits = finder.castView(view, R.id.event_caption_time_units, "field 'eventPreviewCaptionTimeUnits'");
    view = finder.findRequiredView(source, R.id.event_time_left, "field 'eventPreviewTimeLeft'");
    target.eventPreviewTimeLeft = finder.castView(view, R.id.event_time_left, "field 'eventPreviewTimeLeft'");
    view = finder.findRequiredView(source, R.id.input_event_name, "field 'inputEventName'");
    target.inputEventName = finder.castView(view, R.id.input_event_name, "field 'inputEventName'");
    // The description names both the field and the handler because this view also gets a listener
    // below.
    view = finder.findRequiredView(source, R.id.event_date_checkbox, "field 'eventDateCheckBox' and method 'onEventDateCheck'");
    target.eventDateCheckBox = finder.castView(view, R.id.event_date_checkbox, "field 'eventDateCheckBox'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        // Only the new checked state is passed on; the button argument is ignored, so the fragment
        // cannot tell which button fired except by which handler runs.
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          // The listener stays attached after unbind, since unbind only clears fields.
          target.onEventDateCheck(p1);
        }
      });
    // Same pattern as the date checkbox: one view feeds both a field and onEventAnnualChange.
    view = finder.findRequiredView(source, R.id.event_is_annual, "field 'eventIsAnnualCheckBox' and method 'onEventAnnualChange'");
    target.eventIsAnnualCheckBox = finder.castView(view, R.id.event_is_annual, "field 'eventIsAnnualCheckBox'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          // Any setChecked call on this box that changes its state also lands here, including ones
          // the fragment makes itself.
          target.onEventAnnualChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.event_auto_delete, "field 'eventAutoDeleteCheckBox'");
    target.eventAutoDeleteCheckBox = finder.castView(view, R.id.event_auto_delete, "field 'eventAutoDeleteCheckBox'");
    view = finder.findRequiredView(source, R.id.event_type, "field 'eventType'");
    target.eventType = finder.castView(view, R.id.event_type, "field 'eventType'");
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
    view = finder.findRequiredView(source, R.id.event_notify_important_switch, "field 'eventNotifyAsImportant'");
    target.eventNotifyAsImportant = finder.castView(view, R.id.event_notify_important_switch, "field 'eventNotifyAsImportant'");
    // revealView is kept as a plain View; the fragment only changes its visibility and alpha.
    view = finder.findRequiredView(source, R.id.reveal, "field 'revealView'");
    target.revealView = view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.event_notification_settings_container, "field 'notificationSettingsContainer'");
    target.notificationSettingsContainer = finder.castView(view, R.id.event_notification_settings_container, "field 'notificationSettingsContainer'");
    view = finder.findRequiredView(source, R.id.event_notification_settings_expand_button, "field 'eventNotificationSettingsExpandButton' and method 'onNotificationSwitchChange'");
    target.eventNotificationSettingsExpandButton = finder.castView(view, R.id.event_notification_settings_expand_button, "field 'eventNotificationSettingsExpandButton'");
    // The debouncing listener drops a second click that arrives before its reset runs, so a quick
    // double tap toggles the settings panel once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onNotificationSwitchChange();
        }
      });
    // The expand icon has no handler of its own; only the text button toggles the panel.
    view = finder.findRequiredView(source, R.id.event_notification_settings_expand_icon, "field 'eventNotificationSettingsExpandIcon'");
    target.eventNotificationSettingsExpandIcon = finder.castView(view, R.id.event_notification_settings_expand_icon, "field 'eventNotificationSettingsExpandIcon'");
  }

  /**
   * Clears every bound field in the same order as bind; the listeners set on the views are not
   * removed here.
   */
  @Override
  public void unbind(T target) {
    target.eventPreviewContainer = null;
    target.eventPreviewIcon = null;
    target.eventPreviewName = null;
    target.eventPreviewNumber = null;
    target.eventPreviewDescription = null;
    target.eventPreviewDate = null;
    target.eventPreviewCaptionTimeLeft = null;
    target.eventPreviewCaptionTimeUnits = null;
    target.eventPreviewTimeLeft = null;
    target.inputEventName = null;
    target.eventDateCheckBox = null;
    target.eventIsAnnualCheckBox = null;
    target.eventAutoDeleteCheckBox = null;
    target.eventType = null;
    target.eventNotifyDaysBefore1 = null;
    target.eventNotifyDaysBefore3 = null;
    target.eventNotifyDaysBefore5 = null;
    target.eventNotifyDaysBefore7 = null;
    target.eventNotifyQuietly = null;
    target.eventNotifyAsImportant = null;
    target.revealView = null;
    target.scrollView = null;
    target.notificationSettingsContainer = null;
    target.eventNotificationSettingsExpandButton = null;
    target.eventNotificationSettingsExpandIcon = null;
  }
}
