/*
 * Sends the login screen's requests to the survey server in the background and shows the answer on
 * that screen. onPreExecute opens a progress dialog on the UI thread. doInBackground then posts
 * LoginActivity's static requestType, mobileNumber and passCode through post. onPostExecute closes
 * the dialog, shows the server's msg in the activity's messageView, and opens GpsActivity only
 * when a "login" request gets status "1". SurveySubmitTask also uses the static post and
 * showProgress helpers.
 */
package com.obbebex.dusibpmaysurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestTask extends AsyncTask {
    private Context context;
    ProgressDialog progressDialog;
    LoginActivity loginActivity;

    /**
     * The context must be a LoginActivity; otherwise the cast fails, and onPostExecute needs that
     * activity's messageView.
     */
    public LoginRequestTask(Context context) {
        this.context = context;
        loginActivity = (LoginActivity) this.context;
    }

    // Posts the fields (name, value, name, value...) as a form and returns the answer's text, "" when there is none.
    static String post(String url, String... fields) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            String data = "";
            // Fields must come in name-value pairs, and only values are URL-encoded, so names must
            // already be form-safe; for example ("a", "x y") gives a=x+y, and an odd count throws
            // inside the try.
            for (int i = 0; i < fields.length; i += 2) {
                data += (i > 0 ? "&" : "") + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "utf-8");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);
            conn.setDoOutput(true);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(data);
            dos.close();

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String text;
            // readLine drops the line breaks, so an answer of several lines comes back joined into
            // one.
            while ((text = rd.readLine()) != null) {
                result += text;
            }
            rd.close();
        } catch (Exception e) {
            // On any failure, including an HTTP error status where getInputStream throws, result
            // keeps only what was read so far, usually "".
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }

    static ProgressDialog showProgress(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // Because the dialog can't be cancelled, it stays up until the task's onPostExecute
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing\nPlease wait...");
        progressDialog.show();
        return progressDialog;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The LoginActivity statics are read here, on the background thread, when the task runs
        // rather than when it was created.
        return post("http://housing-survey.example/pmay/app-login.php",
                "requestType", LoginActivity.requestType,
                "mobileNumber", LoginActivity.mobileNumber,
                "passCode", LoginActivity.passCode);
    }

    @Override
    protected void onPostExecute(Object o) {
        progressDialog.dismiss();
        String message;
        try {
            // An empty or non-JSON answer, or one without msg or status, throws JSONException and
            // ends as "Connection failed."; this is what post's "" gives when the server can't be
            // reached.
            JSONObject json = new JSONObject((String) o);
            message = json.getString("msg");
            if ("1".equals(json.getString("status")) && "login".equals(LoginActivity.requestType)) {
                context.startActivity(new Intent(context, GpsActivity.class));
            }
        } catch (JSONException e) {
            message = "Connection failed.";
        }
        loginActivity.messageView.setText(message);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = showProgress(context);
    }
}
