/*
 * Robolectric tests for recording on the main screen and for the recordings list screen. Helpers
 * empty the storage folder, grant the three permissions, open the main screen once its sounds are
 * loaded, and take the record button through start and stop to the naming dialog. The save test
 * records twice under one name and expects the second save to be refused. The list test creates
 * three files with staggered modification times, then checks their order, play and pause, renaming
 * with its refusals, and deleting. The permission test grants nothing and follows the dialog to
 * the app settings.
 */
package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Folder that the current test emptied. recording() creates files here and assertions count
     * its contents, so emptyFolder must run first.
     */
    private File dir;

    /**
     * Each screen fixes its PATH when its class first loads; under Robolectric the external storage
     * folder differs from test to test, so a test makes the folder of the screen it looks at.
     */
    private void emptyFolder(String path) {
        dir = new File(path);
        // The folder is created before listFiles, because listFiles returns null for a missing
        // folder and the loop would then throw. Only the files directly inside it are deleted.
        dir.mkdirs();
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }

    private void grantPermissions() {
        // Grants the permissions through the shadow application, so the screens' permission checks
        // pass. The denied-permission test leaves out this call.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private MainActivity openMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only after TestSupport's wait for the loaded sounds, so clicks made afterwards
        // reach a ready screen.
        TestSupport.waitForSounds(2);
        return activity;
    }

    /**
     * The first click swaps the icon to icon_luyining. After 500 ms of looper time the alpha is
     * below 1. The real 1100 ms sleep lets the recording run over a second of wall time. The
     * second click then restores icon_luyin at full alpha and opens the naming dialog, which is
     * returned.
     */
    private Dialog recordAndStop(MainActivity activity) throws Exception {
        ImageView record = (ImageView) activity.findViewById(R.id.record_iv);
        record.performClick();
        assertEquals(R.drawable.icon_luyining, shadowOf(record.getDrawable()).getCreatedFromResId());
        TestSupport.idleFor(500);
        assertTrue(record.getAlpha() < 1f);
        Thread.sleep(1100);
        record.performClick();
        assertEquals(R.drawable.icon_luyin, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertEquals(1f, record.getAlpha(), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Shared by the save and rename dialogs. It types the name and confirms it. Callers read the
     * outcome from the dialog's showing state and the latest toast.
     */
    private static void confirmName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.etDirName)).setText(name);
        dialog.findViewById(R.id.tvQueDing).performClick();
    }

    @Test
    public void aRecordingIsSavedUnderTheTypedNameAndAClashIsRefused() throws Exception {
        emptyFolder(MainActivity.PATH);
        grantPermissions();
        MainActivity activity = openMainScreen();

        Dialog dialog = recordAndStop(activity);
        confirmName(dialog, "my song");
        // The saved file carries exactly the typed text as its name, with no extension added.
        assertTrue(new File(dir, "my song").isFile());
        assertEquals(1, dir.listFiles().length);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.baocunchengong), ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100);
        dialog = recordAndStop(activity);
        confirmName(dialog, "my song");
        // A name that already exists is refused with wejianchunzai and the dialog stays open for
        // another name. The folder still holds 2 files, because the second recording is already on
        // disk before it is named.
        assertEquals(activity.getString(R.string.wejianchunzai), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(2, dir.listFiles().length);
    }

    @Test
    public void withAPermissionDeniedTheDialogLeadsToTheAppSettings() throws Exception {
        // There is no grant and no folder setup, so the record click finds permissions missing and
        // shows an AlertDialog instead of recording.
        MainActivity activity = openMainScreen();
        activity.findViewById(R.id.record_iv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts two activities. getNextStartedActivity returns them in start
        // order: the app-details settings first, then the platform's permission-request intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Creates an empty file and moves its modification time back by secondsAgo. For example, 300
     * places it five minutes back, so "old" (300) sorts after "middle" (200) and "new" (100) in a
     * newest-first list.
     */
    private File recording(String name, long secondsAgo) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - secondsAgo * 1000);
        return file;
    }

    /**
     * getChildAt counts only laid-out children, so the row must already be on screen.
     */
    private static String rowName(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void theRecordingsListPlaysRenamesAndDeletesNewestFirst() throws Exception {
        emptyFolder(RecordingListActivity.PATH);
        grantPermissions();
        File old = recording("old", 300);
        File middle = recording("middle", 200);
        recording("new", 100);
        MainActivity main = openMainScreen();
        main.findViewById(R.id.music_iv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The list screen is built from the intent the main screen started, so it receives
        // whatever extras the music button passes.
        final RecordingListActivity activity = Robolectric.buildActivity(RecordingListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lvListView);
        // Rows appear only after the folder is loaded, so the wait needs both the adapter count
        // and the child count to reach three.
        waitForRows(list, 3);
        assertEquals("new", rowName(list, 0));
        assertEquals("middle", rowName(list, 1));
        assertEquals("old", rowName(list, 2));
        // The date column is stampToDate applied to the file's millisecond modification time as a
        // string.
        assertEquals(RecordingListActivity.stampToDate(String.valueOf(old.lastModified())),
                ((TextView) list.getChildAt(2).findViewById(R.id.tvDate)).getText().toString());

        // Registers a 5000 ms media info for middle's path. Without it the shadow player has
        // nothing to prepare for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(middle.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        list.getChildAt(1).findViewById(R.id.ivPlay).performClick();
        TestSupport.idle();
        assertTrue(activity.mList.get(1).isPlaying());
        assertTrue(activity.mMediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(middle.getPath()), shadowOf(activity.mMediaPlayer).getDataSource());
        // A second click on the same row's play icon acts as a toggle, clearing both the row flag
        // and the player's state.
        list.getChildAt(1).findViewById(R.id.ivPlay).performClick();
        assertFalse(activity.mList.get(1).isPlaying());
        assertFalse(activity.mMediaPlayer.isPlaying());

        list.getChildAt(2).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The toast is captured before an empty name is tried. An empty name keeps the dialog open
        // and leaves the latest toast text unchanged.
        String toast = ShadowToast.getTextOfLatestToast();
        confirmName(rename, "");
        assertTrue(rename.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // "new" clashes with an existing file, so the rename is refused and the dialog stays.
        confirmName(rename, "new");
        assertTrue(rename.isShowing());
        assertEquals(activity.getString(R.string.wejianchunzai), ShadowToast.getTextOfLatestToast());
        confirmName(rename, "renamed");
        assertFalse(rename.isShowing());
        assertTrue(new File(dir, "renamed").isFile());
        assertFalse(old.exists());
        assertEquals(activity.getString(R.string.xiugaichengong), ShadowToast.getTextOfLatestToast());
        // The renamed file keeps its place as the oldest row, index 2.
        waitFor(list, "renamed", 2);

        // Row 0 is "new". Delete goes through the menu and then a confirmation dialog.
        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSureQueDing).performClick();
        assertFalse(new File(dir, "new").exists());
        assertEquals(activity.getString(R.string.shanchuchengong), ShadowToast.getTextOfLatestToast());
        // while the folder is scanned again, the bound rows stay as the list view shows them
        Handler handler = (Handler) TestSupport.field(activity, "mHandler");
        // Runs one main-looper task at a time and stops as soon as no message 1 is queued, so the
        // count check below happens before other queued work runs.
        while (handler.hasMessages(1)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(list.getChildCount(), list.getAdapter().getCount());
        // After the rescan, the list settles at the two remaining files.
        waitForRows(list, 2);
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter counts as not ready instead of throwing.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    private static void waitFor(final ListView list, final String name, final int row) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The child count is checked first, so getChildAt never returns null for the row
                // read.
                return list.getChildCount() > row && name.equals(rowName(list, row));
            }
        });
    }
}
