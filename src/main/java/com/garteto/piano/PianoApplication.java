package com.garteto.piano;

import android.app.Application;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.CommonConfig;

public class PianoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, on the main thread, the payment manager's Handler gets the main Looper.
        AliPayCommonConfig.sharedCommonConfig.setOrderInformation(getString(R.string.app_name), "");
        CommonConfig.sharedCommonConfig.feedbackEmailAddress = AliPayCommonConfig.sharedCommonConfig.feedbackEmail;
    }
}
