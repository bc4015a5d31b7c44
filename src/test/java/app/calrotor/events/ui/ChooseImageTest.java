package app.calrotor.events.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import app.calrotor.events.AppTest;
import app.calrotor.events.R;
import app.calrotor.events.database.Database;
import app.calrotor.events.ui.activity.ChooseImageActivity;
import app.calrotor.events.ui.activity.MainActivity;
import app.calrotor.events.util.FileManager;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import static app.calrotor.events.ui.MainActivityTest.openAddForm;
import static app.calrotor.events.ui.MainActivityTest.openEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseImageTest extends AppTest {

    /** The phone's media store: it serves a picture from the gallery and scans the camera's file. */
    public static class Media extends StandInProvider {
        /**
         * Any method and argument get the same reply: one media item's URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
            return scanned;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Paths under /external/images get a 400×300 PNG. Other paths, such as the
                // /external/file/1 used below, get an empty text file, which does not decode as an
                // image.
                File file = uri.getPath().startsWith("/external/images") ? picture(400, 300) : File.createTempFile("text", ".txt");
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may throw only FileNotFoundException, so the cause's message is carried
                // over in one.
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }

    /** Frames one at a time, so that the form's reveal, drawn for real here, runs with the clock. */
    @Before
    public void framesWithTheClock() {
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aGalleryPictureCroppedSquareBecomesTheNewEventsPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain(null);
        View form = openAddForm(main);
        ((EditText) form.findViewById(R.id.input_event_name)).setText("Trip");
        shadowOf(main).clickMenuItem(R.id.action_add_photo);
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is built from the intent that main started for a result; results travel
        // between screens only through the receiveResult calls below.
        final ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, choose.intent).setup().get();

        chooser.findViewById(R.id.choose_from_gallery).performClick();
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery answer is under /external/images, so Media serves the 400×300 picture.
        shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The crop request comes after the result, so the queue runs until it appears.
        idleUntil(() -> shadowOf(chooser).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(chooser).getNextStartedActivityForResult();

        final CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        idle();
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // Done saves the crop and finishes the screen; the test waits for the finish.
        idleUntil(cropper::isFinishing);
        shadowOf(chooser).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(chooser.isFinishing());
        // The chooser's result goes to main, and adding the event then stores the picture for the
        // new id.
        shadowOf(main).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(main).clickMenuItem(R.id.action_add_event);
        idle();

        int id = Database.getEventsIds().get(0);
        Bitmap stored = BitmapFactory.decodeFile(FileManager.getImageFile(id).getPath());
        // The crop of a 400×300 picture comes out square and no wider than the large icon.
        assertEquals(stored.getWidth(), stored.getHeight());
        assertTrue(stored.getWidth() <= RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.event_large_icon_height));
        // The corner pixel is 0, fully transparent, while the centre is opaque, so the saved
        // picture is not a plain copy of the uniform opaque source.
        assertEquals(0, stored.getPixel(0, 0));
        assertTrue(stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2) != 0);
    }

    @Test
    public void contentThatIsNoImageIsNotSaved() {
        // Media answers this path with a text file, so no image is saved and null is returned.
        assertNull(FileManager.saveImage(Uri.parse("content://media/external/file/1"), true));
    }

    @Test
    public void aCameraThatWritesNothingEndsInAnError() {
        ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class).setup().get();
        chooser.findViewById(R.id.take_photo).performClick();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // RESULT_OK arrives with no data intent, and the chooser shows the error toast and
        // finishes.
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theEditFormChangesAndRemovesTheEventsPicture() throws IOException {
        int id = addEvent("ev", "Trip", day(0, 4), false, "");
        MainActivity main = startMain(null);
        View form = openEvent(main, 0);

        // A long click on the icon opens the popup with the photo actions.
        form.findViewById(R.id.event_icon).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_change_photo, 0);
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseImageActivity.class.getName(), choose.intent.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("arg_image_file", Uri.fromFile(picture(96, 96)));
        // The result's arg_image_file extra holds the file URI of the 96×96 picture.
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, chosen);
        // The image is stored at once, before the form is saved.
        assertTrue(FileManager.hasImageFile(id));

        form.findViewById(R.id.event_icon).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.action_remove_photo, 0);
        // It is removed at once too.
        assertFalse(FileManager.hasImageFile(id));
    }

    static File picture(int width, int height) throws IOException {
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One opaque colour fills the whole picture, so no pixel is 0.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
