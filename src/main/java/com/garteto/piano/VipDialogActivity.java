/*
 * Dialog-style screen shown when a locked piano track is chosen, offering three exits: close, view
 * VIP subscription, or spend 10 gold to unlock the track at currentPosition. Gold is read from and
 * written back to SharedPreferences under "gold". A successful unlock clears that track's
 * "exercise_tracks" flag and posts EventBus events so other screens start the exercise and refresh
 * the list. Each button press is logged to Baidu Mobile Stats before it acts, and the base
 * BaseActivity receives only a banner ad container.
 */
package com.garteto.piano;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cysano.common.BaseActivity;
import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.event.ChangeMusicListEvent;
import com.garteto.piano.event.StartExerciseEvent;
import com.garteto.piano.utils.SharedPreferencesUtils;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

public class VipDialogActivity  extends BaseActivity implements View.OnClickListener {

    private LinearLayout mContainerBannerView;

    private FancyButton fbt_chack_vip,fbt_consumption_gold;
    private ImageView iv_back;

    private int currentPosition;
    private int gold;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_dialog);

        // 设置该 Activity 显示在界面外点击界面，界面隐藏
        setFinishOnTouchOutside(true);
        // initView must run before initClick, because initClick sets listeners on the buttons that
        // initView looks up.
        initView();
        initClick();

        // Inherited from BaseActivity.
        showBannerAd();

    }

    @Override
    public ViewGroup getBannerView() {
        // Looks up the container only on the first call and reuses it afterwards.
        if(mContainerBannerView == null)
        {
            //横幅广告栏
            mContainerBannerView = (LinearLayout)findViewById(R.id.ll_banne_ad);
        }
        return mContainerBannerView;
    }

    @Override
    public ViewGroup getFloatView() {
        // The banner container is the only ad slot this screen supplies; every other slot getter
        // here returns null.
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

    private void initView(){
        // Index of the track being unlocked; it defaults to 0 when the extra is absent, so the
        // unlock would then target track 0.
        currentPosition = getIntent().getIntExtra("currentPosition",0);

        fbt_chack_vip = findViewById(R.id.fbt_chack_vip);
        fbt_consumption_gold = findViewById(R.id.fbt_consumption_gold);
        iv_back = findViewById(R.id.iv_back);
    }

    private void initClick(){
        fbt_chack_vip.setOnClickListener(this);
        fbt_consumption_gold.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                /*--------------百度统计事件统计----------------*/
                StatService.onEvent(this, "钢琴曲目界面-解锁钢琴曲目提示框-关闭", "close_button", 1);
                finish();
                break;
            case R.id.fbt_chack_vip:
                /*--------------百度统计事件统计----------------*/
                StatService.onEvent(this, "钢琴曲目界面-解锁钢琴曲目提示框-查看VIP特权按钮", "check_vip_privilege_button", 1);
                Intent intentvip = new Intent(VipDialogActivity.this,SubscriptionActivity.class);
                startActivity(intentvip);
                // Finishing here takes this dialog off the back stack, so leaving the subscription
                // screen does not return to it.
                finish();
                break;
            case R.id.fbt_consumption_gold:
                /*--------------百度统计事件统计----------------*/
                StatService.onEvent(this, "钢琴曲目界面-解锁钢琴曲目提示框-花费金币试玩一次", "spend_gold_coins_to_try_once", 1);

                // Stored gold defaults to 0 when the key has never been written, so a new user
                // always gets the insufficient-gold dialog.
                gold = (int) SharedPreferencesUtils.get(VipDialogActivity.this, "gold", 0);
                // Unlocking costs 10. For example, 9 gold opens GoldnadequateIDialogActivity with
                // nothing deducted, while 25 gold is saved back as 15.
                if(gold < 10){
                    Intent intentad = new Intent(VipDialogActivity.this,GoldnadequateIDialogActivity.class);
                    startActivity(intentad);
                }else {
                    Toast.makeText(VipDialogActivity.this,"金币解锁成功",Toast.LENGTH_SHORT).show();
                    gold = gold -10;
                    SharedPreferencesUtils.put(VipDialogActivity.this, "gold", gold);
                    // The flag key is built from the track index, so position 3 writes false to
                    // "exercise_tracks3".
                    SharedPreferencesUtils.put(VipDialogActivity.this, "exercise_tracks"+currentPosition, false);
                    EventBus.getDefault().post(new StartExerciseEvent(currentPosition));
                    EventBus.getDefault().post(new ChangeMusicListEvent(currentPosition));
                }
                // Runs in both branches, so on insufficient gold the other dialog replaces this
                // one instead of stacking above it.
                finish();

                break;
        }
    }
}
