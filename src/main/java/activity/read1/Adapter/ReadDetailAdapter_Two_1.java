/*
 * Shows a list of reading comments, where each row is a map of strings, and gives each row a
 * nested adapter for the teacher and student replies parsed from its "advice" JSON. A single
 * MediaPlayer is shared by outer rows and replies. It plays a clip from a local MP3 cache named by
 * the URL's MD5, or downloads and saves the clip there first. Play state lives in the row maps
 * ("playQuan"/"play" for outer rows, "quanPlay" for replies) and in mPosition, bigPosition and
 * smallPosition. Click handlers change this state and call notifyDataSetChanged, so getView
 * redraws the icons, while download callbacks post what codes to playHandler or smallPlayHandler.
 * The host gets message 10 before playback and message 2 for replies, and calls setPause and
 * setDestroy to stop playback.
 */
package activity.read1.Adapter;

import activity.read1.ReadRule;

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

public class ReadDetailAdapter_Two_1 extends BaseAdapter {
	int width;
	private Context context;
	/**
	 * Outer rows, read by index. getView parses playQuan, play, praise, score and mp3_time with
	 * Integer.parseInt, so each row must hold integer strings under those keys.
	 */
	private List<Map<String, String>> list;
	/**
	 * Host handler; it receives what 10 whenever a clip is about to play and what 2 with reply
	 * details when the reply icon is tapped.
	 */
	private Handler handler;
	/**
	 * Created without a Looper, so it runs on the looper of the thread that built the adapter.
	 * what 0 marks a row as playing. what 1 and 2 reset a row and clear mPosition, after
	 * completion or a failed download. what 3 resets whatever row mPosition holds. what 5 only
	 * redraws. For codes 0 to 2, msg.obj is the row index, and -1 is ignored.
	 */
	Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// msg.obj must be an Integer; senders pass the autoboxed int position.
				int position = (Integer) msg.obj;
				if (position != -1) {
					list.get(position).put("play", "1");
					ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
				}
				break;
			case 1:
				int position1 = (Integer) msg.obj;
				if (position1 != -1) {
					list.get(position1).put("playQuan", "0");
					list.get(position1).put("play", "0");
					mPosition = -1;
					ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
				}
				break;
			case 2:
				int position3 = (Integer) msg.obj;
				if (position3 != -1) {
					list.get(position3).put("playQuan", "0");
					list.get(position3).put("play", "0");
					mPosition = -1;
					ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
				}
				break;
			case 3:
				// Sent by reply taps so that an outer row that is loading or playing shows as idle
				// before the reply starts.
				if (mPosition != -1) {
					list.get(mPosition).put("playQuan", "0");
					list.get(mPosition).put("play", "0");
					mPosition = -1;
					ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
				}
				break;
			// Sent after another outer row's reply list is dropped from adv; the redraw makes
			// getView rebuild that row's replies from JSON.
			case 5:
				ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * One player for outer rows and every nested Adapter, so starting any clip stops or resets the
	 * previous one. It is created lazily and released and nulled in setDestroy.
	 */
	private MediaPlayer player;
	/**
	 * Set by setAnimPlay to the frame animation it last started.
	 */
	private AnimationDrawable animationDrawable;
	private ArrayList<Map<String, String>> listAdvice;
	/**
	 * Parsed reply lists keyed by outer row id. Removing an entry makes the next getView re-parse
	 * that row's advice JSON, which gives fresh maps with no quanPlay flag.
	 */
	public Map<String, List<Map<String, String>>> adv = new HashMap<String, List<Map<String, String>>>();
	/**
	 * When "1", getView hides the reply icon and right-aligns the praise count for every row,
	 * since this value is fixed at construction.
	 */
	private String last_day;
	/**
	 * Nested adapters keyed by row id and reused with the list cached in adv. When adv loses an
	 * id, getView builds a new adapter and overwrites this entry.
	 */
	public Map<String, Adapter> adapterMap = new HashMap<String, ReadDetailAdapter_Two_1.Adapter>();

	public ReadDetailAdapter_Two_1(Context context,
			List<Map<String, String>> list, Handler handler, String last_day) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.last_day = last_day;
	}

	@Override
	public int getCount() {
		// Same as list.size(); the ternary gives 0 for an empty list either way.
		return (list.size() != 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from list, not through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Index of the outer row whose clip is loading or playing, or -1 when none is.
	 */
	private int mPosition = -1;
	/**
	 * Row id, not index, of the outer row that owns the active reply, or "-1". It is compared with
	 * each Adapter's mBigPositon.
	 */
	private String bigPosition = "-1";
	/**
	 * Index of the active reply inside that row's reply list, or -1.
	 */
	private int smallPosition = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.morniningread_with_media_tv_adapter, null);
			holder.read_detail_head_item_iv = (RoundedImageView) convertView
					.findViewById(R.id.read_detail_head_item_iv);
			holder.read_detail_study_name_item_tv = (TextView) convertView
					.findViewById(R.id.read_detail_study_name_item_tv);
			holder.read_detail_time_tv = (TextView) convertView
					.findViewById(R.id.read_detail_time_tv);
			holder.readdetail_comment_item_iv = (ImageView) convertView
					.findViewById(R.id.readdetail_comment_item_iv);
			holder.readdetail_Praise_item_iv = (ImageView) convertView
					.findViewById(R.id.readdetail_Praise_item_iv);
			holder.readdetail_score_item_tv = (TextView) convertView
					.findViewById(R.id.readdetail_score_item_tv);
			holder.readdetail_praise_item_tv = (TextView) convertView
					.findViewById(R.id.readdetail_praise_item_tv);
			holder.readdetail_adapter_item_lv = (ScrollViewListview) convertView
					.findViewById(R.id.readdetail_adapter_item_lv);
			holder.readdetail_adapter_item_teacher_correct_rl = (RelativeLayout) convertView
					.findViewById(R.id.readdetail_adapter_item_teacher_correct_rl);
			holder.readdetail_adapter_item_sound_ll = (LinearLayout) convertView
					.findViewById(R.id.readdetail_adapter_item_sound_ll);
			holder.readdetail_adapter_item_sound_tv = (TextView) convertView
					.findViewById(R.id.readdetail_adapter_item_sound_tv);
			holder.readdetail_adapter_item_tv = (TextView) convertView
					.findViewById(R.id.readdetail_adapter_item_tv);
			holder.andWhouse_tv = (TextView) convertView
					.findViewById(R.id.andWhouse_tv);
			holder.readdetail_adapter_item_sound_iv = (ImageView) convertView
					.findViewById(R.id.readdetail_adapter_item_sound_iv);
			holder.student_lv_list = (ImageView) convertView
					.findViewById(R.id.student_lv_list);
			holder.student_medal_list = (ImageView) convertView
					.findViewById(R.id.student_medal_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = list.get(position);
		// playQuan 0 shows the idle icon. playQuan 1 with play 0 starts the loading animation, and
		// with play 1 the playing animation. Other values leave whatever icon the recycled view
		// had.
		int playQuan = Integer.parseInt(map.get("playQuan"));
		int play = Integer.parseInt(map.get("play"));
		switch (playQuan) {
		case 0:
			holder.readdetail_adapter_item_sound_iv
					.setBackgroundResource(R.drawable.activity_read_sound_3);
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
						.setBackgroundResource(R.drawable.read_sound_play_a);
				((AnimationDrawable) holder.readdetail_adapter_item_sound_iv
						.getBackground()).start();
				break;
			}
			break;
		}

		// Level and medal badges appear only when the row has those keys; GONE otherwise so
		// recycled views don't keep another row's badge.
		if (map.containsKey("level")) {
			holder.student_lv_list.setVisibility(View.VISIBLE);
			setStudentLv(holder.student_lv_list, map.get("level"));
		} else {
			holder.student_lv_list.setVisibility(View.GONE);
		}

		if (map.containsKey("reward_id")) {
			holder.student_medal_list.setVisibility(View.VISIBLE);
			setStudentMedal(holder.student_medal_list, map.get("reward_id"));
		} else {
			holder.student_medal_list.setVisibility(View.GONE);
		}

		// The listener captures this bind's playQuan and play. Every notifyDataSetChanged rebinds
		// it, so a tap acts on the state drawn at the last bind.
		final String mp3 = map.get("mp3");
		setOnMediaPlay(mp3, holder.readdetail_adapter_item_sound_ll, position,
				playQuan, play);
		// The score badge is shown only when text is the literal string "null"; the audio branch
		// below may hide it again.
		if ("null".equals(map.get("text")) == false) {
			holder.readdetail_score_item_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_score_item_tv.setVisibility(View.VISIBLE);
		}
		// "null".equals and "".equals both return false for null, so the final null check is
		// reached without an exception. A row with no audio shows its text, prefixed by "@name"
		// and a newline when the row has an at key.
		if ("null".equals(mp3) || "".equals(mp3) || mp3 == null) {
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
			holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.readdetail_adapter_item_tv.setText("@" + map.get("at")
						+ "\n" + map.get("text"));
			} else {
				holder.readdetail_adapter_item_tv.setText(map.get("text"));
			}
			holder.andWhouse_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
			holder.readdetail_adapter_item_tv.setVisibility(View.GONE);
			holder.andWhouse_tv.setVisibility(View.VISIBLE);
			// An audio row with a mention shows "@name" and hides the score with INVISIBLE, so it
			// keeps its layout space.
			if (map.containsKey("at")) {
				holder.andWhouse_tv.setVisibility(View.VISIBLE);
				holder.andWhouse_tv.setText("@" + map.get("at"));
				holder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
			} else {
				holder.andWhouse_tv.setVisibility(View.GONE);
			}
		}
		if ("1".equals(last_day)) {
			holder.readdetail_comment_item_iv.setVisibility(View.GONE);
			// Changes the recycled view's own params, which is consistent because last_day is the
			// same for every row.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.readdetail_praise_item_tv
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		holder.read_detail_study_name_item_tv.setText(map.get("username"));
		holder.read_detail_time_tv.setText(map.get("created"));
		holder.readdetail_praise_item_tv.setText(map.get("pcount"));
		// praise must parse as an integer; 0 shows the unpressed icon, and any other value the
		// pressed one.
		if (0 == Integer.parseInt(map.get("praise"))) {
			holder.readdetail_Praise_item_iv
					.setBackgroundResource(R.drawable.readdetail_item_praise_nm);
		} else {
			holder.readdetail_Praise_item_iv
					.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
		}
		holder.readdetail_score_item_tv.setText(map.get("score"));
		holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time")
				+ "''");
		// The count passed here is the text shown now; a successful praise stores this value plus
		// one.
		setClickPraise(holder.readdetail_Praise_item_iv, map.get("id"),
				holder.readdetail_praise_item_tv, map.get("pcount"), position);
		// Avatar loading is skipped when the view's tag already holds the same URL.
		setViewImage(holder.read_detail_head_item_iv, map.get("avatar"));
		// On the first bind for an id, advice is parsed and both the list and its adapter are
		// cached. Later binds reuse them, so reply play flags survive scrolling. mBigPositon is
		// reset to this id because the adapter is tied to the row id.
		if (map.containsKey("advice")) {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.VISIBLE);
			String advice = map.get("advice");
			String id = map.get("id");
			if (adv.containsKey(map.get("id")) == false) {
				// This local list hides the outer list field within the block.
				ArrayList<Map<String, String>> list = StringManager
						.getListMapByJson(advice);
				Adapter adapter = new Adapter(list, id);
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adv.put(id, list);
				adapterMap.put(id, adapter);
			} else {
				ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) adv
						.get(id);
				Adapter adapter = adapterMap.get(id);
				adapter.list = list;
				adapter.mBigPositon = id;
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
			}
		} else {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.GONE);
		}
		// mp3_time must parse as an integer even for text-only rows, because setViewSize is called
		// for every row.
		setViewSize(map.get("mp3_time"),
				holder.readdetail_adapter_item_sound_ll);
		// The reply target is this row's author, and comment_id is the row id.
		setReply(holder.readdetail_comment_item_iv, map.get("user_id"),
				map.get("username"), map.get("id"));
		// setBgScore parses score and also sets its text, so it must be an integer string.
		setBgScore(holder.readdetail_score_item_tv, map.get("score"));
		return convertView;
	}

	/**
	 * reward_id 0 hides the badge, 1 and any unknown number use the first medal image, and 2 and 3
	 * their own. A value that isn't a number makes parseInt throw.
	 */
	private void setStudentMedal(ImageView student_medal_list, String reward_id) {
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
		/**
		 * 点击奖章 跳转到奖章规则。
		 */
		student_medal_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(context, ReadRule.class);
				intent1.putExtra("page", "1");
				context.startActivity(intent1);

			}
		});
	}

	/**
	 * An empty or "null" level counts as 1. Levels 1 to 6 map to six badge images, and any other
	 * number falls back to the level-1 image; for example, "" becomes 1 and shows the newhand
	 * badge.
	 */
	private void setStudentLv(ImageView student_lv_list, String level) {
		level = ("".equals(level) || "null".equals(level)) ? "1" : level;
		int lv = Integer.parseInt(level);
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
	 * The click action follows the playQuan captured at bind. With 0 it starts this row, or stops
	 * it if it is already the mPosition row. With 1 the row was loading or playing, so a tap stops
	 * it.
	 */
	private void setOnMediaPlay(final String mp3Url,
			final LinearLayout readdetail_adapter_item_sound_ll,
			final int position, final int playQuan, final int play) {
		readdetail_adapter_item_sound_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (playQuan) {
				case 0:

					// Tapping the row already held in mPosition resets its flags and stops the
					// player; mPosition keeps its value in this branch.
					if (mPosition != -1) {
						if (mPosition == position) {
							list.get(position).put("playQuan", "0");
							list.get(position).put("play", "0");
							ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
							if (player != null) {
								if (player.isPlaying()) {
									player.stop();
								}
							}
						} else {
							// Switching rows: the old row returns to idle and this one is marked
							// loading. A cached reply list for bigPosition is dropped so that an
							// active reply's icon is rebuilt from JSON.
							list.get(mPosition).put("playQuan", "0");
							list.get(mPosition).put("play", "0");
							list.get(position).put("playQuan", "1");
							mPosition = position;
							if ("-1".equals(bigPosition) == false) {
								if (adv.containsKey(bigPosition)) {
									adv.remove(bigPosition + "");
									bigPosition = "-1";
								}
							}
							ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
							handler.sendEmptyMessage(10);
							if (player != null) {
								if (player.isPlaying()) {
									player.stop();
								}
							}
							// The player is stopped before the new clip is looked up, so the old
							// clip does not keep sounding while the new one loads.
							MediaPlayer(mp3Url, position);
						}
					} else {
						list.get(position).put("playQuan", "1");
						mPosition = position;
						if ("-1".equals(bigPosition) == false) {
							if (adv.containsKey(bigPosition)) {
								adv.remove(bigPosition);
								bigPosition = "-1";
							}
						}
						ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
						handler.sendEmptyMessage(10);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						MediaPlayer(mp3Url, position);
					}
					break;

				// A tap while loading or playing stops the row and clears mPosition. A download
				// still in progress then fails the mPosition check and won't play.
				case 1:
					list.get(position).put("playQuan", "0");
					list.get(position).put("play", "0");
					mPosition = -1;
					ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
					if (player != null) {
						if (player.isPlaying()) {
							player.stop();
						}
					}
					break;
				}
			}

			// Looks for <external storage>/wytd/MR_MP3/<md5 of URL>.mp3. A cached file plays at
			// once with play set to 1. Otherwise the clip is downloaded and saved under that name,
			// which getMP3 will find next time, and played only if the row is still selected.
			private void MediaPlayer(String mp3Url, final int position) {
				final String md5Url = StringManager.toMD5(mp3Url, false);
				File mp3 = getMP3(md5Url + ".mp3");
				// Host message 10 is sent again here, so one tap notifies the host twice.
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.sendToTarget();
				if (player == null) {
					player = new MediaPlayer();
				}
				if (mp3 != null) {
					list.get(position).put("play", "1");
					ReadDetailAdapter_Two_1.this.notifyDataSetChanged();
					// reset returns the shared player to idle, so setDataSource is allowed
					// whatever it held before.
					player.reset();
					try {
						player.setDataSource(mp3.getAbsolutePath());
						player.prepare();
						player.start();
						// On the local path the completion listener changes the row map directly
						// instead of posting to playHandler.
						player.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								list.get(position).put("playQuan", "0");
								list.get(position).put("play", "0");
								mPosition = -1;
								ReadDetailAdapter_Two_1.this
										.notifyDataSetChanged();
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
						// Only an IOException returns the row to idle, through playHandler what 1.
						playHandler.obtainMessage(1, position).sendToTarget();
					}
				} else {
					ReqInternet.getMp3InputStream(mp3Url,
							new ReqInternet.InternetCallback() {

								@Override
								public void loaded(int flag, String url,
										Object returnObj) {
									// Every ReqInternet callback here treats flag > 1 as success;
									// returnObj is then the stream to save, or for images the
									// Bitmap.
									if (flag > 1) {
										File mp3File = FileManager
												.saveFileToCompletePath(
														Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ "/wytd/MR_MP3/"
																+ md5Url
																+ ".mp3",
														(InputStream) returnObj,
														false);
										// The download may finish after the user stopped the row.
										// Playback starts only while this outer row is still
										// selected.
										if (player != null && mPosition == position) {
											player.reset();
											try {
												player.setDataSource(mp3File
														.getAbsolutePath());
												player.prepare();
												player.start();
												// Posting what 0 sets play to 1 for this row so the
												// loading animation becomes the playing animation.
												Message msg = playHandler
														.obtainMessage();
												msg.what = 0;
												msg.obj = position;
												msg.sendToTarget();
												player.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														Message msg = playHandler
																.obtainMessage();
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
										// A failed download shows a network-error toast and posts
										// what 2, which returns the row to idle and sets mPosition
										// to -1.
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
	 * Ranges 0–49, 50–69, 70–84 and 85–100 each get their own text color and background; for
	 * example, 72 falls in 70–84. Scores outside 0–100 keep the text but leave the recycled view's
	 * colors.
	 */
	private void setBgScore(TextView tv, String score_str) {
		int score = Integer.parseInt(score_str);
		tv.setText(score_str);
		if (score >= 0 && score < 50) {
			tv.setTextColor(context.getResources().getColor(
					R.color.very_good_morningread));
			tv.setBackgroundResource(R.drawable.very_good_morningread);
		} else if (score >= 50 && score < 70) {
			tv.setBackgroundResource(R.drawable.no_pass_morningread);
			tv.setTextColor(context.getResources().getColor(
					R.color.no_pass_morningread));
		} else if (score >= 70 && score < 85) {
			tv.setTextColor(context.getResources().getColor(
					R.color.good_morningread));
			tv.setBackgroundResource(R.drawable.good_morningread);
		} else if (score >= 85 && score <= 100) {
			tv.setBackgroundResource(R.drawable.pass_morningread);
			tv.setTextColor(context.getResources().getColor(
					R.color.pass_morningread));
		}
	}

	private Object getRescouse() {
		return null;
	}

	/**
	 * A tap sends the host what 2 with a new map of user_id, username and comment_id; the host
	 * decides what the reply does.
	 */
	private void setReply(ImageView iv, final String user_id,
			final String username, final String comment_id) {
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * Posts the user's auth_code and the row id. With code 200 it animates the icon, sets praise
	 * to "1" and pcount to the bound count plus one, for example "4" to "5", then redraws. Any
	 * other code shows the server's msg.
	 */
	private void setClickPraise(final ImageView iv, final String id,
			final TextView tv, final String pcount, final int position) {
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String param = "auth="
						+ LoginManager.userInfo.get("auth_code") + "&id=" + id;
				ReqInternet.doPost("https://napi.example/nce4talk/praise", param,
						new ReqInternet.InternetCallback() {

							@Override
							public void loaded(int flag, String url,
									Object returnObj) {
								if (flag > 1) {
									ArrayList<Map<String, String>> LoginList = StringManager
											.getListMapByJson(returnObj);
									// The response must parse to at least one map whose code is an
									// integer string.
									Map<String, String> map = LoginList.get(0);
									if (200 == Integer.parseInt(map.get("code"))) {
										Animation animation = AnimationUtils
												.loadAnimation(context,
														R.anim.praise_anim);
										iv.startAnimation(animation);
										iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
										list.get(position).put("praise", "1");
										list.get(position).put(
												"pcount",
												(Integer.parseInt(pcount) + 1)
														+ "");
										ReadDetailAdapter_Two_1.this
												.notifyDataSetChanged();
									} else {
										Toast.makeText(context,
												map.get("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(context, "网络异常，请稍后重试",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
	}

	/**
	 * Only values starting with "http" are loaded. The URL is kept as the view's tag, so a view
	 * already showing it is not reloaded, and getCallback ignores late results for an older URL.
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
	 * The bitmap is applied only while the view's tag still equals the loaded URL, because the
	 * view may have been rebound to another row during the load.
	 */
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		ReqInternet.InternetCallback callback = new ReqInternet.InternetCallback() {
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
		return callback;
	}

	/**
	 * Views of one outer row, found once per inflated view and stored in its tag.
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
		private TextView readdetail_adapter_item_sound_tv;
		private TextView readdetail_adapter_item_tv;
		private TextView andWhouse_tv;
		private ImageView readdetail_adapter_item_sound_iv;
		private ImageView student_lv_list;
		private ImageView student_medal_list;
	}

	/**
	 * Lists the replies of one outer row. mBigPositon is that row's id, and comparing it with
	 * bigPosition tells whether the active reply belongs here. It shares player, adv, bigPosition
	 * and smallPosition with the outer adapter.
	 */
	class Adapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private String mBigPositon;
		/**
		 * what 0 sets a reply's quanPlay to "1" (playing), what 1 removes quanPlay (idle), and
		 * what 2 only redraws. msg.obj is the reply index, and -1 is ignored.
		 */
		Handler smallPlayHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					int position = (Integer) msg.obj;
					if (position != -1) {
						list.get(position).put("quanPlay", "1");
						Adapter.this.notifyDataSetChanged();
					}
					break;
				case 1:
					int position1 = (Integer) msg.obj;
					if (position1 != -1) {
						list.get(position1).remove("quanPlay");
						Adapter.this.notifyDataSetChanged();
					}
					break;
				case 2:
					Adapter.this.notifyDataSetChanged();
					break;
				}
			}
		};

		public Adapter(ArrayList<Map<String, String>> list, String position) {
			this.list = list;
			this.mBigPositon = position;
		}

		@Override
		public int getCount() {
			return (list.size() != 0) ? list.size() : 0;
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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.morningread_with_media_tv_adapter_item1, null);
				holder = new Holder();
				holder.advice_time_tv = (TextView) convertView
						.findViewById(R.id.advice_time_tv);
				holder.advice_name_item_tv = (TextView) convertView
						.findViewById(R.id.advice_name_item_tv);
				holder.sound_tv = (TextView) convertView
						.findViewById(R.id.sound_tv);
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
			} else {
				holder = (Holder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			int is_teacher = Integer.parseInt(map.get("is_teacher"));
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
				// An idle reply gets the static icon for its type, which replaces any animation
				// left on a recycled view.
				switch (is_teacher) {
				case 0:
					holder.student_sound_iv
							.setBackgroundResource(R.drawable.activity_read_sound_3);
					break;
				case 1:
					holder.sound_iv
							.setBackgroundResource(R.drawable.activity_read_sound_3_b);
					break;
				}
			}
			switch (is_teacher) {
			case 0:
				holder.reply_by_teacher.setVisibility(View.GONE);
				holder.reply_by_student.setVisibility(View.VISIBLE);
				holder.student_name.setText(map.get("username"));
				holder.reply_time.setText(map.get("created"));

				// A student reply with audio shows its sound bar sized by mp3_time; one whose mp3
				// is "null" or empty shows its text instead.
				final String student_mp3 = map.get("mp3");
				if ("null".equals(student_mp3) || "".equals(student_mp3)) {
					holder.student_dusound_ll.setVisibility(View.GONE);
					holder.student_tail_item_tv.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setText(map.get("text"));
				} else {
					holder.student_dusound_ll.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setVisibility(View.GONE);
					holder.student_sound_tv
							.setText(map.get("mp3_time") + "''  ");
					setViewSize(map.get("mp3_time"),
							holder.student_dusound_ll);
				}
				final Holder holder1 = holder;
				holder.student_dusound_ll
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								playReplyStudentMp3(student_mp3,
										holder1.sound_iv, position, mBigPositon);
							}

							// Steps in order: notify the host, reset any outer row through
							// playHandler what 3, stop the player, then choose the active reply. A
							// second tap on the active reply clears it and returns without
							// playing. A reply in another outer row first drops that row's cached
							// list and redraws the outer list. Playback then follows the outer-row
							// cache or download path.
							public void playReplyStudentMp3(final String mp3Url,
									ImageView iv, final int position,
									final String mBigPositon) {
								handler.sendEmptyMessage(10);
								playHandler.sendEmptyMessage(3);
								if (player != null) {
									if (player.isPlaying()) {
										player.stop();
									}
								}
								// For example, with bigPosition "7", this row's id "7",
								// smallPosition 2 and reply 2 tapped again, the flag is removed,
								// smallPosition becomes -1 and the method returns.
								if ("-1".equals(bigPosition) == false) {
									if (bigPosition.equals(mBigPositon)) {
										// In the same row with no active reply, only smallPosition
										// is set; quanPlay is first written when playback starts.
										if (smallPosition == -1) {
											smallPosition = position;
										} else {
											if (smallPosition == position) {
												list.get(smallPosition).remove(
														"quanPlay");
												Adapter.this
														.notifyDataSetChanged();
												smallPosition = -1;
												return;
											} else {
												list.get(smallPosition).remove(
														"quanPlay");
												Adapter.this
														.notifyDataSetChanged();
												smallPosition = position;
												list.get(smallPosition).put(
														"quanPlay", "0");
												Adapter.this
														.notifyDataSetChanged();
											}
										}
									} else {
										// Dropping the old row's entry from adv lets the outer
										// redraw (what 5) rebuild that row's replies idle, then
										// this row becomes the owner.
										if (adv.containsKey(bigPosition)) {
											adv.remove(bigPosition);
										}
										smallPosition = -1;
										Message obtainMessage = playHandler
												.obtainMessage();
										obtainMessage.what = 5;
										obtainMessage.sendToTarget();

										bigPosition = mBigPositon;
										if (smallPosition == -1) {
											smallPosition = position;
											list.get(smallPosition).put(
													"quanPlay", "0");
											Adapter.this
													.notifyDataSetChanged();
											smallPlayHandler.sendEmptyMessage(2);
										} else {
											if (smallPosition == position) {
												list.get(smallPosition).remove(
														"quanPlay");
												Adapter.this
														.notifyDataSetChanged();
												smallPosition = -1;
												return;
											} else {
												list.get(smallPosition).remove(
														"quanPlay");
												Adapter.this
														.notifyDataSetChanged();
												smallPosition = position;
												list.get(smallPosition).put(
														"quanPlay", "0");
												Adapter.this
														.notifyDataSetChanged();
											}
										}
									}
								} else {
									// No active reply anywhere: this row and reply become active
									// and show the loading icon.
									bigPosition = mBigPositon;
									smallPosition = position;
									list.get(position).put("quanPlay", "0");
									Adapter.this.notifyDataSetChanged();
									smallPlayHandler.sendEmptyMessage(2);
								}

								// Same MD5 file naming as outer rows, so outer and reply clips
								// share one cache directory.
								final String md5Url = StringManager.toMD5(
										mp3Url, false);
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
										// smallPosition was set above to this reply, so the
										// playing flag goes to the tapped item.
										list.get(smallPosition).put("quanPlay",
												"1");
										Adapter.this.notifyDataSetChanged();
										player.setOnCompletionListener(new OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer mp) {
												if (smallPosition != -1) {
													list.get(smallPosition)
															.remove("quanPlay");
													Adapter.this
															.notifyDataSetChanged();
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
									}
								} else {
									ReqInternet
											.getMp3InputStream(
													mp3Url,
													new ReqInternet.InternetCallback() {

														@Override
														public void loaded(
																int flag,
																String url,
																Object returnObj) {
															if (flag > 1) {
																File mp3File = FileManager
																		.saveFileToCompletePath(
																				Environment
																						.getExternalStorageDirectory()
																						.getAbsolutePath()
																						+ "/wytd/MR_MP3/"
																						+ md5Url
																						+ ".mp3",
																				(InputStream) returnObj,
																				false);
																// The saved clip plays only if this reply in this
																// row is still active; otherwise it is kept on disk
																// for the next tap.
																if (player != null && smallPosition == position
																		&& mBigPositon.equals(bigPosition)) {
																	player.reset();
																	try {
																		player.setDataSource(mp3File
																				.getAbsolutePath());
																		player.prepare();
																		player.start();
																		Message msg = smallPlayHandler
																				.obtainMessage();
																		msg.what = 0;
																		msg.obj = smallPosition;
																		msg.sendToTarget();
																		player.setOnCompletionListener(new OnCompletionListener() {
																			@Override
																			public void onCompletion(
																					MediaPlayer mp) {
																				Message msg = smallPlayHandler
																						.obtainMessage();
																				msg.what = 1;
																				// smallPosition is read into the message before
																				// being cleared to -1.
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
																// A failed download shows a toast and returns the
																// active reply to idle through smallPlayHandler what
																// 1.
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
			// Teacher replies always bind the avatar and size the bar with setTeacherViewSize,
			// which pads from the left. mp3.equals requires a non-null mp3.
			case 1:
				holder.reply_by_teacher.setVisibility(View.VISIBLE);
				holder.reply_by_student.setVisibility(View.GONE);
				holder.advice_time_tv.setText(map.get("created"));
				holder.advice_name_item_tv.setText(map.get("username"));
				holder.sound_tv.setText(map.get("mp3_time") + "''");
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
				final Holder holder2 = holder;
				holder.sound_ll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						playTwoTeacher(mp3, holder2.sound_iv, position,
								mBigPositon);
					}

					// Same selection and playback steps as playReplyStudentMp3, except that the
					// branch for a new outer row does not post smallPlayHandler what 2.
					public void playTwoTeacher(final String mp3Url,
							ImageView iv, final int position, final String mBigPositon) {
						handler.sendEmptyMessage(10);
						playHandler.sendEmptyMessage(3);
						if (player != null) {
							if (player.isPlaying()) {
								player.stop();
							}
						}

						if ("-1".equals(bigPosition) == false) {
							if (bigPosition.equals(mBigPositon)) {
								if (smallPosition == -1) {
									smallPosition = position;
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove(
												"quanPlay");
										Adapter.this.notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove(
												"quanPlay");
										Adapter.this.notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay",
												"0");
										Adapter.this.notifyDataSetChanged();
									}
								}
							} else {
								if (adv.containsKey(bigPosition)) {
									adv.remove(bigPosition);
								}
								smallPosition = -1;
								Message obtainMessage = playHandler
										.obtainMessage();
								obtainMessage.what = 5;
								obtainMessage.sendToTarget();

								bigPosition = mBigPositon;
								if (smallPosition == -1) {
									smallPosition = position;
									list.get(smallPosition).put("quanPlay",
											"0");
									Adapter.this.notifyDataSetChanged();
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove(
												"quanPlay");
										Adapter.this.notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove(
												"quanPlay");
										Adapter.this.notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay",
												"0");
										Adapter.this.notifyDataSetChanged();
									}
								}
							}
						} else {
							bigPosition = mBigPositon;
							smallPosition = position;
							list.get(position).put("quanPlay", "0");
							Adapter.this.notifyDataSetChanged();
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
								Adapter.this.notifyDataSetChanged();
								player.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (smallPosition != -1) {
											list.get(smallPosition).remove(
													"quanPlay");
											Adapter.this.notifyDataSetChanged();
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
							}
						} else {
							ReqInternet
									.getMp3InputStream(
											mp3Url,
											new ReqInternet.InternetCallback() {

												@Override
												public void loaded(int flag,
														String url,
														Object returnObj) {
													if (flag > 1) {
														File mp3File = FileManager
																.saveFileToCompletePath(
																		Environment
																				.getExternalStorageDirectory()
																				.getAbsolutePath()
																				+ "/wytd/MR_MP3/"
																				+ md5Url
																				+ ".mp3",
																		(InputStream) returnObj,
																		false);
														if (player != null && smallPosition == position
																&& mBigPositon.equals(bigPosition)) {
															player.reset();
															try {
																player.setDataSource(mp3File
																		.getAbsolutePath());
																player.prepare();
																player.start();
																Message msg = smallPlayHandler
																		.obtainMessage();
																msg.what = 0;
																msg.obj = smallPosition;
																msg.sendToTarget();
																player.setOnCompletionListener(new OnCompletionListener() {
																	@Override
																	public void onCompletion(
																			MediaPlayer mp) {
																		Message msg = smallPlayHandler
																				.obtainMessage();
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
			}

			return convertView;
		}
	}

	/**
	 * Views of one reply row. Both the teacher group and the student group are in the layout, and
	 * is_teacher toggles them.
	 */
	private static class Holder {
		private TextView advice_time_tv;
		private TextView advice_name_item_tv;
		private TextView sound_tv;
		private RoundedImageView advice_head_item_iv;
		private TextView tail_item_tv;
		private LinearLayout sound_ll;
		private ImageView sound_iv;

		private RelativeLayout reply_by_teacher;
		private RelativeLayout reply_by_student;
		private TextView student_name;
		private TextView reply_time;
		private TextView student_tail_item_tv;
		private RelativeLayout student_sound;
		private LinearLayout student_dusound_ll;
		private TextView student_sound_tv;
		private ImageView student_sound_iv;
	}

	/**
	 * Pads the sound bar in line with clip length, capped at 120. A time of 2 or less gives a
	 * fixed 15 px right pad. 3–10 gives (time−2)×5 dp on the left, for example 6 gives 20 dp.
	 * 11–120 gives 5×dp2px(time/10+8); for example 45 gives 4+8=12, so five times dp2px(12). The
	 * integer division has already rounded down before Math.floor.
	 */
	public void setTeacherViewSize(String timeStr, LinearLayout layout) {
		int time = Integer.parseInt(timeStr);
		if (time > 120) {
			time = 120;
		}
		if (2 >= time) {
			layout.setPadding(0, 0, 15, 0);
		} else if (time > 2 && time <= 10) {
			int size = (time - 2) * 5;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(sizePx, 0, 10, 0);
		} else if (time > 10 && time <= 120) {
			int size = (int) Math.floor((time / 10)) + 8;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(5 * sizePx, 0, 15, 0);
		}
	}

	/**
	 * The mirror of setTeacherViewSize: the growing padding goes on the right, so outer and
	 * student bars stretch the other way. For example, mp3_time "6" gives 10 px left and dp2px(20)
	 * right.
	 */
	public void setViewSize(String timeStr, LinearLayout layout) {
		int time = Integer.parseInt(timeStr);
		if (time > 120) {
			time = 120;
		}
		if (2 >= time) {
			layout.setPadding(15, 0, 0, 0);
		} else if (time > 2 && time <= 10) {
			int size = (time - 2) * 5;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(10, 0, sizePx, 0);
		} else if (time > 10 && time <= 120) {
			int size = (int) Math.floor((time / 10)) + 8;
			int sizePx = Tools.dp2px(context, size);
			layout.setPadding(15, 0, 5 * sizePx, 0);
		}
	}

	/**
	 * Returns the cached clip if present. On a miss, a directory size of 20 or more from
	 * FileManager.getFileSize makes it call delSDFile on "MR_MP3/" with 10, and it returns null so
	 * the caller downloads. When the parent wytd folder doesn't exist, both lookup and cleanup are
	 * skipped.
	 */
	private File getMP3(String mp3) {
		File mp3_Dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/");
		if (mp3_Dir.getParentFile().exists()) {
			try {
				File file = new File(mp3_Dir, mp3);
				if (file.exists()) {
					return file;
				} else {
					long mb = FileManager.getFileSize(mp3_Dir);
					if (mb >= 20) {
						FileManager.delSDFile("MR_MP3/", 10);
					}
				}
			} catch (Exception e) {
				// Any exception from the lookup leads to the same size check and cleanup, then
				// returns null.
				long mb = FileManager.getFileSize(mp3_Dir);
				if (mb >= 20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
			}
		}
		return null;
	}

	/**
	 * Pauses rather than stops and resets the active outer row. If a reply is active and its row
	 * is cached in adv, the cache is dropped so the redraw rebuilds those replies idle;
	 * bigPosition keeps its value.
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
		if ("-1".equals(bigPosition) == false && smallPosition != -1) {
			if (adv.containsKey(bigPosition)) {
				adv.remove(bigPosition);
				smallPosition = -1;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Releases and nulls the shared player, so a later tap creates a new one, and clears the three
	 * position markers. Row maps keep whatever flags they hold.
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
	 * Mode 0 shows the loading animation for either reply type, and mode 1 shows the student or
	 * teacher playing animation. Each drawable must be an AnimationDrawable for the cast.
	 */
	private void setAnimPlay(ImageView iv, int i, int is_teacher) {
		switch (i) {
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
