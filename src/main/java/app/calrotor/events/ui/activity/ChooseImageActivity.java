package app.calrotor.events.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.calrotor.events.R;
import app.calrotor.events.ui.fragment.ChooseImageFragment;
import app.calrotor.events.util.Constants;
import app.calrotor.events.util.FileManager;
import app.calrotor.events.util.common.Toasts;

import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Hosts ChooseImageFragment. The crop it starts answers here: the cropped square becomes an event
 * picture in the temp file, which goes back to the caller under arg_image_file.
 */
public class ChooseImageActivity extends AppCompatActivity {

    public static void launchForResult(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ChooseImageActivity.class),
                Constants.REQUEST_CODE_CHOOSE_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ChooseImageFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != Crop.REQUEST_CROP) return;
        if (resultCode == RESULT_OK) {
            // Resized and rounded like a contact's photo.
            File picture = FileManager.saveImage(BitmapFactory.decodeFile(Crop.getOutput(data).getPath()), true);
            setResult(RESULT_OK, new Intent().putExtra(Constants.ARG_IMAGE_FILE, Uri.fromFile(picture)));
            finish();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toasts.showShort(R.string.toast_some_error);
            finish();
        }
    }
}
