/*
 * Looks up the list, empty-state and no-permission views of an ImportEventsFragment, casts each to
 * its field's type and stores it on the target. unbind nulls all three so the fragment drops its
 * view references in onDestroyView. A missing id makes findRequiredView fail with the given field
 * description.
 */
package app.calrotor.events.ui.fragment;

import android.view.View;

import app.calrotor.events.R;

import butterknife.ButterKnife;

public class ImportEventsFragment$$ViewBinder<T extends ImportEventsFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.lack_permission_view, "field 'lackPermissionView'");
    target.lackPermissionView = finder.castView(view, R.id.lack_permission_view, "field 'lackPermissionView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.emptyView = null;
    target.lackPermissionView = null;
  }
}
