/*
 * Binds a list of reading submissions, each a string map, to rows that show the reader, score,
 * text or voice clip, level and medal badges, a linked lesson card and a nested list of replies.
 * It plays those voice clips through one shared MediaPlayer. Play state lives in the maps
 * themselves: "playQuan" and "play" mark the outer clip that is loading or playing, and "quanPlay"
 * marks a nested reply. The fields mPosition, bigPosition and smallPosition record which outer row
 * and which nested item are active. Clips are read from an on-disk cache named by the MD5 of their
 * URL, or downloaded through ReqInternet when absent, and the download and completion callbacks
 * report back through playHandler and smallPlayHandler. Starting an outer clip drops the cached
 * reply list of the active nested row, and starting a nested clip queues a reset of the active
 * outer row, so starting one clears the other's mark.
 */
package activity.read.adapter;

import activity.read.ReadeDetail;
import activity.read1.ReadDetailTwo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.ReqInternet;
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

public class MyMorningReadCommentWithTeacherLogAdapter extends BaseAdapter {
	int width;
	private Context context;
	/**
	 * The one MediaPlayer shared by outer rows and nested replies. It is created on first play and
	 * released and set to null by setDestroy, so every play path checks it for null before use.
	 */
	private MediaPlayer player;
	/**
	 * Outer rows. Every map must carry "playQuan" and "play" as integer strings, because getView
	 * parses both on each bind, and "score" and "mp3_time" must be integer strings too.
	 */
	private List<Map<String, String>> list;
	private ArrayList<Map<String,String>> listAdvice;
	/**
	 * Holds the animation most recently started by setAnimPlay.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Index of the outer row whose nested reply list holds the active reply, or -1 when no reply
	 * is active.
	 */
	private int bigPosition = -1;
	/**
	 * Index of the outer row whose own clip is loading or playing, or -1 when none is.
	 */
	private int mPosition = -1;
	/**
	 * Index of the active reply within the nested list of row bigPosition, or -1.
	 */
	private int smallPosition = -1;
	/**
	 * Applies play-state changes that arrive from download and completion callbacks. Message 0
	 * marks row obj as playing once a downloaded clip starts. Messages 1 (playback finished) and 2
	 * (download failed) reset that row. Message 3 resets whichever row mPosition names, and
	 * message 5 only refreshes the list. A position of -1 is ignored.
	 */
	Handler playHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int position = (Integer) msg.obj;
				if (position != -1) {
					list.get(position).put("play", "1");
					notifyDataSetChanged();
				}
				break;
			case 1:
				position = (Integer) msg.obj;
				if (position != -1) {
					list.get(position).put("playQuan", "0");
					list.get(position).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			case 2:
				position = (Integer) msg.obj;
				if (position != -1) {
					list.get(position).put("playQuan", "0");
					list.get(position).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			case 3:
				// Message 3 takes the row from mPosition rather than from msg.obj, because its
				// senders (the nested replies) do not know which outer row is active.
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
			default:
				break;
			}
		};
	};
	
	/**
	 * Parsed reply lists keyed by the outer row index as a string. An entry is created on the
	 * first bind of a row with "advice" and reused afterwards, so nested "quanPlay" marks survive
	 * rebinding. Removing an entry makes the next bind reparse that row's JSON, which discards all
	 * of its marks.
	 */
	public Map<String,List<Map<String,String>>> adv=new HashMap<String,List<Map<String,String>>>();
	/**
	 * Nested adapters keyed the same way as adv, so a rebound row gets back the adapter that holds
	 * its marks.
	 */
	public Map<String, Adapter> adapterMap=new HashMap<String, Adapter>();
	
	public MyMorningReadCommentWithTeacherLogAdapter(Context context,
			List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Always equal to list.size(). The list must not be null.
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
		// Views are inflated and looked up once, then reused through the holder stored in the
		// view's tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_myread_commentwithteacherlog, null);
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
			holder.student_lv_list = (ImageView)convertView.findViewById(R.id.student_lv_list);
			holder.student_medal_list = (ImageView) convertView.findViewById(R.id.student_medal_list);
			holder.read_teacher = (RoundedImageView) convertView.findViewById(R.id.read_teacher);
			holder.read_group = (TextView) convertView.findViewById(R.id.read_group);
			holder.read_title = (TextView) convertView.findViewById(R.id.read_title);
			holder.root_read = (RelativeLayout) convertView.findViewById(R.id.root_read);
			
			holder.view_limit = (View) convertView.findViewById(R.id.view_limit);
			holder.time_comment = (RelativeLayout) convertView.findViewById(R.id.time_comment);
			holder.time_count_down = (TextView) convertView.findViewById(R.id.time_count_down);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = list.get(position);
		// playQuan 0 means idle. With playQuan 1, play 0 means the clip is loading and play 1
		// means it is playing. A missing key makes parseInt throw.
		final int playQuan = Integer.parseInt(map.get("playQuan"));
		int play = Integer.parseInt(map.get("play"));
		
		// The icon background is set on every bind so a recycled view does not keep another row's
		// animation. A playQuan other than 0 or 1 leaves the background unchanged.
		switch (playQuan) {
		case 0:
			holder.readdetail_adapter_item_sound_iv
					.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
			break;
		case 1:
			switch (play) {
			case 0:
				holder.readdetail_adapter_item_sound_iv
						.setBackgroundResource(R.drawable.read_load);
				((AnimationDrawable) holder.readdetail_adapter_item_sound_iv
						.getBackground()).start();
				break;
			case 1:
				holder.readdetail_adapter_item_sound_iv
						.setBackgroundResource(R.drawable.read_sound_play);
				((AnimationDrawable) holder.readdetail_adapter_item_sound_iv
						.getBackground()).start();
				break;
			}
			break;
		}
		// The level badge shows only when the row has "level". The medal below shows only when the
		// row has "reward_id", and setStudentMedal may hide it again for id 0.
		if(map.containsKey("level")){
			holder.student_lv_list.setVisibility(View.VISIBLE);
			setStudentLv(holder.student_lv_list,map.get("level"));
		}else{
			holder.student_lv_list.setVisibility(View.GONE);
		}
		if (map.containsKey("reward_id")) {
			holder.student_medal_list.setVisibility(View.VISIBLE);
			setStudentMedal(holder.student_medal_list, map.get("reward_id"));
		} else {
			holder.student_medal_list.setVisibility(View.GONE);
		}
		String mp3 = (String) map.get("mp3");
		// The listener captures this bind's playQuan. Each notifyDataSetChanged rebinds the row
		// and replaces it, so a tap always acts on the state that was last drawn.
		this.setOnMediaPlay(mp3,holder.readdetail_adapter_item_sound_ll,
				position,playQuan,play);
		// The score label is hidden whenever "text" holds anything other than the literal string
		// "null".
		if (!("null").equals(map.get("text"))) {
			holder.readdetail_score_item_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_score_item_tv.setVisibility(View.VISIBLE);
		}
		// A clip counts as absent when mp3 is null, empty or the literal string "null". In that
		// case the text is shown, and when "at" is present it is prefixed with "@name" and a line
		// break.
		if (("null").equals(mp3) || ("").equals(mp3) || mp3 == null) {
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
			holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.readdetail_adapter_item_tv.setText("@" + (String)map.get("at") + "\n"
						+ map.get("text"));
			} else {
				holder.readdetail_adapter_item_tv.setText(map.get("text"));
			}
			
			holder.andWhouse_tv.setVisibility(View.GONE);
		} else {
			// With a clip, the addressee goes into its own label. The score is made INVISIBLE
			// rather than GONE, so it keeps its space.
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
			holder.readdetail_adapter_item_tv.setVisibility(View.GONE);
			holder.andWhouse_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.andWhouse_tv.setVisibility(View.VISIBLE);
				holder.andWhouse_tv.setText("@"+(String)map.get("at"));
				holder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
			}else{
				holder.andWhouse_tv.setVisibility(View.GONE);
			}
		}
		// The praise count, praise icon and reply icon are hidden on every row, although their
		// listeners are still wired below.
		holder.readdetail_praise_item_tv.setVisibility(View.GONE);
		holder.readdetail_Praise_item_iv.setVisibility(View.GONE);
		holder.readdetail_comment_item_iv.setVisibility(View.GONE);
		holder.read_detail_study_name_item_tv.setText((String) map.get("username"));
		holder.read_detail_time_tv.setText((String) map.get("created"));
		holder.readdetail_score_item_tv.setText((String) map.get("score"));
		holder.readdetail_adapter_item_sound_tv.setText((String) map.get("mp3_time") + "''");
		// The praise handler captures this bind's "pcount" and position, and increments from that
		// value on success.
		setClickPraise(holder.readdetail_Praise_item_iv, map.get("id"),
				holder.readdetail_praise_item_tv, (String)map.get("pcount"),
				position);
		setViewImage(holder.read_detail_head_item_iv, map.get("avatar"));
		// The lesson card is hidden by default. It is shown only when "cate" parses to at least
		// one entry, and only the first entry is used.
		holder.root_read.setVisibility(View.GONE);
		if (map.containsKey("cate")) {
			ArrayList<Map<String, String>> listMapByJson = StringManager
					.getListMapByJson((String)map.get("cate"));
			if (listMapByJson.size() > 0) {
				Map<String,String> map1 = listMapByJson.get(0);
				final String teacher_name = map1.get("teacher_name");
				final String cate_title = map1.get("cate_title");
				final String talk_title = map1.get("talk_title");
				final String teacher_avatar = map1.get("teacher_avatar");
				final String talk_id = map1.get("talk_id");
				holder.root_read.setVisibility(View.VISIBLE);
				holder.read_title.setText(talk_title);
				holder.read_group.setText(teacher_name+"-"+cate_title);
				setViewImage(holder.read_teacher, teacher_avatar);
				holder.root_read.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Opens ReadDetailTwo with "read" set to "list", plus the talk title and
						// id taken from the first "cate" entry.
						Intent intent = new Intent(context, ReadDetailTwo.class);				
						intent.putExtra("read", "list");
						intent.putExtra("title", talk_title);
						intent.putExtra("talk_id",talk_id);
						context.startActivity(intent);
						
					}
				});
			}
		}
		if (map.containsKey("advice")) {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.VISIBLE);
			holder.view_limit.setVisibility(View.VISIBLE);
			String advice = (String) map.get("advice");
			// The first bind of this position parses the advice JSON and caches both the list and
			// its adapter. Later binds hand the cached adapter back to the recycled ListView, so
			// any reply currently marked loading or playing keeps its mark.
			if(!adv.containsKey(position+"")){
				ArrayList<Map<String, String>> list = StringManager.getListMapByJson(advice);
				Adapter adapter=new Adapter(list,position);
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adv.put((position+""), list);
				adapterMap.put(position+"", adapter);
			}else{
				// The cached list and the outer index are written back into the cached adapter
				// before it is reattached.
				ArrayList<Map<String, String>> list2 = (ArrayList<Map<String, String>>) adv.get(position+"");
				Adapter adapter2=adapterMap.get(position+"");
				adapter2.list=list2;
				adapter2.mBigPositon = position;
				holder.readdetail_adapter_item_lv.setAdapter(adapter2);
			}
			
		} else {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.GONE);
			holder.view_limit.setVisibility(View.GONE);
		}
		// "mp3_time" is parsed even for text-only rows, so it must always be an integer string.
		setViewSize(map.get("mp3_time"),holder.readdetail_adapter_item_sound_ll);
		setReply(holder.readdetail_comment_item_iv,map.get("user_id"),map.get("username"));
		// Rewrites the score text set above and colours it by range. A non-numeric "score" throws
		// here.
		setBgScore(holder.readdetail_score_item_tv,(String)map.get("score"));
		// The countdown banner shows only for rows that carry "left_hour". The hour count is
		// placed before the fixed suffix.
		if (map.containsKey("left_hour")) {
			holder.time_comment.setVisibility(View.VISIBLE);
			holder.time_count_down.setText((String)map.get("left_hour")+"小时内完成点评");
		}else {
			holder.time_comment.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Medal id 0 hides the badge. Ids 2 and 3 have their own images, and ids 1, 4, 5 and any other
	 * value use lmedal1. Tapping the badge opens ReadeDetail. A non-numeric reward_id makes
	 * parseInt throw.
	 */
	private void setStudentMedal(ImageView student_medal_list, String reward_id) {
		int medal = Integer.parseInt(reward_id);
		switch(medal){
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
		case 4:
			student_medal_list.setImageResource(R.drawable.lmedal1);
			break;
		case 5:
			student_medal_list.setImageResource(R.drawable.lmedal1);
			break;
		default:
			student_medal_list.setImageResource(R.drawable.lmedal1);
			break;
		}
		student_medal_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ReadeDetail.class);
				context.startActivity(i);
				
			}
		});
		
	}

	private void setStudentLv(ImageView student_lv_list, String level) {
		// An empty level or the literal "null" is treated as level 1. Levels 1 to 6 each pick an
		// image, and any other number falls back to the level-1 image.
		int lv = Integer.parseInt("".equals(level)||"null".equals(level)?"1":level);
		
		switch(lv){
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
	 * Wires the tap on an outer row's clip. The tap toggles playback for that row, or moves
	 * playback to it from another row. Playback itself goes through the inner MediaPlayer method,
	 * which uses the cached file or downloads it.
	 */
	private void setOnMediaPlay(String mp3Url, LinearLayout readdetail_adapter_item_sound_ll,final int position,final int playQuan,int play) {
		readdetail_adapter_item_sound_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch (playQuan) {
				// The row was idle when it was bound. If another row is active, that row is reset
				// first. For example, if row 2 is playing and the user taps row 5, row 2 goes back
				// to 0/0, row 5 gets playQuan 1, mPosition becomes 5, the player stops, and row
				// 5's clip starts.
				case 0:
					if (mPosition != -1) {
						// Tapping the row that is already active stops playback and clears its
						// marks.
						if (mPosition == position) {
							list.get(position).put("playQuan", "0");
							list.get(position).put("play", "0");
							mPosition = -1;
							notifyDataSetChanged();
							if (player != null && player.isPlaying()) {
								player.stop();
							}
						}else{
							list.get(mPosition).put("playQuan", "0");
							list.get(mPosition).put("play", "0");
							list.get(position).put("playQuan", "1");
							mPosition = position;
							// Removing the nested cache for bigPosition makes that row reparse its
							// replies on the next bind, which clears the active reply's loading or
							// playing mark. bigPosition is reset only when such an entry existed.
							if(bigPosition!= -1){
								if(adv.containsKey(""+bigPosition)){
									adv.remove(""+bigPosition);
									bigPosition = -1;
								}
							}
							notifyDataSetChanged();
							if (player != null && player.isPlaying()) {
								player.stop();
							}
							// The old clip is stopped before the new one is prepared on the same
							// player.
							MediaPlayer(mp3Url, position);
						}
					} else {	
						// Nothing is active, so this row becomes the active one and starts in the
						// loading state until its clip begins.
						list.get(position).put("playQuan", "1");
						mPosition = position;
						if(bigPosition!= -1){
							if(adv.containsKey(""+bigPosition)){
								adv.remove(""+bigPosition);
								bigPosition = -1;
							}
						}
						notifyDataSetChanged();
						MediaPlayer(mp3Url, position);
					}
					break;
				case 1: // 播放中
					// The row was active when it was bound, so the tap stops playback and resets
					// it to idle.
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

			// Plays the clip of row position. The cached file is named by the MD5 of the URL plus
			// ".mp3". A cached file plays at once; otherwise the clip is downloaded, saved under
			// the same name, and then played.
			private void MediaPlayer(final String mp3Url,
					final int position) {
				final String md5Url = StringManager.toMD5(mp3Url, false);
				File mp3 = getMP3(md5Url + ".mp3");
				if (player == null) {
					player = new MediaPlayer();
				}
				if (mp3 != null) {
					list.get(position).put("play", "1");
					notifyDataSetChanged();
					// reset returns the shared player to its idle state, which setDataSource
					// requires whatever the player was doing before.
					player.reset();
					try {
						player.setDataSource(mp3.getAbsolutePath());
						player.prepare();
						player.start();
						// When playback ends, the row goes back to idle and mPosition is cleared.
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
						resetRow(position);
					} catch (SecurityException e) {
						e.printStackTrace();
						resetRow(position);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						resetRow(position);
					} catch (IOException e) {
						e.printStackTrace();
						mp3.delete();
						resetRow(position);
					}

				} else {
					// The row keeps showing the loading animation (playQuan 1, play 0) until the
					// download completes.
					ReqInternet.getMp3InputStream(mp3Url,
							new ReqInternet.InternetCallback() {

								@Override
								public void loaded(int flag, String url,
										Object returnObj) {
									// A flag above 1 means the request succeeded and returnObj is
									// the response stream. The stream is written to the cache
									// directory before playback.
									if (flag > 1) {
										File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/wytd/MR_MP3/"
														+ md5Url + ".mp3",
														(InputStream) returnObj, false);
										// The download may finish after the user stopped playback
										// or switched rows. Playback starts only if this row is
										// still the active one by then.
										if (player != null && mPosition == position) {
											player.reset();
											try {
												player.setDataSource(mp3File.getAbsolutePath());
												player.prepare();
												player.start();
												// The row is marked as playing through playHandler,
												// so the update runs on the handler's thread rather
												// than inside the download callback.
												Message msg = playHandler.obtainMessage();
												msg.what = 0;
												msg.obj = position;
												msg.sendToTarget();
												player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {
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
										// On a failed download a toast is shown, and message 2
										// returns the row to idle.
										Toast.makeText(context, "网络异常，请稍后重试",
												Toast.LENGTH_SHORT).show();
										Message msg = playHandler
												.obtainMessage();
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

	/**
	 * Sets the score text and picks a colour and background by range: 0–49 very_good, 50–69
	 * no_pass, 70–84 good, 85–100 pass. For example, "72" gets the good style. A score outside
	 * 0–100 changes only the text, so the view keeps whatever style it was given on its previous
	 * bind.
	 */
	private void setBgScore(TextView tv, String score) {
		int scoreInt = Integer.parseInt(score);
		tv.setText(score);
		if(scoreInt >= 0 && scoreInt < 50){
			tv.setTextColor(context.getResources().getColor(R.color.very_good_morningread));
			tv.setBackgroundResource(R.drawable.very_good_morningread);
		}else if(scoreInt >= 50 && scoreInt < 70){
			tv.setBackgroundResource(R.drawable.no_pass_morningread);
			tv.setTextColor(context.getResources().getColor(R.color.no_pass_morningread));
		}else if(scoreInt >= 70 && scoreInt < 85){
			tv.setTextColor(context.getResources().getColor(R.color.good_morningread));
			tv.setBackgroundResource(R.drawable.good_morningread);
		}else if(scoreInt >= 85 && scoreInt <= 100){
			tv.setBackgroundResource(R.drawable.pass_morningread);
			tv.setTextColor(context.getResources().getColor(R.color.pass_morningread));
		}	
	}

	private Object getRescouse() {
		return null;
	}	

	private void setReply(ImageView iv, final String user_id ,final String username) {
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				Map<String,String> map = new HashMap<String, String>();
				map.put("user_id", user_id);
				map.put("username", username);
				msg.what = 2;
				msg.obj = map;
			}
		});
	}

	/**
	 * Tapping praise posts the user's auth code and the submission id. The response must parse to
	 * a list whose first map holds "code" and, on failure, "msg".
	 */
	private void setClickPraise(final ImageView iv,final String id,
			final TextView tv, final String pcount,final int position) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String param = "auth="
						+ LoginManager.userInfo.get("auth_code") + "&id=" + id;
				ReqInternet.doPost("https://api.example/nce4talk/praise", param,
						new ReqInternet.InternetCallback() {
							public void loaded(int flag, String url,
									Object returnObj) {
								if (flag > 1) {
									ArrayList<Map<String, String>> listMapByJson = StringManager
											.getListMapByJson(returnObj);
									Map<String, String> map = listMapByJson
											.get(0);
									// Only code 200 counts as success. The icon animates and
									// switches to the pressed image, and the row's "praise" and
									// "pcount" are updated; the count goes from the bind-time
									// value plus one, e.g. "4" becomes "5".
									if (200 == Integer.parseInt(map.get("code"))) {
										Animation animation = AnimationUtils
												.loadAnimation(context,
														R.anim.praise_anim);
										iv.startAnimation(animation);
										iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
										list.get(position).put("praise", "1");
										list.get(position).put("pcount", ""+(Integer.parseInt(pcount)+1));
										notifyDataSetChanged();
									} else {
										Toast.makeText(context,
												map.get("msg"), Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									// A flag of 1 or less means the request failed and only a
									// toast is shown.
									Toast.makeText(context, "网络异常，请稍后重试",
											Toast.LENGTH_SHORT).show();
								}
							}

						});
			}
		});

	}

	/**
	 * Loads only values that start with "http". The URL is stored as the view's tag, and a view
	 * whose tag already equals the URL is skipped, so rebinding does not reload the same image.
	 * The value must not be null.
	 */
	private void setViewImage(ImageView v, String value) {
		if (value.indexOf("http") == 0) {
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		}
	}
	
	/**
	 * The bitmap is applied only while the view's tag still equals the URL that loaded. This drops
	 * responses for views that have since been recycled to another image.
	 */
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		return new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ImageView img = null;
					if (v.getTag().equals(url)) {
						img = v;
					}// end if equal
					if (img != null && returnObj != null) {
						img.setImageBitmap((Bitmap) returnObj);
					}
				}// end if flag>1
			}
		};
	}
	
	/**
	 * Sizes a teacher's clip bubble by its duration in seconds, capped at 120, padding on the
	 * left. Up to 2 s uses a fixed 15 px. From 3 to 10 s the padding is (t-2)*5 dp, e.g. 6 s gives
	 * 20 dp. From 11 to 120 s it is 5 times the pixels of t/10+8 dp, e.g. 45 s gives 5 ×
	 * dp2px(12).
	 */
	public void setTeacherViewSize(String time,LinearLayout layout) {
		int timeInt = Integer.parseInt(time);
		if(timeInt > 120)
			timeInt=120;
		if(2>=timeInt){
			layout.setPadding(0, 0, 15, 0);
		}else if( timeInt > 2 && timeInt <=10 ){
			int size = (timeInt-2)*5;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(sizePx, 0, 10, 0);
		}else if( timeInt > 10 && timeInt <=120 ){
			int floor = (int) Math.floor(timeInt/10)+8;
			int floorPx = Tools.dp2px(context, floor);
			layout.setPadding(5*(floorPx), 0, 15, 0);
		}
	}
	
	/**
	 * Uses the same duration scale as setTeacherViewSize but pads on the right, so a student's
	 * bubble grows the other way. For example, "300" is capped to 120, giving 5 × dp2px(20). A
	 * non-numeric time makes parseInt throw.
	 */
	public void setViewSize(String time,LinearLayout layout) {
		int timeInt = Integer.parseInt(time);
		if(timeInt > 120)
			timeInt=120;
		if(2>=timeInt){
			layout.setPadding(15, 0, 0, 0);
		}else if( timeInt > 2 && timeInt <=10 ){
			int size = (timeInt-2)*5;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(10, 0, sizePx, 0);
		}else if( timeInt > 10 && timeInt <=120 ){
			int floor = (int) Math.floor(timeInt/10)+8;
			int floorPx = Tools.dp2px(context, floor);
			layout.setPadding(15, 0, 5*(floorPx), 0);
		}
	}
	
	/**
	 * Returns the row to idle and clears mPosition, as messages 1 and 2 of playHandler do.
	 */
	private void resetRow(int position) {
		list.get(position).put("playQuan", "0");
		list.get(position).put("play", "0");
		mPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Returns the cached clip file if it exists, otherwise null, which makes the caller download
	 * it.
	 */
	private File getMP3(String mp3) {
		String mp3SdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/";
		File mp3Dir = new File(mp3SdcardPath);
		long fileSize = 0;
		File f=null;
		// When the parent of the cache directory is missing, the method returns null without
		// checking or pruning the cache.
		if (!mp3Dir.getParentFile().exists()) {
			return null;
		}
		try {
			 f = new File(mp3Dir, mp3);
			// On a cache miss, the directory size reported by FileManager is compared with 20, and
			// FileManager.delSDFile prunes the cache before null is returned.
			if (!f.exists()) {
				fileSize = FileManager.getFileSize(mp3Dir);
				if (fileSize >= (20)) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				return null;
			}
			return f;
		} catch (Exception e) {
			fileSize = FileManager.getFileSize(mp3Dir);
			if (fileSize >= (20)) {
				FileManager.delSDFile("MR_MP3/", 10);
			}
		}
		return null;
	}
	/**
	 * Pauses the player rather than stopping it, and returns the active outer row to idle. If a
	 * reply is active, its row's nested cache is dropped so the next bind reparses it without
	 * marks. bigPosition is left as it is.
	 */
	public void setPause(){
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		if (mPosition != -1) {
			list.get(mPosition).put("playQuan", "0");
			list.get(mPosition).put("play", "0");
			mPosition = -1;
			notifyDataSetChanged();
		}
		if(bigPosition != -1 && smallPosition != -1){
			if(adv.containsKey(""+bigPosition)){
				adv.remove(""+bigPosition);
				smallPosition=-1;
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * Stops and releases the player and sets it to null, so the next play creates a new one. It
	 * resets the three active indices, but the "playQuan", "play" and "quanPlay" values already
	 * stored in the maps stay.
	 */
	public void setDestroy() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		mPosition = -1;
		bigPosition = -1;
		smallPosition = -1;
	}
	/**
	 * 
	 * @param iv
	 *            图片显示控件
	 * @param playQuan
	 *            0 加载中，1 播放中
	 * @param is_teacher
	 *            是否是老师
	 */
	private void setAnimPlay(ImageView iv, final int playQuan,final int is_teacher) {
		// playQuan 0 shows the same loading animation for either speaker. playQuan 1 picks the
		// teacher or student playing animation. Any other value leaves the background unchanged.
		switch (playQuan) {
		case 0:// 加载中的动画
			iv.setBackgroundResource(R.drawable.read_load);
			animationDrawable = (AnimationDrawable) iv.getBackground();
			animationDrawable.start();

			break;
		case 1:
			switch (is_teacher) {
			case 0:// 不是老师
				iv.setBackgroundResource(R.drawable.read_sound_play);
				animationDrawable = (AnimationDrawable) iv.getBackground();
				animationDrawable.start();
				break;
			case 1:// 是否老师
				iv.setBackgroundResource(R.drawable.teacher_reply_sound_play);
				animationDrawable = (AnimationDrawable) iv.getBackground();
				animationDrawable.start();
				break;
			}
			break;
		}
	}
	/**
	 * Caches the views of one outer row so that getView looks them up only when it inflates a new
	 * view.
	 */
	private static class ViewHolder {
		private RoundedImageView read_detail_head_item_iv;
		private TextView read_detail_study_name_item_tv, read_detail_floor_tv,
				read_detail_time_tv, readdetail_score_item_tv,
				readdetail_adapter_item_sound_tv, readdetail_adapter_item_tv,
				andWhouse_tv,readdetail_praise_item_tv;
		private ScrollViewListview readdetail_adapter_item_lv;
		private ImageView readdetail_comment_item_iv, readdetail_Praise_item_iv,
				readdetail_adapter_item_sound_iv, student_medal_list,student_lv_list;
		private LinearLayout readdetail_adapter_item_sound_ll;
		private RelativeLayout readdetail_adapter_item_teacher_correct_rl,root_read;
		private RoundedImageView read_teacher;
		private TextView read_group,read_title;
		private View view_limit;
		private RelativeLayout time_comment;
		private TextView time_count_down;
	}

	/**
	 * Caches the views of one nested reply. Each reply view holds both a teacher layout and a
	 * student layout, and getView shows only one of them.
	 */
	private static class Holder {
		private TextView student_name, student_tail_item_tv, tail_item_tv,
				student_sound_tv, sound_tv, reply_time, advice_name_item_tv,
				advice_time_tv;
		private RoundedImageView advice_head_item_iv;
		private RelativeLayout reply_by_teacher, reply_by_student,
				student_sound;
		private LinearLayout student_dusound_ll, sound_ll;
		private ImageView student_sound_iv, sound_iv;
	}

	/**
	 * Adapter for the replies under one outer row. Inside this class, list and
	 * notifyDataSetChanged refer to the nested list, not to the outer rows; the outer list is
	 * refreshed through playHandler. It shares the outer player, getMP3 and the bigPosition and
	 * smallPosition fields.
	 */
	class Adapter extends BaseAdapter {
		/**
		 * Reply maps for one outer row. "is_teacher" must be "0" or "1", and "quanPlay" is absent
		 * when idle, "0" while loading and "1" while playing.
		 */
		private ArrayList<Map<String, String>> list;
		/**
		 * Index of the outer row that owns these replies. It is compared with bigPosition to tell
		 * whether the active reply belongs to this list.
		 */
		private int mBigPositon;

		public Adapter(ArrayList<Map<String, String>> list,int position) {
			this.list = list;
			this.mBigPositon= position;
		}

		@Override
		public int getCount() {
			// Always equal to list.size().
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
			final Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_item_advice_myread_commentwithteacherlog, null);
				holder = new Holder();
				holder.advice_time_tv = (TextView) convertView.findViewById(R.id.advice_time_tv);
				holder.advice_name_item_tv = (TextView) convertView.findViewById(R.id.advice_name_item_tv);
				holder.sound_tv = (TextView) convertView.findViewById(R.id.sound_tv);
				holder.advice_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.advice_head_item_iv);
				holder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
				holder.tail_item_tv = (TextView) convertView.findViewById(R.id.tail_item_tv);
				holder.sound_iv = (ImageView) convertView.findViewById(R.id.sound_iv);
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
			// is_teacher selects which of the two icons is animated. Its layout and its listener
			// are chosen in the switch below.
			int is_teacher = Integer.parseInt(map.get("is_teacher"));
			// 判断语音是否需要播放
			if (map.containsKey("quanPlay")) {
				switch (Integer.parseInt(map.get("quanPlay"))) {
				case 0:// 加载播放动画
					switch (is_teacher) {
					case 0:// 加载 自己
						setAnimPlay(holder.student_sound_iv, 0, is_teacher);
						break;
					case 1:// 加载 老师
						setAnimPlay(holder.sound_iv, 0, is_teacher);
						break;
					}
					break;
				case 1:// 播放 语音 动画
					switch (is_teacher) {
					case 0:// 播放 自己 语音 动画
						setAnimPlay(holder.student_sound_iv, 1, is_teacher);
						break;

					case 1:// 播放 老师语音 动画
						setAnimPlay(holder.sound_iv, 1, is_teacher);
						break;
					}
					break;
				}
			} else {
				switch (is_teacher) {
				case 0:
					holder.student_sound_iv
							.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
					break;
				case 1:
					holder.sound_iv
							.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2_right);
					break;
				}
			}
			// 1 老师的回复
			// 0 自己（学生）的回复
			switch (is_teacher) {
			case 0:// 回复的是学生
				holder.reply_by_teacher.setVisibility(View.GONE);
				holder.reply_by_student.setVisibility(View.VISIBLE);
				holder.student_name.setText(map.get("username"));
				holder.reply_time.setText(map.get("created"));
				final String student_mp3 = map.get("mp3");
				// A student reply with a clip shows the duration bubble. A reply whose mp3 is
				// empty or "null" shows its text instead.
				if (!("null").equals(student_mp3) && !("").equals(student_mp3)) {
					holder.student_dusound_ll.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setVisibility(View.GONE);
					holder.student_sound_tv.setText((String) map.get("mp3_time")+ "''  ");
					setViewSize(map.get("mp3_time"),
							holder.student_dusound_ll);
				} else {
					holder.student_dusound_ll.setVisibility(View.GONE);
					holder.student_tail_item_tv.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setText(map.get("text"));
				}
				// 添加点击事件
				holder.student_dusound_ll
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The listener is attached even when the clip layout is hidden; it
								// captures the clip URL, this item's index and the owning outer
								// row.
								playReplyStudentMp3(student_mp3,
										holder.sound_iv, position, mBigPositon);
							}

							// Toggles a student reply's clip. It first queues a reset of any
							// active outer row and stops the player. It then updates bigPosition,
							// smallPosition and the "quanPlay" marks, and plays from the cache or
							// after a download.
							public void playReplyStudentMp3(final String mp3Url,ImageView iv,final int position,final int mBigPositon) {
								// Message 3 is queued rather than handled at once, so the outer
								// row's marks are cleared on a later pass of the handler.
								playHandler.sendEmptyMessage(3);
								// 重置 物理播放器
								if (player != null&& player.isPlaying()) {
									player.stop();
								}
								/*
								 * 图片播放 先清空就的图片 然后再为新的图片加载动画
								 */
								if(-1 != bigPosition){
									if(bigPosition == mBigPositon){
										// With no active item in this list, the item becomes
										// active without a loading mark. The playing mark is added
										// only after the player starts.
										if(smallPosition == -1){
											smallPosition=position;
										}else{
											// Tapping the reply that is already active clears its
											// mark and returns. The player was already stopped
											// above, so this acts as a stop.
											if(smallPosition == position){
												list.get(smallPosition).remove("quanPlay");
												notifyDataSetChanged();
												smallPosition =-1;
												return;
											}else{
												// Another reply in this list was active: its mark is
												// removed, and this item becomes active in the
												// loading state.
												list.get(smallPosition).remove("quanPlay");
												notifyDataSetChanged();
												smallPosition = position;
												list.get(smallPosition).put("quanPlay", "0");
												notifyDataSetChanged();
											}
										}
									}else{
										// The active reply belongs to another outer row. Dropping
										// that row's cached list makes its next bind reparse the
										// JSON, which clears the old mark. Message 5 then
										// refreshes the outer list.
										if(adv.containsKey(bigPosition+"")){
											adv.remove(bigPosition+"");
										}
										smallPosition = -1;
										Message obtainMessage = playHandler.obtainMessage();
										obtainMessage.what=5;
										obtainMessage.sendToTarget();
										bigPosition = mBigPositon;
										// smallPosition was just set to -1, so this item becomes
										// the active one in the loading state.
										if(smallPosition == -1){
											smallPosition=position;
											list.get(smallPosition).put("quanPlay", "0");
											notifyDataSetChanged();
											smallPlayHandler.sendEmptyMessage(2);
										}
										else{
											if(smallPosition == position){
												list.get(smallPosition).remove("quanPlay");
												notifyDataSetChanged();
												smallPosition =-1;
												return;
											}else{
												list.get(smallPosition).remove("quanPlay");
												notifyDataSetChanged();
												smallPosition = position;
												list.get(smallPosition).put("quanPlay", "0");
												notifyDataSetChanged();
											}
										}
									}
								}else{//第一次进入
									// Nothing nested was active, so this outer row and this item
									// become active in the loading state.
									bigPosition = mBigPositon;
									smallPosition = position;
									list.get(position).put("quanPlay", "0");
									notifyDataSetChanged();
									smallPlayHandler.sendEmptyMessage(2);
								}
								// The clip is cached under the MD5 of its URL, as for outer rows.
								final String md5Url = StringManager.toMD5(
										mp3Url, false);
								// getMp3File
								File mp3 = getMP3(md5Url + ".mp3");
								if (player == null) {
									player = new MediaPlayer();
								}
								if (mp3 != null) {
									player.reset();
									try {
										player.setDataSource(mp3
												.getAbsolutePath());
										player.prepare();
										player.start();
										// An exception from the calls above skips this line, and
										// the catch clauses below clear the item's "0" mark.
										list.get(smallPosition).put("quanPlay","1");
										notifyDataSetChanged();
										player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(MediaPlayer mp) {
																if(-1 != smallPosition){
																	list.get(smallPosition).remove("quanPlay");
																	notifyDataSetChanged();
																	smallPosition = -1;
																}
															}
														});
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
										clearActiveItem();
									} catch (SecurityException e) {
										e.printStackTrace();
										clearActiveItem();
									} catch (IllegalStateException e) {
										e.printStackTrace();
										clearActiveItem();
									} catch (IOException e) {
										e.printStackTrace();
										clearActiveItem();
									}
								} else {
									// While the clip downloads, the item keeps its loading mark.
									ReqInternet.getMp3InputStream(mp3Url,
											new ReqInternet.InternetCallback() {
												@Override
												public void loaded(int flag,
														String url,
														Object returnObj) {
													if (flag > 1) {

														File mp3File = FileManager.saveFileToCompletePath(
																		Environment
																				.getExternalStorageDirectory()
																				.getAbsolutePath()
																				+ "/wytd/MR_MP3/"
																				+ md5Url
																				+ ".mp3",
																		(InputStream) returnObj, false);
														// Playback after a download starts only while this
														// item is still the active one; a stop or a switch in
														// the meantime changes smallPosition or bigPosition.
														if (player != null && bigPosition == mBigPositon && smallPosition == position) {
															player.reset();
															try {
																player.setDataSource(mp3File.getAbsolutePath());
																player.prepare();
																player.start();
																// A successful start is reported through
																// smallPlayHandler, which moves the mark from
																// loading to playing.
																Message msg = smallPlayHandler.obtainMessage();
																msg.what = 0;
																msg.obj = smallPosition;
																msg.sendToTarget();

																player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
														// On a failed download a toast is shown, and message
														// 1 clears the active item's mark. smallPosition is
														// reset at once.
														Toast.makeText(
																context,
																"网络异常，请稍后重试",
																Toast.LENGTH_SHORT)
																.show();
														Message msg = smallPlayHandler
																.obtainMessage();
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
			// A teacher reply shows the avatar, name, time and clip bubble. Its clip tap follows
			// the same toggle rules as a student reply.
			case 1:// 回复的老师
				holder.reply_by_teacher.setVisibility(View.VISIBLE);
				holder.reply_by_student.setVisibility(View.GONE);
				holder.advice_time_tv.setText(map.get("created"));
				holder.advice_name_item_tv.setText((String) map.get("username"));
				holder.sound_tv.setText((String) map.get("mp3_time")+"''");
				setViewImage(holder.advice_head_item_iv, map.get("avatar"));
				setTeacherViewSize(map.get("mp3_time"),
						holder.sound_ll);
				final String mp3 = (String) map.get("mp3");
				// mp3 must not be null here, because equals is called on it directly.
				if (!(mp3.equals("null")) && !"".equals(mp3)) {
					holder.tail_item_tv.setVisibility(View.GONE);
					holder.sound_ll.setVisibility(View.VISIBLE);
				} else {
					holder.sound_ll.setVisibility(View.GONE);
					holder.tail_item_tv.setVisibility(View.VISIBLE);
					holder.tail_item_tv.setText(map.get("text"));
				}
				// 添加点击事件
				holder.sound_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playTwoTeacher(mp3, holder.sound_iv, position, mBigPositon);
					}

					// Mirrors playReplyStudentMp3. It differs only in not sending smallPlayHandler
					// message 2 after marking the item as loading.
					public void playTwoTeacher(final String mp3Url,ImageView iv,final int position,final int mBigPositon) {
						playHandler.sendEmptyMessage(3);
						// 重置 物理播放器
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						/*
						 * 图片播放 先清空就的图片 然后再为新的图片加载动画
						 */
						if(-1 != bigPosition){
							if(bigPosition == mBigPositon){
								if(smallPosition == -1){
									smallPosition=position;
								}else{
									if(smallPosition == position){
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition =-1;
										return;
									}else{
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
									}
								}
							}else{
								if(-1 != bigPosition){
									if(adv.containsKey(bigPosition+"")){
										adv.remove(bigPosition+"");
									}
								}
								smallPosition = -1;
								Message obtainMessage = playHandler.obtainMessage();
								obtainMessage.what=5;
								obtainMessage.sendToTarget();
								bigPosition = mBigPositon;
								if(smallPosition == -1){
									smallPosition=position;
									list.get(smallPosition).put("quanPlay", "0");
									notifyDataSetChanged();
								}else{
									if(smallPosition == position){
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition =-1;
										return;
									}else{
										list.get(smallPosition).remove("quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay", "0");
										notifyDataSetChanged();
									}
								}
							}
						}else{
							bigPosition = mBigPositon;
							smallPosition = position;
							list.get(position).put("quanPlay", "0");
							notifyDataSetChanged();
						}
						final String md5Url = StringManager
								.toMD5(mp3Url, false);
						// getMp3File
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
								list.get(smallPosition).put("quanPlay",
										"1");
								notifyDataSetChanged();
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(
											MediaPlayer mp) {
										if (-1 != smallPosition) {
											list.get(smallPosition).remove("quanPlay");
											notifyDataSetChanged();
											smallPosition = -1;
										}
									}
								});
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								clearActiveItem();
							} catch (SecurityException e) {
								e.printStackTrace();
								clearActiveItem();
							} catch (IllegalStateException e) {
								e.printStackTrace();
								clearActiveItem();
							} catch (IOException e) {
								e.printStackTrace();
								clearActiveItem();
							}
						} else {
							ReqInternet.getMp3InputStream(mp3Url,
									new ReqInternet.InternetCallback() {
										@Override
										public void loaded(int flag,
												String url,
												Object returnObj) {
											if (flag > 1) {
												File mp3File = FileManager.saveFileToCompletePath(Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ "/wytd/MR_MP3/"
																+ md5Url
																+ ".mp3",
																(InputStream) returnObj,false);
												if (player != null && bigPosition == mBigPositon && smallPosition == position) {
													player.reset();
													try {
														player.setDataSource(mp3File.getAbsolutePath());
														player.prepare();
														player.start();
														Message msg = smallPlayHandler.obtainMessage();
														msg.what = 0;
														msg.obj = smallPosition;
														msg.sendToTarget();

														player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
												Toast.makeText(context,
														"网络异常，请稍后重试",
														Toast.LENGTH_SHORT)
														.show();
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
		 * Clears the active item's mark and smallPosition after a local playback failure.
		 * bigPosition is left unchanged.
		 */
		private void clearActiveItem() {
			if (-1 != smallPosition) {
				list.get(smallPosition).remove("quanPlay");
				notifyDataSetChanged();
				smallPosition = -1;
			}
		}

		/**
		 * Applies reply mark changes from download and completion callbacks, one handler per
		 * nested adapter. Message 0 marks item obj as playing, message 1 removes its mark, and
		 * message 2 only refreshes. A position of -1 is ignored.
		 */
		Handler smallPlayHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					int position = (Integer) msg.obj;
					if (position != -1) {
						list.get(position).put("quanPlay", "1");
						notifyDataSetChanged();
					}
					break;
				case 1:
					position = (Integer) msg.obj;
					if (position != -1) {
						list.get(position).remove("quanPlay");
						notifyDataSetChanged();
					}
					break;
				case 2:
					notifyDataSetChanged();
					break;

				default:
					break;
				}
			};
		};
	}
}
