/*
 * Settings screen whose rows open other screens or start actions. initView looks up the views and
 * has to run before setListener, which subscribes to their click streams. Each RxView stream uses
 * throttleFirst over one second, so taps that follow within a second of a handled one are dropped.
 * The VIP row uses a plain click listener with no throttling. arrowIv and rtib_buttom are
 * null-checked before use.
 */
package com.garteto.piano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.cysano.common.CommonConfig;
import com.cysano.common.rate.AppRater;
import com.cysano.common.rate.FeedbackSender;
import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.Subscription.WenJuanActivity;
import com.garteto.piano.view.RedTipImageButton;
import com.tendcloud.tenddata.TCAgent;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SettingActivity extends Activity {
    ImageView ivBack;
    RelativeLayout rlWenJuan;
    RelativeLayout rlJianYi;
    RelativeLayout rlPingJia;
    RedTipImageButton arrowIv;
    private RelativeLayout rl_jiedai;
    RelativeLayout rl_upload;
    private RedTipImageButton rtib_buttom;
    private RelativeLayout rl_my_gold;
    private RelativeLayout rl_vip;
    private TextView tv_new_version;
    private boolean isHasNewVersion;
    private RelativeLayout rl_custom_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        setListener();
    }

    private void setListener() {
        // throttleFirst passes a tap and then drops the taps of the next second. Example: taps at
        // 0 ms, 400 ms and 1200 ms let the first and third through.
        RxView.clicks(ivBack).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                finish();
            }
        });

        RxView.clicks(rl_custom_ad).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Records a named analytics event through TCAgent before opening the daily reward
                // screen.
                TCAgent.onEvent(SettingActivity.this, "设置界面-每日奖励");
                startActivity(new Intent(SettingActivity.this, CustomAdActivity.class));
            }
        });

        RxView.clicks(rlWenJuan).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(SettingActivity.this, WenJuanActivity.class);
                startActivity(intent);
            }
        });

        RxView.clicks(rlJianYi).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Opens a feedback email addressed to the address held in CommonConfig.
                FeedbackSender.sendEmail(CommonConfig.sharedCommonConfig.feedbackEmailAddress, SettingActivity.this);
            }
        });

        RxView.clicks(rlPingJia).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Starts the rating flow through the shared default AppRater.
                AppRater.defaultAppRater.goRating(SettingActivity.this);
            }
        });
        // Like its red tip in initView, the arrow icon is bound only where the layout has it.
        if (arrowIv != null) {
            RxView.clicks(arrowIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                }
            });
        }

        // Opens the gold balance screen, with the same one-second throttle.
        RxView.clicks(rl_my_gold).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                startActivity(new Intent(SettingActivity.this, MyGoldActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        ivBack = findViewById(R.id.ivBack);
        rlWenJuan = findViewById(R.id.rlWenJuan);
        rlJianYi = findViewById(R.id.rlJianYi);
        rlPingJia = findViewById(R.id.rlPingJia);
        // The view with id right_icon_iv is used as arrowIv.
        arrowIv = findViewById(R.id.right_icon_iv);
        tv_new_version = findViewById(R.id.tv_new_version);
        rtib_buttom = findViewById(R.id.rtib_buttom);
        rl_upload = findViewById(R.id.rl_upload);
        rl_vip = findViewById(R.id.vip_relative);
        rl_my_gold = findViewById(R.id.rl_my_gold);
        rl_custom_ad = findViewById(R.id.rl_custom_ad);
        // Both red tip buttons place their tip at the left center.
        if (arrowIv != null) {
            arrowIv.setRedTipPosition(RedTipImageButton.RED_TIP_POSITION_LEFT_CENTER);
        }
        if (rtib_buttom != null) {
            rtib_buttom.setRedTipPosition(RedTipImageButton.RED_TIP_POSITION_LEFT_CENTER);
        }

        // This is the same view stored in rl_vip. A plain listener is used here, so these taps are
        // not throttled like the Rx rows.
        findViewById(R.id.vip_relative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SubscriptionActivity.class);
                startActivity(intent);
            }
        });
    }
}
