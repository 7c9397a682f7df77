/*
 * Lets the user pick one of three subscription plans, hands the chosen plan key to the shared
 * AliPayCommonConfig object for payment, and reports each step through EventTrackingConfigure with
 * "settings" as the source. A tap on a plan view starts the payment and stores that plan's price
 * and name in two fields. The shared payCallBack later reads those fields, so its success and
 * failure events carry the plan the user last tapped. onResume shows either the subscription
 * deadline or a promotional line, depending on whether the product is currently valid.
 */
package com.garteto.piano.Subscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.alipaycommon.base.PayCallBack;
import com.garteto.piano.EventTrackingConfigure;
import com.garteto.piano.R;

import java.util.Currency;
import java.util.Locale;

public class SubscriptionActivity extends AppCompatActivity implements  View.OnClickListener{
    TextView timeText;
    private TextView tv_yuanjia1;
    private TextView tv_yuanjia2;
    private TextView tv_yuanjia3;
    /**
     * Price and plan name of the last tapped plan, read by payCallBack when a result arrives; both
     * start as the one-month plan.
     */
    private float SUBSCRIPTION_REVENUE = AliPayCommonConfig.ONEMONTH_PRICE.floatValue();
    private String SUBSCRIPTION_TIME = "oneMonth";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);



        // All three plan views share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.oneMonth).setOnClickListener(this);
        findViewById(R.id.ThreeMonth).setOnClickListener(this);
        findViewById(R.id.oneYear).setOnClickListener(this);

        // Opens instructionsActivity, which explains the subscription and offers an email contact
        // link.
        TextView dingyueshuoming = findViewById(R.id.dingyueshuoming);
        dingyueshuoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SubscriptionActivity.this,instructionsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.sub_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Kept in a field so onResume can rewrite it each time the screen returns to the front.
        timeText = this.findViewById(R.id.dingyueTime);

        // Records that the subscription screen was shown.
        EventTrackingConfigure.SubscriptionEvent.trackShowSubscriptionDialog(this,"settings");

    }



    @Override
    public void onClick(View v) {
        // Each case starts the payment with its plan key, tracks the tap with the plan's price and
        // an analytics label, then stores price and key for the callback. The label differs from
        // the key, so "threeMonth" is tracked here as "one_quarterly", while the later success and
        // failure events send the stored "threeMonth".
        switch (v.getId()){
            case R.id.oneMonth:
                AliPayCommonConfig.sharedCommonConfig.pay("oneMonth",SubscriptionActivity.this,payCallBack);
                EventTrackingConfigure.SubscriptionEvent.trackGoSubscription(this, "settings", AliPayCommonConfig.ONEMONTH_PRICE.floatValue(),
                        Currency.getInstance(Locale.getDefault()).getCurrencyCode(), "one_month");
                SUBSCRIPTION_REVENUE = AliPayCommonConfig.ONEMONTH_PRICE.floatValue();
                SUBSCRIPTION_TIME = "oneMonth";
                break;
            case R.id.ThreeMonth:
                AliPayCommonConfig.sharedCommonConfig.pay("threeMonth", SubscriptionActivity.this,payCallBack);
                EventTrackingConfigure.SubscriptionEvent.trackGoSubscription(this, "settings", AliPayCommonConfig.THREEMONTH_PRICE.floatValue(),
                        Currency.getInstance(Locale.getDefault()).getCurrencyCode(), "one_quarterly");
                SUBSCRIPTION_REVENUE = AliPayCommonConfig.THREEMONTH_PRICE.floatValue();
                SUBSCRIPTION_TIME = "threeMonth";
                break;
            case R.id.oneYear:
                AliPayCommonConfig.sharedCommonConfig.pay("oneYear",SubscriptionActivity.this,payCallBack);
                EventTrackingConfigure.SubscriptionEvent.trackGoSubscription(this, "settings", AliPayCommonConfig.ONEYEAR_PRICE.floatValue(),
                        Currency.getInstance(Locale.getDefault()).getCurrencyCode(), "one_year");
                SUBSCRIPTION_REVENUE = AliPayCommonConfig.ONEYEAR_PRICE.floatValue();
                SUBSCRIPTION_TIME = "oneYear";
                break;
        }
    }
    /**
     * Shared by all three plans, so it cannot tell which plan was paid for except through
     * SUBSCRIPTION_REVENUE and SUBSCRIPTION_TIME.
     */
    private PayCallBack payCallBack = new PayCallBack() {
        @Override
        public void paySuccess() {
            Toast.makeText(SubscriptionActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
            EventTrackingConfigure.SubscriptionEvent.trackSubscriptionSuccessed(SubscriptionActivity.this,
                    "settings", SUBSCRIPTION_REVENUE,
                    Currency.getInstance(Locale.getDefault()).getCurrencyCode(), SUBSCRIPTION_TIME);
        }
        @Override
        public void payFailure(String code) {
            // Only codes "6002" and "6001" show a toast; any other code shows nothing but is still
            // tracked as a failure below.
            if(code.equals("6002")){
                Toast.makeText(SubscriptionActivity.this,"支付失败,请检查网络",Toast.LENGTH_SHORT).show();
            }
            if(code.equals("6001")){
                Toast.makeText(SubscriptionActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
            }
            EventTrackingConfigure.SubscriptionEvent.trackSubscriptionFailed(SubscriptionActivity.this,
                    "settings", SUBSCRIPTION_REVENUE,
                    Currency.getInstance(Locale.getDefault()).getCurrencyCode(), SUBSCRIPTION_TIME);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the text reflects the current validity and deadline each time
        // the screen comes back to the front.
        if(timeText!=null){
            if(  AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)){
                timeText.setText("您的订阅截至时间:" + AliPayCommonConfig.sharedCommonConfig.getDeadTime(this));
            }else{
                timeText.setText("VIP限时降价：订阅提供以下时间段");
            }
        }

    }



}
