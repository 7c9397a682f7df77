// Stand-in for the maker's common library rate button (com.cysano.common), which is not served:
// an image button that on click opens the store page through AppRater.
package com.cysano.common.rate;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

public class AppRateButton extends AppCompatImageButton {
    private Activity attachedActivity;

    public AppRateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.defaultAppRater.goRating(attachedActivity);
            }
        });
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }
}
