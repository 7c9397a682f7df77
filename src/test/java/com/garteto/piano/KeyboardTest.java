/*
 * Robolectric tests of PianoView touch handling. A tap at view coordinates is resolved to a
 * PianoKey, reported to the listener and played from a raw sound. A SeekBar scrolls each keyboard
 * on its own. The main screen's double button shows and hides a second keyboard. Keys found from
 * parsed MIDI notes match the notes' type, group and position, and black keys cover the upper part
 * of the white ones. Results are gathered in touched, in tap order.
 */
package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnPianoItemListener;
import com.garteto.piano.utils.MidiUtils;
import com.garteto.piano.view.PianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<PianoKey> touched = new ArrayList<>();

    /**
     * The main screen waits for 2 sounds, where the single-keyboard screens wait for 1.
     */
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
        // Taps 5 px above the bottom land where only white keys lie, because black keys cover just
        // the upper part.
        int y = pv.getHeight() - 5;

        // At x = 10 the leftmost key is white, group 0, position 5, which name() turns into "a0"
        // and so R.raw.a0.
        TestSupport.tap(pv, 10, y);
        TestSupport.tap(pv, pv.getWidth() / 2f, y);
        assertTrue(pool.wasResourcePlayed(R.raw.a0));
        assertEquals(2, touched.size());
        assertNotEquals(touched.get(0), touched.get(1));
        assertEquals(Piano.PianoKeyType.WHITE, touched.get(0).getType());
        assertEquals(0, touched.get(0).getGroup());
        assertEquals(5, touched.get(0).getPositionOfGroup());
        // The second key's sound is found by building its resource name and looking it up as a raw
        // resource.
        assertTrue(pool.wasResourcePlayed(activity.getResources().getIdentifier(
                name(touched.get(1)), "raw", activity.getPackageName())));

        // Clearing the played list makes the checks below see only taps made after scrolling.
        pool.clearPlayed();
        ((SeekBar) activity.findViewById(R.id.sb)).setProgress(100);
        // Progress 100 scrolls to the right end, where the last key is in group 8 and plays c8.
        TestSupport.tap(pv, pv.getWidth() - 5, y);
        assertEquals(8, touched.get(2).getGroup());
        assertTrue(pool.wasResourcePlayed(R.raw.c8));
        // a0 is no longer under any tap once the keyboard is scrolled right.
        assertTrue(!pool.wasResourcePlayed(R.raw.a0));
    }

    /**
     * Indexes the white names c to b, or the black names cs to as, by position in the group, then
     * appends the group. For example, white position 5 in group 0 gives "a0", and black position 1
     * in group 5 gives "ds5".
     */
    private static String name(PianoKey key) {
        String[] white = {"c", "d", "e", "f", "g", "a", "b"};
        String[] black = {"cs", "ds", "fs", "gs", "as"};
        return (key.getType() == Piano.PianoKeyType.WHITE ? white : black)[key.getPositionOfGroup()] + key.getGroup();
    }

    @Test
    public void theDoubleButtonShowsAndHidesTheSecondKeyboard() throws Exception {
        MainActivity activity = openMainScreen();
        View row = activity.findViewById(R.id.ll_double);
        // The second keyboard's row starts hidden.
        assertEquals(View.GONE, row.getVisibility());

        activity.findViewById(R.id.double_iv).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, row.getVisibility());

        PianoView first = (PianoView) activity.findViewById(R.id.pv);
        PianoView second = (PianoView) activity.findViewById(R.id.pv_socend);
        listen(first);
        listen(second);
        ((SeekBar) activity.findViewById(R.id.sb_socend)).setProgress(100);
        // Only the second keyboard is scrolled. Its right edge is group 8 while the first
        // keyboard's right edge stays below group 2, so the SeekBars act on their own keyboards.
        TestSupport.tap(second, second.getWidth() - 5, second.getHeight() - 5);
        TestSupport.tap(first, first.getWidth() - 5, first.getHeight() - 5);
        assertEquals(8, touched.get(0).getGroup());
        assertTrue(touched.get(1).getGroup() < 2);

        // The second click comes after more than a second of real time, not looper time.
        Thread.sleep(1100);
        activity.findViewById(R.id.double_iv).performClick();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void aParsedNoteFindsItsKeyAndABlackKeyLiesOverTheWhiteKeys() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("sheet", TestSupport.song("致爱丽丝", "zhiailisi.mid"));
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        TestSupport.waitForSounds(1);
        PianoView pv = (PianoView) activity.findViewById(R.id.pv);
        listen(pv);
        // Parses the same file the activity plays. getAllImages returns one image per note, tagged
        // with that note's key.
        List<AutoPlayEntity> notes = MidiUtils.getMidiParse(activity, "zhiailisi.mid");
        List<ImageView> images = pv.getAllImages(notes);
        assertEquals(notes.size(), images.size());
        for (int i = 0; i < notes.size(); i++) {
            PianoKey key = (PianoKey) images.get(i).getTag();
            assertEquals(notes.get(i).getType(), key.getType());
            assertEquals(notes.get(i).getGroup(), key.getGroup());
            assertEquals(notes.get(i).getPosition(), key.getPositionOfGroup());
        }

        // D#5, the second note: its top half is the black key, below it a white key
        Rect blackArea = ((PianoKey) images.get(1).getTag()).getAreaOfKey()[0];
        // Tapping the key's first area at y = 1 hits the black key itself; the same x near the
        // bottom hits the white key beneath it.
        TestSupport.tap(pv, blackArea.left + 1, 1);
        TestSupport.tap(pv, blackArea.left + 1, pv.getHeight() - 1);
        assertSame(images.get(1).getTag(), touched.get(0));
        assertEquals(Piano.PianoKeyType.WHITE, touched.get(1).getType());
        assertEquals(5, touched.get(1).getGroup());
    }
}
