/*
 * Shows the home screen and routes its four buttons: About Us, Client Portal and Email each swap a
 * fresh fragment into the frame_Container view through showFragment, and Camera starts
 * CameraActivity with an explicit intent. onCreate must inflate activity_home before init looks
 * the buttons up, or the lookups find nothing and setting the listeners fails. Permission answers
 * that reach this activity are passed on to every attached fragment.
 */
package com.garvozo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garvozo.Fragments.AboutUsFragment;
import com.garvozo.Fragments.ClientPortalFragment;
import com.garvozo.Fragments.EmailFragment;

/**
 * The home screen: three buttons show their fragment in the container, and Camera opens
 * CameraActivity.
 */
public class HomeActivity extends AppCompatActivity {
    public static String TAG = "HomeActivity";
    Button button_AboutUs;
    Button button_Camera;
    Button button_ClientPortal;
    Button button_Email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // init has to run after setContentView, because the buttons exist only once the layout is
        // inflated.
        init();
        this.button_AboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new fragment, so nothing a fragment held survives a second tap
                // of its button.
                HomeActivity.this.showFragment(new AboutUsFragment());
            }
        });
        this.button_ClientPortal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.showFragment(new ClientPortalFragment());
            }
        });
        this.button_Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.showFragment(new EmailFragment());
            }
        });
        this.button_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, CameraActivity.class));
            }
        });
    }

    private void init() {
        this.button_AboutUs = (Button) findViewById(R.id.button_AboutUs);
        this.button_ClientPortal = (Button) findViewById(R.id.button_ClientPortal);
        this.button_Email = (Button) findViewById(R.id.button_Email);
        this.button_Camera = (Button) findViewById(R.id.button_Camera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EmailFragment asks through this activity, so its answer is handed on to the fragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every attached fragment receives every result, whatever its request code, so each
            // fragment has to check requestCode itself.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever the container held, so at most one of the three fragments shows
        // at a time; commit only schedules the transaction on the main thread, which is why the
        // tests idle the looper after a tap.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_Container, fragment).commit();
    }
}
