/*
 * Binds a list of comment rows, each a string map, into rows with an avatar, level and medal
 * badges, a praise count, text or a voice clip, and a nested list of replies. Voice clips are
 * looked up in an MD5-named cache folder on external storage and downloaded through ReqInternet
 * when absent. They are played by the single player field, which the main rows and every reply
 * list share. Play state lives in the row maps themselves (playQuan/play for comments, quanPlay
 * for replies) and in the indices mPosition, bigPosition and smallPosition, so starting any clip
 * first clears whichever one was active. Each state change ends in notifyDataSetChanged to redraw
 * the icons, and download and completion callbacks report back through playHandler or a reply
 * adapter's smallPlayHandler. setPause stops the active clip, and setDestroy releases the player
 * and drops queued messages.
 */
package activity.collect.adapter;

import activity.read.ReadeDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.ReqInternet.InternetCallback;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import other.FileManager;

public class ReadCollectAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private MediaPlayer player;
	private AnimationDrawable animationDrawable;
	private Handler handler;
	private ArrayList<Map<String, String>> listAdvice;
	/**
	 * When equal to "1", getView hides each row's reply icon and pins the praise count to the
	 * right edge.
	 */
	private String last_day;
	/**
	 * Index in list of the comment whose clip is loading or playing, or -1 when there is none.
	 * Download callbacks compare it with their own row to decide whether to still play.
	 */
	private int mPosition = -1;
	/**
	 * Comment id, not a list index, whose reply list holds the active reply clip, or "-1"; it is
	 * used as a key into adv and adapterMap.
	 */
	private String bigPosition = "-1";
	/**
	 * Index of the active reply inside that comment's reply list, or -1.
	 */
	private int smallPosition = -1;

	/**
	 * mHandler belongs to the owning screen; this adapter only sends it messages (what 2 with a
	 * reply target, what 4 before a clip starts). The list reference is kept as is, so play-state
	 * edits land in the caller's maps.
	 */
	public ReadCollectAdapter(Context context, List<Map<String, String>> list, Handler mHandler, String last_day) {
		this.context = context;
		this.list = list;
		this.handler = mHandler;
		this.last_day = last_day;
	}

	int width;
	// 音频播放处理
	Handler playHandler = new Handler() {
		// Applies play-state changes from download and completion callbacks: 0 marks a row as
		// playing, 1 (finished) and 2 (download failed) return a row to idle, 3 idles whichever
		// row mPosition names, and 5 only redraws. The handler is created without an explicit
		// Looper, so it runs on the thread that builds the adapter.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// msg.obj carries the row index as a boxed Integer; -1 means no row and is
				// ignored.
				int loadedPosition = (Integer) msg.obj;
				if (loadedPosition != -1) {
					list.get(loadedPosition).put("play", "1");
					notifyDataSetChanged();
				}
				break;
			case 1:
				int donePosition = (Integer) msg.obj;
				if (donePosition != -1) {
					list.get(donePosition).put("playQuan", "0");
					list.get(donePosition).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			case 2:
				int failedPosition = (Integer) msg.obj;
				if (failedPosition != -1) {
					list.get(failedPosition).put("playQuan", "0");
					list.get(failedPosition).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			// Sent when a reply clip starts, so the main-row clip loses its animation before the
			// reply takes over the shared player.
			case 3:
				if (mPosition != -1) {
					list.get(mPosition).put("playQuan", "0");
					list.get(mPosition).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			case 5:
				notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public int getCount() {
		return list.size() != 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; recycled rows reuse the ViewHolder
		// stored in the tag, so every view state below must be set on each call or the previous
		// row's state shows through.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.readcollect_adapter, null);
			holder.read_detail_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.read_detail_head_item_iv);
			holder.read_detail_study_name_item_tv = (TextView) convertView.findViewById(R.id.read_detail_study_name_item_tv);
			holder.read_detail_time_tv = (TextView) convertView.findViewById(R.id.read_detail_time_tv);
			holder.readdetail_comment_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_comment_item_iv);
			holder.readdetail_Praise_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_Praise_item_iv);
			holder.readdetail_score_item_tv = (TextView) convertView.findViewById(R.id.readdetail_score_item_tv);
			holder.readdetail_praise_item_tv = (TextView) convertView.findViewById(R.id.readdetail_praise_item_tv);
			holder.readdetail_adapter_item_lv = (ScrollViewListview) convertView.findViewById(R.id.readdetail_adapter_item_lv);
			holder.readdetail_adapter_item_teacher_correct_rl = (RelativeLayout) convertView.findViewById(R.id.readdetail_adapter_item_teacher_correct_rl);
			holder.readdetail_adapter_item_sound_ll = (LinearLayout) convertView.findViewById(R.id.readdetail_adapter_item_sound_ll);// 录音
			holder.readdetail_adapter_item_sound_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_sound_tv);
			holder.readdetail_adapter_item_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_tv);
			holder.andWhouse_tv = (TextView) convertView.findViewById(R.id.andWhouse_tv);
			holder.readdetail_adapter_item_sound_iv = (ImageView) convertView.findViewById(R.id.readdetail_adapter_item_sound_iv);
			holder.student_lv_list = (ImageView) convertView.findViewById(R.id.student_lv_list);
			holder.student_medal_list = (ImageView) convertView.findViewById(R.id.student_medal_list);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);

		// Each row map must hold playQuan and play as integer text, or parseInt throws. playQuan 0
		// shows the still speaker icon; playQuan 1 with play 0 runs the loading animation, and
		// with play 1 the playing animation.
		int playQuan = Integer.parseInt(map.get("playQuan"));
		int play = Integer.parseInt(map.get("play"));
		switch (playQuan) {
		case 0:
			holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
			break;
		case 1:
			switch (play) {
			case 0:
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_load);
				AnimationDrawable aDrawable = (AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground();
				aDrawable.start();
				break;
			case 1:
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_sound_play_a);
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground();
				animationDrawable.start();
				break;
			}
			break;
		}
		
		// The level and reward_id badges appear only when their key is present; the setters below
		// choose the picture.
		if(map.containsKey("level")){//等级
			holder.student_lv_list.setVisibility(View.VISIBLE);
			setStudentLv(holder.student_lv_list,map.get("level"));
		}else{
			holder.student_lv_list.setVisibility(View.GONE);
		}

		if(map.containsKey("reward_id")){//奖杯等级
			holder.student_medal_list.setVisibility(View.VISIBLE);
			setStudentMedal(holder.student_medal_list,map.get("reward_id"));
		}else{
			holder.student_medal_list.setVisibility(View.GONE);
		}
		
		
		// 处理音频（老师、学生）
		final String mp3 = map.get("mp3");
		// The click listener captures playQuan and play as they are now, so a tap acts on the
		// state from the last bind. Each state change calls notifyDataSetChanged, which rebinds
		// the row and installs a listener with the new values.
		setOnMediaPlay(mp3, holder.readdetail_adapter_item_sound_ll, position, playQuan, play);

		// 处理文字播报
		holder.readdetail_score_item_tv.setVisibility(View.GONE);
		// A row counts as having audio unless mp3 is null, empty or the literal text "null"; then
		// the voice bar is shown and, with an at key, the mention label.
		if (!"null".equals(mp3) && !"".equals(mp3) && mp3 != null) {
			holder.readdetail_adapter_item_tv.setVisibility(View.GONE);
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
			holder.andWhouse_tv.setVisibility(View.VISIBLE);
			if(map.containsKey("at")){
				holder.andWhouse_tv.setVisibility(View.VISIBLE);
				holder.andWhouse_tv.setText("@" + map.get("at"));
				holder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
			}else{
				holder.andWhouse_tv.setVisibility(View.GONE);
			}
		} else {
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
		}
		// The text line is bound for every row; with an at key the mention is prefixed, so at=Tom
		// and text=Hi show "@Tom" and "Hi" on two lines.
		holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
		if(map.containsKey("at")){
			holder.readdetail_adapter_item_tv.setText("@" + map.get("at") + "\n" + map.get("text"));
		}else{
			holder.readdetail_adapter_item_tv.setText(map.get("text"));
		}
		holder.andWhouse_tv.setVisibility(View.GONE);
		
		// On last_day "1" the reply icon is hidden and the praise count is aligned to the parent's
		// right edge instead.
		if ("1".equals(last_day)) {// 去掉回复标签
			holder.readdetail_comment_item_iv.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.readdetail_praise_item_tv.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		// 数据绑定
		holder.read_detail_study_name_item_tv.setText(map.get("username"));
	
		holder.read_detail_time_tv.setText(map.get("created"));// 时间
		holder.readdetail_praise_item_tv.setText(map.get("pcount"));// 赞数
		// The praise icon is reset first so a recycled view never keeps another row's liked state;
		// if praised is missing or not a number, parseInt throws and the catch leaves this
		// default.
		holder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_nm);
		try {
			int int_praised = Integer.parseInt(map.get("praised"));
			if (int_praised == 0) {
				holder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_nm);
			} else {
				holder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
			}
		} catch (Exception e) {
		}

		// The duration is shown followed by two apostrophes, so "12" becomes 12''.
		holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time") + "''");// 时长
		setClickPraise(holder.readdetail_Praise_item_iv, map.get("id"), holder.readdetail_praise_item_tv, map.get("pcount"), position);
        setViewImage(holder.read_detail_head_item_iv, map.get("avatar"));
		// Reply lists are parsed from the advice JSON once per comment id and cached in adv and
		// adapterMap. Later binds reuse the same map objects, so reply play flags (quanPlay)
		// survive rebinding. Removing an id from adv makes the next bind parse fresh maps without
		// flags, which is how reply animations get cleared.
		if (map.containsKey("advice")) {
			holder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.VISIBLE);
			String advice = map.get("advice");
			String id = map.get("id");
			if (!adv.containsKey(map.get("id"))) {
				ArrayList<Map<String, String>> listAdvice = StringManager.getListMapByJson(advice);
				Adapter adapter = new Adapter(listAdvice, id);
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adv.put(id, listAdvice);
				adapterMap.put(id, adapter);
			} else {
				// Reattaches the adapter kept for this id, refreshing its list and id from the
				// caches before attaching it to this row's list view.
				ArrayList<Map<String, String>> listAdvice = (ArrayList<Map<String, String>>) adv.get(id);
				Adapter adapter = adapterMap.get(id);
				adapter.list = listAdvice;
				adapter.mBigPositon = id;
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
			}
		} else {
			holder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.GONE);
		}

			// Padding grows with the clip length, so longer clips get a wider voice bar.
			setViewSize(map.get("mp3_time"), holder.readdetail_adapter_item_sound_ll);// 动态长度
 
		setReply(holder.readdetail_comment_item_iv, map.get("user_id"), map.get("username"), map.get("id"));// 回复
			

		return convertView;
	}
	/**
	 * reward_id 0 hides the medal even though getView just made it visible. 1 and any unknown
	 * number use the first medal picture, and 2 and 3 have their own. Non-numeric text makes
	 * parseInt throw, and tapping the medal opens ReadeDetail with no extras.
	 */
	private void setStudentMedal(ImageView student_medal_list,String reward_id) {
		int medal = Integer.parseInt(reward_id);
		switch (medal) {
		case 0:
			student_medal_list.setVisibility(View.GONE);
			break;
		case 1:
			student_medal_list.setImageResource(R.drawable.lmedal1);
			break;
		case 2:
			student_medal_list.setImageResource(R.drawable.medal2);
			break;
		case 3:
			student_medal_list.setImageResource(R.drawable.medal3);
			break;
			default:
				student_medal_list.setImageResource(R.drawable.lmedal1);
				break;
		}
		student_medal_list.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,ReadeDetail.class);
				context.startActivity(i);
			}
		});
	}

	/**
	 * An empty level or the text "null" counts as level 1. Levels 1 to 6 map to six badges, and
	 * any other number falls back to the level 1 badge, so "9" shows the newhand badge.
	 */
	private void setStudentLv(ImageView student_lv_list,String level) {
		int lv = Integer.parseInt("".equals(level)||"null".equals(level)?"1":level);
		switch (lv) {
		case 1:
			student_lv_list.setImageResource(R.drawable.student_lv_newhand);
			break;
		case 2:
			student_lv_list.setImageResource(R.drawable.student_lv_headman);
			break;
		case 3:
			student_lv_list.setImageResource(R.drawable.student_lv_studies);
			break;
		case 4:
			student_lv_list.setImageResource(R.drawable.student_lv_monitor);
			break;
		case 5:
			student_lv_list.setImageResource(R.drawable.student_lv_assistant);
			break;
		case 6:
			student_lv_list.setImageResource(R.drawable.student_lv_teacher);
			break;
			default:
				student_lv_list.setImageResource(R.drawable.student_lv_newhand);
				break;
		}
	}

	/**
	 * Installs the voice-bar tap handler for one row. With playQuan 0 a tap starts this row, first
	 * idling the previously active row; if mPosition already names this row, the tap instead idles
	 * it and stops the player. With playQuan 1 a tap idles the row and stops the player.
	 */
	private void setOnMediaPlay(final String mp3Url, LinearLayout readdetail_adapter_item_sound_ll, final int position, final int playQuan, final int play) {

		readdetail_adapter_item_sound_ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switch (playQuan) {
				case 0:
					if (mPosition != -1) {
						if (mPosition == position) {
							list.get(position).put("playQuan", "0");
							list.get(position).put("play", "0");
							notifyDataSetChanged();
							if (player != null && player.isPlaying()) {
								player.stop();
							}
						} else {
							list.get(mPosition).put("playQuan", "0");
							list.get(mPosition).put("play", "0");
							// The new row is marked loading (playQuan 1 with play still 0) before
							// playback, so the loading animation shows while the file is fetched.
							list.get(position).put("playQuan", "1");
							mPosition = position;
							// Dropping the active reply list from adv makes the next bind rebuild
							// it without flags, so no reply keeps animating once the main clip
							// takes the player.
							if (!"-1".equals(bigPosition)) {
								if (adv.containsKey(bigPosition)) {
									adv.remove("" + bigPosition);
									bigPosition = "-1";
								}
							}
							notifyDataSetChanged();
							handler.sendEmptyMessage(4);
							if (player != null && player.isPlaying()) {
								player.stop();
							}
							MediaPlayer(mp3Url, position);
						}
					} else {
						list.get(position).put("playQuan", "1");
						mPosition = position;
						if (!"-1".equals(bigPosition)) {
							if (adv.containsKey(bigPosition)) {
								adv.remove(bigPosition);
								bigPosition = "-1";
							}
						}
						notifyDataSetChanged();
						handler.sendEmptyMessage(4);
						MediaPlayer(mp3Url, position);
					}
					break;
				case 1:
					list.get(position).put("playQuan", "0");
					list.get(position).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
					if (player != null && player.isPlaying()) {
						player.stop();
					}
					break;
				}
			}

			// Plays mp3Url for row position. The cache file name is the MD5 of the URL plus .mp3,
			// the same name used when a download is saved, so a second tap on the same clip plays
			// from disk. reset() returns the reused player to its idle state, which setDataSource
			// requires after an earlier clip.
			private void MediaPlayer(String mp3Url, final int position) {
				 
				final String md5Url = StringManager.toMD5(mp3Url, false);
				File mp3 = getMP3(md5Url + ".mp3");
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.sendToTarget();
				if (player == null) {
					player = new MediaPlayer();
				}
				if (mp3 != null) {
					// A cached file starts at once, so the row goes straight to the playing
					// animation.
					list.get(position).put("play", "1");
					notifyDataSetChanged();
					player.reset();
					try {
						player.setDataSource(mp3.getAbsolutePath());
						player.prepare();
						player.start();
						player.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								list.get(position).put("playQuan", "0");
								list.get(position).put("play", "0");
								mPosition = -1;
								notifyDataSetChanged();
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// Only an IOException from an unreadable file idles the row; the other
						// caught exceptions are logged and the row keeps its current icon.
						list.get(position).put("playQuan", "0");
						list.get(position).put("play", "0");
						mPosition = -1;
						notifyDataSetChanged();
					}
				} else {
					// When the clip is not cached, its stream is downloaded, saved under the MD5
					// name and then played. A flag above 1 counts as success; any other flag posts
					// message 2 to idle the row and shows a toast.
					ReqInternet.getMp3InputStream(mp3Url, new InternetCallback() {
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							if (flag > 1) {
								File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3",
										(InputStream) returnObj, false);
								// mPosition not at this row means the row was stopped, reset or
								// replaced while downloading. In that case the file is saved but not played.
								if (mPosition == position) {
									player.reset();
									try {
										player.setDataSource(mp3File.getAbsolutePath());
										player.prepare();
										player.start();
										// Row updates from this callback go through playHandler
										// rather than editing the list directly.
										Message msg = playHandler.obtainMessage();
										msg.what = 0;
										msg.obj = position;
										msg.sendToTarget();
										player.setOnCompletionListener(new OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												Message msg = playHandler.obtainMessage();
												msg.what = 1;
												msg.obj = position;
												msg.sendToTarget();
											}
										});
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
							} else {
								Message msg = playHandler.obtainMessage();
								msg.what = 2;
								msg.obj = position;
								msg.sendToTarget();
								Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}

		});
	}

	// 设置颜色
	private void setBgScore(TextView tv, String score) {
		// Colors a score text by range: 0-49, 50-69, 70-84 and 85-100 each get their own color and
		// background, so 72 gets the good style. A value outside 0-100 keeps the text but changes
		// no colors, and non-numeric text makes parseInt throw.
		int int_score = Integer.parseInt(score);
		tv.setText(score);
		if (int_score >= 0 && int_score < 50) {
			tv.setTextColor(context.getResources().getColor(R.color.very_good_morningread));
			tv.setBackgroundResource(R.drawable.very_good_morningread);
		} else if (int_score >= 50 && int_score < 70) {
			tv.setBackgroundResource(R.drawable.no_pass_morningread);
			tv.setTextColor(context.getResources().getColor(R.color.no_pass_morningread));
		} else if (int_score >= 70 && int_score < 85) {
			tv.setTextColor(context.getResources().getColor(R.color.good_morningread));
			tv.setBackgroundResource(R.drawable.good_morningread);
		} else if (int_score >= 85 && int_score <= 100) {
			tv.setBackgroundResource(R.drawable.pass_morningread);
			tv.setTextColor(context.getResources().getColor(R.color.pass_morningread));
		}

	}


	private Object getRescouse() {
		return null;
	}

	// 回复函数
	private void setReply(ImageView iv, final String user_id, final String username, final String comment_id) {
		// A tap sends the owning screen message 2 carrying a new map of username and comment_id.
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				final Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("comment_id", comment_id);
				msg.what = 2;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		});
	}

	// 点赞处理
	private void setClickPraise(final ImageView iv, final String id, final TextView tv, final String pcount, final int position) {
		// Each tap posts the user's auth_code from LoginManager and the comment id to the praise
		// endpoint. Success needs a flag above 1 and code 200 in the first JSON object; then the
		// icon animates, praised becomes 1 and pcount becomes the bound count plus one. Any other
		// code shows the response's msg, and a failed request shows returnObj as text.
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&comment_id=" + id;// 参数
				ReqInternet.doPost("https://napi.example/nce4act/praise", param, new InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							Map<String, String> map = StringManager.getListMapByJson(returnObj).get(0);
							if (200 == Integer.parseInt(map.get("code"))) {
								Animation animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
								iv.startAnimation(animation);
								iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
								list.get(position).put("praised", "1");
								// pcount is the value captured at bind time, so "7" becomes "8";
								// the rebind from notifyDataSetChanged then installs a listener
								// holding the new count.
								list.get(position).put("pcount", (Integer.parseInt(pcount) + 1) + "");
								notifyDataSetChanged();
							} else {
								Tools.showToast(context, map.get("msg"));
							}
						} else {
							Tools.showToast(context, returnObj.toString());
						}

					}
				});
			}
		});
	}

	/**
	 * 处理头像图片
	 */
	private void setViewImage(ImageView v, String value) {
		// Only values starting with http are loaded, and a null value makes indexOf throw. The tag
		// records the URL this view asked for, so rebinding the same avatar skips a second
		// request, and getCallback can drop a bitmap that arrives after the view was recycled for
		// another URL.
		if (value.indexOf("http") == 0 && (v.getTag() == null || !v.getTag().equals(value))) {// 对于网络图片需要异步下载
			v.setScaleType(ScaleType.CENTER_CROP);
			v.setTag(value);
			ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
		}
	}

	/**
	 * 头像回调
	 */
	public InternetCallback getCallback(final ImageView v) {
		return new InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// The bitmap is set only on success (flag above 1) and only if the view's tag
				// still equals the loaded URL.
				if (flag > 1) {
					ImageView img = null;
					if (v.getTag().equals(url))
						img = v;
					if (img != null && returnObj != null) {// 下载图片成功的回调
						v.setImageBitmap((Bitmap) returnObj);
					}
				}
			}
		};
	}

	// 老师音频
	public void setTeacherViewSize(String time, LinearLayout layout) {
		// Mirror of setViewSize with the extra space on the left. Time is capped at 120; 2 or less
		// gives left 0 and right 15 px. From 3 to 10 the left padding is (time-2)*5 dp, so 6 gives
		// 20 dp. From 11 to 120 it is five times (8 + time/10) dp, so 45 gives 5 * dp2px(12).
		int dpValue;
		int ints = Integer.parseInt(time);
		if (ints > 120) {
			ints = 120;
		}

		if (2 >= ints) {
			layout.setPadding(0, 0, 15, 0);
		} else if (ints > 2 && ints <= 10) {
			dpValue = (int) ((ints - 2) * 5);
			int dp2px = Tools.dp2px(context, dpValue);
			layout.setPadding(dp2px, 0, 10, 0);
		} else if (ints > 10 && ints <= 120) {
			int floor = (int) Math.floor(ints / 10);
			dpValue = 8 + floor;
			int dp2px = Tools.dp2px(context, dpValue);
			layout.setPadding(dp2px * 5, 0, 15, 0);
		}
	}

	// 处理录音宽度
	public void setViewSize(String time, LinearLayout layout) {
		// Widens a voice bar by right padding that grows with the clip length, given as integer
		// text (non-numeric text throws). Values above 120 are capped, and 2 or less gives only 15
		// px on the left. From 3 to 10 the right padding is (time-2)*5 dp, so 6 gives 20 dp. From
		// 11 to 120 it is five times (8 + time/10) dp with integer division, so 45 gives 5 *
		// dp2px(12). The fixed 10 and 15 are raw pixels.
		int dpValue;
		int ints = Integer.parseInt(time);
		if (ints > 120) {
			ints = 120;
		}

		if (2 >= ints) {
			layout.setPadding(15, 0, 0, 0);
		} else if (ints > 2 && ints <= 10) {
			dpValue = (int) ((ints - 2) * 5);
			int dp2px = Tools.dp2px(context, dpValue);
			layout.setPadding(10, 0, dp2px, 0);
		} else if (ints > 10 && ints <= 120) {
			int floor = (int) Math.floor(ints / 10);
			dpValue = 8 + floor;
			int dp2px = Tools.dp2px(context, dpValue);
			layout.setPadding(15, 0, dp2px * 5, 0);
		}
	}

	// 获取MP3文件
	private File getMP3(String mp3) {
		// Looks for the MD5-named file in the MR_MP3 folder on external storage, returning null
		// when the folder's parent does not exist so callers download instead. On a miss or any
		// exception it reads the folder size with FileManager.getFileSize. At 20 or more it calls
		// FileManager.delSDFile on the folder before returning null. A hit returns the file with
		// no size check.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
		if (!file.getParentFile().exists()) {
			return null;
		}
		try {
			File mFile = new File(file, mp3);
			if (mFile.exists()) {
				return mFile;
			} else {
				long lSize = FileManager.getFileSize(file);
				if (lSize >= 20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				return null;
			}
		} catch (Exception e) {
			long lSize = FileManager.getFileSize(file);
			if (lSize >= 20) {
				FileManager.delSDFile("MR_MP3/", 10);
			}
			return null;
		}
	}

	/**
	 * Maps a comment id to its parsed reply list. getView fills it lazily; removing an id forces
	 * the next bind to re-parse that comment's advice JSON, giving maps without quanPlay flags.
	 */
	public Map<String, List<Map<String, String>>> adv = new HashMap<String, List<Map<String, String>>>();
	/**
	 * Maps a comment id to the reply Adapter built for it, kept so rebinds reuse it and setDestroy
	 * can clear each adapter's pending messages.
	 */
	public Map<String, Adapter> adapterMap = new HashMap<String, Adapter>();

	/**
	 * Pauses the shared player and idles the active main row. An active reply is cleared only
	 * through adv: its list entry is dropped so the next bind rebuilds it without flags, and
	 * smallPosition returns to -1 while bigPosition keeps its value.
	 */
	public void setPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}

		if (mPosition != -1) {
			list.get(mPosition).put("playQuan", "0");
			list.get(mPosition).put("play", "0");
			mPosition = -1;
			notifyDataSetChanged();
		}

		if (!"-1".equals(bigPosition)) {
			if (smallPosition != -1) {
				if (adv.containsKey(bigPosition)) {
					adv.remove(bigPosition);
					smallPosition = -1;
					notifyDataSetChanged();
				}
			}
		}

	}

	// 页面销毁回收资源
	public void setDestroy() {

		// Stops, releases and nulls the shared player, so the next play call builds a new one.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}

		mPosition = -1;
		bigPosition = "-1";
		smallPosition = -1;
		// Queued messages on playHandler and each smallPlayHandler still hold row indices;
		// removing them keeps any from touching the lists after teardown.
		if (playHandler != null) {
			playHandler.removeCallbacksAndMessages(null);
		}

		if (adapterMap != null && adapterMap.size() > 0) {
			Set<Entry<String, Adapter>> entry = adapterMap.entrySet();
			Iterator<Entry<String, Adapter>> iterator = entry.iterator();
			while (iterator.hasNext()) {
				Entry<String, Adapter> next = iterator.next();
				Adapter value = next.getValue();
				if (value != null) {
					if (value.smallPlayHandler != null) {
						value.smallPlayHandler.removeCallbacksAndMessages(null);
					}
				}
			}
			adapterMap.clear();
		}

	}

	/**
	 * playState 0 starts the loading animation. playState 1 starts the playing animation, using
	 * picture set a when is_teacher is 0 and set b when it is 1. Other values leave the icon
	 * unchanged, and the started drawable is also kept in animationDrawable.
	 */
	private void setAnimPlay(ImageView iv, int playState, int is_teacher) {
		switch (playState) {
		case 0:
			iv.setBackgroundResource(R.drawable.read_load);
			animationDrawable = (AnimationDrawable) iv.getBackground();
			animationDrawable.start();
			break;
		case 1:
			switch (is_teacher) {
			case 0:
				iv.setBackgroundResource(R.drawable.read_sound_play_a);
				animationDrawable = (AnimationDrawable) iv.getBackground();
				animationDrawable.start();
				break;
			case 1:
				iv.setBackgroundResource(R.drawable.read_sound_play_b);
				animationDrawable = (AnimationDrawable) iv.getBackground();
				animationDrawable.start();
				break;
			}
			break;
		}
	}

	private void setAnimPause() {
	}

	/**
	 * Adapter for one comment's reply list, tagged with that comment's id in mBigPositon. It
	 * shares the outer player, bigPosition and smallPosition, so a single clip, from a reply or a
	 * main row, plays at a time. A reply's quanPlay key drives its icon: absent means idle, "0"
	 * loading and "1" playing.
	 */
	class Adapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;

		private String mBigPositon;

		public Adapter(ArrayList<Map<String, String>> listAdvice, String position) {
			this.list = listAdvice;
			this.mBigPositon = position;
		}

		@Override
		public int getCount() {
			return list.size() != 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.readcollect_adapter_item_adapter, null);
				holder = new Holder();
				holder.advice_time_tv = (TextView) convertView.findViewById(R.id.advice_time_tv);
				holder.advice_name_item_tv = (TextView) convertView.findViewById(R.id.advice_name_item_tv);
				holder.sound_tv = (TextView) convertView.findViewById(R.id.sound_tv);
				holder.advice_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.advice_head_item_iv);
				holder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
				holder.tail_item_tv = (TextView) convertView.findViewById(R.id.tail_item_tv);
				holder.sound_iv = (ImageView) convertView.findViewById(R.id.sound_iv);
				// 学生回复内容
				holder.reply_by_teacher = (RelativeLayout) convertView.findViewById(R.id.reply_by_teacher);
				holder.reply_by_student = (RelativeLayout) convertView.findViewById(R.id.reply_by_student);
				holder.student_name = (TextView) convertView.findViewById(R.id.student_name);
				holder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
				holder.student_sound = (RelativeLayout) convertView.findViewById(R.id.student_sound);
				holder.student_dusound_ll = (LinearLayout) convertView.findViewById(R.id.student_dusound_ll);
				holder.student_sound_iv = (ImageView) convertView.findViewById(R.id.student_sound_iv);
				holder.student_sound_tv = (TextView) convertView.findViewById(R.id.student_sound_tv);
				holder.student_tail_item_tv = (TextView) convertView.findViewById(R.id.student_tail_item_tv);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			// 学生是0
			// 老师是1
			int is_teacher = 0;

			// A present quanPlay flag selects the loading or playing animation; with no flag the
			// still icon is set, so a recycled view never keeps a running animation from another
			// reply.
			if (map.containsKey("quanPlay")) {
				switch (Integer.parseInt(map.get("quanPlay"))) {
				case 0:
					switch (is_teacher) {
					case 0:
						setAnimPlay(holder.student_sound_iv, 0, is_teacher);
						break;
					case 1:
						setAnimPlay(holder.sound_iv, 0, is_teacher);
						break;
					}
					break;
				case 1:
					switch (is_teacher) {
					case 0:
						setAnimPlay(holder.student_sound_iv, 1, is_teacher);
						break;
					case 1:
						setAnimPlay(holder.sound_iv, 1, is_teacher);
						break;
					}
					break;
				}
			} else {
				switch (is_teacher) {
				case 0:
					holder.student_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
					break;
				case 1:
					holder.sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3_b);
					break;
				}
			}
			switch (is_teacher) {
			case 0:
				holder.reply_by_teacher.setVisibility(View.GONE);
				holder.reply_by_student.setVisibility(View.VISIBLE);
				holder.student_name.setText(map.get("username"));
				holder.reply_time.setText(map.get("created"));

				final String student_mp3 = map.get("mp3");
				// A reply without audio (null, empty or "null") shows its text; otherwise it shows
				// the voice bar with its duration and a width from setViewSize.
				if ((student_mp3 == null) || ("null".equals(student_mp3)) || ("".equals(student_mp3))) {
					holder.student_dusound_ll.setVisibility(View.GONE);
					holder.student_tail_item_tv.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setText(map.get("text"));
				} else {
					holder.student_dusound_ll.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setVisibility(View.GONE);
					holder.student_sound_tv.setText(map.get("mp3_time") + "''  ");
					setViewSize(map.get("mp3_time"), holder.student_dusound_ll);// 动态长度
				}
				final Holder holder1 = holder;

				holder.student_dusound_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playReplyStudentMp3(student_mp3, holder1.sound_iv, position, mBigPositon);
					}

					// Starts or toggles one reply clip. It first idles the main-row clip
					// (playHandler message 3) and stops the player, then updates bigPosition and
					// smallPosition. With no active reply, this reply becomes active and loading.
					// In the same comment, a tap on the active reply toggles it off and returns,
					// and a tap on another reply moves the loading flag.
					public void playReplyStudentMp3(final String mp3Url, final ImageView iv, final int position, final String mBigPositon) {

						handler.sendEmptyMessage(4);
						playHandler.sendEmptyMessage(3);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						// bigPosition is compared with this adapter's comment id to tell a tap in
						// the same reply list from a tap in another one.
						if (!("-1").equals(bigPosition)) {
							if (bigPosition.equals(mBigPositon)) {

								if (smallPosition == -1) {
									smallPosition = position;
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
									}
								}
							} else {
								// Switching lists drops the old comment's cached replies so they
								// rebuild without flags; message 5 redraws the outer list, which
								// triggers that rebuild. Because smallPosition was just cleared,
								// this reply becomes the active one and is marked loading.
								if (adv.containsKey(bigPosition)) {
									adv.remove(bigPosition);
								}
								smallPosition = -1;
								Message obtainMessage = playHandler.obtainMessage();
								obtainMessage.what = 5;
								obtainMessage.sendToTarget();
								bigPosition = mBigPositon;
								if (smallPosition == -1) {
									smallPosition = position;
									list.get(smallPosition).put("quanPlay", "0");
									notifyDataSetChanged();
									smallPlayHandler.sendEmptyMessage(2);
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
									}
								}
							}
						} else {
							bigPosition = mBigPositon;
							smallPosition = position;
							list.get(position).put("quanPlay", "0");
							notifyDataSetChanged();
							smallPlayHandler.sendEmptyMessage(2);
						}
						 
						final String md5Url = StringManager.toMD5(mp3Url, false);
						File mp3 = getMP3(md5Url + ".mp3");

						if (player == null) {
							player = new MediaPlayer();
						}
						if (mp3 != null) {
							player.reset();
							try {
								player.setDataSource(mp3.getAbsolutePath());
								player.prepare();
								player.start();
								// A cached file starts synchronously, so the flag goes straight to
								// 1 (playing).
								list.get(smallPosition).put("quanPlay", "1");
								notifyDataSetChanged();

								player.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (smallPosition != -1) {
											list.get(smallPosition).remove("quanPlay");
											notifyDataSetChanged();
											smallPosition = -1;
										}
									}
								});
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								// Only an unreadable file clears the flag; the other caught
								// exceptions are only logged.
								list.get(position).remove("quanPlay");
								smallPosition = -1;
								notifyDataSetChanged();
							}
						} else {
							ReqInternet.getMp3InputStream(mp3Url, new InternetCallback() {

								@Override
								public void loaded(int flag, String url, Object returnObj) {
									if (flag > 1) {
										File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3",
												(InputStream) returnObj, false);
										// smallPosition not at this reply means it was toggled off,
										// finished or replaced during the download, so it is not played.
										if (smallPosition == position && mBigPositon.equals(bigPosition)) {
											player.reset();
											try {
												player.setDataSource(mp3File.getAbsolutePath());
												player.prepare();
												player.start();

												// The index is read from smallPosition when the
												// message is built. The completion message likewise
												// carries the smallPosition of that moment and then
												// clears it.
												Message msg = smallPlayHandler.obtainMessage();
												msg.what = 0;
												msg.obj = smallPosition;
												msg.sendToTarget();
												player.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(MediaPlayer mp) {
														Message msg = smallPlayHandler.obtainMessage();
														msg.what = 1;
														msg.obj = smallPosition;
														msg.sendToTarget();
														smallPosition = -1;
													}
												});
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
									} else {
										// A failed download sends message 1 for whichever reply is
										// active now, clears smallPosition and shows a toast.
										Message msg = smallPlayHandler.obtainMessage();
										msg.what = 1;
										msg.obj = smallPosition;
										msg.sendToTarget();
										smallPosition = -1;
										Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();

									}
								}
							});
						}
					}
				});

				break;
			case 1:
				holder.reply_by_teacher.setVisibility(View.VISIBLE);
				holder.reply_by_student.setVisibility(View.GONE);
				holder.advice_time_tv.setText(map.get("created"));
				holder.advice_name_item_tv.setText(map.get("username"));
				holder.sound_tv.setText(map.get("mp3_time") + "''");
				setViewImage(holder.advice_head_item_iv, map.get("avatar"));
				setTeacherViewSize(map.get("mp3_time"), holder.sound_ll);
				final String mp3 = map.get("mp3");
				// mp3 must not be null here, since equals is called on it; the text "null" shows
				// the reply text instead of the voice bar.
				if (mp3.equals("null") || mp3 == "") {
					holder.sound_ll.setVisibility(View.GONE);
					holder.tail_item_tv.setVisibility(View.VISIBLE);
					holder.tail_item_tv.setText(map.get("text"));
				} else {
					holder.tail_item_tv.setVisibility(View.GONE);
					holder.sound_ll.setVisibility(View.VISIBLE);
				}
				final Holder holder2 = holder;
				holder.sound_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playTwoTeacher(mp3, holder2.sound_iv, position, mBigPositon);
					}

					// Takes the same state steps as playReplyStudentMp3 for the teacher half of
					// the row. It also repeats the cache lookup, the download and the check that
					// the reply is still active before playing.
					public void playTwoTeacher(final String mp3Url, final ImageView iv, final int position, final String mBigPositon) {
						 
						handler.sendEmptyMessage(4);
						playHandler.sendEmptyMessage(3);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						if (!("-1").equals(bigPosition)) {
							if (bigPosition.equals(mBigPositon)) {

								if (smallPosition == -1) {
									smallPosition = position;
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
									}
								}
							} else {
								if (adv.containsKey(bigPosition)) {
									adv.remove(bigPosition);
								}
								smallPosition = -1;
								Message obtainMessage = playHandler.obtainMessage();
								obtainMessage.what = 5;
								obtainMessage.sendToTarget();
								bigPosition = mBigPositon;
								if (smallPosition == -1) {
									smallPosition = position;
									list.get(smallPosition).put("quanPlay", "0");
									notifyDataSetChanged();
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										 
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
									}
								}
							}
						} else {
							bigPosition = mBigPositon;
							smallPosition = position;
							list.get(position).put("quanPlay", "0");
							notifyDataSetChanged();
						}
						final String md5Url = StringManager.toMD5(mp3Url, false);
						File mp3 = getMP3(md5Url + ".mp3");
						if (player == null) {
							player = new MediaPlayer();
						}
						if (mp3 != null) {
							player.reset();
							try {
								player.setDataSource(mp3.getAbsolutePath());
								player.prepare();
								player.start();
								list.get(smallPosition).put("quanPlay", "1");
								notifyDataSetChanged();

								player.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (smallPosition != -1) {
											list.get(smallPosition).remove("quanPlay");
											notifyDataSetChanged();
											smallPosition = -1;
										}
									}
								});
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								list.get(position).remove("quanPlay");
								smallPosition = -1;
								notifyDataSetChanged();
							}
						} else {
							ReqInternet.getMp3InputStream(mp3Url, new InternetCallback() {

								@Override
								public void loaded(int flag, String url, Object returnObj) {
									if (flag > 1) {
										File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3",
												(InputStream) returnObj, false);
										if (smallPosition == position && mBigPositon.equals(bigPosition)) {
											player.reset();
											try {
												player.setDataSource(mp3File.getAbsolutePath());
												player.prepare();
												player.start();

												Message msg = smallPlayHandler.obtainMessage();
												msg.what = 0;
												msg.obj = smallPosition;
												msg.sendToTarget();
												player.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(MediaPlayer mp) {
														Message msg = smallPlayHandler.obtainMessage();
														msg.what = 1;
														msg.obj = smallPosition;
														msg.sendToTarget();
														smallPosition = -1;
													}
												});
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
									} else {
										Message msg = smallPlayHandler.obtainMessage();
										msg.what = 1;
										msg.obj = smallPosition;
										msg.sendToTarget();
										smallPosition = -1;
										Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				});
				break;
			}
			return convertView;
		}

		// 音频播放处理
		Handler smallPlayHandler = new Handler() {
			// Per-adapter handler for reply state: 0 marks a reply playing (quanPlay "1"), 1
			// removes its flag, and 2 only redraws. An index of -1 is ignored.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					int playPosition = (Integer) msg.obj;
					if (playPosition != -1) {
						list.get(playPosition).put("quanPlay", "1");
						notifyDataSetChanged();
					}
					break;
				case 1:
					int donePosition = (Integer) msg.obj;
					if (donePosition != -1) {
						list.get(donePosition).remove("quanPlay");
						notifyDataSetChanged();
					}
					break;
				case 2:
					notifyDataSetChanged();
					break;
				}
			}
		};
	}

	/**
	 * Views of one reply row. Both the teacher and student halves are looked up, and getView shows
	 * one of them.
	 */
	private static class Holder {
		private RoundedImageView advice_head_item_iv;
		private TextView advice_name_item_tv;
		private TextView advice_time_tv;
		private TextView sound_tv;
		private TextView tail_item_tv;
		private TextView student_tail_item_tv;
		private ImageView sound_iv;
		private LinearLayout sound_ll;
		private LinearLayout student_dusound_ll;
		private ImageView student_sound_iv;
		private TextView student_sound_tv;
		private RelativeLayout reply_by_student;
		private RelativeLayout reply_by_teacher;
		private RelativeLayout student_sound;
		private TextView student_name;
		private TextView reply_time;
	}

	/**
	 * Views of one comment row, stored in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private RoundedImageView read_detail_head_item_iv;// 头像
		private TextView read_detail_study_name_item_tv;// 名字
		private TextView read_detail_time_tv;// 时间

		private TextView readdetail_score_item_tv;// 评分
		private TextView andWhouse_tv;

		private ImageView readdetail_comment_item_iv;// 回复
		private ImageView readdetail_Praise_item_iv;// 赞
		private TextView readdetail_praise_item_tv;// 赞

		private ImageView readdetail_adapter_item_sound_iv;// 图片 -- 录音
		private LinearLayout readdetail_adapter_item_sound_ll;// 布局 -- 录音
		private TextView readdetail_adapter_item_sound_tv;// 时长 -- 录音
		private TextView readdetail_adapter_item_tv;// 文字内容

		private ScrollViewListview readdetail_adapter_item_lv; // 内容列表
		private RelativeLayout readdetail_adapter_item_teacher_correct_rl;// 老师点评

		private ImageView student_lv_list;
		private ImageView student_medal_list;
	}
}
