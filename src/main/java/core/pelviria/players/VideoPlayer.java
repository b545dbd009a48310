/*
 * A layout that wraps MediaPlayer with a SurfaceView, a bookmark seek bar, time labels, a play
 * button, double-tap seek zones and a full-screen toggle. Loading starts in openDataSource, which
 * goes ahead only once both the surface exists and a data source is set. onPrepared then sizes the
 * seek bar, applies any pending seek and may start playback. Positions are kept in whole seconds
 * in savedPosition, and play always seeks there before starting, so pause, seekTo, seekRelative
 * and setProgress all act through that field. While playing, a runnable reposted every 500 ms
 * moves the seek bar, tracks maxSeek and pauses at bookmarks, reporting to an optional
 * PlayerListener.
 */
package core.pelviria.players;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import core.pelviria.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import miraro.pelviria.R;

public class VideoPlayer extends RelativeLayout {
    /**
     * openDataSource skips loading while AppUtils.nullIfEmpty yields null for this string.
     */
    private String dataSource;
    private SurfaceHolder surfaceHolder;
    /**
     * Set true in surfaceCreated, and openDataSource waits for it, so a setDataSource call made
     * before the surface exists only stores the string. It stays true after surfaceDestroyed;
     * openDataSource then stops on the null player instead.
     */
    private boolean surfaceReady;
    private MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until openDataSource resets the player or stop runs. play, seekTo,
     * seekRelative, setProgress, getProgress and getVideoLength all check it.
     */
    private boolean prepared;
    /**
     * Set by onMediaFatalError and cleared by onPrepared. onPlaybackComplete returns early while
     * it is set, because an error listener that returns false lets MediaPlayer go on to call the
     * completion listener.
     */
    private boolean hasError;
    private boolean fullScreen;
    /**
     * Captured from videoContainer in initView so setControlsVisible(true) can restore it after
     * hiding the controls set it to 0.
     */
    private int controlsMinHeight;

    /**
     * Playback position in whole seconds. play seeks to savedPosition * 1000 before starting, and
     * the bookmark check compares against it so the same bookmark does not fire twice.
     */
    private int savedPosition;
    /**
     * Furthest second the user may reach, with -1 meaning no limit in the drag clamp and in
     * updatePlayButton. It grows in progressUpdater while canSeek is false.
     */
    private int maxSeek;
    /**
     * Second requested by setProgress before preparation. onPrepared applies it and then resets it
     * to -1.
     */
    private int pendingSeek;
    /**
     * Position the user dragged to while the listener allowed seeking. applyPendingSeek jumps
     * there later, and resetPendingSeek discards it.
     */
    private int pendingSeekRestore;

    // Configuration attributes — read from XML in initView, changed at runtime via setters.
    private List<Integer> bookmarks;
    private boolean keepScreenOn = true;
    private boolean bookmarksEnabled = true;
    private boolean showCurrentTime = true;
    private boolean showDuration = true;
    private boolean autoStart = true;
    private boolean showPlayButton = true;
    private boolean resumeAfterSeek = true;
    /**
     * When false, progressUpdater raises maxSeek to the furthest second reached and double taps
     * stop seeking.
     */
    private boolean canSeek = true;
    private boolean doubleTapSeekEnabled = true;
    /**
     * Step for double-tap seeks, in seconds: the right zone adds it and the left zone subtracts
     * it.
     */
    private int seekStepSeconds = 10;
    private boolean secondaryProgressEnabled = true;
    /**
     * Defaults to false here, but when XML attributes are present initView reads it with a true
     * default.
     */
    private boolean showFullScreenToggle;

    private RelativeLayout videoContainer;
    private RelativeLayout controlsContainer;
    private SurfaceView surfaceView;
    private ProgressBar loadingIndicator;
    private ImageView playButton;
    private TextView currentTimeText;
    private TextView durationText;
    private RelativeLayout seekBarContainer;
    private BookmarkSeekBar seekBar;
    private DoubleTapView leftDoubleTapView;
    private DoubleTapView rightDoubleTapView;
    private ImageView fullScreenButton;

    private PlayerListener playerListener;

    // Handler used to periodically sync the seek bar and time labels with MediaPlayer.getCurrentPosition().
    private Handler handler = new Handler();
    /**
     * Runs only while the player is playing. It stops rescheduling itself once playback stops or a
     * bookmark pauses it, and play posts it again.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Milliseconds are truncated to whole seconds, e.g. 65,400 ms gives 65.
                int currentPos = mediaPlayer.getCurrentPosition() / 1000;
                seekBar.setProgress(currentPos);
                currentTimeText.setText(formatTime(currentPos));
                // When seeking is disabled, track the furthest point the user has watched.
                if (!canSeek && maxSeek < currentPos) {
                    maxSeek = currentPos;
                }
                // bookmarks is read here with no null check, so setBookmarks must be called before
                // playback while bookmarks are enabled.
                if (bookmarksEnabled) {
                    for (int i = 0; i < bookmarks.size(); i++) {
                        // After a pause at bookmark second 30, savedPosition is 30 and play
                        // resumes from 30. When the updater next sees currentPos 30 it skips the
                        // match, because savedPosition already equals it, so playback continues
                        // past the bookmark.
                        if (savedPosition != currentPos && bookmarks.get(i) == currentPos) {
                            // Save current position, then pause.
                            savedPosition = currentPos;
                            // pause re-reads savedPosition from the player and reports
                            // onPlaybackPaused before onBookmarkReached receives the bookmark's
                            // index in the list.
                            pause();

                            if (playerListener != null) {
                                playerListener.onBookmarkReached(i);
                            }
                            // Returns without reposting, so updates stop until play posts the
                            // runnable again.
                            return;
                        }
                    }
                }

                // Every 500ms invoke this
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Constructor used for XML inflation; no default style resource is applied.
     */
    public VideoPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet, 0, 0);
    }

    public VideoPlayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context, attributeSet, defStyleAttr, 0);
    }

    /**
     * Resets state, looks up child views, reads XML attributes, sets up the initial UI and creates
     * the MediaPlayer. mediaPlayer and surfaceHolder must exist before attachListeners runs, since
     * it registers callbacks on both.
     */
    private void initView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.fe, null);
        addView(view);
        playerListener = null;
        surfaceReady = false;
        prepared = false;
        maxSeek = -1;
        pendingSeek = -1;
        pendingSeekRestore = -1;
        hasError = false;

        seekBar = view.findViewById(R.id.V3);
        surfaceView = view.findViewById(R.id.fI);
        videoContainer = view.findViewById(R.id.R30);
        controlsContainer = view.findViewById(R.id.gI);
        playButton = view.findViewById(R.id.jx);
        currentTimeText = view.findViewById(R.id.ry);
        durationText = view.findViewById(R.id.my);
        seekBarContainer = view.findViewById(R.id.U30);
        loadingIndicator = view.findViewById(R.id.ys);
        leftDoubleTapView = view.findViewById(R.id.Te);
        rightDoubleTapView = view.findViewById(R.id.Ue);
        fullScreenButton = view.findViewById(R.id.ml);

        TypedArray typedArray;
        // Without an AttributeSet, every option keeps its field default and the text and seek bar
        // styling come from the layout alone.
        if (attributeSet != null) {
            typedArray = context
                    .getTheme()
                    .obtainStyledAttributes(attributeSet, R.styleable.VideoPlayer, defStyleAttr, defStyleRes);

            try {
                keepScreenOn = typedArray.getBoolean(R.styleable.VideoPlayer_keepScreenOn, true);
                bookmarksEnabled = typedArray.getBoolean(R.styleable.VideoPlayer_bookmarksEnabled, true);
                showCurrentTime = typedArray.getBoolean(R.styleable.VideoPlayer_showCurrentTime, true);
                showDuration = typedArray.getBoolean(R.styleable.VideoPlayer_showDuration, true);
                autoStart = typedArray.getBoolean(R.styleable.VideoPlayer_autoStart, true);
                resumeAfterSeek = typedArray.getBoolean(R.styleable.VideoPlayer_resumeAfterSeek, true);
                canSeek = typedArray.getBoolean(R.styleable.VideoPlayer_canSeek, true);
                doubleTapSeekEnabled = typedArray.getBoolean(R.styleable.VideoPlayer_doubleTapSeekEnabled, true);
                seekStepSeconds = typedArray.getInteger(R.styleable.VideoPlayer_seekStepSeconds, 10);
                showPlayButton = typedArray.getBoolean(R.styleable.VideoPlayer_showPlayButton, true);
                secondaryProgressEnabled = typedArray.getBoolean(R.styleable.VideoPlayer_secondaryProgressEnabled, true);
                showFullScreenToggle = typedArray.getBoolean(R.styleable.VideoPlayer_showFullScreenToggle, true);

                currentTimeText.setTextColor(
                        typedArray.getColor(R.styleable.VideoPlayer_currentTimeColor,
                                getResources().getColor(R.color.c))
                );
                // getDimension returns pixels, hence COMPLEX_UNIT_PX; the 12.0f fallback is
                // therefore 12 px, not 12 sp.
                currentTimeText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        typedArray.getDimension(R.styleable.VideoPlayer_currentTimeSize, 12.0f)
                );

                durationText.setTextColor(
                        typedArray.getColor(R.styleable.VideoPlayer_durationColor,
                                getResources().getColor(R.color.c))
                );
                durationText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        typedArray.getDimension(R.styleable.VideoPlayer_durationSize, 12.0f)
                );

                setBookmarksDrawable(typedArray.getResourceId(R.styleable.VideoPlayer_bookmarksDrawable, R.drawable.C6));

                // getDrawable returns null when the thumb attribute is absent, and that null is
                // passed on as is.
                seekBar.setThumb(typedArray.getDrawable(R.styleable.VideoPlayer_thumb));

                seekBar.setProgressTintList(
                        ColorStateList.valueOf(
                                typedArray.getColor(
                                        R.styleable.VideoPlayer_progressColor,
                                        getResources().getColor(R.color.d)
                                )
                        )
                );
                seekBar.setSecondaryProgressTintList(
                        ColorStateList.valueOf(
                                typedArray.getColor(
                                        R.styleable.VideoPlayer_secondaryProgressColor,
                                        getResources().getColor(R.color.E)
                                )
                        )
                );
                seekBar.setProgressBackgroundTintList(
                        ColorStateList.valueOf(
                                typedArray.getColor(
                                        R.styleable.VideoPlayer_progressBackgroundColor,
                                        getResources().getColor(R.color.b)
                                )
                        )
                );
                // The same color is painted on the seek bar and on its container so the two form
                // one band.
                int bgColor = typedArray.getColor(
                        R.styleable.VideoPlayer_seekBarBackgroundColor,
                        getResources().getColor(R.color.f0));
                seekBar.setBackgroundColor(bgColor);
                seekBarContainer.setBackgroundColor(bgColor);
            } finally {
                // Recycled in finally so the TypedArray is returned even if a lookup throws.
                typedArray.recycle();
            }
        }
        // Only the current-time label is set here; the duration label's visibility is decided in
        // updateTimeLabels from showDuration and prepared.
        currentTimeText.setVisibility(showCurrentTime ? VISIBLE : GONE);

        // Recorded before setControlsVisible can zero the minimum height.
        controlsMinHeight = videoContainer.getMinimumHeight();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // Max stays 0 until onPrepared sets it to the duration in seconds, and updateTimeLabels
        // hides the duration label while it is 0.
        seekBar.setMax(0);
        setCanSeek(canSeek);
        updateFullScreenButton();
        // fullScreen is still false here, so the normal layout is applied; no listener exists yet
        // to be notified.
        setFullScreenMode(fullScreen);
        // The spinner stays visible until onPrepared hides it, and also after a failed load.
        loadingIndicator.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        mediaPlayer = new MediaPlayer();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setSizeFromLayout();
        updateTimeLabels();
        invalidate();
        attachListeners();
    }

    /**
     * Wires taps, double taps, seek-bar drags and the surface lifecycle. The surface callback
     * rebuilds the player after surfaceDestroyed has released it.
     */
    private void attachListeners() {
        fullScreenButton.setOnClickListener(this::onFullScreenClick);
        rightDoubleTapView.setOnDoubleTapListener(new DoubleTapView.DoubleTapListener() {
            @Override
            public void onSingleTap() {
                surfaceView.performClick();
            }

            @Override
            public void onDoubleTap() {
                // Seeks only when seeking is allowed and the current second is below maxSeek;
                // otherwise the double tap acts like a single tap on the surface.
                if (!canSeek || !doubleTapSeekEnabled || getProgress() >= maxSeek) {
                    surfaceView.performClick();
                    return;
                }
                seekRelative(seekStepSeconds);
            }
        });

        leftDoubleTapView.setOnDoubleTapListener(new DoubleTapView.DoubleTapListener() {
            @Override
            public void onSingleTap() {
                surfaceView.performClick();
            }

            @Override
            public void onDoubleTap() {
                if (!canSeek || !doubleTapSeekEnabled || getProgress() >= maxSeek) {
                    surfaceView.performClick();
                    return;
                }
                // Backward step, clamped at 0 inside seekRelative.
                seekRelative(-seekStepSeconds);
            }
        });

        // On click:
        // if video is playing: pause
        // else if video is stopped but the progress is below maxSeek: play
        surfaceView.setOnClickListener(this::onSurfaceClick);

        playButton.setOnClickListener(this::onPlayClick);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateTimeLabels reads the seek bar's progress, so the labels follow both user
                // drags and progressUpdater.
                updateTimeLabels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing on touch stops progressUpdater from moving the thumb during the drag.
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Three cases. If the listener allows seeking, the dragged spot is kept for
                // applyPendingSeek while the bar snaps back to savedPosition. A drag past maxSeek
                // is clamped without seeking, e.g. with maxSeek 40 a drag to 55 puts the bar at 40
                // and the player stays paused. Any other change seeks to the new second.
                int progress = seekBar.getProgress();

                if (playerListener != null && playerListener.isSeekAllowed()) {
                    pendingSeekRestore = progress;
                    seekBar.setProgress(savedPosition);
                    seekTo(savedPosition);
                    if (playerListener != null) {
                        playerListener.onUserSeek(savedPosition);
                    }
                } else if (maxSeek != -1 && progress > maxSeek) {
                    progress = maxSeek;
                    seekBar.setProgress(progress);
                } else if (savedPosition != progress) {
                    savedPosition = progress;
                    seekTo(progress);
                    if (playerListener != null) {
                        playerListener.onUserSeek(progress);
                    }
                }
            }
        });

        surfaceHolder
                .addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // Loading happens here or in setDataSource, whichever comes second.
                        // keepScreenOn is applied only here.
                        surfaceReady = true;
                        // The player is null after surfaceDestroyed released it, so a new one is
                        // built and its listeners are registered again.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            prepared = false;
                            mediaPlayer.setOnBufferingUpdateListener(VideoPlayer.this::onBufferingUpdate);
                            mediaPlayer.setOnCompletionListener(VideoPlayer.this::onPlaybackComplete);
                            mediaPlayer.setOnErrorListener(VideoPlayer.this::onMediaFatalError);
                            mediaPlayer.setOnPreparedListener(VideoPlayer.this::onPrepared);
                        }
                        mediaPlayer.setDisplay(holder);
                        mediaPlayer.setScreenOnWhilePlaying(keepScreenOn);
                        openDataSource();
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // savedPosition is not cleared here, so after the recreated player is
                        // prepared, play seeks back to the last recorded second.
                        release();
                    }
                });

        // These registrations cover the player created in initView; the surfaceCreated branch
        // repeats them for a recreated player.
        mediaPlayer.setOnBufferingUpdateListener(this::onBufferingUpdate);
        mediaPlayer.setOnErrorListener(this::onPlayerError);
        mediaPlayer.setOnCompletionListener(this::onPlaybackComplete);
        mediaPlayer.setOnErrorListener(this::onMediaFatalError);
        mediaPlayer.setOnPreparedListener(this::onPrepared);
    }

    private void onFullScreenClick(View view) {
        setFullScreenMode(!fullScreen);
    }

    /**
     * Taps are ignored before preparation. A paused player restarts only while the current second
     * is below maxSeek.
     */
    private void onSurfaceClick(View view) {
        if (mediaPlayer == null || !prepared) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            pause();
        } else if (getProgress() < maxSeek) {
            play();
        }
    }

    private void onPlayClick(View view) {
        play();
    }

    /**
     * Buffered percent is turned into seconds, e.g. 200,000 ms gives 200 s, and at 45% that is 200
     * * 45 / 100 = 90 s of secondary progress.
     */
    private void onBufferingUpdate(MediaPlayer mediaPlayer, int percentage) {
        if (secondaryProgressEnabled) {
            seekBar.setSecondaryProgress((mediaPlayer.getDuration() / 1000) * percentage / 100);
            seekBar.invalidate();
        }
    }

    private boolean onPlayerError(MediaPlayer mediaPlayer, int what, int extra) {
        if (playerListener != null) {
            playerListener.onMediaError(what);
        }

        return false;
    }

    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        if ( hasError ) {
            return;
        }

        // Labels are refreshed before the listener hears of completion.
        AppUtils.log("Video completed");
        updateTimeLabels();
        if (playerListener != null) {
            playerListener.onPlaybackCompleted();
        }
    }

    /**
     * Returning false lets MediaPlayer follow with a completion call, which hasError then
     * suppresses.
     */
    private boolean onMediaFatalError(MediaPlayer mediaPlayer, int what, int extra) {
        hasError = true;

        if (playerListener != null) {
            playerListener.onMediaError(what);
        }

        return false;
    }

    /**
     * prepared is set first because setProgress and play both require it. The seek bar max is set
     * before the pending seek so the progress is not clamped by a max of 0; e.g. 125,700 ms gives
     * a max of 125.
     */
    private void onPrepared(MediaPlayer player) {
        prepared = true;
        hasError = false;
        loadingIndicator.setVisibility(GONE);
        seekBar.setMax(player.getDuration() / 1000);
        if (pendingSeek != -1) {
            // setProgress goes through seekTo, which plays when resumeAfterSeek is set, so a
            // pending seek can start playback even when autoStart is false.
            setProgress(pendingSeek);
            pendingSeek = -1;
        }
        updateTimeLabels();
        if (autoStart) {
            play();
        } else {
            updatePlayButton();
        }
    }

    /**
     * Called from both surfaceCreated and setDataSource, and proceeds only on the call where both
     * conditions first hold. reset returns the player to idle so a new source can be set, and
     * prepareAsync leads to onPrepared later. On IOException the listener gets MEDIA_ERROR_IO and
     * prepared stays false.
     */
    private void openDataSource() {
        if (!surfaceReady || mediaPlayer == null) {
            return;
        }
        if (AppUtils.nullIfEmpty(dataSource) == null) {
            return;
        }
        // Cleared before reset so taps, seeks and play are ignored while the new source loads.
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(dataSource);
        } catch (IOException e) {
            if (playerListener != null) {
                playerListener.onMediaError(MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Shows minutes within the hour and seconds within the minute, e.g. 3725 s is 1 h 2 min 5 s
     * and prints "02:05".
     */
    private String formatTime(int seconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(seconds * 1000) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(seconds * 1000)),
                TimeUnit.MILLISECONDS.toSeconds(seconds * 1000) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seconds * 1000))
        );
    }

    // Jump forward or backward by the given number of seconds
    private void seekRelative(int seconds) {
        // Check for null
        if (mediaPlayer != null && prepared) {
            AppUtils.log("Relative seek " + seconds);
            // Calls mediaPlayer.pause directly instead of pause(), so savedPosition is not
            // overwritten from the player and no pause is reported.
            mediaPlayer.pause();
            int newPosition = mediaPlayer.getCurrentPosition();
            // Clamped to 0..duration in milliseconds, e.g. at 5,300 ms a step of -10 gives -4,700,
            // which becomes 0.
            if (seconds < 0) {
                newPosition -= Math.abs(seconds) * 1000;
                if (newPosition < 0) {
                    newPosition = 0;
                }
            } else if (seconds > 0) {
                newPosition += seconds * 1000;
                if (newPosition > mediaPlayer.getDuration()) {
                    newPosition = mediaPlayer.getDuration();
                }
            }
            // Truncated to whole seconds, e.g. 47,800 ms gives 47; play then seeks to that second
            // and restarts.
            savedPosition = newPosition / 1000;
            play();
        }
    }

    /**
     * pause records the current second first, then savedPosition is overwritten with the target.
     * When resumeAfterSeek is set, play seeks to the same second again and starts.
     */
    private void seekTo(int seconds) {
        AppUtils.log("seek to " + seconds);
        if (mediaPlayer != null && prepared) {
            pause();
            savedPosition = seconds;
            mediaPlayer.seekTo(seconds * 1000);
            if (resumeAfterSeek) {
                play();
            }
            updatePlayButton();
        }
    }

    private void updateFullScreenButton() {
        fullScreenButton.setVisibility(showFullScreenToggle ? VISIBLE : GONE);
    }

    /**
     * The duration shows only once the seek bar max is above 0 and the player is prepared with
     * showDuration on. The current time comes from the seek bar's progress.
     */
    private void updateTimeLabels() {
        if (seekBar.getMax() > 0) {
            durationText.setText(formatTime(seekBar.getMax()));
            durationText.setVisibility(prepared && showDuration ? VISIBLE : GONE);
        } else {
            durationText.setVisibility(GONE);
        }
        durationText.invalidate();
        currentTimeText.setText(formatTime(seekBar.getProgress()));
        currentTimeText.invalidate();
    }

    /**
     * After this, applyPendingSeek does nothing until another deferred drag is stored.
     */
    public void resetPendingSeek() {
        pendingSeekRestore = -1;
    }

    /**
     * Returns false when the player has been released.
     */
    public boolean isPlaying2() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Does nothing unless playing. Records the second for the next play, e.g. 12,900 ms gives 12.
     */
    public void pause() {
        // Check for null
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            AppUtils.log("Pause video");
            mediaPlayer.pause();
            savedPosition = mediaPlayer.getCurrentPosition() / 1000;
            updatePlayButton();
            if (playerListener != null) {
                playerListener.onPlaybackPaused(savedPosition);
            }
        }
    }

    /**
     * Stops before releasing when playing. The null afterwards makes the other methods treat the
     * player as absent until surfaceCreated builds a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * setProgress defers again into pendingSeek if the player is not prepared.
     */
    public void applyPendingSeek() {
        if (pendingSeekRestore != -1) {
            setProgress(pendingSeekRestore);
            pendingSeekRestore = -1;
        }
    }

    /**
     * Hiding drops videoContainer's minimum height to 0 so the video area can shrink; showing
     * restores the height recorded in initView.
     */
    public void setControlsVisible(boolean visible) {
        controlsContainer.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            videoContainer.setMinimumHeight(controlsMinHeight);
        } else {
            videoContainer.setMinimumHeight(0);
        }
        invalidate();
    }

    /**
     * Requires a prepared, non-playing player. It posts progressUpdater and reports the second
     * playback resumed from.
     */
    public void play() {
        // Check for null
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            AppUtils.log("Start video");
            // Always seek to savedPosition before starting playback so the player
            // resumes from the last known position (relevant after a pause or seek).
            mediaPlayer.seekTo(savedPosition * 1000);
            mediaPlayer.start();
            handler.post(progressUpdater);
            updatePlayButton();
            if (playerListener != null) {
                playerListener.onPlaybackStarted(savedPosition);
            }
        }
    }

    public void stop() {
        // Check for null
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            AppUtils.log("Stop video");
            mediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again before it can start; nothing here
            // re-prepares it, so play does nothing until openDataSource runs again.
            prepared = false;
            updatePlayButton();
        }
    }

    /**
     * Hidden with no player, when disabled, or when the position is past a set maxSeek; otherwise
     * shown only while prepared and paused.
     */
    public void updatePlayButton() {
        if (mediaPlayer == null) {
            playButton.setVisibility(GONE);
        } else if (!showPlayButton || (maxSeek != -1 && getProgress() > maxSeek)) {
            playButton.setVisibility(GONE);
        } else {
            playButton.setVisibility(prepared && !mediaPlayer.isPlaying() ? VISIBLE : GONE);
        }
        playButton.invalidate();
    }

    public boolean getFullScreenMode() {
        return fullScreen;
    }

    public int getMaxSeek() {
        return maxSeek;
    }

    /**
     * 0 before preparation, otherwise the player position in whole seconds.
     */
    public int getProgress() {
        if (mediaPlayer == null || !prepared) {
            return 0;
        }

        return mediaPlayer.getCurrentPosition() / 1000;
    }

    /**
     * 0 before preparation, otherwise the duration in whole seconds.
     */
    public int getVideoLength() {
        if (mediaPlayer == null || !prepared) {
            return 0;
        }

        return mediaPlayer.getDuration() / 1000;
    }

    /**
     * Values are seconds, compared with the current second in progressUpdater. An empty list is
     * stored but not passed to the seek bar.
     */
    public void setBookmarks(List<Integer> bookmarks) {
        this.bookmarks = bookmarks;
        if (bookmarks.size() > 0) {
            seekBar.setBookmarks(bookmarks.stream().mapToInt(i -> i).toArray());
        }
    }

    public void setBookmarksDrawable(int res) {
        seekBar.setBookmarksDrawable(res);
    }

    public void setCanSeek(boolean enabled) {
        canSeek = enabled;
    }

    /**
     * If the surface is not ready yet, surfaceCreated performs the load later using the stored
     * string.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
        openDataSource();
    }

    /**
     * Full screen stretches the containers and the surface to match the parent; normal mode
     * restores wrap content and the views' minimum sizes. The listener is notified on every call,
     * even when the mode does not change.
     */
    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            videoContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            videoContainer.setLayoutParams(videoContainer.getLayoutParams());
            controlsContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            controlsContainer.setLayoutParams(controlsContainer.getLayoutParams());
            surfaceView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(surfaceView.getLayoutParams());
            if (playerListener != null) {
                playerListener.onEnterFullScreen();
            }
        } else {
            videoContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            videoContainer.setLayoutParams(videoContainer.getLayoutParams());
            controlsContainer.getLayoutParams().height = controlsContainer.getMinimumHeight();
            controlsContainer.setLayoutParams(controlsContainer.getLayoutParams());
            surfaceView.getLayoutParams().width = surfaceView.getMinimumWidth();
            surfaceView.setLayoutParams(surfaceView.getLayoutParams());
            if (playerListener != null) {
                playerListener.onExitFullScreen();
            }
        }

        invalidate();
    }

    /**
     * Passing -1 removes the limit for the drag clamp and for the play button.
     */
    public void setMaxSeek(int maxSeek) {
        this.maxSeek = maxSeek;
    }

    // Use this listener to know what is going on in the player
    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * When ready, moves the bar, seeks and refreshes labels; otherwise the second is kept in
     * pendingSeek for onPrepared.
     */
    public void setProgress(int progress) {
        if (mediaPlayer != null && prepared) {
            AppUtils.log("set progress to " + progress);
            seekBar.setProgress(progress);
            // We must set the savedPosition as well (used when the video is played)
            savedPosition = progress;
            seekTo(progress);
            updateTimeLabels();
            return;
        }
        this.pendingSeek = progress;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        // The player receives this value only in surfaceCreated, so a change reaches it after the
        // surface is next created.
        keepScreenOn = screenOn;
    }

    public void setShowFullScreenToggle(boolean showFullScreenToggle) {
        this.showFullScreenToggle = showFullScreenToggle;
        updateFullScreenButton();
    }

    /**
     * Requires a live player: after release the field is null and this call would throw.
     */
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Callbacks for player events. Every position passed is in whole seconds.
     */
    public interface PlayerListener {
        void onBookmarkReached(int bookmarkIndex);

        void onMediaError(int error);

        void onPlaybackStarted(int currentProgress);

        void onPlaybackPaused(int currentProgress);

        void onPlaybackCompleted();

        void onEnterFullScreen();

        void onExitFullScreen();

        /**
         * Returning true makes a finished seek-bar drag snap back and keep the dragged spot for
         * applyPendingSeek instead of seeking right away.
         */
        boolean isSeekAllowed();

        void onUserSeek(int seconds);
    }
}
