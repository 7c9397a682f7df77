/*
 * Binds each PianoScoreBean to a piano_score_item row and forwards taps to the hosting Context,
 * which getView casts to playStateListener. Rows reuse a ListViewHolder kept in the view's tag to
 * avoid repeated findViewById calls. The play icon depends on product validity and the row's VIP
 * flag. setState, changeState and clearState change per-row flags on the shared list, which is the
 * same ArrayList the activity holds, without refreshing the view.
 */
package com.garteto.piano;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.garteto.piano.view.CustomRatingBar;
import com.garteto.piano.view.ScoreDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PianoScoreAdapter extends BaseAdapter {
    private static final String TAG = "PianoScoreAdapter";
    ArrayList<PianoScoreBean> mList;
    Context mContext;
    /*是否正在播放*/
    boolean isPlay = false;
    /*当前播放item position*/
    int mCurrentPosition = -1;

    PianoScoreBean bean;
    private boolean isSucceed;
    private ScoreDialog dialog;
    private float star;
    private int position1;

    /**
     * Keeps the caller's list itself rather than a copy, so changes to rows made by the activity
     * show up on the next redraw.
     */
    public PianoScoreAdapter(Context mContext, ArrayList<PianoScoreBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        Log.d(TAG, "PianoScoreAdapter:  ");
    }

    @Override
    public int getCount() {
        // Yields the list size, which is 0 for an empty list.
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public PianoScoreBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        Log.i("score", "position123: " + position);
        return position;
    }

    /**
     * 设置第{position}个item的点击状态
     */
    public void setState(int position) {
        this.mCurrentPosition = position;
    }

    /**
     * Marks only the given row as playing and clears the rest. Example: with 4 rows,
     * changeState(2) leaves only row 2 true. A position outside the list clears every row.
     */
    public void changeState(int position) {
        for (int i = 0; i < mList.size(); i++) {
            if (i == position) {
                mList.get(position).setPlaying(true);
                Log.d(TAG, "changeState: " + mList.get(position).isPlaying());
            } else {
                mList.get(i).setPlaying(false);
            }
        }

    }

    public void clearState() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setPlaying(false);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListViewHolder listViewHolder;
        // Throws ClassCastException unless the adapter was built with a Context that implements
        // playStateListener.
        final playStateListener listener = ((playStateListener) mContext);
        // A new row inflates the layout and caches its child views in a holder; a recycled row
        // takes them back from its tag.
        if (convertView == null) {
            listViewHolder = new ListViewHolder();
            convertView = View.inflate(mContext, R.layout.piano_score_item, null);
            listViewHolder.rlPlay = convertView.findViewById(R.id.rlPlay);
            listViewHolder.rlPractice = convertView.findViewById(R.id.rlPractice);
            listViewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            listViewHolder.tvScoreName = (TextView) convertView.findViewById(R.id.tvScoreName);
            listViewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            listViewHolder.tvPlay = (TextView) convertView.findViewById(R.id.tvPlay);
            listViewHolder.tvPractice = (TextView) convertView.findViewById(R.id.tvPractice);
            listViewHolder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
            listViewHolder.mRbScore = convertView.findViewById(R.id.score_rb);
            listViewHolder.mRbScore.setTouchAble(false);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewHolder) convertView.getTag();
        }

        listViewHolder.tvScoreName.setText(mList.get(position).getScoreName());
        listViewHolder.tvAuthor.setText(mList.get(position).getAuthor());
        listViewHolder.tvPlay.setText(mList.get(position).getPlayMode());
        listViewHolder.tvPractice.setText(mList.get(position).getPracticeMode());
        listViewHolder.mRbScore.setRating(mList.get(position).getDifficultyDegree());

        // Both values are read from preferences each time a row is bound.
        isSucceed = (boolean) SharedPreferencesUtils.get(convertView.getContext(), "isSucceed", false);
        position1 = (int) SharedPreferencesUtils.get(convertView.getContext(), "position", 0);

        // With a valid product, every row shows the free icon. Otherwise the icon follows the
        // row's VIP flag.
        if(AliPayCommonConfig.sharedCommonConfig.getProductIsValid(mContext)){
            Picasso.with(mContext).load(R.drawable.music_icon_free).placeholder(R.drawable.music_icon_free).noFade().into(listViewHolder.ivPlay);
        }else {
            if (mList.get(position).isVIP()) {
                Picasso.with(mContext).load(R.drawable.music_icon_vip).placeholder(R.drawable.music_icon_vip).noFade().into(listViewHolder.ivPlay);
            } else {
                Picasso.with(mContext).load(R.drawable.music_icon_free).placeholder(R.drawable.music_icon_free).noFade().into(listViewHolder.ivPlay);
            }
        }

        // Listeners are set again on each bind so that a recycled view reports its current
        // position, not the one it was first created for. rlPractice calls playClick and rlPlay
        // calls playPractice.
        listViewHolder.rlPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("score", "position6: " + position);
                listener.playClick(position);
            }
        });
        listViewHolder.rlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("score", "position6: " + position);
                listener.playPractice(position);
            }
        });

        return convertView;
    }

    /**
     * Implemented by the Context passed to the constructor; each call carries the tapped row's
     * index.
     */
    public interface playStateListener {
        void playState(boolean isPlay, int position);
        void playClick(int position);
        void playPractice(int position);
    }

    /**
     * Caches the looked-up child views of one inflated row.
     */
    class ListViewHolder {
        RelativeLayout rlPlay;
        RelativeLayout rlPractice;
        ImageView ivPlay;
        TextView tvScoreName;
        TextView tvAuthor;
        TextView tvPlay;
        TextView tvPractice;
        ImageView ivStarOne;
        ImageView ivStarTwo;
        ImageView ivStarThree;
        ImageView ivStarFour;
        ImageView ivStarFive;
        ImageView ivLock;
        CustomRatingBar mRbScore;
    }
}
