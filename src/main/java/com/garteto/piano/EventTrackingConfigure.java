/*
 * Builds analytics event payloads for the subscription flow and sends them to the AppsFlyer SDK.
 * Each public method fills a fresh map with the shared key constants and sends one event, except a
 * successful purchase, which sends two. Key and value strings are defined once in
 * SubscriptionEvent, so every call reports the same parameter names. Two private helpers send a
 * single event id to Baidu StatService, TCAgent and AppsFlyer together. No state is kept between
 * calls.
 */
package com.garteto.piano;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class EventTrackingConfigure {

    private final static String TAG = EventTrackingConfigure.class.getSimpleName();

    /**
     * Holds the subscription event vocabulary: *_SOURCE_* values go under the "source" key,
     * *_TYPE_* values under "type", and the TRACK_EVENT_NAME_* strings are the event names sent.
     */
    public static class SubscriptionEvent {
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE = "source"; // 来源
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE_CHANGE_BACKROUND_IMAGE = "change_background_image";  //换背景图
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE_COLOR_FONT = "colorful_font";  //彩带字效
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE_CUSTOM_COLOR = "custom_color";  //自定义颜色
        @Deprecated
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE_CUSTOM_THEME = "custom_image";  //自定义主题 废弃
        @Deprecated
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE_NETWORK_THEME = "network_image";  //网络主题 废弃
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE_SETTINGS = "settings";  //设置
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE_COLOR_FONT_AUTO = "dialog_auto";  //彩带字效
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE = "type"; // 类型
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE_ONE_MONTH = "one_month";  //包月
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE_ONE_QUARTERLY = "one_quarterly"; //包季
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE_ONE_YEAR = "one_year"; //包年
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE_LIVE_TIME = "life_time"; //终身会员
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_REVENUE = "revenue"; //价格
        public final static String TRACK_EVENT_PARAMS_SUBSCRIPTION_CURRENCY = "currency"; //货币种类
        public final static String TRACK_EVENT_NAME_SHOW_SUBSCRIPTION_DIALOG = "show_subscription_dialog"; //显示VIP订阅界面
        public final static String TRACK_EVENT_NAME_GO_SUBSCRIPTION = "go_subscription"; //进入VIP订阅界面
        public final static String TRACK_EVENT_NAME_USE_ONE = "use_one"; //VIP订阅界面用了一次
        public final static String TRACK_EVENT_NAME_SUBSCRIPTION_SUCCESS = "subscription_success"; //VIP订阅成功
        public final static String TRACK_EVENT_NAME_SUBSCRIPTION_FAILED = "subscription_failed"; //VIP订阅失败
        public final static String TRACK_EVENT_NAME_SUBSCRIPTION_CANCEL = "subscription_cancel"; //VIP订阅取消



        /**
         * Sends only the source, e.g. source "settings" sends show_subscription_dialog with
         * {source=settings}.
         */
        public static void trackShowSubscriptionDialog(Context context, String source) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE, source);
            AppsFlyerLib.getInstance().trackEvent(context, TRACK_EVENT_NAME_SHOW_SUBSCRIPTION_DIALOG, eventValue);
        }

        /**
         * Sends go_subscription with all four parameters. Revenue and currency code are passed as
         * given, so a zero amount is reported here too.
         */
        public static void trackGoSubscription(Context context, String source, float revenue, String currencyCode, String typeString) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_REVENUE, revenue);
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_CURRENCY, currencyCode);
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE, typeString);
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE, source);
            AppsFlyerLib.getInstance().trackEvent(context, TRACK_EVENT_NAME_GO_SUBSCRIPTION, eventValue);
        }

        /**
         * Reports a completed purchase twice: first as the SDK's standard PURCHASE event with its
         * predefined revenue and currency keys, then as the app's own subscription_success event
         * with type and source added.
         */
        public static void trackSubscriptionSuccessed(Context context, String source, float revenue, String currencyCode, String typeString) {

            // A revenue of 0 or below ends the call with nothing sent, e.g. 0.0f returns here,
            // while 4.99f goes on to both events.
            if (revenue <= 0.0f) {
                return;
            }

            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 code and NullPointerException for null, so a bad code stops the call before
            // either event. A valid code such as "USD" comes back the same from getCurrencyCode.
            Currency currency = Currency.getInstance(currencyCode);
            currencyCode = currency.getCurrencyCode();


            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Uses the AFInAppEventParameterName keys rather than this class's own, so the event
            // follows the SDK's predefined purchase parameter names.
            eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currencyCode);

            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);

            Map<String, Object> eventValue2 = new HashMap<String, Object>();
            eventValue2.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_REVENUE, revenue);
            eventValue2.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_CURRENCY, currency);
            eventValue2.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE, typeString);
            eventValue2.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE, source);
            AppsFlyerLib.getInstance().trackEvent(context, TRACK_EVENT_NAME_SUBSCRIPTION_SUCCESS, eventValue2);

        }

        /**
         * Same payload shape as trackGoSubscription under the subscription_failed name, without
         * the revenue and currency checks used on success.
         */
        public static void trackSubscriptionFailed(Context context, String source, float revenue, String currencyCode, String typeString) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_REVENUE, revenue);
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_CURRENCY, currencyCode);
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_TYPE, typeString);
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE, source);
            AppsFlyerLib.getInstance().trackEvent(context, TRACK_EVENT_NAME_SUBSCRIPTION_FAILED, eventValue);

        }


        /**
         * Like the dialog event, only the source is attached to subscription_cancel.
         */
        public static void trackSubscriptionCanceled(Context context, String source) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(TRACK_EVENT_PARAMS_SUBSCRIPTION_SOURCE, source);
            AppsFlyerLib.getInstance().trackEvent(context, TRACK_EVENT_NAME_SUBSCRIPTION_CANCEL, eventValue);
        }

    }

    /**
     * StatService and TCAgent receive the id and label. AppsFlyer receives the id with an empty
     * value map, so the label does not reach AppsFlyer.
     */
    private static void onEvent(Context context, String id, String label) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        StatService.onEvent(context,
                id /*自定义事件, 开发者可以填写自己定义的event id, 参数不能为空*/,
                label /*事件标签, 参数不能为空 */);
        TCAgent.onEvent(context, id, label);
        AppsFlyerLib.getInstance().trackEvent(context, id, eventValue);
    }

    /**
     * Parameterised variant: TCAgent gets the string map and AppsFlyer gets the untyped map.
     * StatService is not called here.
     */
    private static void onEvent(Context context, String id, String label, Map<String, String> map_value, int dutation, Bundle bundle, Map map) {
        TCAgent.onEvent(context, id, label, map_value);
        AppsFlyerLib.getInstance().trackEvent(context, id, map);
    }

}
