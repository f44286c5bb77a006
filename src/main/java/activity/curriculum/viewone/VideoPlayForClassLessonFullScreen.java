/*
 * Wraps the player from the videoheadview_jc layout with a title label and an optional 下载 label,
 * and plays through setUrlAndPlay. setVideoData binds the page and height; setData gives the
 * lesson ids that sendFinish posts when a video completes, and setOnClickPlay receives start and
 * completion events. The page forwards onPause and onResume so playback pauses with the page and
 * resumes only if the page paused it.
 */
package activity.curriculum.viewone;

import activity.collect.videoview.VideoShowTitleFullScreen;
import activity.videoplayer.download.service.DownLoadService;
import activity.videoplayer.entity.NceThreeVideo;
import activity.videoplayer.entity.VideoName;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

/**
 * 课时视频播放器（播放器同 VideoHeadView 的 videoheadview_jc）：播放课时视频，播放完成时上报学完
 * （setData 给出的课时）并通知 ClickPlay；setDownLoad 后显示“下载”，点击把视频加入下载队列。
 * 本身在布局中的 id 也是 video，所以从载入的 videoheadview_jc 里找播放器，而不是从本身找
 */
public class VideoPlayForClassLessonFullScreen extends RelativeLayout {

	protected AllActivity act;
	protected VideoShowTitleFullScreen player;
	protected int height;
	private TextView titleTv;
	private TextView downloadTv;
	/**
	 * Starts as "" so a setUrlAndPlay before setTitleName passes an empty title, not null.
	 */
	private String title = "";
	/**
	 * videoId stays null until setData runs, and sendFinish then skips the report.
	 */
	private String videoId, clazz_id, su_id, section_id;
	private ClickPlay clickPlay;
	// 页面暂停时正在播放，恢复时继续播放
	private boolean pausedByPage = false;

	public VideoPlayForClassLessonFullScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		View view = View.inflate(context, R.layout.videoheadview_jc, null);
		player = (VideoShowTitleFullScreen) view.findViewById(R.id.video);
		addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		titleTv = new TextView(context);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setPadding(20, 15, 20, 15);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(titleTv, titleParams);

		downloadTv = new TextView(context);
		downloadTv.setText("下载");
		downloadTv.setTextColor(Color.WHITE);
		downloadTv.setPadding(20, 15, 20, 15);
		downloadTv.setVisibility(View.GONE);
		RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		downParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(downloadTv, downParams);
	}

	/**
	 * 绑定所在页面并设置播放器高度；url 不为空时立即播放
	 */
	public void setVideoData(AllActivity act, String url, int height) {
		this.act = act;
		this.height = height;
		// Needs layout params from the parent, so call this only once the view is in a layout.
		getLayoutParams().height = height;
		requestLayout();
		// Only the empty string skips playback; a null url still reaches setUp.
		if (!"".equals(url)) {
			setUrlAndPlay(url);
		}
	}

	/**
	 * 学完上报用的课时信息
	 */
	public void setData(String videoId, String clazz_id, String su_id, String section_id) {
		this.videoId = videoId;
		this.clazz_id = clazz_id;
		this.su_id = su_id;
		this.section_id = section_id;
	}

	public void setOnClickPlay(ClickPlay clickPlay) {
		this.clickPlay = clickPlay;
	}

	public void setTitleName(String title) {
		this.title = title;
		titleTv.setText(title);
	}

	public void setUrlAndPlay(String url) {
		player.setUp(url, title);
		player.setFullscreenVisible(false);
		// The callback reads clickPlay and the ids from fields when it fires, so a later setData
		// or setOnClickPlay still takes effect.
		player.setOnJCVideoCallBack(new JCVideoPlayerStandard.JCVideoCallBack() {
			@Override
			public void playCallBack(int duartion) {
				if (clickPlay != null) {
					clickPlay.clickPlayButton();
				}
			}

			@Override
			public void normalCallBack(int second) {
			}

			@Override
			public void prepareingCallBack() {
			}

			@Override
			public void pauseCallBack() {
			}

			@Override
			public void errorCallBack() {
			}

			@Override
			public void autoCompleteCallBack() {
				// Report first, then notify clickPlay; the report is posted asynchronously and its
				// reply ignored.
				sendFinish();
				if (clickPlay != null) {
					clickPlay.finishPlay();
				}
			}

			@Override
			public void playingBufferingStartCallBack() {
			}
		});
		// 已在播放同一视频时不再点击（点击会暂停）
		if (!player.isPlaying()) {
			player.startButton.performClick();
		}
	}

	/**
	 * 播放完成：上报该课时已学完
	 */
	private void sendFinish() {
		if (videoId == null) {
			return;
		}
		// Builds a form body such as auth=A&video_id=12&su_id=3&section_id=4&clazz_id=7 from the
		// last setData values.
		String param = "auth=" + LoginManager.userInfo.get("auth_code")
				+ "&video_id=" + videoId + "&su_id=" + su_id
				+ "&section_id=" + section_id + "&clazz_id=" + clazz_id;
		ReqInternet.doPost(StringManager.NCE4CLAZZ_FINISH, param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
			}
		});
	}

	/**
	 * 显示“下载”：点击后记下课程（分组）和视频，交给下载服务
	 *
	 * @param title 视频标题
	 * @param vTitle 课程标题
	 */
	public void setDownLoad(final String clazz_id, final String videoId, final String url,
			final String title, final String vTitle) {
		downloadTv.setVisibility(View.VISIBLE);
		downloadTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan looks for a VideoName with this clazz_id; only when none matches is a
				// row saved with vTitle, so a course gets one group row.
				boolean hasCourse = false;
				List<VideoName> names = NCE.db.findAll(VideoName.class);
				for (VideoName name : names) {
					if (clazz_id.equals(name.getClazz_id())) {
						hasCourse = true;
					}
				}
				if (!hasCourse) {
					VideoName name = new VideoName();
					name.setClazz_id(clazz_id);
					name.setTitle(vTitle);
					NCE.db.save(name);
				}
				// The video row is saved when absent or updated with the new title and url when
				// present, so a second tap makes no duplicate; Integer.parseInt throws for a
				// non-numeric videoId.
				NceThreeVideo video = NCE.db.findById(videoId, NceThreeVideo.class);
				if (video == null) {
					video = new NceThreeVideo();
					video.setId(Integer.parseInt(videoId));
					video.setTitle(title);
					video.setUrl(url);
					NCE.db.save(video);
				} else {
					video.setTitle(title);
					video.setUrl(url);
					NCE.db.update(video);
				}
				// The service receives the video id under VID and the course id under SID.
				Intent intent = new Intent(getContext(), DownLoadService.class);
				intent.putExtra(DownLoadService.VID, videoId);
				intent.putExtra(DownLoadService.SID, clazz_id);
				getContext().startService(intent);
				Toast.makeText(getContext(), "已加入下载列表", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onResume() {
		// Resumes only if onPause paused it, so a video the user paused stays paused.
		if (pausedByPage) {
			pausedByPage = false;
			player.startButton.performClick();
		}
	}

	public void onPause() {
		// A startButton click toggles playback, so it is pressed only while playing; pausedByPage
		// records that the page caused this pause.
		if (player.isPlaying()) {
			pausedByPage = true;
			player.startButton.performClick();
		}
	}

	public void onStop() {
		// 播放已在 onPause 中暂停
	}

	public void onDestroy() {
		// 释放播放器
		JCVideoPlayer.releaseAllVideos();
	}

	/**
	 * clickPlayButton fires when playback starts, and finishPlay after a video completes and its
	 * finish report has been sent.
	 */
	public interface ClickPlay {
		void finishPlay();

		void clickPlayButton();
	}
}
