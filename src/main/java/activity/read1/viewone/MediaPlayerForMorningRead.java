/*
 * Plays one lesson audio file with a play/pause button, a seek bar and a countdown of the
 * remaining time, and tells the host handler when playback starts. setData wires the loop toggle,
 * prepares a MediaPlayer for the file through setPlay, then wires the play area and the seek bar.
 * A tap when no player exists prepares one first. While playing, updateThread reposts itself every
 * 100 ms to move the seek bar and the countdown, and it stops once player becomes null. On
 * completion the same file is prepared again and, in loop mode, restarted; the host calls setPause
 * and setDestroy to pause and free the player.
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

public class MediaPlayerForMorningRead extends RelativeLayout {
	/**
	 * Total length in milliseconds, set only when setPlay prepares the file; the seek bar listener
	 * uses it to work out the remaining time.
	 */
	int duration;
	
	private AllActivity mAct;
	private final TextView progress_time;
	private final TextView progress_time_all;
	private final TextView activity_read_teacher_time_tv;
	private final ImageView media_play_start;
	private final SeekBar progress_seek;
	private final View view;
	private MediaPlayer player;
	private final RelativeLayout relativeLayoutre1;
	private final RelativeLayout rl_teacher;
	private final RelativeLayout re1;
	private final ImageView single_or_loop;
	/**
	 * Flipped by the single_or_loop button and read by the completion listener to decide whether
	 * to restart.
	 */
	private boolean isLoop = false;
	private boolean isPlay = false;
	private LrcListForMorningRead lrclistformorningread;
	private Handler handler;
	private int mI = -1;
	
	public MediaPlayerForMorningRead(Context context, AttributeSet attrs) {
		super(context, attrs);
        view = View.inflate(context, R.layout.mediaplayerformorningread, this);
        media_play_start = (ImageView) view.findViewById(R.id.media_play_start);
        progress_seek = (SeekBar) view.findViewById(R.id.progress_seek);
        progress_time = (TextView) view.findViewById(R.id.progress_time);
        progress_time_all = (TextView) view.findViewById(R.id.progress_time_all);
        rl_teacher = (RelativeLayout) view.findViewById(R.id.rl_teacher);
        activity_read_teacher_time_tv = (TextView) view.findViewById(R.id.activity_read_teacher_time_tv);
        relativeLayoutre1 = (RelativeLayout) view.findViewById(R.id.re1);
        single_or_loop = (ImageView) view.findViewById(R.id.single_or_loop);
        
        re1 = (RelativeLayout) view.findViewById(R.id.re1);
    }
	public void setData(AllActivity act, Map<String, String> map,final File mp3File,File lrcFile,Handler handler) {
	    this.mAct = act;
	    this.handler = handler;
	    setListener();
	    setPlay(mp3File);
	    setListener(mp3File);
	}
	public void setData(AllActivity act, Map<String, String> map,final File mp3File,File lrcFile,Handler handler,LrcListForMorningRead lrclistformorningread) {
	    this.mAct = act;
	    // Only this overload keeps a reference to the lyric list view.
	    this.lrclistformorningread = lrclistformorningread;
	    this.handler = handler;
	    setListener();
	    setPlay(mp3File);
	    setListener(mp3File);
	}
	
	private void setListener() {
		// Each tap flips loop mode, swaps the icon and shows a toast that names the new mode.
		single_or_loop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoop){
					single_or_loop.setImageResource(R.drawable.play_single);
					isLoop = false;
				}else{
					single_or_loop.setImageResource(R.drawable.play_loop);
					isLoop = true;
				}
				Toast.makeText(mAct, isLoop?"循环播放":"单曲播放", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void setListener(final File mp3File) {
		re1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a prepared player, a tap starts or pauses. After a start, the icon becomes
				// the stop image, the refresh loop begins and the host gets a message with what =
				// 20.
				if(player!=null){
					if(!player.isPlaying()){
						player.start();
						if(!isPlay){
						}
						media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
						refreshHandler.post(updateThread);
						Message mess = handler.obtainMessage();
	                    mess.what =20;
	                    mess.sendToTarget();//通知宿主：播放已开始
					}else{
						player.pause();
						media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
					}
				}else{
					// There is no player yet, or the last prepare failed, so it prepares again and
					// returns quietly if that fails too.
					setPlay(mp3File);
					if(player == null){
						return;
					}
					player.start();
					if(!isPlay){
					}
					media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
					refreshHandler.post(updateThread);
					Message mess = handler.obtainMessage();
                    mess.what =20;
                    mess.sendToTarget();//通知宿主：播放已开始
				}
			}
		});
		
		progress_seek.setOnSeekBarChangeListener(osbc);
	}
	
	private void setPlay(final File mp3File) {
		// A null file leaves player as it was.
		if(mp3File != null){
			player = new MediaPlayer(); 
			player.reset(); 
			// Errors are only printed. A player that fails to prepare is released and cleared.
			boolean prepared = false;
			try {
				player.setDataSource(mp3File.getAbsolutePath());
				player.prepare();
				prepared = true;
				// Before playback the position is 0 and isCut is false, so the label shows the
				// total length; for 185000 ms that is 185 s, shown as "03:05".
				int time = player.getCurrentPosition();
				duration = player.getDuration();			//文件的长度，毫秒为单位
				updateTextViewWithTimeFormat(progress_time,time,duration, false);
				progress_seek.setMax(duration);
				progress_seek.setProgress(time);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failed prepare leaves player null, and the tap handler and updateThread both check
			// for that.
			if(!prepared){
				player.release();
				player = null;
				return;
			}
			//播放完毕：重新加载，循环模式下继续播放
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Resets and re-prepares so the same file can be started again; the icon goes
					// back to the play image.
					player.reset(); 
					try {
						player.setDataSource(mp3File.getAbsolutePath());
						player.prepare();
						media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
						mI=-1;
						if(isLoop){
							int time = player.getCurrentPosition();
							int duration = player.getDuration();			//文件的长度，毫秒为单位
							updateTextViewWithTimeFormat(progress_time,time,duration, false);
							progress_seek.setMax(duration);
							progress_seek.setProgress(time);
							// The refresh loop that the tap already posted keeps running, so it
							// follows the restarted playback.
							player.start();
							media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
						}else{
							int time = player.getCurrentPosition();
							int duration = player.getDuration();			//文件的长度，毫秒为单位
							updateTextViewWithTimeFormat(progress_time,time,duration,false);
							progress_seek.setMax(duration);
							progress_seek.setProgress(time);
							// Without loop mode the refresh loop is removed, so the label stays at
							// the total length that was just set.
							refreshHandler.removeCallbacks(updateThread);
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
			});;
		}
	}
	
	/**
	 * Created with no looper argument, so it posts to the thread that builds the view.
	 */
	Handler refreshHandler = new Handler();
	Runnable updateThread = new Runnable(){
		public void run() {
			// A null player ends the loop, as happens after setDestroy.
			if(player!=null){
				int time = player.getCurrentPosition();
				int duration = player.getDuration();			//文件的长度，毫秒为单位
				updateTextViewWithTimeFormat(progress_time,time,duration, true);
                progress_seek.setMax(duration);
                progress_seek.setProgress(time);
                // Reposting every 100 ms keeps the seek bar and the countdown moving, and each
                // tick reads the duration again.
                refreshHandler.postDelayed(updateThread, 100);
			}
		}
    };
    
	SeekBar.OnSeekBarChangeListener osbc = new SeekBar.OnSeekBarChangeListener() {  
        // Runs both for user drags and for the refresh loop's setProgress calls, so the countdown
        // follows either one.
        public void onProgressChanged(SeekBar seekBar, int progress,  
                boolean fromUser) {  
        	updateTextViewWithTimeFormat(progress_time,progress,duration, true);
        } 
        public void onStartTrackingTouch(SeekBar seekBar) {  
        }  
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only when the finger lifts, not on each step of the drag.
            int iseekPos = seekBar.getProgress();  
            if(player != null){
                player.seekTo(iseekPos);
            }
        }  
    };
    
	public void setPause() {
		Log.i("@@@@@@@@@@@@@@@@@@","音乐====================停止");
	    // Does nothing to the player when it is null or not playing.
	    if(player!=null && player.isPlaying()) {
	    	player.pause();
	    	media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
	    }
	    isPlay = false;
	}
	public void setDestroy() {
		// Stops, releases and clears the player, which also ends updateThread at its next tick and
		// makes the next tap prepare a new player.
		if(player != null){
	    	player.stop();
	    	player.release();
	    	player = null;
		}
	    isPlay = false;
	}
	
	// second 当前播放时间，allSecond 总时间 （毫秒）
	private void updateTextViewWithTimeFormat(TextView view,int second,int allSecond,boolean isCut) {
		// When isCut is true it counts down, taking whole seconds played from whole seconds of the
		// total, so 185900 and 62400 ms give 185 - 62 = 123 s, shown as "02:03". Otherwise it
		// shows the total length as mm:ss. Minutes have no cap, so 3600 s or more shows a minute
		// count above 59.
		if(isCut){
			int time = allSecond/1000;
			int	time2 = second/1000;
			time = time-time2;
			int mm = time / 60;
		    int ss = time % 60;
		    String strTemp = String.format("%02d:%02d", mm,ss);
		    view.setText(strTemp);
		}else{
			int time = allSecond/1000;
			int mm = time / 60;
		    int ss = time % 60;
		    String strTemp = String.format("%02d:%02d", mm,ss);
		    view.setText(strTemp);
		}
	}
}
