package com.garteto.piano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.garteto.piano.view.PianoView;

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
}
