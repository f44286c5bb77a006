/*
 * Binds a list of comment rows, each a string map, to list item views, and for each comment that
 * has replies binds a nested reply list through the inner Adapter. Both levels share one
 * MediaPlayer. The playing comment row is tracked by mPosition, and a playing reply by bigPosition
 * (the owning comment id) plus smallPosition (its index), so starting a clip at one level resets
 * whatever play state the other level holds. Clips are looked up in an external-storage cache
 * named by the MD5 of their URL, and are downloaded into it when missing. The row flags
 * playQuan/play and quanPlay drive the sound icon animations, and download results reach the rows
 * through playHandler and smallPlayHandler. setPause stops and clears play state, and setDestroy
 * releases the player; a new one is created on the next tap.
 */
package activity.read.adapter;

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
import java.util.List;
import java.util.Map;

import other.FileManager;

/**
 * Row maps must carry playQuan, play, praise, score and mp3_time as integer strings, because
 * getView and its helpers parse them with Integer.parseInt.
 */
public class ReadDetailAdapter_Two extends BaseAdapter {
	
	private Context context;
	/**
	 * Stored as passed; play and praise flags are written straight into these maps and then
	 * redrawn.
	 */
	private List<Map<String, String>> list; // comment_list
	/**
	 * Holds whichever reply list getView parsed or reused most recently; it is not tied to any one
	 * row.
	 */
	private ArrayList<Map<String, String>> listAdvice ;
	/**
	 * The owner's Handler. It receives what=4 whenever a clip is about to start, and what=2 with a
	 * user_id/username/comment_id map when a reply button is tapped.
	 */
	private Handler handler;
	
	int width;
	/**
	 * Single player shared by comment clips and reply clips; it is created on first use and set
	 * back to null by setDestroy.
	 */
	private MediaPlayer player;
    /**
     * Last animation started by setAnimPlay.
     */
    private AnimationDrawable animationDrawable;
    
    /**
     * Applies row state changes sent from the download paths on the thread that created the
     * adapter, so list edits and notifyDataSetChanged run there. msg.obj carries the comment row
     * index, and -1 is ignored.
     */
    Handler playHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		// 0: the download finished and playback started, so the row switches from the loading
    		// to the playing animation.
    		case 0:
    			int i = (Integer) msg.obj;
    			if (i != -1) {
    				list.get(i).put("play", "1");
        			notifyDataSetChanged();
    			}
    			break;
    		// 1: playback ended; 2 below: the download failed. Both return the row to idle and
    		// clear mPosition.
    		case 1:
    			int j = (Integer) msg.obj;
    			if (j != -1) {
    				list.get(j).put("playQuan", "0");
        			list.get(j).put("play", "0");
        			mPosition = -1;
        			notifyDataSetChanged();
    			}
    			break;
    		case 2:
    			int k = (Integer) msg.obj;
    			if (k != -1) {
    				list.get(k).put("playQuan", "0");
        			list.get(k).put("play", "0");
        			mPosition = -1;
        			notifyDataSetChanged();
    			}
    			break;
    		// 3: sent when a reply starts; it clears whichever comment row is currently marked as
    		// playing, if any.
    		case 3:
    			if (mPosition != -1) {
        			list.get(mPosition).put("playQuan", "0");
        			list.get(mPosition).put("play", "0");
        			mPosition = -1;
        			notifyDataSetChanged();
        		}
    			break;
    		// 5: redraw only. It is used after a reply list is dropped from adv, so the affected
    		// comment re-parses it.
    		case 5:
    			notifyDataSetChanged();
    			break;
    		}
    	}
    };
	
	/**
	 * Parsed reply lists keyed by comment id. Removing a key is how reply play state is reset: the
	 * next getView for that comment parses the advice JSON again, and the fresh maps carry no
	 * quanPlay flag.
	 */
	public Map<String, List<Map<String, String>>> adv = new HashMap<String, List<Map<String, String>>>();
	/**
	 * Inner adapters keyed by comment id. They are reused while adv still holds the id and
	 * replaced when it is re-parsed.
	 */
	public Map<String, Adapter> adapterMap = new HashMap<String, Adapter>();
	/**
	 * -1 means no comment row is loading or playing.
	 */
	private int mPosition = -1; // 外部列表正在播放的位置
	/**
	 * Comment id whose reply list holds the active reply, or "-1" when none.
	 */
	private String bigPosition = "-1";
	/**
	 * -1 when none; it is only meaningful together with bigPosition.
	 */
	private int smallPosition = -1; // 内部列表正在播放的位置
	/**
	 * Compared with "1" in getView to hide the reply button.
	 */
	private String last_day;

	public ReadDetailAdapter_Two(Context context, List<Map<String, String>> list, Handler handler, String last_day) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.last_day = last_day;
	}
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

	/**
	 * Binds one comment row. It reuses the holder, picks the sound icon from the row flags, fills
	 * in text, badges and praise state, wires the click handlers and attaches the reply list.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row view is inflated only when none is recycled; the holder keeps its child views in
		// the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.read_detail_adapter_three, null);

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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = list.get(position);
		
		// playQuan 0 shows the static icon. With playQuan 1, play 0 runs the loading animation and
		// play 1 the playing one; other values set no background.
		final int playQuan = Integer.parseInt(map.get("playQuan"));
		final int play = Integer.parseInt(map.get("play"));
		switch (playQuan) {
		case 0:
			holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
			break;
		case 1:
			switch (play) {
			case 0:
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_load);
		        AnimationDrawable ad = (AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground();
		        ad.start();
				break;
			case 1:
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_sound_play);
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground(); 
				animationDrawable.start();
				break;
			}
			break;
		}
		/**
		 * 渲染用户评论每个等级的样式、徽章
		 * 0.没有领取时不显示此标识
		 */
		if (map.containsKey("level")) {
			holder.student_lv_list.setVisibility(View.VISIBLE);
			setStudentLv(holder.student_lv_list, map.get("level"));
		} else {
			holder.student_lv_list.setVisibility(View.GONE);
		}
		// A reward_id of 0 still ends up hidden, because setStudentMedal sets GONE for that value
		// after this line makes the view visible.
		if (map.containsKey("reward_id")) {
			holder.student_medal_list.setVisibility(View.VISIBLE);
			setStudentMedal(holder.student_medal_list, map.get("reward_id"));
		} else {
			holder.student_medal_list.setVisibility(View.GONE);
		}
		// The tap handler is rebound on every getView with this row's current playQuan, so what a
		// tap does depends on the state the row was drawn in.
		final String mp3 = map.get("mp3");
		/** 
		 * 1.学生录音的事件
		 */
		setOnMediaPlay(mp3, holder.readdetail_adapter_item_sound_ll, position, playQuan, play);
		
		/**
		 * 有文字内容时隐藏分数
		 */
		if (!"null".equals(map.get("text"))) {
			// A missing text arrives as the literal string "null", which is what the test above
			// checks for.
			holder.readdetail_score_item_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_score_item_tv.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 要读的文字 or 录音文件
		 */
		if (!"null".equals(mp3) && !"".equals(mp3) && mp3 != null) {
			// Voice row: the sound bar replaces the text. With an at key the addressee is shown
			// beside the bar and the score is hidden.
			holder.readdetail_adapter_item_tv.setVisibility(View.GONE);
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
			holder.andWhouse_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.andWhouse_tv.setVisibility(View.VISIBLE);
				holder.andWhouse_tv.setText("@" + map.get("at"));
				holder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
			} else {
				holder.andWhouse_tv.setVisibility(View.GONE);
			}
		} else {
			// Text row: the addressee, when present, goes on its own line first, e.g. at="u1" and
			// text="Hi" give "@u1\nHi".
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
			holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.readdetail_adapter_item_tv.setText("@" + map.get("at") + "\n" + map.get("text"));
			} else {
				holder.readdetail_adapter_item_tv.setText(map.get("text"));
			}
			holder.andWhouse_tv.setVisibility(View.GONE);
		}
		
		/**
		 * last_day == 1 时隐藏回复按钮，点赞数靠右
		 */
		if ("1".equals(last_day)) {
			// The praise count's layout params are changed in place on the recycled view.
			holder.readdetail_comment_item_iv.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.readdetail_praise_item_tv.getLayoutParams();  
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		holder.read_detail_study_name_item_tv.setText(map.get("username"));
		holder.read_detail_time_tv.setText(map.get("created"));
		holder.readdetail_praise_item_tv.setText(map.get("pcount"));
		// praise 0 draws the normal icon, and any other integer draws the pressed one.
		if (Integer.parseInt(map.get("praise")) == 0) {
			holder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_nm);
		} else {
			holder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
		}
		holder.readdetail_score_item_tv.setText(map.get("score"));
		// mp3_time is shown with a '' suffix, e.g. "12" becomes 12''.
		holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time") + "''");
		// The pcount passed here is the count at bind time; a successful praise writes that value
		// plus one back into the row.
		setClickPraise(holder.readdetail_Praise_item_iv, map.get("id"), holder.readdetail_praise_item_tv, map.get("pcount"), position);
		setViewImage(holder.read_detail_head_item_iv, map.get("avatar"));
		
		// advice holds the replies as JSON. The first bind of a comment id parses it and creates
		// an adapter; later binds reuse the cached list and adapter, so their quanPlay flags
		// survive redraws.
		if (map.containsKey("advice")) {
			holder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.VISIBLE);
			String advice = map.get("advice");
			String id = map.get("id");
			if (!adv.containsKey(map.get("id"))) {
				listAdvice = StringManager.getListMapByJson(advice);
				Adapter adapter = new Adapter(listAdvice, id);
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adv.put(id, listAdvice);
				adapterMap.put(id, adapter);
			} else {
				// adv stores a List, so it is cast back to the ArrayList the inner adapter holds.
				// The adapter is then pointed at that list and id again before it is set on the
				// recycled ListView.
				listAdvice = (ArrayList<Map<String, String>>) adv.get(id);
				Adapter adapter = adapterMap.get(id);
				adapter.list = listAdvice;
				adapter.mBigPositon = id;
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
			}
		} else {
			holder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.GONE);
		}
		// The sound bar width follows mp3_time; see setViewSize.
		setViewSize(map.get("mp3_time"), holder.readdetail_adapter_item_sound_ll);
		setReply(holder.readdetail_comment_item_iv, map.get("user_id"), map.get("username"), map.get("id"));
		setBgScore(holder.readdetail_score_item_tv, map.get("score"));
		return convertView;
	}
	/**
	 * reward_id 0 hides the medal. 1, 2 and 3 each pick a medal image, and any other integer falls
	 * back to the first one. A non-integer string throws NumberFormatException.
	 */
	private void setStudentMedal(ImageView student_medal_list, String reward_id) {
		int i = Integer.parseInt(reward_id);
		switch (i) {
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
		// Tapping a medal opens ReadeDetail with no extras.
		student_medal_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ReadeDetail.class);
				context.startActivity(i);
			}
		});
		
	}
	/**
	 * Maps level 1 to 6 to a badge image. An empty or "null" level counts as 1, and any other
	 * integer also gets the level 1 badge.
	 */
	private void setStudentLv(ImageView student_lv_list, String level) {
		String userLv = level;
		if ("".equals(userLv) || "null".equals(userLv)) {
			userLv = "1";
		}
		int i = Integer.parseInt(userLv);
		switch (i) {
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
	 * Installs the tap handler on a comment's sound bar. playQuan is the value the row was drawn
	 * with: 0 starts this clip, stopping any other comment clip first, and 1 stops it.
	 */
	private void setOnMediaPlay(final String mp3Url, LinearLayout readdetail_adapter_item_sound_ll, final int position, final int playQuan, final int play) {
		readdetail_adapter_item_sound_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (playQuan) {
				case 0: 
					// Some comment row, this one or another, is still recorded as active.
					if (mPosition != -1) {
						// This row is recorded as playing but was drawn idle, so the tap is
						// treated as stop. mPosition is cleared.
						if (mPosition == position) {
							list.get(position).put("playQuan", "0");
							list.get(position).put("play", "0");
							mPosition = -1;
							notifyDataSetChanged();
							if (player != null && player.isPlaying()) {
								player.stop();
							}
						} else {
							// Switching rows: the old row returns to idle and this row is marked
							// active before the new clip starts.
							list.get(mPosition).put("playQuan", "0");
							list.get(mPosition).put("play", "0");
							list.get(position).put("playQuan", "1");
							mPosition = position;
							// A reply that was active is reset by dropping its comment's parsed
							// list from adv; the redraw below then re-parses it without flags.
							if (!"-1".equals(bigPosition) && adv.containsKey(bigPosition)) {
								adv.remove("" + bigPosition); // 删除此键值对
								bigPosition = "-1";
							}
							notifyDataSetChanged();
							// Tells the owner playback is starting; MediaPlayer sends what=4
							// again.
							handler.sendEmptyMessage(4);
							if (player != null && player.isPlaying()) {
				    			player.stop();
				    		}
							MediaPlayer(mp3Url, position);
						}
					} else {
						// Nothing was active. playQuan 1 with play still 0 draws the loading
						// animation until playback begins.
						list.get(position).put("playQuan", "1");
						mPosition = position;
						if (!"-1".equals(bigPosition) && adv.containsKey(bigPosition)) {
							adv.remove(bigPosition); // 删除此键值对
							bigPosition = "-1";
						}
						notifyDataSetChanged();
						handler.sendEmptyMessage(4);
						MediaPlayer(mp3Url, position);
					}
					break;
				// The row was drawn as active, so the tap stops playback and returns the row to
				// idle.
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
			// Plays mp3Url for the given row, from the cache when the file is there, otherwise
			// after downloading it into the cache. The cache name is the MD5 of the URL plus
			// ".mp3", so each URL maps to one file.
			private void MediaPlayer(String mp3Url, final int position) {
				final String md5Url = StringManager.toMD5(mp3Url, false);
				File mp3 = ReadDetailAdapter_Two.this.getMP3(md5Url + ".mp3");
				Message msg2 = handler.obtainMessage();
				msg2.what = 4;
				msg2.sendToTarget();
				// The shared player is created lazily, including after setDestroy has set it to
				// null.
				if (player == null) {
					player = new MediaPlayer();
					
				}
				// Cached: play is set to 1 before prepare, so the playing animation shows at once.
				// prepare runs synchronously on this thread.
				if (mp3 != null) {
					list.get(position).put("play", "1");
					notifyDataSetChanged();
					// reset returns the player to its idle state, so setDataSource is legal
					// whatever it played before.
					player.reset();
					try {
						player.setDataSource(mp3.getAbsolutePath());
						player.prepare();
						player.start();
						// setOnCompletionListener replaces any earlier listener, so only the
						// latest clip's row is reset when it ends.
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
						// An unreadable cached file is dropped so the next tap downloads it again.
						mp3.delete();
						list.get(position).put("playQuan", "0");
						list.get(position).put("play", "0");
						mPosition = -1;
						notifyDataSetChanged();
					}
				} else {
					// Not cached: download the clip, save it under the same MD5 name, then play
					// it.
					ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
						public void loaded(int flag, String url, Object returnObj) {
							// Every callback in this class treats a flag above 1 as success.
							if (flag > 1) {
								File mp3File = FileManager.saveFileToCompletePath(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3",
										(InputStream) returnObj, false);
								// If playback was stopped or moved to another row while the download
								// ran, the file is only cached, not played.
								if (player != null && mPosition == position) {
									player.reset();
									try {
										player.setDataSource(mp3File.getAbsolutePath());
										player.prepare();
										player.start();
										// The row switches from loading to playing through
										// playHandler, so the change runs on the adapter's thread.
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
								// A duration of 0 is Toast.LENGTH_SHORT. The row is then reset
								// through playHandler with what=2.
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
	/**
	 * Parses score, which must be an integer string, and picks the colour and background by range.
	 * 0–49, 50–69, 70–84 and 85–100 each get their own pair, e.g. 72 uses good_morningread. Values
	 * outside 0–100 set the text but change no style.
	 */
	private void setBgScore(TextView view, String score) {
		int i = Integer.parseInt(score);
		view.setText(score);
		if (i >= 0 && i < 50) {
			view.setTextColor(context.getResources().getColor(R.color.very_good_morningread));
			view.setBackgroundResource(R.drawable.very_good_morningread);
		} else if (i >= 50 && i < 70) {
			view.setBackgroundResource(R.drawable.no_pass_morningread);
			view.setTextColor(context.getResources().getColor(R.color.no_pass_morningread));
		} else if (i >= 70 && i < 85) {
			view.setTextColor(context.getResources().getColor(R.color.good_morningread));
			view.setBackgroundResource(R.drawable.good_morningread);
		} else if (i >= 85 && i <= 100) {
			view.setBackgroundResource(R.drawable.pass_morningread);
			view.setTextColor(context.getResources().getColor(R.color.pass_morningread));
		}
	}
	private Object getRescouse() {
		return null;
	}
	/**
	 * 回复评论
	 * 
	 * @param imageView
	 * @param user_id
	 * @param username
	 * @param comment_id
	 */
	private void setReply(ImageView imageView, final String user_id, final String username, final String comment_id) {
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The reply target goes to the owner as what=2 with a map holding user_id,
				// username and comment_id.
				Message msg = new Message();
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", user_id);
				map.put("username", username);
				map.put("comment_id", comment_id);
				msg.what = 2;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 设置点赞
	 * 
	 * @param iv
	 * @param id
	 * @param tv
	 * @param pcount
	 * @param position
	 */
	private void setClickPraise(final ImageView iv, final String id,
			final TextView tv, final String pcount, final int position) {
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The request carries the logged-in user's auth_code from LoginManager.userInfo
				// and the comment id.
				String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&id=" + id;
				ReqInternet.doPost("https://napi.example/nce4talk/praise", param, new InternetCallback() {
					public void loaded(int flag, String url,
							Object returnObj) {
						if (flag > 1) {
							// The response is parsed into a list of maps and only the first entry
							// is read. Its code must be an integer string, and 200 means the
							// praise was accepted.
							List<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
							Map<String, String> map = (Map<String, String>) listMapByJson.get(0);
							int i = Integer.parseInt(map.get("code"));
							// On success the icon animates and switches at once, and the row map
							// is updated so the next redraw keeps the new state, e.g. pcount "7"
							// becomes "8".
							if (200 == i) {
								Animation animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
								iv.startAnimation(animation);
								iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
								list.get(position).put("praise", "1");
								list.get(position).put("pcount", "" + (Integer.parseInt(pcount) + 1));
								notifyDataSetChanged();
							} else {
								// Any other code shows the msg text from the response.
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
	 * 加载网络头像图片
	 * 
	 * @param v
	 * @param value
	 *            图片地址
	 */
	private void setViewImage(ImageView v, String value) {

		// Only values starting with http are loaded, and value must not be null. The URL is stored
		// as the view's tag, so a redraw with the same avatar skips the request.
		if (value.indexOf("http") == 0) {
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ScaleType.CENTER_CROP);
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		}

	}
	/**
	 * 回调图片
	 * 
	 * @param v
	 * @return
	 */
	public InternetCallback getCallback(final ImageView v) {

		// The bitmap is applied only if the view's tag still equals the loaded URL, so a recycled
		// view that has moved on to another avatar keeps its own image.
		return new InternetCallback() {
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ImageView img = null;
					if (v.getTag().equals(url)) {
						img = v;
					}
					if (img != null) {
						if (returnObj != null) {
							v.setImageBitmap((Bitmap) returnObj);
						}
					}
				}
			}
		};
	}
	/**
	 * 设置老师语音条
	 * 
	 * @param time
	 * @param layout
	 */
	public void setTeacherViewSize(String time, LinearLayout layout) {
		// Uses the same length-to-width rule as setViewSize but puts the computed padding on the
		// left, with a fixed 15 px on the right for short clips.
		int t = Integer.parseInt(time);
		if (t > 120) {
			t = 120;
		}
		if (2 >= t) {
			layout.setPadding(0, 0, 15, 0);
		} else if (t > 2 && t <= 10) {
			int i = 5 * (t - 2);
			int dp2Px = Tools.dp2px(context, i);
			layout.setPadding(dp2Px, 0, 10, 0);
		} else if (t > 10 && t <= 120) {
			int i = (int) (Math.floor( t / 10) + 8);
			int dp2Px = Tools.dp2px(context, i);
			layout.setPadding(dp2Px * 5, 0, 15, 0);
		}
	}
	/**
	 * 设置语音条的宽
	 * 
	 * @param time
	 * @param layout
	 */
	public void setViewSize(String time, LinearLayout layout) {
		// Widens the sound bar with right padding derived from mp3_time, capped at 120. Up to 2
		// gets a fixed 15 px left padding, and 3–10 adds 5 dp per unit above 2 (e.g. 6 gives 20
		// dp). 11–120 uses (t/10 + 8) dp times 5 with integer division, e.g. 45 gives (4+8)*5 = 60
		// dp.
		int t = Integer.parseInt(time);
		if (t > 120) {
			t = 120;
		}
		if (2 >= t) {
			layout.setPadding(15, 0, 0, 0);
		} else if (t > 2 && t <= 10) {
			int i = 5 * (t - 2);
			int dp2Px = Tools.dp2px(context, i);
			layout.setPadding(10, 0, dp2Px, 0);
		} else if (t > 10 && t <= 120) {
			int i = (int) (Math.floor( t / 10) + 8);
			int dp2Px = Tools.dp2px(context, i);
			layout.setPadding(15, 0, dp2Px * 5, 0);
		} 	
	}
	/**
	 * 获取MP3
	 * 
	 * @param mp3
	 * @return
	 */
	private File getMP3(String mp3) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
		File mp3File = null;
		if (!file.getParentFile().exists()) {
			return null;
		} else {
			try {
				mp3File = new File(file, mp3);
				// On a miss the cache is trimmed with FileManager.delSDFile once getFileSize
				// reports 20 or more, in whatever units that method uses.
				if (!mp3File.exists()) {
					// 缓存目录过大时清理
					long size = FileManager.getFileSize(file);
					if (size >= 20) {
						FileManager.delSDFile("MR_MP3/", 10);
					}
					return null;
				} else {
					return mp3File;
				}
			} catch (Exception e) {
				long size = FileManager.getFileSize(file);
				if (size >= 20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				return null;
			}
		}
	}
	/**
	 * 暂停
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
		if (!"-1".equals(bigPosition) && smallPosition!= -1 &&  adv.containsKey(bigPosition)) {
			adv.remove(bigPosition); // 删除此键值对
			smallPosition = -1;
			notifyDataSetChanged();
		}
	}
	/**
	 * 销毁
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
		bigPosition = "-1";
		smallPosition = -1;
	}
	/**
	 * play 0 starts the loading animation, and play 1 starts the student or teacher playing
	 * animation by isTeacher (0 or 1). Other values set nothing.
	 */
	private void setAnimPlay(ImageView ivAnim, int play, int isTeacher) {
		switch (play) {
		case 0:
			ivAnim.setBackgroundResource(R.drawable.read_load);
	        animationDrawable = (AnimationDrawable) ivAnim.getBackground();
	        animationDrawable.start();
			break;
		case 1:
			switch (isTeacher) {
			case 0:
				ivAnim.setBackgroundResource(R.drawable.read_sound_play);
		        animationDrawable = (AnimationDrawable) ivAnim.getBackground();
		        animationDrawable.start();
				break;
			case 1:
				ivAnim.setBackgroundResource(R.drawable.teacher_reply_sound_play);
				animationDrawable = (AnimationDrawable) ivAnim.getBackground(); 
				animationDrawable.start();
				break;
			}
			break;
		}
	}

	/**
	 * Reply list for one comment, identified by mBigPositon (the comment id). A reply map's
	 * quanPlay key is absent when idle, "0" while loading and "1" while playing; the outer
	 * bigPosition and smallPosition mark which reply holds the shared player.
	 */
	class Adapter extends BaseAdapter {
		/**
		 * The same list object is stored in adv under this comment's id, so flags written here
		 * persist until that entry is removed.
		 */
		private ArrayList<Map<String, String>> list;
		private String mBigPositon;
		
		/**
		 * Reply counterpart of playHandler, bound to the thread that created this adapter. 0 marks
		 * a reply as playing, 1 returns it to idle and 2 redraws; msg.obj is the reply index
		 * captured when the message was sent, and -1 is ignored.
		 */
		Handler smallPlayHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					int i = (Integer) msg.obj;
					if (i != -1) {
						list.get(i).put("quanPlay", "1");
						notifyDataSetChanged();
					}
					break;
				case 1:
					int k = (Integer) msg.obj;
					if (k != -1) {
						list.get(k).remove("quanPlay");
						notifyDataSetChanged();
					}
					break;
				case 2:
					notifyDataSetChanged();
					break;
				}
			}
		};
		
		
		/**
		 * position is the owning comment's id, not a list index.
		 */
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
				convertView = LayoutInflater.from(context).inflate(R.layout.readdetail_adapter_item_advice, null);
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
				holder.student_sound_tv  = (TextView) convertView.findViewById(R.id.student_sound_tv);
				holder.student_tail_item_tv = (TextView) convertView.findViewById(R.id.student_tail_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Map<String, String> map = list.get(position);
			// is_teacher must be "0" (student reply) or "1" (teacher reply). It picks both the
			// half of the layout that is shown and which icon gets the animation.
			int is_teacher = Integer.parseInt(map.get("is_teacher"));
			/**
			 * 判断点击播放的状态
			 * quanPlay 0：加载动画 1：播放动画
			 * is_teacher 0：学生的回复 1：老师的回复
			 */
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
				// No quanPlay key: show the static icon, with the right-facing variant for teacher
				// replies.
				switch (is_teacher) {
				case 0:
					holder.student_sound_iv.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
					break;
				case 1:
					holder.sound_iv.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2_right);
					break;
				}
			}
			switch (is_teacher) {
			case 0: {
				holder.reply_by_teacher.setVisibility(View.GONE);
				holder.reply_by_student.setVisibility(View.VISIBLE);
				holder.student_name.setText(map.get("username"));
				holder.reply_time.setText(map.get("created"));
				final String student_mp3 = map.get("mp3");
				// A student reply whose mp3 is "null" or empty shows its text instead of the sound
				// bar.
				if ("null".equals(student_mp3) || "".equals(student_mp3)) {
					holder.student_dusound_ll.setVisibility(View.GONE);
					holder.student_tail_item_tv.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setText(map.get("text"));
				} else {
					holder.student_dusound_ll.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setVisibility(View.GONE);
					holder.student_sound_tv.setText(map.get("mp3_time") + "''  ");
					setViewSize(map.get("mp3_time"), holder.student_dusound_ll);
				}
				// holder is copied into a final local so the click listener can capture it.
				final Holder holder1 = holder;
				holder.student_dusound_ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						playReplyStudentMp3(student_mp3, holder1.sound_iv, position, mBigPositon);
					}
					private void playReplyStudentMp3(final String mp3Url, final ImageView iv,
							final int position, String mBigPositon) {
						// Starting a reply first notifies the owner (what=4), clears any active
						// comment row via playHandler what=3, and stops the shared player.
						handler.sendEmptyMessage(4);
						playHandler.sendEmptyMessage(3);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						
						// Same comment: an idle list takes this index, tapping the active reply
						// again stops it and returns, and tapping another reply moves the loading
						// flag here.
						if (!"-1".equals(bigPosition)) {
							if (bigPosition.equals(mBigPositon)) {
								if (smallPosition == -1) {
									smallPosition = position;
								} else if (smallPosition == position) {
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
							} else {
								// Reply in another comment: drop that comment's list from adv so
								// it is re-parsed without flags, redraw the outer list, and claim
								// bigPosition for this comment. smallPosition was just cleared, so
								// the first branch below marks this reply as loading.
								if (adv.containsKey(bigPosition)) {
									adv.remove(bigPosition);
								}
			    				smallPosition = -1;
								Message msgBfet = playHandler.obtainMessage();
								msgBfet.what = 5;
								msgBfet.sendToTarget();
								bigPosition = mBigPositon;
			    				if (smallPosition == -1) {
			    					smallPosition = position;
			    					list.get(smallPosition).put("quanPlay", "0");
			    					notifyDataSetChanged();
			    					smallPlayHandler.sendEmptyMessage(2);
			    				} else if (smallPosition == position) {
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
							// No reply was active: claim both indices and mark this reply as
							// loading.
							bigPosition = mBigPositon;
							smallPosition = position;
			    			list.get(position).put("quanPlay", "0");
			    			notifyDataSetChanged();
			    			smallPlayHandler.sendEmptyMessage(2);
						}
						
						
						// Uses the same MD5 cache as comment clips, so a clip used at both levels
						// is stored once.
						final String md5Url = StringManager.toMD5(mp3Url, false);
						File mp3 = ReadDetailAdapter_Two.this.getMP3(md5Url + ".mp3");
						if (player == null) {
							player = new MediaPlayer();
							
						}
						if (mp3 != null) {
							// Cached: play now and flag the reply as playing. Completion clears
							// whichever reply smallPosition names at that moment.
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
								// An unreadable file resets the reply through smallPlayHandler;
								// the index is read before smallPosition is cleared on the next
								// line.
								smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
								smallPosition = -1;
							}
						} else {
							ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
								public void loaded(int flag, String url, Object returnObj) {
									if (flag > 1) {
										File mp3File = FileManager.saveFileToCompletePath(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3",
												(InputStream) returnObj, false);
										// A reply stopped or replaced while downloading is only
										// cached, not played.
										if (smallPosition == position && bigPosition.equals(Adapter.this.mBigPositon)) {
											player.reset();
											try {
												player.setDataSource(mp3File.getAbsolutePath());
												player.prepare();
												player.start();
												Message msg = smallPlayHandler.obtainMessage();
												msg.what = 0;
												// smallPosition equals position here, because the
												// check above passed.
												msg.obj = smallPosition;
												msg.sendToTarget();
												
												player.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(MediaPlayer mp) {
														Message msg = smallPlayHandler.obtainMessage();
														msg.what = 1;
														// The index is captured into the message before
														// smallPosition is cleared on the next line.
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
										// After a failed download the reply returns to idle
										// through smallPlayHandler.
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
			case 1: {
				holder.reply_by_teacher.setVisibility(View.VISIBLE);
				holder.reply_by_student.setVisibility(View.GONE);
				// Teacher reply: a header with time, name and avatar, plus a sound bar sized by
				// setTeacherViewSize.
				holder.advice_time_tv.setText(map.get("created"));
				holder.advice_name_item_tv.setText(map.get("username"));
				holder.sound_tv.setText(map.get("mp3_time") + "''");
				setViewImage(holder.advice_head_item_iv, map.get("avatar"));
				setTeacherViewSize(map.get("mp3_time"), holder.sound_ll);
				final String mp3 = map.get("mp3");
				
				// mp3 must not be null here; "null" or empty shows the text instead.
				if (!mp3.equals("null") && !"".equals(mp3)) {
					holder.tail_item_tv.setVisibility(View.GONE);
					holder.sound_ll.setVisibility(View.VISIBLE); // 老师音频
				} else {
					holder.sound_ll.setVisibility(View.GONE);
					holder.tail_item_tv.setVisibility(View.VISIBLE); // 文字
					holder.tail_item_tv.setText(map.get("text"));
				}
				final Holder holder1 = holder;
				holder.sound_ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						playTwoTeacher(mp3, holder1.sound_iv, position, mBigPositon);
					}
					// Uses the same index handling and playback as the student reply handler,
					// except that no smallPlayHandler what=2 redraw follows when this reply claims
					// an idle list or a new comment.
					private void playTwoTeacher(final String mp3Url, final ImageView iv, final int position, String mBigPositon) {
						handler.sendEmptyMessage(4);
						playHandler.sendEmptyMessage(3);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						if (!"-1".equals(bigPosition)) {
			    			if (bigPosition.equals(mBigPositon)) {
			    				if (smallPosition == -1) {
			    					smallPosition = position;
			    				} else if (smallPosition == position) {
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
			    			} else {
			    				if (adv.containsKey(bigPosition)) {
									adv.remove(bigPosition);
			    				}
			    				smallPosition = -1;
								Message msg = playHandler.obtainMessage();
								msg.what = 5;
								msg.sendToTarget();
			    				bigPosition = mBigPositon;
			    				if (smallPosition == -1) {
			    					smallPosition = position;
			    					list.get(smallPosition).put("quanPlay", "0");
			    					notifyDataSetChanged();
			    				} else if (smallPosition == position) {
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
							bigPosition = mBigPositon;
			    			smallPosition = position;
			    			list.get(position).put("quanPlay", "0");
			    			notifyDataSetChanged();
						}
						final String md5Url = StringManager.toMD5(mp3Url, false);
						File mp3 = ReadDetailAdapter_Two.this.getMP3(md5Url + ".mp3");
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
								smallPlayHandler.obtainMessage(1, smallPosition).sendToTarget();
								smallPosition = -1;
							}
						} else {
							ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
								public void loaded(int flag, String url, Object returnObj) {
									if (flag > 1) {
										File mp3File = FileManager.saveFileToCompletePath(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3",
												(InputStream) returnObj, false);
										// Plays only if this reply is still the selected one and
										// this comment still owns bigPosition.
										if (smallPosition == position && bigPosition.equals(Adapter.this.mBigPositon)) {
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
			}
			
			return convertView;
		}
		/**
		 * Holds the reply row's child views; the teacher and student halves share one layout.
		 */
		private class Holder {
			private RelativeLayout reply_by_student, reply_by_teacher;
			private TextView student_name, reply_time, student_sound_tv,
					student_tail_item_tv, advice_name_item_tv, advice_time_tv,
					tail_item_tv, sound_tv;
			private ImageView student_sound_iv, sound_iv;
			private RelativeLayout student_sound;
			private LinearLayout student_dusound_ll;
			private RoundedImageView advice_head_item_iv;
			private LinearLayout sound_ll;
		}
	}
	/**
	 * Holds a comment row's child views, stored in the row view's tag.
	 */
	private static class ViewHolder {
		private RoundedImageView read_detail_head_item_iv;
		private TextView read_detail_study_name_item_tv, read_detail_time_tv,
				readdetail_score_item_tv, readdetail_praise_item_tv,
				readdetail_adapter_item_sound_tv, readdetail_adapter_item_tv, andWhouse_tv;
		private ImageView readdetail_adapter_item_sound_iv, student_lv_list,
							readdetail_comment_item_iv, readdetail_Praise_item_iv, student_medal_list;
		private LinearLayout readdetail_adapter_item_sound_ll;
		private ScrollViewListview readdetail_adapter_item_lv;
		private RelativeLayout readdetail_adapter_item_teacher_correct_rl;
	}
}
