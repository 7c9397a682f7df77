// Part of the TGSDK ad stand-in (the ad SDK is not served): preload callbacks.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
    void onPreloadSuccess(String adapterKey);

    void onPreloadFailed(String adapterKey, String reason);

    void onCPADLoaded(String adapterKey);

    void onVideoADLoaded(String adapterKey);
}
