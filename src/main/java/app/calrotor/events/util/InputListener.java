package app.calrotor.events.util;

import android.text.TextWatcher;

/**
 * A TextWatcher for subclasses that only need afterTextChanged.
 */
public abstract class InputListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
