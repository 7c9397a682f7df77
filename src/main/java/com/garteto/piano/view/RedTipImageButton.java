/*
 * Image button that can paint a small filled red dot over its normal image, sized and placed
 * inside its padding. The dot is shown by default in the top-right spot; the setters change
 * visibility or spot and call invalidate so onDraw repaints at once. onDraw lets the superclass
 * draw the image first, then adds the dot, so the dot sits on top.
 */
package com.garteto.piano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.Log;

public class RedTipImageButton extends AppCompatImageButton {
    private boolean redTipVisiable = true;
    /**
     * Only the two constants below draw anything; any other value leaves the button without a dot.
     */
    private int redTipPosition = RED_TIP_POSITION_RIGHT_TOP;

    public static final int RED_TIP_POSITION_RIGHT_TOP = 0x01;
    public static final int RED_TIP_POSITION_LEFT_CENTER = 0x02;

    public RedTipImageButton(Context context) {
        super(context);
    }

    public RedTipImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedTipImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRedTipVisiable(boolean visiable){
        redTipVisiable = visiable;
        Log.d("RedTipImageButton","setRedTipVisiable: "+ visiable);
        this.invalidate();
    }

    public void setRedTipPosition(int position){
        redTipPosition = position;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When hidden, nothing beyond the normal image button is drawn.
        if (redTipVisiable) {
            switch (redTipPosition) {
                case RED_TIP_POSITION_RIGHT_TOP:
                    leftTop(canvas);
                    break;
                case RED_TIP_POSITION_LEFT_CENTER:
                    leftCenter(canvas);
                    break;
            }
        }
    }

    private void leftTop(Canvas canvas){
        int width = getWidth();
        int horizontalPadding = getPaddingLeft();
        int verticalPadding = getPaddingTop();

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Radius is half the smaller of left and top padding, capped at 8 px: left 20 and top 30
        // give 10, capped to 8, drawn at (width - 10, 15). The x offset uses left padding even
        // though the dot sits at the right edge; zero padding gives radius 0.
        int radius = Math.min(horizontalPadding, verticalPadding) / 2;
        radius = radius > 8 ? 8 : radius;
        canvas.drawCircle(width - horizontalPadding / 2, verticalPadding / 2, radius, paint);
    }

    private void leftCenter(Canvas canvas){
        int horizontalPadding = getPaddingLeft();
        int height = getHeight();

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Centred in the left padding strip at half the height; left padding 12 gives radius 6 at
        // (6, height / 2), while padding 30 is capped to radius 8 at (15, height / 2).
        int radius = horizontalPadding / 2;
        radius = radius > 8 ? 8 : radius;
        canvas.drawCircle(horizontalPadding / 2, height / 2, radius, paint);
    }
}
