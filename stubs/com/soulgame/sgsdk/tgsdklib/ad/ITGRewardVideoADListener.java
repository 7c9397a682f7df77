// Part of the TGSDK ad stand-in (the ad SDK is not served): reward callbacks.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
    void onADAwardSuccess(String scene);

    void onADAwardFailed(String scene, String reason);
}
