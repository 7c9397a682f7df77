// Part of the TGSDK ad stand-in (the ad SDK is not served): show callbacks.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGADListener {
    void onShowSuccess(String scene);

    void onShowFailed(String scene, String reason);

    void onADComplete(String scene);

    void onADClick(String scene);

    void onADClose(String scene);
}
