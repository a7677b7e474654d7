/*
 * Robolectric tests of GpsActivity covering the fix display, refresh, location permission
 * handling, form rules and survey submission. @Before starts the local server through StandIn,
 * whose proxy settings send the app's HTTP to it. The helpers grant fine location, build the
 * activity, feed GPS fixes through the shadow LocationManager, and fill the form the way a user
 * leaving each field would. The submit test idles the main looper until the server's answer has
 * been handled.
 */
package com.obbebex.dusibpmaysurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsActivityTest {
    GpsActivity activity;
    ActivityController<GpsActivity> controller;
    /**
     * Raised by one minute for every fix, so within a test each simulated fix is later than the
     * one before.
     */
    long fixTime = 1765000000000L;

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * The grant comes before setup, so the activity is built with the permission already held.
     * Compare refusedLocationPermissionClosesTheScreen, where a missing grant brings up a dialog.
     */
    void startWithFix(float accuracy) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(GpsActivity.class).setup();
        activity = controller.get();
        sendFix(28.6139, accuracy);
    }

    void sendFix(double latitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(77.209);
        fix.setAccuracy(accuracy);
        fix.setTime(fixTime += 60000);
        // Elapsed realtime is given in nanoseconds, taken from the same millisecond count as the
        // fix time.
        fix.setElapsedRealtimeNanos(fixTime * 1000000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling runs the location callbacks posted to the main looper, so the views are updated
        // before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    void fillForm(String cluster, String jhuggi, String hof, String mobile) {
        activity.clusterEdit.setText(cluster);
        // Calling the focus listener with false acts as leaving the field, which is when the
        // activity pads the codes; for example "12" becomes "012" and "7" becomes "0007".
        activity.clusterEdit.getOnFocusChangeListener().onFocusChange(activity.clusterEdit, false);
        activity.jhuggiEdit.setText(jhuggi);
        activity.jhuggiEdit.getOnFocusChangeListener().onFocusChange(activity.jhuggiEdit, false);
        activity.hofEdit.setText(hof);
        activity.mobileEdit.setText(mobile);
    }

    @Test
    public void gpsFixShowsAndRefreshReopens() {
        startWithFix(8f);
        assertEquals("28.6139", activity.latitudeView.getText().toString());
        assertEquals("77.209", activity.longitudeView.getText().toString());
        // The float 8f prints as "8.0" before the unit.
        assertEquals("8.0 Meter", activity.accuracyView.getText().toString());
        assertTrue(activity.gpsTimeView.length() > 0);

        // Refresh starts a new GpsActivity and finishes this one. The controller then takes the
        // old screen through pause, stop and destroy around the new screen's setup. After that,
        // sendFix goes through the new activity, and the old screen's latitude is checked for
        // staying unchanged.
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(GpsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause();
        activity = Robolectric.setupActivity(GpsActivity.class);
        controller.stop().destroy();
        sendFix(28.7, 8f);
        assertEquals("28.7", activity.latitudeView.getText().toString());
        assertEquals("the closed screen no longer gets fixes", "28.6139", controller.get().latitudeView.getText().toString());
    }

    @Test
    public void fixesShowAfterThePermissionPrompt() {
        // Set up without a grant and paused while the permission is asked for. The grant and its
        // result arrive while paused, and the fix is sent only after resume.
        controller = Robolectric.buildActivity(GpsActivity.class).setup().pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        activity = controller.resume().get();
        sendFix(28.6139, 8f);
        assertEquals("28.6139", activity.latitudeView.getText().toString());
    }

    @Test
    public void surveySubmitKeepsSurveyCodeAndOpensPhoto() throws Exception {
        // SurveySubmitTask sends this as surveyorMobileNumber, which the server requires. If it is
        // empty, the server answers "Missing surveyorMobileNumber." and gives no Survey_Code.
        LoginActivity.mobileNumber = "9876500010";
        startWithFix(8f);
        fillForm("12", "7", "Ram Kumar", "9811122233");
        assertEquals("012", activity.clusterEdit.getText().toString());
        assertEquals("0007", activity.jhuggiEdit.getText().toString());

        activity.findViewById(R.id.btnNext).performClick();
        // Only peeks, so getNextStartedActivity on the next line still finds the intent.
        StandIn.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String code = PreferenceManager.getDefaultSharedPreferences(activity).getString("Survey_Code", "");
        // find returns the group from the last matching log line. That is the newest code the
        // server issued for cluster 012 and jhuggi 0007, such as 012-0007-00003, and the stored
        // code must be that one.
        assertEquals(code, StandIn.find("app-survey.php: .*\"Survey_Code\": \"(012-0007-\\d+)\""));
    }

    @Test
    public void formRulesStopTheSubmit() {
        // Each startWithFix builds a fresh activity. Here an accuracy of 150 meters is refused
        // before any request.
        startWithFix(150f);
        fillForm("12", "7", "Ram Kumar", "");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Accuracy not acceptable", ShadowToast.getTextOfLatestToast());

        startWithFix(8f);
        fillForm("12", "7", "Ram 2", "");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Invalid name format of HoF", ShadowToast.getTextOfLatestToast());
        fillForm("12", "7", "Ram Kumar", "98111");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Please check the mobile number", ShadowToast.getTextOfLatestToast());
        // LoginRequestTask and SurveySubmitTask both open a progress dialog before posting, so no
        // dialog at all shows that no submit task was started.
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedLocationPermissionClosesTheScreen() {
        // There is no location grant, so setup brings up an alert dialog; its negative button
        // refuses the permission.
        activity = Robolectric.setupActivity(GpsActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Location Permission Rejected", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
