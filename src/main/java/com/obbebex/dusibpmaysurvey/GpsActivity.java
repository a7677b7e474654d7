/*
 * Collects one survey household record tied to a GPS fix. On creation the activity makes sure
 * fine-location permission is held, asking at runtime on Android M and later, and then builds a
 * GpsTracker on the UI thread. The Next button handler copies the form into static strings and
 * validates location, accuracy and fields in a fixed order. If every check passes, it starts a
 * SurveySubmitTask. Because the fields are static, their values outlive any one instance of the
 * activity in the process. The lifecycle callbacks and the submit path set isActive to match
 * whether this screen is in use.
 */
package com.obbebex.dusibpmaysurvey;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class GpsActivity extends AppCompatActivity {

    /**
     * Static, so recreating the activity through Refresh keeps them; lockedIndex starts at "0",
     * the first spinner position, and goNext overwrites all the form values.
     */
    static String accuracy = "", gpsTime = "", clusterCode = "", jhuggiNumber = "",
            floorIndex = "", hofName = "", mobileNumber = "", lockedIndex = "0";
    /**
     * True while the screen is in the foreground (onCreate, onResume); false after onPause and
     * just before a submit task is started.
     */
    static boolean isActive = true;
    static String latitude = "", longitude = "";
    Toast toast;
    Context context;

    TextView latitudeView, longitudeView, accuracyView, gpsTimeView;
    EditText clusterEdit, jhuggiEdit, hofEdit, mobileEdit;
    Spinner floorSpinner, lockedSpinner;
    GpsTracker gpsTracker;
    /**
     * Ties the permission request to onRequestPermissionsResult, which passes any other code on to
     * super.
     */
    private final int requestCode = 123;

    private void showConfirmDialog(String message, DialogInterface.OnClickListener positive,
                                       DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", positive)
                .setNegativeButton("Cancel", negative)
                .create()
                .show();
    }

    /**
     * runOnUiThread runs the Runnable at once when already on the UI thread, as in onCreate and
     * the permission callback; the tracker is kept so onDestroy can stop its updates.
     */
    private void startLocationFetch (){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gpsTracker = new GpsTracker(context);
            }
        });
    }

    /**
     * Only reached when SDK_INT is at least M, so the runtime-permission methods exist.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocationPermission() {
        if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due, an explanation dialog comes first: OK requests the
            // permission, Cancel shows a toast and closes the screen. Otherwise the request is
            // made directly.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showConfirmDialog("You need to allow access to Location.",
                        new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                            }
                        },
                        new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toast.setText("Location Permission Rejected");
                                toast.show();
                                finish();
                            }
                        });
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            }
        } else {
            startLocationFetch();
        }
    }

    /**
     * Only the first failing check shows a message; e.g. with a good fix and a cluster code, an
     * empty jhuggi number stops here and the name is never checked.
     */
    public void goNext(View view) {

        clusterCode = clusterEdit.getText().toString().trim();
        jhuggiNumber = jhuggiEdit.getText().toString().trim();
        floorIndex = Integer.toString(floorSpinner.getSelectedItemPosition());
        hofName = hofEdit.getText().toString().trim();
        mobileNumber = mobileEdit.getText().toString().trim();
        lockedIndex = Integer.toString(lockedSpinner.getSelectedItemPosition());

        // Check requirements...
        if(latitude == "" || longitude == "" || accuracy == "" || gpsTime == ""){
            toast.setText("Please wait for location update or press Refresh");
            toast.show();
        }
        else if(Double.parseDouble(accuracy) >= 100){
            toast.setText("Accuracy not acceptable");
            toast.show();
        }
        else if("".equals(clusterCode)) {
            toast.setText("Please enter Cluster code");
            toast.show();
        }
        else if("".equals(jhuggiNumber)){
            toast.setText("Please enter Jhuggi Number");
            toast.show();
        }
        else if(!hofName.matches("^[a-zA-Z][a-zA-Z\\s]+$")){
            toast.setText("Invalid name format of HoF");
            toast.show();
        }
        else if(mobileNumber.length() > 0) {
            // Exactly ten digits with nothing else, so "98765 43210" fails.
            if(!mobileNumber.matches("^([0-9]{10,10})$")) {
                toast.setText("Please check the mobile number");
                toast.show();
            } else {
                // All ok - let us go to next activity.
                isActive = false;
                new SurveySubmitTask(this).execute();
            }
        } else {
            toast.setText("Mobile number is missing, please take care");
            toast.show();

            // Missing mobile number is only a warning; continue to next activity.
            isActive = false;
            new SurveySubmitTask(this).execute();
        }
    }

    /**
     * Sends the user to the home screen instead of closing this activity.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);

        context = this;
        isActive = true;
        // A single toast is reused; setText swaps its message before each show.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        latitudeView = findViewById(R.id.tvLatitude);
        longitudeView = findViewById(R.id.tvLongitude);
        accuracyView = findViewById(R.id.tvAccuracy);
        gpsTimeView = findViewById(R.id.tvGPSTime);
        clusterEdit = findViewById(R.id.etCluster);
        jhuggiEdit = findViewById(R.id.etJhuggi);
        hofEdit = findViewById(R.id.etHoF);
        mobileEdit = findViewById(R.id.etMobileNo);
        floorSpinner = findViewById(R.id.spFloor);
        lockedSpinner = findViewById(R.id.spIsLocked);

        // Runs on both gaining and losing focus: "7" becomes "007", "1234" stays as is, and text
        // that fails to parse, including empty, is cleared.
        clusterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                clusterCode = clusterEdit.getText().toString();
                try{
                    String clusterFix = String.format("%03d", Integer.parseInt(clusterCode));
                    clusterEdit.setText(clusterFix);
                }
                catch (Exception e) {
                    clusterEdit.setText("");
                }
            }
        });

        // Same rule padded to four digits, e.g. "42" becomes "0042".
        jhuggiEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                jhuggiNumber = jhuggiEdit.getText().toString();
                try{
                    String jhuggiFix = String.format("%04d", Integer.parseInt(jhuggiNumber));
                    jhuggiEdit.setText(jhuggiFix);
                }
                catch (Exception e) {
                    jhuggiEdit.setText("");
                }
            }
        });



        // Before M, permissions are granted at install, so fetching starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            startLocationFetch();
        }
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        // Null if permission was never granted, since the tracker is only created after a grant.
        if (gpsTracker != null) {
            gpsTracker.stopUpdates();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == this.requestCode){
            // An empty grantResults array counts as a denial and closes the screen.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startLocationFetch();
            } else {
                toast.setText("Location Permission Denied");
                toast.show();
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Refresh starts a fresh instance without animation and finishes this one, whose onDestroy
     * stops its tracker; the new onCreate builds another, while the static values stay until they
     * are overwritten.
     */
    public void reloadGpsActivity(View view) {
        Intent intent = new Intent(this, GpsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        finish();
    }
}
