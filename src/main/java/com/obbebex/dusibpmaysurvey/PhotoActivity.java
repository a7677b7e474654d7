/*
 * Takes a jhuggi photo with the camera app and hands it to PhotoUploadTask. takePhoto starts the
 * capture intent. When the result comes back with RESULT_OK under this screen's request code, the
 * thumbnail bitmap becomes a JPEG, is stored as Base64 in the default shared preferences next to
 * the photo type, and the upload task is started.
 */
package com.obbebex.dusibpmaysurvey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class PhotoActivity extends AppCompatActivity {

    TextView messageView;
    SharedPreferences preferences;
    private final int requestCode = 124;

    public void takePhoto(View v) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a result for another request, does nothing, so the user can
        // simply tap again.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The JPEG is written at quality 90 of 100. NO_WRAP keeps the Base64 text free of line
            // breaks, and commit stores it before the upload task is created.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

            // Survey_Code is already kept here by SurveySubmitTask.
            preferences.edit()
                    .putString("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))
                    .putString("photoType", "jhuggi")
                    .commit();
            // PhotoUploadTask.doInBackground casts its params to String[].
            new PhotoUploadTask(this).execute(new String[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        messageView = findViewById(R.id.tvMessage);
    }
}
