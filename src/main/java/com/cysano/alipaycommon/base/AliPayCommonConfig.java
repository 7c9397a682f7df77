/*
 * Holds the app ID, signing key, product identifiers, prices and a cached time string that
 * AliPayManager reads when building an order. It forwards payment, VIP-status, expiry and
 * order-label calls to the AliPayManager singleton.
 */
package com.cysano.alipaycommon.base;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AliPayCommonConfig {

    /**
     * Product identifiers passed to pay; AliPayManager matches them to pick the title suffix, the
     * price and a 30, 90 or 365-day extension.
     */
    public static final String ONEMONTH = "oneMonth";
    public static final String ONEYEAR = "oneYear";
    public static final String THREEMONTH = "threeMonth";

    //开放平台申请到的 APPID
    public static String APPID = "";
    //RSA2私钥
    public static String RSA2_PRIVATE = "";

    /**
     * Shared instance whose netTime field is written by AliPayManager's background time fetch.
     */
    public static final AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();

    //在线时间
    public String netTime;

    /**
     * Sent as the order amount; pay turns it into text by concatenation, so 6.99 is sent as
     * "6.99".
     */
    public static Double ONEMONTH_PRICE = 6.99;

    public static Double THREEMONTH_PRICE = 16.99;

    public static Double ONEYEAR_PRICE = 60.99;

    public String feedbackEmail = "feedback@mail.example";

    /***********开通会员的统一接口************/

    public void pay(String productID,Activity activity,PayCallBack payCallBack) {
        AliPayManager.sharedPayManager.pay(productID, activity, payCallBack);
    }

    /***********查询会员是否有效的统一接口************/

    public boolean getProductIsValid(Context context) {
        return AliPayManager.sharedPayManager.getIsVip(context);
    }

    /***********获取网络时间************/

    public String getCurrentTime() {
        // Starts a network time refresh without waiting for it. If nothing is cached yet, the
        // local clock formatted for GMT+08 fills netTime. Once netTime is set, it is returned
        // until the background fetch overwrites it.
        AliPayManager.sharedPayManager.currentTime();
        if (this.netTime == null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            this.netTime = df.format(new Date());
        }
        return this.netTime;
    }

    //设置开通成功数据
    public void setVipSharePreence(Context context) {
        AliPayManager.sharedPayManager.setVipShareprence(context);
    }
    //获取会员过期时间
    public String getDeadTime(Context context) {
        return AliPayManager.sharedPayManager.getDeadTime(context);
    }

    public void setOrderInformation(String orderInformation,String flavorName) {
        AliPayManager.sharedPayManager.setOrderInformation(orderInformation,flavorName);
    }

}
