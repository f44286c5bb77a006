/*
 * An audio bar that plays one local file with MediaPlayer and shows its remaining time and
 * position on a seek bar, without lyric tracking. setData stores the activity, wires the loop
 * toggle, prepares the player through setPlay, then wires the play area and the seek bar. A tap
 * starts or pauses the player and starts updateThread, which re-posts itself every 100 ms while
 * player is non-null. On completion the same player is re-prepared from the file and either
 * restarted (loop on) or left at the start with the refresh loop removed. The prepared flag
 * separates a usable player from one kept after a failed prepare.
 */
package activity.read1.viewone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;

import java.io.File;
import java.io.IOException;

public class MediaPlayerView extends RelativeLayout {
	private final View view;
	private final ImageView media_play_start;
	/**
	 * Public, like player and osbc, so outside code can reach the bar and its listener.
	 */
	public final SeekBar progress_seek;
	private final TextView progress_time, progress_time_all;
	private final RelativeLayout rl_teacher;
	private final TextView activity_read_teacher_time_tv;
	private final RelativeLayout relativeLayoutre1;
	private final ImageView single_or_loop;
	private final RelativeLayout re1;
	/**
	 * Flipped by single_or_loop and read only on completion, so toggling never changes the current
	 * playback.
	 */
	private boolean isLoop = false;
	private AllActivity mAct;

	/**
	 * Null before setData with a file and after setDestroy; otherwise prepared tells whether it
	 * can be started.
	 */
	public MediaPlayer player;// 播放器
	// False until setPlay has prepared player. A player that failed to prepare is kept, so
	// outside readers still find one, but it is never started.
	private boolean prepared = false;
	private boolean isPlay = false;

	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates mediaplayerbar with this as root, so each findViewById below searches this
		// view.
		view = View.inflate(context, R.layout.mediaplayerbar, this);
		media_play_start = (ImageView) view.findViewById(R.id.media_play_start);// 播放与暂停按钮
		progress_seek = (SeekBar) view.findViewById(R.id.progress_seek);// 拖放条
		progress_time = (TextView) view.findViewById(R.id.progress_time);// 拖动条播放的时间
		progress_time_all = (TextView) view.findViewById(R.id.progress_time_all);// 拖动条总时间
		rl_teacher = (RelativeLayout) view.findViewById(R.id.rl_teacher);
		activity_read_teacher_time_tv = (TextView) view.findViewById(R.id.activity_read_teacher_time_tv);
		// Looks up the same id as re1, so both fields point to one view.
		relativeLayoutre1 = (RelativeLayout) view.findViewById(R.id.re1);
		single_or_loop = (ImageView) view.findViewById(R.id.single_or_loop);// 单曲循环与列表循环按钮
		re1 = (RelativeLayout) view.findViewById(R.id.re1);// 点击播放或暂停
	}

	/**
	 * 数据传递
	 * 
	 * @param mAct
	 * @param mp3
	 */
	public void setData(AllActivity mAct, File mp3) {
		this.mAct = mAct;
		// The loop toggle and the play listener are wired whether or not mp3 prepares, so a later
		// tap can retry.
		setListener();
		setPlay(mp3);
		// The click listener keeps mp3 so it can call setPlay again.
		setListener(mp3);
	}

	/**
	 * 控件设置监听事件
	 */
	private void setListener() {
		single_or_loop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoop) {// 如果是列表循环将其设置成单曲循环
					// 将列表循环的图片改为单曲循环的图片
					single_or_loop.setImageResource(R.drawable.play_single);
					isLoop = false;
				} else {
					single_or_loop.setImageResource(R.drawable.play_loop);
					isLoop = true;
				}
				Toast.makeText(mAct, isLoop ? "循环播放" : "单曲播放", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 设置监听
	 * 
	 * @param file
	 */
	private void setListener(final File file) {
		re1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both checks are needed since a failed prepare leaves player non-null.
				if (player != null && prepared) {
					if (!player.isPlaying()) {
						// 设置开始播放
						player.start();
						if (!isPlay) {

						}
						media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
						// Pausing does not remove this callback; updateThread keeps re-posting
						// while player is non-null.
						refreshHandler.post(updateThread);
					} else {
						player.pause();
						media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
					}
				} else {
					// Reached before a file was set, after setDestroy or after a failed prepare.
					// player.start needs setPlay to have prepared a player, which takes a non-null
					// file.
					setPlay(file);
					// setPlay returns without a usable player when file is null or prepare throws.
					if (player == null || !prepared) {
						return;
					}
					player.start();
					refreshHandler.post(updateThread);
					if (!isPlay) {

					}
					media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
				}
			}
		});
		progress_seek.setOnSeekBarChangeListener(osbc);
	}

	/**
	 * 设置播放数据
	 * 
	 * @param file
	 */
	private void setPlay(final File file) {
		if (file != null) {
			// An earlier player that never prepared is released before the field is overwritten.
			if (player != null && !prepared) {
				player.release();
			}
			player = new MediaPlayer();
			player.reset();
			// Cleared before the attempt, so any exception below leaves it false.
			prepared = false;
			try {
				player.setDataSource(file.getAbsolutePath());
				player.prepare();
				prepared = true;
				int currPosition = player.getCurrentPosition();
				duration = player.getDuration(); // 获取时间
				updateTextViewWithTimeFormat(progress_time, currPosition, duration, false);
				progress_seek.setMax(duration);// 进度条
				progress_seek.setProgress(currPosition);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// No completion listener is attached to an unprepared player.
			if (!prepared) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// reset plus prepare returns the same player to position 0 with the same file,
					// ready for the next tap or for the loop restart.
					player.reset();
					try {
						player.setDataSource(file.getAbsolutePath());
						player.prepare();
						media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
						mI = -1;
						// 跟新时间
						if (isLoop) {
							int currPosition = player.getCurrentPosition();
							int duration = player.getDuration(); // 获取时间
							updateTextViewWithTimeFormat(progress_time, currPosition, duration, false);
							progress_seek.setMax(duration);// 进度条
							progress_seek.setProgress(currPosition);
							// 如果是循环播放则重新开始
							player.start();
							media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
						} else {
							int currPosition = player.getCurrentPosition();
							int duration = player.getDuration(); // 获取时间
							updateTextViewWithTimeFormat(progress_time, currPosition, duration, false);
							progress_seek.setMax(duration);// 进度条
							progress_seek.setProgress(currPosition);

							// 单曲播放时停止更新
							refreshHandler.removeCallbacks(updateThread);
						}

						// Both branches reach this, so the labels and seek bar are set once more
						// from the prepared player.
						int currPosition = player.getCurrentPosition();
						int duration = player.getDuration(); // 获取时间
						updateTextViewWithTimeFormat(progress_time, currPosition, duration, false);
						progress_seek.setMax(duration);// 进度条
						progress_seek.setProgress(currPosition);

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 暂停歌曲
	 */
	public void setPause() {
		Log.i("@@@@@@@@@@@@@@@@@@", "音乐====================停止");
		if (player != null && player.isPlaying()) {
			player.pause();
			media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
		}
		isPlay = false;
	}

	/**
	 * 销毁对象
	 */
	public void setDestroy() {
		if (player != null) {
			// stop runs only while playing; release follows either way, and clearing player makes
			// updateThread stop re-posting.
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		isPlay = false;
	}

	/**
	 * Written only by setPlay; the seek bar listener uses it as the total for remaining time.
	 */
	int duration;
	// 更新进度条和时间的线程
	Handler refreshHandler = new Handler();
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			// A null player ends the loop, since nothing is re-posted.
			if (player != null) {
				int currPosition = player.getCurrentPosition();
				int duration = player.getDuration(); // 获取时间
				updateTextViewWithTimeFormat(progress_time, currPosition, duration, true);
				progress_seek.setMax(duration);// 进度条
				progress_seek.setProgress(currPosition);
				refreshHandler.postDelayed(updateThread, 100); // 每隔100ms更新一次
			}
		}
	};

	private int mI = -1;

	/**
	 * 拖放条的监听
	 */
	public SeekBar.OnSeekBarChangeListener osbc = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean formUser) {
			// Runs for user drags and for setProgress calls from the code, so the label shows
			// remaining time against the duration field.
			updateTextViewWithTimeFormat(progress_time, progress, duration, true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBarPro) {
			// The seek happens only when the touch ends, using the bar's position in milliseconds.
			int iseekPos = seekBarPro.getProgress();
			player.seekTo(iseekPos);
		}
	};

	/**
	 * 时间格式转化
	 * 
	 * @param view
	 * @param second
	 * @param allSecond
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second, int allSecond, boolean isCut) {
		// Each value is truncated to whole seconds before subtracting: 185400 and 61900 give 124,
		// shown as "02:04"; isCut false shows only the total, e.g. "03:05".
		if (isCut) {
			// 显示剩余时间
			int temp = (allSecond / 1000) - (second / 1000);
			int mmisCut = temp / 60;
			int sscisCut = temp % 60;
			String strTemp = String.format("%02d:%02d", mmisCut, sscisCut);

			view.setText(strTemp);
		} else {
			// 显示总时间
			int temp = allSecond / 1000;
			int mm = temp / 60;
			int ss = temp % 60;
			String strTemp = String.format("%02d:%02d", mm, ss);

			view.setText(strTemp);
		}

	}
}
