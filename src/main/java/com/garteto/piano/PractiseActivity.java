/*
 * Runs a falling-note piano practice screen. On each resume it reads the song passed in the intent
 * under "sheet" and parses its MIDI into a note list, and after a two-second delay it hands the
 * matching note images to PianoView to fall toward a hit line. A seek bar percentage drives both
 * PianoView and a horizontal scroll view that ignores touches, and the zoom buttons move the key
 * width scale between about 0.5 and 1.0. When a key is pressed, the first falling note on that key
 * is judged against a window around the line; a hit breaks the note, plays a firework and adds one
 * to the score, which is kept in a static field and mirrored in the "score" preferences.
 */
package com.garteto.piano;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.google.gson.Gson;
import com.cysano.common.BaseActivity;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.fireworkanim.BezierFireworkAnim;
import com.garteto.piano.listener.OnAutoScrollListener;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoAutoPlayListener;
import com.garteto.piano.listener.OnPianoItemListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.utils.MidiUtils;
import com.garteto.piano.view.PianoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with PianoView for piano, auto-play, audio loading, auto-scroll, key-list and
 * key-item callbacks, and with the seek bar, so all of them call back into this one instance.
 */
public class PractiseActivity extends BaseActivity implements OnPianoListener,
		OnLoadAudioListener, SeekBar.OnSeekBarChangeListener, OnAutoScrollListener,
		OnGetWhiteBlackKey, View.OnClickListener, OnPianoAutoPlayListener, OnPianoItemListener {

	private static final String TAG = "PractiseActivity";
	private static final String CONFIG_FILE_NAME = "simple_little_star_config";

	private static final long LITTER_STAR_BREAK_SHORT_TIME = 500;
	private static final long LITTER_STAR_BREAK_LONG_TIME = 1000;

	private static final boolean USE_CONFIG_FILE = false;

	public PianoView pianoView;
	public SeekBar seekBar;
	private Button btnMusic;

	private int scrollProgress = 0;

	private boolean isPlay = false;
	private ImageView mBackIv;
	private Button mIvSmaller;
	private Button mIvBigger;
	private HorizontalScrollView scrollView;

	private ArrayList<AutoPlayEntity> midiParseList = null;
	/**
	 * Key width multiplier handed to PianoView; it is reset to 1 whenever a run is scheduled and
	 * changed in steps of 0.05 by the zoom buttons.
	 */
	private float widthScale = 1.0f;
	private int mPianoWidth;
	private PianoKey mKey;

	private MaterialDialog mDialog;

	private LinearLayout mContainerBannerView;
	public static PractiseActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The title and fullscreen flags are set before super.onCreate and setContentView, because
		// window features can only be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_practise);
		mInstance=this;

		// Must run after setContentView; mLine is read later by autoPlay and by hit judging.
		initView();
		sp = getSharedPreferences("score", MODE_PRIVATE);
		pianoView = (PianoView) findViewById(R.id.pv);
		pianoView.setSoundPollMaxStream(10);
		seekBar = (SeekBar) findViewById(R.id.sb);
		mBackIv = (ImageView) findViewById(R.id.iv_back);
		mIvBigger = (Button) findViewById(R.id.iv_bigger);
		mIvBigger.setOnClickListener(this);
		mIvSmaller = (Button) findViewById(R.id.iv_smaller);
		mIvSmaller.setOnClickListener(this);
		btnMusic = (Button) findViewById(R.id.iv_music);
		rlDropArea = (RelativeLayout) findViewById(R.id.rlDropArea);
		scrollView = (HorizontalScrollView) findViewById(R.id.sl);
		// 屏蔽手动滑动
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		pianoView.setPianoListener(this);
		// 设置自动播放监听
		pianoView.setAutoPlayListener(this);
		pianoView.setLoadAudioListener(this);
		pianoView.setAutoScrollListener(this);
		pianoView.setOnGetWhiteBlackKey(this);
		pianoView.setOnPianoItemListener(this);

		//自动滚动
		seekBar.setOnSeekBarChangeListener(this);
		btnMusic.setOnClickListener(this);
		mBackIv.setOnClickListener(this);


		//解析中间文件

		String json = MidiUtils.getJson("little_star_.json", this);

		Sheet sheet = new Gson().fromJson(json, Sheet.class);

		showBannerAd();
	}

	/**
	 * Started only through mAutoPlayHandler, so it runs on the handler's thread two seconds after
	 * being scheduled.
	 */
	private void autoPlay() {
		score=0;
		// Both the static score and its stored copy restart at zero for every run.
		sp.edit().putFloat("score",0).apply();
		mPianoWidth = pianoView.getLayoutWidth();
		imgs = pianoView.getAllImages(midiParseList);
		if (imgs.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.jiazaishibai), Toast.LENGTH_SHORT).show();
		}else{

			// Clears the notes of any earlier run, then passes the drop area and the hit line's
			// top y to PianoView before practice starts with the new images.
			rlDropArea.removeAllViews();
			pianoView.setRlDropArea(rlDropArea, mLine.getTop());
			pianoView.practice(imgs);

			// The progress is the midpoint of the notes' horizontal span as a percent of piano
			// width, in integer arithmetic: minLeft 300 and maxRight 700 on a 2000-pixel piano
			// give 500 * 100 / 2000 = 25. Setting it fires onProgressChanged, which scrolls there.
			int minLeft = 0;
			int maxRight = 0;
			if (imgs != null && imgs.size() > 0) {
				ImageView img = imgs.get(0);
				PianoKey pianoKey = (PianoKey) img.getTag();
				// Both bounds start at the first note's key center, then widen to the smallest
				// left edge and the largest right edge among all notes' first key areas.
				minLeft = maxRight = pianoKey.getAreaOfKey()[0].centerX();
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
			// 滚动到所有音符范围的中间位置
			seekBar.setProgress(Math.round((minLeft + maxRight) / 2 * 100 / pianoView.getPianoWidth()));
		}
	}

	private View mLine;
	private BezierFireworkAnim bezierFireworkAnim;

	private void initView() {
		mLine = findViewById(R.id.line);
		bezierFireworkAnim = new BezierFireworkAnim(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private LearnSongInfo learnSongInfo;

	/**
	 * 初始化乐曲解析
	 */
	private void initMidiParseList() {
		 // The caller must put a LearnSongInfo under "sheet"; its midi field is what gets parsed.
		 learnSongInfo = (LearnSongInfo) getIntent().getSerializableExtra("sheet");

		//直接解析midi文件
		midiParseList = MidiUtils.getMidiParse(this, learnSongInfo.midi);
		// A null or empty parse shows the load-failure toast and schedules nothing.
		if (midiParseList == null || midiParseList.size() <= 0) {
			Toast.makeText(this, getResources().getString(R.string.jiazaishibai), Toast.LENGTH_SHORT).show();
		}else{
			// 设置琴的宽度为1倍
			widthScale = 1f;
			// Each scheduled run starts at scale 1 so the note positions line up with unzoomed
			// keys.
			pianoView.setWidthScale(widthScale);
			pianoView.requestLayout();
			pianoView.postInvalidate();
			//每次开启自动播放，延时2秒
			mAutoPlayHandler.sendEmptyMessageDelayed(1,2000);
		}
	}

	/**
	 * Built with no looper argument, so it uses the looper of the thread that creates the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mAutoPlayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 does anything; other messages are ignored.
			switch (msg.what) {
				case 1:
					autoPlay();
					break;

					default:
			}
		}
	};

	@Override
	public void onPianoInitFinish() {
		// Redraws the falling notes once PianoView reports that it has finished setting up.
		pianoView.reDrawDrop();
	}

	@Override
	public void onPianoClick(Piano.PianoKeyType pianoType, Piano.PianoVoice pianoVoice,
							 int group, int postionOfGroup, ImageView pianoKeyIamgeView) {

	}

	/**
	 * 开始加载音乐
	 */
	@Override
	public void loadPianoAudioStart() {
		//加载音乐的时候显示加载dialog，不能点击back键消除
		mDialog = new MaterialDialog.Builder(this).content(getString(R.string.zhenzaijiazai)).progress(true,0).cancelable(false).show();
	}

	/**
	 * 结束加载音乐
	 */
	@Override
	public void loadPianoAudioFinish() {
		closeDialog();
	}

	/**
	 * 当加载出错了
	 */
	@Override
	public void loadPianoAudioError(Exception e) {
		// Closes the progress dialog first so it cannot stay up after a failure.
		closeDialog();
		Toast.makeText(getApplicationContext(), getString(R.string.jiazaishibai), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载的进度
	 */
	@Override
	public void loadPianoAudioProgress(int progress) {
		Log.e("TAG", "progress:" + progress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// PianoView gets the raw percentage, while the scroll view ends at the pixel offset that
		// scroll() computes from it.
		pianoView.scroll(progress);
		scrollView.scrollTo(progress, 0);

		//自动滚动
		scroll(progress);
	}

	/**
	 * Maps a 0 to 100 percentage onto the scrollable width: with a piano width of 3000 and a
	 * layout width of 1000, progress 50 gives (int)(0.5 * 2000) = 1000.
	 */
	public void scroll(int progress){
		int dis=0;
		// 按进度(0-100)换算出滚动距离
		switch (progress) {
			// Both endpoints are set exactly rather than through the float formula.
			case 0:
				dis = 0;
				break;
			case 100:
				dis = pianoView.getPianoWidth() - pianoView.getLayoutWidth();
				break;
			default:
				dis = (int) ((float) progress / 100 * (pianoView.getPianoWidth() - pianoView.getLayoutWidth()));
		}
		scrollView.scrollTo(dis, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	SharedPreferences sp;

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to the screen parses the song again and schedules a
		// fresh run.
		initMidiParseList();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Filled in only while still zero: the layout width as a percent of the piano width, so
		// 1000 over 4000 gives 25. An exception leaves it at zero and the next click tries again.
		if (scrollProgress == 0) {
			try {
				scrollProgress = pianoView.getLayoutWidth() * 100
						/ pianoView.getPianoWidth();
			} catch (Exception e) {

			}
		}

		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_bigger:
				// Grows only from 0.95 or less, so repeated taps stop at about 1.0.
				if(widthScale<=0.95){
					widthScale += 0.05;
					pianoView.setWidthScale(widthScale);
					pianoView.requestLayout();
					pianoView.postInvalidate();
					// Applies the current progress again after the rescale so the view stays at
					// the same percentage.
					pianoView.scroll(seekBar.getProgress());
					scrollView.scrollTo(seekBar.getProgress(), 0);
					//自动滚动
					scroll(seekBar.getProgress());
				}
				break;
			case R.id.iv_smaller:
				// Shrinks only from 0.55 or more, so repeated taps stop at about 0.5.
				if(widthScale>=0.55){
					widthScale -= 0.05;
					pianoView.setWidthScale(widthScale);
					pianoView.requestLayout();
					pianoView.postInvalidate();
					pianoView.scroll(seekBar.getProgress());
					scrollView.scrollTo(seekBar.getProgress(), 0);
					//自动滚动
					scroll(seekBar.getProgress());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Plays the blue break animation and removes the note from imgs without changing the score.
	 */
	private void blueBroken(ImageView img){
		img.setImageResource(R.drawable.broken_blue);// 碎掉图片
		AnimationDrawable dra = (AnimationDrawable) img.getDrawable();
		dra.start();
		imgs.remove(img);
	}

	private List<ImageView> imgs;
	public static RelativeLayout rlDropArea;
	public static int score=0;//得分

	/**
	 * White keys get the red break animation and black keys the blue one; the drawable must be an
	 * AnimationDrawable for the cast to hold.
	 */
	private void redBroken(ImageView img,Piano.PianoKeyType type) {
		img.setImageResource( type== Piano.PianoKeyType.WHITE ?R.drawable.broken_red : R.drawable.broken_blue);// 碎掉图片

		AnimationDrawable dra = (AnimationDrawable) img.getDrawable();
		dra.start();
		// A point is added and saved only when the animation reports itself running after start.
		if (dra.isRunning()) {
			sp.edit().putFloat("score", ++score).apply();
			Log.d("score", "redBroken: "+score);
		}
		// Removing the note stops it from being judged again on the next press.
		imgs.remove(img);
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 *
	 * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	private float convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// A densityDpi of 480 gives a factor of 3, so 10 dp becomes 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	@Override
	public void onPianoAutoPlayAgain() {
		// Resets the zoom and schedules autoPlay again after the same two-second delay used on
		// resume.
		widthScale = 1f;
		pianoView.setWidthScale(widthScale);
		pianoView.requestLayout();
		pianoView.postInvalidate();
		mAutoPlayHandler.sendEmptyMessageDelayed(1,2000);
	}

	@Override
	public void onPianoAutoPlayStart() {
		// Turns off the click handling of PianoView itself while notes play.
		pianoView.setClickable(false);
		pianoView.setOnClickListener(null);
		Toast.makeText(this, "onPianoAutoPlayStart", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPianoAutoPlayEnd() {
		Toast.makeText(this, "onPianoAutoPlayEnd", Toast.LENGTH_SHORT).show();
		isPlay = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void closeDialog(){
		// Does nothing when no dialog exists or it is already gone, so load finish, load error and
		// onDestroy can all call it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		if (pianoView != null) {
			pianoView.stopAutoPlay();
		}
		// Drops any pending autoPlay message so it cannot fire after the activity is gone.
		mAutoPlayHandler.removeCallbacksAndMessages(null);
		closeDialog();
		// The statics are cleared only if they still point at this instance, since a newer
		// instance may already have replaced them.
		if (mInstance == this) {
			mInstance = null;
			rlDropArea = null;
		}
		super.onDestroy();
	}

	@Override
	public ViewGroup getFloatView() {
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
	public ViewGroup getNativeLView() {
		return null;
	}

	@Override
	public ViewGroup getNativeMView() {
		return null;
	}

	@Override
	public ViewGroup getBannerView() {
		// Looked up on first request and cached for later calls.
		if (mContainerBannerView == null) {
			mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
		}
		return mContainerBannerView;
	}

	@Override
	public ViewGroup getInterstitalView() {
		return null;
	}

	/**
	 * Auto-play scrolling uses the same percentage-to-pixel mapping as the seek bar but leaves the
	 * seek bar's position unchanged.
	 */
	@Override
	public void autoScrollListener(int progress) {
		// 自动播放的时候的监听
		// 自动滚动
		scroll(progress);
	}

	@Override
	public void getWhiteBlackKey(ArrayList<PianoKey[]> whitePianoKeys,
								 ArrayList<PianoKey[]> blackPianoKeys) {
	}

	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Uses the horizontal xdpi over the default density of 160: an xdpi of 320 turns 10 dp
		// into 20 px.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	private int pxToDp(int px) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The inverse of dpToPx, so an xdpi of 320 turns 20 px into 10 dp.
		int dp = Math.round(px * (DisplayMetrics.DENSITY_DEFAULT / displayMetrics.xdpi));
		return dp;
	}

	@Override
	public void onPianoItemClick(PianoKey pianoKey) {
		// Set once the first note on the pressed key has been judged, whether it hit or missed.
		boolean isGo = false;
		if (imgs != null && imgs.size() > 0) {
			for (ImageView img : imgs) {
				// Only the first falling note on the pressed key is judged; PianoView drops a note
				// from imgs once it has passed the line.
				if (isGo)
					return;
				PianoKey key = (PianoKey) img.getTag();
				// Notes on any other key, by group and position within the group, are skipped.
				if (pianoKey.getGroup() != key.getGroup()
						|| (pianoKey.getPositionOfGroup() != key
						.getPositionOfGroup()))
					continue;
				Log.d("devon","img.getY()----->"+img.getY()+"----mLine.getTop()---->"+mLine.getTop());
				// 只有落到判定线附近的音符才算击中
				if (mLine.getTop() - PianoView.HIT_RANGE > img.getY() || img.getY() > mLine.getTop() + PianoView.HIT_RANGE){
					// With a line top of 800 and a HIT_RANGE of 50, only y values from 750 to 850
					// count; a note at y 600 just sets isGo, so the press scores nothing.
					isGo = true;
					continue;
				}

				// A hit breaks the note, adds to the score and starts a firework whose colour
				// depends on whether the key is white.
				redBroken(img,key.getType());

				Log.d("abc", "onPianoItemClick: "+img.getHeight());
				bezierFireworkAnim.startAnim(img, key.getType()== Piano.PianoKeyType.WHITE);
				isGo = true;
				// imgs已被修改，不能继续迭代
				break;
			}
		}
	}
}
