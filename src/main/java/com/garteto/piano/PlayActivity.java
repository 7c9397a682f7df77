/*
 * Plays a MIDI sheet on a scrollable on-screen piano and lets the user hit falling notes. The
 * sheet arrives as the "sheet" intent extra and is parsed into auto-play entries. Two seconds
 * later a handler message starts auto play, which drops one image per note toward a line. Tapping
 * a key whose note image is near that line breaks the image and fires a firework. A seekbar from 0
 * to 100 drives the horizontal position of both the piano view and its scroll view, and manual
 * scrolling is blocked. Zoom buttons change the key width scale in steps of 0.05.
 */
package com.garteto.piano;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.common.BaseActivity;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.fireworkanim.BezierFireworkAnim;
import com.garteto.piano.listener.OnAutoScrollListener;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoAutoPlayListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.utils.MidiUtils;
import com.garteto.piano.view.PianoView;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends BaseActivity implements OnPianoListener, OnGetWhiteBlackKey, View.OnClickListener, OnLoadAudioListener, SeekBar.OnSeekBarChangeListener, OnAutoScrollListener, OnPianoAutoPlayListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity.
     */
    public static PlayActivity mInstance = null;
    /**
     * Key width scale passed to the piano view. It is reset to 1 on load and replay, and the zoom
     * buttons keep it between about 0.5 and 1.0.
     */
    private float widthScale = 1;
    private HorizontalScrollView scrollView;
    private SeekBar mSb;
    private PianoView mPv;
    private Button mIvBigger, mIvSmaller;
    private ImageView mIvBack;
    private Button mIvMusic;
    private MaterialDialog mDialog;
    private LearnSongInfo learnSongInfo;
    private LinearLayout mContainerBannerView;

    /**
     * Parsed entries for the sheet's MIDI; null or empty means loading failed and auto play is
     * never scheduled.
     */
    private ArrayList<AutoPlayEntity> midiParseList;
    /**
     * Falling note images that can still be hit. Hit images are removed, so later taps only match
     * notes still on screen.
     */
    private List<ImageView> imgs;

    /**
     * The twelve semitone names of one octave, starting at C.
     */
    public static final String[] NOTE_NAMES = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * Container that holds the falling note images; it is emptied before each auto play run.
     */
    public RelativeLayout rlDropArea;
    /**
     * Its top edge is both the drop target and the centre of the hit window.
     */
    private View mLine;
    private BezierFireworkAnim bezierFireworkAnim;
    @SuppressLint("HandlerLeak")
    private Handler mAutoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                autoPlay();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        mInstance = this;
        // initView runs first because initMidiParseList configures the piano view it looks up.
        initView();
        initMidiParseList();


        showBannerAd();
    }


    private void initMidiParseList() {
        // Expects a LearnSongInfo under "sheet"; its midi field is what MidiUtils parses.
        learnSongInfo = ((LearnSongInfo) getIntent().getSerializableExtra("sheet"));
        midiParseList = MidiUtils.getMidiParse(this, learnSongInfo.midi);
        if (midiParseList != null && midiParseList.size() > 0) {
            widthScale = 1.0f;
            mPv.setWidthScale(widthScale);
            mPv.requestLayout();
            mPv.postInvalidate();
            // Auto play starts two seconds later through the handler, not directly.
            mAutoPlayHandler.sendEmptyMessageDelayed(1, 2000);

        } else {
            Toast.makeText(this, getResources().getString(R.string.jiazaishibai), Toast.LENGTH_SHORT).show();
        }
    }

    private void autoPlay() {
        // Asks the piano view for one image per parsed note; an empty result is reported as a load
        // failure.
        imgs = mPv.getAllImages(midiParseList);
        if (imgs.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.jiazaishibai), Toast.LENGTH_SHORT).show();
        } else {
            //放到什么位置
            rlDropArea.removeAllViews();
            // Falling images stop at the line's top, so this must come after layout gives the line
            // its position.
            mPv.setRlDropArea(rlDropArea, mLine.getTop());
            //开始下落
            mPv.showDrop(imgs);

            mPv.autoPlay(midiParseList, Config.PlayMode.play, learnSongInfo);
            // Reapplies the current seekbar position to both views before the seekbar is recentred
            // below.
            mPv.scroll(mSb.getProgress());
            scroll(mSb.getProgress());
            // The leftmost left edge and rightmost right edge of the first key area over all notes.
            float maxRight = 0;
            float minLeft = 0;
            if (imgs != null && imgs.size() > 0) {
                ImageView imageView = imgs.get(0);
                PianoKey pianoKey = ((PianoKey) imageView.getTag());
                // Both bounds start at the first note's key centre. For a first key spanning 100
                // to 160, both start at 130 and then widen to 100 and 160.
                maxRight = pianoKey.getAreaOfKey()[0].centerX();
                minLeft = maxRight;

                for (int i = 0; i < imgs.size(); i++) {
                    int left = ((PianoKey) imgs.get(i).getTag()).getAreaOfKey()[0].left;
                    int right = ((PianoKey) imgs.get(i).getTag()).getAreaOfKey()[0].right;
                    if (right > maxRight) {
                        maxRight = right;
                    }
                    if (left < minLeft) {
                        minLeft = left;
                    }


                }
            }

            // Debug output of the note span and a progress value computed with a 50 dp offset.
            Log.d("devon", "max===" + maxRight + "---min===" + minLeft + "-------" + Math.round((maxRight + minLeft - dpToPx(50)) / 2 * 100 / mPv.getPianoWidth()));
            // Centers the seekbar on the notes' span, mapped the way scroll() maps progress. With
            // min 400, max 1200, layout width 1000 and piano width 3000, this gives
            // (1600 - 1000) / 2 * 100 / 2000 = 15.
            mSb.setProgress(Math.round((maxRight + minLeft - mPv.getLayoutWidth()) / 2 * 100 / (mPv.getPianoWidth() - mPv.getLayoutWidth())));
        }
    }

    private void initView() {
        // The firework animation is reused for every hit.
        bezierFireworkAnim = new BezierFireworkAnim(this);
        mSb = (SeekBar) findViewById(R.id.sb);
        mSb.setOnSeekBarChangeListener(this);
        mIvBigger = (Button) findViewById(R.id.iv_bigger);
        mIvBigger.setOnClickListener(this);
        mIvSmaller = (Button) findViewById(R.id.iv_smaller);
        mIvSmaller.setOnClickListener(this);
        initPianoView();
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mIvMusic = (Button) findViewById(R.id.iv_music);
        mIvMusic.setOnClickListener(this);

        scrollView = (HorizontalScrollView) findViewById(R.id.sl);

        rlDropArea = (RelativeLayout) findViewById(R.id.rlDropArea);

        mLine = findViewById(R.id.line);
        // Consuming every touch makes the seekbar the only way to move the keyboard.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 屏蔽手动滑动，位置由进度条控制
                return true;
            }
        });
    }

    private void initPianoView() {
        mPv = (PianoView) findViewById(R.id.pv);
        mPv.setOnClickListener(this);
        mPv.setPianoListener(this);
        mPv.setAutoPlayListener(this);
        mPv.setOnGetWhiteBlackKey(this);
        mPv.setLoadAudioListener(this);
        mPv.setAutoScrollListener(this);
        // Aligns the piano view with the seekbar's starting progress.
        mPv.scroll(mSb.getProgress());
    }

    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onPianoInitFinish() {
        // Once the piano has its size, the falling notes are redrawn to match the key positions.
        mPv.reDrawDrop();
    }

    @Override
    public void getWhiteBlackKey(ArrayList<PianoKey[]> whitePianoKeys, ArrayList<PianoKey[]> blackPianoKeys) {
    }

    @Override
    public void onPianoClick(Piano.PianoKeyType pianoKeyType, Piano.PianoVoice pianoVoice, int group, int positionOfGroup, ImageView imageView) {
        // Set at the first remaining image for the tapped key, whether or not it is in the hit
        // window, so only the earliest such image can count for this tap.
        boolean hasClicked = false;

        if (imgs != null && imgs.size() > 0) {
            for (ImageView img : imgs) {

                if (!hasClicked) {
                    PianoKey pianoKey = ((PianoKey) img.getTag());
                    if (group == pianoKey.getGroup() && positionOfGroup == pianoKey.getPositionOfGroup()) {
                        // Hit window around the line. With a line top of 800 and a HIT_RANGE of
                        // 50, image y from 750 to 850 counts.
                        if (mLine.getTop() - PianoView.HIT_RANGE <= img.getY() && img.getY() <= mLine.getTop() + PianoView.HIT_RANGE) {
                            //开始让图片破碎
                            hasClicked = true;
                            redBroken(img, pianoKey.getType());
                            bezierFireworkAnim.startAnim(img, pianoKey.getType() == Piano.PianoKeyType.WHITE);
                            Log.d("abc", "onPianoItemClick: " + img.getHeight());
                            // 列表已被修改，不能继续遍历
                            break;
                        } else {
                            hasClicked = true;

                        }
                    }
                }


            }

        }
    }

    private void redBroken(ImageView img, Piano.PianoKeyType type) {
        // White keys get the red break animation, other keys get the blue one.
        int resId = type == Piano.PianoKeyType.WHITE ? R.drawable.broken_red : R.drawable.broken_blue;
        img.setImageResource(resId);
        // The cast needs both break drawables to be frame animations.
        AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
        animationDrawable.start();
        // Removing the image means a second tap cannot hit the same note. The caller breaks out of
        // its loop right after this call.
        imgs.remove(img);

    }

    @Override
    protected void onDestroy() {
        closeDialog();
        // Drops a pending auto play start, then stops auto play before the activity is torn down.
        mAutoPlayHandler.removeMessages(1);
        if (mPv != null) {
            mPv.stopAutoPlay();
        }
        // A newer instance may already have replaced the static reference, so only this activity's
        // own reference is cleared.
        if (mInstance == this) {
            mInstance = null;
        }


        super.onDestroy();
    }

    @Override
    public ViewGroup getBannerView() {
        // Looked up once, then cached for later banner requests.
        if (mContainerBannerView == null) mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
        return mContainerBannerView;
    }

    @Override
    public ViewGroup getFloatView() {
        // Only the banner slot is provided; all the other ad slot getters return null.
        return null;
    }

    @Override
    public ViewGroup getNativeLView() {
        return null;
    }

    @Override
    public ViewGroup getNativeMView() {
        return null;
    }

    @Override
    public ViewGroup getNativeSView() {
        return null;
    }

    @Override
    public ViewGroup getVedioView() {
        return null;
    }

    @Override
    public ViewGroup getInterstitalView() {
        return null;
    }


    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by horizontal dpi over the 160 dpi baseline. At an xdpi of 320, 50 dp becomes 100
        // px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    private int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Inverse of dpToPx. At an xdpi of 320, 100 px becomes 50 dp.
        int dp = Math.round(px * (DisplayMetrics.DENSITY_DEFAULT / displayMetrics.xdpi));
        return dp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_bigger:
                // Grows only from 0.95 or below, so 0.95 becomes 1.0 and then stops.
                if (widthScale <= 0.95) {
                    widthScale += 0.05;
                    mPv.setWidthScale(widthScale);
                    mPv.requestLayout();
                    mPv.postInvalidate();
                    // After the width changes, both views are scrolled again so the same progress
                    // maps onto the new piano width.
                    mPv.scroll(mSb.getProgress());
                    scroll(mSb.getProgress());
                }
                break;
            case R.id.iv_smaller:
                // Shrinks only from 0.55 or above, so 0.55 becomes 0.5 and then stops.
                if (widthScale >= 0.55) {
                    widthScale -= 0.05;
                    mPv.setWidthScale(widthScale);
                    mPv.requestLayout();
                    mPv.postInvalidate();
                    mPv.scroll(mSb.getProgress());
                    scroll(mSb.getProgress());
                }
                break;

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress calls made in autoPlay.
        mPv.scroll(progress);
        scroll(progress);
        Log.d("devon", "progress---" + progress);
    }

    /**
     * Maps progress to an offset between 0 and the piano width minus the visible width. With a
     * piano of 3000, a layout of 1000 and progress 15, the offset is 300. Progress 100 uses the
     * exact maximum rather than the truncated product.
     */
    public void scroll(int progress) {
        int scrollDis = 0;
        switch (progress) {
            case 0:
                scrollDis = 0;
                break;
            case 100:
                scrollDis = mPv.getPianoWidth() - mPv.getLayoutWidth();
                break;
            default:
                scrollDis = (int) (progress / 100f * (mPv.getPianoWidth() - mPv.getLayoutWidth()));
                break;
        }
        // Only the horizontal position changes; y stays 0.
        scrollView.scrollTo(scrollDis, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void loadPianoAudioStart() {
        // An indeterminate, non-cancelable dialog that stays until audio finishes loading, fails,
        // or the activity is destroyed.
        mDialog = new MaterialDialog.Builder(this).content(getString(R.string.zhenzaijiazai))
                .progress(true, 0).cancelable(false).show();
    }


    @Override
    public void loadPianoAudioFinish() {
        closeDialog();
    }

    @Override
    public void loadPianoAudioError(Exception e) {
        Toast.makeText(getApplicationContext(), getString(R.string.chushihua), Toast.LENGTH_SHORT).show();
        closeDialog();
    }

    @Override
    public void loadPianoAudioProgress(int progress) {
    }

    @Override
    public void autoScrollListener(int progress) {
        Log.d("abc", "autoScrollListener: " + progress);
    }

    @Override
    public void onPianoAutoPlayStart() {

    }

    @Override
    public void onPianoAutoPlayEnd() {
    }

    @Override
    public void onPianoAutoPlayAgain() {
        // A replay restores full width and schedules a fresh autoPlay, which clears the drop area
        // and builds new note images.
        widthScale = 1.0f;
        mPv.setWidthScale(widthScale);
        mPv.requestLayout();
        mPv.postInvalidate();
        mAutoPlayHandler.sendEmptyMessageDelayed(1, 2000);
    }
}
