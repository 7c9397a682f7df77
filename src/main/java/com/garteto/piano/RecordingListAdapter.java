/*
 * Binds PianoRecordingListBean rows to list item views and forwards taps to the hosting context,
 * which must implement playStateListener. The play button keeps at most one row marked as playing.
 * It remembers the last tapped bean, clears that bean when a different row is tapped, toggles the
 * tapped one, redraws, and reports the new state with the row index. The more button only reports
 * its index through editClick. setDefault clears every playing flag when playback ends.
 */
package com.garteto.piano;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecordingListAdapter extends BaseAdapter {
    private static final String TAG = "RecordingListAdapter";
    Context mContext;
    ArrayList<PianoRecordingListBean> mList;
    int mCurrentPosition = -1;
    /**
     * The row whose play button was tapped last; it stays null until the first tap.
     */
    PianoRecordingListBean bean;

    public RecordingListAdapter(Context mContext, ArrayList<PianoRecordingListBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // Returns the list size; mList must not be null.
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from mList, so no item object is exposed here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setState(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    /**
     * Only clears the flags; the caller has to call notifyDataSetChanged to redraw. bean still
     * points at the old row, so tapping it again sets it playing.
     */
    public void setDefault(){
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setPlaying(false);
        }
    }

    /**
     * 定义接口,接收回调
     */
    public interface playStateListener {
        void playState(boolean isPlaying, int currentPosition);
        void editClick(int currentPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        // The cast throws ClassCastException if the context does not implement playStateListener.
        playStateListener listener = (playStateListener) mContext;
        // Recycled row views reuse the holder stored in their tag instead of looking up the child
        // views again.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = View.inflate(mContext, R.layout.piano_recording_list_item, null);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.ivPlay = convertView.findViewById(R.id.ivPlay);
            holder.ivMore = convertView.findViewById(R.id.ivMore);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        holder.tvName.setText(mList.get(position).getRecordingName());
        holder.tvDate.setText(mList.get(position).getRecoidingDate());

        // The play button shows the stop icon while the row plays; the play icon is the
        // placeholder until Picasso finishes loading.
        if (mList.get(position).isPlaying()){
            Picasso.with(mContext)
                    .load(R.drawable.four_icon_stop)
                    .noFade()
                    .placeholder(R.drawable.four_icon_play)
                    .into(holder.ivPlay);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.four_icon_play)
                    .noFade()
                    .placeholder(R.drawable.four_icon_play)
                    .into(holder.ivPlay);
        }

        Picasso.with(mContext)
                .load(R.drawable.three_icon_more)
                .noFade()
                .placeholder(R.drawable.three_icon_more)
                .into(holder.ivMore);

        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 0 playing, tapping row 3 clears row 0, sets bean to row 3,
                // toggles it on and reports (true, 3). Tapping row 3 again toggles it off and
                // reports (false, 3).
                PianoRecordingListBean pianoRecordingListBean = mList.get(position);
                if (bean == null){
                    bean = pianoRecordingListBean;
                }
                if (bean != pianoRecordingListBean){
                    bean.setPlaying(false);
                    bean = pianoRecordingListBean;
                }
                bean.setPlaying(!bean.isPlaying());
                // Icons are redrawn before the callback runs, so they switch even if starting
                // playback fails.
                notifyDataSetChanged();
                listener.playState(bean.isPlaying(), position);
            }
        });

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editClick(position);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views in the view tag.
     */
    class ListViewHolder {
        TextView tvName;
        TextView tvDate;
        ImageView ivPlay;
        ImageView ivMore;
    }
}
