/*
 * Shows a two-button dialog from the dialog_tishi layout and forwards each tap to a listener the
 * caller supplies. onCreate inflates the layout, looks up both buttons and then wires them, so the
 * lookup must come before the wiring. Neither button closes the dialog by itself; the registered
 * callback decides what happens.
 */
package com.garteto.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garteto.piano.R;

public class HintDialog extends Dialog {
    private RelativeLayout rl_next;
    private RelativeLayout rl_ok;
    /**
     * Read at click time, not at creation, so it may be set before or after the dialog is shown;
     * while it is null, tapping rl_ok does nothing.
     */
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public void setNoOnclickListener(onNoOnclickListener noOnclickListener) {
        this.noOnclickListener = noOnclickListener;
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    public HintDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tishi);
        // Taps outside the window do not dismiss it, so the user leaves through a button or the
        // back key.
        this.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    public void initView() {
        rl_next = (RelativeLayout) findViewById(R.id.rl_next);
        rl_ok = (RelativeLayout) findViewById(R.id.rl_ok);

    }



    private void initEvent() {
        rl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        // rl_next goes to the no listener, with the same null check as rl_ok.
        rl_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });


    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

}
