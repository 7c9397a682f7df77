/*
 * Robolectric tests for the song list, MIDI parsing, play mode and the main screen's back key. The
 * list tests check eight rows, star ratings read from "starN" preferences, locks from index 5
 * onward, and what each row's buttons start. play() opens PlayActivity with a LearnSongInfo under
 * "sheet", waits for a sound, and routes every key the piano view reports into a shared list.
 * playToTheEnd then advances the looper clock through the song and returns the end dialog. The
 * back-key test builds fresh main screens up to 60 times until both a direct finish and a hint
 * dialog have occurred.
 */
package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.utils.MidiUtils;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.garteto.piano.view.CustomRatingBar;
import com.garteto.piano.view.HintDialog;
import com.garteto.piano.view.PianoView;
import com.garteto.piano.view.PlayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the "sheet" extra that list and play screens pass as a serializable LearnSongInfo.
     */
    private static LearnSongInfo sheet(Intent intent) {
        return (LearnSongInfo) intent.getSerializableExtra("sheet");
    }

    @Test
    public void theSongListShowsStarsLocksAndOpensPracticeOrPlay() throws Exception {
        // "star1" feeds row 1's rating. Row 0 has nothing stored and shows 0.
        SharedPreferencesUtils.put(app(), "star1", 3f);
        PianoScoreActivity list = TestSupport.openSongList();
        ListView listView = (ListView) list.findViewById(R.id.lvListView);
        assertEquals(8, listView.getAdapter().getCount());
        assertEquals(3f, ((CustomRatingBar) TestSupport.row(listView, 1).findViewById(R.id.score_rb)).getRating(), 0);
        assertEquals(0f, ((CustomRatingBar) TestSupport.row(listView, 0).findViewById(R.id.score_rb)).getRating(), 0);
        // Without a subscription, rows 5 to 7 are locked and rows 0 to 4 are free.
        for (int i = 0; i < 8; i++) {
            assertEquals(i >= 5, list.mPianoList.get(i).isVIP());
        }

        TestSupport.row(listView, 1).findViewById(R.id.rlPractice).performClick();
        Intent practice = shadowOf(list).getNextStartedActivity();
        assertEquals(PractiseActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("欢乐颂", sheet(practice).name);

        // A locked row starts VipDialogActivity with its position instead of the practice screen.
        TestSupport.row(listView, 5).findViewById(R.id.rlPractice).performClick();
        Intent locked = shadowOf(list).getNextStartedActivity();
        assertEquals(VipDialogActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals(5, locked.getIntExtra("currentPosition", -1));

        // Unlike practice, opening play mode also finishes the song list.
        TestSupport.row(listView, 2).findViewById(R.id.rlPlay).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("两只老虎", sheet(play).name);
        assertTrue(list.isFinishing());

        // After one paid month, a newly opened list has no locked rows.
        TestSupport.payOneMonth(list);
        PianoScoreActivity paid = TestSupport.openSongList();
        for (int i = 0; i < 8; i++) {
            assertFalse(paid.mPianoList.get(i).isVIP());
        }
    }

    @Test
    public void onlyRowsFromTheSixthOnWithTheirDailyFlagSetAreLocked() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing row 6's daily flag unlocks only that row; rows 5 and 7 stay locked.
        SharedPreferencesUtils.put(app(), "exercise_tracks6", false);
        PianoScoreActivity list = TestSupport.openSongList();
        assertFalse(list.mPianoList.get(4).isVIP());
        assertTrue(list.mPianoList.get(5).isVIP());
        assertFalse(list.mPianoList.get(6).isVIP());
        assertTrue(list.mPianoList.get(7).isVIP());
        // the next day's first launch locks it again; the first five stay free with their flags set
        app().getSharedPreferences("MY_RMBCost", 0).edit().putString("TodayTime", "yesterday").commit();
        PianoScoreActivity nextDay = TestSupport.openSongList();
        assertTrue(nextDay.mPianoList.get(6).isVIP());
        assertFalse(nextDay.mPianoList.get(4).isVIP());
    }

    @Test
    public void aMidiFileParsesToItsNotesKeysAndBreakTimes() {
        ArrayList<AutoPlayEntity> notes = MidiUtils.getMidiParse(app(), "zhiailisi.mid");
        // E5 D#5 E5 D#5 E5 B4 D5 C5 A4, eighth notes of 120 ticks and a quarter at the end
        assertEquals(9, notes.size());
        // Positions count from C within a group. E5 is white key 2 of group 5 (C 0, D 1, E 2), D#5
        // is black key 1 (C# 0, D# 1), and B4 is white key 6 of group 4.
        assertEquals(Piano.PianoKeyType.WHITE, notes.get(0).getType());
        assertEquals(5, notes.get(0).getGroup());
        assertEquals(2, notes.get(0).getPosition());
        assertEquals(Piano.PianoKeyType.BLACK, notes.get(1).getType());
        assertEquals(5, notes.get(1).getGroup());
        assertEquals(1, notes.get(1).getPosition());
        assertEquals(4, notes.get(5).getGroup());
        assertEquals(6, notes.get(5).getPosition());
        assertEquals(240, notes.get(0).getCurrentBreakTime());
        assertEquals(1000, notes.get(8).getCurrentBreakTime());
        // A missing asset yields null, not an empty list.
        assertNull(MidiUtils.getMidiParse(app(), "missing.mid"));
    }

    private PlayActivity play(LearnSongInfo song, List<PianoKey> pressed) throws Exception {
        Intent intent = new Intent(app(), PlayActivity.class).putExtra("sheet", song);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        TestSupport.waitForSounds(1);
        ((PianoView) activity.findViewById(R.id.pv)).setOnPianoItemListener(pressed::add);
        return activity;
    }

    private PlayDialog playToTheEnd(PlayActivity activity, List<PianoKey> pressed, int notes) throws Exception {
        int before = pressed.size();
        // After 2100 ms all falling notes are in "imgs", which is read through reflection.
        TestSupport.idleFor(2100);
        @SuppressWarnings("unchecked")
        List<ImageView> falling = (List<ImageView>) TestSupport.field(activity, "imgs");
        assertEquals(notes, falling.size());
        // the seek bar centres the keyboard on the span of the song's keys
        int left = Integer.MAX_VALUE;
        int right = 0;
        for (ImageView note : falling) {
            left = Math.min(left, ((PianoKey) note.getTag()).getAreaOfKey()[0].left);
            right = Math.max(right, ((PianoKey) note.getTag()).getAreaOfKey()[0].right);
        }
        PianoView pv = (PianoView) activity.findViewById(R.id.pv);
        // The keyboard position at the middle of the visible part is the scroll offset plus half
        // the layout width.
        int shown = activity.findViewById(R.id.sl).getScrollX() + pv.getLayoutWidth() / 2;
        // The tolerance is one percent of the scrollable width plus one pixel. For example, a 3000
        // px piano in a 1000 px layout allows 21 px.
        assertEquals((left + right) / 2f, shown, (pv.getPianoWidth() - pv.getLayoutWidth()) / 100f + 1);
        // A further 15 s plays every note. pressed must grow by exactly the note count, the
        // falling list must empty, and a PlayDialog must show.
        TestSupport.idleFor(15000);
        assertEquals(notes, pressed.size() - before);
        assertTrue(falling.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PlayDialog && dialog.isShowing());
        return (PlayDialog) dialog;
    }

    @Test
    public void playModePlaysTheSongBreaksItsNotesAndOffersAgainPractiseCancel() throws Exception {
        List<PianoKey> pressed = new ArrayList<>();
        PlayActivity activity = play(TestSupport.song("小星星", "xiaoxingxing.mid"), pressed);
        PianoView pv = (PianoView) activity.findViewById(R.id.pv);
        int fullWidth = pv.getPianoWidth();
        activity.findViewById(R.id.iv_smaller).performClick();
        // Idling lets the layout pass run so that the view's width follows the shrunken piano
        // width.
        TestSupport.idle();
        assertTrue(pv.getPianoWidth() < fullWidth);
        assertEquals(pv.getPianoWidth(), pv.getWidth());
        activity.findViewById(R.id.iv_bigger).performClick();
        activity.findViewById(R.id.iv_bigger).performClick();
        // One smaller click followed by two bigger clicks ends at exactly the starting width.
        assertEquals(fullWidth, pv.getPianoWidth());

        PlayDialog dialog = playToTheEnd(activity, pressed, 14);
        // C C G G A A G F F E E D D C
        int[] positions = {0, 0, 4, 4, 5, 5, 4, 3, 3, 2, 2, 1, 1, 0};
        for (int i = 0; i < positions.length; i++) {
            assertEquals(4, pressed.get(i).getGroup());
            assertEquals(positions[i], pressed.get(i).getPositionOfGroup());
        }
        // The G4 sound must have gone through the piano view's SoundPool.
        assertTrue(shadowOf(TestSupport.soundPool(pv)).wasResourcePlayed(R.raw.g4));

        // "Again" closes the dialog and replays the same 14 notes, measured from the list's new
        // size.
        dialog.findViewById(R.id.tv_again).performClick();
        assertFalse(dialog.isShowing());
        dialog = playToTheEnd(activity, pressed, 14);
        // "Practise" starts the practice screen with the same MIDI file and finishes play mode.
        dialog.findViewById(R.id.tv_practise).performClick();
        Intent practice = shadowOf(activity).getNextStartedActivity();
        assertEquals(PractiseActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("xiaoxingxing.mid", sheet(practice).midi);
        assertTrue(activity.isFinishing());

        PlayActivity second = play(TestSupport.song("欢乐颂", "huanlesong.mid"), pressed);
        playToTheEnd(second, pressed, 15).findViewById(R.id.tv_cancel).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void leavingPlayModeBeforeTheSongStartsPlaysNothing() throws Exception {
        List<PianoKey> pressed = new ArrayList<>();
        Intent intent = new Intent(app(), PlayActivity.class).putExtra("sheet", TestSupport.song("小星星", "xiaoxingxing.mid"));
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        TestSupport.waitForSounds(1);
        ((PianoView) controller.get().findViewById(R.id.pv)).setOnPianoItemListener(pressed::add);
        // The screen is torn down before the 2100 ms start. Idling 15 s afterwards must report no
        // keys, so the scheduled playback does not outlive the activity.
        controller.pause().stop().destroy();
        TestSupport.idleFor(15000);
        assertTrue(pressed.isEmpty());
    }

    @Test
    public void aSongWithoutItsMidiFileShowsTheLoadFailedToastAndPlaysNothing() throws Exception {
        List<PianoKey> pressed = new ArrayList<>();
        PlayActivity activity = play(TestSupport.song("无", "missing.mid"), pressed);
        // A missing MIDI file shows jiazaishibai, and 5 s of looper time report no keys.
        assertEquals(activity.getString(R.string.jiazaishibai), ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(5000);
        assertTrue(pressed.isEmpty());
    }

    @Test
    public void backOnTheMainScreenClosesOrOffersTheChallengeUnlessVip() throws Exception {
        boolean closed = false;
        boolean hinted = false;
        for (int i = 0; i < 60 && !(closed && hinted); i++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A finishing screen means the back key closed it with no dialog.
            if (main.isFinishing()) {
                closed = true;
            } else if (dialog instanceof HintDialog && dialog.isShowing()) {
                // The first hint checks that rl_ok opens the song list and keeps the main screen.
                // Later hints check that rl_next finishes it.
                if (!hinted) {
                    dialog.findViewById(R.id.rl_ok).performClick();
                    assertEquals(PianoScoreActivity.class.getName(),
                            shadowOf(main).getNextStartedActivity().getComponent().getClassName());
                    assertFalse(main.isFinishing());
                } else {
                    dialog.findViewById(R.id.rl_next).performClick();
                    assertTrue(main.isFinishing());
                }
                hinted = true;
                // Dismissing the hint keeps a stale dialog from counting as showing on the next
                // launch, because getLatestDialog still returns it.
                dialog.dismiss();
            }
        }
        assertTrue(closed && hinted);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One paid month turns the user into a subscriber for the loop below.
        TestSupport.payOneMonth(main);
        for (int i = 0; i < 10; i++) {
            MainActivity vip = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog before = ShadowDialog.getLatestDialog();
            vip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(vip.isFinishing());
            // For a subscriber, each back press finishes at once and creates no new dialog, so the
            // latest dialog stays the same.
            assertEquals(before, ShadowDialog.getLatestDialog());
        }
        assertNotNull(main);
    }
}
