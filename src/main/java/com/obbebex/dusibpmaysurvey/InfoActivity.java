/*
 * Shows an information web page with JavaScript, DOM storage and file access enabled, and offers a
 * Continue button that opens LoginActivity. Back leaves for the home screen instead of returning.
 */
package com.obbebex.dusibpmaysurvey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

public class InfoActivity extends AppCompatActivity {

    WebView infoWebView;
    Button continueButton;

    /**
     * This screen stays in the task beneath the login screen, since it is not finished.
     */
    public void goNext(View v){
        startActivity(new Intent(this, LoginActivity.class));
    }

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
        setContentView(R.layout.activity_info);

        continueButton = findViewById(R.id.btnContinue);

        infoWebView = findViewById(R.id.wvInfo);
        // The cache and history are cleared on each creation, so the page is fetched fresh.
        infoWebView.clearCache(true);
        infoWebView.clearHistory();
        infoWebView.getSettings().setDomStorageEnabled(true);
        infoWebView.getSettings().setJavaScriptEnabled(true);
        infoWebView.getSettings().setAllowFileAccess(true);
        infoWebView.setWebChromeClient(new WebChromeClient());
        infoWebView.setWebViewClient(new InfoWebViewClient());

        infoWebView.loadUrl("http://survey-host.example/pmay/app-info.php");
    }
}
