package com.garteto.piano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.garteto.piano.view.PianoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers the tests share: the main looper, the sound loading thread, touches. */
final class TestSupport {

    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; other threads work for real meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Waits until the given number of loading dialogs were shown and all are closed again. */
    static void waitForSounds(final int keyboards) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int shown = 0;
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) {
                        return false;
                    }
                    shown++;
                }
                return shown >= keyboards;
            }
        });
    }

    static SoundPool soundPool(PianoView view) throws Exception {
        return (SoundPool) field(view, "soundPool");
    }

    /** A private field of a screen or view, for what it shows only through drawing. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Pays one month of VIP with a paid answer from the billing stand-in. */
    static void payOneMonth(final Activity activity) throws Exception {
        PayTask.setNextResultStatusForTest("9000");
        AliPayCommonConfig.sharedCommonConfig.pay(AliPayCommonConfig.ONEMONTH, activity, null);
        waitFor(() -> AliPayCommonConfig.sharedCommonConfig.getProductIsValid(activity));
    }

    static LearnSongInfo song(String name, String midi) {
        LearnSongInfo song = new LearnSongInfo();
        song.name = name;
        song.midi = midi;
        return song;
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first launch of the day, then the list button of the main screen. */
    static PianoScoreActivity openSongList() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.list_iv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PianoScoreActivity list = Robolectric.buildActivity(PianoScoreActivity.class, intent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.lvListView);
        TestSupport.waitFor(() -> listView.getAdapter() != null && listView.getChildCount() > 0);
        return list;
    }

    /** A row as the list binds it, also one below the screen's end. */
    static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }
}
