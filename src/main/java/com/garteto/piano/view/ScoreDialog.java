/*
 * Shows the result of an attempt: a whole-number score, a star rating and again/cancel buttons
 * routed to caller callbacks. The setters also persist progress through SharedPreferencesUtils
 * under the keys position, currentPosition, isSucceed and "star" plus an index. setScore must be
 * called before setStar, since setStar branches on the isSucceed flag that setScore writes. Both
 * setters touch views, so onCreate must already have run, which happens on show() or create().
 */
package com.garteto.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garteto.piano.R;
import com.garteto.piano.utils.SharedPreferencesUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ScoreDialog extends Dialog implements View.OnClickListener {
    private CustomRatingBar mRbScore;
    private TextView mScoreTv;
    private TextView mAgainTv;
    private TextView mCancelTv;
    private OnClickAgainListener onClickAgainListener;
    private OnClickCancelListener onClickCancelListener;
    private Context context;

    public ScoreDialog(Context context) {
        super(context, R.style.ScoreDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }


    private void initEvent() {

    }

    private void initView() {
        mRbScore = (CustomRatingBar) findViewById(R.id.score_rb);
        mScoreTv = (TextView) findViewById(R.id.tv_score);
        mAgainTv = (TextView) findViewById(R.id.tv_again);
        mAgainTv.setOnClickListener(this);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mCancelTv.setOnClickListener(this);
        mRbScore.setTouchAble(false);
    }

    /**
     * Displays the score rounded by DecimalFormat pattern "0", e.g. 87.6 shows 88, and records a
     * pass when the score is at least 90.
     */
    public void setScore(float score) {
        position = (int) SharedPreferencesUtils.get(this.getContext(), "position", 0);
        DecimalFormat df = new DecimalFormat("0");
        mScoreTv.setText(df.format(score));
        position = (int) SharedPreferencesUtils.get(this.getContext(), "position", 0);
        Log.i("qunimei", "position: " + position);
        currentPosition = (int) SharedPreferencesUtils.get(this.getContext(), "currentPosition", 0);
        Log.i("qunimei", "currentPosition: " + currentPosition);
        // A pass at the highest reached index advances it: position 2, currentPosition 2 and score
        // 95 store position 3, while replaying index 1 with the same score leaves position at 2. A
        // fail only stores isSucceed as false.
        if (score >= 90) {
            SharedPreferencesUtils.put(this.getContext(), "isSucceed", true);
            if (currentPosition == position) {
                position++;
                SharedPreferencesUtils.put(this.getContext(), "position", position);
            }
        } else {
            SharedPreferencesUtils.put(this.getContext(), "isSucceed", false);

        }
    }

    private int currentPosition;
    private int position;
    private JSONObject jsonObject;
    private String ad_icon;
    private String click_url;
    private int ad_id = 194317;

    /**
     * Shows the stars, then stores the best star value for currentPosition. Every branch saves the
     * larger of the stored and new values, and a tie stores the new one, so a stored star never
     * goes down: stored 2.5 with star 3 stores 3, stored 4 with star 3 keeps 4.
     */
    public void setStar(float star) {
        mRbScore.setRating(star);
        position = (int) SharedPreferencesUtils.get(this.getContext(), "position", 0);
        currentPosition = (int) SharedPreferencesUtils.get(this.getContext(), "currentPosition", 0);
        boolean isSucceed;
        isSucceed = (boolean) SharedPreferencesUtils.get(this.getContext(), "isSucceed", false);
        if (isSucceed) {
            if (currentPosition == 0) {
                boolean isBetter;
                // The stored value defaults to 0f, so the first attempt at an index saves any star
                // that is not negative.
                isBetter = (float) SharedPreferencesUtils.get(this.getContext(), "star" + currentPosition, 0f) > star;
                if (!isBetter) {
                    SharedPreferencesUtils.put(this.getContext(), "star" + currentPosition, star);

                }
            } else {
                // On success at a nonzero index, a better stored star is kept; else the new star
                // value is stored.
                if ((float) SharedPreferencesUtils.get(this.getContext(), "star" + currentPosition, 0f) > star) {
                    SharedPreferencesUtils.put(this.getContext(), "star" + currentPosition, (float) SharedPreferencesUtils.get(this.getContext(), "star" + currentPosition, 0f));
                } else {
                    SharedPreferencesUtils.put(this.getContext(), "star" + currentPosition, star);
                }

            }
        } else {
            // A failed attempt still updates the best star, using the same keep-the-larger rule as
            // a pass.
            boolean isBetter = (float) SharedPreferencesUtils.get(this.getContext(), "star" + currentPosition, 0f) > star;
            if (!isBetter) {
                SharedPreferencesUtils.put(this.getContext(), "star" + currentPosition, star);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The callback receives this dialog; with no callback set the tap does nothing and the
        // dialog stays open.
        switch (v.getId()) {
            case R.id.tv_again:
                if (onClickAgainListener != null) {
                    onClickAgainListener.onClickAgain(this);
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

    public void setOnClickAgainListener(OnClickAgainListener onClickAgainListener) {
        this.onClickAgainListener = onClickAgainListener;
    }

    public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
        this.onClickCancelListener = onClickCancelListener;
    }

    public interface OnClickAgainListener {
        void onClickAgain(DialogInterface dialog);
    }

    public interface OnClickCancelListener {
        void onClickCancel(DialogInterface dialog);
    }
}
