/*
 * A RatingBar whose touch input can be switched off.
 */
package com.garteto.piano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A five-star bar; setTouchAble(false) makes it display only.
 */
public class CustomRatingBar extends RatingBar {

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchAble(boolean touchAble) {
        // Indicator mode is the inverse of touchable: false shows the rating but ignores touches.
        setIsIndicator(!touchAble);
    }
}
