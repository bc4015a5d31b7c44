/*
 * Lets the user get an image from the gallery or the camera, then starts a square crop of that
 * file on the host activity. Each click first asks the shared TakePhoto instance to create a photo
 * file and disables its button while the external screen runs. Both buttons are re-enabled on
 * resume or when the result is not OK. An OK result is passed to TakePhoto together with this
 * fragment as the listener. On Marshmallow and later, gallery access first goes through a storage
 * permission flow that remembers across recreation whether the system dialog is open.
 */
package app.calrotor.events.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.calrotor.events.R;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.TakePhoto;
import app.calrotor.events.util.common.PermissionUtil;
import app.calrotor.events.util.common.Toasts;
import app.calrotor.events.util.common.Utils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soundcloud.android.crop.Crop;

import java.io.File;

public class ChooseImageFragment extends Fragment implements TakePhoto.OnPhotoTakenListener {

  public static ChooseImageFragment newInstance() {
    return new ChooseImageFragment();
  }

  @Bind(R.id.choose_from_gallery) public View chooseFromGallery;
  @Bind(R.id.take_photo) public View takePhoto;

  private Snackbar permissionsSnackBar;
  /**
   * True from the moment the request is sent until its result arrives. It is saved with the
   * instance state so a recreated fragment does not send a second request while the system dialog
   * is still up.
   */
  private boolean isPermissionsDialogShowing;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Restores the dialog flag after recreation; a new instance starts with false.
    if (savedInstanceState != null) {
      isPermissionsDialogShowing = savedInstanceState.getBoolean("state_is_permissions_dialog_showing");
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_choose_image, container, false);
    ButterKnife.bind(this, fragmentView);
    this.prepareActionBar();
    return fragmentView;
  }

  @Override public void onResume() {
    super.onResume();
    // The buttons are disabled while a picker or the camera is open, so coming back re-enables
    // both and the user can try again.
    chooseFromGallery.setEnabled(true);
    takePhoto.setEnabled(true);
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
    inflater.inflate(R.menu.menu_choose_image, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;

    switch (item.getItemId()) {
      case android.R.id.home: {
        // Cancels any photo work still pending on the shared TakePhoto instance before the
        // activity closes.
        TakePhoto.getInstance().cancelCurrentProcessingIfNeeded();
        getActivity().finish();
        consumed = true;
        break;
      }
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
      actionBar.setTitle(R.string.action_choose_photo);
    }
  }

  /* *
   * Image choice
   */

  @OnClick(R.id.choose_from_gallery) public void onChooseFromGallery() {
    // Without storage permission the permission flow runs instead, and it calls this method again
    // once access is granted. If the photo file cannot be created, nothing happens.
    if (Utils.hasMarshmallow() && !PermissionUtil.hasStoragePermission()) {
      requestStoragePermissionIfNeeded();
    } else if (TakePhoto.getInstance().createPhotoFile()) {
      chooseFromGallery.setEnabled(false);
      TakePhoto.getInstance().launchGallery(ChooseImageFragment.this);
    }
  }

  @OnClick(R.id.take_photo) public void onTakePhoto() {
    // Disabled before the file is created so a second tap cannot start another capture; it is
    // enabled again if file creation fails.
    takePhoto.setEnabled(false);
    if (TakePhoto.getInstance().createPhotoFile()) {
      TakePhoto.getInstance().takePhoto(ChooseImageFragment.this);
    } else {
      takePhoto.setEnabled(true);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed result only re-enables the buttons; only RESULT_OK results reach
    // TakePhoto.
    if (Activity.RESULT_OK == resultCode) {
      TakePhoto.getInstance().onActivityResult(requestCode, resultCode, data, this);
    } else {
      chooseFromGallery.setEnabled(true);
      takePhoto.setEnabled(true);
    }
  }

  @Override public void onPhotoTaken(File photo) {
    File tempFile = FileManager.getTempFile();
    if (tempFile != null) {
      // The crop output goes to a fresh temp file. Because the crop is started on the activity,
      // its result arrives at the activity and not at this fragment. Without a temp file the
      // screen closes with an error toast.
      Crop.of(Uri.fromFile(photo), Uri.fromFile(tempFile)).asSquare().start(getActivity());
    } else {
      this.finishWithErrorMessage();
    }
  }

  @Override public void onPhotoError() {
    this.finishWithErrorMessage();
  }

  /* *
   * Permissions
   */

  private void requestStoragePermissionIfNeeded() {
    // Any earlier snackbar is dismissed first, so at most one permission prompt is visible.
    if (permissionsSnackBar != null && permissionsSnackBar.isShown()) {
      permissionsSnackBar.dismiss();
    }

    // While the system dialog is open nothing else is shown. The result callback clears the flag
    // and runs this method again.
    if (!isPermissionsDialogShowing) {
      if (PermissionUtil.hasStoragePermission()) {
        // Reached on the re-run after a grant: the flow goes straight on to the gallery.
        this.onChooseFromGallery();
      } else if (PermissionUtil.shouldShowRationale(getActivity(), PermissionUtil.STORAGE_PERMISSIONS)) {
        View view = getView();
        if (view != null) {
          permissionsSnackBar =
              PermissionUtil.showSnackbar(view, R.string.toast_need_storage_permission, new View.OnClickListener() {
                @Override public void onClick(View v) {
                  requestStoragePermission();
                }
              });
        }
      } else if (PermissionUtil.hasPermissionsResult(7)) {
        View view = getView();
        if (view != null) {
          permissionsSnackBar =
              PermissionUtil.showSnackbarWithOpenDetails(view, R.string.toast_need_storage_permission);
        }
      } else {
        this.requestStoragePermission();
      }
    }
  }

  private void requestStoragePermission() {
    // Code 7 must match the code that hasPermissionsResult checks above.
    requestPermissions(PermissionUtil.STORAGE_PERMISSIONS, 7);
    isPermissionsDialogShowing = true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // The flag is cleared and the code recorded before the re-check, so the flow can move to its
    // next step: the gallery if granted, otherwise a snackbar.
    isPermissionsDialogShowing = false;
    PermissionUtil.setPermissionsResult(requestCode);
    this.requestStoragePermissionIfNeeded();
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void finishWithErrorMessage() {
    Toasts.showShort(R.string.toast_some_error);
    getActivity().finish();
  }
}
