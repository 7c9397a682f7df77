// Ad stand-in for the TGSDK rewarded video SDK, which is not served: no ad network exists here, so a
// preload reports a loaded video later on the main looper, and showAd "shows" a blank ad and reports
// it shown, completed, rewarded and closed, also on the main looper. The lifecycle calls do nothing.
// Only a test's own call makes the next preload fail.
package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;

public class TGSDK {
    private static final String ADAPTER = "stand-in";
    private static boolean videoLoaded;
    private static ITGRewardVideoADListener rewardListener;
    private static ITGADListener adListener;
    private static String nextPreloadFailure;

    public static void setDebugModel(boolean debug) {
    }

    public static void initialize(Activity activity, String appId, String channelId, Object callback) {
    }

    /** For tests only: the next preload fails with this reason, and no video is loaded. */
    public static void setNextPreloadFailureForTest(String reason) {
        nextPreloadFailure = reason;
        videoLoaded = false;
    }

    public static void preloadAd(Activity activity, final ITGPreloadListener listener) {
        final String failure = nextPreloadFailure;
        nextPreloadFailure = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onPreloadFailed(ADAPTER, failure);
                    return;
                }
                listener.onPreloadSuccess(ADAPTER);
                videoLoaded = true;
                listener.onVideoADLoaded(ADAPTER);
            }
        });
    }

    public static boolean couldShowAd(String adId) {
        return videoLoaded;
    }

    public static void showAd(Activity activity, final String adId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onShowSuccess(adId);
                    adListener.onADComplete(adId);
                }
                if (rewardListener != null) {
                    rewardListener.onADAwardSuccess(adId);
                }
                if (adListener != null) {
                    adListener.onADClose(adId);
                }
            }
        });
    }

    public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardListener = listener;
    }

    public static void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
