/*
 * Shows the logo for three seconds, then opens HomeActivity and finishes, so Back from Home does
 * not return here. The delayed start is posted on a handler owned by this activity, so onDestroy
 * can cancel it.
 */
package com.garvozo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class SplashActivity extends AppCompatActivity {
    public static String TAG = "SplashActivity";
    ImageView imageView_Splash;
    /**
     * Delay before the handler runs, in milliseconds: 3000 ms is three seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // init must run before Picasso loads into imageView_Splash, because init is the step that
        // finds that view.
        init();
        Picasso.with(this).load(R.drawable.logo_transparent).into(this.imageView_Splash);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // Back during the splash closes the app; Home must not open afterwards.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        this.imageView_Splash = (ImageView) findViewById(R.id.imageView_Splash);
    }
}
