/*
 * Stores event images as PNG files in an images folder under the app's private files directory. A
 * picked image arrives as a content URI or a Bitmap, is shrunk to a size limit, optionally cut to
 * a circle, and written to one shared temp file. renameTempFile later moves that temp file to the
 * per-event name. Every per-event operation builds its path through getImageFile, as images prefix
 * plus event id plus PNG extension, so lookup, existence checks, decoding, deletion and renaming
 * all address the same file.
 */
package app.calrotor.events.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.util.common.L;
import app.calrotor.events.util.common.Res;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileManager {

    private FileManager() {
    }

    @NonNull
    private static File getImagesFolder() {
        // The folder is created lazily on every call; the mkdir result is ignored, so the same
        // path is returned whether or not creation succeeded.
        File file = new File(App.get().getFilesDir(), Constants.IMAGES_FOLDER);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdir();
        }
        return file;
    }

    @Nullable
    public static File getTempFile() {
        // This is the same name saveImage(-1, ...) writes to, so both methods address one shared
        // temp file and each new save overwrites the previous one.
        File file = new File(getImagesFolder(), Constants.IMAGE_TEMP_FILE_NAME + Constants.EXT_PNG);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                L.e(e);
                // An IOException turns the result into null, which is why this method is nullable
                // while the others are not.
                file = null;
            }
        }
        return file;
    }

    /**
     * A "content" URI is decoded and re-saved through saveImage(Bitmap, round), so the result is
     * the shared temp file. Any other scheme returns a File over the URI path as it is, with no
     * resizing, rounding or copying. Returns null for a null URI, when the stream cannot be opened
     * or when its data is no image.
     */
    public static File saveImage(Uri uri, boolean round) {
        File file = null;
        if (uri != null) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                InputStream inputStream = null;
                try {
                    inputStream = App.get().getContentResolver().openInputStream(uri);
                    // decodeStream yields null when the data is no image; file then stays null.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) file = saveImage(bitmap, round);
                } catch (FileNotFoundException e) {
                    L.e(e);
                } finally {
                    // The stream is closed in finally whether decoding succeeded, failed or threw.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                file = new File(uri.getPath());
            }
        }
        return file;
    }

    public static File saveImage(Bitmap bitmap, boolean round) {
        // Ownership of the caller's bitmap passes in here: resizeIfNeeded recycles it when it
        // scales, and when round is true the bitmap that came back is recycled below even if no
        // resize happened, so callers must not reuse it.
        Bitmap resizedBitmap = resizeIfNeeded(bitmap);
        if (round) {
            Bitmap roundedBitmap = round(resizedBitmap);
            // round draws into a new bitmap, so the source is no longer needed after it returns.
            resizedBitmap.recycle();
            resizedBitmap = roundedBitmap;
        }
        // Any negative id selects the temp name; -1 is used here for that.
        return saveImage(-1, resizedBitmap);
    }

    @NonNull
    public static File saveImage(int eventId, Bitmap bitmap) {
        String name;
        // For example, eventId 5 gives the prefix plus "5" and the PNG extension; 0 is a valid
        // event id, not the temp file.
        if (eventId >= 0) {
            name = Constants.IMAGE_FILE_PREFIX + eventId;
        } else {
            name = Constants.IMAGE_TEMP_FILE_NAME;
        }
        File file = new File(getImagesFolder(), name + Constants.EXT_PNG);
        OutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing file, so saving again for the same id
            // replaces the image.
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality argument here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e1) {
            // On failure the File is still returned even though nothing was written, keeping the
            // @NonNull contract.
            L.e(e1);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    @NonNull
    public static File getImageFile(int eventId) {
        return new File(getImagesFolder(), Constants.IMAGE_FILE_PREFIX + eventId + Constants.EXT_PNG);
    }

    public static Bitmap getImage(int eventId) {
        Bitmap bitmap = null;
        File file = getImageFile(eventId);
        if (file.exists()) {
            // decodeFile returns null if the file exists but cannot be decoded.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    public static boolean hasImageFile(int eventId) {
        return getImageFile(eventId).exists();
    }

    public static void deleteImageFile(int eventId) {
        File file = getImageFile(eventId);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    public static void renameTempFile(int eventId, File tempFile) {
        File toFile = getImageFile(eventId);
        // A missing temp file is a no-op; the renameTo result is ignored.
        if (tempFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tempFile.renameTo(toFile);
        }
    }

    /**
     * The larger side sets the ratio, so both sides end within the limit. For example, with a
     * 200 px limit, 500x100 gives a ratio of 0.4 and becomes 200x40. Bitmaps within the limit are
     * returned unchanged.
     */
    public static Bitmap resizeIfNeeded(Bitmap originalBitmap) {
        Bitmap bitmap = originalBitmap;
        // The limit is read in pixels from a dimension resource.
        int imgResMax = Res.getDimensionPixelSize(R.dimen.event_large_icon_height);
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if (originalHeight > imgResMax || originalWidth > imgResMax) {
            float ratio;
            if (originalHeight > originalWidth) {
                ratio = (float) imgResMax / originalHeight;
            } else {
                ratio = (float) imgResMax / originalWidth;
            }
            // The int cast truncates: at ratio 0.4 a 333 px side becomes 133.
            originalHeight = (int) (ratio * originalHeight);
            originalWidth = (int) (ratio * originalWidth);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, originalWidth, originalHeight, true);
            // createScaledBitmap can return the same instance when the size is unchanged;
            // recycling it then would destroy the result.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    public static Bitmap round(Bitmap sbmp) {
        // ARGB_8888 is needed so the area outside the circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        // The circle is centred, and its radius is half the width with integer division: a 101 px
        // wide bitmap gets centre x 50 and radius 50.
        canvas.drawCircle(sbmp.getWidth() / 2, sbmp.getHeight() / 2,
                sbmp.getWidth() / 2, paint);

        // SRC_IN keeps source pixels only where the circle was drawn, so the grey colour acts
        // purely as an opaque mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);
        return output;
    }

}
