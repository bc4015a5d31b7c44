/*
 * Helpers and dialog fragments for the event screens. They provide null-tolerant show and dismiss,
 * a delete confirmation that removes an event and the data tied to it, date and time pickers that
 * report through listener interfaces, and a non-cancelable progress dialog. Fragments that need
 * data receive it through arguments built in their static get factories. Listeners and options are
 * plain fields that the caller sets before showing. The time picker is a framework DialogFragment,
 * so it cannot be passed to show here and needs the framework fragment manager.
 */
package app.calrotor.events.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.notification.Notifier;
import app.calrotor.events.ui.activity.ContentController;
import app.calrotor.events.util.common.Fragments;
import app.calrotor.events.util.common.L;
import app.calrotor.events.util.common.Res;
import app.calrotor.events.util.common.Utils;

import java.util.Locale;

public final class Dialogs {

    private Dialogs() {
    }

    /**
     * A null dialog is ignored, so callers may pass a fragment that was never created.
     */
    public static void show(DialogFragment dialog, FragmentManager fragmentManager, String tag) {
        if (dialog != null) {
            dialog.show(fragmentManager, tag);
        }
    }

    /**
     * Any exception thrown while dismissing is logged and swallowed, so callers need not check the
     * fragment's state first.
     */
    public static void dismiss(DialogFragment dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                L.e(e);
            }
        }
    }

    /**
     * The id and flag are stored in arguments and read back in onCreateDialog, so they survive the
     * fragment being recreated. eventId stays -1 when no id was supplied, and then the delete
     * click does nothing.
     */
    public static class DeleteEventDialog extends DialogFragment implements DialogInterface.OnClickListener {
        private int eventId = -1;
        private boolean exitOnBack = false;

        public static DeleteEventDialog get(int id, boolean exitOnBack) {
            DeleteEventDialog dialog = new DeleteEventDialog();
            Bundle args = new Bundle(1);
            args.putInt(Constants.ARG_ID, id);
            args.putBoolean(Constants.ARG_EXIT_ON_BACK, exitOnBack);
            dialog.setArguments(args);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                eventId = args.getInt(Constants.ARG_ID, -1);
                exitOnBack = args.getBoolean(Constants.ARG_EXIT_ON_BACK, false);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Res.getString(R.string.dialog_delete_event_title));
            builder.setNegativeButton(Res.getString(R.string.action_cancel), null);
            // Only the delete button gets this listener. Cancel has none and simply dismisses.
            builder.setPositiveButton(Res.getString(R.string.action_delete), this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The pending notification is cancelled and all stored data for the id is removed
            // before the list and widgets are refreshed, so those reloads no longer see the event.
            // The activity is then finished or the back stack popped, depending on exitOnBack.
            if (eventId >= 0) {
                Notifier.cancel(eventId);
                Database.deleteEvent(eventId);
                Database.deleteContactInfo(eventId);
                FileManager.deleteImageFile(eventId);
                Activity activity = getActivity();
                if (activity instanceof ContentController) {
                    ((ContentController) activity).loadEvents();
                }
                App.notifyWidgets(getActivity());
                restoreActionBar();
                if (exitOnBack) {
                    getActivity().finish();
                } else {
                    Fragments.popBackStack(getFragmentManager());
                }
            }
        }

        private void restoreActionBar() {
            // Requires the host to be an AppCompatActivity because of this cast.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle(R.string.app_name);
            }
        }
    }

    /**
     * listener and canBeInFuture are plain fields, not arguments, so set them before showing. They
     * belong only to this fragment instance.
     */
    public static class DatePickerDialog extends DialogFragment {
        private DatePickerListener listener;
        private boolean canBeInFuture = true;

        public static DatePickerDialog get() {
            return new DatePickerDialog();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
            final DatePicker datePicker = (DatePicker) content.findViewById(R.id.date_picker);
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);

            if (!canBeInFuture) {
                // Caps selectable dates at the current moment, so no day after today can be
                // chosen.
                datePicker.setMaxDate(System.currentTimeMillis());
            }

            builder.setView(content);
            // Only the Cancel button calls onCanceled. Dismissing with back or a touch outside
            // reports nothing to the listener.
            builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onCanceled();
                    }
                }
            });
            builder.setPositiveButton(R.string.action_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // getMonth is zero-based (0 is January), and the values are passed to the
                        // listener as day, month and year, in that order.
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        listener.onDatePicked(day, month, year);
                    }
                }
            });

            return builder.create();
        }

        public void setDatePickerListener(DatePickerListener listener) {
            this.listener = listener;
        }

        public void setCanBeInFuture(boolean canBeInFuture) {
            this.canBeInFuture = canBeInFuture;
        }
    }

    /**
     * A framework DialogFragment, unlike the others in this class. The picker starts at the stored
     * notification time and hands the chosen hour and minute to the listener when Set is pressed.
     */
    public static class TimePickerDialog extends android.app.DialogFragment {
        private TimePickerListener listener;

        public static TimePickerDialog get() {
            return new TimePickerDialog();
        }

        @SuppressLint("NewApi")
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
            final TimePicker timePicker = (TimePicker) content.findViewById(R.id.time_picker);

            // The 12-hour view is used only when the default locale equals Locale.US exactly;
            // every other locale gets the 24-hour view.
            if (Locale.US.equals(Locale.getDefault())) {
                timePicker.setIs24HourView(false);
            } else {
                timePicker.setIs24HourView(true);
            }

            int hour = Prefs.getNotificationTimeHour();
            int minute = Prefs.getNotificationTimeMinute();
            // setHour and setMinute exist only from API 23. Earlier releases use setCurrentHour
            // and setCurrentMinute, which take boxed values.
            if (Utils.hasMarshmallow()) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }

            builder.setView(content);
            builder.setNegativeButton(R.string.action_cancel, null);
            builder.setPositiveButton(R.string.action_set, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        int hour;
                        int minute;
                        if (Utils.hasMarshmallow()) {
                            // The hour comes back on the 0–23 scale even when the 12-hour view is
                            // shown.
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        listener.onTimePicked(hour, minute);
                    }
                }
            });

            return builder.create();
        }

        public void setTimePickerListener(TimePickerListener listener) {
            this.listener = listener;
        }

    }

    public static class IndeterminateProgress extends DialogFragment {

        /**
         * Not cancelable, so back presses and outside touches leave it open until code dismisses
         * it, for example through Dialogs.dismiss.
         */
        public static IndeterminateProgress get(String title) {
            IndeterminateProgress dialog = new IndeterminateProgress();
            Bundle args = new Bundle();
            args.putString(Constants.ARG_TITLE, title);
            dialog.setArguments(args);
            dialog.setCancelable(false);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_indeterminate_progress, null);
            TextView text = (TextView) content.findViewById(R.id.text);
            // Reads the title that get put into the arguments.
            text.setText(getArguments().getString(Constants.ARG_TITLE));
            builder.setView(content);
            return builder.create();
        }
    }

    /**
     * The month follows DatePicker's zero-based numbering.
     */
    public interface DatePickerListener {
        void onDatePicked(int day, int month, int year);

        void onCanceled();
    }

    /**
     * The hour is on the 0–23 scale and the minute is 0–59.
     */
    public interface TimePickerListener {
        void onTimePicked(int hour, int minute);
    }
}
