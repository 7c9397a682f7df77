/*
 * Robolectric tests for settings navigation and the subscription payment flow. next() pops the
 * latest started intent, and click() clicks a view and returns the intent it started. The first
 * test walks each settings row, the reward and questionnaire screens, and the main screen's rate
 * and settings buttons. The payment tests read the last order that the PayTask library logs under
 * its tag and check the plan name and amount. A result status set before a click decides whether
 * the payment succeeds. Deadlines are compared as yyyy-MM-dd dates in GMT+08.
 */
package com.garteto.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.Subscription.WenJuanActivity;
import com.garteto.piano.Subscription.instructionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The mail target expected from the feedback row, the questionnaire and the instructions link.
     */
    private static final String FEEDBACK = "mailto:feedback@mail.example";
    /**
     * The store page expected from both rate buttons, keyed by the app's package id.
     */
    private static final String STORE = "market://details?id=com.garteto.piano";

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextClass(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /**
     * getNextStartedActivity returns null when the click started nothing, so a chained
     * getComponent fails the test for a row that opens nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    @Test
    public void eachSettingsRowOpensItsEnd() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(MyGoldActivity.class.getName(), click(settings, R.id.rl_my_gold).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), click(settings, R.id.vip_relative).getComponent().getClassName());
        Intent mail = click(settings, R.id.rlJianYi);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(FEEDBACK, mail.getDataString());
        assertEquals(STORE, click(settings, R.id.rlPingJia).getDataString());

        Intent daily = click(settings, R.id.rl_custom_ad);
        // The reward screen is built from the intent the row started; its back icon only finishes
        // it.
        CustomAdActivity reward = Robolectric.buildActivity(CustomAdActivity.class, daily).setup().get();
        reward.findViewById(R.id.iv_back).performClick();
        assertTrue(reward.isFinishing());

        Intent questions = click(settings, R.id.rlWenJuan);
        WenJuanActivity wenJuan = Robolectric.buildActivity(WenJuanActivity.class, questions).setup().get();
        ((EditText) wenJuan.findViewById(R.id.et_answer2)).setText("小星星");
        // The typed answer must appear in the mail body's EXTRA_TEXT, and sending finishes the
        // questionnaire.
        mail = click(wenJuan, R.id.btn_send);
        assertEquals(FEEDBACK, mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("小星星"));
        assertTrue(wenJuan.isFinishing());

        settings.findViewById(R.id.ivBack).performClick();
        assertTrue(settings.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(STORE, click(main, R.id.rate_iv).getDataString());
        assertEquals(SettingActivity.class.getName(), click(main, R.id.set_iv).getComponent().getClassName());
    }

    private static String lastOrder() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PayTask");
        // Takes the last entry logged under "PayTask" and URL-decodes it as UTF-8, so plan names
        // and JSON amounts can be matched as text. With no entry logged, logs.get throws.
        return URLDecoder.decode(logs.get(logs.size() - 1).msg, "UTF-8");
    }

    /** The payment module counts its days in GMT+08. */
    private static String inDays(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The long literal keeps the product from overflowing int. For example, 30 days is
        // 2,592,000,000 ms, which is above the int maximum of 2,147,483,647. A negative count such
        // as -1 gives yesterday's date.
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void aPlanPaysThroughTheBillingStandInAndOnlyAPaidAnswerMakesVip() throws Exception {
        final SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        String[][] plans = {{"一个月", "6.99"}, {"三个月", "16.99"}, {"一年", "60.99"}};
        int[] ids = {R.id.oneMonth, R.id.ThreeMonth, R.id.oneYear};
        for (int i = 0; i < ids.length; i++) {
            // Toasts are reset so that the wait sees only this click's toast. With no status set,
            // each plan ends with the failure toast.
            ShadowToast.reset();
            subscription.findViewById(ids[i]).performClick();
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
            // For example, the first plan's order must contain "(一个月)" and "total_amount":"6.99".
            assertTrue(lastOrder().contains("(" + plans[i][0] + ")"));
            assertTrue(lastOrder().contains("\"total_amount\":\"" + plans[i][1] + "\""));
        }
        // Three failed payments leave the user without a valid product.
        assertFalse(AliPayCommonConfig.sharedCommonConfig.getProductIsValid(subscription));

        // Status "9000" set for the next payment makes this one-month click succeed, so the
        // deadline becomes 30 days from today.
        PayTask.setNextResultStatusForTest("9000");
        subscription.findViewById(R.id.oneMonth).performClick();
        TestSupport.waitFor(() -> AliPayCommonConfig.sharedCommonConfig.getProductIsValid(subscription));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(inDays(30), AliPayCommonConfig.sharedCommonConfig.getDeadTime(subscription));
        SubscriptionActivity reopened = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // A newly built subscription screen reads the stored deadline. The recordings screen hides
        // its banner container for a subscriber.
        assertEquals("您的订阅截至时间:" + inDays(30),
                ((TextView) reopened.findViewById(R.id.dingyueTime)).getText().toString());
        RecordingListActivity recordings = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        assertEquals(View.GONE, recordings.findViewById(R.id.banner_view_container).getVisibility());

        Intent notes = click(reopened, R.id.dingyueshuoming);
        instructionsActivity instructions = Robolectric.buildActivity(instructionsActivity.class, notes).setup().get();
        TextView text = (TextView) instructions.findViewById(R.id.tv_buttom);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertEquals(FEEDBACK, next(instructions).getDataString());
        reopened.findViewById(R.id.sub_close).performClick();
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void anotherPaymentExtendsTheDeadlineAndAnExpiredOneIsNotVip() throws Exception {
        final Activity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // The first payment gives 30 days. A further three-month success must reach 120 days,
        // which shows that the 90 days are added to the existing deadline rather than to today.
        TestSupport.payOneMonth(activity);
        PayTask.setNextResultStatusForTest("9000");
        AliPayCommonConfig.sharedCommonConfig.pay(AliPayCommonConfig.THREEMONTH, activity, null);
        TestSupport.waitFor(() -> inDays(120).equals(AliPayCommonConfig.sharedCommonConfig.getDeadTime(activity)));

        // Writing yesterday's date into "deadtime" makes the product invalid, after which
        // getDeadTime reports "0".
        activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("deadtime", inDays(-1)).commit();
        assertFalse(AliPayCommonConfig.sharedCommonConfig.getProductIsValid(activity));
        assertEquals("0", AliPayCommonConfig.sharedCommonConfig.getDeadTime(activity));
    }
}
