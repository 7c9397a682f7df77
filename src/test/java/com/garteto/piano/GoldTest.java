/*
 * Robolectric tests of the gold economy, run by clicking views and reading the stored "gold"
 * balance. A locked song row opens VipDialogActivity. With enough gold, paying there deducts 10,
 * clears the song's lock flag and starts its practice; with too little, it opens the shortage
 * dialog instead. MyGoldActivity hands out a daily 30-gold reward, which depends on the day
 * MainActivity stores when it launches. YomobActivity adds 10 gold once its video completes,
 * including after a failed preload and a retry. Every test writes the balance through
 * SharedPreferencesUtils before opening the screen that reads it.
 */
package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.soulgame.sgsdk.tgsdklib.TGSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoldTest {

    /**
     * The Robolectric application is the same context the activities use, so preference values
     * written through it are what the screens under test read.
     */
    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next started activity; if nothing was started it returns null and this throws.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicking practice on a locked row must open the VIP dialog instead of practice. The dialog
     * is built from that same intent so it receives the extras the list put on it.
     */
    private VipDialogActivity openLockedSong(PianoScoreActivity list, int row) {
        TestSupport.row((ListView) list.findViewById(R.id.lvListView), row).findViewById(R.id.rlPractice).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VipDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VipDialogActivity.class, intent).setup().get();
    }

    @Test
    public void spendingTenGoldUnlocksTheSongAndOpensItsPractice() throws Exception {
        PianoScoreActivity list = TestSupport.openSongList();
        // Start with 25 so the 10-gold price leaves 15.
        SharedPreferencesUtils.put(app(), "gold", 25);
        VipDialogActivity dialog = openLockedSong(list, 6);
        dialog.findViewById(R.id.fbt_consumption_gold).performClick();
        assertEquals(15, SharedPreferencesUtils.get(app(), "gold", 0));
        // The default of true means a missing key fails the check, so false proves the row-6 flag
        // was written as unlocked.
        assertEquals(false, SharedPreferencesUtils.get(app(), "exercise_tracks6", true));
        assertTrue(dialog.isFinishing());
        // The practice intent is recorded on the list's shadow, not the dialog's.
        Intent practice = shadowOf(list).getNextStartedActivity();
        assertEquals(PractiseActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("铃儿响叮当", ((LearnSongInfo) practice.getSerializableExtra("sheet")).name);
        // Unlocking also updates the list's in-memory entry, not just the stored flag.
        assertFalse(list.mPianoList.get(6).isVIP());

        // Each case uses a fresh song list, because the dialog before it has finished or started
        // another screen. Row 7 stays locked because only row 6 was paid for.
        VipDialogActivity other = openLockedSong(TestSupport.openSongList(), 7);
        other.findViewById(R.id.fbt_chack_vip).performClick();
        assertEquals(SubscriptionActivity.class.getName(), next(other));
        VipDialogActivity closed = openLockedSong(TestSupport.openSongList(), 7);
        closed.findViewById(R.id.iv_back).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void withTooLittleGoldTheBalanceShowsAndEarnGoldOpensMyGold() throws Exception {
        PianoScoreActivity list = TestSupport.openSongList();
        // 5 gold is below the 10-gold price.
        SharedPreferencesUtils.put(app(), "gold", 5);
        VipDialogActivity dialog = openLockedSong(list, 6);
        dialog.findViewById(R.id.fbt_consumption_gold).performClick();
        assertEquals(5, SharedPreferencesUtils.get(app(), "gold", 0));
        // With a default of false, only a stored true passes, so the flag must exist and still be
        // locked.
        assertEquals(true, SharedPreferencesUtils.get(app(), "exercise_tracks6", false));
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        // The shortage dialog is started from the VIP dialog, not from the list.
        assertEquals(GoldnadequateIDialogActivity.class.getName(), intent.getComponent().getClassName());

        GoldnadequateIDialogActivity lack = Robolectric.buildActivity(GoldnadequateIDialogActivity.class, intent).setup().get();
        // The shortage dialog shows the unchanged balance of 5.
        assertEquals("(剩余5金币)", ((TextView) lack.findViewById(R.id.tv_dialog)).getText().toString());
        lack.findViewById(R.id.fbt_earn_gold).performClick();
        assertEquals(MyGoldActivity.class.getName(), next(lack));
        assertTrue(lack.isFinishing());
    }

    private MyGoldActivity openMyGold() {
        return Robolectric.buildActivity(MyGoldActivity.class).setup().get();
    }

    @Test
    public void theDailyRewardIsTakenOnceAfterEachFirstLaunchOfADay() {
        // The daily reward depends on a launch of MainActivity, so one launch comes before MyGold
        // is opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferencesUtils.put(app(), "gold", 7);
        MyGoldActivity gold = openMyGold();
        assertEquals("7", ((TextView) gold.findViewById(R.id.tv_gold)).getText().toString());
        View reward = gold.findViewById(R.id.rl_no_sign_in);
        assertEquals(View.VISIBLE, reward.getVisibility());
        reward.performClick();
        // 7 plus the 30-gold reward gives 37. The unclaimed view hides and the claimed one shows.
        assertEquals("37", ((TextView) gold.findViewById(R.id.tv_gold)).getText().toString());
        assertEquals(View.GONE, reward.getVisibility());
        assertEquals(View.VISIBLE, gold.findViewById(R.id.rl_sign_in).getVisibility());

        // A second launch on the same day must not offer the reward again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, openMyGold().findViewById(R.id.rl_no_sign_in).getVisibility());
        // Storing a "TodayTime" that isn't today makes the next launch count as the first of a new
        // day, so the reward view shows again.
        app().getSharedPreferences("MY_RMBCost", 0).edit().putString("TodayTime", "yesterday").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, openMyGold().findViewById(R.id.rl_no_sign_in).getVisibility());
    }

    @Test
    public void aRewardedVideoAddsTenGoldAndMyGoldShowsIt() {
        SharedPreferencesUtils.put(app(), "gold", 5);
        MyGoldActivity gold = openMyGold();
        // Watching a video goes through YomobActivity.
        gold.findViewById(R.id.ll_watch_video).performClick();
        Intent intent = shadowOf(gold).getNextStartedActivity();
        assertEquals(YomobActivity.class.getName(), intent.getComponent().getClassName());
        YomobActivity video = Robolectric.buildActivity(YomobActivity.class, intent).setup().get();
        // Lets the queued video callbacks run so the reward is credited.
        TestSupport.idle();
        assertEquals(15, SharedPreferencesUtils.get(app(), "gold", 0));
        assertEquals("恭喜您获得10金币！", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
        // The label of the MyGold screen opened before the video shows the new balance, 5 + 10.
        assertEquals("15", ((TextView) gold.findViewById(R.id.tv_gold)).getText().toString());
    }

    @Test
    public void afterAFailedPreloadTheRetryButtonLoadsAndShowsTheVideo() {
        SharedPreferencesUtils.put(app(), "gold", 5);
        // Makes the next video preload fail, so the activity shows its retry button instead of
        // playing.
        TGSDK.setNextPreloadFailureForTest("no network");
        YomobActivity video = Robolectric.buildActivity(YomobActivity.class).setup().get();
        TestSupport.idle();
        View retry = video.findViewById(R.id.btn_load_ad);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retrying loads and shows the video, which credits 10 gold (5 to 15) and closes the
        // activity.
        retry.performClick();
        TestSupport.idle();
        assertEquals(15, SharedPreferencesUtils.get(app(), "gold", 0));
        assertTrue(video.isFinishing());
    }
}
