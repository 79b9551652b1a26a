/*
 * Collects a user's name, company, mobile and email, and sends them with attached images through a
 * chooser for the multiple-send action. Images come from a bottom sheet that offers either a
 * camera capture into a new MediaStore row or a multi-select gallery pick. onActivityResult
 * appends each resulting content URI to the static mArrayUri list and refreshes the count label.
 * mArrayUri is made empty in each onCreate, and the camera row URI survives recreation through
 * selected_Image. From API 23 on, permissions are requested when the fragment is created and again
 * each time the popup opens.
 */
package com.garvozo.Fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garvozo.HomeActivity;
import com.garvozo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EmailFragment extends Fragment {
    /**
     * Request code used by both permission request paths; onRequestPermissionsResult only acts on
     * this value.
     */
    public static final int MY_PERMISSIONS_REQUEST = 99;
    /**
     * Request codes for the camera capture and the gallery pick; onActivityResult branches on them
     * to tell the two results apart.
     */
    private static final int RESULT_CAPTURE_IMAGE = 2;
    private static final int RESULT_LOAD_REUIRED_IMAGE = 1;

    public static String TAG = "EmailFragment";
    Button button_Back;
    Button button_Browse;
    Button button_Send;
    EditText editText_CompanyName;
    EditText editText_Email;
    EditText editText_Mobile;
    EditText eidtText_Name;
    String imageFilePath;
    ImageView imageView_AddDoc;
    LinearLayout linear_AddDoc;
    String str_CompanyName;
    String str_Email;
    String str_Mobile;
    String str_Name;
    TextView textView_Count;
    TextView textView_Selected;
    public static final int REQUEST_VIDEO_CAPTURE = 100;
    /**
     * Attachment URIs read by the Send button. Because the list is static, every instance of this
     * fragment shares it, and any instance's onCreate replaces it.
     */
    public static ArrayList<Uri> mArrayUri;
    /**
     * MediaStore row created just before a camera capture; the camera writes the photo into it,
     * and onActivityResult attaches it only when it is non-null.
     */
    Uri selected_Image = null;
    String imageEncoded = null;
    List<String> imagesEncodedList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check only runs on API 23 and later, where permissions are granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission();
        }
        // Reads back the key written by onSaveInstanceState; without saved state, selected_Image
        // stays null.
        if (savedInstanceState != null) {
            this.selected_Image = savedInstanceState.getParcelable("selected_Image");
        }
        // Each onCreate replaces the shared list with a new empty one, so attachments collected by
        // an earlier instance are dropped.
        mArrayUri = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email, container, false);
        this.eidtText_Name = (EditText) view.findViewById(R.id.eidtText_Name);
        this.editText_CompanyName = (EditText) view.findViewById(R.id.editText_CompanyName);
        this.editText_Mobile = (EditText) view.findViewById(R.id.editText_Mobile);
        this.editText_Email = (EditText) view.findViewById(R.id.editText_Email);
        this.linear_AddDoc = (LinearLayout) view.findViewById(R.id.linear_AddDoc);
        this.textView_Selected = (TextView) view.findViewById(R.id.textView_Selected);
        this.textView_Count = (TextView) view.findViewById(R.id.textView_Count);
        this.imageView_AddDoc = (ImageView) view.findViewById(R.id.imageView_AddDoc);
        this.button_Send = (Button) view.findViewById(R.id.button_Send);
        this.button_Browse = (Button) view.findViewById(R.id.button_Browse);
        this.button_Back = (Button) view.findViewById(R.id.button_Back);
        // Returns to HomeActivity; CLEAR_TOP closes any activities above an existing HomeActivity
        // in the task, so Back does not come back to this form.
        this.button_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailFragment.this.getActivity(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                EmailFragment.this.startActivity(intent);
            }
        });
        // Tapping the image or the row around it opens the same attachment popup.
        this.imageView_AddDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFragment.this.showPopup();
            }
        });
        this.linear_AddDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFragment.this.showPopup();
            }
        });
        this.button_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when Send is tapped, so edits made after attaching images
                // are included; an empty field is sent as an empty string after its label.
                EmailFragment.this.str_Name = EmailFragment.this.eidtText_Name.getText().toString();
                EmailFragment.this.str_CompanyName = EmailFragment.this.editText_CompanyName.getText().toString();
                EmailFragment.this.str_Mobile = EmailFragment.this.editText_Mobile.getText().toString();
                EmailFragment.this.str_Email = EmailFragment.this.editText_Email.getText().toString();
                Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the attached
                // content URIs. setFlags replaces any flags already set.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser offers apps that accept this MIME type with the multiple-send
                // action.
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.EMAIL", new String[]{"invoices@accounts.example"});
                shareIntent.putExtra("android.intent.extra.SUBJECT", "Document");
                // The body has four labelled lines, for example Name: A, Company Name: B, Mobile:
                // C and Email: D, separated by newlines.
                shareIntent.putExtra("android.intent.extra.TEXT", "Name: " + EmailFragment.this.str_Name + "\nCompany Name: " + EmailFragment.this.str_CompanyName + "\nMobile: " + EmailFragment.this.str_Mobile + "\nEmail: " + EmailFragment.this.str_Email);
                // Passes the shared list itself; with no attachments, an empty list is sent.
                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", EmailFragment.mArrayUri);
                // createChooser makes the system ask which app to use, even when a default handler
                // is set.
                EmailFragment.this.startActivity(Intent.createChooser(shareIntent, "Choose Action"));
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this fragment; its output URI must reach the recreated one.
        outState.putParcelable("selected_Image", this.selected_Image);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ClipData mClipData;
        super.onActivityResult(requestCode, resultCode, intent);
        // Projection holding only the legacy _data column, which carries a file path when the
        // provider supplies one.
        String[] filePath = {"_data"};
        try {
            // Camera result: the photo is already in the row created before launch, so that URI is
            // attached directly and the result intent is not read.
            if (requestCode == RESULT_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK && this.selected_Image != null) {
                Uri mImageUri = this.selected_Image;
                Log.e(TAG, "mImageUri ===== >> " + mImageUri);
                mArrayUri.add(mImageUri);
            } else if (requestCode == RESULT_LOAD_REUIRED_IMAGE && resultCode == Activity.RESULT_OK && intent != null) {
                // Each gallery result starts a fresh path list, so it holds only the paths from
                // this pick.
                this.imagesEncodedList = new ArrayList<>();
                // getData is tried first, and ClipData is read only when getData is null, so a
                // result that carries both attaches only the getData URI.
                if (intent.getData() != null) {
                    Uri mImageUri = intent.getData();
                    // The _data path is only kept in imageEncoded; the attachment itself is the
                    // content URI, added first so that a provider without _data still attaches it.
                    mArrayUri.add(mImageUri);
                    try (Cursor cursor = getActivity().getContentResolver().query(mImageUri, filePath, null, null, null)) {
                        // Only the first row is read; the path goes into imageEncoded and is not
                        // what gets attached.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePath[0]);
                        this.imageEncoded = cursor.getString(columnIndex);
                    }
                } else if ((mClipData = intent.getClipData()) != null) {
                    // Each item is attached before its path lookup, inside its own try. For
                    // example, three selected images where the second has no _data give three
                    // attachments and two paths.
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();
                        mArrayUri.add(uri);
                        try (Cursor cursor = getActivity().getContentResolver().query(uri, filePath, null, null, null)) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePath[0]);
                            this.imageEncoded = cursor.getString(columnIndex);
                            this.imagesEncodedList.add(this.imageEncoded);
                        } catch (Exception e) {
                            // An item without a readable _data path stays attached; the next items go on.
                            Log.e(TAG, "Exception ==== >> " + e.getMessage());
                        }
                    }
                    Log.v("LOG_TAG", "Selected Images" + mArrayUri.size());
                }
            } else {
                // Also reached for cancelled results, for any other request code and for a capture
                // whose MediaStore row could not be made.
                Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure, including a null cursor, is only logged; the picked URI is already
            // attached and the label update below still runs.
            Log.e(TAG, "Exception ==== >> " + e.getMessage());
        }
        // The label and count are refreshed after every result, including failures.
        this.textView_Selected.setText("Attach Document");
        // Example: after two gallery images and one capture the label reads 3 Document Attach;
        // with an empty list the count view is hidden.
        if (mArrayUri.size() > 0) {
            this.textView_Count.setVisibility(View.VISIBLE);
            this.textView_Count.setText(mArrayUri.size() + " Document Attach");
            return;
        }
        this.textView_Count.setVisibility(View.GONE);
    }

    /**
     * Asks for permissions again before offering the choices, but the sheet is shown whatever the
     * check returns. Each of the two buttons dismisses the sheet and starts an activity whose
     * result onActivityResult handles.
     */
    public void showPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission();
        }
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(R.layout.addimage_layout);
        mBottomSheetDialog.show();
        Button button_capture_Image = (Button) mBottomSheetDialog.findViewById(R.id.button_capture_Image);
        Button button_capture_gallery = (Button) mBottomSheetDialog.findViewById(R.id.button_capture_gallery);
        button_capture_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title carries the capture time, so a photo taken at 14:05:09 gets a name
                // ending in _140509.jpg.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imageFileName = "IMG_" + timeStamp + ".jpg";
                ContentValues values = new ContentValues();
                values.put("title", imageFileName);
                values.put("description", "Image capture by camera");
                // The new row's URI is stored before the camera starts, so onActivityResult and
                // onSaveInstanceState can reach it after the camera returns.
                EmailFragment.this.selected_Image = EmailFragment.this.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                mBottomSheetDialog.dismiss();
                Intent captureintent = new Intent("android.media.action.IMAGE_CAPTURE");
                captureintent.putExtra("output", EmailFragment.this.selected_Image);
                EmailFragment.this.startActivityForResult(captureintent, RESULT_CAPTURE_IMAGE);
            }
        });
        button_capture_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                // setType clears the data URI given here, and setAction then replaces PICK with
                // GET_CONTENT, so the final intent asks for any image content with multiple
                // selection allowed.
                Intent photoPickerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                photoPickerIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                photoPickerIntent.setAction("android.intent.action.GET_CONTENT");
                EmailFragment.this.startActivityForResult(photoPickerIntent, RESULT_LOAD_REUIRED_IMAGE);
            }
        });
    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is already granted. Otherwise it starts a
     * request for all three permissions and returns false before the user answers, showing an
     * explanation dialog first when the system says a rationale is due.
     */
    public boolean checkSelfPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name).setMessage("Permission").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ActivityCompat.requestPermissions(EmailFragment.this.getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSIONS_REQUEST);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSIONS_REQUEST);
            }
            return false;
        }
        return true;
    }

    /**
     * When permission is denied, it shows a dialog that can't be dismissed by Back or by tapping
     * outside, and its OK button runs checkSelfPermission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                // Only the first entry, READ_EXTERNAL_STORAGE, is checked for
                // PERMISSION_GRANTED. An empty array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
                    return;
                }
                Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_LONG).show();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Second Chance");
                alertDialogBuilder.setMessage("Please Allow Permissions To Read Gallery").setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        EmailFragment.this.checkSelfPermission();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return;
            default:
                return;
        }
    }
}
