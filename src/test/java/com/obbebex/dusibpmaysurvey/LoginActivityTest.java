/*
 * Tests the login screen against the local server that StandIn starts once per test run. newPass
 * asks for a pass code and reads it from the server's console line for the SMS. login types the
 * credentials and waits for the answer. The tests then check the message shown and whether
 * GpsActivity opens. Each test uses its own mobile number, because the server keeps pass codes
 * issued in earlier tests for the whole run.
 */
package com.obbebex.dusibpmaysurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    LoginActivity activity;

    @Before
    public void startLoginScreen() throws Exception {
        StandIn.start();
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    String newPass(String mobile) throws Exception {
        activity.newPassMobileEdit.setText(mobile);
        activity.findViewById(R.id.btnNewPass).performClick();
        // waitUntil idles the main looper, where the task's onPostExecute fills messageView.
        StandIn.waitUntil(() -> activity.messageView.length() > 0);
        // The server prints each code as six zero-padded digits, and find returns the latest one,
        // so asking again yields the newest code.
        return StandIn.find("SMS to " + mobile + ": pass code (\\d{6})");
    }

    void login(String mobile, String passCode) throws Exception {
        // Cleared first so the wait ends on this answer and not on the message left by the
        // previous request.
        activity.messageView.setText("");
        activity.mobileEdit.setText(mobile);
        activity.passwordEdit.setText(passCode);
        activity.findViewById(R.id.btnLogin).performClick();
        StandIn.waitUntil(() -> activity.messageView.length() > 0);
    }

    @Test
    public void newPassCodeIsSentBySms() throws Exception {
        String passCode = newPass("9876500001");
        assertEquals(6, passCode.length());
        assertEquals("A new pass code has been sent to 9876500001 by SMS.", activity.messageView.getText().toString());
        // A newpass answer also has status "1", but LoginRequestTask opens GpsActivity only for
        // requestType "login".
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginWithIssuedPassCodeOpensGps() throws Exception {
        login("9876500002", newPass("9876500002"));
        assertEquals("Login successful.", activity.messageView.getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GpsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badLoginsShowWhyAndStay() throws Exception {
        String passCode = newPass("9876500003");
        // The wrong code is chosen so that it can never equal the issued one.
        login("9876500003", passCode.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong mobile number or pass code.", activity.messageView.getText().toString());

        // Clears the progress dialogs of the earlier requests, so the null check below sees only
        // dialogs from the two invalid attempts.
        ShadowDialog.reset();
        login("987650000", passCode);
        // The server's own answer for a bad number is "Invalid mobile number.", so this text,
        // together with no dialog, shows the nine-digit number was stopped on the phone.
        assertEquals("Please enter 10 digit mobile number.", activity.messageView.getText().toString());
        activity.newPassMobileEdit.setText("98765");
        activity.findViewById(R.id.btnNewPass).performClick();
        assertEquals("Please enter 10 digit mobile number.", activity.messageView.getText().toString());
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
