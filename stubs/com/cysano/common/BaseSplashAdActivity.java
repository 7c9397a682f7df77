// Stand-in for the maker's common library splash screen (com.cysano.common), which is not served:
// shows getSplashImage() full screen, then after a short delay starts getTargetActivity() and finishes.
package com.cysano.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

public abstract class BaseSplashAdActivity extends Activity {
    private static final long SPLASH_TIME = 1500;

    public abstract Class getTargetActivity();

    public abstract int getSplashImage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        splash.setImageResource(getSplashImage());
        setContentView(splash);
        splash.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(BaseSplashAdActivity.this, getTargetActivity()));
                finish();
            }
        }, SPLASH_TIME);
    }
}
