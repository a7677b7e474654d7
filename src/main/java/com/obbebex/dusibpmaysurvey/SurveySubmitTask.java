/*
 * Submits one household survey from GpsActivity and moves on to the photo screen. It reuses
 * LoginRequestTask's progress dialog and post helper. The dialog opens before the post, and
 * doInBackground sends GpsActivity's static form and GPS values with LoginActivity.mobileNumber as
 * the surveyor. onPostExecute shows the server's msg in GpsActivity's toast; on status "1" it
 * saves the returned Survey_Code to the default shared preferences and opens PhotoActivity.
 */
package com.obbebex.dusibpmaysurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveySubmitTask extends AsyncTask {
    private Context context;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    GpsActivity gpsActivity;

    /**
     * The context must be a GpsActivity, because onPostExecute reuses that activity's toast.
     */
    public SurveySubmitTask(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        gpsActivity = (GpsActivity) this.context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // post URL-encodes every value, so a single null value throws inside post; the task then
        // gets "" and shows the "Connection failed." toast.
        return LoginRequestTask.post("http://housing-survey.example/pmay/app-survey.php",
                "latitude", GpsActivity.latitude,
                "longitude", GpsActivity.longitude,
                "accuracy", GpsActivity.accuracy,
                "gpsTime", GpsActivity.gpsTime,
                "clusterCode", GpsActivity.clusterCode,
                "jhuggiNumber", GpsActivity.jhuggiNumber,
                "floorIndex", GpsActivity.floorIndex,
                "hofName", GpsActivity.hofName,
                "mobileNumber", GpsActivity.mobileNumber,
                "lockedIndex", GpsActivity.lockedIndex,
                "surveyorMobileNumber", LoginActivity.mobileNumber);
    }

    @Override
    protected void onPostExecute(Object o) {
        progressDialog.dismiss();
        String message;
        try {
            JSONObject json = new JSONObject((String) o);
            message = json.getString("msg");
            if ("1".equals(json.getString("status"))) {
                // If status is "1" but Survey_Code is missing, getString throws here. The message
                // then becomes "Connection failed." and PhotoActivity does not open.
                preferences.edit().putString("Survey_Code", json.getString("Survey_Code")).commit();
                context.startActivity(new Intent(context, PhotoActivity.class));
            }
        } catch (JSONException e) {
            message = "Connection failed.";
        }
        gpsActivity.toast.setText(message);
        gpsActivity.toast.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = LoginRequestTask.showProgress(context);
    }
}
