package app.calrotor.events.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.util.Dialogs;
import app.calrotor.events.util.Prefs;

import java.util.Locale;

/**
 * The main settings: notification time, widget theme, and the entry to the reminder defaults.
 */
public class SettingsFragment extends PreferenceFragment implements Dialogs.TimePickerListener {

  private Preference notificationTime;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);

    notificationTime = findPreference(Prefs.KEY_NOTIFICATION_TIME);
    notificationTime.setSummary(Prefs.getNotificationTime());
    notificationTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override public boolean onPreferenceClick(Preference preference) {
        Dialogs.TimePickerDialog dialog = Dialogs.TimePickerDialog.get();
        dialog.setTimePickerListener(SettingsFragment.this);
        dialog.show(getFragmentManager(), null);
        return true;
      }
    });

    // Stored through Prefs before the widgets redraw, so they read the new theme.
    findPreference(Prefs.KEY_WIDGET_THEME).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        Prefs.setWidgetTheme((String) newValue);
        App.notifyWidgets(getActivity());
        return true;
      }
    });
  }

  @Override
  public void onTimePicked(int hour, int minute) {
    Prefs.setNotificationTime(String.format(Locale.US, "%d:%02d", hour, minute));
    notificationTime.setSummary(Prefs.getNotificationTime());
  }
}
