/*
 * Supplies the base splash-ad activity with its launch_image picture and MainActivity as the
 * target screen.
 */
package com.garteto.piano;

import com.cysano.common.BaseSplashAdActivity;

public class FastActivity extends BaseSplashAdActivity {
    @Override
    public Class getTargetActivity() {
        return MainActivity.class;
    }

    @Override
    public int getSplashImage() {
        return R.mipmap.launch_image;
    }
}
