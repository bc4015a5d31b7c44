/*
 * Lists device contacts whose birthdays are not yet stored as events and imports the ones the user
 * selects. On resume it either runs the contacts permission flow or starts a thread that loads
 * contacts and removes those already linked to a stored birthday event. That thread posts the
 * result to the UI thread, which hands it to the adapter and switches between the list and the
 * empty view. Import runs on another thread: it saves icons, inserts events with default
 * notification settings, links contacts, then finishes with RESULT_OK.
 */
package app.calrotor.events.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.database.Tables;
import app.calrotor.events.notification.NotificationSettings;
import app.calrotor.events.ui.adapter.ImportEventsAdapter;
import app.calrotor.events.util.Contacts;
import app.calrotor.events.util.Dialogs;
import app.calrotor.events.util.Events;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.Strings;
import app.calrotor.events.util.common.PermissionUtil;
import app.calrotor.events.util.common.Res;
import app.calrotor.events.util.common.Toasts;
import app.calrotor.events.util.common.Utils;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;
import java.util.List;

public class ImportEventsFragment extends Fragment {

  public static ImportEventsFragment newInstance() {
    return new ImportEventsFragment();
  }

  @Bind(R.id.recycler_view) RecyclerView recyclerView;
  @Bind(R.id.empty_view) TextView emptyView;
  @Bind(R.id.lack_permission_view) TextView lackPermissionView;

  /**
   * Null until the background load finishes. The adapter is created with this null value and gets
   * the list later through setImportEvents.
   */
  private List<ImportEventsAdapter.ImportEvent> contactsBirthdays;
  private ImportEventsAdapter adapter;
  /**
   * Flipped by the select-all menu item; it is not saved, so it starts false whenever the fragment
   * is created.
   */
  private boolean isAllEventsSelected = false;

  /**
   * Set in onCreateOptionsMenu, which must have run before selectAll uses it.
   */
  private MenuItem menuSelectAll;
  private Snackbar permissionsSnackBar;
  private boolean isPermissionsDialogShowing;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if (savedInstanceState != null) {
      isPermissionsDialogShowing = savedInstanceState.getBoolean("state_is_permissions_dialog_showing");
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_import, container, false);
    ButterKnife.bind(this, fragmentView);
    this.prepareActionBar();
    this.prepareRecyclerView();
    // Runs before any data is loaded, so with a null list the first layout shows the empty view.
    this.setupImportContactsBirthdaysList();
    // The lock icon is tinted to the disabled text colour and placed above the no-permission text.
    // The relative compound-drawable setter needs API 17, which the TargetApi annotation covers.
    if (Utils.hasMarshmallow()) {
      Drawable icon = Res.getDrawable(R.drawable.ic_lock_white_36dp);
      DrawableCompat.wrap(icon);
      DrawableCompat.setTint(icon, Res.getColor(R.color.black_disabled_text));
      DrawableCompat.unwrap(icon);
      lackPermissionView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null);
    }
    return fragmentView;
  }

  @Override public void onResume() {
    super.onResume();
    // Every resume reloads the list, so coming back after access was granted shows contacts
    // without restarting the screen.
    if (Utils.hasMarshmallow() && !PermissionUtil.hasContactsPermission()) {
      this.requestContactsPermissionIfNeeded();
    } else {
      this.prepareContactsBirthdaysList();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("state_is_permissions_dialog_showing", isPermissionsDialogShowing);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_import, menu);
    menuSelectAll = menu.findItem(R.id.action_select_all);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Starts as handled; only unknown items fall through to the superclass.
    boolean consumed = true;

    switch (item.getItemId()) {
      case android.R.id.home: {
        getActivity().finish();
        break;
      }
      case R.id.action_select_all: {
        this.selectAll();
        break;
      }
      case R.id.action_import:{
        this.importContactsBirthdays();
      }
      break;
      default: {
        consumed = super.onOptionsItemSelected(item);
      }
    }

    return consumed;
  }

  private void prepareActionBar() {
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      // toolbar appearance
      actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.action_import);
      actionBar.setSubtitle(R.string.caption_contacts_birthdays);
    }
  }

  private void prepareRecyclerView() {
    // create layout manager
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

    // configure recycler view
    recyclerView.setLayoutManager(layoutManager);
    adapter = new ImportEventsAdapter(contactsBirthdays);
    recyclerView.setAdapter(adapter);
  }

  private void prepareContactsBirthdaysList() {
    Runnable task = new Runnable() {
      @Override public void run() {
        // Entries are removed from this list below, so it must be mutable.
        final List<ImportEventsAdapter.ImportEvent> contacts = Contacts.importWithBirthdays();
        if (!contacts.isEmpty()) {
          // drop contacts whose birthdays are already stored as events
          Cursor events = Database.getEvents(Events.Type.BIRTHDAY);
          if (events != null) {
            // For each stored birthday event, the linked contact id and lookup key are rebuilt
            // into an ImportEvent and removed from the list. The match relies on ImportEvent's
            // equals, and an event without contact info removes nothing.
            while (events.moveToNext()) {
              int eventId = events.getInt(Tables.Events.INDEX_ID);
              Cursor contactsInfo = Database.getContactInfo(eventId);
              if (contactsInfo != null) {
                if (contactsInfo.moveToFirst()) {
                  ImportEventsAdapter.ImportEvent importEvent = new ImportEventsAdapter.ImportEvent();
                  importEvent.contactId = contactsInfo.getInt(Tables.ContactInfo.INDEX_CONTACT_ID);
                  importEvent.contactLookupKey = contactsInfo.getString(Tables.ContactInfo.INDEX_CONTACT_LOOKUP_KEY);
                  if (contacts.contains(importEvent)) {
                    contacts.remove(importEvent);
                  }
                }
                contactsInfo.close();
              }
            }
            events.close();
          }
          // Only the UI thread may touch the adapter and views, so the filtered list is handed
          // over there. An empty contacts list posts nothing, and the screen keeps what it showed
          // before.
          Utils.runOnUiThread(new Runnable() {
            @Override public void run() {
              contactsBirthdays = contacts;
              ImportEventsFragment.this.setupImportContactsBirthdaysList();
            }
          });
        }
      }
    };
    Thread thread = new Thread(task);
    thread.start();
  }

  private void selectAll() {
    // Each call flips the flag and applies it to every item through the adapter.
    isAllEventsSelected = !isAllEventsSelected;
    adapter.setEventsSelected(isAllEventsSelected);
    if (isAllEventsSelected) {
      menuSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_white);
    } else {
      menuSelectAll.setIcon(R.drawable.ic_check_box_white);
    }
  }

  private void setupImportContactsBirthdaysList() {
    // Does nothing until prepareRecyclerView has created the adapter.
    if (adapter != null) {
      adapter.setImportEvents(contactsBirthdays);
      // A null list counts as empty: the empty view is shown and the no-permission view hidden.
      if (contactsBirthdays == null || contactsBirthdays.isEmpty()) {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        lackPermissionView.setVisibility(View.GONE);
      } else {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        lackPermissionView.setVisibility(View.GONE);
      }
    }
  }

  private void importContactsBirthdays() {
    // The progress dialog is shown on the UI thread before the work moves to a background thread.
    Dialogs.show(Dialogs.IndeterminateProgress.get(Res.getString(R.string.caption_saving_process)), getChildFragmentManager(), null);

    Runnable importTask = new Runnable() {
      @Override public void run() {
        final String toastMessage;
        if (adapter != null) {
          List<ImportEventsAdapter.ImportEvent> selected = adapter.getSelectedEvents();
          if (selected != null && !selected.isEmpty()) {
            toastMessage = Res.getString(R.string.toast_import_successful);
            int importedCount = 0;
            for (ImportEventsAdapter.ImportEvent importEvent : selected) {
              // at most 6 events are imported
              if (importedCount < 6) {
                // The icon goes to a temp file first because the final name uses the event id,
                // which is known only after the insert.
                File tempImageFile = FileManager.saveImage(importEvent.icon, true);
                // Each event gets the default notification choices read from preferences; the last
                // argument is always false here.
                NotificationSettings notificationSettings = new NotificationSettings(
                    Prefs.isNotificationSettingsDefaultsDaysBefore1(),
                    Prefs.isNotificationSettingsDefaultsDaysBefore3(),
                    Prefs.isNotificationSettingsDefaultsDaysBefore5(),
                    Prefs.isNotificationSettingsDefaultsDaysBefore7(),
                    Prefs.isNotificationSettingsDefaultsQuiet(),
                    Prefs.isNotificationSettingsDefaultsImportant(),
                    false);
                Uri uri = Database.addEvent(importEvent.type, importEvent.name, importEvent.date, true, notificationSettings.toString());
                // ContentUris.parseId reads the id from the last path segment of the returned URI.
                // That id is used for both the contact link and the image name.
                int eventId = (int) ContentUris.parseId(uri);
                // Contacts without a lookup key are stored as plain events with no contact link,
                // so a later load will not filter them out.
                if (!Strings.isEmpty(importEvent.contactLookupKey)) {
                  Database.addContactInfo(eventId, importEvent.contactId, importEvent.contactLookupKey);
                }
                if (tempImageFile != null) {
                  FileManager.renameTempFile(eventId, tempImageFile);
                }
                importedCount++;
              }
            }
            // Widgets are refreshed once, after the loop.
            App.notifyWidgets(getActivity());
          } else {
            // With no selection nothing is written, but the activity still finishes with RESULT_OK
            // below.
            toastMessage = Res.getString(R.string.toast_import_nothing);
          }
        } else {
          toastMessage = Res.getString(R.string.toast_import_nothing);
        }
        Utils.runOnUiThread(new Runnable() {
          @Override public void run() {
            Toasts.showShort(toastMessage);
            // RESULT_OK is set in every case, including when nothing was imported.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
          }
        });
      }
    };
    Thread importThread = new Thread(importTask);
    importThread.start();
  }

  /* *
   * Permissions
   */

  private void requestContactsPermissionIfNeeded() {
    // The no-permission view replaces the empty view each time this runs; if access is already
    // granted, setupImportContactsBirthdaysList hides it again.
    lackPermissionView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
    if (permissionsSnackBar != null && permissionsSnackBar.isShown()) {
      permissionsSnackBar.dismiss();
    }

    if (!isPermissionsDialogShowing) {
      if (PermissionUtil.hasContactsPermission()) {
        // This only redisplays the current list; loading contacts happens in onResume.
        this.setupImportContactsBirthdaysList();
      } else if (PermissionUtil.shouldShowRationale(getActivity(), PermissionUtil.CONTACTS_PERMISSIONS)) {
        View view = getView();
        if (view != null) {
          permissionsSnackBar = PermissionUtil.showSnackbar(view, R.string.toast_need_contacts_permission, new View.OnClickListener() {
            @Override public void onClick(View v) {
              requestContactsPermission();
            }
          });
        }
      } else if (PermissionUtil.hasPermissionsResult(3)) {
        View view = getView();
        if (view != null) {
          permissionsSnackBar = PermissionUtil.showSnackbarWithOpenDetails(view, R.string.toast_need_contacts_permission);
        }
      } else {
        this.requestContactsPermission();
      }
    }
  }

  private void requestContactsPermission() {
    requestPermissions(PermissionUtil.CONTACTS_PERMISSIONS, 3);
    isPermissionsDialogShowing = true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // The flag is cleared and the code recorded before the re-check, so the flow can pick its next
    // step.
    isPermissionsDialogShowing = false;
    PermissionUtil.setPermissionsResult(requestCode);
    this.requestContactsPermissionIfNeeded();
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

}
