/*
 * An audio bar that plays one local file with MediaPlayer, shows its time and position, and
 * highlights the current lyric line in a LrcListForMorningRead adapter. setData stores the
 * activity, the lyric list and the caller's handler, wires the loop toggle, prepares the player,
 * then wires the play area and the seek bar. Starting playback posts updateThread, which re-posts
 * itself every 100 ms to refresh the remaining-time text, the seek bar and the lyric index held in
 * mI, and sends message 20 to the caller's handler. On completion the same player is re-prepared
 * from the file and either restarted (loop on) or left at the start with the refresh loop removed.
 */
package activity.read1.viewone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import java.util.Map;

/**
 * 晨读列表中的音乐播放器
 */
public class MediaPlayerForReadDetailTwo extends RelativeLayout {
	private final View view;
	private final ImageView media_play_start;
	private final SeekBar progress_seek;
	private final TextView progress_time, progress_time_all;
	private final RelativeLayout rl_teacher;
	private final TextView activity_read_teacher_time_tv;
	private final RelativeLayout relativeLayoutre1;
	private final ImageView single_or_loop;
	private final RelativeLayout re1;
	/**
	 * Flipped by single_or_loop and read only when a track completes, so toggling never changes
	 * the current playback.
	 */
	private boolean isLoop = false;
	private AllActivity mAct;
	private LrcListForMorningRead lrclistformorningread;
	/**
	 * Caller's handler; gets a message with what = 20 each time a tap starts playback, so setData
	 * must run before any tap.
	 */
	private Handler handler;
	/**
	 * Null before a file is prepared, after a failed prepare and after setDestroy; the tap handler
	 * treats null as "prepare the file first".
	 */
	private MediaPlayer player;// 播放器
	private boolean isPlay = false;

	public MediaPlayerForReadDetailTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the layout to this view, so every findViewById
		// below searches it.
		view = View.inflate(context, R.layout.mediaplayerformorningread, this);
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
	 * @param map
	 * @param file
	 * @param file2
	 * @param handler
	 */
	public void setData(AllActivity mAct, Map<String, String> map, File file, File file2, Handler handler,
			LrcListForMorningRead lrclistformorningread) {
		this.mAct = mAct;
		this.lrclistformorningread = lrclistformorningread;
		this.handler = handler;
		// Listeners are set before setPlay; if file is null or fails to prepare, the tap handler
		// can still try again later.
		setListener();
		// Prepares now so duration, the time label and the seek bar max are ready before the first
		// tap.
		setPlay(file);
		// The click listener keeps file so it can call setPlay again whenever player is null.
		setListener(file);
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
		// A tap starts or pauses an existing player by isPlaying; without a player it prepares
		// from file and starts.
		re1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (player != null) {
					if (!player.isPlaying()) {
						// 设置开始播放
						player.start();
						if (!isPlay) {

						}
						media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
						// Pausing does not remove this callback; updateThread keeps re-posting
						// while player and the lyric list are non-null.
						refreshHandler.post(updateThread);
						Message message = handler.obtainMessage();
						message.what = 20;
						message.sendToTarget();
					} else {
						player.pause();
						media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
					}
				} else {
					// setPlay leaves player null for a null file or a failed prepare, so the check
					// below stops the start.
					setPlay(file);
					if (player == null) {
						return;
					}
					player.start();
					refreshHandler.post(updateThread);
					if (!isPlay) {

					}
					media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
					Message message = handler.obtainMessage();
					message.what = 20;
					message.sendToTarget();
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
			// Each call builds a new player and assigns it to the field.
			player = new MediaPlayer();
			player.reset();
			boolean prepared = false;
			try {
				player.setDataSource(file.getAbsolutePath());
				player.prepare();
				int currPosition = player.getCurrentPosition();
				// Stored in the field because the seek bar listener uses it as the total when
				// showing remaining time.
				duration = player.getDuration(); // 获取时间
				// isCut false shows the total length, e.g. 185400 ms shows "03:05".
				updateTextViewWithTimeFormat(progress_time, currPosition, duration, false);
				progress_seek.setMax(duration);// 进度条
				progress_seek.setProgress(currPosition);
				prepared = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A player that failed to prepare is released and cleared, so a later tap tries again
			// from scratch.
			if (!prepared) {
				player.release();
				player = null;
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// reset plus prepare puts the same player back at position 0 with the same
					// file; mI = -1 makes updateThread treat the next lyric index as new.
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
							// Setting lrcTime to -1 and notifying clears the highlight, as no list
							// index is -1.
							if (lrclistformorningread.adapter != null) {
								lrclistformorningread.adapter.lrcTime = -1;
								lrclistformorningread.adapter.notifyDataSetChanged();
							}
							// 单曲播放时停止更新
							refreshHandler.removeCallbacks(updateThread);
						}

						// Both branches reach this, so the labels and seek bar are set once more
						// from the freshly prepared player.
						int currPosition = player.getCurrentPosition();
						int duration = player.getDuration(); // 获取时间
						updateTextViewWithTimeFormat(progress_time, currPosition, duration, false);
						progress_seek.setMax(duration);// 进度条
						progress_seek.setProgress(currPosition);
						if (lrclistformorningread.adapter != null) {
							lrclistformorningread.adapter.lrcTime = -1;
							lrclistformorningread.adapter.notifyDataSetChanged();
						}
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
		// Clearing player also ends updateThread at its next run, and a later tap prepares the
		// file again.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		isPlay = false;
	}

	/**
	 * Written only by setPlay; the completion listener and updateThread use local copies.
	 */
	int duration;
	// 更新进度条和时间的线程
	Handler refreshHandler = new Handler();
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			if (player != null) {
				int currPosition = player.getCurrentPosition();
				int duration = player.getDuration(); // 获取时间
				updateTextViewWithTimeFormat(progress_time, currPosition, duration, true);
				progress_seek.setMax(duration);// 进度条
				progress_seek.setProgress(currPosition);
				// With no lyric list or adapter, run returns before re-posting, so the loop stops.
				if (lrclistformorningread.lrcList != null && lrclistformorningread.adapter != null) {
					for (int i = 0; i < lrclistformorningread.lrcList.size(); i++) {
						// lrcTime must be a numeric string in the player's millisecond units;
						// parseInt throws otherwise.
						int t = Integer.parseInt(lrclistformorningread.lrcList.get(i).get("lrcTime"));
						if (currPosition > t) {
							if (i == lrclistformorningread.lrcList.size() - 1) {
								int tt = Integer.parseInt(lrclistformorningread.lrcList.get(i).get("lrcTime"));
								if (currPosition >= tt && mI == i) {
									lrclistformorningread.adapter.lrcTime = i + 1;
									mI = i + 1;
									lrclistformorningread.adapter.notifyDataSetChanged();
									break;
								}
							}
							continue;
						} else {
							// notifyDataSetChanged runs only when the index differs from mI, not
							// on every 100 ms tick.
							if (mI != i) {
								lrclistformorningread.adapter.lrcTime = i;
								mI = i;
								lrclistformorningread.adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				} else {
					return;
				}
				refreshHandler.postDelayed(updateThread, 100); // 每隔100ms更新一次
			}
		}
	};

	/**
	 * Last index written to adapter.lrcTime; -1 after each completion.
	 */
	private int mI = -1;

	/**
	 * 拖放条的监听
	 */
	SeekBar.OnSeekBarChangeListener osbc = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean formUser) {
			// Runs for user drags and for the code's own setProgress calls, so the label always
			// shows remaining time against the duration field.
			updateTextViewWithTimeFormat(progress_time, progress, duration, true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBarPro) {
			// The seek happens only when the touch ends, jumping to the bar's position in
			// milliseconds.
			int iseekPos = seekBarPro.getProgress();
			if (player != null) {
				player.seekTo(iseekPos);
			}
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
		// Each value is truncated to whole seconds before subtracting: 185400 and 61900 give 185 -
		// 61 = 124, shown as "02:04".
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
