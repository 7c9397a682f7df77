/*
 * Runs a payment through the Alipay SDK and keeps a membership expiry date in the "user_info"
 * SharedPreferences. pay builds a signed order from AliPayCommonConfig's ID, key, prices and time,
 * then runs PayTask on a new thread. That thread posts the result to mHandler. On success, play
 * extends "deadtime" and the callback fires. getIsVip later compares the current time with that
 * date and clears the stored membership once it has passed. pay stores subType, mActivity and
 * payCallBack for the result handler, so a second pay before the first result arrives overwrites
 * them.
 */
package com.cysano.alipaycommon.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.cysano.alipaycommon.utils.OrderInfoUtil2_0;
import com.cysano.alipaycommon.utils.PayResult;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class AliPayManager {

    public static final AliPayManager sharedPayManager = new AliPayManager();
    private String orderInformation = "";
    private String flavorName;
    public Activity mActivity;
    public PayCallBack payCallBack;


    /**
     * An unknown subtype matches no case, so the order goes out with the 0.01 default amount and
     * no duration suffix.
     */
    public void pay(final String subtype, final Activity activity, PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
        mActivity = activity;
        boolean rsa2 = false;
        Map<String, String> params;
        subType = subtype;
        String title = orderInformation + " - VIP增值服务";
        double payMoney = 0.01;
        switch (subType) {
            case AliPayCommonConfig.ONEMONTH:
                title += " (一个月)" + flavorName;
                payMoney = AliPayCommonConfig.ONEMONTH_PRICE;
                break;
            case AliPayCommonConfig.THREEMONTH:
                title += " (三个月)" + flavorName;
                payMoney = AliPayCommonConfig.THREEMONTH_PRICE;
                break;
            case AliPayCommonConfig.ONEYEAR:
                title += " (一年)" + flavorName;
                payMoney = AliPayCommonConfig.ONEYEAR_PRICE;
                break;
        }
        // Signing uses RSA2 only when a private key has been configured.
        rsa2 = (AliPayCommonConfig.RSA2_PRIVATE.length() > 0);
        // If getCurrentTime has to fall back to the local clock, the order timestamp is in GMT+08.
        params = OrderInfoUtil2_0.buildOrderParamMap(AliPayCommonConfig.APPID, rsa2, payMoney + "", AliPayCommonConfig.sharedCommonConfig.getCurrentTime(), title);
        if (params != null) {
            String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

            String privateKey = AliPayCommonConfig.RSA2_PRIVATE;
            String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
            // The signature is appended after the parameters as one more "&" field.
            final String orderInfo = orderParam + "&" + sign;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 runs on this worker thread. Its result map goes back through mHandler,
                    // so handleMessage runs on the handler's Looper thread and not here.
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

    }

    public void currentTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getNetTime();
            }
        }).start();
    }

    /**
     * Reads the Date header of an HTTP response as the time source. Every failure path falls back
     * to the device clock, so netTime is always set once this returns.
     */
    private void getNetTime() {
        URL url = null;//取得资源对象
        try {
            url = new URL("http://www.baidu.com");
            URLConnection uc = null;//生成连接对象
            uc = url.openConnection();
            uc.connect(); //发出连接
            long ld = uc.getDate(); //取得网站日期时间（时间戳）
            // getDate returns 0 when the response carries no Date header.
            if (ld == 0) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                AliPayCommonConfig.sharedCommonConfig.netTime = df.format(new Date());
            } else {
                // This branch formats with the device's default time zone, while the fallback
                // branches use GMT+08.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(ld);
                String new_time = formatter.format(calendar.getTime());
                AliPayCommonConfig.sharedCommonConfig.netTime = new_time;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            AliPayCommonConfig.sharedCommonConfig.netTime = df.format(new Date());
        }
    }


    /**
     * Returns true when date2 is on or after date1, compared by calendar day. Only the
     * "yyyy-MM-dd" prefix is parsed, so full timestamps are accepted. An unparseable input returns
     * false.
     */
    public boolean timeCompare(String date1, String date2) {
        boolean iscompare = false;
        SimpleDateFormat CurrentTime = new SimpleDateFormat("yyyy-MM-dd");
        Date beginTime = null;
        Date endTime = null;
        try {
            beginTime = CurrentTime.parse(date1);
            endTime = CurrentTime.parse(date2);
            // Both values parse to midnight, so this counts whole days. The same day gives 0 and
            // still counts as valid.
            long cha = (endTime.getTime() - beginTime.getTime()) / (1000 * 60 * 60 * 24);
            if (cha >= 0) {
                iscompare = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return iscompare;
    }

    /**
     * Sets only the flag. deadtime is untouched, so getIsVip still judges expiry by whatever date
     * is stored.
     */
    public void setVipShareprence(Context context) {
        SharedPreferences user = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        //存储一些数据
        editor.putBoolean("isVIP", true);
        editor.apply();


    }

    /**
     * Called only after a successful payment. It reads subType and mActivity as pay last set them.
     */
    private void play() {
        //获取user_info里面保存的到期时间
        SharedPreferences user = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        // Extends from the stored expiry rather than from today, so a renewal adds its days on top
        // of the remaining time.
        deadtime = user.getString("deadtime", "0");
        // "0" means no stored expiry, which covers both first purchase and after a reset. In that
        // case the extension starts from the current time.
        if (deadtime.equals("0")) {
            deadtime = AliPayCommonConfig.sharedCommonConfig.getCurrentTime();
        }
        int result;
        switch (subType) {
            case AliPayCommonConfig.ONEMONTH:
                result = 0;
                break;
            case AliPayCommonConfig.THREEMONTH:
                result = 1;
                break;
            case AliPayCommonConfig.ONEYEAR:
                result = 2;
                break;
            default:
                result = -1;
                break;
        }
        // A subType that matched no product gives -1, which leaves deadtime unchanged while the
        // other keys are still written.
        switch (result) {
            case 0:
                deadtime = addtime(deadtime, 30);
                break;
            case 1:
                deadtime = addtime(deadtime, 90);
                break;
            case 2:
                deadtime = addtime(deadtime, 365);
                break;

        }
        editor.putBoolean("isVIP", true);
        editor.putString("grade", subType);
        // netTime was already filled by the getCurrentTime call in pay.
        editor.putString("starttime", AliPayCommonConfig.sharedCommonConfig.netTime);
        editor.putString("deadtime", deadtime);
        //判断是否是第一次申请会员
        editor.putBoolean("isfrist", true);
        //提交，保存在文件中
        editor.apply();
    }

    /**
     * Parses only the date part of day and adds whole days as milliseconds. For example, 30 days
     * adds 2,592,000,000 ms. The result is formatted again as "yyyy-MM-dd", so the time of day is
     * dropped.
     */
    private String addtime(String day, long dayAddNum) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // dayAddNum is a long, so the product is computed in long. 365 days gives 31,536,000,000
        // ms, which does not fit in an int.
        Date newDate2 = new Date(nowDate.getTime() + 24 * dayAddNum * 60 * 60 * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateOk = simpleDateFormat.format(newDate2);
        return dateOk;
    }

    /**
     * Set by pay and read by play after the payment result comes back.
     */
    String subType;
    String deadtime = "0";

    /**
     * Returns "0" when no expiry has been stored.
     */
    public String getDeadTime(Context context) {
        SharedPreferences user = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return user.getString("deadtime", "0");
    }

    /**
     * Restores the "not a member" state, with "0" in the places that play and getDeadTime treat as
     * unset.
     */
    public void setInitSharePrefence(Context context) {
        //首先获取user_info文件对象
        SharedPreferences user = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        //存储一些数据
        editor.putBoolean("isVIP", false);
        editor.putString("grade", "0");
        editor.putString("starttime", "0");
        editor.putString("deadtime", "0");
        //提交，保存在文件中
        editor.apply();
    }


    /**
     * The stored flag alone is not enough. A true flag is rechecked against deadtime, and an
     * expired membership is cleared here as a side effect.
     */
    public boolean getIsVip(Context context) {
        SharedPreferences user = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        boolean isVip = user.getBoolean("isVIP", false);
        if (isVip) {
            String currenttime = AliPayCommonConfig.sharedCommonConfig.getCurrentTime();
            String deadtime = getDeadTime(context);
            if (timeCompare(currenttime, deadtime)) {
                isVip = true;
            } else {
                isVip = false;
                // Clearing deadtime to "0" means the next purchase counts its days from the
                // current time again.
                setInitSharePrefence(context);
            }
        }
        return isVip;
    }

    /**
     * A flavor name longer than two characters is cut to its first letter in upper case, so
     * "huawei" becomes "  -H". A name of two characters or fewer is kept whole. The result is
     * appended to the order title in pay.
     */
    public void setOrderInformation(String orderInformation,String flavorName) {
        if (flavorName != null) {
            if(flavorName.length() > 2){
                String param = flavorName.substring(0, 1);
                String word = param.toUpperCase();
                flavorName = word;
            }
        }
        this.flavorName = "  -" + flavorName;
        this.orderInformation = orderInformation;
    }


    /**
     * 支付宝支付业务
     *
     */

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // The only message sent is what = 1, carrying the PayTask result map from pay's worker
            // thread.
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Expiry is written before paySuccess runs, so the callback sees the
                        // updated membership.
                        play();
                        if (payCallBack != null) {
                            payCallBack.paySuccess();
                        }
                    } else {
                        if (payCallBack != null) {
                            payCallBack.payFailure(payResult.getResultStatus());
                        }

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
