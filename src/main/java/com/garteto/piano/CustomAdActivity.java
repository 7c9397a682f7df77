package com.garteto.piano;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The settings' daily reward screen. An ad stand-in: no ad network exists here, so it is a plain
 * placeholder screen with a back button.
 */
public class CustomAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ad);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
