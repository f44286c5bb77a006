/*
 * Shows a list of vocabulary rows (word, phonetic symbol, note and a mastered mark) and plays each
 * row's MP3 when its sound icon is tapped. Each row's display state is kept in its own map as the
 * strings "load" and "play", and getView reads them to show a static icon, a loading spinner or a
 * running sound animation. A tap looks for a cached file named by the MD5 of the URL; if none is
 * found, it downloads and saves the file through ReqInternet and FileManager, then plays it on one
 * shared MediaPlayer. Progress goes through the handler: message 1 marks a row as loading, 0 as
 * playing and 2 as stopped. Each message rewrites that row's flags, updates mPosition and calls
 * notifyDataSetChanged so getView redraws the row.
 */
package activity.curriculum.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.StringManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import other.FileManager;

public class WordPracticeAdapter extends BaseAdapter{
	/**
	 * Each row map is read for "word", "symbol", "chn", "finish", "play", "load" and "mp3". "play"
	 * and "load" must parse as integers, or getView throws NumberFormatException. The adapter
	 * writes to these same maps, so the caller's list sees the changes.
	 */
	private ArrayList<Map<String, String>> listData;
	private Context context;
	/**
	 * Index of the row that is loading or playing, or -1 when there is none; it lets a tap on
	 * another row reset the previous row first.
	 */
	private int mPosition  = -1;
	AnimationDrawable anim;
	 
	 public WordPracticeAdapter(Context context,
			ArrayList<Map<String, String>> listData) {
		super();
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size()==0?0:listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder	=	null;
		// Views are inflated once and cached in the tag, and recycled rows reuse the holder, so
		// every view state below must be set for each position or an old row's state would still
		// show.
		if(convertView==null){
			holder	=	new ViewHolder();
			convertView	=	LayoutInflater.from(context).inflate(R.layout.word_practice_adapter, null);
			holder.tvWord	=	(TextView) convertView.findViewById(R.id.tv_word);
			holder.tvSymbol	=	(TextView) convertView.findViewById(R.id.tv_symbol);
			holder.tvNote		=	(TextView) convertView.findViewById(R.id.tv_note);
			holder.ivSound		=	(ImageView) convertView.findViewById(R.id.iv_sound);
			holder.ivMaster		=	(ImageView) convertView.findViewById(R.id.iv_master);
			holder.prbLoad		=	(ProgressBar) convertView.findViewById(R.id.prb_load);
			convertView.setTag(holder);
		}else{
			holder	=	(ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map	=	listData.get(position);
		holder.tvWord.setText(map.get("word"));
		holder.tvSymbol.setText(map.get("symbol"));
		holder.tvNote.setText(map.get("chn"));
		// Any value other than "0", null included, shows the mastered mark.
		if("0".equals(map.get("finish"))){
			holder.ivMaster.setVisibility(View.GONE);
		}else{
			holder.ivMaster.setVisibility(View.VISIBLE);
		}
		int play	=	Integer.parseInt(map.get("play"));
		int load	=	Integer.parseInt(map.get("load"));
		// load 0 gives the static icon, load 1 with play 0 gives the spinner, and load 1 with play
		// 1 gives the animation. Example for an uncached word: message 1 sets 1/0 (spinner),
		// message 0 after the download sets 1/1 (animation), and completion sends 2, which sets
		// 0/0 (static).
		switch (load) {
		case 0:
			holder.prbLoad.setVisibility(View.GONE);
			holder.ivSound.setVisibility(View.VISIBLE);
			holder.ivSound.setBackgroundResource(R.drawable.word_sound_icon3);
			break;
		case 1:
			if(play == 0){	// 加载
				holder.prbLoad.setVisibility(View.VISIBLE);
				holder.ivSound.setVisibility(View.GONE);
			}else if(1 == play){
				holder.prbLoad.setVisibility(View.GONE);
				holder.ivSound.setVisibility(View.VISIBLE);
				holder.ivSound.setBackgroundResource(R.drawable.activity_word_practice_adapter_sound_anim);
				AnimationDrawable anim = (AnimationDrawable)holder.ivSound.getBackground();
			    anim.start();
			}
			break;
		default:
			break;
		}
		
		// The listener is rebound on every getView so a recycled icon uses this row's URL and
		// position.
		setSound(holder.ivSound,map.get("mp3"),holder.prbLoad,position);
		return convertView;
	}
	
	
	/**
	 * One player is shared by all rows and created on the first tap, so starting one clip stops
	 * whichever clip is playing.
	 */
	MediaPlayer player;
	
	private void setSound(ImageView iv, final String mp3Url, final ProgressBar pro, final int position) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache key is the MD5 of the URL; files are stored as wytd/MR_MP3/<md5>.mp3
				// under external storage.
				final String md5Url = StringManager.toMD5(mp3Url, false);
				File mp3 = getMP3(md5Url);
				if (player == null) {
					player = new MediaPlayer();
				}
				
				if (player.isPlaying()) {
					player.stop();
				}
				if (mp3 != null) {	//文件存在直接播放
					player.reset();
					try {
						player.setDataSource(mp3.getAbsolutePath());
						player.prepare();
						
						// The earlier row is reset before this row is marked, so only one row
						// shows the spinner or animation.
						if (mPosition != -1 && mPosition != position) { // 若点击了多个adapter中播放按钮，需要停止上一个没有播放完毕的音频播放动画效果
							listData.get(mPosition).put("load", "0");
							listData.get(mPosition).put("play", "0");
							notifyDataSetChanged();
						}
						// The handler processes this message after onClick returns, so the row
						// flips to the animation state at about the moment playback starts.
						Message message = new Message();
						message.what	=	0;
						message.obj		=	position;
						handler.sendMessage(message);
						player.start();
						// When the clip ends, message 2 returns the row to the static icon and
						// clears mPosition.
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								Message m = handler.obtainMessage();
								m.what = 2;
								m.obj	=	position;
								handler.sendMessage(m);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {	//文件不存在，去网上抓取
					if (mPosition != -1 && mPosition != position) { // 若点击了多个adapter中播放按钮，需要停止上一个没有播放完毕的音频播放动画效果
						listData.get(mPosition).put("load", "0");
						listData.get(mPosition).put("play", "0");
						notifyDataSetChanged();
					}
					// Message 1 shows the spinner while the download runs.
					Message message = new Message();
					message.what	=	1;
					message.obj		=	position;
					handler.sendMessage(message);
					ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							// flag greater than 1 means the request succeeded, the same test used
							// for ReqInternet elsewhere in this code; the stream is saved to the
							// cache path and then played.
							if (flag > 1) {
								File mp3File	=	FileManager.saveFileToCompletePath(
										Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3",
										(InputStream) returnObj, false);
								player.reset();
								try {
									player.setDataSource(mp3File.getAbsolutePath());
									player.prepare();
									
									Message message = new Message();
									message.what	=	0;
									message.obj		= 	position;
									handler.sendMessage(message);
									player.start();
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											Message m = new Message();
											m.what = 2;
											m.obj	=	position;
											handler.sendMessage(m);
										}
									});
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									handler.obtainMessage(2, position).sendToTarget();
								} catch (SecurityException e) {
									e.printStackTrace();
									handler.obtainMessage(2, position).sendToTarget();
								} catch (IllegalStateException e) {
									e.printStackTrace();
									handler.obtainMessage(2, position).sendToTarget();
								} catch (IOException e) {
									e.printStackTrace();
									handler.obtainMessage(2, position).sendToTarget();
								}
							} else {
								// A failed download also clears the spinner before the toast is
								// shown.
								handler.obtainMessage(2, position).sendToTarget();
								Toast.makeText(context, "网络异常，请稍后重试", 0).show();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * This Handler is built without a Looper argument, so it binds to the thread that constructs
	 * the adapter, and that is where handleMessage touches listData and the list.
	 */
	Handler handler	= new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:	//准备播放
				int position	=	(Integer) msg.obj;
				// Every case skips position -1, so a message carrying -1 changes nothing.
				if(position != -1){
					listData.get(position).put("load", "1");
					listData.get(position).put("play", "1");
					mPosition = position;
					notifyDataSetChanged();
				}
				break;
			case 1:	//加载动画
				int position1	=	(Integer) msg.obj;
				if(position1 != -1){
					listData.get(position1).put("load", "1");
					listData.get(position1).put("play", "0");
					mPosition	=	position1;
					notifyDataSetChanged();
				}
				break;
			case 2:	//播放停止
				int position2	=	(Integer) msg.obj;
				if(position2 != -1){
					listData.get(position2).put("load", "0");
					listData.get(position2).put("play", "0");
					mPosition	=	-1;
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder{
		TextView	tvWord;
		TextView	tvSymbol;
		TextView	tvNote;
		ImageView	ivSound;
		ImageView	ivMaster;
		ProgressBar	prbLoad;
	}
	
	/**
	 * 判断文件夹是否存在，存在为判断文件是否存在
	 */
	private File getMP3(String mp3) {
		// Returns the cached file, or null when the caller must download. It returns null at once
		// if the parent of the MR_MP3 folder does not exist. When the file is missing or an
		// exception occurs, it checks the folder with FileManager.getFileSize; at 20 or more it
		// calls FileManager.delSDFile("MR_MP3/", 10), then returns null.
		File target		=	null;
		File targetDir	=	new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
		if (!targetDir.getParentFile().exists()) {
			return target;
		} else {
			try {
				target	=	new File(targetDir, mp3 + ".mp3");
				if (!target.exists()) { // 文件不存在
					long dirSize	=	FileManager.getFileSize(targetDir);
					if (dirSize >= 20L) {
						FileManager.delSDFile("MR_MP3/", 10);
					}
					target	= null;
				}
			} catch (Exception e) {
				long dirSize	=	FileManager.getFileSize(targetDir);
				if (dirSize >= 20L) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				target	=	null;
			}
		}
		return target;
	}
	
	/**
	 * 播放动画
	 */
	private void playAnim(ImageView iv){
		// iv's background must be an AnimationDrawable or the cast throws; the drawable is kept in
		// anim so stopAnim can stop it.
		anim	=	(AnimationDrawable) iv.getBackground();
		anim.start();
	}
	
	/**
	 * 停止播放动画
	 */
	private void stopAnim(ImageView iv){
		// Going back to frame 0 before stopping leaves the icon on its first frame instead of
		// where it stopped.
		if(anim != null){
			anim.selectDrawable(0);  
			anim.stop();
		}
	}
	

}
