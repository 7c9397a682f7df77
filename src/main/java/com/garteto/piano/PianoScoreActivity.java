/*
 * Shows a scrollable list of songs to learn and opens the right screen for each row. onCreate
 * builds the views and then reads and parses the song JSON on a worker thread. initData turns each
 * LearnSongInfo into a PianoScoreBean and posts setAdapter back to the main thread through
 * handler. mPianoList and learnSongInfoList share indices, so row i always maps to song i when
 * launching PractiseActivity, VipDialogActivity or PlayActivity. Row taps arrive through
 * PianoScoreAdapter.playStateListener, and EventBus events can unlock a row or start practice.
 * Per-song progress lives in SharedPreferences under keys such as "star" + i and "exercise_tracks"
 * + i.
 */
package com.garteto.piano;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.BaseActivity;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.event.ChangeMusicListEvent;
import com.garteto.piano.event.StartExerciseEvent;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.utils.MidiUtils;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.garteto.piano.view.HintRewardDialog;
import com.garteto.piano.view.PianoView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PianoScoreActivity extends BaseActivity implements View.OnClickListener, PianoScoreAdapter
        .playStateListener,OnPianoListener,OnGetWhiteBlackKey, OnLoadAudioListener{

    private static final String TAG = "PianoScoreActivity";

    /**
     * Static handle to the live instance; onDestroy clears it only if it still points at that
     * instance.
     */
    public static PianoScoreActivity mInstance;

    private int type;

    ListView mListView;
    ImageView ivBack;
    /**
     * Filled by initData on a worker thread, then handed to the adapter on the main thread;
     * indices match learnSongInfoList.
     */
    ArrayList<PianoScoreBean> mPianoList = new ArrayList<>();
    PianoScoreAdapter mScoreAdapter;
    public PianoView pv;
    MediaPlayer mediaPlayer;
    Sheet sheet;
    int position;

    private Dialog mDialog;
    private ArrayList<LearnSongInfo> learnSongInfoList;

    private RelativeLayout rl_ad_hint;
    private LinearLayout mContainerBannerView;

    private TextView tv_hint;
    private ImageView iv_ad_icon;

    private String ad_icon;
    private String activity_title;
    private int ad_id = 194317;

    private String click_url;
    private JSONObject jsonObject;
    private ArrayList<AutoPlayEntity> mSheetList = null;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Registered before any event can be posted and unregistered in onDestroy; the two
        // @Subscribe methods depend on this.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_piano_score);
        mInstance = this;
        initView();

        showBannerAd();
        // Parsing and building the row list run off the main thread; the list only reaches the
        // ListView later via handler.post in initData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSheet();
                closeDialog();
            }
        }).start();

        // The reward hint is checked 500 ms after creation rather than inside onCreate itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCustomAd();
            }
        }, 500);
    }

    public void closeDialog() {
        if (mDialog!=null&&mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void initDialog() {
        mDialog = new MaterialDialog.Builder(this)
                .content("正在加载资源")
                .progress(true, 0).cancelable(false).show();
    }

    /**
     * Reads the song catalogue as JSON and maps the "learn_song" array into LearnSongInfo objects
     * with Gson. A JSONException is only printed, and initData runs either way.
     */
    private void initSheet() {
        String json = MidiUtils.getJson("learn_song.json",this);

        if (json!=null&&json.length()>0){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                learnSongInfoList = new Gson().fromJson(jsonObject.optJSONArray("learn_song")
                                .toString(),
                        new TypeToken<ArrayList<LearnSongInfo>>() {
                        }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initData();
    }

    /**
     * Builds one row per song, with the stored "star" + i value as difficulty (0.0 when unset).
     * When the product is valid, no row is VIP. Otherwise rows 0 to 4 are always free, and later
     * rows take their VIP flag from "exercise_tracks" + i. Example: with 8 songs, no valid product
     * and "exercise_tracks6" = true, only row 6 is VIP.
     */
    private void initData() {
        for (int i = 0; i < learnSongInfoList.size(); i++) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)){
                PianoScoreBean pianoScoreBean = new PianoScoreBean(R.drawable.four_icon_play, learnSongInfoList.get(i)
                        .name, "", (float) SharedPreferencesUtils.get(this, "star" + i, 0.0f), "演奏", "练习", false, false);
                mPianoList.add(pianoScoreBean);
            }else {
                if (i<5){
                    PianoScoreBean pianoScoreBean = new PianoScoreBean(R.drawable.four_icon_play, learnSongInfoList.get(i)
                            .name, "", (float) SharedPreferencesUtils.get(this, "star" + i, 0.0f), "演奏", "练习", false, false);
                    mPianoList.add(pianoScoreBean);
                }else {
                    PianoScoreBean pianoScoreBean = new PianoScoreBean(R.drawable.four_icon_play, learnSongInfoList.get(i)
                            .name, "", (float) SharedPreferencesUtils.get(this, "star" + i, 0.0f), "演奏", "练习", false, (boolean) SharedPreferencesUtils.get(this,
                            "exercise_tracks" + i, false));
                    mPianoList.add(pianoScoreBean);
                }
            }
        }
        // Views may only be touched on the UI thread, so the adapter is attached through the
        // main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        });
    }

    /**
     * Sets a 1-pixel black divider, but creates mScoreAdapter only when at least one row exists;
     * with an empty list it stays null.
     */
    private void setAdapter() {
        if (mListView != null) {
            mListView.setDivider(new ColorDrawable(Color.rgb(0, 0, 0)));
            mListView.setDividerHeight(1);
            if (mPianoList.size() > 0) {
                mScoreAdapter = new PianoScoreAdapter(this, mPianoList);
                mListView.setAdapter(mScoreAdapter);
            }
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lvListView);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        pv = (PianoView) findViewById(R.id.pv);
        pv.setOnClickListener(this);
        pv.setPianoListener(this);
        pv.setOnGetWhiteBlackKey(this);
        pv.setLoadAudioListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }

    }

    @Override
    public void playState(boolean isPlaying, int mCurrentPosition) {
    }

    /**
     * Called when the row's rlPractice area is tapped. A row that is not VIP, or any row while the
     * product is valid, opens PractiseActivity with song currentPosition as "sheet". A VIP row
     * without a valid product opens VipDialogActivity when "exercise_tracks" + currentPosition is
     * true, and otherwise also opens practice.
     */
    @Override
    public void playClick(int currentPosition) {
        position = (int) SharedPreferencesUtils.get(this, "position", 0);
        // Remembers the tapped row in preferences before any screen is launched.
        SharedPreferencesUtils.put(this, "currentPosition", currentPosition);
        PianoScoreBean model = mPianoList.get(currentPosition);
        if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)){
            SharedPreferencesUtils.put(this, "position", position);
        }
        if (model.isVIP()) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                Intent intent = new Intent(this, PractiseActivity.class);
                // "sheet" is attached only when the song list has entries; the index is shared
                // with mPianoList.
                if (learnSongInfoList.size()>0) {
                    intent.putExtra("sheet", learnSongInfoList.get(currentPosition));
                }
                startActivity(intent);
            } else {
                if ((boolean) SharedPreferencesUtils.get(this, "exercise_tracks" + currentPosition,
                        false)) {
                    Intent intent = new Intent(this, VipDialogActivity.class);
                    intent.putExtra("currentPosition", currentPosition);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PractiseActivity.class);
                    if (learnSongInfoList.size()>0) {
                        intent.putExtra("sheet", learnSongInfoList.get(currentPosition));
                    }
                    startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(this, PractiseActivity.class);
            if (learnSongInfoList.size() > 0) {
                intent.putExtra("sheet", learnSongInfoList.get(currentPosition));
            }
            startActivity(intent);
        }
    }


    /**
     * ThreadMode.MAIN delivers this on the UI thread. It clears the VIP flag of the given row and
     * redraws, so it relies on setAdapter having created mScoreAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeMusicListEvent event) {
        int count = event.getPosition();
        mPianoList.get(count).setVIP(false);
        mScoreAdapter.notifyDataSetChanged();
    }

    /**
     * Opens practice for the song index carried by the event, the same way the free path of
     * playClick does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StartExerciseEvent event) {
        int count = event.getCurrentPosition();
        Intent intent1 = new Intent(this, PractiseActivity.class);
        if (learnSongInfoList.size()>0) {
            intent1.putExtra("sheet", learnSongInfoList.get(count));
        }
        startActivity(intent1);
    }

    /**
     * Called when the row's rlPlay area is tapped. It stores the row, opens PlayActivity with that
     * song, and finishes this screen.
     */
    @Override
    public void playPractice(int currentPosition) {
        SharedPreferencesUtils.put(this, "currentPosition", currentPosition);
        Intent intent = new Intent(this, PlayActivity.class);
        if (learnSongInfoList.size()>0) {
            intent.putExtra("sheet", learnSongInfoList.get(currentPosition));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onPianoInitFinish() {

    }



    @Override
    public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, ImageView
            imageView) {

    }

    @Override
    public void getWhiteBlackKey(ArrayList<PianoKey[]> keys, ArrayList<PianoKey[]> blackKeys) {

    }

    @Override
    public void loadPianoAudioStart() {

    }

    @Override
    public void loadPianoAudioFinish() {

    }

    @Override
    public void loadPianoAudioError(Exception e) {

    }

    @Override
    public void loadPianoAudioProgress(int i) {

    }

    /**
     * Auto-play on the piano view is stopped whenever the screen leaves view.
     */
    @Override
    protected void onStop() {
        if (pv != null) {
            pv.stopAutoPlay();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further events from reaching a screen that is being torn down.
        EventBus.getDefault().unregister(this);
        if (pv != null) {
            pv.stopAutoPlay();
        }
        closeDialog();
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Looks up the banner container once and caches it for later calls.
     */
    @Override
    public ViewGroup getBannerView() {
        if (mContainerBannerView == null) {
            mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
        }
        return mContainerBannerView;
    }

    /**
     * Each remaining ad-slot getter returns null, so only the banner slot has a container.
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

    /**
     * When the product is valid, every row loses its VIP flag. The list is not refreshed here; the
     * next getView reads the new flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)){
            for (PianoScoreBean bean : mPianoList){
                bean.setVIP(false);
            }
        }
    }

    //显示自定义广告
    private void initCustomAd(){
        if ((boolean) SharedPreferencesUtils.get(this, "isShowAd", false)){
            HintRewardDialog dialog = new HintRewardDialog(this);
            dialog.show();
            SharedPreferencesUtils.put(this, "isShowAd", false);
        }
    }

}
