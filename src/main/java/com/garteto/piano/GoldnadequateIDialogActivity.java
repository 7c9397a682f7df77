/*
 * Dialog-style screen that reads the stored "gold" count, shows it as remaining coins, and offers
 * cancel or a jump to MyGoldActivity. Each choice is logged to Baidu StatService. onCreate binds
 * the views before wiring the clicks, and getBannerView looks up the banner container lazily. Only
 * the banner slot is provided; every other ad container getter returns null.
 */
package com.garteto.piano;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cysano.common.BaseActivity;
import com.garteto.piano.utils.SharedPreferencesUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class GoldnadequateIDialogActivity extends BaseActivity implements View.OnClickListener {

    private FancyButton fbt_cancel, fbt_earn_gold;
    private TextView tv_dialog;
    private int gold;
    private LinearLayout mContainerBannerView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_inadequate);
        // A tap outside the dialog closes it like cancel, but onClick does not run, so no event is
        // logged.
        setFinishOnTouchOutside(true);
        // initView runs first so both button fields are set before initClick attaches listeners.
        initView();
        initClick();
        showBannerAd();
    }

    @Override
    public ViewGroup getBannerView() {
        // Cached after the first lookup, so repeated calls reuse the same container.
        if (mContainerBannerView == null) {
            mContainerBannerView = (LinearLayout) findViewById(R.id.ll_banne_ad);
        }
        return mContainerBannerView;
    }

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

    private void initView() {
        fbt_cancel = (FancyButton) findViewById(R.id.fbt_cancel);
        fbt_earn_gold = (FancyButton) findViewById(R.id.fbt_earn_gold);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        // The cast needs an Integer to be stored under "gold". With 12 coins, the text below reads
        // (剩余12金币).
        gold = (int) SharedPreferencesUtils.get(this, "gold", 0);
        tv_dialog.setText("(剩余" + gold + "金币)");
    }

    private void initClick() {
        fbt_cancel.setOnClickListener(this);
        fbt_earn_gold.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbt_cancel:
                StatService.onEvent(this, "钢琴曲目界面-虚拟币不足-取消", "cancel_button", 1);
                finish();
                break;
            case R.id.fbt_earn_gold:
                StatService.onEvent(this, "钢琴曲目界面-虚拟币不足-赚金币", "earn_gold_coins", 1);
                Intent intent = new Intent(GoldnadequateIDialogActivity.this, MyGoldActivity.class);
                startActivity(intent);
                // Finishing after starting MyGoldActivity removes the dialog, so going back from
                // the coin screen does not show it again.
                finish();
                break;
        }
    }
}
