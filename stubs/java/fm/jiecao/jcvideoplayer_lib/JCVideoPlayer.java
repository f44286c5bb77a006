/*
 * Stand-in for the JieCao video player library (not available here), part of its small
 * replacement: a player view playing a URL through android.media.MediaPlayer (held by
 * JCMediaManager) onto a SurfaceView, with its small UI built in code: a start button
 * (播放 / 暂停 / 重播 / 重试), a progress bar the user can drag, and a fullscreen button. One
 * player plays at a time: starting one, or releaseAllVideos, puts the playing one back to
 * normal.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.IOException;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	public static final int CURRENT_STATE_NORMAL = 0;
	public static final int CURRENT_STATE_PREPAREING = 1;
	public static final int CURRENT_STATE_PLAYING = 2;
	public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
	public static final int CURRENT_STATE_PAUSE = 5;
	public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
	public static final int CURRENT_STATE_ERROR = 7;

	/** The player JCMediaManager's MediaPlayer belongs to. */
	private static JCVideoPlayer current;

	public int mCurrentState = CURRENT_STATE_NORMAL;
	public boolean mIfCurrentIsFullscreen;
	public Button startButton;
	protected SeekBar progressBar;
	protected Button fullscreenButton;
	protected SurfaceView surfaceView;
	protected String mUrl;
	protected Object[] mObjects;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean surfaceReady;
	private boolean seeking;

	private final Runnable progressTask = new Runnable() {
		public void run() {
			MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
			if (current == JCVideoPlayer.this && mp != null && mCurrentState == CURRENT_STATE_PLAYING) {
				if (!seeking)
					progressBar.setProgress(percent(mp));
				handler.postDelayed(this, 500);
			}
		}
	};

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		startButton = new Button(context);
		startButton.setText("播放");
		startButton.setOnClickListener(this);
		addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setBackgroundColor(0x99000000);
		progressBar = new SeekBar(context);
		progressBar.setMax(100);
		progressBar.setOnSeekBarChangeListener(this);
		bottom.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		fullscreenButton = new Button(context);
		fullscreenButton.setText("全屏");
		fullscreenButton.setOnClickListener(this);
		bottom.addView(fullscreenButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/** Sets the URL to play (objects: what a subclass shows, e.g. the title). False for no URL. */
	public boolean setUp(String url, Object... objects) {
		if (TextUtils.isEmpty(url))
			return false;
		if (current == this && !url.equals(mUrl))
			release();
		mUrl = url;
		mObjects = objects;
		return true;
	}

	/** Puts the playing player, if any, back to normal and frees its MediaPlayer. */
	public static void releaseAllVideos() {
		if (current != null)
			current.release();
	}

	/** Called on each change of mCurrentState; value is the duration (ms) for playing, the percent reached for normal. */
	protected void onStateChanged(int state, int value) {
	}

	@Override
	public void onClick(View v) {
		// Fullscreen here only toggles the window's FLAG_FULLSCREEN flag and the button text, then
		// calls setUp again with the same URL; this player view keeps its size and no second
		// player is made. In the library, fullscreen shows the video in a separate fullscreen
		// player instead.
		if (v == fullscreenButton) {
			mIfCurrentIsFullscreen = !mIfCurrentIsFullscreen;
			fullscreenButton.setText(mIfCurrentIsFullscreen ? "退出全屏" : "全屏");
			if (getContext() instanceof Activity) {
				if (mIfCurrentIsFullscreen)
					((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setUp(mUrl, mObjects);
			return;
		}
		MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
		switch (mCurrentState) {
		case CURRENT_STATE_NORMAL:
		case CURRENT_STATE_AUTO_COMPLETE:
		case CURRENT_STATE_ERROR:
			prepare();
			break;
		case CURRENT_STATE_PLAYING:
			mp.pause();
			setState(CURRENT_STATE_PAUSE, 0);
			break;
		case CURRENT_STATE_PAUSE:
			mp.start();
			setState(CURRENT_STATE_PLAYING, mp.getDuration());
			break;
		}
	}

	private void prepare() {
		if (TextUtils.isEmpty(mUrl))
			return;
		releaseAllVideos();
		current = this;
		MediaPlayer mp = new MediaPlayer();
		JCMediaManager.instance().mediaPlayer = mp;
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		mp.setOnInfoListener(this);
		setState(CURRENT_STATE_PREPAREING, 0);
		try {
			mp.setDataSource(getContext(), Uri.parse(mUrl));
			if (surfaceReady)
				mp.setDisplay(surfaceView.getHolder());
			mp.prepareAsync();
		} catch (IOException e) {
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (RuntimeException e) {
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
		int reached = mCurrentState == CURRENT_STATE_AUTO_COMPLETE ? 100 : percent(mp);
		freePlayer();
		progressBar.setProgress(0);
		setState(CURRENT_STATE_NORMAL, reached);
	}

	private void freePlayer() {
		MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
		JCMediaManager.instance().mediaPlayer = null;
		current = null;
		handler.removeCallbacks(progressTask);
		if (mp != null)
			mp.release();
	}

	private int percent(MediaPlayer mp) {
		if (mp == null || mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_ERROR)
			return 0;
		int duration = mp.getDuration();
		return duration > 0 ? (int) (mp.getCurrentPosition() * 100L / duration) : 0;
	}

	private void setState(int state, int value) {
		showState(state);
		onStateChanged(state, value);
	}

	private void showState(int state) {
		mCurrentState = state;
		switch (state) {
		case CURRENT_STATE_PLAYING:
			startButton.setText("暂停");
			handler.removeCallbacks(progressTask);
			handler.post(progressTask);
			break;
		case CURRENT_STATE_AUTO_COMPLETE:
			startButton.setText("重播");
			progressBar.setProgress(100);
			break;
		case CURRENT_STATE_ERROR:
			startButton.setText("重试");
			break;
		default:
			startButton.setText("播放");
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != JCMediaManager.instance().mediaPlayer)
			return;
		mp.start();
		setState(CURRENT_STATE_PLAYING, mp.getDuration());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp == JCMediaManager.instance().mediaPlayer)
			setState(CURRENT_STATE_AUTO_COMPLETE, 0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == JCMediaManager.instance().mediaPlayer) {
			freePlayer();
			setState(CURRENT_STATE_ERROR, 0);
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING)
			setState(CURRENT_STATE_PLAYING_BUFFERING_START, 0);
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)
			showState(CURRENT_STATE_PLAYING);
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
		MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
		if (current == this && mp != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE))
			mp.seekTo((int) ((long) mp.getDuration() * seekBar.getProgress() / 100));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
		if (current == this && mp != null)
			mp.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
		if (current == this && mp != null)
			mp.setDisplay(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (current == this)
			release();
	}
}
