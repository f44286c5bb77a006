/*
 * Binds a list of morning-reading posts, each a map of strings, to rows showing the poster's
 * avatar, level and medal badges, score, a voice clip or text, an optional lesson card and an
 * optional nested list of teacher and student replies drawn by the inner Adapter. One shared
 * MediaPlayer plays every clip. The post being played is tracked by mPosition and the row flags
 * "playQuan" and "play"; the selected reply is tracked by bigPosition, smallPosition and the reply
 * flag "quanPlay". Clicks change those flags and call notifyDataSetChanged, and getView turns them
 * into static, loading or playing icons. Clips are cached on external storage under a hash of
 * their URL and downloaded on a miss; setPause clears the selection and setDestroy releases the
 * player.
 */
package activity.read.adapter;

import activity.read.ReadeDetail;
import activity.read1.ReadDetail;

import android.annotation.SuppressLint;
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
import java.util.List;
import java.util.Map;

import other.FileManager;

/*
 * 晨读列表
 */
public class MyMorningReadAdapter extends BaseAdapter {
	/**
	 * Keeps the caller's list itself, not a copy, so flag writes such as "playQuan" made by this
	 * adapter change the caller's maps too.
	 */
	public MyMorningReadAdapter(Context context, List<Map<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	int width;
	private List<Map<String, String>> list;
	private Context context;

	@Override
	public int getCount() {
		// The row count is the size of the post list, so an empty list shows no rows.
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
		// Child views are looked up only for a new row; a recycled row brings its ViewHolder in
		// its tag, so every view state set below must be set on every branch or the earlier post's
		// state stays visible.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_myread, null);

			holder.read_detail_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.read_detail_head_item_iv);
			holder.read_detail_study_name_item_tv = (TextView) convertView.findViewById(R.id.read_detail_study_name_item_tv);
			holder.read_detail_time_tv = (TextView) convertView.findViewById(R.id.read_detail_time_tv);
			holder.readdetail_comment_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_comment_item_iv);
			holder.readdetail_Praise_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_Praise_item_iv);
			holder.readdetail_score_item_tv = (TextView) convertView.findViewById(R.id.readdetail_score_item_tv);
			holder.readdetail_praise_item_tv = (TextView) convertView.findViewById(R.id.readdetail_praise_item_tv);
			holder.readdetail_adapter_item_lv = (ScrollViewListview) convertView.findViewById(R.id.readdetail_adapter_item_lv);
			holder.readdetail_adapter_item_teacher_correct_rl = (RelativeLayout) convertView.findViewById(R.id.readdetail_adapter_item_teacher_correct_rl);
			holder.readdetail_adapter_item_sound_ll = (LinearLayout) convertView.findViewById(R.id.readdetail_adapter_item_sound_ll);
			holder.readdetail_adapter_item_sound_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_sound_tv);
			holder.readdetail_adapter_item_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_tv);
			holder.andWhouse_tv = (TextView) convertView.findViewById(R.id.andWhouse_tv);
			holder.readdetail_adapter_item_sound_iv = (ImageView) convertView.findViewById(R.id.readdetail_adapter_item_sound_iv);
			holder.student_lv_list = (ImageView) convertView.findViewById(R.id.student_lv_list);
			holder.student_medal_list = (ImageView) convertView.findViewById(R.id.student_medal_list);
			
			
			holder.read_teacher = (RoundedImageView) convertView.findViewById(R.id.read_teacher);
			holder.read_group = (TextView) convertView.findViewById(R.id.read_group);
			holder.read_title = (TextView) convertView.findViewById(R.id.read_title);
			holder.root_read = (RelativeLayout) convertView.findViewById(R.id.root_read);
			holder.view_limit = convertView.findViewById(R.id.view_limit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row map must hold integer strings under "playQuan" and "play" or parseInt throws.
		// playQuan 0 shows the static sound icon, playQuan 1 with play 0 the loading animation,
		// and playQuan 1 with play 1 the playing animation.
		final Map<String, String> map = list.get(position);
		final int playQuan = Integer.parseInt(map.get("playQuan"));
		final int play = Integer.parseInt(map.get("play"));
		switch (playQuan) {
		case 0:
			holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
			break;
		case 1:
			switch (play) {
			case 0:
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_load);
				((AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground()).start();
				break;
			case 1:
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_sound_play_a);
				((AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground()).start();
				break;
			}
			break;
		}
		// An absent key hides the badge; a present key shows it, and setStudentLv maps "null" or
		// an empty value to level 1.
		if (map.containsKey("level")) {
			holder.student_lv_list.setVisibility(View.VISIBLE);
			setStudentLv(holder.student_lv_list, map.get("level"));
		} else {
			holder.student_lv_list.setVisibility(View.GONE);
		}
		// When present, reward_id must be an integer string; setStudentMedal hides the view again
		// for 0.
		if (map.containsKey("reward_id")) {
			holder.student_medal_list.setVisibility(View.VISIBLE);
			setStudentMedal(holder.student_medal_list, map.get("reward_id"));
		} else {
			holder.student_medal_list.setVisibility(View.GONE);
		}

		final String mp3 = map.get("mp3");
		// The click listener is rebuilt on every bind, so it always acts on the flags the row had
		// at its last refresh.
		setOnMediaPlay(mp3, holder.readdetail_adapter_item_sound_ll, position, playQuan, play);
		// The score hides when the post has text, meaning any value other than the literal string
		// "null"; an @ mention in the voice branch below can change it to INVISIBLE.
		if (!"null".equals(map.get("text"))) {
			holder.readdetail_score_item_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_score_item_tv.setVisibility(View.VISIBLE);
		}

		// A clip URL that is null, empty or the string "null" makes the row a text post. The text
		// shows, prefixed by "@" plus the "at" value and a line break when that key exists.
		if ("null".equals(mp3) || "".equals(mp3) || mp3 == null) {
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
			holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.readdetail_adapter_item_tv.setText("@"+map.get("at") +"\n"+map.get("text"));
			} else {
				holder.readdetail_adapter_item_tv.setText(map.get("text"));
			}
			holder.andWhouse_tv.setVisibility(View.GONE);
		} else {
			// Voice post: the sound bar shows. An @ mention goes into andWhouse_tv and the score
			// becomes INVISIBLE, which keeps its space in the layout, unlike GONE.
			holder.readdetail_adapter_item_tv.setVisibility(View.GONE);
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
			holder.andWhouse_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.andWhouse_tv.setVisibility(View.VISIBLE);
				holder.andWhouse_tv.setText("@"+map.get("at"));
				holder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
			} else {
				holder.andWhouse_tv.setVisibility(View.GONE);
			}
		}
		// The praise count, praise icon and comment icon are always hidden in this list, though
		// click listeners are still attached to them below.
		holder.readdetail_praise_item_tv.setVisibility(View.GONE);
		holder.readdetail_Praise_item_iv.setVisibility(View.GONE);
		holder.readdetail_comment_item_iv.setVisibility(View.GONE);
		holder.read_detail_study_name_item_tv.setText(map.get("username"));
		holder.read_detail_time_tv.setText(map.get("created"));
		holder.readdetail_score_item_tv.setText(map.get("score"));
		// Clip length from "mp3_time", followed by two apostrophes as a seconds mark, so "12"
		// shows as 12''.
		holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time") + "''");
		setClickPraise(holder.readdetail_Praise_item_iv, map.get("id"), holder.readdetail_praise_item_tv, map.get("pcount"), position);
		setViewImage(holder.read_detail_head_item_iv, map.get("avatar"));
		
		// Hidden first so a recycled row never keeps an earlier post's lesson card; it shows again
		// only when "cate" parses to at least one entry.
		holder.root_read.setVisibility(View.GONE);
		if (map.containsKey("cate")) {
			// Only the first entry of the "cate" JSON array is used. Its teacher name and category
			// title are joined with a dash, and tapping the card opens ReadDetail with
			// read="list", the talk title and talk_id.
			ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(map.get("cate"));
			if (listMapByJson.size() > 0) {
				final Map<String, String> cateMap = listMapByJson.get(0);
				String teacher_name = cateMap.get("teacher_name");
				String cate_title = cateMap.get("cate_title");
				final String talk_title = cateMap.get("talk_title");
				String teacher_avatar = cateMap.get("teacher_avatar");
				final String talk_id = cateMap.get("talk_id");
			
				holder.root_read.setVisibility(View.VISIBLE);
				holder.read_title.setText(talk_title);
				holder.read_group.setText(teacher_name+"-"+cate_title);
				setViewImage(holder.read_teacher, teacher_avatar);
				holder.root_read.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ReadDetail.class);
						intent.putExtra("read", "list");
						intent.putExtra("title", talk_title);
						intent.putExtra("talk_id", talk_id);
						context.startActivity(intent);
					}
				});
			}
		}
		
		// adv and adapterMap cache the parsed reply list and its Adapter under the post position
		// as a string, so a rebind keeps the replies' "quanPlay" flags. Removing a key from adv
		// elsewhere forces a fresh parse here, which drops all those flags and resets the reply
		// icons.
		if (map.containsKey("advice")) {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.VISIBLE);
			holder.view_limit.setVisibility(View.VISIBLE);
			String advice = map.get("advice");
			// This runs on the first bind for this position, or after its adv entry was removed:
			// the advice JSON is parsed into a new Adapter, which replaces any older one in
			// adapterMap.
			if(!adv.containsKey(""+position)){
				ArrayList<Map<String, String>> list = StringManager.getListMapByJson(advice);
				Adapter adapter = new Adapter(list,position);
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adv.put(position+"", list);
				adapterMap.put(position+"", adapter);
			}else{
				// Reuse path: the cached list and adapter are reattached, and mBigPositon is set
				// again to this position.
				ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) adv.get(position+"");
				Adapter adapter = adapterMap.get(position+"");
				adapter.list = list;
				adapter.mBigPositon = position;
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
			}
			
		} else {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.GONE);
			holder.view_limit
			.setVisibility(View.GONE);
		}
	
		// setViewSize and setBgScore parse "mp3_time" and "score" as integers, so every row needs
		// numeric values under both keys.
		setViewSize(map.get("mp3_time"), holder.readdetail_adapter_item_sound_ll);
		setReply(holder.readdetail_comment_item_iv, map.get("user_id"),
				map.get("username"));
		setBgScore(holder.readdetail_score_item_tv, map.get("score"));
		return convertView;
	}
	/**
	 * Turns the reward id into a medal image. 1 uses lmedal1, and so does any value above 3 or
	 * below 0; 2 and 3 have their own images, and 0 hides the view. Every call also makes the
	 * medal open ReadeDetail with no extras.
	 */
	private void setStudentMedal(final ImageView student_medal_list,final String reward_id) {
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
				Intent i = new Intent(context, ReadeDetail.class);
				context.startActivity(i);
			}
		});
	}

	/**
	 * Maps levels 1 to 6 to six role badges, from newhand to teacher. An empty or "null" level
	 * counts as 1, any other number falls back to the newhand badge, and non-numeric text throws.
	 */
	private void setStudentLv(ImageView student_lv_list,String level) {
		
		 int lv =Integer.parseInt("".equals(level)||"null".equals(level) ?"1":level);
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
	 * The frame animation most recently started by setAnimPlay; it is written only there.
	 */
	private  AnimationDrawable animationDrawable;
	/**
	 * One MediaPlayer shared by post clips and reply clips. It is created lazily on the first play
	 * and released by setDestroy, and starting any clip first stops whatever it was playing.
	 */
	private MediaPlayer player;
	/**
	 * Attaches the play/stop toggle to a post's sound bar. playQuan and play are the row's flags
	 * at bind time. A tap on an idle row (playQuan 0) selects it and starts its clip; a tap on an
	 * active row (playQuan 1) resets it and stops the player.
	 */
	private void setOnMediaPlay(final String mp3Url,
			LinearLayout readdetail_adapter_item_sound_ll, 
			final int position, 
			final int playQuan,
			final int play) {
		readdetail_adapter_item_sound_ll
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (playQuan) {
						case 0:
							 
							// Another post is selected: its flags reset, this row goes to loading
							// (playQuan 1 with play still 0), and mPosition moves here.
							if (mPosition != -1) {
								// The row shows as idle but is still recorded as selected, so the
								// tap acts as a stop and returns before any playback.
								if (mPosition == position) {
									list.get(position).put("playQuan", "0");
									list.get(position).put("play", "0");
									mPosition = -1;
									notifyDataSetChanged();
									if (player != null && player.isPlaying()) {
										player.stop();
									}
									return;
								}
								list.get(mPosition).put("playQuan", "0");
								list.get(mPosition).put("play", "0");
								list.get(position).put("playQuan", "1");
								mPosition = position;
								// If a reply clip was selected, dropping its post's adv entry
								// makes that post re-parse its replies on the refresh below, which
								// clears the reply's loading or playing icon.
								if (bigPosition != -1&&adv.containsKey(""+bigPosition)) {
									adv.remove(""+bigPosition);
									bigPosition = -1;
								}
								notifyDataSetChanged();
								if (player != null && player.isPlaying()) {
									player.stop();
								}
								MediaPlayer(mp3Url,position);
							}else{
								list.get(position).put("playQuan", "1");
								mPosition = position;
								if (bigPosition != -1&&adv.containsKey(""+bigPosition)) {
									adv.remove(""+bigPosition);
									bigPosition = -1;
								}
								notifyDataSetChanged();
							
								MediaPlayer(mp3Url,position);
							}
							break;
						case 1:
							// Tap on the active post: its flags reset, mPosition is cleared and
							// the player stops; no playback starts.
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

					// Plays a post clip from the cache or, on a miss, downloads it first. The file
					// name is StringManager.toMD5 of the URL plus ".mp3", so the same URL always
					// maps to the same cached file.
					private void MediaPlayer(final String mp3Url,final int position) {
						final String md5Url = StringManager.toMD5(mp3Url, false);
						File mp3 = getMP3(md5Url+".mp3");
						if (player == null) {
							player = new MediaPlayer();
						}
						// Cache hit: play is set to 1 before prepare, so the icon goes straight to
						// the playing animation; prepare() blocks until the file is ready.
						if (mp3 != null) { 
							list.get(position).put("play", "1");
							notifyDataSetChanged();
							player.reset();
							try {
								player.setDataSource(mp3.getAbsolutePath());
								player.prepare();
								player.start();
								// When the clip ends, the row returns to idle and mPosition is
								// cleared, so the next tap on any row starts fresh.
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
								// Any failure to open or start the file sends message 2, which
								// resets this row through playHandler.
								playHandler.obtainMessage(2, position).sendToTarget();
							} catch (SecurityException e) {
								e.printStackTrace();
								playHandler.obtainMessage(2, position).sendToTarget();
							} catch (IllegalStateException e) {
								e.printStackTrace();
								playHandler.obtainMessage(2, position).sendToTarget();
							} catch (IOException e) {
								e.printStackTrace();
								playHandler.obtainMessage(2, position).sendToTarget();
							}
						}else{
							// Cache miss: the row keeps the loading animation until the download
							// callback runs. The stream is written to the same cache path that
							// getMP3 checks, so later taps play the local file.
							ReqInternet.getMp3InputStream(mp3Url, new InternetCallback() {
								
								@Override
								public void loaded(int flag, String url, Object returnObj) {
									// A flag above 1 is treated as success by every ReqInternet
									// callback in this adapter.
									if (flag >1) {
										  File mp3 = FileManager.saveFileToCompletePath(
					                					Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/"+md5Url+".mp3", (InputStream)returnObj, false);
										   // Playback after the download happens only if this row is
										   // still the active one. If the user stopped it or picked
										   // another row during the download, the file is cached but
										   // not played.
										   if (mPosition == position) {
											player.reset();
											   
											try {
												player.setDataSource(mp3.getAbsolutePath());
												player.prepare();
												player.start();
												// The playing state goes through playHandler message
												// 0 instead of a direct write, so the list change
												// and refresh run on the Looper the handler was
												// created with.
												Message msg = playHandler.obtainMessage();
												msg.what = 0;
												msg.obj = position;
												msg.sendToTarget();
												player.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														// Completion posts message 1, which resets the row
														// the same way a finished cached clip does.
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
									}else{
										// Download failure: a short network-error toast (duration
										// 0), then message 2 returns the row to idle.
										Toast.makeText(context, "网络异常，请稍后重试", 0).show();
										Message msg = playHandler.obtainMessage();
										msg.what = 2;
										msg.obj = position;
										msg.sendToTarget();
									}
								}
							});
						}
					}
				});
	}
	@SuppressLint("HandlerLeak") 
	Handler playHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int iPosition = (Integer) msg.obj;
				if (iPosition != -1) {
					list.get(iPosition).put("play", "1");
					notifyDataSetChanged();
				}
				break;
			case 1:
				int fPosition = (Integer) msg.obj;
				if (fPosition != -1) {
					list.get(fPosition).put("playQuan", "0");
					list.get(fPosition).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				
				break;
			case 2:
				int fPosition1 = (Integer) msg.obj;
				if (fPosition1 != -1) {
					list.get(fPosition1).put("playQuan", "0");
					list.get(fPosition1).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			case 3:
				//停止其他播放动画
				if (mPosition != -1) {
					list.get(mPosition).put("playQuan", "0");
					list.get(mPosition).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			case 5:
				//主列表刷新
				notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Colors the score badge by band: 0–49 uses the very_good_morningread color and drawable,
	 * 50–69 no_pass, 70–84 good and 85–100 pass, so 72 picks good. A score outside 0–100 is shown
	 * but keeps the style the recycled view already had, and non-numeric text throws.
	 */
	private void setBgScore(TextView tv, String score) {
		int scoreInt = Integer.parseInt(score);
		tv.setText(score);
		if (scoreInt>=0&&scoreInt<50) {
			tv.setTextColor(context.getResources().getColor(R.color.very_good_morningread));
			tv.setBackgroundResource(R.drawable.very_good_morningread);
		}else if (scoreInt>=50&&scoreInt<70) {
			tv.setBackgroundResource(R.drawable.no_pass_morningread);
			tv.setTextColor(context.getResources().getColor(R.color.no_pass_morningread));
		}else if (scoreInt>=70&&scoreInt<85) {
			tv.setTextColor(context.getResources().getColor(R.color.good_morningread));
			tv.setBackgroundResource(R.drawable.good_morningread);
		}else if (scoreInt>=85&&scoreInt<=100) {
			tv.setBackgroundResource(R.drawable.pass_morningread);
			tv.setTextColor(context.getResources().getColor(R.color.pass_morningread));
		}
	}
	private Object getRescouse() {
		return null;
	}

	private void setReply(ImageView iv,
			final String user_id,
			final String username) {
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", user_id);
				map.put("username", username);
				msg.what = 2;
				msg.obj = map;	
			}
		});

	}

	/**
	 * Sends a praise for post id. If the first entry of the reply has code 200, the icon animates,
	 * the row gets praise "1" and pcount goes up by one, so "4" becomes "5". Any other code shows
	 * the server's msg, and a failed request shows a network-error toast. pcount is the value
	 * captured at bind time.
	 */
	private void setClickPraise(final ImageView iv, final String id,
			final TextView tv, final String pcount, final int position) {
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoginManager.userInfo must already hold "auth_code" when the icon is tapped.
				String param = "auth="+LoginManager.userInfo.get("auth_code")+"&id=" + id;

				ReqInternet.doPost("https://napi.example/nce4talk/praise", param,
						new InternetCallback() {

							@Override
							public void loaded(int flag, String url,
									Object returnObj) {
								if (flag > 1) {
									ArrayList<Map<String, String>> listMapByJson = StringManager
											.getListMapByJson(returnObj);
									Map<String, String> map = listMapByJson
											.get(0);

									int parseInt = Integer.parseInt(map.get("code"));
									if (200 == parseInt) {
										Animation animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
										iv.startAnimation(animation);
										iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
										list.get(position).put("praise", "1");
										list.get(position).put("pcount", (Integer.parseInt(pcount) + 1) + "");
										notifyDataSetChanged();
									}else{
										Toast.makeText(context, map.get("msg"), 0).show();
									}
								} else {
									Toast.makeText(context, "网络异常，请稍后重试", 0).show();
								}
							}
						});
			}
		});
	}

	/**
	 * Starts a load only for values beginning with "http", and only when the view's tag differs,
	 * so rebinding a row with the same avatar URL does not fetch again. The tag records the last
	 * requested URL; any other value leaves the view showing what it had.
	 */
	private void setViewImage(ImageView v, String value) {
		if ((value.indexOf("http") == 0)
				&& (v.getTag() == null || !v.getTag().equals(value))) {
			v.setScaleType(ScaleType.CENTER_CROP);
			v.setTag(value);
			core.module.ReqInternet.loadImageFromUrl(value, getCallback(v),"cache");
		}
	}

	/**
	 * On success, the bitmap is applied only if the view's tag still equals the loaded URL, so a
	 * recycled view that has since been given another URL ignores the late result.
	 */
	public InternetCallback getCallback(final ImageView v) {
		return new InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ImageView img = null;
					if (v.getTag().equals(url)) {
						img = v;
					}
					if (img != null && returnObj != null) {
						v.setImageBitmap((Bitmap) returnObj);
					}
				}
			}
		};
	}
	/*
	 * 教师录音条大小根据时长动态更改
	 */
	public void setTeacherViewSize(String time,LinearLayout layout) {
		// The time is whole seconds, capped at 120. Up to 2 s gives right padding 15. From 3 to 10
		// s, the left padding is dp2px((t−2)×5), so 6 s gives dp2px(20). From 11 to 120 s, it is
		// dp2px(t/10+8)×5 with integer division, so 45 s gives dp2px(12)×5. The fixed 15 and 10
		// are raw pixels, and growth is on the left.
		int timeInt = Integer.parseInt(time);
		if (timeInt > 120) {
			timeInt = 120;
		}
		if (2 >= timeInt) {
			layout.setPadding(0, 0, 15, 0);
		} else if (timeInt > 2 && timeInt <= 10) {
			int timePadding = timeInt - 2;
			int size = timePadding*5;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(sizePx, 0, 10, 0);
		} else if (timeInt > 10 && timeInt <= 120) {
			// timeInt/10 is already an integer division, so Math.floor leaves the value unchanged;
			// 119 gives 11.
			int toInt = (int) Math.floor(timeInt/10);
			int floor = toInt+8;
			int floorPx = Tools.dp2px(context, floor);
			layout.setPadding(floorPx *5, 0, 15, 0);
		}
	}
	
	/**
	 * Mirror of setTeacherViewSize for posts and student replies. The same bands set the right
	 * padding, with a fixed left padding of 15, 10 or 15 pixels, so 8 s gives right padding
	 * dp2px(30).
	 */
	public void setViewSize(String time,LinearLayout layout) {
		int timeInt = Integer.parseInt(time);
		if (timeInt > 120) {
			timeInt = 120;
		}
		if (2 >= timeInt) {
			layout.setPadding(15, 0, 0, 0);
		} else if (timeInt > 2 && timeInt <= 10) {
			int timePadding = timeInt - 2;
			int size = timePadding*5;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(10, 0, sizePx, 0);
		} else if (timeInt > 10 && timeInt <= 120) {
			int toInt = (int) Math.floor(timeInt/10);
			int floor = toInt+8;
			int floorPx = Tools.dp2px(context, floor);
			layout.setPadding(15, 0, floorPx *5, 0);
		}
	}
	
	
	/**
	 * Returns the cached clip under wytd/MR_MP3 on external storage. It returns null when the wytd
	 * folder is missing or the file is absent, which makes callers download the clip. On a miss,
	 * if FileManager.getFileSize reports the folder at 20 or more, delSDFile is called on
	 * "MR_MP3/" with 10; an exception is handled the same way.
	 */
	private File getMP3(String mp3) {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/");
			// This checks the parent folder wytd, not MR_MP3; if wytd exists and MR_MP3 does not,
			// the lookup goes on and simply finds no file.
			if(!dir.getParentFile().exists()){
				return null;
			}else{
				try{
					File file = new File(dir,mp3);
					if(file ==null||!file.exists()){
						long fileSize = FileManager.getFileSize(dir);
			            if (fileSize >= 20){
			          
			           	FileManager.delSDFile("MR_MP3/", 10);
			            }
						return null;
					}
					return file;
				}catch(Exception e){
					long fileSize = FileManager.getFileSize(dir);
		            if (fileSize >= 20){
		           	FileManager.delSDFile("MR_MP3/", 10);
		            }
					return null;
				}
			}
			
	}
	/**
	 * Child views of one post row, kept in the row's tag between binds.
	 */
	private static class ViewHolder {
		private RoundedImageView read_detail_head_item_iv;
		private TextView read_detail_study_name_item_tv;
		private TextView read_detail_time_tv;
		private ImageView readdetail_comment_item_iv;
		private ImageView readdetail_Praise_item_iv;
		private TextView readdetail_score_item_tv;
		private TextView readdetail_praise_item_tv;
		private ScrollViewListview readdetail_adapter_item_lv;
		private RelativeLayout readdetail_adapter_item_teacher_correct_rl;
		private LinearLayout readdetail_adapter_item_sound_ll;
		private ImageView readdetail_adapter_item_sound_iv;
		private TextView readdetail_adapter_item_sound_tv;
		private TextView readdetail_adapter_item_tv;
		private TextView andWhouse_tv;
		private ImageView student_lv_list;
		private ImageView student_medal_list;
		private RoundedImageView read_teacher ;
		private TextView read_group;
		private TextView read_title;
		private TextView read_detail_floor_tv;
		private RelativeLayout root_read;
		private View view_limit;
	}
	/**
	 * Child views of one reply row, with separate teacher and student sections that is_teacher
	 * switches between.
	 */
	private static class Holder {
		private RoundedImageView advice_head_item_iv;
		private TextView advice_name_item_tv;
		private TextView tail_item_tv;
		private TextView student_name;
		private TextView student_sound_tv;
		private TextView student_tail_item_tv;
		private LinearLayout student_dusound_ll;
		private LinearLayout sound_ll;
		private TextView sound_tv;
		private TextView advice_time_tv;
		private RelativeLayout reply_by_teacher;
		private RelativeLayout reply_by_student;
		private RelativeLayout student_sound;
		private ImageView student_sound_iv;
		private TextView reply_time;
		private ImageView sound_iv;
	}

	/**
	 * -1 means none. mPosition is the post being played, bigPosition the post whose reply list
	 * holds the selected reply, and smallPosition that reply's index. Selecting a post clears
	 * reply state through adv, and selecting a reply sends playHandler message 3, which clears the
	 * post.
	 */
	private int mPosition=-1,bigPosition=-1,smallPosition=-1;
	/**
	 * Keyed by post position as a string; the value is the reply list backing that post's Adapter.
	 */
	public Map<String, List<Map<String, String>>> adv = new HashMap<String, List<Map<String, String>>>();
	private ArrayList<Map<String, String>> listAdvice;
	/**
	 * Adapters keyed the same way as adv, reused while adv still holds the key.
	 */
	public Map<String, Adapter> adapterMap = new HashMap<String, Adapter>();
	/**
	 * Lists one post's replies, and mBigPositon is that post's index. Inside this class, list is
	 * the reply list and hides the outer list, so list and notifyDataSetChanged act on the
	 * replies. playHandler, player, bigPosition and smallPosition are the outer adapter's shared
	 * state.
	 */
	class Adapter extends BaseAdapter{
		private int mBigPositon;
		private ArrayList<Map<String, String>> list;
		public Adapter(ArrayList<Map<String, String>> list,int position) {
			super();
			this.list = list;
			this.mBigPositon = position;
		}
		@Override
		public int getCount() {
			return list.size()!=0?list.size():0;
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
			final Holder holder;
			if(convertView ==null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_advice_myread, null);
			holder = new Holder();
			holder.advice_time_tv = (TextView) convertView.findViewById(R.id.advice_time_tv);
			holder.advice_name_item_tv = (TextView) convertView.findViewById(R.id.advice_name_item_tv);
			holder.sound_tv = (TextView) convertView.findViewById(R.id.sound_tv);
			holder.advice_head_item_iv = (RoundedImageView) convertView
					.findViewById(R.id.advice_head_item_iv);
			holder.sound_ll = (LinearLayout) convertView
					.findViewById(R.id.sound_ll);
			holder.tail_item_tv = (TextView) convertView
					.findViewById(R.id.tail_item_tv);
			holder.sound_iv = (ImageView) convertView
					.findViewById(R.id.sound_iv);
			holder.reply_by_teacher = (RelativeLayout) convertView
					.findViewById(R.id.reply_by_teacher);
			holder.reply_by_student = (RelativeLayout) convertView
					.findViewById(R.id.reply_by_student);
			holder.student_name = (TextView) convertView
					.findViewById(R.id.student_name);
			holder.reply_time = (TextView) convertView
					.findViewById(R.id.reply_time);
			holder.student_sound = (RelativeLayout) convertView
					.findViewById(R.id.student_sound);
			holder.student_dusound_ll = (LinearLayout) convertView
					.findViewById(R.id.student_dusound_ll);
			holder.student_sound_iv = (ImageView) convertView
					.findViewById(R.id.student_sound_iv);
			holder.student_sound_tv = (TextView) convertView
					.findViewById(R.id.student_sound_tv);
			holder.student_tail_item_tv = (TextView) convertView
					.findViewById(R.id.student_tail_item_tv);
			convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final Map<String, String> map = list.get(position);
			
			// is_teacher must be "0" for a student reply or "1" for a teacher reply; any other
			// number leaves both sections as the recycled view had them.
			final int is_teacher = Integer.parseInt(map.get("is_teacher"));
			// A present "quanPlay" marks the selected reply: "0" shows the loading animation and
			// "1" the playing one. Without the key, the static icon shows, with a separate variant
			// for teachers.
			if(map.containsKey("quanPlay")){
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
			}else{
				switch (is_teacher) {
				case 0:
					//init
					holder.student_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
					break;
				case 1:
					//init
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
				final String student_mp3 =  map.get("mp3");
				// A student clip of "null" or an empty string shows the reply text instead of the
				// sound bar.
				if (("null".equals(student_mp3)) || ("".equals(student_mp3))) {
					holder.student_dusound_ll.setVisibility(View.GONE);
					holder.student_tail_item_tv.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setText(map.get("text"));
				} else {
					holder.student_dusound_ll.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setVisibility(View.GONE);
					holder.student_sound_tv.setText(map.get("mp3_time")+"''  ");
					setViewSize(map.get("mp3_time"), holder.student_dusound_ll);
				}
				holder.student_dusound_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playReplyStudentMp3(student_mp3,holder.sound_iv,position,mBigPositon);
					}
					// Toggles a student reply clip. The post animation resets (message 3) and the
					// player stops. If no reply is selected, this one is. Within the same post, a
					// different reply takes the selection, and a second tap on this reply clears
					// it and returns. From another post's list, that post's adv entry is dropped
					// and the outer list refreshes before this reply is selected.
					public void playReplyStudentMp3(final String mp3Url,ImageView iv,final int position,final int mBigPositon){
						playHandler.sendEmptyMessage(3);	
						if(player!=null&&player.isPlaying()){
							player.stop();
						}
							if (bigPosition != -1) {
								if (bigPosition == mBigPositon) {
									// Same reply list with nothing selected: the selection is
									// taken without setting quanPlay "0", so the icon stays static
									// until playback sets "1".
									if (smallPosition == -1) {
										smallPosition = position;
									}else{
										if (smallPosition == position) {
											list.get(smallPosition).remove("quanPlay");
											notifyDataSetChanged();
											smallPosition = -1;
											return;
										}
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
										}	
								}else{
									//不同
									if (adv.containsKey(""+bigPosition)) {
										adv.remove(""+bigPosition);
									}
									smallPosition = -1;
									//主列表刷新
									Message obtainMessage = playHandler.obtainMessage();
									obtainMessage.what = 5;
									obtainMessage.sendToTarget();
									bigPosition = mBigPositon;
									if(smallPosition == -1){
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
										// smallPlayHandler message 2 is a plain refresh of this
										// reply list.
										smallPlayHandler.sendEmptyMessage(2);
									}else{
										if (smallPosition == position) {
											list.get(smallPosition).remove("quanPlay");
											notifyDataSetChanged();
											smallPosition = -1;
											return;
										}
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
									}
								}
							}else{
								bigPosition = mBigPositon;
								smallPosition = position;
								list.get(position).put("quanPlay", "0");
								notifyDataSetChanged();
								smallPlayHandler.sendEmptyMessage(2);
							}
								// Same cache-or-download flow as post clips, but the flags go on
								// the reply map as "quanPlay" and the results go through
								// smallPlayHandler.
								final String md5Url = StringManager.toMD5(mp3Url, false);
								File mp3 = getMP3(md5Url+".mp3");
								if (player == null) {
									player = new MediaPlayer();
								}
								if (mp3 != null) { 
									player.reset();
									try {
										player.setDataSource(mp3.getAbsolutePath());
										player.prepare();
										player.start();
										// Cached clip: the reply shows the playing icon right
										// after start().
										list.get(smallPosition).put("quanPlay", "1");
										notifyDataSetChanged();
										player.setOnCompletionListener(new OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												// smallPosition may already be -1 if another tap
												// cleared it before the clip ended.
												if (smallPosition != -1) {
													list.get(smallPosition).remove("quanPlay");
													notifyDataSetChanged();
													smallPosition = -1;
												}
											}
										});
								    } catch (IllegalArgumentException e) {
										e.printStackTrace();
										// obtainMessage boxes the current smallPosition before the
										// reset on the next line, so the handler still receives
										// the failed reply's index, such as 2, and removes its
										// flag.
										smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
										smallPosition = -1;
									} catch (SecurityException e) {
										e.printStackTrace();
										smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
										smallPosition = -1;
									} catch (IllegalStateException e) {
										e.printStackTrace();
										smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
										smallPosition = -1;
									} catch (IOException e) {
										e.printStackTrace();
										smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
										smallPosition = -1;
									}
								}else{
									ReqInternet.getMp3InputStream(mp3Url, new InternetCallback() {
										
										@Override
										public void loaded(int flag, String url, Object returnObj) {
											if (flag >1) {
												  File mp3 = FileManager.saveFileToCompletePath(
							                					Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/"+md5Url+".mp3", (InputStream)returnObj, false);
												   // Playback only happens if this reply is still selected
												   // when the download finishes. A second tap during
												   // the download clears or moves smallPosition.
												   if (smallPosition == position && bigPosition == mBigPositon) {
													player.reset();
													try {
														player.setDataSource(mp3.getAbsolutePath());
														player.prepare();
														player.start();
														Message msg = smallPlayHandler.obtainMessage();
														msg.what = 0;
														msg.obj = smallPosition;
														msg.sendToTarget();
														player.setOnCompletionListener(new OnCompletionListener() {
															@Override
															public void onCompletion(
																	MediaPlayer mp) {
																// msg.obj takes smallPosition before it is reset, so
																// the handler clears the reply that just finished.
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
											}else{
												// Download failure clears the reply in the same way
												// as a playback error.
												Toast.makeText(context, "网络异常，请稍后重试", 0).show();
												Message msg = smallPlayHandler.obtainMessage();
												msg.what = 1;
												msg.obj = smallPosition;
												msg.sendToTarget();
												smallPosition = -1;
											}
										}
									});
								}
					}
				});
			break;
			case 1:
				// Teacher reply: avatar, name, time and clip length are shown, and
				// setTeacherViewSize sets the bar width. The map must hold "mp3" because
				// mp3.equals is called on it.
				holder.reply_by_teacher.setVisibility(View.VISIBLE);
				holder.reply_by_student.setVisibility(View.GONE);
				holder.advice_time_tv.setText(map.get("created"));
				holder.advice_name_item_tv.setText(map.get("username"));
				holder.sound_tv.setText(map.get("mp3_time")+"''");
				setViewImage(holder.advice_head_item_iv, map.get("avatar"));
				setTeacherViewSize(map.get("mp3_time"), holder.sound_ll);
				final String mp3 = map.get("mp3");
				if (mp3.equals("null") || "".equals(mp3)) {
					holder.sound_ll.setVisibility(View.GONE);
					holder.tail_item_tv.setVisibility(View.VISIBLE);
					holder.tail_item_tv.setText(map.get("text"));
				} else {
					holder.tail_item_tv.setVisibility(View.GONE);
					holder.sound_ll.setVisibility(View.VISIBLE);
				}
				holder.sound_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playTwoTeacher(mp3,holder.sound_iv,position,mBigPositon);
					}
					// Same selection and playback steps as playReplyStudentMp3, applied to a
					// teacher reply; the first selection here does not send smallPlayHandler
					// message 2 and relies on the notifyDataSetChanged calls made alongside it.
					public void playTwoTeacher(final String mp3Url, ImageView iv,
							final int position,final int mBigPositon) {
						playHandler.sendEmptyMessage(3);	
						if(player!=null&&player.isPlaying()){
							player.stop();
						}
						if (-1 != bigPosition) {
							if (bigPosition == mBigPositon) {
								if (smallPosition == -1) {
									smallPosition = position;
								}else{
									if (smallPosition == position) {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									}
									list.get(smallPosition).remove("quanPlay");
									notifyDataSetChanged();
									smallPosition = position;
									list.get(smallPosition).put("quanPlay", "0");
									notifyDataSetChanged();
									}	
							}else{
								//不同
								if (adv.containsKey(""+bigPosition)) {
									adv.remove(""+bigPosition);
								}
								smallPosition = -1;
								//主列表刷新
								Message obtainMessage = playHandler.obtainMessage();
								obtainMessage.what = 5;
								obtainMessage.sendToTarget();
						
								bigPosition = mBigPositon;
								if(smallPosition == -1){
									smallPosition = position;
									list.get(smallPosition).put("quanPlay", "0");
									notifyDataSetChanged();
								}else{
									if (smallPosition == position) {
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									}
									list.get(smallPosition).remove("quanPlay");
									notifyDataSetChanged();
									smallPosition = position;
									list.get(smallPosition).put("quanPlay", "0");
									notifyDataSetChanged();
								}
							}
						}else{
							bigPosition = mBigPositon;
							smallPosition = position;
							list.get(position).put("quanPlay", "0");
							notifyDataSetChanged();
						}
							final String md5Url = StringManager.toMD5(mp3Url, false);
							File mp3 = getMP3(md5Url+".mp3");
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
									smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
									smallPosition = -1;
								} catch (SecurityException e) {
									e.printStackTrace();
									smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
									smallPosition = -1;
								} catch (IllegalStateException e) {
									e.printStackTrace();
									smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
									smallPosition = -1;
								} catch (IOException e) {
									e.printStackTrace();
									smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
									smallPosition = -1;
								}
							}else{
								ReqInternet.getMp3InputStream(mp3Url, new InternetCallback() {
									
									@Override
									public void loaded(int flag, String url, Object returnObj) {
										if (flag >1) {
											  File mp3 = FileManager.saveFileToCompletePath(
						                					Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/"+md5Url+".mp3", (InputStream)returnObj, false);
											   // Playback goes ahead only if this reply is still
											   // selected in the same post when the download ends.
											   if (smallPosition == position && bigPosition == mBigPositon) {
												player.reset();
												try {
													player.setDataSource(mp3.getAbsolutePath());
													player.prepare();
													player.start();
													Message msg = smallPlayHandler.obtainMessage();
													msg.what = 0;
													msg.obj = smallPosition;
													msg.sendToTarget();
													player.setOnCompletionListener(new OnCompletionListener() {
														@Override
														public void onCompletion(
																MediaPlayer mp) {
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
										}else{
											Toast.makeText(context, "网络异常，请稍后重试", 0).show();
											Message msg = smallPlayHandler.obtainMessage();
											msg.what = 1;
											msg.obj = smallPosition;
											msg.sendToTarget();
											smallPosition = -1;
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

		/**
		 * One handler per reply Adapter. Message 0 sets quanPlay "1" on reply obj, 1 removes it,
		 * and 2 only refreshes; an index of -1 is ignored.
		 */
		Handler smallPlayHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					int iPosition = (Integer) msg.obj;
					if (iPosition != -1) {
						list.get(iPosition).put("quanPlay", "1");
						notifyDataSetChanged();
					}
					break;
				case 1:
					int fPosition = (Integer) msg.obj;
					if (fPosition != -1) {
						list.get(fPosition).remove("quanPlay");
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
	 * Pauses rather than stops the player and resets the playing post's flags. When a reply is
	 * selected, its post's adv entry is dropped so the reply list re-parses without flags on the
	 * refresh; bigPosition keeps its value.
	 */
	public void setPause(){
		if (player!=null&&player.isPlaying()) {
			player.pause();
		}
		if(mPosition !=-1){
			list.get(mPosition).put("playQuan", "0");
			list.get(mPosition).put("play", "0");
			mPosition = -1;
			notifyDataSetChanged();
		}
		if (bigPosition != -1&&smallPosition != -1){
			if (adv.containsKey(""+bigPosition)) {
				adv.remove(""+bigPosition);
				smallPosition = -1;
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Stops and releases the shared player and clears all three indices; a later tap creates a new
	 * player lazily. The row flags in the maps are left unchanged.
	 */
	public void setDestroy(){	
		if(player !=null){
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		mPosition=-1;bigPosition=-1;smallPosition=-1;
	}

	/**
	 * playQuan 0 shows the loading animation for either role. playQuan 1 shows the playing
	 * animation, variant a for students and b for teachers. Other values set nothing.
	 */
	private void setAnimPlay(ImageView iv, int playQuan, int is_teacher) {
		switch (playQuan) {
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
}
