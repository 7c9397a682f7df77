/*
 * Shows the stored gold count and a daily sign-in reward, using the preference keys gold and
 * is_sign_in. It registers with EventBus in onCreate and unregisters in onDestroy, so a
 * ChangeGoldEvent posted while it exists rereads the count on the main thread. When is_sign_in is
 * true, a reward is waiting: tapping it adds 30 gold and sets the flag to false, so the claimed
 * view shows until something sets the flag true again.
 */
package com.garteto.piano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteto.piano.event.ChangeGoldEvent;
import com.garteto.piano.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGoldActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_gold;
    private RelativeLayout rl_sign_in;
    private LinearLayout rl_no_sign_in;
    private LinearLayout ll_watch_video;
    /**
     * Cached copy of the stored count; changeSelectStatus adds to it before writing it back.
     */
    private int gold;
    private boolean is_sign_in;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gold);
        EventBus.getDefault().register(this);
        initView();
        initClick();
        setGoldCount();
        changeSignInView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_gold = (TextView) findViewById(R.id.tv_gold);
        rl_sign_in = (RelativeLayout) findViewById(R.id.rl_sign_in);
        rl_no_sign_in = (LinearLayout) findViewById(R.id.rl_no_sign_in);
        ll_watch_video = (LinearLayout) findViewById(R.id.ll_watch_video);
    }

    private void initClick() {
        iv_back.setOnClickListener(this);
        rl_no_sign_in.setOnClickListener(this);
        ll_watch_video.setOnClickListener(this);
    }

    private void setGoldCount() {
        gold = (int) SharedPreferencesUtils.get(this, "gold", 0);
        tv_gold.setText(gold + "");
    }

    private void changeSignInView() {
        // True shows the tappable unclaimed row and hides the claimed one; false shows the
        // reverse.
        is_sign_in = (boolean) SharedPreferencesUtils.get(this, "is_sign_in", false);
        if (is_sign_in) {
            rl_sign_in.setVisibility(View.GONE);
            rl_no_sign_in.setVisibility(View.VISIBLE);
        } else {
            rl_sign_in.setVisibility(View.VISIBLE);
            rl_no_sign_in.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_no_sign_in:
                changeSelectStatus();
                break;
            case R.id.ll_watch_video:
                startActivity(new Intent(this, YomobActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Adds 30 to the cached count, so 50 becomes 80, then shows and stores the result and clears
     * the flag, so the reward isn't offered again on reopening.
     */
    private void changeSelectStatus() {
        rl_sign_in.setVisibility(View.VISIBLE);
        rl_no_sign_in.setVisibility(View.GONE);
        gold += 30;
        tv_gold.setText(gold + "");
        SharedPreferencesUtils.put(this, "gold", gold);
        SharedPreferencesUtils.put(this, "is_sign_in", false);
    }

    /**
     * 金币变化时刷新显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeGoldEvent event) {
        // Rereads the stored value rather than using anything carried by the event.
        setGoldCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
