/*
 * Binds a ChooseImageFragment to its layout. bind looks up the gallery and camera views, stores
 * each in the target's field and attaches a debouncing click listener that calls the matching
 * handler. unbind nulls both fields so the fragment keeps no views after its view is gone.
 */
package app.calrotor.events.ui.fragment;

import android.view.View;

import app.calrotor.events.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ChooseImageFragment$$ViewBinder<T extends ChooseImageFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout lacks the id, so every layout
    // bound here must contain both views.
    view = finder.findRequiredView(source, R.id.choose_from_gallery, "field 'chooseFromGallery' and method 'onChooseFromGallery'");
    target.chooseFromGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseFromGallery();
      }
    });
    view = finder.findRequiredView(source, R.id.take_photo, "field 'takePhoto' and method 'onTakePhoto'");
    target.takePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePhoto();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.chooseFromGallery = null;
    target.takePhoto = null;
  }
}
