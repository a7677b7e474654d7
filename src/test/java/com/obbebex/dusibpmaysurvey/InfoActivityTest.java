/*
 * Checks the launcher screen's info page and where the info, login and GPS screens lead. The first
 * test starts whatever activity the manifest names as launcher. It checks that the WebView loaded
 * the info page and keeps followed links in the same view, and that Continue opens LoginActivity.
 * The second test checks that pressing back on each of three screens starts the home screen.
 */
package com.obbebex.dusibpmaysurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void launcherShowsInfoPageKeepsItsLinksAndContinuesToLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up through the package manager rather than named, so the test
        // also covers the manifest's launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        WebView webView = activity.findViewById(R.id.wvInfo);
        assertEquals("http://survey-host.example/pmay/app-info.php", shadowOf(webView).getLastLoadedUrl());
        // True means the WebView handles the link itself, and the last loaded URL then shows it
        // was loaded in place.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://survey-host.example/pmay/help.php"));
        assertEquals("http://survey-host.example/pmay/help.php", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromInfoLoginAndGpsGoesHome() {
        // Granted so that GpsActivity opens without asking for location permission.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        for (Class<? extends Activity> screen : new Class[] {InfoActivity.class, LoginActivity.class, GpsActivity.class}) {
            Activity activity = Robolectric.setupActivity(screen);
            activity.onBackPressed();
            // A CATEGORY_HOME intent means back sends the user to the home screen.
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
    }
}
