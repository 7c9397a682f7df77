/*
 * Lists the recordings saved in the PianoRecord folder on external storage, plays one at a time,
 * and lets the user rename or delete a file. initData scans the folder on a worker thread, sorts
 * the files newest first and posts a file list and a row list to mHandler, which binds a new
 * RecordingListAdapter. A rename or delete sends message 1, which scans the folder again. The
 * adapter reports taps through playState and editClick; both store the row index in mPosition,
 * which onPlay and the rename and delete handlers then use to index fileList. A banner container
 * is hidden in onResume when AliPayCommonConfig reports a valid product, and shown otherwise.
 */
package com.garteto.piano;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.BaseActivity;
import com.garteto.piano.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecordingListActivity extends BaseActivity implements View.OnClickListener, RecordingListAdapter.playStateListener {

    private static final String TAG = "RecordingListActivity";
    ImageView ivBack;
    ListView mListView;
    /**
     * Rows bound to the adapter; row i is built from fileList entry i, so the two lists share
     * indexes.
     */
    ArrayList<PianoRecordingListBean> mList = new ArrayList<>();
    RecordingListAdapter mRecordingListAdapter;
    private Handler mHandler;
    /**
     * One entry per recording, holding its name, formatted date and full path, in the same order
     * as mList.
     */
    ArrayList<RecordFileBean> fileList = new ArrayList<>();
    MediaPlayer mMediaPlayer;
    /**
     * Row index from the last play or more tap, -1 until one happens; it indexes fileList when
     * playing, deleting and renaming.
     */
    int mPosition = -1;
    TextView tvRename;
    TextView tvDelete;
    TextView tvQuXiao;
    private Dialog dialogEdit;
    private EditText etDirName;
    private TextView tvCancel;
    private TextView tvQueDing;
    private Dialog dialogRename;
    private Dialog dialogDelete;
    private TextView tvSureCancel;
    private TextView tvSureQueDing;
    /**
     * The trailing slash lets PATH + newName form a path directly inside the folder.
     */
    static final String PATH = Environment.getExternalStorageDirectory() + "/PianoRecord/";
    /**
     * Set while a new name is checked against existing ones, and cleared again before the rename
     * returns.
     */
    boolean isExist = false;
    /**
     * Looked up lazily by getBannerView and then reused.
     */
    private LinearLayout mContainerBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView adds content, so this runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_list);
        initView();
        // initHandler has to run before initData, because the scan thread posts its result to
        // mHandler when it finishes.
        initHandler();
        initData();
        showBannerAd();
    }

    /**
     * Called from onPlay after prepareAsync: playback starts once preparation finishes, and
     * completion clears every row's playing flag so the stop icon turns back into a play icon.
     */
    private void setListener() {
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.start();
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Guards against completion arriving before any adapter has been bound.
                if (mRecordingListAdapter != null) {
                    mRecordingListAdapter.setDefault();
                    mRecordingListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initHandler() {
        // Message 0 takes the freshly loaded lists and binds their rows on the UI thread; message
        // 1 rescans the directory after a rename or delete.
        mHandler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Index 0 holds the file list and index 1 holds the row list, matching the
                        // array built at the end of initData.
                        fileList = (ArrayList<RecordFileBean>) ((Object[]) msg.obj)[0];
                        mList = (ArrayList<PianoRecordingListBean>) ((Object[]) msg.obj)[1];
                        // A new adapter is made on every scan, so playing flags and the adapter's
                        // remembered row start over.
                        setAdapter();
                        break;
                    case 1:
                        initData();
                        break;
                }
            }
        };
    }

    /**
     * Parses a millisecond epoch string and formats it in the device time zone; for example, "0"
     * in a UTC zone gives "1970-01-01 00:00:00". A non-numeric string throws NumberFormatException
     * from the Long constructor.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    //播放
    public void onPlay() {
        try {
            // A new player is created for each play request; the previous one, which playState
            // has already stopped and reset, is released first.
            releaseMediaPlay();
            mMediaPlayer = new MediaPlayer();
            // mPosition must be a valid fileList index; playState sets it just before calling
            // here.
            mMediaPlayer.setDataSource(fileList.get(mPosition).getFilePath());//准备播放的录音文件
            // 设置音频流的类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; playback begins in the prepared listener installed by setListener.
            mMediaPlayer.prepareAsync();

            setListener();

        } catch (IOException e) {
            e.printStackTrace();
            // Nothing plays, so the row goes back to its play icon.
            Toast.makeText(RecordingListActivity.this, getString(R.string.jiazaishibai), Toast.LENGTH_SHORT).show();
            mRecordingListAdapter.setDefault();
            mRecordingListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Stop followed by reset returns the player to its idle state but keeps the object;
     * releaseMediaPlay frees it instead.
     */
    public void stopMediaPlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
        }
    }

    /**
     * Used before creating a new player in onPlay and on destroy; setting the field to null lets
     * later calls skip it.
     */
    public void releaseMediaPlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Scanning runs off the UI thread into new lists, handed back through mHandler; the
                // bound lists stay as they are until then.
                ArrayList<RecordFileBean> fileList = new ArrayList<>();
                ArrayList<PianoRecordingListBean> mList = new ArrayList<>();
                // A null or empty result leaves both lists empty, and the empty pair is still
                // posted, so the list shows no rows.
                List<File> listFilesInDir = FileUtils.listFilesInDir(new File(PATH));
                if (listFilesInDir != null && listFilesInDir.size() > 0) {
                    for (int i = 0; i < listFilesInDir.size(); i++) {
                        // The modification time in milliseconds is passed as a string and comes
                        // back as a second-precision date text.
                        String fileDate = stampToDate(String.valueOf(listFilesInDir.get(i).lastModified()));
                        if (fileDate != null && fileDate.length() > 0) {
                            fileList.add(new RecordFileBean(listFilesInDir.get(i).getName(), fileDate, listFilesInDir.get(i).getPath()));
                        }
                    }
                    if (fileList != null && fileList.size() > 0) {
                        // 按修改时间倒序排列
                        Collections.sort(fileList, new Comparator<RecordFileBean>() {
                            @Override
                            public int compare(RecordFileBean file1, RecordFileBean file2) {
                                // Sorts newest first by parsing the formatted dates back into
                                // milliseconds. Example: file1 at 10:00:00 and file2 at 10:00:05
                                // give aa = 5000, signum 1, so file1 goes after file2. Files
                                // modified within the same second compare as 0 and keep their
                                // listing order, since Collections.sort is stable.
                                int compare = 1;
                                if (file1.getFileDate().length() > 0 && file2.getFileDate().length() > 0) {
                                    // Long.signum turns the long difference into -1, 0 or 1, so no
                                    // narrowing cast to int is needed.
                                    long aa = FileUtils.string2Milliseconds(file2.getFileDate()) - FileUtils.string2Milliseconds(file1.getFileDate());
                                    compare = Long.signum(aa);
                                }
                                return compare;
                            }
                        });
                    }
                }

                if (fileList.size() > 0) {
                    for (int i = 0; i < fileList.size(); i++) {
                        // Every row starts with the play icon, the more icon and a not-playing
                        // flag.
                        mList.add(new PianoRecordingListBean(R.drawable.four_icon_play, R.drawable.three_icon_more, fileList.get(i).getFileName(), fileList.get(i).getFileDate(), false));
                    }
                }

                // mHandler was created on the UI thread in onCreate, so this message is handled
                // there by case 0.
                mHandler.obtainMessage(0, new Object[]{fileList, mList}).sendToTarget();
            }
        }).start();
    }

    /**
     * Draws a black divider 1 pixel high between rows.
     */
    private void setAdapter() {
        mListView.setDivider(new ColorDrawable(Color.BLACK));
        mListView.setDividerHeight(1);
        mRecordingListAdapter = new RecordingListAdapter(this, mList);
        mListView.setAdapter(mRecordingListAdapter);
    }

    private void initView() {
        mListView = findViewById(R.id.lvListView);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
    }

    /**
     * Serves the back button and the buttons of all three dialogs, each of which registers this
     * activity as its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvRename:
                // The action sheet is dismissed before the next dialog opens, so only one dialog
                // is on screen.
                closeEditDialog();
                showRenameDialog();
                break;
            case R.id.tvDelete:
                closeEditDialog();
                deleteDialog();
                break;
            case R.id.tvQuXiao:
                closeEditDialog();
                break;
            case R.id.tvSureCancel:

                closeDeleteDialog();
                break;
            case R.id.tvSureQueDing:
                // Deletes the file at mPosition. On success, message 1 rescans the folder instead
                // of removing the entry from the lists in place.
                boolean deleteFile = FileUtils.deleteFile(fileList.get(mPosition).getFilePath());
                closeDeleteDialog();
                if (deleteFile){
                    Toast.makeText(RecordingListActivity.this, getString(R.string.shanchuchengong), Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(RecordingListActivity.this, getString(R.string.shanchushibai), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tvCancel:
                closeRenameDialog();
                break;
            case R.id.tvQueDing:
                String newName = etDirName.getText().toString();
                // The typed name is used as given, with no extension added; for example, "song"
                // becomes PATH + "song".
                String newPath = PATH + newName;
                // An empty name does nothing and leaves the dialog open.
                if (newName != null && newName.length() > 0) {
                    // The name counts as taken if it equals the current name or any other name in
                    // fileList; only the scanned list is checked, not the disk.
                    if (!newName.equals(fileList.get(mPosition).getFileName())) {
                        for (int i = 0; i < fileList.size(); i++) {
                            if (newName.equals(fileList.get(i).getFileName())) {
                                isExist = true;
                                Toast.makeText(RecordingListActivity.this, getString(R.string.wejianchunzai), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    } else {
                        isExist = true;
                        Toast.makeText(RecordingListActivity.this, getString(R.string.wejianchunzai), Toast.LENGTH_SHORT).show();
                    }

                    // The flag is reset before leaving, so the next attempt starts from false; the
                    // dialog stays open for another try.
                    if (isExist) {
                        isExist = false;
                        break;
                    }

                    // On failure the dialog stays open and only a toast is shown.
                    boolean renameFile = FileUtils.renameFile(fileList.get(mPosition).getFilePath(), newPath);
                    if (renameFile) {
                        closeRenameDialog();
                        Toast.makeText(RecordingListActivity.this, getString(R.string.xiugaichengong), Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(RecordingListActivity.this, getString(R.string.xiugaishibai), Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    /**
     * Called by the adapter after it has toggled the tapped row. The current playback is stopped
     * in every case, and a new one starts only when the row is now playing. Example: tapping row 2
     * while row 0 plays gives playState(true, 2), which stops the player and then plays file 2.
     */
    @Override
    public void playState(boolean isPlaying, int currentPosition) {
        mPosition = currentPosition;
        stopMediaPlay();
        if (isPlaying) {
            onPlay();
        }
    }

    /**
     * Remembers which row's more button was tapped, so the rename and delete handlers use that
     * file.
     */
    @Override
    public void editClick(int currentPosition) {
        mPosition = currentPosition;
        showEdit();
    }

    /**
     * Builds a new action sheet on each call; its three buttons go to onClick, and touching
     * outside does not close it.
     */
    public void showEdit() {
        dialogEdit = new Dialog(RecordingListActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(RecordingListActivity.this).inflate(
                R.layout.delete_dialog_bottom, null);

        tvRename = inflate.findViewById(R.id.tvRename);
        tvDelete = inflate.findViewById(R.id.tvDelete);
        tvQuXiao = inflate.findViewById(R.id.tvQuXiao);
        tvRename.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvQuXiao.setOnClickListener(this);
        dialogEdit.setContentView(inflate);
        Window dialogWindow = dialogEdit.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With centered gravity, y shifts the window 20 pixels from the center.
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialogEdit.setCanceledOnTouchOutside(false);
        dialogEdit.show();
    }

    private void showRenameDialog() {
        dialogRename = new Dialog(RecordingListActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(RecordingListActivity.this).inflate(
                R.layout.dir_rename, null);
        etDirName = inflate.findViewById(R.id.etDirName);
        tvCancel = inflate.findViewById(R.id.tvCancel);
        tvQueDing = inflate.findViewById(R.id.tvQueDing);
        // onClick has no case for the text field's id, so tapping it triggers nothing extra.
        etDirName.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvQueDing.setOnClickListener(this);
        dialogRename.setContentView(inflate);
        Window dialogWindow = dialogRename.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialogRename.setCanceledOnTouchOutside(false);
        dialogRename.show();
    }

    /**
     * The null check lets this run even if the dialog was never created.
     */
    private void closeRenameDialog() {
        if (dialogRename != null && dialogRename.isShowing()) {
            dialogRename.dismiss();
        }
    }

    public void closeDeleteDialog() {
        if (dialogDelete != null && dialogDelete.isShowing()) {
            dialogDelete.dismiss();
        }
    }

    private void closeEditDialog() {
        if (dialogEdit != null && dialogEdit.isShowing()) {
            dialogEdit.dismiss();
        }
    }

    /**
     * Confirmation dialog for deleting the file at mPosition; its two buttons are handled in
     * onClick.
     */
    private void deleteDialog() {
        dialogDelete = new Dialog(RecordingListActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(RecordingListActivity.this).inflate(
                R.layout.delete_sure_dialog_center, null);
        tvSureCancel = inflate.findViewById(R.id.tvSureCancel);
        tvSureQueDing = inflate.findViewById(R.id.tvSureQueDing);
        tvSureCancel.setOnClickListener(this);
        tvSureQueDing.setOnClickListener(this);
        dialogDelete.setContentView(inflate);
        Window dialogWindow = dialogDelete.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialogDelete.show();
    }

    /**
     * Frees the player, drops pending handler messages so a late scan result cannot rebind views
     * of a destroyed activity, and dismisses open dialogs so their windows are not leaked.
     */
    @Override
    protected void onDestroy() {
        releaseMediaPlay();
        mHandler.removeCallbacksAndMessages(null);
        closeEditDialog();
        closeRenameDialog();
        closeDeleteDialog();
        super.onDestroy();
    }

    /**
     * The container is looked up once and cached in mContainerBannerView.
     */
    @Override
    public ViewGroup getBannerView() {
        if (mContainerBannerView == null) {
            mContainerBannerView = this.findViewById(R.id.banner_view_container);
        }
        return mContainerBannerView;
    }

    /**
     * Only a banner container is supplied; this slot and the remaining ones return null.
     */
    @Override
    public ViewGroup getFloatView() {
        return null;
    }

    @Override
    public ViewGroup getNativeLView() {
        return null;
    }

    @Override
    public ViewGroup getNativeMView() {
        return null;
    }

    @Override
    public ViewGroup getNativeSView() {
        return null;
    }

    @Override
    public ViewGroup getVedioView() {
        return null;
    }

    @Override
    public ViewGroup getInterstitalView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the banner's visibility follows the current
        // product state; it does nothing until getBannerView has found the container.
        if (mContainerBannerView != null) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                mContainerBannerView.setVisibility(View.GONE);
            } else {
                mContainerBannerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
