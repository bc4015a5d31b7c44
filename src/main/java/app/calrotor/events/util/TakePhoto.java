package app.calrotor.events.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import app.calrotor.events.App;
import app.calrotor.events.util.common.L;
import app.calrotor.events.util.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a photo into a file of its own, from the camera or from the gallery, and hands the file
 * to a listener on the main thread.
 */
public final class TakePhoto {
    private static final int REQUEST_CODE_CAMERA = 4;
    private static final int REQUEST_CODE_GALLERY = 5;

    private static TakePhoto instance;

    private File photoFile;
    /**
     * The gallery copy under way. Cancelling clears it, and a copy that is no longer this one
     * stops and reports nothing.
     */
    private volatile Thread copyThread;

    private TakePhoto() {
    }

    public static TakePhoto getInstance() {
        if (instance == null) {
            instance = new TakePhoto();
        }
        return instance;
    }

    /**
     * The camera app writes into this file, so it lies in the app's external storage.
     */
    public boolean createPhotoFile() {
        File folder = App.get().getExternalCacheDir();
        try {
            photoFile = File.createTempFile("photo", ".jpg", folder);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            L.e(e);
            photoFile = null;
            return false;
        }
    }

    public void takePhoto(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public void launchGallery(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, final OnPhotoTakenListener listener) {
        final File photo = photoFile;
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The camera answers OK even when it has written nothing.
            if (photo != null && photo.length() > 0) {
                listener.onPhotoTaken(photo);
            } else {
                listener.onPhotoError();
            }
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            final Uri image = data == null ? null : data.getData();
            copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Thread thread = Thread.currentThread();
                    final boolean copied = copy(image, photo, thread);
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (copyThread != thread) return;
                            copyThread = null;
                            if (copied) listener.onPhotoTaken(photo);
                            else listener.onPhotoError();
                        }
                    });
                }
            });
            copyThread.start();
        }
    }

    public void cancelCurrentProcessingIfNeeded() {
        copyThread = null;
    }

    private boolean copy(Uri from, File to, Thread thread) {
        if (from == null || to == null) return false;
        try (InputStream in = App.get().getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while (copyThread == thread && in != null && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return in != null && copyThread == thread;
        } catch (IOException | SecurityException e) {
            L.e(e);
            return false;
        }
    }

    public interface OnPhotoTakenListener {
        void onPhotoTaken(File photo);

        void onPhotoError();
    }
}
