/*
 * Posts a photo kept in default SharedPreferences to a fixed server URL and handles the JSON reply
 * on a PhotoActivity screen. onPreExecute shows a progress dialog that cannot be cancelled.
 * doInBackground runs uploadPhoto off the main thread to build a form body from the "photoType",
 * "Survey_Code" and "photo" preferences. onPostExecute passes the reply text to handleResponse,
 * which dismisses the dialog, shows the server message and opens GpsActivity when the status is 1.
 * The context must be a PhotoActivity, because the constructor casts it.
 */
package com.obbebex.dusibpmaysurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadTask extends AsyncTask {
    /**
     * These hold their fail defaults until a reply parses; status "Fail" and statusCode 0.
     */
    String message = "";
    String status = "Fail";
    int statusCode = 0;
    private Context context;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    PhotoActivity photoActivity;

    public PhotoUploadTask(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        photoActivity = (PhotoActivity) this.context;
    }

    private void goNext() {
        Intent intent = new Intent(context, GpsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The params are ignored, and every value comes from preferences. The result is the reply body
     * with each line ended by "\r", so the lines "a" and "b" give "a\rb\r". On any exception, the
     * result is the exception's message.
     */
    protected String uploadPhoto(String... params) {
        Log.d("surveygps", "Execute Start");
        String result = "";
        {
            String url = "http://housing-survey.example/pmay/app-upload-photo.php";
            String data = "";
            try {
                // Each value is URL-encoded as UTF-8 so that characters such as '+' or '=' in the
                // photo text survive form decoding. Missing keys are sent as empty values. If
                // encoding throws, data keeps the part built so far.
                data = "photoType=" + URLEncoder.encode(preferences.getString("photoType", ""), "utf-8");
                data += "&Survey_Code=" + URLEncoder.encode(preferences.getString("Survey_Code", ""), "utf-8");
                data += "&actn=uploadPhoto";
                data += "&photo=" + URLEncoder.encode(preferences.getString("photo", ""), "utf-8");
                Log.d("HRR:", data);
            } catch (Exception ex) {
                Log.d("HRR:", "" + ex);
            }
            HttpURLConnection conn = null;
            try {
                URL urlobj = new URL(url);
                conn = (HttpURLConnection) urlobj.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // After URL encoding the body is pure ASCII, so the default-charset byte count
                // matches the bytes that writeBytes sends.
                conn.setRequestProperty("Content-Length", Integer.toString(data.getBytes().length));
                conn.setRequestProperty("Content-Language", "en-US");

                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is written and closed before getInputStream, which completes the
                // request and starts reading the reply.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes(data);
                dos.flush();
                dos.close();

                //create a connection then get the input stream and wrap it the BufferedReader
                InputStream in = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                //build the string to store the response text from the server
                String text = "";
                StringBuffer response = new StringBuffer();
                //loop through the string to store the response text from the server
                while ((text = rd.readLine()) != null) {
                    response.append(text).append("\r");
                }
                rd.close();
                result += response;

            } catch (Exception e) {
                e.printStackTrace();
                // This replaces any partial result. An HTTP error status makes getInputStream
                // throw, so the body of an error reply is never read.
                result = e.getMessage();

            } finally {
                // Runs on success and failure alike, so the connection is released either way.
                if (conn != null) conn.disconnect();
            }
        }
        return result;
    }

    protected void handleResponse(String input) {
        Log.d("Rescue", "R: " + input);
        // Dismissed before parsing, so the dialog closes whether the reply parses or a
        // JSONException follows.
        progressDialog.dismiss();

        try {
            JSONObject json = new JSONObject(input);
            status = json.getString("status");
            message = json.getString("msg");
            // The status string is read again as an int. For example,
            // {"status":"1","msg":"Uploaded"} shows "Uploaded", opens GpsActivity and toasts the
            // message, while status "0" only shows and toasts it.
            statusCode = Integer.parseInt(json.getString("status"));
            photoActivity.messageView.setText(message);
            if (statusCode == 1) {
                goNext();
            }

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } catch (JSONException e) {
            // A reply that is not JSON, such as the exception message returned by uploadPhoto,
            // gives a "Connection failed." toast and leaves messageView unchanged.
            status = "Fail";
            message = "Connection failed.";
            e.printStackTrace();

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The raw varargs array is cast to String[] and passed on, though uploadPhoto does not
        // read it.
        return this.uploadPhoto((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.handleResponse((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created here on the main thread; handleResponse relies on it being
        // non-null, so it only works after the task has been started with execute.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing\nPlease wait...");
        progressDialog.show();
    }
}
