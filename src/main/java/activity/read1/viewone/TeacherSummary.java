/*
 * A RelativeLayout that shows a teacher's summary as text, as a playable audio clip, or as both,
 * and plays that clip through one shared MediaPlayer. setData decides which parts are visible and
 * wires the tap listener. A tap either plays a cached mp3 whose byte size matches the expected
 * size, or fetches the clip through ReqInternet, saves it under a hashed name, and then plays it.
 * State is shared through isPlay, isPause and playerTeacher, and animation changes go through
 * handlerRemark; the host handler gets message 21 whenever playback starts. The host calls
 * setPause and setDestroy from its lifecycle, and setDestroy releases the player.
 */
package activity.read1.viewone;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import other.FileManager;

public class TeacherSummary extends RelativeLayout {
	
	private View view;
	private Handler handler;
	private AllActivity mAct;
	private RelativeLayout rl_teacher;
	private LinearLayout activity_read_readdetail_teacher_sound_ll;
	private TextView teacher_tv;
	private ImageView sound_ll;
	private TextView activity_read_teacher_time_tv;
	/**
	 * True from a tap until that play attempt settles; while it is true, further taps only show a
	 * toast.
	 */
	private boolean isPlay = false;
	/**
	 * Set by setPause or setViewPause so that a download finishing later prepares the player
	 * without starting it.
	 */
	private boolean isPause = false;
	private AnimationDrawable animationDrawable;
	

	public TeacherSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout and returns this, so view is the
		// component itself and hiding it hides everything.
		view = View.inflate(context, R.layout.teachersummary, this);
		rl_teacher = (RelativeLayout) view.findViewById(R.id.rl_teacher);
		activity_read_readdetail_teacher_sound_ll = (LinearLayout) view.findViewById(R.id.activity_read_readdetail_teacher_sound_ll);
		teacher_tv = (TextView) view.findViewById(R.id.teacher_tv);
		sound_ll = (ImageView) view.findViewById(R.id.sound_ll);
		activity_read_teacher_time_tv = (TextView) view.findViewById(R.id.activity_read_teacher_time_tv);
		hide();
	}
	public void show(){
		 view.setVisibility(VISIBLE);
	}
	public void hide(){
		 view.setVisibility(GONE);
	}
	
	/**
	 * Values are compared with the literal text "null", so a real Java null counts as present; for
	 * example summary "Good" with summary_mp3 "null" shows the text only.
	 */
	public void setData(AllActivity act,  Map<String,String> map , Handler handler){
		this.mAct = act;
		this.handler = handler;
		String summary = map.get("summary");
		String summary_mp3 = map.get("summary_mp3");
		if("null".equals(summary) && "null".equals(summary_mp3)){
			hide();
		}else{
			if(!"null".equals(summary) && "null".equals(summary_mp3)){
				teacher_tv.setVisibility(VISIBLE);
				teacher_tv.setText(summary);
				activity_read_readdetail_teacher_sound_ll.setVisibility(GONE);
			}else if("null".equals(summary) && !"null".equals(summary_mp3)){
				activity_read_readdetail_teacher_sound_ll.setVisibility(VISIBLE);
				teacher_tv.setVisibility(GONE);
			}else if(!"null".equals(summary) && !"null".equals(summary_mp3)){
				teacher_tv.setVisibility(VISIBLE);
				teacher_tv.setText(summary);
				activity_read_readdetail_teacher_sound_ll.setVisibility(VISIBLE);
			}
			show();
			// A duration of "12" is shown as 12''. The label is set even when the sound row is
			// hidden.
			activity_read_teacher_time_tv.setText(map.get("summary_mp3_time")+"''");
			// The third argument is the duration and lands in the parameter named size, which
			// downloadMp3 never reads; the fourth is the byte count compared against the cached
			// file.
			setTeacherLis(summary_mp3,sound_ll,map.get("summary_mp3_time"),map.get("summary_mp3_size"));
		}
		
	}
	/**
	 * Each setData call replaces the listener, so taps always use the latest URL.
	 */
	private void setTeacherLis(final String mp3Url, final ImageView iv, final String size, final String summary_mp3_size) {
		activity_read_readdetail_teacher_sound_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPlay!=true){
					isPlay = true;
					isPause = false;
					downloadMp3(mp3Url,iv,size,summary_mp3_size);
				}else{
					Toast.makeText(mAct, "正在下载，请稍后", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public void setResume(){
		isPause = false;
	}
	public void setViewPause(){
		isPause = true;
	}
	private void downloadMp3(final String mp3Path, final ImageView iv, String size, String summary_mp3_size) {
		// Hashing the URL gives the same cache file name for the same clip.
		final String md5Url = StringManager.toMD5(mp3Path,false);
		File downloadfile = null;
		File file_getMp3 = getMP3(md5Url + ".mp3");
		if (file_getMp3 != null) {
			long flist = FileManager.getFileSizeNotM(file_getMp3.getPath());
			// A cached file whose length differs from the expected size, such as a partly written
			// one, is ignored and fetched again.
			if(flist == Long.parseLong(summary_mp3_size)){
				downloadfile = file_getMp3;
			}else{
				downloadfile = null;
			}
		}
		if (downloadfile != null){	
			// Cleared first so the next tap is accepted; with an existing player, a tap toggles
			// between resume and pause.
			isPlay = false;
			if(playerTeacher!=null){
				if(!playerTeacher.isPlaying()){
					playerTeacher.start();
					Message message = handlerRemark.obtainMessage();
					message.what = 15;
					message.sendToTarget();
					handler.sendEmptyMessage(21);
				}else{
					playerTeacher.pause();
					setAnimPause();
				}
			}else{
				// The first play from cache builds the player; later taps reuse it until
				// setDestroy or a failed prepare sets it to null.
				playerTeacher=new MediaPlayer();
				playerTeacher.reset();
				boolean prepared = false;
				try {
					playerTeacher.setDataSource(downloadfile.getAbsolutePath());
					playerTeacher.prepare();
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
				// Errors from setDataSource or prepare are printed, and the player is then released
				// so the next tap can try again.
				if(!prepared){
					releaseUnpreparedPlayer();
					return;
				}
				playerTeacher.start();
				Message message = handlerRemark.obtainMessage();
				message.what = 15;
				message.sendToTarget();
				isPlay = false;
				playerTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						setAnimPause();
						Log.i("@@@@@@@@@@@@@@@@@@", "本地播放完成回调音乐====================停止");
					}
				});
				handler.sendEmptyMessage(21);
			}
			
		} else {	
			// Message 16 swaps in the loading animation while the fetch runs.
			Message message = handlerRemark.obtainMessage();
			message.what = 16;
			message.sendToTarget();
			ReqInternet.getMp3InputStream(mp3Path, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// Only a flag above 1 is handled; otherwise the loading animation stops and
					// the next tap is accepted.
					if(flag>1){
						try {
							// This is the same folder that getMP3 searches, so the next tap finds
							// this file in the cache.
							String destPath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/"+md5Url+".mp3";
							File file = FileManager.saveFileToCompletePath(destPath,(InputStream)returnObj,false);  
							// If a player already exists, the saved file is not loaded into it;
							// the existing player is only toggled.
							if(playerTeacher!=null){
								if(!playerTeacher.isPlaying()){
									playerTeacher.start();
									Message message = handlerRemark.obtainMessage();
									message.what = 15;
									message.sendToTarget();
									handler.sendEmptyMessage(21);
									isPlay = false;
								}else{
									playerTeacher.pause();
									handlerRemark.sendEmptyMessage(1);
								}
							}else{
								playerTeacher=new MediaPlayer();
								playerTeacher.reset();
								boolean prepared = false;
								try {
									playerTeacher.setDataSource(file.getAbsolutePath());
									playerTeacher.prepare();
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
								if(!prepared){
									releaseUnpreparedPlayer();
									return;
								}
								// If the host paused during the download, the player stays
								// prepared but idle, and the next tap takes the cache path and
								// starts it.
								if(!isPause){
									playerTeacher.start();
									handler.sendEmptyMessage(21);
									Message message = handlerRemark.obtainMessage();
									message.what = 15;
									message.sendToTarget();
									isPlay = false;
									playerTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											isPlay = false;
											handlerRemark.sendEmptyMessage(1);
										}
									});
								}else{
									handlerRemark.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							isPlay = false;
							handlerRemark.sendEmptyMessage(1);
						}
					}else{
						isPlay = false;
						handlerRemark.sendEmptyMessage(1);
					}
				}
				
			});
		}
	}
	/**
	 * Returns null when the wytd folder or the file is missing. When the file is missing and the
	 * folder size reported by FileManager is 20 or more, it asks FileManager to prune MR_MP3.
	 */
	private File getMP3(String mp3) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/");
		File mp3file = null;
		// Only the parent folder is checked; the MR_MP3 folder itself may still be absent, in
		// which case the lookup simply finds no file.
		if (file.getParentFile().exists()) {
			try {
				mp3file = new File(file, mp3);
				if (!mp3file.exists()) {
					mp3file = null;
					long mb = FileManager.getFileSize(file);
					if (mb >= 20) {
						FileManager.delSDFile("MR_MP3/", 10);
					}
				}
			} catch (Exception e) {
				mp3file = null;
				long mb = FileManager.getFileSize(file);
				if (mb >= 20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
			}
		}
		return mp3file;
	}
	/**
	 * The single player shared by every branch; null means the next play must build and prepare a
	 * new one.
	 */
	private MediaPlayer playerTeacher;

	// 1: stop animation, 15: playing animation, 16: loading animation
	Handler handlerRemark = new Handler() {
		// Built with the no-argument constructor, so messages run on the looper of the thread that
		// created the view, including those sent from the download callback.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				setAnimPlay(sound_ll,2);
				break;
			case 1:
				setAnimPause();
				break;
			case 15:
				setAnimPlay(sound_ll,1);
				break;
			}
		}
	};
	/**
	 * level 1 播放 level 2动画
	 * */
	private void setAnimPlay(ImageView iv, int level) {
		if (level == 1) {
			iv.setBackgroundResource(R.drawable.read_sound_play_a);
			animationDrawable = (AnimationDrawable) iv.getBackground();
			animationDrawable.start();
		} else if (level == 2) {
			iv.setBackgroundResource(R.drawable.read_load);
			animationDrawable = (AnimationDrawable) iv.getBackground();
			animationDrawable.start();
		}
	}

	/**
	 * Clearing isPlay here lets the next tap resume through the cache path, while isPause keeps a
	 * pending download from starting on its own.
	 */
	public void setPause() {
		isPause = true;
		setAnimPause();
		if (playerTeacher != null && playerTeacher.isPlaying()) {
			playerTeacher.pause();
			setAnimPause();
		}
		isPlay = false;
	}

	/**
	 * Stopping and releasing frees the player, and the next tap then creates a new one.
	 */
	public void setDestroy() {
		if (playerTeacher != null) {
			playerTeacher.stop();
			playerTeacher.release();
			playerTeacher = null;
		}
		isPlay = false;
	}
	
	/**
	 * A player that failed to prepare cannot be reused, so it is dropped and the animation is
	 * reset through handlerRemark like the other changes.
	 */
	private void releaseUnpreparedPlayer() {
		playerTeacher.release();
		playerTeacher = null;
		isPlay = false;
		handlerRemark.sendEmptyMessage(1);
	}

	/**
	 * Setting the static icon replaces the animated background, and stopping the kept drawable
	 * halts its frames.
	 */
	private void setAnimPause() {
		sound_ll.setBackgroundResource(R.drawable.activity_read_sound_3);
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

}
