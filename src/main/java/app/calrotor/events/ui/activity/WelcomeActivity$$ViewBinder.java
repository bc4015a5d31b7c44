/*
 * Connects a WelcomeActivity to its views. bind looks up the icon, background and start label by
 * id in the given source and stores them in the activity's fields. It also routes debounced clicks
 * on the label to onLabelStart. All three views are required, so a missing one makes the lookup
 * fail with the quoted field name. unbind clears the three fields again.
 */
package app.calrotor.events.ui.activity;

import android.view.View;

import app.calrotor.events.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.background, "field 'background'");
        target.background = view;
        view = finder.findRequiredView(source, R.id.label_start, "field 'labelStart' and method 'onLabelStart'");
        target.labelStart = finder.castView(view, R.id.label_start, "field 'labelStart'");
        // The debouncing listener ignores a click that arrives right after another, on top of the
        // label disabling itself in onLabelStart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLabelStart();
            }
        });
    }

    @Override public void unbind(T target) {
        target.icon = null;
        target.background = null;
        target.labelStart = null;
    }
}
