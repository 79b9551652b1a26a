/*
 * Tests the Email documents screen, reached through AppTest.home and the Email button. email
 * optionally grants the three permissions before the screen opens; attach taps part of the
 * add-document row, requires a bottom sheet to show, taps one of its buttons and returns the
 * request it started; count reads the attachment counter; sent taps Send and unwraps the chooser.
 * Attachments live in the static EmailFragment.mArrayUri, read by Send, and the exact-contents
 * assertions expect it to be empty when each test starts. Permission answers are fed through
 * HomeActivity.onRequestPermissionsResult, which passes them on to the fragment.
 */
package com.garvozo;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvozo.Fragments.EmailFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Email documents screen, opened from Home's Email button. */
@RunWith(RobolectricTestRunner.class)
public class EmailFragmentTest {
    /**
     * The order matters: the request check compares this array element by element, and the grant
     * arrays in the denial tests line up with it, storage read first.
     */
    static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, CAMERA, WRITE_EXTERNAL_STORAGE};

    /** Home showing the Email screen; granted: the user has allowed storage and camera before. */
    static HomeActivity email(boolean granted) {
        if (granted) {
            // Granting before the screen opens lets the fragment find the permissions already
            // held, so it requests nothing and shows no dialog.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        HomeActivity home = AppTest.home();
        AppTest.tap(home, R.id.button_Email);
        return home;
    }

    /** Taps the given part of the add-document row, then a button of the bottom sheet it opens. */
    static ShadowActivity.IntentForResult attach(HomeActivity home, int row, int button) {
        home.findViewById(row).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet must be a BottomSheetDialog that is already showing; the button is then looked
        // up inside the sheet, not in the activity's layout.
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(button).performClick();
        // Yields null if the tapped button started nothing for a result.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    static String count(HomeActivity home) {
        TextView textView_Count = home.findViewById(R.id.textView_Count);
        // A hidden counter reads as null, so a test can tell "nothing shown" from any displayed
        // count.
        return textView_Count.getVisibility() == View.VISIBLE ? textView_Count.getText().toString() : null;
    }

    static Intent sent(HomeActivity home) {
        home.findViewById(R.id.button_Send).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Send wraps the mail in a chooser titled "Choose Action"; the mail itself is the
        // chooser's EXTRA_INTENT, which is what this returns.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose Action", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sendMailsTheFormAndTheAttachments() {
        HomeActivity home = email(true);
        // With nothing attached, Send still carries an empty stream list instead of leaving the
        // extra out.
        assertEquals(List.of(), sent(home).getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        ((EditText) home.findViewById(R.id.eidtText_Name)).setText("Ann Lee");
        ((EditText) home.findViewById(R.id.editText_CompanyName)).setText("Lee Ltd");
        ((EditText) home.findViewById(R.id.editText_Mobile)).setText("0123 456");
        ((EditText) home.findViewById(R.id.editText_Email)).setText("ann@lee.example");
        List<Uri> documents = List.of(Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2"));
        // The documents go straight into the static list that Send reads, without passing through
        // the bottom sheet.
        EmailFragment.mArrayUri.addAll(documents);
        Intent send = sent(home);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertArrayEquals(new String[]{"invoices@accounts.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Document", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Attachments go out in list order, while the four form fields only need to appear
        // somewhere in the body text.
        assertEquals(documents, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        for (String field : new String[]{"Ann Lee", "Lee Ltd", "0123 456", "ann@lee.example"}) {
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(field));
        }
    }

    @Test
    public void cameraPhotoIsAttachedAndCounted() {
        HomeActivity home = email(true);
        ShadowActivity.IntentForResult capture = attach(home, R.id.imageView_AddDoc, R.id.button_capture_Image);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes into a new row of the external images store, and that row's URI is
        // what gets attached, since the camera returns no data here.
        assertTrue(photo.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // One attached photo gives the counter text "1 Document Attach".
        assertEquals("1 Document Attach", count(home));
        assertEquals(List.of(photo), EmailFragment.mArrayUri);
    }

    @Test
    public void cameraPhotoIsAttachedWhenHomeIsRecreatedWhileTheCameraRuns() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppTest.tap(controller.get(), R.id.button_Email);
        ShadowActivity.IntentForResult capture = attach(controller.get(), R.id.imageView_AddDoc, R.id.button_capture_Image);
        // recreate destroys Home and builds a new instance, as a configuration change does; the
        // result then reaches the new instance, and the photo must still attach and be counted
        // there.
        HomeActivity home = controller.recreate().get();
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(List.of(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), EmailFragment.mArrayUri);
        assertEquals("1 Document Attach", count(home));
    }

    @Test
    public void galleryPicksOneOrSeveralAndACancelAttachesNothing() {
        HomeActivity home = email(true);
        // The gallery's provider has no _data column, as many pickers do; the images still attach.
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(List.of("_display_name"));
        // A single row holding only a display name is what every gallery query in this test
        // returns.
        gallery.setResults(new Object[][]{{"scan.jpg"}});
        shadowOf(home.getContentResolver()).setCursor(gallery);

        ShadowActivity.IntentForResult pick = attach(home, R.id.linear_AddDoc, R.id.button_capture_gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A cancelled pick shows the toast and leaves the counter hidden, so nothing is attached.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
        assertNull(count(home));

        Uri one = Uri.parse("content://gallery/1");
        Uri two = Uri.parse("content://gallery/2");
        Uri three = Uri.parse("content://gallery/3");
        pick = attach(home, R.id.linear_AddDoc, R.id.button_capture_gallery);
        // One pick arrives as the intent's data and counts 1; the next, two items in ClipData, is
        // added after it, giving 1 + 2 = 3 in pick order.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(one));
        assertEquals("1 Document Attach", count(home));
        ClipData several = ClipData.newRawUri("", two);
        several.addItem(new ClipData.Item(three));
        Intent picked = new Intent();
        picked.setClipData(several);
        pick = attach(home, R.id.linear_AddDoc, R.id.button_capture_gallery);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("3 Document Attach", count(home));
        assertEquals(List.of(one, two, three), EmailFragment.mArrayUri);
    }

    @Test
    public void backReopensHomeInANewTaskOnTop() {
        HomeActivity home = email(true);
        home.findViewById(R.id.button_Back).performClick();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TOP, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void deniedStorageToastsAndTheSecondChanceDialogAsksAgain() {
        HomeActivity home = email(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(EmailFragment.MY_PERMISSIONS_REQUEST, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // Only the first result, storage read, decides the outcome: denied there gives the toast
        // and dialog even though the other two are granted.
        home.onRequestPermissionsResult(EmailFragment.MY_PERMISSIONS_REQUEST, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        AlertDialog secondChance = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Second Chance", ((TextView) secondChance.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog cannot be cancelled, so the user has to answer with a button.
        assertFalse(shadowOf(secondChance).isCancelable());
        secondChance.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the negative button's handler; assertNotSame shows a new request was made
        // instead of the first one remaining the last.
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        assertEquals(EmailFragment.MY_PERMISSIONS_REQUEST, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedStorageGoesOnQuietly() {
        HomeActivity home = email(false);
        // The inverse of the denial case: read granted with the other two denied gives neither a
        // toast nor a dialog.
        home.onRequestPermissionsResult(EmailFragment.MY_PERMISSIONS_REQUEST, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rationaleDialogAsksOnOk() {
        // With the rationale flag set for storage read, the fragment shows a dialog first and
        // requests nothing until OK is tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        HomeActivity home = email(false);
        assertNull(shadowOf(home).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request made after OK uses the same request code as the direct request.
        assertEquals(EmailFragment.MY_PERMISSIONS_REQUEST, shadowOf(home).getLastRequestedPermission().requestCode);
    }
}
