/*
 * Handles the login screen: one action logs in with a mobile number and pass code, the other asks
 * for a new pass code for a second mobile field. Both write requestType, mobileNumber and passCode
 * into public static fields and then start a LoginRequestTask. Input errors are shown in the
 * message view and no task starts.
 */
package com.obbebex.dusibpmaysurvey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends AppCompatActivity {

    EditText mobileEdit, passwordEdit, newPassMobileEdit;
    TextView messageView;
    Button loginButton, newPassButton;
    Toast toast;
    Context context;

    /**
     * Public and static, so the latest request values stay readable outside this class; they are
     * written before each task starts.
     */
    public static String requestType = "", mobileNumber = "", passCode = "";

    public void doLogin(View v){
        requestType = "login";
        mobileNumber = mobileEdit.getText().toString();
        passCode = passwordEdit.getText().toString();
        // Only lengths are checked here, so "12345abcde" passes as ten characters.
        if(mobileNumber.length() != 10){
            messageView.setText("Please enter 10 digit mobile number.");
        }
        else if(passCode.length() != 6){
            messageView.setText("Please enter 6 digit Pass Code.");
        }
        else {
            new LoginRequestTask(this).execute();
        }
    }

    public void getNewPass(View v){
        // Unlike doLogin, the pass code field is copied but its length is not checked.
        requestType = "newpass";
        mobileNumber = newPassMobileEdit.getText().toString();
        passCode = passwordEdit.getText().toString();
        if(mobileNumber.length() != 10){
            messageView.setText("Please enter 10 digit mobile number.");
        }
        else {
            new LoginRequestTask(this).execute();
        }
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
        setContentView(R.layout.activity_login);

        context = this;
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        messageView = findViewById(R.id.tvMessage);
        mobileEdit = findViewById(R.id.etMobileNo1);
        passwordEdit = findViewById(R.id.etPasswd);
        newPassMobileEdit = findViewById(R.id.etMobileNo2);

        // Both click handlers take a View parameter, the signature a handler named in a layout
        // needs.
        loginButton = findViewById(R.id.btnLogin);
        newPassButton = findViewById(R.id.btnNewPass);
    }
}
