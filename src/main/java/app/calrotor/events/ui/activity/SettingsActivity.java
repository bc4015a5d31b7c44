package app.calrotor.events.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import app.calrotor.events.R;
import app.calrotor.events.ui.fragment.SettingsFragment;
import app.calrotor.events.ui.fragment.SettingsNotificationDefaultsFragment;
import app.calrotor.events.util.Constants;

/**
 * Shows the main settings, or the screen that ARG_SCREEN names.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNotificationDefaults = Constants.SETTING_SCREEN_NOTIFICATION_DEFAULTS
                .equals(getIntent().getStringExtra(Constants.ARG_SCREEN));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(isNotificationDefaults ? R.string.title_notification_defaults : R.string.action_settings);
        }
        if (savedInstanceState == null) {
            Fragment screen = isNotificationDefaults ? new SettingsNotificationDefaultsFragment() : new SettingsFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
