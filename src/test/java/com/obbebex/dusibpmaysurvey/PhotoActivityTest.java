/*
 * Tests the photo screen end to end against the local server from StandIn. takePhoto stores a
 * Survey_Code in the default shared preferences, clicks the photo button, answers the camera
 * intent with a small bitmap, and waits for the upload's message. One test first registers a
 * survey to get a code the server accepts, then checks the saved file and the move to GpsActivity.
 * The other test checks that an unknown code is refused.
 */
package com.obbebex.dusibpmaysurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    PhotoActivity takePhoto(String surveyCode) throws Exception {
        // The code is stored before the activity is created, as SurveySubmitTask would have left
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Survey_Code", surveyCode).commit();
        PhotoActivity activity = Robolectric.setupActivity(PhotoActivity.class);
        activity.findViewById(R.id.btnPhoto).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // As with a camera app given no output file, the bitmap comes back in the "data" extra.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
        StandIn.waitUntil(() -> activity.messageView.length() > 0);
        return activity;
    }

    @Test
    public void photoIsUploadedUnderTheSurveyCodeAndTheNextJhuggiFollows() throws Exception {
        // Posted directly with every field the server requires, so that it issues a Survey_Code;
        // the server accepts a photo only under a code it already knows.
        String code = new JSONObject(LoginRequestTask.post("http://housing-survey.example/pmay/app-survey.php",
                "latitude", "28.6", "longitude", "77.2", "accuracy", "8", "gpsTime", "2026-12-16 10:00:00",
                "clusterCode", "021", "jhuggiNumber", "0042", "hofName", "Sita Devi",
                "surveyorMobileNumber", "9876500020")).getString("Survey_Code");

        PhotoActivity activity = takePhoto(code);
        assertTrue(activity.messageView.getText().toString().startsWith("Photo of " + code + " saved"));
        // StandIn starts the server with target/survey-photos as its photo folder. The file is
        // named from the code plus the photoType "jhuggi" that PhotoActivity stores.
        assertTrue(Files.size(Path.of("target/survey-photos", code + "-jhuggi.jpg")) > 0);
        assertEquals(GpsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadForUnknownSurveyIsRefusedAndStays() throws Exception {
        // No survey was registered under this code, so the server answers with the refusal text
        // below.
        PhotoActivity activity = takePhoto("999-9999-99999");
        assertEquals("Unknown Survey_Code 999-9999-99999.", activity.messageView.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
