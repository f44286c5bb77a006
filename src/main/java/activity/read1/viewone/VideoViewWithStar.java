/*
 * Builds all children in code: a VideoView subclass whose start and pause keep a centered play
 * button in sync, the play button, a zoom button for full screen, and tap-to-pause on the whole
 * view. setVideoData must run before any control is used, since full screen and the start message
 * read the page, header, handler and reply bar it stores. onPause saves the position and onResume
 * seeks back to it without restarting playback.
 */
package activity.read1.viewone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * 节目视频: a VideoView with a start button over it and a full-screen switch. Starting playback
 * sends message 19 to the page's handler, which pauses the page's other players. Full screen
 * turns the page to landscape and hides the page header (changehight) and the reply bar;
 * setMinScreen (the page's back key) returns.
 */
public class VideoViewWithStar extends RelativeLayout {

	public boolean isFullScreen = false;
	private VideoView videoView;
	private ImageView startBtn;
	private Activity act;
	private RelativeLayout changehight;
	private Handler handler;
	private NewBarReply barReply;
	/**
	 * Normal height from setVideoData, restored when leaving full screen.
	 */
	private int height;
	/**
	 * Position in ms saved by onPause; 0 means nothing to restore.
	 */
	private int position;

	public VideoViewWithStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xff000000);
		videoView = new VideoView(context) {
			@Override
			public void start() {
				super.start();
				// startBtn is assigned after this VideoView is built, but start only runs later,
				// when startBtn exists.
				startBtn.setVisibility(View.GONE);
				// 19: 视频开始播放，暂停其他播放
				if (handler != null) {
					handler.sendEmptyMessage(19);
				}
			}

			@Override
			public void pause() {
				super.pause();
				startBtn.setVisibility(View.VISIBLE);
			}
		};
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(videoView, lp);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion does not go through pause, so the play button is shown again here.
				startBtn.setVisibility(View.VISIBLE);
			}
		});

		startBtn = new ImageView(context);
		startBtn.setImageResource(android.R.drawable.ic_media_play);
		LayoutParams startLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		startLp.addRule(CENTER_IN_PARENT);
		addView(startBtn, startLp);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.start();
			}
		});

		ImageView screenBtn = new ImageView(context);
		screenBtn.setImageResource(android.R.drawable.ic_menu_zoom);
		LayoutParams screenLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		screenLp.addRule(ALIGN_PARENT_RIGHT);
		screenLp.addRule(ALIGN_PARENT_BOTTOM);
		addView(screenBtn, screenLp);
		screenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					setMinScreen();
				} else {
					setFullScreen();
				}
			}
		});

		// 点击画面暂停
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoPause();
			}
		});
	}

	public void setVideoData(Activity act, RelativeLayout changehight, Handler handler,
			NewBarReply barReply, String url, int height) {
		this.act = act;
		this.changehight = changehight;
		this.handler = handler;
		this.barReply = barReply;
		this.height = height;
		setViewHeight(height);
		// Only sets the source; playback waits for the play button, made visible for the new
		// video.
		videoView.setVideoURI(Uri.parse(url));
		startBtn.setVisibility(View.VISIBLE);
	}

	private void setViewHeight(int h) {
		// Needs layout params from the parent, so the view must already be in a layout.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = h;
		setLayoutParams(lp);
	}

	private void setFullScreen() {
		isFullScreen = true;
		// 竖屏的宽度即横屏的高度
		int screenHeight = act.getResources().getDisplayMetrics().widthPixels;
		// Width is read before the orientation request, while still portrait: a 1080 by 1920
		// portrait screen gives a 1080 px tall landscape player.
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		changehight.setVisibility(View.GONE);
		barReply.setVisibility(View.GONE);
		setViewHeight(screenHeight);
	}

	public void setMinScreen() {
		isFullScreen = false;
		// Leaving always forces portrait, whatever orientation the page had before.
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		changehight.setVisibility(View.VISIBLE);
		barReply.setVisibility(View.VISIBLE);
		setViewHeight(height);
	}

	public void setVideoPause() {
		// pause is called only while playing, so a tap on an idle video does not change the play
		// button.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	public void onResume() {
		// 回到页面时停在离开时的位置
		if (position > 0) {
			videoView.seekTo(position);
		}
	}

	public void onPause() {
		// Position is saved before pausing.
		position = videoView.getCurrentPosition();
		setVideoPause();
	}

	public void onStop() {
		setVideoPause();
	}

	public void onDestroy() {
		videoView.stopPlayback();
	}
}
