/*
 * Builds every key once in the constructor from MIDI note numbers, sets their rects in onLayout,
 * and draws and hit-tests them in keyboard coordinates moved by shift. Each touch pointer presses
 * one key, whose sound is loaded into a SoundPool on a background thread after attach. For a song,
 * getAllImages makes the note images and their due times. showDrop or practice then starts a
 * main-thread ticker that moves the images each frame and, once autoPlay sets a play list, presses
 * each key when due. setRlDropArea and getAllImages must come before showDrop, since ticks index
 * dropTimes by image.
 */
package com.garteto.piano.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garteto.piano.Config;
import com.garteto.piano.LearnSongInfo;
import com.garteto.piano.PractiseActivity;
import com.garteto.piano.R;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.LoadAudioMessage;
import com.garteto.piano.listener.OnAutoScrollListener;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoAutoPlayListener;
import com.garteto.piano.listener.OnPianoItemListener;
import com.garteto.piano.listener.OnPianoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The 88 keys A0 to C8. It plays a key's sound when the key is touched, lets notes fall onto a line
 * above it, and plays (play mode) or judges (practice mode) a parsed song.
 */
public class PianoView extends View {
    /**
     * Inclusive MIDI note range, and 108 - 21 + 1 = 88. Every keysByNote slot within it holds a
     * key.
     */
    private static final int FIRST_NOTE = 21;
    private static final int LAST_NOTE = 108;
    /**
     * The count of notes in 21..108 whose offset is in WHITE_NOTES. getPianoWidth multiplies by
     * it, so it must match that range.
     */
    private static final int WHITE_KEYS = 52;
    /**
     * Semitone offsets within an octave. An offset's index is the key's positionOfGroup, e.g. 5
     * (F) is white position 3.
     */
    private static final int[] WHITE_NOTES = {0, 2, 4, 5, 7, 9, 11};
    /**
     * Black offsets, indexed the same way: 6 (F#) is black position 2.
     */
    private static final int[] BLACK_NOTES = {1, 3, 6, 8, 10};
    /**
     * Indexed by semitone. With the octave appended they name the raw sounds, e.g. note 61 gives
     * cs4.
     */
    private static final String[] NOTE_NAMES = {"c", "cs", "d", "ds", "e", "f", "fs", "g", "gs", "a", "as", "b"};
    private static final int WHITE_KEY_WIDTH_DP = 50;
    private static final int NOTE_HEIGHT_DP = 24;
    /** Time a note takes from the top of the drop area to the line. */
    private static final long FALL_TIME = 2000;
    /**
     * How long a key stays pressed when a song plays it.
     */
    private static final long PRESS_TIME = 200;
    /**
     * Ticker period, about 60 frames per second.
     */
    private static final long FRAME_TIME = 16;
    /** Distance in px from the line within which the screens count a hit. */
    public static final int HIT_RANGE = 60;
    /** Sounds load one keyboard after the other, so the screens see one loading at a time. */
    private static final ExecutorService SOUND_LOADER = Executors.newSingleThreadExecutor();

    /**
     * Indexed directly by MIDI number. Slots below 21 stay null, so only notes in range are looked
     * up.
     */
    private final PianoKey[] keysByNote = new PianoKey[LAST_NOTE + 1];
    /**
     * One array per octave, split at B. The first group holds only A0 and B0, with A#0 among the
     * blacks; the last holds only C8, with an empty black array.
     */
    private final ArrayList<PianoKey[]> whiteGroups = new ArrayList<>();
    private final ArrayList<PianoKey[]> blackGroups = new ArrayList<>();
    /**
     * Maps each down pointer id to the key it pressed, so lifting that finger releases the same
     * key even after it has moved.
     */
    private final SparseArray<PianoKey> pointerKeys = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Drawable whiteKey, whiteKeyPressed, blackKey, blackKeyPressed;

    private float widthScale = 1f;
    /**
     * laidOutScale and laidOutHeight record what the key rects were last computed for.
     * laidOutScale starts at 0, so the first layout always computes them.
     */
    private float laidOutScale;
    private int laidOutHeight;
    private int whiteKeyWidth;
    /**
     * Pixels the drawing is moved left when there is no scroll parent; onDraw subtracts it and
     * touches add it back.
     */
    private int shift;
    /**
     * Read only when a pool is built on attach.
     */
    private int maxStream = 4;
    private SoundPool soundPool;

    private OnPianoListener pianoListener;
    private OnPianoItemListener pianoItemListener;
    private OnGetWhiteBlackKey onGetWhiteBlackKey;
    private OnLoadAudioListener loadAudioListener;
    private OnPianoAutoPlayListener autoPlayListener;
    private OnAutoScrollListener autoScrollListener;

    private RelativeLayout dropArea;
    /**
     * Y of the hit line in the drop area's coordinates; each note reaches it when due.
     */
    private int lineTop;
    /**
     * The images from the last getAllImages call in song order, parallel to dropTimes.
     */
    private final List<ImageView> dropImages = new ArrayList<>();
    /** The practice screen's list of notes still to judge; a note leaves it once it has passed. */
    private List<ImageView> practiceImages = new ArrayList<>();
    /**
     * dropTimes[i] is when dropImages[i] reaches the line, in ms after the fall starts.
     */
    private long[] dropTimes = new long[0];
    private List<AutoPlayEntity> playList;
    /**
     * Due times of playList, computed the same way as dropTimes, so using one list for both keeps
     * sound and image in step.
     */
    private long[] playTimes;
    /**
     * Time after the last note's break. Play mode ends only once it has passed.
     */
    private long songEnd;
    /**
     * Index of the first playList note not yet pressed.
     */
    private int nextPlay;
    private LearnSongInfo songInfo;
    private boolean practising;
    /**
     * True while the ticker is scheduled. autoPlay uses it to join a running fall instead of
     * restarting the clock.
     */
    private boolean running;
    /**
     * Uptime when the fall began; all due times count from it.
     */
    private long startTime;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Elapsed time comes from uptime, so a tick that runs late still places images and
            // presses keys at their true time.
            tick(SystemClock.uptimeMillis() - startTime);
        }
    };

    /**
     * The loader calls these on its own thread. Each one reposts to the main handler, so the
     * listener runs on the UI thread and is read only when the post runs.
     */
    private final LoadAudioMessage loadAudioMessage = new LoadAudioMessage() {
        @Override
        public void sendProgressMessage(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadAudioListener != null) {
                        loadAudioListener.loadPianoAudioProgress(progress);
                    }
                }
            });
        }

        @Override
        public void sendStartMessage() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadAudioListener != null) {
                        loadAudioListener.loadPianoAudioStart();
                    }
                }
            });
        }

        @Override
        public void sendFinishMessage() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadAudioListener != null) {
                        loadAudioListener.loadPianoAudioFinish();
                    }
                }
            });
        }

        @Override
        public void sendErrorMessage(final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadAudioListener != null) {
                        loadAudioListener.loadPianoAudioError(e);
                    }
                }
            });
        }
    };

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        whiteKey = context.getDrawable(R.drawable.white_key);
        whiteKeyPressed = context.getDrawable(R.drawable.white_key_pressed);
        blackKey = context.getDrawable(R.drawable.black_key);
        blackKeyPressed = context.getDrawable(R.drawable.black_key_pressed);
        // Computes whiteKeyWidth from the starting scale of 1 before any measure.
        setWidthScale(widthScale);
        List<PianoKey> white = new ArrayList<>();
        List<PianoKey> black = new ArrayList<>();
        for (int note = FIRST_NOTE; note <= LAST_NOTE; note++) {
            // MIDI octave: 60 / 12 - 1 = 4, so middle C is group 4 and A0 (21) is group 0.
            int group = note / 12 - 1;
            int whitePosition = indexOf(WHITE_NOTES, note % 12);
            // A black key takes the voice of the semitone below it, which is always white. Note 70
            // (A#4) has offset 10, offset 9 is LA, and its black position is 4.
            PianoKey key = whitePosition >= 0
                    ? new PianoKey(Piano.PianoKeyType.WHITE, Piano.PianoVoice.values()[whitePosition], group, whitePosition)
                    : new PianoKey(Piano.PianoKeyType.BLACK, Piano.PianoVoice.values()[indexOf(WHITE_NOTES, note % 12 - 1)],
                    group, indexOf(BLACK_NOTES, note % 12));
            keysByNote[note] = key;
            (whitePosition >= 0 ? white : black).add(key);
            // An octave closes at B (offset 11), and the last note closes the partial C8 group.
            if (note % 12 == 11 || note == LAST_NOTE) {
                whiteGroups.add(white.toArray(new PianoKey[0]));
                blackGroups.add(black.toArray(new PianoKey[0]));
                // The lists are reused for the next octave, which works because toArray has
                // already copied them.
                white.clear();
                black.clear();
            }
        }
    }

    /**
     * Position of a semitone offset in the table, or -1, which marks a note as not white.
     */
    private static int indexOf(int[] notes, int note) {
        for (int i = 0; i < notes.length; i++) {
            if (notes[i] == note) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The key that a parsed note names, or null when it lies outside the keyboard.
     */
    private PianoKey findKey(Piano.PianoKeyType type, int group, int positionOfGroup) {
        int[] notes = type == Piano.PianoKeyType.WHITE ? WHITE_NOTES : BLACK_NOTES;
        if (positionOfGroup < 0 || positionOfGroup >= notes.length) {
            return null;
        }
        // Inverts the constructor: white group 4 position 0 gives (4 + 1) * 12 + 0 = 60. Black
        // group 0 position 0 gives 13, which is below 21, so the result is null.
        int note = (group + 1) * 12 + notes[positionOfGroup];
        return note >= FIRST_NOTE && note <= LAST_NOTE ? keysByNote[note] : null;
    }

    private HorizontalScrollView scrollParent() {
        // Finds the nearest HorizontalScrollView among all ancestors, not only the direct parent.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof HorizontalScrollView) {
                return (HorizontalScrollView) parent;
            }
        }
        return null;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
        // E.g. 50 dp at density 2 and scale 1 is 100 px, which makes the keyboard 5200 px wide. A
        // new scale needs setReDraw(true) to take effect in the layout.
        whiteKeyWidth = Math.round(WHITE_KEY_WIDTH_DP * getResources().getDisplayMetrics().density * widthScale);
    }

    /** The whole keyboard's width at the current scale. */
    public int getPianoWidth() {
        return WHITE_KEYS * whiteKeyWidth;
    }

    /** The width that shows at once. */
    public int getLayoutWidth() {
        HorizontalScrollView scrollView = scrollParent();
        // Inside a scroll view the visible part is the scroll view's width; otherwise it is this
        // view's own width.
        return scrollView != null ? scrollView.getWidth() : getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inside a scroll view the view takes the whole keyboard width so the scroll view can
        // scroll it. Otherwise it fills the given width, and scroll() shifts the drawing.
        int width = scrollParent() != null ? getPianoWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rects are recomputed only when the scale or height changed since last time; width alone
        // never changes them.
        if (laidOutScale != widthScale || laidOutHeight != getHeight()) {
            laidOutScale = widthScale;
            laidOutHeight = getHeight();
            layoutKeys();
            // Posted so the listeners run after the layout pass, with every key rect set, once per
            // recomputation.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pianoListener != null) {
                        pianoListener.onPianoInitFinish();
                    }
                    if (onGetWhiteBlackKey != null) {
                        onGetWhiteBlackKey.getWhiteBlackKey(whiteGroups, blackGroups);
                    }
                }
            });
        }
    }

    private void layoutKeys() {
        int height = getHeight();
        // Black keys are 3/5 of a white key's width and height, e.g. 60 px wide on a 100 px white
        // key.
        int blackWidth = whiteKeyWidth * 3 / 5;
        int whiteIndex = 0;
        for (int note = FIRST_NOTE; note <= LAST_NOTE; note++) {
            PianoKey key = keysByNote[note];
            if (key.getType() == Piano.PianoKeyType.WHITE) {
                key.getAreaOfKey()[0].set(whiteIndex * whiteKeyWidth, 0, (whiteIndex + 1) * whiteKeyWidth, height);
                whiteIndex++;
            } else {
                // whiteIndex already counts the white keys left of this black key, so this x is
                // the boundary between its two neighbours. A#0, after A0, centres at 100 px and
                // spans 70 to 130.
                int center = whiteIndex * whiteKeyWidth;
                key.getAreaOfKey()[0].set(center - blackWidth / 2, 0, center + blackWidth / 2, height * 3 / 5);
            }
        }
    }

    /**
     * Shifts the keys of a keyboard as wide as the screen; a keyboard in a scroll view is moved by
     * its screen instead.
     */
    public void scroll(int progress) {
        if (scrollParent() != null) {
            return;
        }
        // progress runs from 0 to 100 of the overflow. A 5200 px keyboard in a 1000 px view at 50
        // gives shift 2100, and a keyboard no wider than the view never shifts.
        shift = Math.max(0, getPianoWidth() - getWidth()) * progress / 100;
        invalidate();
    }

    public void setReDraw(boolean reDraw) {
        // false does nothing. true recomputes key rects if the scale or height changed, then
        // redraws.
        if (reDraw) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the canvas instead of the rects, so the rects stay in keyboard coordinates.
        canvas.translate(-shift, 0);
        // Pass 0 draws the white keys and pass 1 the black ones, so blacks paint over the whites
        // they overlap.
        for (int pass = 0; pass < 2; pass++) {
            for (int note = FIRST_NOTE; note <= LAST_NOTE; note++) {
                PianoKey key = keysByNote[note];
                boolean white = key.getType() == Piano.PianoKeyType.WHITE;
                if (white == (pass == 0)) {
                    Drawable drawable = white ? (key.isPressed() ? whiteKeyPressed : whiteKey)
                            : (key.isPressed() ? blackKeyPressed : blackKey);
                    drawable.setBounds(key.getAreaOfKey()[0]);
                    drawable.draw(canvas);
                }
            }
        }
        canvas.restore();
    }

    /** The key under a point in keyboard coordinates; a black key lies over the white keys. */
    private PianoKey getKeyAt(float x, float y) {
        PianoKey found = null;
        for (int note = FIRST_NOTE; note <= LAST_NOTE; note++) {
            PianoKey key = keysByNote[note];
            // A black key wins over a white one found earlier, and a white key is taken only when
            // nothing is found yet. Rect.contains excludes the right and bottom edges, so
            // neighbouring whites never both match.
            if (key.getAreaOfKey()[0].contains((int) x, (int) y)
                    && (found == null || key.getType() == Piano.PianoKeyType.BLACK)) {
                found = key;
            }
        }
        return found;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For pointer down and up events, getActionIndex names the pointer that changed.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Adds shift to turn view x into keyboard x. Inside a scroll view shift stays 0,
                // and the event x is already in keyboard coordinates.
                PianoKey key = getKeyAt(event.getX(index) + shift, event.getY(index));
                if (key != null) {
                    pointerKeys.put(event.getPointerId(index), key);
                    pressKey(key);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // get returns null for a pointer that missed every key, and releaseKey ignores
                // null.
                releaseKey(pointerKeys.get(event.getPointerId(index)));
                pointerKeys.remove(event.getPointerId(index));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases every held key at once.
                for (int i = 0; i < pointerKeys.size(); i++) {
                    releaseKey(pointerKeys.valueAt(i));
                }
                pointerKeys.clear();
                break;
            // Moves are ignored, so a sliding finger keeps its first key pressed until it lifts.
            default:
                break;
        }
        // Returning true claims the gesture, so later pointer events keep arriving.
        return true;
    }

    private void pressKey(PianoKey key) {
        key.setPressed(true);
        invalidate();
        // A sound id of 0 means the sound is not loaded yet. Keys pressed during loading are
        // silent but still notify listeners.
        if (soundPool != null && key.getSoundId() != 0) {
            soundPool.play(key.getSoundId(), 1f, 1f, 1, 0, 1f);
        }
        if (pianoListener != null) {
            pianoListener.onPianoClick(key.getType(), key.getVoice(), key.getGroup(), key.getPositionOfGroup(), null);
        }
        if (pianoItemListener != null) {
            pianoItemListener.onPianoItemClick(key);
        }
    }

    private void releaseKey(PianoKey key) {
        if (key != null) {
            key.setPressed(false);
            invalidate();
        }
    }

    /**
     * Takes effect only when the next pool is built on attach; a pool already built keeps its
     * limit.
     */
    public void setSoundPollMaxStream(int maxStream) {
        this.maxStream = maxStream;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A pool that already exists is kept, so its sounds are not loaded twice.
        if (soundPool != null) {
            return;
        }
        final SoundPool pool = new SoundPool.Builder().setMaxStreams(maxStream)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
        soundPool = pool;
        final Context context = getContext();
        // SOUND_LOADER is static, so a second keyboard's load waits for the first to finish.
        SOUND_LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // The task compares soundPool with its own pool. A detach sets it to null and a
                // newer pool replaces it, and either one stops this task at the next note.
                if (soundPool != pool) {
                    return;
                }
                loadAudioMessage.sendStartMessage();
                try {
                    for (int note = FIRST_NOTE; note <= LAST_NOTE && soundPool == pool; note++) {
                        int resId = context.getResources().getIdentifier(
                                NOTE_NAMES[note % 12] + (note / 12 - 1), "raw", context.getPackageName());
                        keysByNote[note].setSoundId(pool.load(context, resId, 1));
                        // Percent done: the first note gives 1 * 100 / 88 = 1 and the last gives
                        // 88 * 100 / 88 = 100.
                        loadAudioMessage.sendProgressMessage((note - FIRST_NOTE + 1) * 100 / (LAST_NOTE - FIRST_NOTE + 1));
                    }
                    loadAudioMessage.sendFinishMessage();
                } catch (RuntimeException e) {
                    // A RuntimeException, such as one from a failed load, stops the remaining
                    // notes and is reported. Keys already loaded keep their sounds.
                    loadAudioMessage.sendErrorMessage(e);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticker before the pool is released.
        stopAutoPlay();
        if (soundPool != null) {
            soundPool.release();
            // Null makes a running loader stop and lets a later attach build a new pool.
            soundPool = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * One falling note image per note that has a key, its tag that key.
     */
    public List<ImageView> getAllImages(List<AutoPlayEntity> list) {
        // Replaces the previous images.
        dropImages.clear();
        // Times are computed for the whole list, then kept only for notes that have a key, so
        // dropTimes stays aligned with dropImages. This call also sets songEnd.
        long[] times = dueTimes(list);
        List<Long> keptTimes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AutoPlayEntity entity = list.get(i);
            PianoKey key = findKey(entity.getType(), entity.getGroup(), entity.getPosition());
            if (key != null) {
                ImageView img = new ImageView(getContext());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageResource(key.getType() == Piano.PianoKeyType.WHITE ? R.drawable.note_white : R.drawable.note_black);
                // reDrawDrop reads this tag to find the key whose position and width the image
                // takes.
                img.setTag(key);
                dropImages.add(img);
                keptTimes.add(times[i]);
            }
        }
        dropTimes = new long[keptTimes.size()];
        for (int i = 0; i < dropTimes.length; i++) {
            dropTimes[i] = keptTimes.get(i);
        }
        // A copy, so changing the returned list leaves dropImages unchanged.
        return new ArrayList<>(dropImages);
    }

    /** When each note reaches the line, counted from the start of the fall. */
    private long[] dueTimes(List<AutoPlayEntity> list) {
        long[] times = new long[list.size()];
        // The first note is due after one full fall, and each break delays the next. Breaks of
        // 500, 300 and 700 give 2000, 2500 and 2800, with songEnd 3500.
        long time = FALL_TIME;
        for (int i = 0; i < times.length; i++) {
            times[i] = time;
            time += list.get(i).getCurrentBreakTime();
        }
        songEnd = time;
        return times;
    }

    public void setRlDropArea(RelativeLayout dropArea, int lineTop) {
        this.dropArea = dropArea;
        this.lineTop = lineTop;
    }

    /** Lets the images fall so that each reaches the line when its note is due. */
    public void showDrop(List<ImageView> imgs) {
        // At density 2 this is 48 px.
        int height = Math.round(NOTE_HEIGHT_DP * getResources().getDisplayMetrics().density);
        for (ImageView img : imgs) {
            // Each image starts just above the top edge, and the first tick places it.
            img.setY(-height);
            // Width 0 until reDrawDrop sets the key width. dropArea must already be set by
            // setRlDropArea.
            dropArea.addView(img, new RelativeLayout.LayoutParams(0, height));
        }
        reDrawDrop();
        // Clears any play state; a following autoPlay restores playList.
        practising = false;
        playList = null;
        startTime = SystemClock.uptimeMillis();
        running = true;
        // Removing first keeps a repeated call from running two tickers.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /** The notes fall as in play mode, but nothing plays them: the player does. */
    public void practice(List<ImageView> imgs) {
        showDrop(imgs);
        // Set after showDrop, which clears practising. tick removes passed notes from this same
        // list.
        practiceImages = imgs;
        practising = true;
    }

    /** Puts the falling notes back over their keys after a relayout. */
    public void reDrawDrop() {
        for (ImageView img : dropImages) {
            // Each image's tag must be its PianoKey, as getAllImages sets it.
            Rect area = ((PianoKey) img.getTag()).getAreaOfKey()[0];
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            // Images not yet added have no params, so only their x is set.
            if (params != null) {
                params.width = area.width();
                img.setLayoutParams(params);
            }
            img.setX(area.left);
        }
    }

    public void autoPlay(List<AutoPlayEntity> list, Config.PlayMode playMode, LearnSongInfo songInfo) {
        // These times come from the same list as getAllImages, so when every note has a key they
        // match dropTimes.
        playTimes = dueTimes(list);
        playList = list;
        nextPlay = 0;
        this.songInfo = songInfo;
        if (autoPlayListener != null) {
            autoPlayListener.onPianoAutoPlayStart();
        }
        // If showDrop already started the fall, the clock is kept, so keys sound as their images
        // reach the line.
        if (!running) {
            startTime = SystemClock.uptimeMillis();
            running = true;
            handler.post(ticker);
        }
    }

    private void tick(long now) {
        // Pixels per ms, chosen so a note covers lineTop in FALL_TIME: a lineTop of 1000 gives 0.5
        // px/ms.
        float speed = lineTop / (float) FALL_TIME;
        for (int i = 0; i < dropImages.size(); i++) {
            ImageView img = dropImages.get(i);
            // y = lineTop - (due - now) * speed. A note due at 2000 is at 0 when now is 0 and at
            // lineTop when now is 2000, then falls below the line.
            img.setY(lineTop - (dropTimes[i] - now) * speed);
            // In practice, a note more than HIT_RANGE px below the line can no longer be hit.
            if (practising && img.getY() > lineTop + HIT_RANGE) {
                practiceImages.remove(img);
            }
            // The image leaves the view tree once past the bottom, and the parent check keeps it
            // from being removed again.
            if (img.getParent() != null && img.getY() > dropArea.getHeight()) {
                dropArea.removeView(img);
            }
        }
        if (playList != null) {
            // A while, not an if, so a late tick presses every note that fell due since the last
            // one.
            while (nextPlay < playList.size() && playTimes[nextPlay] <= now) {
                // nextPlay advances even for a note with no key, which is skipped silently.
                AutoPlayEntity entity = playList.get(nextPlay++);
                final PianoKey key = findKey(entity.getType(), entity.getGroup(), entity.getPosition());
                if (key != null) {
                    pressKey(key);
                    // The release is posted on its own, so stopAutoPlay does not cancel it and a
                    // pressed key still comes up.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseKey(key);
                        }
                    }, PRESS_TIME);
                    scrollToKey(key);
                }
            }
            // Ends only when every note has been pressed and the last break has elapsed.
            if (nextPlay >= playList.size() && now >= songEnd) {
                stopAutoPlay();
                endOfPlay();
                // Returns before reposting, so the ticker stops.
                return;
            }
        } else if (practising && (dropTimes.length == 0
                || (now - dropTimes[dropTimes.length - 1]) * speed > HIT_RANGE)) {
            // Practice ends when there are no notes, or when the last note is more than HIT_RANGE
            // past the line. At 0.5 px/ms that is 120 ms after its due time.
            stopAutoPlay();
            endOfPractice();
            return;
        }
        handler.postDelayed(ticker, FRAME_TIME);
    }

    private void scrollToKey(PianoKey key) {
        // Centres the key: a 2600 px centre with a 1000 px window and a range of 4200 gives (2600
        // - 500) * 100 / 4200 = 50, clamped to 0..100.
        int range = getPianoWidth() - getLayoutWidth();
        if (autoScrollListener != null && range > 0) {
            int progress = (key.getAreaOfKey()[0].centerX() - getLayoutWidth() / 2) * 100 / range;
            autoScrollListener.autoScrollListener(Math.max(0, Math.min(100, progress)));
        }
    }

    private void endOfPlay() {
        if (autoPlayListener != null) {
            autoPlayListener.onPianoAutoPlayEnd();
        }
        // Captured now so the dialog's practice button opens the song that just played.
        final LearnSongInfo song = songInfo;
        new PlayDialog(getContext()).setOnClickAgainListener(new PlayDialog.OnClickAgainListener() {
            @Override
            public void onClickAgainListener(DialogInterface dialog) {
                dialog.dismiss();
                if (autoPlayListener != null) {
                    autoPlayListener.onPianoAutoPlayAgain();
                }
            }
        }).setOnClickPractiseListener(new PlayDialog.OnClickPractiseListener() {
            @Override
            public void onClickPractise(DialogInterface dialog) {
                dialog.dismiss();
                // getContext must be an Activity, since the screen finishes itself after starting
                // practice.
                getContext().startActivity(new Intent(getContext(), PractiseActivity.class).putExtra("sheet", song));
                ((Activity) getContext()).finish();
            }
        }).setOnClickCancelListener(new PlayDialog.OnClickCancelListener() {
            @Override
            public void onClickCancel(DialogInterface dialog) {
                dialog.dismiss();
                ((Activity) getContext()).finish();
            }
        }).show();
    }

    private void endOfPractice() {
        if (autoPlayListener != null) {
            autoPlayListener.onPianoAutoPlayEnd();
        }
        // Points come from the score entry of the score preferences file; this class only reads
        // them.
        float points = getContext().getSharedPreferences("score", Context.MODE_PRIVATE).getFloat("score", 0);
        // score = points * 100 / notes, so 15 points over 20 notes is 75, and floor(75 / 20) gives
        // 3 stars. With no notes the score is 0.
        float score = dropImages.isEmpty() ? 0 : points * 100 / dropImages.size();
        ScoreDialog dialog = new ScoreDialog(getContext());
        dialog.setOnClickAgainListener(new ScoreDialog.OnClickAgainListener() {
            @Override
            public void onClickAgain(DialogInterface dialog) {
                dialog.dismiss();
                if (autoPlayListener != null) {
                    autoPlayListener.onPianoAutoPlayAgain();
                }
            }
        });
        dialog.setOnClickCancelListener(new ScoreDialog.OnClickCancelListener() {
            @Override
            public void onClickCancel(DialogInterface dialog) {
                dialog.dismiss();
                ((Activity) getContext()).finish();
            }
        });
        dialog.show();
        dialog.setScore(score);
        dialog.setStar((float) Math.floor(score / 20));
    }

    public void stopAutoPlay() {
        // Only stops the ticker and clears the mode; images already shown stay where they are.
        handler.removeCallbacks(ticker);
        running = false;
        playList = null;
        practising = false;
    }

    public void setPianoListener(OnPianoListener pianoListener) {
        this.pianoListener = pianoListener;
    }

    public void setOnPianoItemListener(OnPianoItemListener pianoItemListener) {
        this.pianoItemListener = pianoItemListener;
    }

    public void setOnGetWhiteBlackKey(OnGetWhiteBlackKey onGetWhiteBlackKey) {
        this.onGetWhiteBlackKey = onGetWhiteBlackKey;
    }

    public void setLoadAudioListener(OnLoadAudioListener loadAudioListener) {
        this.loadAudioListener = loadAudioListener;
    }

    /**
     * Receives start and end from both play and practice, and again from both end dialogs.
     */
    public void setAutoPlayListener(OnPianoAutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    public void setAutoScrollListener(OnAutoScrollListener autoScrollListener) {
        this.autoScrollListener = autoScrollListener;
    }
}
