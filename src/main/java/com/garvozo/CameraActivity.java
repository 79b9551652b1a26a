/*
 * Lets the user take one photo with the device camera and hands its content URI to the static uri
 * field. Tapping the image inserts an empty MediaStore image row, passes that row's URI to the
 * camera as its output target and starts the capture. onActivityResult then takes the URI from the
 * result, or falls back to that row, and finishes. outputUri is written to the saved state and
 * read back in onCreate, so a recreated activity still knows the row.
 */
package com.garvozo;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launches the camera when the image is tapped and keeps the photo's content URI in a static
 * field, so it stays readable after this activity finishes.
 */
public class CameraActivity extends AppCompatActivity {
    public static final int MY_PERMISSIONS_REQUEST = 99;
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static String TAG = "CameraActivity";
    public static Uri uri;
    ImageView imageView_Camera;
    boolean isPermissionGranted = false;
    private String pathToStoredVideo;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Restores the pending output row when the system recreated the activity while the camera
        // was in front; without it, a later result would fall back to a null outputUri.
        if (savedInstanceState != null) {
            this.outputUri = savedInstanceState.getParcelable("outputUri");
        }
        this.imageView_Camera = (ImageView) findViewById(R.id.imageView_Camera);
        this.imageView_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                takePictureIntent.putExtra("android.intent.extra.durationLimit", 40);
                // The MediaStore row is inserted and the camera started only when some activity
                // can handle the capture intent; with none, the tap does nothing.
                if (takePictureIntent.resolveActivity(CameraActivity.this.getPackageManager()) != null) {
                    // The camera writes the photo to this MediaStore row; most cameras return no URI.
                    CameraActivity.this.outputUri = CameraActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    takePictureIntent.putExtra("output", CameraActivity.this.outputUri);
                    CameraActivity.this.startActivityForResult(takePictureIntent, CameraActivity.REQUEST_IMAGE_CAPTURE);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputUri", this.outputUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves uri unchanged and keeps this activity open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
            // Prefers a URI carried by the result intent; when the data intent is null or has no
            // data, the row inserted before the capture is used instead.
            uri = data != null && data.getData() != null ? data.getData() : this.outputUri;
            finish();
        }
    }
}
