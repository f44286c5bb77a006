/*
 * Builds the header of a reading detail screen and plays its audio. setData fills teacher, title,
 * date, lyric and word lists from a string map. It also drives two MediaPlayers: one for the
 * lesson mp3, with a seek bar and a highlighted lyric line, and one for the teacher's comment
 * clip, which is downloaded and cached on external storage. Starting either player pauses the
 * other and the word adapter's audio. UI changes from callbacks go through handlerRemark, and
 * events for the owning screen go to the Handler given to the constructor as messages 3, 5 and 8.
 */
package core.view;

import activity.read.readDetail;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.ReadHanderLrcAdapter;
import core.adapter.ReadHeaderWordsAdapter;
import core.container.AllActivity;
import core.module.LoginManager;
import core.module.LrcRead;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import other.FileManager;

public class ReadHeaderLayout extends RelativeLayout{
	private ImageView bgimgIv;
	private MediaPlayer playerTeacher;
	ReadHeaderWordsAdapter adapterWords;
	private Object object;
	private View headerView;
	private AllActivity mAct;
	private RoundedImageView read_header_teacher_head;
	private TextView teacher_name_tv;
	private TextView title_time_tv;
	private ScrollViewListview lrc_list;
	/**
	 * Static, so every instance shares one parsed lyric list, and the latest setData replaces it
	 * for all of them; updateThread reads its lrcTime values.
	 */
	private static List<Map<String,String>> lrcList;
	private ReadHanderLrcAdapter adapter;
	private ScrollViewListview read_header_layout_word_list;
	private LinearLayout activity_read_readdetail_teacher_sound_ll;
	private TextView teacher_tv;
	private TextView reply_tv;
	private LinearLayout comment_bt;//回复
	private TextView comment_tv;
	private ImageView sound_ll;//老师录音
	private TextView read_header_title_tv;
	private static LrcRead mLrcRead;
	private readDetail mReadDetail;
	private LinearLayout ll_bg;
	private RelativeLayout rl3;
	private RelativeLayout rl2;
	private LinearLayout ll;
	private ImageView media_play_start;//播放按钮
	private SeekBar progress_seek;
	private TextView progress_time;
	private TextView progress_time_all;
	private RelativeLayout rl_teacher;
	private TextView activity_read_teacher_time_tv;
	private RelativeLayout re1;
	private AnimationDrawable animationDrawable;
	private Handler handler;
	private boolean isPlaying = false;
	/**
	 * Reply filter sent as the reply parameter by setRefReplay; setText sets it to 0, 1 or 2.
	 */
	private int onclick = 0;
	/**
	 * True from a tap on the teacher clip until that clip starts or fails; while true, further
	 * taps only show a "please wait" toast.
	 */
	private boolean isPlay = false;
	/**
	 * Toggled by the single_or_loop button and read only when the lesson player completes, to
	 * decide whether it restarts.
	 */
	private boolean isLoop = false;
	 /**
	  * Runs UI changes posted from playback and download callbacks on the looper of the thread
	  * that builds this view. 15 starts the playing animation, 16 the loading animation, 17
	  * shows the paused state, and 20 resets the play button.
	  */
	 Handler handlerRemark = new Handler() { 
	        public void handleMessage(Message msg) { 
	            super.handleMessage(msg); 
	            switch(msg.what){
	            case 15:
	            	setAnimPlay(sound_ll,1);
	            	break;
	            	case 16:
	            	setAnimPlay(sound_ll,2);
	            	break;
	            case 17:
	            	setAnimPause();
	            	break;
	            case 20:
	            	media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
	            	break;
	            }
	        } 
	    };
	/**
	 * Must be set through setTalkId before setRefReplay runs, or the request carries the text
	 * "null".
	 */
	String talk_id;
	/**
	 * Replaced by setData; setReplay reads ccount from this stored map.
	 */
	Map<String,String> map = new HashMap<String,String>();
	/**
	 * Lesson player created by setPlay; it stays null until a prepare succeeds, and setDestroy
	 * sets it back to null.
	 */
	private MediaPlayer player;
	/**
	 * Set by setViewPause and cleared by setResume; when true, a teacher clip that finishes
	 * downloading is prepared but not started.
	 */
	private boolean isPause = false;
	public ReadHeaderLayout(AllActivity mAct,Handler handler,String last_day) {
		super(mAct);
		this.mAct = mAct;
		this.handler = handler;
		// With attachToRoot true, inflate returns this view, so headerView.findViewById and
		// findViewById search the same tree.
		headerView = LayoutInflater.from(mAct).inflate(R.layout.read_header_layout, this,true);
		
		read_header_teacher_head = (RoundedImageView) headerView.findViewById(R.id.read_header_teacher_head);//老师头像
		teacher_name_tv = (TextView) headerView.findViewById(R.id.teacher_name_tv);//老师姓名
		title_time_tv = (TextView) headerView.findViewById(R.id.title_time_tv);//日期
		lrc_list = (ScrollViewListview) headerView.findViewById(R.id.lrc_list);//歌词list
		read_header_layout_word_list = (ScrollViewListview) headerView.findViewById(R.id.read_header_layout_word_list);//单词list
		activity_read_readdetail_teacher_sound_ll = (LinearLayout) headerView.findViewById(R.id.activity_read_readdetail_teacher_sound_ll);//老师音频
		teacher_tv = (TextView) headerView.findViewById(R.id.teacher_tv);//老师留言
		reply_tv = (TextView) headerView.findViewById(R.id.reply_tv);//回复条数
		comment_bt = (LinearLayout) headerView.findViewById(R.id.comment_bt);//回复
		comment_tv = (TextView) headerView.findViewById(R.id.comment_tv);//回复文字
		sound_ll = (ImageView) headerView.findViewById(R.id.sound_ll);//老师音频图标
		read_header_title_tv = (TextView) headerView.findViewById(R.id.read_header_title_tv);//标题
		mLrcRead = new LrcRead();
		mReadDetail = new readDetail();
		ll_bg = (LinearLayout) headerView.findViewById(R.id.ll_bg);//老师背景
		// Same lookup as headerView.findViewById, because headerView is this view.
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);//背景图
		ll = (LinearLayout) findViewById(R.id.ll);
		media_play_start = (ImageView) headerView.findViewById(R.id.media_play_start);
		progress_seek = (SeekBar) headerView.findViewById(R.id.progress_seek);
		progress_time = (TextView) headerView.findViewById(R.id.progress_time);
		progress_time_all = (TextView) headerView.findViewById(R.id.progress_time_all);
		rl_teacher = (RelativeLayout) headerView.findViewById(R.id.rl_teacher);
		activity_read_teacher_time_tv = (TextView) headerView.findViewById(R.id.activity_read_teacher_time_tv);
		re1 = (RelativeLayout) headerView.findViewById(R.id.re1);
		final ImageView single_or_loop = (ImageView) headerView.findViewById(R.id.single_or_loop);
		// The toggle only changes the icon and the flag; the current playback is not touched until
		// the lesson player completes.
		single_or_loop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLoop) {
					single_or_loop.setImageResource(R.drawable.play_single);
					isLoop = false;
				}else {
					single_or_loop.setImageResource(R.drawable.play_loop);
					isLoop = true;
				}
				// Duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(mAct, isLoop?"循环播放":"单曲播放", 0).show();
			}
		});
	}

	/**
	 * Shows the stored ccount plus one, e.g. "4" becomes "回复5". The map is not updated, so a
	 * second call also shows 5. A missing or non-numeric ccount throws NumberFormatException.
	 */
	public void setReplay() {
		reply_tv.setText("回复"+(Integer.parseInt(map.get("ccount"))+1));
	}
	
	/**
	 * Reads ccount from the passed map, not the stored one, and changes nothing else.
	 */
	public void setTeacher(Map<String,String> map) {
		reply_tv.setText("回复"+(Integer.parseInt(map.get("ccount"))));
	}
	
	
	/**
	 * A value outside 0 to 2 keeps the previous filter and label, but the count is still refreshed
	 * with that filter.
	 */
	public void setText(int reply) {
		if (0==reply) {
			onclick = reply;
			comment_tv.setText("全部跟读");
		}else if (1==reply) {
			onclick = reply;
			comment_tv.setText("老师点评");
		}else if (2==reply) {
			onclick = reply;
			comment_tv.setText("我的跟读");
		}
		setRefReplay();
	}
	
	//设置老师音频图片暂停状态
		private void setAnimPause(){
			sound_ll.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}
		//设置老师音频图片播放状态
		private void setAnimPlay(ImageView iv,int level){
			if (level==1) {
				iv.setBackgroundResource(R.drawable.read_sound_play);
				animationDrawable = (AnimationDrawable) iv.getBackground();
				animationDrawable.start();
			}else if (level==2) {
				iv.setBackgroundResource(R.drawable.read_load);
				animationDrawable = (AnimationDrawable) iv.getBackground();
				animationDrawable.start();
			}
		}
	
			/**
			 * Order matters: the lyric adapter is created before setWordsList, which calls
			 * adapter.notifyDataSetChanged and would fail on a first call if adapter were still
			 * null.
			 */
			public void setData(Map<String, String> map,File mp3File,File lrcFile) {
				this.map = map;
				
				// The first Read loads the file into mLrcRead, getLrcList gives the timed entries
				// updateThread uses, and the second Read overload builds the list shown in
				// lrc_list.
				mLrcRead.Read(lrcFile);
				lrcList = mLrcRead.getLrcList();
				list  = mLrcRead.Read(lrcList);
				// Lyrics are sent for the bar text only when at least one line was parsed.
				if (list.size()>0) {
					doSendTextToBarReply(list);
				}
				adapter = new ReadHanderLrcAdapter(mAct, list);
				lrc_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				teacher_name_tv.setText(map.get("teacher_name"));//老师姓名
				read_header_title_tv.setText(map.get("title"));//标题
				title_time_tv.setText(map.get("day"));//时间
				setWordsList(map);
				setTitleBg(map.get("style"));
				String summary = map.get("summary");
				String summary_mp3 = map.get("summary_mp3");
				setBgImg(map.get("bgimg"));
				// The four branches compare against the literal text "null"; both keys must be
				// present, since a missing key makes summary or summary_mp3 null and equals
				// throws. With neither text nor audio, rl3 and ll are hidden.
				if (summary.equals("null")&&summary_mp3.equals("null")) {
					rl3.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
				}else if (!summary.equals("null")&&summary_mp3.equals("null")) {//有文字无音频
					teacher_tv.setVisibility(View.VISIBLE);
					teacher_tv.setText(summary);
					activity_read_readdetail_teacher_sound_ll.setVisibility(View.GONE);
				}else if (summary.equals("null")&&!summary_mp3.equals("null")) {//有音频无文字
					activity_read_readdetail_teacher_sound_ll.setVisibility(View.VISIBLE);
					teacher_tv.setVisibility(View.GONE);
				}else if (!summary.equals("null")&&!summary_mp3.equals("null")) {//都有
					teacher_tv.setVisibility(View.VISIBLE);
					teacher_tv.setText(summary);
					activity_read_readdetail_teacher_sound_ll.setVisibility(View.VISIBLE);
				}
				reply_tv.setText("回复"+map.get("ccount"));//回复条数
				activity_read_teacher_time_tv.setText(map.get("summary_mp3_time")+"''");//老师音频时间
				// The third argument receives summary_mp3_time and the fourth summary_mp3_size;
				// downloadMp3 compares the cached file's length with that fourth value.
				setTeacherLis(summary_mp3,sound_ll,map.get("summary_mp3_time"),map.get("summary_mp3_size"));
				setImg(map.get("teacher_avatar"));//老师头像
				
			// Preparing now shows the total time and seek bar range before the first tap.
			// setListener keeps mp3File so it can rebuild the player if it is null.
			setPlay(mp3File);
			setListener(mp3File);
			comment_bt.setOnClickListener(new OnClickListener() {//回复
				
				@Override
				public void onClick(View v) {
					// A tap on the reply button is forwarded to the owner as message 8.
					Message msg = handler.obtainMessage();
					msg.what = 8;
					handler.sendMessage(msg);
				}
			});
			}
		/**
		 * Style 1 to 9 pick a header background; any other number falls back to bglist.
		 * Non-numeric text throws NumberFormatException.
		 */
		private void setTitleBg(String style) {
			switch (Integer.parseInt(style)) {
			case 1:
				rl2.setBackgroundResource(R.drawable.bglist);
				break;
			case 2:
				rl2.setBackgroundResource(R.drawable.bg_2);
				break;
			case 3:
				rl2.setBackgroundResource(R.drawable.bg_3);
				break;
			case 4:
				rl2.setBackgroundResource(R.drawable.bg_4);
				break;
			case 5:
				rl2.setBackgroundResource(R.drawable.bg_5);
				break;
			case 6:
				rl2.setBackgroundResource(R.drawable.bg_6);
				break;
			case 7:
				rl2.setBackgroundResource(R.drawable.bg_7);
				break;
			case 8:
				rl2.setBackgroundResource(R.drawable.bg_8);
				break;
			case 9:
				rl2.setBackgroundResource(R.drawable.bg_9);
				break;
			default:
				rl2.setBackgroundResource(R.drawable.bglist);
				break;
			}
		}

		private void setBgImg(String url) {
			
		}

		/**
		 * Parses the words JSON into row maps; the adapter gets the owner's handler so its rows
		 * can send messages there.
		 */
		private void setWordsList(Map<String, String> map) {
			String words = map.get("words");
			List<Map<String,String>> listWord = StringManager.getListMapByJson(words);
			adapterWords = new ReadHeaderWordsAdapter(listWord, mAct,handler);
			read_header_layout_word_list.setAdapter(adapterWords);
			adapter.notifyDataSetChanged();
		}
		
		public void setTalkId(String talk_id) {
		this.talk_id = talk_id;
		}
		
		
		
		/**
		 * Posts talk_id, the reply filter and the user's auth code. On success it takes the first
		 * object of the reply, and when its code is 200 it parses msg as JSON and shows the first
		 * count, e.g. count "7" shows "回复7". Other codes leave the label unchanged.
		 */
		public void setRefReplay() {
			String param = "talk_id="+talk_id+"&reply="+onclick+"&auth="+LoginManager.userInfo.get("auth_code");
			ReqInternet.doPost("https://api.example/nce4talk/ccount", param, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// In every ReqInternet callback in this class, a flag above 1 is treated as a
					// successful load.
					if (flag>1) {
						Map<String, String> map2 = StringManager.getListMapByJson(returnObj).get(0);
						if (200 == Integer.parseInt(map2.get("code"))) {
							String count = StringManager.getListMapByJson(map2.get("msg")).get(0).get("count");
							reply_tv.setText("回复"+count);
						}
					}
				}
			});
		}
		
		/**
		 * The isPlay guard keeps a second tap from starting a parallel download; downloadMp3
		 * clears it on every path that finishes.
		 */
		private void setTeacherLis(final String  mp3path, 	final ImageView iv,final String size,final String summary_mp3_size) {
			activity_read_readdetail_teacher_sound_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isPlay) {
						isPlay = true;
						downloadMp3(mp3path,iv,size,summary_mp3_size);
					}else {
						Toast.makeText(mAct, "正在下载，请稍后", 0).show();
					}
					
				}
			});
		};
		/**
		 * The cache key is the MD5 of the clip URL plus ".mp3" in /wytd/MR_MP3/. A cached file is
		 * used only when its size equals summary_mp3_size. Otherwise it shows the loading
		 * animation and downloads the clip again.
		 */
		private void downloadMp3(final String mp3Path,final ImageView iv,String size,String summary_mp3_size) 
		{	
			final String md5Url = StringManager.toMD5(mp3Path, false);
			File mp3 = getMP3(md5Url+".mp3");
			if (mp3 != null) {
				long length = FileManager.getFileSizeNotM(mp3.getPath());
				
				// Long.parseLong throws on "null" or non-numeric size text, so the size must be
				// set whenever a clip URL is.
				if (length != Long.parseLong(summary_mp3_size)) {
					mp3 = null;
				}
			}
			if (mp3 != null) {
				// The lesson player is paused first, so only one source plays.
				if (player != null) {
					if (player.isPlaying()) {
						player.pause();
						media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
					}
				}
				setPauseWord();
				isPlay = false;
				// An existing teacher player is toggled: started with the play animation and
				// message 3 to the owner, or paused with the static icon.
				if (playerTeacher != null) {
					if (!playerTeacher.isPlaying()) {
						playerTeacher.start();
						Message msg1 = handlerRemark.obtainMessage();
						msg1.what = 15;
						msg1.sendToTarget();
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.sendToTarget();
					}else{
						playerTeacher.pause();
						setAnimPause();
					}
				}else {
					// If prepare fails, the player is released and the cached file deleted, so the
					// next tap downloads again instead of reusing a bad file.
					playerTeacher = new MediaPlayer();
					playerTeacher.reset();
					boolean prepared = false;
					try {
						playerTeacher.setDataSource(mp3.getAbsolutePath());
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
					if (!prepared) {
						playerTeacher.release();
						playerTeacher = null;
						mp3.delete();
						Toast.makeText(mAct, "播放失败，请重试", 0).show();
						return;
					}
					playerTeacher.start();
					Message msg1 = handlerRemark.obtainMessage();
					msg1.what = 15;
					msg1.sendToTarget();
					isPlay = false;
					// The completed player is kept, so the next tap's start() plays it again from
					// the beginning.
					playerTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							setAnimPause();
							Log.i("@@@@@@@@@@@@@@@@@@", "本地播放完成回调音乐====================停止");
						}
					});
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.sendToTarget();
				}
			}else {
				
				// Message 16 shows the loading animation while the stream is fetched.
				Message msg1 = handlerRemark.obtainMessage();
				msg1.what = 16;
				msg1.sendToTarget();
      		  	
				ReqInternet.getMp3InputStream(mp3Path, new ReqInternet.InternetCallback() {
					
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							try {
								if (flag>1) {
									// Saved under the same MD5 name getMP3 checks, so the next tap
									// takes the cached branch.
									File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/"+md5Url+".mp3",(InputStream)returnObj,false);
									if (player !=null) {
								        if (player.isPlaying()) {
								                 player.pause();
								                 
								               // The button reset is posted as message 20, so
								               // handlerRemark runs it on its own looper.
								               Message msg1 = handlerRemark.obtainMessage();
								               msg1.what = 20;
								               msg1.sendToTarget();		 
								            }
								        }
								setPauseWord();
								if (playerTeacher != null) {
									if (!playerTeacher.isPlaying()) {
										playerTeacher.start();
										Message msg1 = handlerRemark.obtainMessage();
										msg1.what = 15;
										msg1.sendToTarget();
										isPlay = false;
										Message msg = handler.obtainMessage();
										msg.what = 3;
										msg.sendToTarget();
									}else{
										playerTeacher.pause();
									}
								}else {
									playerTeacher = new MediaPlayer();
									playerTeacher.reset();
									try {
										playerTeacher.setDataSource(mp3File.getAbsolutePath());
										playerTeacher.prepare();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// If the view was paused during the download, the prepared
									// player is left idle and message 17 shows the paused icon; no
									// message 3 goes to the owner.
									if (!isPause) {
										playerTeacher.start();
										Message msg1 = handlerRemark.obtainMessage();
										msg1.what = 15;
										msg1.sendToTarget();
									}else {
										handlerRemark.sendEmptyMessage(17);
									}
									// Cleared so the next tap toggles this player instead of being
									// refused.
									isPlay = false;
									playerTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											isPlay = false;
											setAnimPause();
										}
									});
									if (!isPause) {
										Message msg = handler.obtainMessage();
										msg.what = 3;
										msg.sendToTarget();
									}
								}
							}else {
								// A failed download clears the guard and shows the paused icon, so
								// the user can tap again.
								isPlay = false;
								handlerRemark.sendEmptyMessage(17);
							}
								} catch (Exception e) {
							// Any exception while saving or starting playback resets the state the
							// same way.
							e.printStackTrace();
							isPlay = false;
							handlerRemark.sendEmptyMessage(17);
							}
						}
					});
				}
			}
		
	/**
	 * Returns the cached clip only if it already exists; the lookup requires the parent /wytd
	 * directory. On a miss, when FileManager.getFileSize for the cache directory reports 20 or
	 * more, it calls delSDFile("MR_MP3/", 10) before returning null.
	 */
	private File getMP3(String mp3) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
		File saveFile = null;
		if (!file.getParentFile().exists()){
			saveFile = null;
		}else {
			try {
				saveFile = new File(file, mp3);
				if (!saveFile.exists()) {
					long mb = FileManager.getFileSize(file);
					if (mb>=20) {
						FileManager.delSDFile("MR_MP3/", 10);
					}
					saveFile = null;
				}
			} catch (Exception e) {
				long mb = FileManager.getFileSize(file);
				if (mb>=20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				saveFile = null;
			}
		}
		return saveFile;
	}
	/**
	 * Display lyric list built in setData and shown by the lyric adapter.
	 */
	List<Map<String,String>> list ;
	private ListView word_list;
	 /**
	  * 设置桌面歌词
	  * @param list 歌词集合
	  */
	private void doSendTextToBarReply(final List<Map<String, String>> list) {
		 
		 // Appends lrcEg lines in order while the total stays at 179 characters or fewer, stopping
		 // at the first line that would exceed it. For lines of 100 and 90 characters, only the
		 // first is sent, because 190 > 179. The text goes to the owner as message 5.
		 String str = "";
		 for (int i = 0; i < list.size(); i++) {
			String lrcEg = list.get(i).get("lrcEg");
			int length1 = lrcEg.length();
			int length2 = str.length();
			if ((length1+length2)>179) {
				break;
			}
			str += lrcEg;
		 }
		 Message msg =handler.obtainMessage();
		  msg.what = 5;
		  msg.obj = str;
		  msg.sendToTarget();
		   
	    }
	
	/**
	 * re1 toggles the lesson player after pausing the teacher player and the word audio. When
	 * player is null, setPlay is retried first, and the tap does nothing if it still fails.
	 */
	private void setListener(final File mp3File) {
		re1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (playerTeacher != null) {
					if (playerTeacher.isPlaying()) {
						playerTeacher.pause();
					}
				}
				setPauseWord();
				if(player != null){
					 if(!player.isPlaying()){
						 player.start();
						 // The teacher icon is reset to paused only when no teacher clip is being
						 // fetched, so a running loading animation is left alone.
						 if (!isPlay) {
							 setAnimPause();
						}
						 media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
						 // Starts the 100 ms update loop; a pause leaves the loop running, since
						 // it keeps rescheduling while player is non-null.
						 refreshHandler.post(updateThread);//启动实时更新线程
						 Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.sendToTarget();
						 }else{ 
						 player.pause();
						    media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
						 }
					 
				}else {
					setPlay(mp3File);
					if (player == null) {
						return;
					}
					player.start();
					refreshHandler.post(updateThread);//启动实时更新线程
					if (!isPlay) {
						 setAnimPause();
					}
					media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
					 Message msg = handler.obtainMessage();
                     msg.what = 3;
                     msg.sendToTarget();
				}
			}
		});
		progress_seek.setOnSeekBarChangeListener(osbc);
	}
	/**
	 * Runs updateThread on the looper of the thread that built this view.
	 */
	Handler refreshHandler = new Handler();
	/**
	 * Each tick shows the remaining time, moves the seek bar, and highlights the first lyric whose
	 * lrcTime, compared directly with the millisecond position, is at least the position. For
	 * times 0, 3000 and 6000 at position 4000, index 2 is highlighted. The adapter is notified
	 * only when the index changes.
	 */
	Runnable updateThread = new Runnable()
	{
	     public void run()
	     {     
	    	 
	    	  if(player != null){
	               //获得歌曲现在播放位置并设置成播放进度条的值
	               int currPosition = player.getCurrentPosition();
	               int duration = player.getDuration();
	               updateTextViewWithTimeFormat(progress_time,currPosition,duration,true);
	                progress_seek.setMax(duration);  //设置进度条的最大刻度为歌曲的长度
	                progress_seek.setProgress(currPosition);  //设置进度条的当前刻度值
				for (int i = 0; i < lrcList.size(); i++) {
					int lrc_time = Integer.parseInt(lrcList.get(i)
							.get("lrcTime"));
					if (currPosition <= lrc_time) {

						 if (mI != i) {
								adapter.lrcTime = i;
								mI = i;
								adapter.notifyDataSetChanged();
						 }
							break;
					} else {
							// Past the last line's time, the index moves to size, one beyond the
							// last row, but only once the highlight is already on the last row.
							if (i == lrcList.size() - 1) {
								int tt = Integer.parseInt(lrcList.get(i)
										.get("lrcTime"));
								if (currPosition < tt) {
									continue;
								} else {
									if (currPosition >= tt&&mI==i) {
										adapter.lrcTime = i+1;
										mI = i+1;
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
	               //每100毫秒更新一次位置
	           refreshHandler.postDelayed(updateThread, 100);
	    	  }
	       }
		};
		
	/**
	 * Index last sent to the lyric adapter; -1 means none, and it is reset when the lesson player
	 * completes.
	 */
	private int mI= -1;
	/**
	 * Only clears the flag; a paused player is not restarted.
	 */
	public void setResume() {
			isPause = false;	
	}
	public void setViewPause() {
		isPause = true;
	}
	/**
	 * Pauses both players with their icons and clears isPlay so the teacher clip can be tapped
	 * again.
	 */
	public void setPause() {
		Log.i("@@@@@@@@@@@@@@@@@@", "音乐====================停止");
		if (player != null) {
        if (player.isPlaying()) {
                 player.pause();
                 media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
            }
        }

		if (playerTeacher != null) {
			if (playerTeacher.isPlaying()) {
				playerTeacher.pause();
				setAnimPause();
			}
		}
		isPlay = false;
	}
	
	public void setPauseWord() {
		if (adapterWords != null) {
			adapterWords.setPause();
		}
	}
	
	/**
	 * Releases both players and the word adapter's audio; this view's players are unusable until
	 * setData or a tap on re1 recreates the lesson player.
	 */
	public void setDestroy() {
		if (player != null) {
			player.stop();
			player.release();  //把播放窗口释放掉
			player = null;
			}
		
		if (playerTeacher != null) {
			if (playerTeacher.isPlaying()) {
				playerTeacher.stop();
			}
			playerTeacher.release(); 
			playerTeacher = null;
		}
		if (adapterWords != null) {
			adapterWords.setDestroy();
		}
		isPlay = false;
	}
	/**
	 * Total lesson length in ms from setPlay; the seek bar listener uses it for the remaining-time
	 * label.
	 */
	int duration;
	/**
	 * With is_cut, shows remaining time as whole total seconds minus whole elapsed seconds, e.g.
	 * 125400 and 30900 ms give 125 - 30 = 95 s, "01:35". Otherwise it shows the total. Minutes are
	 * not capped at 59, so 3725 s shows "62:05".
	 */
	private void updateTextViewWithTimeFormat(TextView tv,int msec,int allMsec,boolean is_cut){
		if (is_cut) {
			int allSecond = allMsec/1000;//歌曲总时间长度
			int second = msec/1000;//当前播放时间
			int last = allSecond - second;
		    int mm = last / 60;         //分
		    int ss = last % 60;     //秒
		    String strTemp = String.format("%02d:%02d", mm,ss);
		    tv.setText(strTemp);	
		}else {
			int allSecond = allMsec/1000;//歌曲总时间长度
			int mm = allSecond / 60;         //分
		    int ss = allSecond % 60;     //秒
		    String strTemp = String.format("%02d:%02d", mm,ss);
		    tv.setText(strTemp);	
		}
	}
	
	/**
	 * onProgressChanged also fires for setProgress calls from updateThread, so the label follows
	 * playback; the player seeks only when the drag ends.
	 */
	SeekBar.OnSeekBarChangeListener osbc = new SeekBar.OnSeekBarChangeListener()
	    { 
	        @Override 
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	        {//进度改变时回调
	        	   updateTextViewWithTimeFormat(progress_time,progress,duration,true);
	        } 
	 
	        @Override 
	        public void onStartTrackingTouch(SeekBar seekBar) 
	        {
	     
	        } 
	 
	        @Override 
	        public void onStopTrackingTouch(SeekBar seekBar) 
	        {//结束触摸时回调
	           int iseekPos = seekBar.getProgress();//获取拖动的进度条的时间轴，同时跳到该时间轴进行播放
	            if (player != null) {
	            	player.seekTo(iseekPos);
	            }
	        } 
	    };
	
	/**
	 * Prepares synchronously and shows the total time and seek range. If prepare fails, the player
	 * is released and left null. A null mp3File leaves any existing player as it is.
	 */
	private void setPlay(final File mp3File) {
		boolean prepared = false;
		if (mp3File != null) {
			player = new MediaPlayer();
			player.reset();

			try {
				player.setDataSource(mp3File.getAbsolutePath());
				player.prepare();
				prepared = true;
				//获得歌曲现在播放位置并设置成播放进度条的值
	             int currPosition = player.getCurrentPosition();
	             duration = player.getDuration();
	             updateTextViewWithTimeFormat(progress_time,currPosition,duration,false);
	              progress_seek.setMax(duration);  //设置进度条的最大刻度为歌曲的长度
	              progress_seek.setProgress(currPosition);  //设置进度条的当前刻度值
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!prepared) {
				player.release();
				player = null;
			}
		}
		if (!prepared) {
			return;
		}
		 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After completion the player is reset and re-prepared on the same file, so it
				// stays ready at position 0 for the next tap.
				player.reset();
				try {
					player.setDataSource(mp3File.getAbsolutePath());
					player.prepare();
					media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
					// Resetting the index makes the next tick recompute the highlight from the
					// first line.
					mI = -1;
					if (isLoop) {
						//获得歌曲现在播放位置并设置成播放进度条的值
			             int currPosition = player.getCurrentPosition();
			             int duration = player.getDuration();
			             updateTextViewWithTimeFormat(progress_time,currPosition,duration,false);
			              progress_seek.setMax(duration);  //设置进度条的最大刻度为歌曲的长度
			              progress_seek.setProgress(currPosition);  //设置进度条的当前刻度值
			              player.start();
			              media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
					}else {
						//获得歌曲现在播放位置并设置成播放进度条的值
			             int currPosition = player.getCurrentPosition();
			             int duration = player.getDuration();
			             updateTextViewWithTimeFormat(progress_time,currPosition,duration,false);
			              progress_seek.setMax(duration);  //设置进度条的最大刻度为歌曲的长度
			              progress_seek.setProgress(currPosition);  //设置进度条的当前刻度值
			              // Without looping, the highlight is cleared and the update loop removed
			              // until the next start.
			              adapter.lrcTime = -1;
			              adapter.notifyDataSetChanged();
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
		});
	}
	// 代码刷新图片
	public void setImg(String url) {
		// A successful load (flag above 1) puts the returned Bitmap into the round avatar view; on
		// failure the view is left unchanged.
		ReqInternet.loadImageFromUrl(url, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					read_header_teacher_head.setImageBitmap((Bitmap) returnObj);

				}
			}
		}, "long");
	}
	}
