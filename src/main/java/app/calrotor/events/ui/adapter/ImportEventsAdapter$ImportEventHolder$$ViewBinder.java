/*
 * Connects an ImportEventHolder to the icon, title and date views of an import row. All three are
 * required, so a layout missing one makes binding fail with the quoted field name. unbind clears
 * the three fields.
 */
package app.calrotor.events.ui.adapter;

import android.view.View;

import app.calrotor.events.R;

import butterknife.ButterKnife;

public class ImportEventsAdapter$ImportEventHolder$$ViewBinder<T extends ImportEventsAdapter.ImportEventHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.date, "field 'date'");
        target.date = finder.castView(view, R.id.date, "field 'date'");
    }

    @Override public void unbind(T target) {
        target.icon = null;
        target.title = null;
        target.date = null;
    }
}
