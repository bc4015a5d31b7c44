/*
 * Shows one stored event in detail and lets the user rename it, change its notification options,
 * change or remove its photo, and sync it with a contact. onCreate reads the event row into
 * fields, and for birthdays also its contact link. onCreateView binds the views, fills them from
 * those fields, and on a fresh start plays an entry animation that moves the icon in from the
 * position passed in the arguments. Edits stay in the views until onStop, which writes a changed
 * name or changed settings to the database and schedules or cancels the matching alarms. Back or
 * up plays a reverse or fade animation, then either finishes the activity or returns to the events
 * list.
 */
package app.calrotor.events.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.database.Tables;
import app.calrotor.events.notification.NotificationSettings;
import app.calrotor.events.notification.Notifier;
import app.calrotor.events.ui.activity.ChooseImageActivity;
import app.calrotor.events.ui.activity.ContentController;
import app.calrotor.events.ui.activity.OnBackPressedListener;
import app.calrotor.events.ui.adapter.ImportEventsAdapter;
import app.calrotor.events.ui.view.RingProgressView;
import app.calrotor.events.util.Contacts;
import app.calrotor.events.util.Constants;
import app.calrotor.events.util.Dialogs;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.Fragments;
import app.calrotor.events.util.common.Res;
import app.calrotor.events.util.common.Utils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * The host activity must implement ContentController, which onAttach checks. The fragment is also
 * its own listener for the icon's popup menu and receives back presses through
 * OnBackPressedListener.
 */
public class EditEventFragment extends Fragment implements OnBackPressedListener,
        PopupMenu.OnMenuItemClickListener {

    /**
     * Fields with a binding annotation are filled by the view binder in onCreateView and set to
     * null again in onDestroyView, so they are usable only while the view exists.
     */
    @Bind(R.id.event_icon) ImageView imageEventPhoto;
    @Bind(R.id.event_time_left_progress) public RingProgressView timeLeftProgress;
    @Bind(R.id.event_time_left_days) public TextView timeLeftDays;
    @Bind(R.id.event_caption_time_left_days) public TextView captionTimeLeftDays;
    @Bind(R.id.header_divider) View headerDivider;
    @Bind(R.id.event_number) TextView labelEventNumber;
    @Bind(R.id.event_type) TextView labelEventDescription;
    @Bind(R.id.event_time_left_summary) TextView timeLeftSummary;
    @Bind(R.id.input_event_name) public EditText inputEventName;
    @Bind(R.id.label_event_date) public TextView labelEventDate;
    @Bind(R.id.caption_time_left) TextView captionTimeLeft;
    @Bind(R.id.caption_event_notification_settings) TextView captionNotificationSettings;
    @Bind(R.id.event_notify_1_day_before) CheckBox eventNotifyDaysBefore1;
    @Bind(R.id.event_notify_3_day_before) CheckBox eventNotifyDaysBefore3;
    @Bind(R.id.event_notify_5_day_before) CheckBox eventNotifyDaysBefore5;
    @Bind(R.id.event_notify_7_day_before) CheckBox eventNotifyDaysBefore7;
    @Bind(R.id.event_notify_on_event_day) CheckBox eventNotifyOnEventDay;
    @Bind(R.id.event_notify_quietly_switch) SwitchCompat eventNotifyQuietly;
    @Bind(R.id.event_notify_important_switch) SwitchCompat eventNotifyAsImportant;
    @Bind(R.id.caption_event_about_notify_quietly) View captionAboutNotifyQuietly;
    @Bind(R.id.caption_event_about_notify_important) View captionAboutNotifyImportant;

    /**
     * These views are faded together during the entry and exit animations while the icon moves and
     * scales on its own.
     */
    @Bind({R.id.event_time_left_progress, R.id.event_time_left_days,
            R.id.event_caption_time_left_days, R.id.content_except_icon, R.id.header_divider})
    List<View> viewsExceptIcon;

    /**
     * The host activity, cast in onAttach. It reloads the events list after a save and restores
     * the list when leaving.
     */
    private ContentController contentController;
    /**
     * Holds the entry or exit animation of the icon, ring, divider and content. It is checked so
     * that back presses are ignored while it runs, and it is ended in onPause.
     */
    private AnimatorSet animatorSet;
    /**
     * Holds the whole-view fade used when the exit cannot reverse the entry.
     */
    private Animator animator;
    /**
     * Read from the arguments. A value of -1 means no event was given, and the activity is
     * finished.
     */
    private int eventId;
    private String eventName;
    private long eventDate;
    private String eventType;
    private NotificationSettings eventNotificationSettings;
    private String eventContactLookupKey;
    private long eventContactId;
    private boolean eventIsAnnual;
    /**
     * One of the Events.Status values, computed from the date and annual flag. It selects colours,
     * the icon, ring progress and which notification controls are shown.
     */
    private int eventStatus;
    /**
     * When true, leaving finishes the whole activity instead of popping back to the events list.
     */
    private boolean exitOnBack;
    /**
     * The orientation in effect when the entry animation ran, saved across recreation. A different
     * orientation at exit means the stored icon coordinates no longer fit, so the exit fades
     * instead.
     */
    private int enterOrientation;

    /**
     * Besides ARG_ID and ARG_EXIT_ON_BACK, the arguments carry the source icon's left, top and
     * height for the animations. Without a height, the entry animation is skipped and the exit
     * fades.
     */
    public static EditEventFragment newInstance(Bundle args) {
        EditEventFragment fragment = new EditEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The event is read here, before any view exists, so onCreateView can fill the views from the
     * fields. With null arguments nothing is loaded and eventType stays null, which makes
     * onCreateView finish the activity.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        if(args != null) {
            eventId = args.getInt(Constants.ARG_ID, -1);
            exitOnBack = args.getBoolean(Constants.ARG_EXIT_ON_BACK, false);
            // -1 is the default used when ARG_ID is absent.
            if(eventId == -1) {
                getActivity().finish();
            } else {
                prepareEventInfo();
            }
        }
    }

    /**
     * Fails at once with a ClassCastException naming the activity when the host does not implement
     * ContentController.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Activity activity = getActivity();
        if(activity != null) {
            try {
                contentController = (ContentController) activity;
            } catch(ClassCastException e) {
                throw new ClassCastException(activity.getClass().getSimpleName() + " must implement "
                        + ContentController.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_edit_event, container, false);
        ButterKnife.bind(this, view);

        // eventType is empty when the event row was not found or never read. The activity is then
        // finished, although the inflated view is still returned.
        if(TextUtils.isEmpty(eventType)) {
            getActivity().finish();
        } else {
            prepareActionBar();
            setupEventInfo();
            // Only a fresh creation animates in. After recreation the saved entry orientation is
            // restored instead, so the exit still compares against the orientation the entry
            // happened in.
            if(savedInstanceState == null) {
                final Bundle args = getArguments();
                if(args != null) {
                    // The animation needs the icon's final on-screen position and height, which
                    // exist only after layout. That is why it waits for the pre-draw callback.
                    Utils.doOnPreDraw(imageEventPhoto, true, new Runnable() {
                        @Override
                        public void run() {
                            animateAppearance();
                        }
                    });
                }
            } else {
                enterOrientation = savedInstanceState.getInt(Constants.STATE_ORIENTATION);
            }
        }

        return view;
    }

    /**
     * Jumps any running animation to its end state so views are not left half-faded. Ending an
     * exit animator also fires its end listener, which leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(animator != null && animator.isRunning()) {
            animator.end();
        }
        if(animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    /**
     * Saving here means edits are stored on any way of leaving the screen, not only through back
     * or up.
     */
    @Override
    public void onStop() {
        super.onStop();
        updateEventInfoIfNeeded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Only the entry orientation is kept, because the event data is read again from the database
     * in onCreate.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Constants.STATE_ORIENTATION, enterOrientation);
    }

    /**
     * Hides menu items that belong to other screens. The contact actions appear only for a
     * birthday with a stored contact lookup key, and delete is always shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem menuAddPhoto = menu.findItem(R.id.action_add_photo);
        menuAddPhoto.setVisible(false);

        final boolean hasContact = Events.Type.BIRTHDAY.equals(eventType) && !Strings.isEmpty(eventContactLookupKey);

        final MenuItem menuViewContact = menu.findItem(R.id.action_view_contact);
        menuViewContact.setVisible(hasContact);

        final MenuItem menuSyncContact = menu.findItem(R.id.action_sync_contact);
        menuSyncContact.setVisible(hasContact);

        final MenuItem menuAddEvent = menu.findItem(R.id.action_add_event);
        menuAddEvent.setVisible(false);

        final MenuItem menuListToGrid = menu.findItem(R.id.action_list_to_grid);
        menuListToGrid.setVisible(false);

        final MenuItem menuDeleteEvent = menu.findItem(R.id.action_delete);
        menuDeleteEvent.setVisible(true);

        final MenuItem menuImport = menu.findItem(R.id.action_import);
        menuImport.setVisible(false);

        final MenuItem menuSettings = menu.findItem(R.id.action_settings);
        menuSettings.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            // catch back arrow menu item
            case android.R.id.home: {
                Utils.hideKeyboard(inputEventName);
                animateDisappearance();
                break;
            }

            case R.id.action_view_contact: {
                if(!Strings.isEmpty(eventContactLookupKey)) {
                    Contacts.showContactDetails(getActivity(),
                            getView(),
                            eventContactId,
                            eventContactLookupKey);
                }
                break;
            }

            case R.id.action_sync_contact: {
                syncWithContact();
                break;
            }

            case R.id.action_delete: {
                // Deletion is left to the dialog, which receives the event id and the exit mode.
                Dialogs.show(Dialogs.DeleteEventDialog.get(eventId, exitOnBack),
                        getFragmentManager(),
                        null);
                break;
            }

            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK is ignored for every request code.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode) {
            // image chosen in ChooseImageActivity
            case Constants.REQUEST_CODE_CHOOSE_IMAGE: {
                if(data != null && data.hasExtra(Constants.ARG_IMAGE_FILE)) {
                    final Uri uri = data.getParcelableExtra(Constants.ARG_IMAGE_FILE);
                    final File photo =  new File(uri.getPath());
                    // The chosen file replaces the event's photo. The old file is deleted, the
                    // temporary one is renamed to the event's image path, and Picasso's cache
                    // entry for that path is dropped so the new image loads instead of the cached
                    // one.
                    if(photo.exists()) {
                        FileManager.deleteImageFile(eventId);
                        FileManager.renameTempFile(eventId, photo);
                        App.getPicasso().invalidate(FileManager.getImageFile(eventId));

                        setupEventPhoto();
                        App.notifyWidgets(getActivity());
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed(Runnable backAction) {
        animateDisappearance();
    }

    @OnLongClick(R.id.event_icon)
    public boolean onEventIconLongClick(final View view) {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        getActivity().getMenuInflater().inflate(R.menu.menu_popup_change_event_image,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();
        switch(id) {
            case R.id.action_change_photo: {
                ChooseImageActivity.launchForResult(EditEventFragment.this);
                break;
            }

            case R.id.action_remove_photo: {
                // After the file is deleted, setupEventPhoto falls back to the type icon.
                FileManager.deleteImageFile(eventId);
                setupEventPhoto();
                App.notifyWidgets(getActivity());
                break;
            }

            default: {
                handled = false;
                break;
            }
        }
        return handled;
    }

    /**
     * The title becomes the event type's name and an up arrow is shown. restoreActionBar undoes
     * both before leaving.
     */
    private void prepareActionBar() {
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(Events.getEventName(eventType));
        }
    }

    private void restoreActionBar() {
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.app_name);
        }
    }

    /**
     * Fills the event fields from the first row of the event cursor. If the cursor is null or
     * empty, every field keeps its default and eventType stays null, which makes onCreateView
     * finish. For birthdays, the contact id and lookup key are also read when a contact-info row
     * exists. Both cursors are closed here.
     */
    private void prepareEventInfo() {
        final Cursor cursor = Database.getEvent(eventId);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                eventDate = cursor.getLong(Tables.Events.INDEX_DATE);
                eventName = cursor.getString(Tables.Events.INDEX_NAME);
                eventType = cursor.getString(Tables.Events.INDEX_TYPE);
                // The annual flag is stored as an integer, and only 1 counts as true.
                eventIsAnnual = cursor.getInt(Tables.Events.INDEX_IS_ANNUAL) == 1;
                final String notificationSettings =  cursor.getString(Tables.Events.INDEX_NOTIFICATION_SETTINGS);
                eventNotificationSettings = new NotificationSettings(notificationSettings);
                eventStatus = Events.getStatus(eventDate, eventIsAnnual);

                if(Events.Type.BIRTHDAY.equals(eventType)) {
                    final Cursor contactInfoCursor = Database.getContactInfo(eventId);
                    if(contactInfoCursor != null) {
                        if(contactInfoCursor.moveToFirst()) {
                            eventContactId = contactInfoCursor.getLong(Tables.ContactInfo.INDEX_CONTACT_ID);
                            eventContactLookupKey = contactInfoCursor.getString(Tables.ContactInfo.INDEX_CONTACT_LOOKUP_KEY);
                        }
                        contactInfoCursor.close();
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Relies on the fields set by prepareEventInfo and on the views being bound, so it runs only
     * from onCreateView after binding.
     */
    private void setupEventInfo() {
        final Calendar calendar = App.getCalendar();
        // Months and years left are estimates: days left divided by the calendar's longest month
        // and longest year. With maxima of 31 and 366, 100 days gives 3 months and 0 years, and
        // 400 days gives 12 months and 1 year.
        final int daysInMonth = calendar.getMaximum(Calendar.DAY_OF_MONTH);
        final int daysInYear = calendar.getMaximum(Calendar.DAY_OF_YEAR);
        final int daysLeft = Events.getEventDaysLeft(eventDate, eventStatus);
        final int monthsLeft = daysLeft / daysInMonth;
        final int yearsLeft = daysLeft / daysInYear;

        final String daysLeftText =  Res.getQuantityString(R.plurals.day, daysLeft);
        final String monthsLeftText = Res.getQuantityString(R.plurals.month, monthsLeft);
        final String yearsLeftText = Res.getQuantityString(R.plurals.year, yearsLeft);

        setupEventPhoto();

        timeLeftDays.setText(String.valueOf(daysLeft));
        captionTimeLeftDays.setText(daysLeftText);

        Events.setupEventNumber(eventDate,
                eventIsAnnual,
                eventType,
                labelEventNumber,
                labelEventDescription);

        inputEventName.setText(eventName);
        labelEventDate.setText(Strings.formatDate(eventDate, Calendar.LONG));
        final String timeLeftText = Events.getTimeLeftString(eventName, eventStatus);
        final String timeLeftTextWithCapitalLetter = timeLeftText.substring(0, 1).toUpperCase()
                + timeLeftText.substring(1, timeLeftText.length());
        captionTimeLeft.setText(timeLeftTextWithCapitalLetter);

        final StringBuilder timeLeftSummaryBuilder = new StringBuilder();
        timeLeftSummaryBuilder.append(daysLeft);
        timeLeftSummaryBuilder.append(" ");
        timeLeftSummaryBuilder.append(daysLeftText);

        // The part in parentheses uses years when there is at least one, otherwise months. For
        // example, 400 days gives the day count and day word, then 1 and the year word in
        // parentheses. With fewer days than daysInMonth, nothing is added.
        if(monthsLeft > 0 || yearsLeft > 0) {
            timeLeftSummaryBuilder.append(" ");
            timeLeftSummaryBuilder.append("(");
            timeLeftSummaryBuilder.append(yearsLeft > 0 ? yearsLeft : monthsLeft);
            timeLeftSummaryBuilder.append(" ");
            timeLeftSummaryBuilder.append(yearsLeft > 0 ? yearsLeftText : monthsLeftText);
            timeLeftSummaryBuilder.append(")");
        }

        eventNotifyDaysBefore1.setChecked(eventNotificationSettings.notifyDaysBefore1);
        eventNotifyDaysBefore3.setChecked(eventNotificationSettings.notifyDaysBefore3);
        eventNotifyDaysBefore5.setChecked(eventNotificationSettings.notifyDaysBefore5);
        eventNotifyDaysBefore7.setChecked(eventNotificationSettings.notifyDaysBefore7);
        eventNotifyQuietly.setChecked(eventNotificationSettings.isSilent);
        eventNotifyAsImportant.setChecked(eventNotificationSettings.isImportant);

        // A lead-time checkbox is disabled when Events.isDateAvailable rejects that many days
        // before the event date.
        eventNotifyDaysBefore1.setEnabled(Events.isDateAvailable(eventDate, 1, eventIsAnnual));
        eventNotifyDaysBefore3.setEnabled(Events.isDateAvailable(eventDate, 3, eventIsAnnual));
        eventNotifyDaysBefore5.setEnabled(Events.isDateAvailable(eventDate, 5, eventIsAnnual));
        eventNotifyDaysBefore7.setEnabled(Events.isDateAvailable(eventDate, 7, eventIsAnnual));

        switch(eventStatus) {
            // HAPPENED uses grey colours, appends the caption_time_left_was_ago text to the
            // summary, and hides every notification control.
            case Events.Status.HAPPENED: {
                final int greyColor = Res.getColor(R.color.black_secondary_text);
                timeLeftDays.setTextColor(greyColor);
                captionTimeLeftDays.setTextColor(greyColor);
                timeLeftProgress.setColor(greyColor);

                timeLeftSummaryBuilder.append(" ");
                timeLeftSummaryBuilder.append(Res.getString(R.string.caption_time_left_was_ago));

                captionNotificationSettings.setVisibility(View.GONE);
                eventNotifyOnEventDay.setVisibility(View.GONE);
                eventNotifyDaysBefore1.setVisibility(View.GONE);
                eventNotifyDaysBefore3.setVisibility(View.GONE);
                eventNotifyDaysBefore5.setVisibility(View.GONE);
                eventNotifyDaysBefore7.setVisibility(View.GONE);
                eventNotifyQuietly.setVisibility(View.GONE);
                captionAboutNotifyQuietly.setVisibility(View.GONE);
                eventNotifyAsImportant.setVisibility(View.GONE);
                captionAboutNotifyImportant.setVisibility(View.GONE);
                break;
            }

            case Events.Status.TODAY: {
                // TODAY replaces the day count with caption_today in headline size and accent
                // colour, and hides the day word below it.
                final RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) timeLeftDays.getLayoutParams();
                params.bottomMargin = Res.getDimensionPixelSize(R.dimen.edit_event_days_today_bottom_margin);
                timeLeftDays.setLayoutParams(params);
                timeLeftDays.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Res.getDimen(R.dimen.text_headline));
                timeLeftDays.setTextColor(Res.getColor(R.color.accent));
                timeLeftDays.setText(Res.getText(R.string.caption_today));
                captionTimeLeftDays.setVisibility(View.GONE);
                break;
            }

            case Events.Status.WILL_BE: {
                // WILL_BE fills the ring by the part of daysInYear already passed. For example,
                // with daysInYear 366 and 66 days left, progress is 300 of 366. At daysInYear or
                // more, the ring keeps its default progress.
                if(daysLeft < daysInYear) {
                    timeLeftProgress.setProgressMax(daysInYear);
                    timeLeftProgress.setProgress(daysInYear - daysLeft);
                }
                break;
            }

            default: {
                break;
            }
        }

        // The summary is set last because the HAPPENED branch appends to it.
        timeLeftSummary.setText(timeLeftSummaryBuilder.toString());
    }

    private void setupEventPhoto() {
        // A saved photo takes precedence over the type icon. Without a photo, HAPPENED gets the
        // grey icon.
        if(FileManager.hasImageFile(eventId)) {
            App.getPicasso()
                    .load(FileManager.getImageFile(eventId))
                    .into(imageEventPhoto);
        } else {
            if(Events.Status.HAPPENED == eventStatus) {
                imageEventPhoto.setImageDrawable(Events.getEventGreyIcon(eventType));
            } else {
                imageEventPhoto.setImageDrawable(Events.getEventIcon(eventType));
            }
        }
    }

    /**
     * Does nothing when no event was loaded. A blank name keeps the loaded name. autoDelete cannot
     * be edited here, so the loaded value is carried over and never counts as a change. The
     * database, alarms, list and widgets are updated only when the name or the settings differ.
     */
    private void updateEventInfoIfNeeded() {
        if(TextUtils.isEmpty(eventType)) {
            return;
        }
        String updatedEventName = inputEventName.getText().toString().trim();
        if(TextUtils.isEmpty(updatedEventName)) {
            updatedEventName = eventName;
        }
        final NotificationSettings updatedNotificationSettings =
                new NotificationSettings(eventNotifyDaysBefore1.isChecked(),
                        eventNotifyDaysBefore3.isChecked(),
                        eventNotifyDaysBefore5.isChecked(),
                        eventNotifyDaysBefore7.isChecked(),
                        eventNotifyQuietly.isChecked(),
                        eventNotifyAsImportant.isChecked(),
                        eventNotificationSettings.autoDelete);
        if(!eventName.equals(updatedEventName) ||
                !eventNotificationSettings.equals(updatedNotificationSettings)) {
            Database.updateEvent(eventId, updatedEventName, updatedNotificationSettings.toString());
            // Alarm changes are measured against the settings loaded in onCreate. eventName and
            // eventNotificationSettings are not reassigned, so each later onStop compares with
            // those loaded values again.
            updateEventAlarms(eventNotificationSettings, updatedNotificationSettings);
            contentController.loadEvents();
            App.notifyWidgets(getActivity());
        }
    }

    /**
     * Acts only on lead times whose flag changed. A newly enabled one gets an inexact alarm for
     * that many days before eventDate. A disabled one has its alarm cancelled under the id that
     * makeNotificationId builds from the event id and the day count.
     */
    private void updateEventAlarms(NotificationSettings was, NotificationSettings willBe) {
        if(was.notifyDaysBefore1 != willBe.notifyDaysBefore1) {
            if(willBe.notifyDaysBefore1) {
                Notifier.setInexact(eventId, 1, eventDate, eventIsAnnual);
            } else {
                final long notificationID = Notifier.makeNotificationId(eventId, 1);
                Notifier.cancelAlarm(notificationID, false);
            }
        }
        if(was.notifyDaysBefore3 != willBe.notifyDaysBefore3) {
            if(willBe.notifyDaysBefore3) {
                Notifier.setInexact(eventId, 3, eventDate, eventIsAnnual);
            } else {
                final long notificationID = Notifier.makeNotificationId(eventId, 3);
                Notifier.cancelAlarm(notificationID, false);
            }
        }
        if(was.notifyDaysBefore5 != willBe.notifyDaysBefore5) {
            if(willBe.notifyDaysBefore5) {
                Notifier.setInexact(eventId, 5, eventDate, eventIsAnnual);
            } else {
                final long notificationID = Notifier.makeNotificationId(eventId, 5);
                Notifier.cancelAlarm(notificationID, false);
            }
        }
        if(was.notifyDaysBefore7 != willBe.notifyDaysBefore7) {
            if(willBe.notifyDaysBefore7) {
                Notifier.setInexact(eventId, 7, eventDate, eventIsAnnual);
            } else {
                final long notificationID = Notifier.makeNotificationId(eventId, 7);
                Notifier.cancelAlarm(notificationID, false);
            }
        }
    }

    /**
     * Pulls the linked contact's current data. A non-empty name that differs is put in the name
     * field, where onStop saves it later. A contact photo is saved to a temporary file and moved
     * to the event's image path, the same way as in onActivityResult. Returns without changes when
     * the contact yields nothing.
     */
    private void syncWithContact() {
        final ImportEventsAdapter.ImportEvent importEvent =
                Contacts.syncContact(eventContactId);

        if(importEvent == null) {
            return;
        }

        if(!eventName.equals(importEvent.name) && !Strings.isEmpty(importEvent.name)) {
            inputEventName.setText(importEvent.name);
        }

        boolean isPhotoChanged = false;
        if(importEvent.icon != null) {
            final File photo = FileManager.saveImage(importEvent.icon, true);
            if(photo != null && photo.exists()) {
                FileManager.deleteImageFile(eventId);
                FileManager.renameTempFile(eventId, photo);
                App.getPicasso().invalidate(FileManager.getImageFile(eventId));
                isPhotoChanged = true;
            }
        }

        if(isPhotoChanged) {
            setupEventPhoto();
        }
    }

    /**
     * Changes alpha only for the views in viewsExceptIcon, so the icon stays fully opaque during
     * the fades.
     */
    private void setContentAlpha(final float value) {
        for(View view : viewsExceptIcon) {
            view.setAlpha(value);
        }
    }

    /**
     * Starts the icon at the source icon's place and animates it to its laid-out place.
     * Translation is the source screen position minus the icon's current one. Scale is the source
     * height over the current height, with the pivot at the top-left so that corner lines up; a
     * source height of 48 and a final height of 96 give a scale of 0.5. At the same time the ring
     * grows from 0, the divider widens and the rest fades in, all with one duration and
     * interpolator.
     */
    private void animateAppearance() {
        enterOrientation = getResources().getConfiguration().orientation;
        final Bundle args = getArguments();
        final int iconLeftFrom = args.getInt(Constants.ARG_EVENT_ICON_LEFT);
        final int iconTopFrom = args.getInt(Constants.ARG_EVENT_ICON_TOP);
        final int iconHeightFrom = args.getInt(Constants.ARG_EVENT_ICON_HEIGHT, -1);

        // A missing height means there is no source icon, so the views keep their laid-out state.
        if(iconHeightFrom < 0) {
            return;
        }

        final int[] iconLocationTo = new int[2];
        imageEventPhoto.getLocationOnScreen(iconLocationTo);
        final float translationXFrom = iconLeftFrom - iconLocationTo[0];
        final float translationYFrom = iconTopFrom - iconLocationTo[1];

        final int iconHeightTo = imageEventPhoto.getHeight();
        final float scaleFrom = iconHeightFrom / (iconHeightTo * 1.0f);

        // Read before the reset to 0, so the ring animation ends at the value setupEventInfo
        // chose.
        final int progressTo = timeLeftProgress.getProgress();

        timeLeftProgress.setProgress(0);
        imageEventPhoto.setTranslationX(translationXFrom);
        imageEventPhoto.setTranslationY(translationYFrom);
        imageEventPhoto.setPivotX(0);
        imageEventPhoto.setPivotY(0);
        imageEventPhoto.setScaleX(scaleFrom);
        imageEventPhoto.setScaleY(scaleFrom);

        headerDivider.setScaleX(0f);

        setContentAlpha(0f);

        animatorSet = new AnimatorSet();

        final Animator translationXAnimator =
                ObjectAnimator.ofFloat(imageEventPhoto, View.TRANSLATION_X, translationXFrom, 0);

        final Animator translationYAnimator =
                ObjectAnimator.ofFloat(imageEventPhoto, View.TRANSLATION_Y, translationYFrom, 0);

        final Animator scaleXAnimator =
                ObjectAnimator.ofFloat(imageEventPhoto, View.SCALE_X, scaleFrom, 1f);

        final Animator scaleYAnimator =
                ObjectAnimator.ofFloat(imageEventPhoto, View.SCALE_Y, scaleFrom, 1f);

        final Animator dividerAnimator =
                ObjectAnimator.ofFloat(headerDivider, View.SCALE_X, 0f, 1f);

        final Animator ringProgressAnimator =
                ObjectAnimator.ofInt(timeLeftProgress, "progress", 0, progressTo);

        final ValueAnimator timeAnimator = ValueAnimator.ofFloat(0f, 1f);
        timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                setContentAlpha((Float) animation.getAnimatedValue());
            }
        });

        animatorSet.setDuration(Res.getInt(R.integer.edit_event_transition));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(translationXAnimator, translationYAnimator,
                scaleXAnimator, scaleYAnimator, timeAnimator, ringProgressAnimator, dividerAnimator);
        animatorSet.start();
    }

    private void animateDisappearance() {
        // Back/up is ignored while the entry or a previous exit animation, or the exit fade, is
        // running, so the exit starts only once.
        if((animatorSet != null && animatorSet.isRunning()) || (animator != null && animator.isRunning())) {
            return;
        }

        // With exitOnBack the activity is finished right away, before the animation below starts.
        if(exitOnBack) {
            popBackStack();
        }
        restoreActionBar();

        // The stored icon coordinates belong to the entry orientation. After a rotation they no
        // longer match the layout, so the screen fades instead.
        final int orientation = getResources().getConfiguration().orientation;
        if(enterOrientation != orientation) {
            animateFadeDisappearance();
        } else {
            final Bundle args = getArguments();
            final int iconLeftTo = args.getInt(Constants.ARG_EVENT_ICON_LEFT);
            final int iconTopTo = args.getInt(Constants.ARG_EVENT_ICON_TOP);
            final int iconHeightTo = args.getInt(Constants.ARG_EVENT_ICON_HEIGHT, -1);

            if (iconHeightTo < 0) {
                animateFadeDisappearance();
            } else {
                // The reverse of animateAppearance: the icon goes from its current layout back to
                // the source icon's position and size. Leaving waits for the set's end listener.
                final int[] iconLocationFrom = new int[2];
                imageEventPhoto.getLocationOnScreen(iconLocationFrom);
                final float translationXTo = iconLeftTo - iconLocationFrom[0];
                final float translationYTo = iconTopTo - iconLocationFrom[1];

                final int iconHeightFrom = imageEventPhoto.getHeight();
                final float scaleTo = iconHeightTo / (iconHeightFrom * 1.0f);

                final int progressFrom = timeLeftProgress.getProgress();

                imageEventPhoto.setPivotX(0.0f);
                imageEventPhoto.setPivotY(0.0f);

                animatorSet = new AnimatorSet();

                final Animator translationXAnimator =
                        ObjectAnimator.ofFloat(imageEventPhoto, View.TRANSLATION_X, 0, translationXTo);

                final Animator translationYAnimator =
                        ObjectAnimator.ofFloat(imageEventPhoto, View.TRANSLATION_Y, 0, translationYTo);

                final Animator scaleXAnimator =
                        ObjectAnimator.ofFloat(imageEventPhoto, View.SCALE_X, 1f, scaleTo);

                final Animator scaleYAnimator =
                        ObjectAnimator.ofFloat(imageEventPhoto, View.SCALE_Y, 1f, scaleTo);

                final Animator dividerAnimator =
                        ObjectAnimator.ofFloat(headerDivider, View.SCALE_X, 1f, 0f);

                final Animator ringProgressAnimator =
                        ObjectAnimator.ofInt(timeLeftProgress, "progress", progressFrom, 0);

                final ValueAnimator timeAnimator = ValueAnimator.ofFloat(1f, 0f);
                timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        setContentAlpha((Float) animation.getAnimatedValue());
                    }
                });

                animatorSet.setDuration(Res.getInt(R.integer.edit_event_transition));
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.playTogether(translationXAnimator, translationYAnimator,
                        scaleXAnimator, scaleYAnimator, timeAnimator, ringProgressAnimator, dividerAnimator);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        popBackStack();
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * Fades the whole fragment view out, then leaves. When there is no view, it leaves at once.
     */
    private void animateFadeDisappearance() {
        final View view = getView();
        if(view != null) {
            animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(Res.getInt(R.integer.edit_event_transition));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    popBackStack();
                }
            });
            animator.start();
        } else {
            popBackStack();
        }
    }

    /**
     * Either finishes the host activity or restores the events list and pops this fragment.
     * contentController is checked for null because onAttach sets it only when an activity is
     * present.
     */
    private void popBackStack() {
        if(exitOnBack) {
            getActivity().finish();
        } else {
            if(contentController != null) {
                contentController.restoreEventsList();
            }
            Fragments.popBackStack(getFragmentManager());
        }
    }
}
