package app.calrotor.events.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.calrotor.events.ui.fragment.ImportEventsFragment;

/**
 * Shows ImportEventsFragment alone, which sets the action bar and the result itself.
 */
public class ImportEventsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ImportEventsFragment.newInstance())
                    .commit();
        }
    }
}
