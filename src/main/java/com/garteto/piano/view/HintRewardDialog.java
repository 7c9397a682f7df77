/*
 * A dialog in the MyDialog style that shows the reward hint layout and dismisses itself when its
 * close text is tapped.
 */
package com.garteto.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garteto.piano.R;

/**
 * A plain hint that a reward waits, with a close button.
 */
public class HintRewardDialog extends Dialog {

    public HintRewardDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint_reward);
        // tv_close exists only after setContentView, so it is looked up afterwards.
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
