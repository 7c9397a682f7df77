/*
 * Shows a three-choice dialog (practise, again, cancel) built from play_dialog_layout with the
 * ScoreDialog style. All three text views share this class as their click handler, and onClick
 * picks the callback by view id. Callers attach callbacks through chainable setters, and each
 * callback receives the dialog itself so it can dismiss or reuse it. Cancel-on-outside-touch is
 * left at the platform default.
 */
package com.garteto.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.garteto.piano.R;

public class PlayDialog extends Dialog implements View.OnClickListener {
    private TextView mAgainTv;
    private TextView mCancelTv;
    private TextView mPractiseTv;
    /**
     * Each of the three listeners may stay null; its button then ignores taps.
     */
    private PlayDialog.OnClickAgainListener onClickAgainListener;
    private PlayDialog.OnClickCancelListener onClickCancelListener;
    private PlayDialog.OnClickPractiseListener onClickPractiseListener;

    public PlayDialog(@NonNull Context context) {
        super(context, R.style.ScoreDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_dialog_layout);
        initView();
    }

    /**
     * Runs from onCreate, so findViewById finds these views only after setContentView has inflated
     * the layout.
     */
    private void initView() {
        mPractiseTv = (TextView) findViewById(R.id.tv_practise);
        mPractiseTv.setOnClickListener(this);
        mAgainTv = (TextView) findViewById(R.id.tv_again);
        mAgainTv.setOnClickListener(this);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mCancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id outside the three cases falls to default and is ignored; no branch dismisses the
        // dialog, so it stays open unless the callback closes it.
        switch (v.getId()) {
            case R.id.tv_practise:
                if (onClickPractiseListener != null) {
                    onClickPractiseListener.onClickPractise(this);
                }
                break;
            case R.id.tv_again:
                if (onClickAgainListener != null) {
                    onClickAgainListener.onClickAgainListener(this);
                }
                break;
            case R.id.tv_cancel:
                if (onClickCancelListener != null) {
                    onClickCancelListener.onClickCancel(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * PlayDialog(ctx).setOnClickPractiseListener(a).setOnClickAgainListener(b).
     */
    public PlayDialog setOnClickPractiseListener(PlayDialog.OnClickPractiseListener onClickPractiseListener) {
        this.onClickPractiseListener = onClickPractiseListener;
        return this;
    }

    public PlayDialog setOnClickCancelListener(PlayDialog.OnClickCancelListener onClickCancelListener) {
        this.onClickCancelListener = onClickCancelListener;
        return this;
    }

    public PlayDialog setOnClickAgainListener(PlayDialog.OnClickAgainListener onClickAgainListener) {
        this.onClickAgainListener = onClickAgainListener;
        return this;
    }

    public interface OnClickPractiseListener {
        /**
         * The argument is this dialog, so the receiver can call dismiss on it directly.
         */
        void onClickPractise(DialogInterface dialog);
    }

    public interface OnClickAgainListener {
        void onClickAgainListener(DialogInterface dialog);
    }

    public interface OnClickCancelListener {
        void onClickCancel(DialogInterface dialog);
    }
}
