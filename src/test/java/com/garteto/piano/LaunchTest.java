/*
 * Checks the launcher flow. FastActivity shows the launch image as the first child of its content
 * view. After two seconds of main-looper time it starts MainActivity and finishes itself.
 * MainActivity, built from that intent, then has both keyboards.
 */
package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garteto.piano.view.PianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheLaunchImageThenOpensTheMainScreen() {
        ActivityController<FastActivity> controller = Robolectric.buildActivity(FastActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        FastActivity splash = controller.get();
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.mipmap.launch_image, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Moves the main-looper clock on 2 s so the delayed start runs; before that, no intent is
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so it starts the way the launcher flow starts it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull((PianoView) main.findViewById(R.id.pv));
        assertNotNull((PianoView) main.findViewById(R.id.pv_socend));
    }
}
