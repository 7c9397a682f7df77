/*
 * Plays a rewarded video ad through TGSDK so the user can earn gold. onCreate initializes the SDK
 * and preloads ads, and onVideoADLoaded calls ShowAd. ShowAd plays the ad at most once per
 * activity instance, guarded by isLoadOK. A completed reward adds 10 to the "gold" value in
 * SharedPreferences. Closing the ad posts ChangeGoldEvent and finishes the activity. Every
 * lifecycle, activity-result and permission callback is forwarded to TGSDK.
 */
package com.garteto.piano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garteto.piano.event.ChangeGoldEvent;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;

public class YomobActivity extends Activity implements View.OnClickListener{
    private String YOMOB_AD_ID = "YOUR_YOMOB_AD_ID";
    private String YOMOB_APP_ID = "YOUR_YOMOB_APP_ID";
    private Button btn_load_ad;
    private AVLoadingIndicatorView avl_load;
    private Handler handler = new Handler();
    /**
     * Starts true in initView and is cleared once an ad is shown, so later "video loaded"
     * callbacks cannot play a second ad.
     */
    private boolean isLoadOK;
    private int gold;
    /**
     * Kept so the retry button can preload again with the same listener.
     */
    private ITGPreloadListener preloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yomob_ad);
        initView();
        TGSDK.setDebugModel(true);
        // The ShowAd inside this call only plays if an ad is already available; otherwise playback
        // waits for onVideoADLoaded.
        LoadYomobAd();

        TGSDK.preloadAd(this, preloadListener = new ITGPreloadListener() {
            @Override
            public void onPreloadSuccess(String adapterKey) {
                // 广告配置获取成功
                Log.i("caonimadebi","广告配置获取成功");
            }

            @Override
            public void onPreloadFailed(String adapterKey, String reason) {
                // 广告配置获取失败
                Log.i("caonimadebi","广告配置获取失败");
                // When the preload fails, the spinner is swapped for the retry button, and its
                // click initializes the SDK and preloads again.
                avl_load.hide();
                btn_load_ad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCPADLoaded(String adapterKey) {
                // 静态插屏广告就绪
                Log.i("caonimadebi","静态插屏广告已就绪");

            }

            @Override
            public void onVideoADLoaded(String adapterKey) {
                // 视频广告就绪
                Log.i("caonimadebi","视频广告已就绪");

                // Playback begins as soon as a video reports ready, subject to ShowAd's checks.
                ShowAd();
            }
        });
        //奖励广告监听
        TGSDK.setRewardVideoADListener(new ITGRewardVideoADListener() {
            @Override
            public void onADAwardSuccess(String scene) {
                // 奖励广告条件达成
                Toast.makeText(YomobActivity.this,"恭喜您获得10金币！",Toast.LENGTH_SHORT).show();
                Log.i("caonimadebi","奖励广告条件达成");
                // Reads, adds and writes back each time, so 5 stored gold becomes 15; the gold
                // field just holds the latest value.
                gold = (int) SharedPreferencesUtils.get(YomobActivity.this, "gold", 0);
                SharedPreferencesUtils.put(YomobActivity.this, "gold", gold=gold+10);
            }

            @Override
            public void onADAwardFailed(String scene, String reason) {
                // 奖励广告条件未达成
                Log.i("caonimadebi","奖励广告条件未达成");
            }
        });

        TGSDK.setADListener(new ITGADListener() {
            @Override
            public void onShowSuccess(String scene) {
                // 广告开始播放
                Log.i("caonimadebi","广告开始播放");
            }

            @Override
            public void onShowFailed(String scene, String reason) {
                // 广告播放失败
                Log.i("caonimadebi","广告播放失败");
            }

            @Override
            public void onADComplete(String scene) {
                // 视频广告的视频部分播放结束
                Log.i("caonimadebi","视频广告的视频部分播放结束");
            }

            @Override
            public void onADClick(String scene) {
                // 用户点击了广告
                Log.i("caonimadebi","用户点击了广告");
            }

            @Override
            public void onADClose(String scene) {
                // 广告关闭
                Log.i("caonimadebi","广告关闭");

                // Listeners can reload the gold balance, which may have changed in
                // onADAwardSuccess.
                EventBus.getDefault().post(new ChangeGoldEvent());
                YomobActivity.this.finish();
            }
        });

    }

    private void ShowAd(){
        // Both conditions must hold: the SDK must report the ad playable and no ad may have been
        // shown yet by this activity.
        if (TGSDK.couldShowAd(YOMOB_AD_ID) && isLoadOK )
        {

            // The spinner is hidden before playback starts.
            avl_load.hide();
            TGSDK.showAd(YomobActivity.this, YOMOB_AD_ID);
            // Cleared after showAd is called, so a failed playback still counts as used and is not
            // retried by a later load.
            isLoadOK = false;

        }
    }

    private void LoadYomobAd(){
        // Initializes the SDK; the retry button calls this again before preloading.
        TGSDK.initialize(YomobActivity.this,
                YOMOB_APP_ID, // 游戏ID
                "10029",
                null);

        ShowAd();

    }



    private void initView(){
        // Set here instead of at declaration, so the one-ad guard is armed before LoadYomobAd
        // first calls ShowAd.
        isLoadOK = true;
        btn_load_ad = findViewById(R.id.btn_load_ad);
        avl_load = findViewById(R.id.avl_load);
        btn_load_ad.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_load_ad:
                // Swaps the retry button back to the spinner while the new attempt runs.
                btn_load_ad.setVisibility(View.GONE);
                avl_load.setVisibility(View.VISIBLE);
                LoadYomobAd();
                // Reuses the listener from onCreate, so a later success still reaches
                // onVideoADLoaded and ShowAd, and a later failure shows the button again.
                TGSDK.preloadAd(this, preloadListener);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback below calls its superclass first and then forwards the event to
        // TGSDK.
        TGSDK.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TGSDK.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TGSDK.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TGSDK.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TGSDK.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TGSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TGSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }



}
