/*
 * Drives the app from its launcher intent through Robolectric. launch builds the splash, home
 * moves the fake main-looper clock past the splash delay and opens what the splash started, and
 * open turns an activity's last started intent into a running activity. tap clicks a Home button,
 * drains the looper so the fragment transaction commits, and returns the fragment the container
 * now holds. Because open consumes the started intent, each call reads the intent started after
 * the previous read.
 */
package com.garvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garvozo.Fragments.AboutUsFragment;
import com.garvozo.Fragments.ClientPortalFragment;
import com.garvozo.Fragments.EmailFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** The app as its launcher starts it: splash, Home, About Us, Client Portal and the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Starts the launcher's activity, as Android does when the app's icon is tapped. */
    static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garvozo");
        // Checks that the manifest's launcher entry is the splash, so every test starts where a
        // real launch would.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its layout is inflated and
        // clickable when it returns.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Follows the splash to the Home screen it opens. */
    static HomeActivity home() {
        SplashActivity splash = launch();
        // 3100 ms is just past the three-second delay the splash test pins down (nothing started
        // at 2900 ms, Home started by 3100), so Home's intent is waiting to be opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        return (HomeActivity) open(splash);
    }

    /** Starts the activity that the given one last started. */
    static Activity open(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second open on
        // the same activity gets the next started intent, or fails on a null intent if there is
        // none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The new activity is built with the started intent itself, so its extras and flags
            // reach it as in a real start.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Fragment tap(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        // Without this idle the posted commit has not run yet, and findFragmentById would still
        // return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_Container);
    }

    /** Waits for Picasso's worker thread to set the image. */
    static void assertLoaded(ImageView image) throws InterruptedException {
        // Up to 100 rounds of 20 ms real sleep plus 100 ms of looper time give the worker about
        // two seconds to post the image back to the main thread before the assertion fails.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void splashShowsTheLogoThenOpensHomeAfterThreeSecondsAndFinishes() throws Exception {
        SplashActivity splash = launch();
        // At 2900 ms the splash must have started nothing and must not be finishing; the next 200
        // ms crosses the three-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(open(splash) instanceof HomeActivity);
        assertTrue(splash.isFinishing());
        // The logo is checked last because it loads asynchronously and may arrive after the
        // navigation.
        assertLoaded((ImageView) splash.findViewById(R.id.imageView_Splash));
    }

    @Test
    public void homeButtonsShowTheirFragmentsAndCameraOpensTheCameraScreen() {
        HomeActivity home = home();
        assertTrue(tap(home, R.id.button_AboutUs) instanceof AboutUsFragment);
        assertTrue(tap(home, R.id.button_ClientPortal) instanceof ClientPortalFragment);
        assertTrue(tap(home, R.id.button_Email) instanceof EmailFragment);
        // The returned fragment is ignored here, since Camera starts an activity instead of
        // filling the container.
        tap(home, R.id.button_Camera);
        assertTrue(open(home) instanceof CameraActivity);
    }

    @Test
    public void aboutUsShowsThePhotoAndTheJustifiedText() throws Exception {
        HomeActivity home = home();
        tap(home, R.id.button_AboutUs);
        String html = shadowOf((WebView) home.findViewById(R.id.webView_AboutUs)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p align=\"justify\">" + home.getString(R.string.strAboutus) + "</p>"));
        assertLoaded((ImageView) home.findViewById(R.id.imageView_Photo));
    }

    @Test
    public void clientPortalLoadsWithJavaScriptAndKeepsLinksInItsWebView() {
        HomeActivity home = home();
        tap(home, R.id.button_ClientPortal);
        WebView webView = home.findViewById(R.id.webView);
        assertEquals("https://client-portal.example", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // A true return means the WebView handled the link itself, and the last loaded URL shows
        // it loaded the link in place instead of handing it to another app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://client-portal.example/invoices"));
        assertEquals("https://client-portal.example/invoices", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cameraTapCapturesOnlyWithACameraAppAndKeepsTheUriOnOk() throws Exception {
        HomeActivity home = home();
        tap(home, R.id.button_Camera);
        CameraActivity camera = (CameraActivity) open(home);
        ImageView imageView_Camera = camera.findViewById(R.id.imageView_Camera);
        imageView_Camera.performClick();
        // With no activity able to resolve the capture intent, a tap must start nothing.
        assertNull(shadowOf(camera).getNextStartedActivity());

        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packageManager = shadowOf(camera.getPackageManager());
        packageManager.addActivityIfNotPresent(cameraApp);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The filter needs CATEGORY_DEFAULT, because implicit intents passed to startActivity
        // match only filters that include that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(cameraApp, filter);
        imageView_Camera.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(CameraActivity.REQUEST_IMAGE_CAPTURE, capture.requestCode);
        // A cancelled capture must leave the camera screen open.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(camera.isFinishing());

        Uri photo = Uri.parse("content://com.example.camera/photo/7");
        // On RESULT_OK with a data URI, that URI is stored in the static CameraActivity.uri and
        // the screen finishes.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, CameraActivity.uri);
        assertTrue(camera.isFinishing());
        // Most camera apps return no URI: the photo is then in the MediaStore row given as output.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The stored URI must equal the EXTRA_OUTPUT sent with the capture intent; the null check
        // below stops the equality passing merely because both are null.
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), CameraActivity.uri);
        assertNotNull(CameraActivity.uri);
    }
}
