package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnPianoItemListener;
import com.garteto.piano.view.PianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private final List<PianoKey> touched = new ArrayList<>();

    private MainActivity openMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForSounds(2);
        return activity;
    }

    private void listen(PianoView view) {
        view.setOnPianoItemListener(new OnPianoItemListener() {
            @Override
            public void onPianoItemClick(PianoKey pianoKey) {
                touched.add(pianoKey);
            }
        });
    }

    @Test
    public void touchingAKeySoundsItAndTheSeekBarScrollsTheKeyboard() throws Exception {
        MainActivity activity = openMainScreen();
        PianoView pv = (PianoView) activity.findViewById(R.id.pv);
        listen(pv);
        ShadowSoundPool pool = shadowOf(TestSupport.soundPool(pv));
        int y = pv.getHeight() - 5;

        TestSupport.tap(pv, 10, y);
        TestSupport.tap(pv, pv.getWidth() / 2f, y);
        assertTrue(pool.wasResourcePlayed(R.raw.a0));
        assertEquals(2, touched.size());
        assertNotEquals(touched.get(0), touched.get(1));
        assertEquals(Piano.PianoKeyType.WHITE, touched.get(0).getType());
        assertEquals(0, touched.get(0).getGroup());
        assertEquals(5, touched.get(0).getPositionOfGroup());
        assertTrue(pool.wasResourcePlayed(activity.getResources().getIdentifier(
                name(touched.get(1)), "raw", activity.getPackageName())));

        pool.clearPlayed();
        ((SeekBar) activity.findViewById(R.id.sb)).setProgress(100);
        TestSupport.tap(pv, pv.getWidth() - 5, y);
        assertEquals(8, touched.get(2).getGroup());
        assertTrue(pool.wasResourcePlayed(R.raw.c8));
        assertTrue(!pool.wasResourcePlayed(R.raw.a0));
    }

    private static String name(PianoKey key) {
        String[] white = {"c", "d", "e", "f", "g", "a", "b"};
        String[] black = {"cs", "ds", "fs", "gs", "as"};
        return (key.getType() == Piano.PianoKeyType.WHITE ? white : black)[key.getPositionOfGroup()] + key.getGroup();
    }

    @Test
    public void theDoubleButtonShowsAndHidesTheSecondKeyboard() throws Exception {
        MainActivity activity = openMainScreen();
        View row = activity.findViewById(R.id.ll_double);
        assertEquals(View.GONE, row.getVisibility());

        activity.findViewById(R.id.double_iv).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, row.getVisibility());

        PianoView first = (PianoView) activity.findViewById(R.id.pv);
        PianoView second = (PianoView) activity.findViewById(R.id.pv_socend);
        listen(first);
        listen(second);
        ((SeekBar) activity.findViewById(R.id.sb_socend)).setProgress(100);
        TestSupport.tap(second, second.getWidth() - 5, second.getHeight() - 5);
        TestSupport.tap(first, first.getWidth() - 5, first.getHeight() - 5);
        assertEquals(8, touched.get(0).getGroup());
        assertTrue(touched.get(1).getGroup() < 2);

        Thread.sleep(1100);
        activity.findViewById(R.id.double_iv).performClick();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void aParsedNoteFindsItsKeyAndABlackKeyLiesOverTheWhiteKeys() throws Exception {
        PianoView pv = (PianoView) openMainScreen().findViewById(R.id.pv);
        // C#4 is MIDI note 61: octave 4, the first black key of its group.
        PianoKey cSharp = pv.findKey(Piano.PianoKeyType.BLACK, 4, 0);
        assertEquals(4, cSharp.getGroup());
        assertEquals(Piano.PianoKeyType.BLACK, cSharp.getType());
        assertEquals(null, pv.findKey(Piano.PianoKeyType.WHITE, 8, 1));

        PianoKey c4 = pv.findKey(Piano.PianoKeyType.WHITE, 4, 0);
        int x = cSharp.getAreaOfKey()[0].left + 1;
        assertTrue(c4.getAreaOfKey()[0].contains(x, 1));
        assertSame(cSharp, pv.getKeyAt(x, 1));
        assertSame(c4, pv.getKeyAt(x, pv.getHeight() - 1));
    }
}
