/*
 * Runs the add-event screen: the user types a name and picks a type, a date, the annual flag,
 * reminder options and an optional picture, watches a live preview, and then stores the event.
 * Change handlers for the name, the type spinner, the date checkbox and picker, and the annual
 * checkbox each refresh part of the preview from the shared state pickedType, pickedDate and
 * pickedImageFile. Adding writes the event to Database, schedules Notifier for the new id, moves
 * the picked image, and leaves the screen. On Lollipop and later the screen enters by revealing
 * from the FAB and leaves by concealing into it before the back stack is popped; older versions
 * pop at once. The picked date, type, image and panel state survive recreation through
 * onSaveInstanceState and onCreateView.
 */
package app.calrotor.events.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.notification.NotificationSettings;
import app.calrotor.events.notification.Notifier;
import app.calrotor.events.ui.activity.ChooseImageActivity;
import app.calrotor.events.ui.activity.ContentController;
import app.calrotor.events.ui.activity.OnBackPressedListener;
import app.calrotor.events.ui.adapter.EventTypeAdapter;
import app.calrotor.events.util.Animators;
import app.calrotor.events.util.Constants;
import app.calrotor.events.util.Dialogs;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.InputListener;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.Fragments;
import app.calrotor.events.util.common.Res;
import app.calrotor.events.util.common.Toasts;
import app.calrotor.events.util.common.Utils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.squareup.picasso.MemoryPolicy;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own date-picker, spinner and back-press listener, so the activity's back key and the
 * picker both route into this fragment's handlers.
 */
public class AddEventFragment extends Fragment implements Dialogs.DatePickerListener,
        AdapterView.OnItemSelectedListener, OnBackPressedListener {
    /**
     * Every bound field is set in onCreateView and nulled in onDestroyView, so callbacks that can
     * outlive the view, such as animator listeners, must check for null.
     */
    @Bind(R.id.event_preview_container)
    View eventPreviewContainer;
    @Bind(R.id.event_icon)
    ImageView eventPreviewIcon;
    @Bind(R.id.event_name)
    TextView eventPreviewName;
    @Bind(R.id.event_number)
    TextView eventPreviewNumber;
    @Bind(R.id.event_description)
    TextView eventPreviewDescription;
    @Bind(R.id.event_date)
    TextView eventPreviewDate;
    @Bind(R.id.event_caption_time_left)
    TextView eventPreviewCaptionTimeLeft;
    @Bind(R.id.event_caption_time_units)
    TextView eventPreviewCaptionTimeUnits;
    @Bind(R.id.event_time_left)
    TextView eventPreviewTimeLeft;
    @Bind(R.id.input_event_name)
    EditText inputEventName;
    @Bind(R.id.event_date_checkbox)
    CheckBox eventDateCheckBox;
    @Bind(R.id.event_is_annual)
    CheckBox eventIsAnnualCheckBox;
    @Bind(R.id.event_auto_delete)
    CheckBox eventAutoDeleteCheckBox;
    @Bind(R.id.event_type)
    Spinner eventType;
    @Bind(R.id.event_notify_1_day_before)
    CheckBox eventNotifyDaysBefore1;
    @Bind(R.id.event_notify_3_day_before)
    CheckBox eventNotifyDaysBefore3;
    @Bind(R.id.event_notify_5_day_before)
    CheckBox eventNotifyDaysBefore5;
    @Bind(R.id.event_notify_7_day_before)
    CheckBox eventNotifyDaysBefore7;
    @Bind(R.id.event_notify_quietly_switch)
    SwitchCompat eventNotifyQuietly;
    @Bind(R.id.event_notify_important_switch)
    SwitchCompat eventNotifyAsImportant;
    @Bind(R.id.reveal)
    View revealView;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.event_notification_settings_container)
    LinearLayout notificationSettingsContainer;
    @Bind(R.id.event_notification_settings_expand_button)
    TextView eventNotificationSettingsExpandButton;
    @Bind(R.id.event_notification_settings_expand_icon)
    ImageView eventNotificationSettingsExpandIcon;

    /**
     * Set in onAttach when the host activity exists; animateDisappearance asks it to reload events
     * before leaving.
     */
    private ContentController contentController;
    /**
     * Created lazily on the first use and then reused, with only its future-date flag changed per
     * call.
     */
    private Dialogs.DatePickerDialog datePickerDialog;
    /**
     * Height animation of the auto-delete checkbox; onStop cancels it if it is still running.
     */
    private Animator animator;
    /**
     * Shared by the appear and disappear transitions; animateDisappearance returns early while it
     * runs, so a back press during the reveal is ignored.
     */
    private AnimatorSet animatorSet;
    /**
     * Kept so a tap during an expand or collapse can end it first and read the final expanded
     * flag.
     */
    private AnimatorSet notificationSettingsAnimator;
    /**
     * Always passed through Events.validate before it is stored; it drives the icon, description,
     * input type and the annual rule.
     */
    private String pickedType;
    /**
     * Spinner index applied with setSelection in onCreateView; it is updated from the spinner in
     * onItemSelected.
     */
    private int pickedTypePosition;
    /**
     * Epoch millis of the chosen day at 00:00:01 local time, as set by setEventDateForToday and
     * onDatePicked.
     */
    private long pickedDate;
    private int colorPrimaryText;
    private int colorSecondaryText;
    /**
     * Full height measured after the first layout; it is the target of expand, and collapse
     * restores the layout height to it when done.
     */
    private int notificationSettingsContainerHeight;
    private String notificationSettingsExpandText;
    private String notificationSettingsCollapseText;
    /**
     * Flipped only in the animators' end listeners, so it shows the state after the last finished
     * animation.
     */
    private boolean isNotificationSettingsExpanded = false;
    /**
     * Image chosen in ChooseImageActivity; addEvent renames it for the new event id, and it is
     * used only while the file exists.
     */
    private File pickedImageFile;

    public AddEventFragment() {
        //Required empty public constructor
    }

    /**
     * ARG_REVEAL makes the first onCreateView play the reveal animation; onCreateView removes the
     * flag afterwards.
     */
    public static AddEventFragment newInstance() {
        AddEventFragment fragment = new AddEventFragment();
        Bundle args = new Bundle(1);
        args.putBoolean(Constants.ARG_REVEAL, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        colorPrimaryText = Res.getColor(R.color.black_primary_text);
        colorSecondaryText = Res.getColor(R.color.black_secondary_text);
        notificationSettingsExpandText = Res.getString(R.string.caption_show_notification_settings);
        notificationSettingsCollapseText = Res.getString(R.string.caption_hide_notification_settings);
    }

    /**
     * Fails the attach with a clear message when the host does not implement ContentController.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        if (activity != null) {
            try {
                contentController = (ContentController) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.getClass().getSimpleName() +
                        " must implement " + ContentController.class);
            }
        }
    }

    /**
     * Inflates and binds the layout, then either seeds defaults (first creation) or reads the
     * saved state, and then builds the preview and spinner from that state.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_event, container, false);
        ButterKnife.bind(this, view);
        prepareActionBar();

        // A fresh screen starts on today's date, the generic event type and the reminder defaults
        // stored in Prefs.
        if (savedInstanceState == null) {
            setEventDateForToday();
            // The position and the type must agree: index 3 of Events.getEventTypes() is expected
            // to be "ev". Change both together.
            pickedTypePosition = 3;// "ev"
            pickedType = Events.Type.EVENT;
            // The checkbox listener is already bound, so if this changes the box's state,
            // onEventDateCheck(true) runs and resets the date to today again while refreshing the
            // preview.
            eventDateCheckBox.setChecked(true);
            eventNotifyDaysBefore1.setChecked(Prefs.isNotificationSettingsDefaultsDaysBefore1());
            eventNotifyDaysBefore3.setChecked(Prefs.isNotificationSettingsDefaultsDaysBefore3());
            eventNotifyDaysBefore5.setChecked(Prefs.isNotificationSettingsDefaultsDaysBefore5());
            eventNotifyDaysBefore7.setChecked(Prefs.isNotificationSettingsDefaultsDaysBefore7());
            eventNotifyQuietly.setChecked(Prefs.isNotificationSettingsDefaultsQuiet());
            eventNotifyAsImportant.setChecked(Prefs.isNotificationSettingsDefaultsImportant());
        } else {
            // A missing key gives 0, the epoch, as the date.
            pickedDate = savedInstanceState.getLong(Constants.STATE_DATE, 0);
            pickedType = Events.validate(savedInstanceState.getString(Constants.STATE_EVENT_TYPE, Events.Type.EVENT));
            isNotificationSettingsExpanded = savedInstanceState.getBoolean(Constants.STATE_IS_NOTIFICATION_SETTINGS_EXPANDED, false);
            // onSaveInstanceState stores the image only when the file existed, so a null here
            // means there was no usable picture.
            Uri image = savedInstanceState.getParcelable(Constants.STATE_IMAGE_FILE);
            if (image != null) {
                pickedImageFile = new File(image.getPath());
            }
        }

        // Input type depends on the type, so it is set before the user types and again on each
        // type change.
        inputEventName.setInputType(Events.getProperEventNameInputType(pickedType));
        setupEventPreview();
        // Non-event types force the annual box on and lock it before the user can interact.
        setupIsAnnual();

        // Each edit of the name refreshes only the name part of the preview and highlights it.
        inputEventName.addTextChangedListener(new InputListener() {
            @Override
            public void afterTextChanged(Editable s) {
                onEventNameChanged();
            }
        });

        EventTypeAdapter adapter = new EventTypeAdapter(getActivity(), Events.getEventTypes());
        eventType.setAdapter(adapter);
        eventType.setSelection(pickedTypePosition);
        eventType.setOnItemSelectedListener(this);

        Bundle args = getArguments();
        // The reveal needs Lollipop; removing the flag from the fragment's own arguments keeps a
        // recreated view from playing it again.
        if (args != null && args.getBoolean(Constants.ARG_REVEAL) && Utils.hasLollipop()) {
            args.remove(Constants.ARG_REVEAL);
            // Waiting for pre-draw gives the root view its size, which the circular reveal needs.
            Utils.doOnPreDraw(view, true, new Runnable() {
                @Override
                public void run() {
                    animateAppearance();
                }
            });
        }

        // Button text and arrow are set to match the saved panel state with no animation.
        if (isNotificationSettingsExpanded) {
            eventNotificationSettingsExpandButton.setText(notificationSettingsCollapseText);
            eventNotificationSettingsExpandIcon.setImageResource(R.drawable.ic_expand_less_grey600);
        } else {
            eventNotificationSettingsExpandButton.setText(notificationSettingsExpandText);
            eventNotificationSettingsExpandIcon.setImageResource(R.drawable.ic_expand_more_grey600);
        }

        // Height is read after layout while the container is still shown, and only then hidden;
        // hiding first would leave no real height to expand to.
        Utils.doAfterLayout(notificationSettingsContainer, new Runnable() {
            @Override
            public void run() {
                notificationSettingsContainerHeight = notificationSettingsContainer.getHeight();
                if (!isNotificationSettingsExpanded) {
                    notificationSettingsContainer.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * The reveal and the auto-delete animators are canceled, but the panel animator is ended so
     * its end listener still applies the final expanded flag, visibility and height.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        if (notificationSettingsAnimator != null && notificationSettingsAnimator.isRunning()) {
            notificationSettingsAnimator.end();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls all bound fields; the null checks in animator callbacks rely on this.
        ButterKnife.unbind(this);
    }

    /**
     * Only the picked values are saved; the form widgets keep their own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Constants.STATE_DATE, pickedDate);
        outState.putString(Constants.STATE_EVENT_TYPE, pickedType);
        outState.putBoolean(Constants.STATE_IS_NOTIFICATION_SETTINGS_EXPANDED, isNotificationSettingsExpanded);
        // A picked file that has since vanished is dropped rather than saved.
        if (pickedImageFile != null && pickedImageFile.exists()) {
            outState.putParcelable(Constants.STATE_IMAGE_FILE, Uri.fromFile(pickedImageFile));
        }
    }

    /**
     * Add photo and add event show only while the database holds fewer than 6 events; with 6 ids
     * both are hidden. All other menu items are hidden on this screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        List<Integer> ids = Database.getEventsIds();
        boolean canAddEvent = ids.size() < 6;
        MenuItem menuAddPhoto = menu.findItem(R.id.action_add_photo);
        menuAddPhoto.setVisible(canAddEvent);
        MenuItem menuViewContact = menu.findItem(R.id.action_view_contact);
        menuViewContact.setVisible(false);
        MenuItem menuAddEvent = menu.findItem(R.id.action_add_event);
        menuAddEvent.setVisible(canAddEvent);
        MenuItem menuListToGrid = menu.findItem(R.id.action_list_to_grid);
        menuListToGrid.setVisible(false);
        MenuItem menuSyncContact = menu.findItem(R.id.action_sync_contact);
        menuSyncContact.setVisible(false);
        MenuItem menuDeleteEvent = menu.findItem(R.id.action_delete);
        menuDeleteEvent.setVisible(false);
        MenuItem menuImport = menu.findItem(R.id.action_import);
        menuImport.setVisible(false);
        MenuItem menuSettings = menu.findItem(R.id.action_settings);
        menuSettings.setVisible(false);
    }

    /**
     * Up, add photo and add event are handled here; any other item goes to the superclass, which
     * supplies the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before the exit animation starts, so it does not stay
                // over the closing screen.
                Utils.hideKeyboard(inputEventName);
                animateDisappearance();
                break;
            case R.id.action_add_photo:
                ChooseImageActivity.launchForResult(this);
                break;
            case R.id.action_add_event:
                addEvent();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Only a successful image pick is handled; it replaces any earlier picture and reloads the
     * preview icon.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_CODE_CHOOSE_IMAGE:
                    if (data != null && data.hasExtra(Constants.ARG_IMAGE_FILE)) {
                        Uri uri = data.getParcelableExtra(Constants.ARG_IMAGE_FILE);
                        if (uri != null) {
                            pickedImageFile = new File(uri.getPath());
                            loadPickedImage();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Checking the box means "today"; unchecking opens the picker. Future dates are allowed only
     * for the generic event type when it is not annual. If the picker is canceled, onCanceled
     * checks the box again.
     */
    @OnCheckedChanged(R.id.event_date_checkbox)
    public void onEventDateCheck(boolean isChecked) {
        if (isChecked) {
            setEventDateForToday();
            onEventDateChanged();
        } else {
            boolean canBeInFuture = Events.Type.EVENT.equals(pickedType) && !eventIsAnnualCheckBox.isChecked();
            Dialogs.show(getDatePickerDialog(canBeInFuture), getChildFragmentManager(), null);
        }
    }

    /**
     * The date preview is refreshed first because the annual flag changes the status, the number
     * and which reminders are available. After that, the auto-delete option is hidden for annual
     * events and shown for one-off events.
     */
    @OnCheckedChanged(R.id.event_is_annual)
    public void onEventAnnualChange(boolean isChecked) {
        onEventDateChanged();
        if (isChecked) {
            hideAutoDeleteCheckBox();
        } else {
            showAutoDeleteCheckBox();
        }
    }

    /**
     * Ending a running animation first fires its end listener, which updates
     * isNotificationSettingsExpanded, so the toggle below reads the final state instead of a stale
     * one.
     */
    @OnClick(R.id.event_notification_settings_expand_button)
    public void onNotificationSwitchChange() {
        if (notificationSettingsAnimator != null && notificationSettingsAnimator.isRunning()) {
            notificationSettingsAnimator.end();
        }
        if (isNotificationSettingsExpanded) {
            collapseNotificationSettings();
        } else {
            expandNotificationSettings();
        }
    }

    /**
     * Reads the selection from the spinner itself rather than from the callback arguments, then
     * refreshes the type-dependent preview.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        pickedTypePosition = eventType.getSelectedItemPosition();
        pickedType = Events.validate((String) eventType.getSelectedItem());
        onEventTypeChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Do nothing
    }

    /**
     * Month is 0-based as in Calendar. The time is set to 00:00:01, as in setEventDateForToday, so
     * that future checks and duplicate checks compare like with like; for example, picking day 5,
     * month 0, year 2020 stores midnight plus one second of that day.
     */
    @Override
    public void onDatePicked(int dayOfMonth, int month, int year) {
        Calendar calendar = App.getCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        pickedDate = calendar.getTimeInMillis();
        onEventDateChanged();
    }

    /**
     * Checking the box again fires onEventDateCheck(true), so canceling the picker resets the date
     * to today.
     */
    @Override
    public void onCanceled() {
        eventDateCheckBox.setChecked(true);
    }

    /**
     * The passed backAction is not run; leaving goes through the exit animation and the back-stack
     * pop.
     */
    @Override
    public void onBackPressed(Runnable backAction) {
        animateDisappearance();
    }

    /**
     * Sets the back arrow and this screen's title; restoreActionBar undoes both on exit.
     */
    private void prepareActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_add_event);
        }
    }

    private void restoreActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.app_name);
        }
    }

    /**
     * Builds the whole preview from the current state: the picked image if its file exists,
     * otherwise the grey type icon, with all texts in the secondary color.
     */
    private void setupEventPreview() {
        if (pickedImageFile != null && pickedImageFile.exists()) {
            loadPickedImage();
        } else {
            eventPreviewIcon.setImageDrawable(Events.getEventSmallGreyIcon(pickedType));
        }
        eventPreviewName.setTextColor(colorSecondaryText);
        eventPreviewNumber.setTextColor(colorSecondaryText);
        eventPreviewDate.setTextColor(colorSecondaryText);
        eventPreviewDescription.setTextColor(colorSecondaryText);
        eventPreviewTimeLeft.setTextColor(colorSecondaryText);
        eventPreviewName.setText(Res.getString(R.string.hint_input_event_name));
        eventPreviewDate.setText(Strings.formatDate(pickedDate));
        eventPreviewDescription.setText(Events.getEventDescription(pickedType));
        eventPreviewCaptionTimeLeft.setText(Res.getString(R.string.caption_time_left_variant_1));
        setupEventNumber();
        // Status depends on the date and the annual flag, and it feeds both the time-left caption
        // and the count.
        int status = Events.getStatus(pickedDate, eventIsAnnualCheckBox.isChecked());
        eventPreviewCaptionTimeLeft.setText(Events.getTimeLeftString(inputEventName.getText().toString(), status));
        Events.setupTimeLeft(pickedDate, status, eventPreviewTimeLeft, eventPreviewCaptionTimeUnits);
    }

    private void setupEventNumber() {
        Events.setupEventNumber(pickedDate, eventIsAnnualCheckBox.isChecked(),
                pickedType, eventPreviewNumber, eventPreviewDescription);
    }

    /**
     * Only the generic event type may be one-off; any other type is forced to annual and locked.
     * setChecked(true) here fires onEventAnnualChange if the box was unchecked.
     */
    private void setupIsAnnual() {
        if (Events.Type.EVENT.equals(pickedType)) {
            eventIsAnnualCheckBox.setEnabled(true);
        } else {
            eventIsAnnualCheckBox.setEnabled(false);
            eventIsAnnualCheckBox.setChecked(true);
        }
    }

    /**
     * Highlights one preview group in the primary color and dims the rest. The date group covers
     * the number, the date and the time left, so passing eventPreviewDate lights all three of
     * them.
     */
    private void highlightPreview(View view) {
        eventPreviewName.setTextColor(eventPreviewName == view ? colorPrimaryText : colorSecondaryText);
        eventPreviewDescription.setTextColor(eventPreviewDescription == view ? colorPrimaryText : colorSecondaryText);
        eventPreviewNumber.setTextColor(eventPreviewDate == view ? colorPrimaryText : colorSecondaryText);
        eventPreviewDate.setTextColor(eventPreviewDate == view ? colorPrimaryText : colorSecondaryText);
        eventPreviewTimeLeft.setTextColor(eventPreviewDate == view ? colorPrimaryText : colorSecondaryText);
    }

    /**
     * The grey icon is restored only when no picked image file exists; the name falls back to the
     * hint text when the field is empty.
     */
    private void onEventNameChanged() {
        highlightPreview(eventPreviewName);
        if (pickedImageFile == null || (pickedImageFile != null && !pickedImageFile.exists())) {
            eventPreviewIcon.setImageDrawable(Events.getEventSmallGreyIcon(pickedType));
        }
        String eventName = inputEventName.getText().toString();
        if (TextUtils.isEmpty(eventName)) {
            eventName = Res.getString(R.string.hint_input_event_name);
        }
        eventPreviewName.setText(eventName);
    }

    /**
     * Besides the preview, enables each reminder checkbox only when Events.isDateAvailable accepts
     * that many days (1, 3, 5 or 7) before the date.
     */
    private void onEventDateChanged() {
        highlightPreview(eventPreviewDate);
        if (pickedImageFile == null || (pickedImageFile != null && !pickedImageFile.exists())) {
            eventPreviewIcon.setImageDrawable(Events.getEventSmallGreyIcon(pickedType));
        }
        eventPreviewDate.setText(Strings.formatDate(pickedDate));
        boolean eventIsAnnual = eventIsAnnualCheckBox.isChecked();
        setupEventNumber();
        int status = Events.getStatus(pickedDate, eventIsAnnual);
        eventPreviewCaptionTimeLeft.setText(Events.getTimeLeftString(inputEventName.getText().toString(), status));
        Events.setupTimeLeft(pickedDate, status, eventPreviewTimeLeft, eventPreviewCaptionTimeUnits);
        eventNotifyDaysBefore1.setEnabled(Events.isDateAvailable(pickedDate, 1, eventIsAnnual));
        eventNotifyDaysBefore3.setEnabled(Events.isDateAvailable(pickedDate, 3, eventIsAnnual));
        eventNotifyDaysBefore5.setEnabled(Events.isDateAvailable(pickedDate, 5, eventIsAnnual));
        eventNotifyDaysBefore7.setEnabled(Events.isDateAvailable(pickedDate, 7, eventIsAnnual));
    }

    /**
     * Non-event types cannot lie in the future. While a custom date is set the date box is
     * unchecked, so checking it here fires onEventDateCheck(true) and resets the date to today.
     * For example, a date of tomorrow is later than today at 00:00:01, so it is reset and a toast
     * explains why.
     */
    private void onEventTypeChanged() {
        highlightPreview(eventPreviewDescription);
        eventPreviewDescription.setText(Events.getEventDescription(pickedType));
        inputEventName.setInputType(Events.getProperEventNameInputType(pickedType));
        if (!Events.Type.EVENT.equals(pickedType)) {
            Calendar calendar = App.getCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);
            calendar.set(Calendar.MILLISECOND, 0);
            long now = calendar.getTimeInMillis();
            if (pickedDate > now) {
                eventDateCheckBox.setChecked(true);
                Toasts.showLong(R.string.toast_event_date_cannot_be_in_future);
            }
        }
        setupEventNumber();
        setupIsAnnual();
        // Uses the colored type icon here, unlike the grey one that the other handlers set.
        if (pickedImageFile == null || (pickedImageFile != null && !pickedImageFile.exists())) {
            eventPreviewIcon.setImageDrawable(Events.getEventSmallIcon(pickedType));
        }
    }

    /**
     * Rejects an empty name or type and exact duplicates of type, name and date. It then inserts
     * the event, and the new id is needed before the reminders can be scheduled and the picked
     * image renamed. Finally it refreshes widgets and leaves the screen.
     */
    private void addEvent() {
        String eventName = inputEventName.getText().toString();
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(pickedType)) {
            Toasts.showLong(R.string.toast_event_not_added);
            return;
        }
        boolean hasSuchEvent = Database.hasEvent(pickedType, eventName, pickedDate);
        if (hasSuchEvent) {
            Toasts.showLong(Res.getString(R.string.toast_event_already_exists, eventName));
            return;
        }
        NotificationSettings notificationSettings = new NotificationSettings(
                eventNotifyDaysBefore1.isChecked(),
                eventNotifyDaysBefore3.isChecked(),
                eventNotifyDaysBefore5.isChecked(),
                eventNotifyDaysBefore7.isChecked(),
                eventNotifyQuietly.isChecked(),
                eventNotifyAsImportant.isChecked(),
                eventAutoDeleteCheckBox.isChecked());
        Uri newEvent = Database.addEvent(pickedType, eventName,pickedDate,
                eventIsAnnualCheckBox.isChecked(), notificationSettings.toString());
        // The new row's id is the last segment of the returned URI, narrowed to int for Notifier
        // and FileManager.
        int eventId = (int)ContentUris.parseId(newEvent);
        Notifier.set(eventId);
        if (pickedImageFile != null && pickedImageFile.exists()) {
            FileManager.renameTempFile(eventId, pickedImageFile);
        }
        Utils.hideKeyboard(inputEventName);
        Toasts.showShort(R.string.toast_event_added);
        App.notifyWidgets(getActivity());
        animateDisappearance();
    }

    /**
     * Today at 00:00:01 local time; onEventTypeChanged builds the same instant for its future
     * check.
     */
    private void setEventDateForToday() {
        Calendar calendar = App.getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        pickedDate = calendar.getTimeInMillis();
    }

    /**
     * Returns the one shared dialog, updating only whether it allows future dates.
     */
    private Dialogs.DatePickerDialog getDatePickerDialog(boolean canBeInFuture) {
        if (datePickerDialog == null) {
            datePickerDialog = Dialogs.DatePickerDialog.get();
            datePickerDialog.setDatePickerListener(this);
        }
        datePickerDialog.setCanBeInFuture(canBeInFuture);
        return datePickerDialog;
    }

    /**
     * NO_CACHE makes a newly picked file at the same path load again instead of showing the cached
     * bitmap; fit scales it to the icon view.
     */
    private void loadPickedImage() {
        App.getPicasso().load(pickedImageFile).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(eventPreviewIcon);
    }

    //Transitions
    private void animateAppearance() {
        // The screen grows out of the FAB while the overlay fades from 1 to 0; the overlay is
        // shown only for the duration of the animation.
        View view = getView();
        if (view != null) {
            animatorSet = new AnimatorSet();
            Animator reveal = Animators.revealFromFab(getActivity(), view, 0, null, null);
            Animator alpha = Animators.alpha(revealView, 1f, 0f, 0, null, null);
            animatorSet.playTogether(reveal, alpha);
            animatorSet.setDuration(Res.getInt(R.integer.reveal_from_fab));
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    revealView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    revealView.setVisibility(View.GONE);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Ignores calls while a transition runs, so repeated back presses start one exit. Events are
     * reloaded before the conceal so the list is current when it shows again.
     */
    private void animateDisappearance() {
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        restoreActionBar();
        if (Utils.hasLollipop()) {
            if (contentController != null) {
                contentController.loadEvents();
            }
            final View view = getView();
            if (view != null) {
                animatorSet = new AnimatorSet();
                Animator reveal = Animators.concealIntoFab(getActivity(), view, 0, null, null);
                Animator alpha = Animators.alpha(revealView, 0f, 1f, 0, null, null);
                animatorSet.playTogether(reveal, alpha);
                animatorSet.setDuration(Res.getInt(R.integer.reveal_from_fab));
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    // Cancel is followed by onAnimationEnd, so this flag keeps an exit canceled in
                    // onStop from popping the back stack.
                    boolean isCanceled = false;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        revealView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCanceled = true;
                        revealView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isCanceled) {
                            // Hiding the root keeps the concealed view from flashing back before
                            // the pop takes effect.
                            view.setAlpha(0f);
                            revealView.setVisibility(View.GONE);
                            Fragments.popBackStack(getFragmentManager());
                        }
                    }
                });
                animatorSet.start();
            }
        } else {
            Fragments.popBackStack(getFragmentManager());
        }
    }

    /**
     * The arrow turns 180 degrees while the panel height shrinks to 0. At the end, the real height
     * is restored, the panel is hidden, the rotation is reset to 0 and the drawable is swapped, so
     * the arrow looks the same but starts the next toggle from a rotation of 0.
     */
    private void collapseNotificationSettings() {
        float rotationFrom = eventNotificationSettingsExpandIcon.getRotation();
        float rotationTo = rotationFrom + 180.0f;
        Animator expandIconAnimator = ObjectAnimator.ofFloat(eventNotificationSettingsExpandIcon, View.ROTATION, rotationFrom, rotationTo);
        Animator expandContainerAnimator = animateHeightWithScroll(notificationSettingsContainer, notificationSettingsContainerHeight, 0, true);
        notificationSettingsAnimator = new AnimatorSet();
        notificationSettingsAnimator.setDuration(Res.getInt(R.integer.notification_settings_container));
        notificationSettingsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (notificationSettingsContainer != null) {
                    isNotificationSettingsExpanded = false;
                    notificationSettingsContainer.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = notificationSettingsContainer.getLayoutParams();
                    params.height = notificationSettingsContainerHeight;
                    notificationSettingsContainer.setLayoutParams(params);
                    eventNotificationSettingsExpandButton.setText(notificationSettingsExpandText);
                    eventNotificationSettingsExpandIcon.setRotation(0.0f);
                    eventNotificationSettingsExpandIcon.setImageResource(R.drawable.ic_expand_more_grey600);
                }
            }
        });
        notificationSettingsAnimator.playTogether(expandContainerAnimator, expandIconAnimator);
        notificationSettingsAnimator.start();
    }

    /**
     * The start listener puts the panel at height 0 and shows it, and the animation then grows it
     * to the measured height while the arrow turns -180 degrees. The end listener swaps the
     * drawable and resets the rotation.
     */
    private void expandNotificationSettings() {
        float rotationFrom = eventNotificationSettingsExpandIcon.getRotation();
        float rotationTo = rotationFrom - 180.0f;
        Animator expandIconAnimator = ObjectAnimator.ofFloat(eventNotificationSettingsExpandIcon, View.ROTATION, rotationFrom, rotationTo);
        Animator expandContainerAnimator = animateHeightWithScroll(notificationSettingsContainer, 0, notificationSettingsContainerHeight, true);
        notificationSettingsAnimator = new AnimatorSet();
        notificationSettingsAnimator.setDuration(Res.getInt(R.integer.notification_settings_container));
        notificationSettingsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (notificationSettingsContainer != null) {
                    ViewGroup.LayoutParams params = notificationSettingsContainer.getLayoutParams();
                    params.height = 0;
                    notificationSettingsContainer.setLayoutParams(params);
                    notificationSettingsContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (eventNotificationSettingsExpandButton != null) {
                    isNotificationSettingsExpanded = true;
                    eventNotificationSettingsExpandButton.setText(notificationSettingsCollapseText);
                    eventNotificationSettingsExpandIcon.setRotation(0.0f);
                    eventNotificationSettingsExpandIcon.setImageResource(R.drawable.ic_expand_less_grey600);
                }
            }
        });
        notificationSettingsAnimator.playTogether(expandContainerAnimator, expandIconAnimator);
        notificationSettingsAnimator.start();
    }

    /**
     * Runs only when the box is hidden; it starts at height 0 and grows to one single-line row.
     */
    private void showAutoDeleteCheckBox() {
        if (eventAutoDeleteCheckBox.getVisibility() != View.VISIBLE) {
            final int height = Res.getDimensionPixelSize(R.dimen.row_height_text_single_line);
            animator = animateHeightWithScroll(eventAutoDeleteCheckBox, 0, height, false);
            animator.setDuration(Res.getInt(R.integer.auto_delete_checkbox));
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewGroup.LayoutParams params = eventAutoDeleteCheckBox.getLayoutParams();
                    params.height = 0;
                    eventAutoDeleteCheckBox.setLayoutParams(params);
                    eventAutoDeleteCheckBox.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    /**
     * Runs only when the box is shown. After shrinking it, the box is hidden and its layout height
     * is put back to one row.
     */
    private void hideAutoDeleteCheckBox() {
        if (eventAutoDeleteCheckBox.getVisibility() == View.VISIBLE) {
            final int height = Res.getDimensionPixelSize(R.dimen.row_height_text_single_line);
            animator = animateHeightWithScroll(eventAutoDeleteCheckBox, height,0, false);
            animator.setDuration(Res.getInt(R.integer.auto_delete_checkbox));
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    eventAutoDeleteCheckBox.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = eventAutoDeleteCheckBox.getLayoutParams();
                    params.height = height;
                    eventAutoDeleteCheckBox.setLayoutParams(params);
                }
            });
            animator.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Animator animateHeightWithScroll(final View view, final int from, final int to, final boolean withScroll) {
        ValueAnimator animator = TimeAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The height at the previous frame.
            int previousValue = from;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view == null || scrollView == null) {
                    return;
                }
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = value;
                view.setLayoutParams(params);
                // Scrolls by the change since the last frame, so the total scroll equals the height
                // gained. Frames at 10, 30 and 60 px scroll 60 px in all. Only expansions scroll.
                if (withScroll && from < to) {
                    scrollView.scrollBy(0, value - previousValue);
                    previousValue = value;
                }
            }
        });
        // fast_out_slow_in exists only on Lollipop and later; older versions use an
        // accelerate-decelerate curve.
        if (Utils.hasLollipop()) {
            animator.setInterpolator(AnimationUtils
                    .loadInterpolator(view.getContext(), android.R.interpolator.fast_out_slow_in));
        } else {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        return animator;
    }
}
