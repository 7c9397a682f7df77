/*
 * Runs the main piano screen: two PianoView keyboards, each scrolled by its own SeekBar, with the
 * second row shown or hidden by a toggle, plus buttons for settings, recording, the recording list
 * and the score list. onCreate must call initView before setListener, because setListener uses the
 * RxPermissions instance that initView creates. Recording runs through AudioRecoderUtils: one tap
 * starts it along with a blinking animation, the next tap stops it, and the recorder's onStop
 * callback saves the file path and opens a rename dialog whose confirm button renames the file
 * inside PATH. While the pianos load audio, a blocking progress dialog is shown, and closeDialog
 * dismisses it.
 */
package com.garteto.piano;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mobstat.StatService;
import com.jakewharton.rxbinding2.view.RxView;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.BaseActivity;
import com.cysano.common.rate.AppRateButton;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.utils.FileUtils;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.garteto.piano.view.HintDialog;
import com.garteto.piano.view.PianoView;
import com.garteto.piano.view.RedTipImageButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements OnPianoListener, OnGetWhiteBlackKey, View.OnClickListener, OnLoadAudioListener, AudioRecoderUtils.OnAudioStatusUpdateListener, SeekBar.OnSeekBarChangeListener  {

    private static final String TAG = MainActivity.class.getSimpleName();
    private LinearLayout mContainerBannerView;
    private LinearLayout contentView;

    private AppRateButton mIvRate;
    RedTipImageButton mIvSet;
    private ImageView mIvList;
    private ImageView mIvMusic;

    private ImageView mIvDouble;
    private ImageView mIvRecord;

    private SeekBar mSb;
    private SeekBar mSbSocend;

    private PianoView mPv;
    private PianoView mPvSecond;
    private LinearLayout mLlPiano;
    private LinearLayout mLlDouble;
    private RelativeLayout mLlTop;
    private MaterialDialog mDialog;

    /**
     * Created in initView and shared by the three permission-gated click streams in setListener.
     */
    RxPermissions rxPermissions;
    AudioRecoderUtils recoderUtils = new AudioRecoderUtils();
    /**
     * Flipped on each granted tap of the record button; it is true between startRecord and
     * stopRecord, and it decides which icon and which recorder call the next tap uses.
     */
    boolean isRecording = false;
    /**
     * Read from preferences in InitVipStatus; only the value 0 lets the daily reset run.
     */
    private int signin;
    /**
     * Name of the preferences file that holds the last reset date under the TodayTime key.
     */
    private String MY_RMBCost = "MY_RMBCost";
    private String TodayTime = "TodayTime";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the title bar and status bar
        // are hidden from the first layout on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        InitVipStatus();
        setListener();
        showBannerAd();
        showFloatAd();
    }



    /**
     * Subscribing RxView.clicks installs its own click listener, replacing the one initView set on
     * the same view, so these streams, not onClick, handle these buttons.
     */
    private void setListener() {
        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap opens a single settings screen.
        RxView.clicks(mIvSet).throttleFirst(1,TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                 startActivity(new Intent(MainActivity.this,SettingActivity.class));
            }
        });
        // ensure requests all three permissions on each tap and emits true only when every one is
        // granted; false leads to openSetting.
        RxView.clicks(mIvMusic).compose(rxPermissions.ensure(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean){

                            startActivity(new Intent(MainActivity.this, RecordingListActivity.class));
                        }else {

                            openSetting();
                        }
                    }
                });
        // Throttled like the settings button, so a quick double tap can't start and then at once
        // stop a recording.
        RxView.clicks(mIvRecord).throttleFirst(1,TimeUnit.SECONDS)
                .compose(rxPermissions.ensure(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Log.d(TAG, "accept: a="+aBoolean);
                        if (aBoolean)
                        {
                            if (!isRecording) {
                                mIvRecord.setImageResource(R.drawable.icon_luyining);
                                recoderUtils.startRecord();
                                isRecording = !isRecording;
                                // The blink starts after startRecord and runs until
                                // CancelAnimator, which onStop calls once the recorder reports the
                                // file.
                                RecordAnimator();
                            } else {
                                mIvRecord.setImageResource(R.drawable.icon_luyin);
                                // The recorder's onStop callback, not this branch, ends the
                                // animation and opens the rename dialog.
                                recoderUtils.stopRecord();
                                isRecording = !isRecording;
                            }
                        }else {
                            openSetting();
                        }
                    }
                });
        RxView.clicks(mIvList)
                .compose(rxPermissions.ensure(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {

                            startActivity(new Intent(MainActivity.this, PianoScoreActivity.class));
                        } else {
                            openSetting();
                        }
                    }
                });
        RxView.clicks(mIvDouble).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Flags the main keyboard to redraw before the second row flips between VISIBLE
                // and GONE; GONE also frees the row's space in the layout.
                mPv.setReDraw(true);
                mLlDouble.setVisibility(mLlDouble.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }
    /**
     * Called when a permission stream emits false; offers a shortcut to this app's system details
     * page, where the user can grant the permissions by hand.
     */
    private void openSetting() {

        if ("".equalsIgnoreCase("xiaomi")){
            Toast.makeText(this, getString(R.string.guanliquanxian), Toast.LENGTH_SHORT).show();
        }else {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.kaiqi))
                    .setMessage(getString(R.string.kaiqibiyao))
                    .setPositiveButton(getString(R.string.qukaiqi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package-scheme Uri naming this app makes the settings intent open
                            // this app's own page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            d.dismiss();
                        }
                    }).create();

            dialog.show();
        }
    }
    /**
     * Looks up the views, registers this activity as listener and creates rxPermissions, so it has
     * to run before setListener.
     */
    private void initView() {
        rxPermissions = new RxPermissions(this);
        recoderUtils.setOnAudioStatusUpdateListener(this);


        mIvRate = (AppRateButton) findViewById(R.id.rate_iv);
        mIvRate.setAttachedActivity(this);
        mIvSet = (RedTipImageButton) findViewById(R.id.set_iv);

        mIvList = (ImageView) findViewById(R.id.list_iv);
        mIvList.setOnClickListener(this);
        mIvMusic = (ImageView) findViewById(R.id.music_iv);
        mIvMusic.setOnClickListener(this);
        mSb = (SeekBar) findViewById(R.id.sb);
        mSbSocend = (SeekBar) findViewById(R.id.sb_socend);

        // Both seek bars share one listener; onProgressChanged tells them apart by view id.
        mSb.setOnSeekBarChangeListener(this);
        mSbSocend.setOnSeekBarChangeListener(this);

        mIvDouble = (ImageView) findViewById(R.id.double_iv);
        mIvDouble.setOnClickListener(this);
        mIvRecord = (ImageView) findViewById(R.id.record_iv);
        mIvRecord.setOnClickListener(this);

        mLlPiano = (LinearLayout) findViewById(R.id.ll_piano);
        mLlDouble = (LinearLayout) findViewById(R.id.ll_double);
        mLlTop = (RelativeLayout) findViewById(R.id.llTop);

        initPianoView();
    }


    /**
     * While signin is 0, resets daily content at most once per calendar day by comparing a built
     * date string with the one stored under TodayTime. On a new day, or when nothing is stored yet
     * (the empty default never matches), keys exercise_tracks1 to exercise_tracks53 are set true,
     * is_sign_in is set true, which MyGoldActivity reads to offer its reward, and the new date is
     * saved.
     */
    private void InitVipStatus() {
        signin = (int) SharedPreferencesUtils.get(this, "signin", 0);
        if (signin == 0) {
            Time t = new Time();
            t.setToNow();
            // Time.month counts from 0, so 1 is added; a month value of 2 is written as 3.
            int lastmonth = t.month + 1;
            String str = t.year + "年" + lastmonth + "月" + t.monthDay + "日";
            SharedPreferences my_rmb_data = getSharedPreferences(MY_RMBCost, MODE_PRIVATE);
            if (!my_rmb_data.getString(TodayTime, "").toString().equals(str)) {
                // i runs from 1 to 53, so 53 keys are written and none has index 0.
                for (int i = 1; i < 54; i++) {
                    SharedPreferencesUtils.put(this, "exercise_tracks" + i, true);
                }
                SharedPreferencesUtils.put(this, "is_sign_in", true);
                // commit writes synchronously, so the date is stored before the method returns.
                my_rmb_data.edit().putString(TodayTime, str).commit();
            }
        }
    }

    /**
     * 初始化piano
     */
    private void initPianoView() {
        // Both keyboards report to this activity through the same four callbacks, so handlers such
        // as loadPianoAudioStart run for each of them.
        mPv = (PianoView) findViewById(R.id.pv);
        mPv.setOnClickListener(this);
        mPv.setPianoListener(this);
        mPv.setOnGetWhiteBlackKey(this);
        mPv.setLoadAudioListener(this);

        mPvSecond = (PianoView) findViewById(R.id.pv_socend);
        mPvSecond.setOnClickListener(this);
        mPvSecond.setPianoListener(this);
        mPvSecond.setOnGetWhiteBlackKey(this);
        mPvSecond.setLoadAudioListener(this);

    }

/**
 * Path of the last finished recording, set in onStop; the rename dialog renames this file.
 */
String recordFilePath = "";

    /**
     * Set when the new name collides and reset before returning, so the next confirm starts clear.
     */
    boolean isExist = false;

    /**
     * Handles clicks from the rename dialog's views; a view whose id has no case here does
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etDirName:
                // Clicking the field focuses it and moves the cursor to the end of the current
                // text.
                etDirName.setFocusable(true);
                etDirName.requestFocus();//获取焦点 光标出现
                etDirName.setSelectAllOnFocus(true);
                etDirName.setSelection(etDirName.getText().length());
                break;
            case R.id.tvCancel:
                closeRenameDialog();
                break;
            case R.id.tvQueDing:

                String newName = etDirName.getText().toString();

                // PATH ends with a slash, so the name is appended directly: a name of take2 gives
                // PATH followed by take2.
                String newPath = PATH + newName;
                // A new path equal to the current file path counts as taken, so confirming without
                // a change shows the exists message and keeps the dialog open.
                if (!recordFilePath.equals(newPath)) {
                    // Otherwise the directory listing is scanned for a file with the same absolute
                    // path; a null listing skips the check.
                    List<File> files = FileUtils.listFilesInDir(new File(PATH));
                    if (files != null) {
                        for (int i = 0; i < files.size(); i++) {

                            if (newPath.equals(files.get(i).getAbsolutePath())) {
                                isExist = true;
                                Toast.makeText(this, getString(R.string.wejianchunzai), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                } else {
                    isExist = true;
                    Toast.makeText(this, "文件已存在", Toast.LENGTH_SHORT).show();
                }
                if (isExist) {
                    isExist = false;
                    return;
                }

                // Renames from the stored recording path; on failure the dialog stays open so the
                // user can try another name.
                boolean b = FileUtils.renameFile(recordFilePath, PATH + newName);
                if (b) {
                    closeRenameDialog();
                    Toast.makeText(this, getString(R.string.baocunchengong), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.baocunsibai), Toast.LENGTH_SHORT).show();

                }
                break;

        }
    }

    @Override
    public void onPianoInitFinish() {

    }


    @Override
    protected void onDestroy() {
        // Stops the blink, closes both dialogs and cancels any recording in progress before both
        // pianos stop auto play.
        CancelAnimator();
        closeRenameDialog();
        closeDialog();

        if (recoderUtils != null) {
            recoderUtils.cancelRecord();
        }
        if (mPv != null) {
            mPv.stopAutoPlay();
        }
        if (mPvSecond != null) {
            mPvSecond.stopAutoPlay();
        }
        super.onDestroy();

    }

    @Override
    public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, final ImageView img) {

    }

    @Override
    public ViewGroup getBannerView() {
        // Looked up on the first call and cached, so later calls return the same container.
        if (mContainerBannerView == null) {
            mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
        }
        return mContainerBannerView;
    }

    @Override
    public ViewGroup getFloatView() {
        if (contentView == null) {
            contentView = (LinearLayout) findViewById(R.id.floatAdContentView);
        }
        return contentView;
    }

    /**
     * No container is supplied for this and the remaining view kinds.
     */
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

    /**
     * Acts only while a blink animation exists. Alpha is reset to 1 because the cancelled fade can
     * leave the button partly faded, and the field is cleared so a second call does nothing.
     */
    private void CancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            mIvRecord.setAlpha(1f);
        }
    }

    @Override
    public void getWhiteBlackKey(ArrayList<PianoKey[]> whitePianoKeys, ArrayList<PianoKey[]> blackPianoKeys) {

    }
    /**
     * dp转换成px
     */
    private int dpToPx(int dp) {
        // Scales by xdpi over the 160 dpi baseline: with xdpi 320, 10 dp gives 20 px, and the
        // float result is rounded to the nearest int.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));

    }
    /**
     * px转换dp
     */
    private int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Inverse of dpToPx; the int 160 divided by the float xdpi stays fractional, so with xdpi
        // 320, 21 px gives round(10.5) = 11.
        return Math.round(px * (DisplayMetrics.DENSITY_DEFAULT / displayMetrics.xdpi));
    }
    /**
     * 文件目录
     */
    public File[] getFiles(String url){
        File file = new File(url);
        // listFiles returns null when the path is not a readable directory, and that null is
        // passed on to the caller.
        File[] files = file.listFiles();
        return files;
    }

    /**
     * Computed once at class load from the external storage root; the trailing slash lets file
     * names be appended directly.
     */
    final static String PATH = Environment.getExternalStorageDirectory() + "/PianoRecord/";
    private EditText etDirName;
    private TextView tvCancel;
    private TextView tvQueDing;
    /**
     * Rebuilt on each showRenameDialog, so closeRenameDialog dismisses only the latest one.
     */
    private Dialog dialogRename;

    /**
     * Creates a new dialog each time and rebinds the three view fields to it, routing their clicks
     * to onClick.
     */
    private void showRenameDialog() {
        dialogRename = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflateRename = LayoutInflater.from(this).inflate(R.layout.dir_rename, null);

        etDirName = (EditText) inflateRename.findViewById(R.id.etDirName);

        tvCancel = (TextView) inflateRename.findViewById(R.id.tvCancel);
        tvQueDing = (TextView) inflateRename.findViewById(R.id.tvQueDing);

        etDirName.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvQueDing.setOnClickListener(this);
        dialogRename.setContentView(inflateRename);

        Window dialogWindow = dialogRename.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的布局的属性
        lp.y = 20;//设置Dialog的纵向偏移
//       将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialogRename.setCanceledOnTouchOutside(false);
        dialogRename.show();
    }

    private void closeRenameDialog() {
        // Checks for null and for showing, so it can be called from onDestroy before any dialog
        // was built.
        if (dialogRename != null && dialogRename.isShowing()) {
            dialogRename.dismiss();

        }
    }


    @Override
    public void onStartRecord() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onUpdate(double db, long time) {

    }

    /**
     * Recorder callback with the saved file's path: stores the path for the rename confirm, stops
     * the blink and opens the rename dialog.
     */
    @Override
    public void onStop(String filePath) {

        Log.d(TAG, "onStop: filePath="+filePath);
        recordFilePath = filePath;
        CancelAnimator();
        showRenameDialog();
    }


    /**
     * Null when no blink is running; RecordAnimator sets it and CancelAnimator clears it.
     */
    ObjectAnimator animator;

    private void RecordAnimator() {
        // Fades the record button from fully visible to invisible over one second and repeats
        // without end until CancelAnimator stops it.
        animator = ObjectAnimator.ofFloat(mIvRecord, "alpha", new float[]{1.0F, 0.0F});
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        // Each seek bar scrolls only its own keyboard, chosen by view id; the progress value i is
        // passed straight to scroll.
        switch (seekBar.getId()){
            case R.id.sb:
                Log.d("jwl", "onProgressChanged: "+i);
                if (mPv==null){
                    return;
                }
                mPv.scroll(i);
                break;
            case R.id.sb_socend:
                Log.d("jwl", "onProgressChanged: "+i);
                if (mPvSecond==null){
                    return;
                }
                mPvSecond.scroll(i);
                break;

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }




    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * After the loading dialog is dismissed, both keyboards are scrolled back to their seek bar
     * positions; nothing happens when no dialog is showing.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mPv.scroll(mSb.getProgress());
            mPvSecond.scroll(mSbSocend.getProgress());
        }
    }

    @Override
    public void loadPianoAudioStart() {
        // Indeterminate and not cancelable, so the screen is blocked until loading finishes or
        // fails. Each call builds a new dialog, and mDialog keeps only the newest.
        mDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.zhenzaijiazai))
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void loadPianoAudioFinish() {
        closeDialog();
    }

    /**
     * An error is handled like completion: the dialog closes and nothing else is reported.
     */
    @Override
    public void loadPianoAudioError(Exception e) {
        closeDialog();
    }

    @Override
    public void loadPianoAudioProgress(int progress) {

    }
    private HintDialog hintDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, nextInt(2) yields 0 or 1. When getProductIsValid is false and the draw
        // is 1, a hint dialog offers the score screen or finishing; in every other case the
        // activity finishes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Random random = new Random();
            int i = random.nextInt(2);
            Log.i("caonima", "i: " + i);
            if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                if (i == 1) {
                    hintDialog = new HintDialog(this);
                    hintDialog.setYesOnclickListener(new HintDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // Records the choice as an event, then opens PianoScoreActivity and
                            // leaves this activity open.
                            StatService.onEvent(MainActivity.this, "主界面-退出时弹窗-好，去挑战按钮", "mainactivitybackgochallenge", 1);
                            startActivity(new Intent(MainActivity.this, PianoScoreActivity.class));
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.setNoOnclickListener(new HintDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            StatService.onEvent(MainActivity.this, "主界面-退出时弹窗-下次再说按钮", "mainactivitybacknexttimesay", 1);
                            finish();
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                } else {
                    finish();
                }

            } else {
                finish();
            }

        }
        return false;
    }
}
