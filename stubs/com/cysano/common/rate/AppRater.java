// Stand-in for the maker's common library rating helper (com.cysano.common), which is not served:
// opens this app's store page.
package com.cysano.common.rate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppRater {
    public static final AppRater defaultAppRater = new AppRater();

    public void goRating(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
