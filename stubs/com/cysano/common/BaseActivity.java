// Stand-in for the maker's common library base screen (com.cysano.common), which is not served:
// each screen names its ad containers; showBannerAd and showFloatAd are an ad stand-in that shows no ad.
package com.cysano.common;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public abstract class BaseActivity extends Activity {

    public abstract ViewGroup getBannerView();

    public abstract ViewGroup getFloatView();

    public abstract ViewGroup getNativeLView();

    public abstract ViewGroup getNativeMView();

    public abstract ViewGroup getNativeSView();

    public abstract ViewGroup getVedioView();

    public abstract ViewGroup getInterstitalView();

    public void showBannerAd() {
        Log.d("BaseActivity", "banner ad stand-in: no ad in " + getBannerView());
    }

    public void showFloatAd() {
        Log.d("BaseActivity", "float ad stand-in: no ad in " + getFloatView());
    }
}
