/*
 * Shows the notification-defaults preference screen from an XML resource; PreferenceFragment
 * stores each change in the default shared preferences.
 */
package app.calrotor.events.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.calrotor.events.R;

public class SettingsNotificationDefaultsFragment extends PreferenceFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings_notification_defaults);
  }

}
