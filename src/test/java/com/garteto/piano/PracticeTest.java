/*
 * Robolectric tests of practice mode. In PractiseActivity, note images fall toward a line and the
 * player presses each note's key as it arrives. The tests pause frames and move the clock on. They
 * tap a key once its note is near the line and read the stored "score" points. At the end they
 * check the ScoreDialog and the stars the song list later shows. start() must be called first,
 * because it sets activity, pv and lineTop, which the other helpers use.
 */
package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.garteto.piano.view.CustomRatingBar;
import com.garteto.piano.view.PianoView;
import com.garteto.piano.view.ScoreDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    private PractiseActivity activity;
    private PianoView pv;
    /**
     * Read only after the round has started, once the line view has its layout position.
     */
    private int lineTop;

    /**
     * Builds the activity, waits for its sound and pauses frames. It then returns the falling
     * notes of the first round.
     */
    private List<ImageView> start(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(PractiseActivity.class, intent).setup().get();
        TestSupport.waitForSounds(1);
        // Frames, and so the fireworks, run only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        pv = activity.pianoView;
        return fall();
    }

    /** Waits for the round to start: the notes of the song begin to fall. */
    @SuppressWarnings("unchecked")
    private List<ImageView> fall() throws Exception {
        // 2100 ms of clock lets the round begin. The activity's "imgs" list is read by reflection
        // and copied into a new ArrayList, so later changes to the activity's list don't alter the
        // returned one.
        TestSupport.idleFor(2100);
        lineTop = activity.findViewById(R.id.line).getTop();
        return new ArrayList<>((List<ImageView>) TestSupport.field(activity, "imgs"));
    }

    private void waitUntilAt(ImageView note, float offset) {
        // Steps 16 ms at a time until the note's top reaches lineTop + offset; a negative offset
        // stops before the line.
        while (note.getY() < lineTop + offset) {
            TestSupport.idleFor(16);
        }
    }

    private void press(ImageView note) {
        // Taps the note's key at the centre of its first area, 5 px above the keyboard's bottom.
        TestSupport.tap(pv, ((PianoKey) note.getTag()).getAreaOfKey()[0].centerX(), pv.getHeight() - 5);
    }

    private float points() {
        // The default of -1 tells a missing value apart from a real score of 0.
        return activity.getSharedPreferences("score", 0).getFloat("score", -1);
    }

    private ScoreDialog waitForTheEnd() {
        // 15 s covers the rest of the round. The latest dialog must be a ScoreDialog that is
        // showing.
        TestSupport.idleFor(15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScoreDialog && dialog.isShowing());
        return (ScoreDialog) dialog;
    }

    /** The song list as the next visit shows it, with frames running again. */
    private static ListView reopenSongList() throws Exception {
        // Frames run again so the reopened list lays out its rows.
        ShadowChoreographer.setPaused(false);
        TestSupport.idleFor(100);
        return (ListView) TestSupport.openSongList().findViewById(R.id.lvListView);
    }

    private static float savedStars(ListView list, int row) {
        return ((CustomRatingBar) TestSupport.row(list, row).findViewById(R.id.score_rb)).getRating();
    }

    @Test
    public void hitNotesBreakAndScoreAndTheStarsAreSavedForTheSong() throws Exception {
        PianoScoreActivity list = TestSupport.openSongList();
        TestSupport.row((ListView) list.findViewById(R.id.lvListView), 0).findViewById(R.id.rlPractice).performClick();
        List<ImageView> notes = start(shadowOf(list).getNextStartedActivity());
        // The first song has 14 notes, and the loop hits the first 10.
        assertEquals(14, notes.size());
        ViewGroup dropArea = (ViewGroup) activity.findViewById(R.id.rlDropArea);
        for (int i = 0; i < 10; i++) {
            waitUntilAt(notes.get(i), -10);
            int views = dropArea.getChildCount();
            press(notes.get(i));
            // A hit swaps the note's image for an AnimationDrawable and adds views to the drop
            // area.
            assertTrue(notes.get(i).getDrawable() instanceof AnimationDrawable);
            assertTrue(dropArea.getChildCount() > views);
        }
        // Each hit adds one point: 10 hits give 10.
        assertEquals(10f, points(), 0);

        ScoreDialog dialog = waitForTheEnd();
        // This round ends at 71 points and 3 stars, and the 3 stars are kept for row 0.
        assertEquals("71", ((TextView) dialog.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(3f, ((CustomRatingBar) dialog.findViewById(R.id.score_rb)).getRating(), 0);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());

        assertEquals(3f, savedStars(reopenSongList(), 0), 0);
    }

    @Test
    public void passingAClearedSongAgainWithFewerStarsKeepsItsBestStars() {
        // A plain activity is enough to host the dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // six songs cleared; the third is played again and passed with 92 points, four stars
        SharedPreferencesUtils.put(host, "position", 6);
        SharedPreferencesUtils.put(host, "currentPosition", 2);
        SharedPreferencesUtils.put(host, "star2", 5f);
        SharedPreferencesUtils.put(host, "star5", 3f);
        ScoreDialog dialog = new ScoreDialog(host);
        dialog.show();
        dialog.setScore(92);
        dialog.setStar(4);
        // The new 4 stars don't replace the stored 5 for song 2.
        assertEquals(5f, SharedPreferencesUtils.get(host, "star2", 0f));
    }

    @Test
    public void aKeyPressedBeforeItsNoteReachesTheLineScoresNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PractiseActivity.class)
                .putExtra("sheet", TestSupport.song("小星星", "xiaoxingxing.mid"));
        List<ImageView> notes = start(intent);
        // At 200 px above the line a press scores nothing and the note doesn't break.
        waitUntilAt(notes.get(0), -200);
        press(notes.get(0));
        assertEquals(0f, points(), 0);
        assertFalse(notes.get(0).getDrawable() instanceof AnimationDrawable);

        // At 30 px above the line the same note scores one point.
        waitUntilAt(notes.get(0), -30);
        press(notes.get(0));
        assertEquals(1f, points(), 0);
    }

    @Test
    public void theRoundEndsWhenTheLastNoteHasPassedAndAgainStartsFromZero() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PractiseActivity.class)
                .putExtra("sheet", TestSupport.song("生日快乐", "shengrikuaile.mid"));
        List<ImageView> notes = start(intent);
        waitUntilAt(notes.get(0), 0);
        press(notes.get(0));
        ImageView last = notes.get(notes.size() - 1);
        // Even once the last note is 50 px past the line, no score dialog has opened yet.
        waitUntilAt(last, 50);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ScoreDialog);

        ScoreDialog dialog = waitForTheEnd();
        // One hit gives 8 points and 0 stars.
        assertEquals("8", ((TextView) dialog.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(0f, ((CustomRatingBar) dialog.findViewById(R.id.score_rb)).getRating(), 0);
        // Again closes the dialog and restarts in the same activity, which falls all 12 notes
        // again with points back at 0.
        dialog.findViewById(R.id.tv_again).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(12, fall().size());
        assertEquals(0f, points(), 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNoteLeftToPassNoLongerBlocksItsKey() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PractiseActivity.class)
                .putExtra("sheet", TestSupport.song("欢乐颂", "huanlesong.mid"));
        List<ImageView> notes = start(intent);
        // E E F G: the first two notes fall on the same key
        assertEquals(notes.get(0).getTag(), notes.get(1).getTag());
        // The first note is left to fall 61 px past the line. Pressing when the second reaches the
        // line still scores it, so the passed note no longer takes the key.
        waitUntilAt(notes.get(0), 61);
        waitUntilAt(notes.get(1), -10);
        press(notes.get(1));
        assertEquals(1f, points(), 0);
    }

    @Test
    public void thePracticeOfferedAfterPlayModeSavesItsStarsForThePlayedSong() throws Exception {
        PianoScoreActivity list = TestSupport.openSongList();
        // Row 2 is opened in play mode. 17 s lets the song finish so its dialog offers practice,
        // which is started from the play screen.
        TestSupport.row((ListView) list.findViewById(R.id.lvListView), 2).findViewById(R.id.rlPlay).performClick();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitForSounds(1);
        TestSupport.idleFor(17000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_practise).performClick();
        List<ImageView> notes = start(shadowOf(play).getNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            waitUntilAt(notes.get(i), -10);
            press(notes.get(i));
        }
        waitForTheEnd().findViewById(R.id.tv_cancel).performClick();

        ListView reopened = reopenSongList();
        // The 3 hits earn 1 star, stored for row 2, the played song, while row 0 stays at 0.
        assertEquals(1f, savedStars(reopened, 2), 0);
        assertEquals(0f, savedStars(reopened, 0), 0);
    }
}
