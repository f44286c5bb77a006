/*
 * Binds a list of reading posts, each a map of strings, to rows showing the author, a score, a
 * text or voice reply, a linked lesson and a nested list of reply entries. Outer rows and their
 * nested entries share one MediaPlayer. The play state lives inside the row maps ("playQuan" and
 * "play" for outer rows, "quanPlay" for entries), plus the indices mPosition, bigPosition and
 * smallPosition. Clicks change that state and call notifyDataSetChanged, and getView redraws icons
 * from it. Audio is read from a cache folder on external storage or downloaded into it, and
 * download results come back through Handler messages. The host should call setPause and
 * setDestroy so playback stops and the player is released.
 */
package activity.read1.Adapter;

import activity.read.ReadeDetail;
import activity.read1.MorningReadForVideoPlay;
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

public class MyReplyAllAdapter extends BaseAdapter {
	/**
	 * Outer rows. The adapter writes its play-state keys straight into these maps, so the caller's
	 * list is changed in place.
	 */
	private List<Map<String, String>> list;
	private Context context;

	/**
	 * Single player shared by outer rows and nested entries, so starting any sound resets whatever
	 * was loaded before. It is created lazily on the first play and released and nulled in
	 * setDestroy.
	 */
	private MediaPlayer player;
	private ArrayList<Map<String, String>> listAdvice;

	public MyReplyAllAdapter(Context context, List<Map<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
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
	 * Parsed "advice" entries per outer row, keyed by the row index as a decimal string. Removing
	 * a key makes the next getView parse the advice JSON again into fresh maps with no "quanPlay"
	 * key, which is how nested play icons are cleared.
	 */
	public Map<String, List<Map<String, String>>> adv = new HashMap<String, List<Map<String, String>>>();

	/**
	 * Nested adapters kept under the same keys as adv, so a redraw of the outer row reuses the
	 * adapter together with its entries' play marks.
	 */
	public Map<String, Adapter> adapterMap = new HashMap<String, Adapter>();

	/**
	 * Outer play-state messages. 0 marks a downloaded row as playing. 1 (completion) and 2 (error)
	 * return the row to idle and clear mPosition. 3 clears whatever row mPosition holds. 5 only
	 * redraws. A -1 position in messages 0 to 2 is ignored.
	 */
	Handler playHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int position;
			switch (msg.what) {
			case 0:
				position = (Integer) msg.obj;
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
			// Sent by nested entries before they play, so at most one outer row shows a play icon
			// while an entry is playing.
			case 3:
				if (mPosition != -1) {
					list.get(mPosition).put("playQuan", "0");
					list.get(mPosition).put("play", "0");
					mPosition = -1;
					notifyDataSetChanged();
				}
				break;
			// Used after a nested adapter's cache entry is dropped, so the outer row rebuilds that
			// nested list.
			case 5:
				notifyDataSetChanged();
				break;
			}
		}
		;
	};

	int width;

	/**
	 * Index of the outer row selected for playback, or -1 when none is.
	 */
	private int mPosition = -1;
	private AnimationDrawable animationDrawable;

	/**
	 * Outer row whose nested entry is selected, and the entry's index inside it. Each is -1 when
	 * unset.
	 */
	private int bigPosition = -1;
	private int smallPosition = -1;

	/**
	 * Reuses the ViewHolder of a recycled view, then resets every part of the row from its map.
	 * Each visibility is set explicitly, because a recycled view still carries the previous row's
	 * state.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_myread, null);
			holder.read_detail_head_item_iv = (RoundedImageView) view
					.findViewById(R.id.read_detail_head_item_iv);
			holder.read_detail_study_name_item_tv = (TextView) view
					.findViewById(R.id.read_detail_study_name_item_tv);
			holder.read_detail_time_tv = (TextView) view
					.findViewById(R.id.read_detail_time_tv);
			holder.readdetail_comment_item_iv = (ImageView) view
					.findViewById(R.id.readdetail_comment_item_iv);
			holder.readdetail_Praise_item_iv = (ImageView) view
					.findViewById(R.id.readdetail_Praise_item_iv);
			holder.readdetail_score_item_tv = (TextView) view
					.findViewById(R.id.readdetail_score_item_tv);
			holder.readdetail_praise_item_tv = (TextView) view
					.findViewById(R.id.readdetail_praise_item_tv);
			holder.readdetail_adapter_item_lv = (ScrollViewListview) view
					.findViewById(R.id.readdetail_adapter_item_lv);
			holder.readdetail_adapter_item_teacher_correct_rl = (RelativeLayout) view
					.findViewById(R.id.readdetail_adapter_item_teacher_correct_rl);
			holder.readdetail_adapter_item_sound_ll = (LinearLayout) view
					.findViewById(R.id.readdetail_adapter_item_sound_ll);
			holder.readdetail_adapter_item_sound_tv = (TextView) view
					.findViewById(R.id.readdetail_adapter_item_sound_tv);
			holder.readdetail_adapter_item_tv = (TextView) view
					.findViewById(R.id.readdetail_adapter_item_tv);
			holder.andWhouse_tv = (TextView) view
					.findViewById(R.id.andWhouse_tv);
			holder.readdetail_adapter_item_sound_iv = (ImageView) view
					.findViewById(R.id.readdetail_adapter_item_sound_iv);

			holder.student_lv_list = (ImageView) view
					.findViewById(R.id.student_lv_list);
			holder.student_medal_list = (ImageView) view
					.findViewById(R.id.student_medal_list);

			holder.read_teacher = (RoundedImageView) view
					.findViewById(R.id.read_teacher);
			holder.read_group = (TextView) view.findViewById(R.id.read_group);
			holder.read_title = (TextView) view.findViewById(R.id.read_title);
			holder.root_read = (RelativeLayout) view
					.findViewById(R.id.root_read);
			holder.view_limit = (View) view.findViewById(R.id.view_limit);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The map must hold "playQuan" and "play" as integer strings. A missing or non-numeric
		// value makes Integer.parseInt throw.
		Map<String, String> map = list.get(position);

		final String cateId = map.get("cate_id");// 是否是栏目0 talk 1cast

		int playQuan = Integer.parseInt(map.get("playQuan"));
		int play = Integer.parseInt(map.get("play"));
		// playQuan 0 shows the idle icon. playQuan 1 with play 0 starts the loading animation, and
		// with play 1 the playing animation. Other values leave the old background in place.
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

		// setStudentLv treats an empty string or "null" as level 1.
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

		// set on media play
		final String mp3 = map.get("mp3");
		// The listener captures playQuan and play as they are at bind time. Each
		// notifyDataSetChanged rebinds it, so a click always acts on the last drawn state.
		setOnMediaPlay(mp3, holder.readdetail_adapter_item_sound_ll, position,
				playQuan, play);

		// The score view is shown only when "text" is the literal string "null", meaning a voice
		// reply. Later steps may hide it again.
		if (!"null".equals(map.get("text"))) {
			holder.readdetail_score_item_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_score_item_tv.setVisibility(View.VISIBLE);
		}
		// A voice reply needs mp3 to be non-null, non-empty and not "null". In that case the sound
		// bar replaces the text, and an "at" name moves into its own label.
		if (!"null".equals(mp3) && !"".equals(mp3) && mp3 != null) {
			holder.readdetail_adapter_item_tv.setVisibility(View.GONE);
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
			holder.andWhouse_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.andWhouse_tv.setVisibility(View.VISIBLE);
				holder.andWhouse_tv.setText("@" + map.get("at"));
				// INVISIBLE rather than GONE, so the score keeps its space beside the "@" label.
				holder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
			} else {
				holder.andWhouse_tv.setVisibility(View.GONE);
			}
		} else {

			holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
			holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
			// Text rows put the "@name" on a line above the text instead of using the separate
			// label.
			if (map.containsKey("at")) {
				holder.readdetail_adapter_item_tv.setText("@" + map.get("at")
						+ "\n" + map.get("text"));
			} else {
				holder.readdetail_adapter_item_tv.setText(map.get("text"));
			}
			holder.andWhouse_tv.setVisibility(View.GONE);
		}

		// Praise and reply controls are hidden on every row, whatever the map holds.
		holder.readdetail_praise_item_tv.setVisibility(View.GONE);
		holder.readdetail_Praise_item_iv.setVisibility(View.GONE);
		holder.readdetail_comment_item_iv.setVisibility(View.GONE);

		holder.read_detail_study_name_item_tv.setText(map.get("username"));// 姓名
		holder.read_detail_time_tv.setText(map.get("created"));// 时间
		// Without a "score" key the score view is removed even if an earlier step showed it.
		if(map.containsKey("score")){
			holder.readdetail_score_item_tv.setText(map.get("score"));
		}else{
			holder.readdetail_score_item_tv.setVisibility(View.GONE);
		}

		// Two apostrophes follow the seconds, so "12" is shown as 12''.
		holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time")
				+ "''");// 长度

		setViewImage(holder.read_detail_head_item_iv, map.get("avatar"));

		// Hidden first, and shown again only when a parsed "cate" list has at least one entry.
		holder.root_read.setVisibility(View.GONE);
		// Only the first entry of the "cate" JSON is used.
		if (map.containsKey("cate")) {
			ArrayList<Map<String, String>> listCate = StringManager
					.getListMapByJson(map.get("cate"));
			if (listCate.size() > 0) {

				Map<String, String> listMap = listCate.get(0);

				String teacher_name = listMap.get("teacher_name");
				String teacher_avatar = listMap.get("teacher_avatar");

				final String talk_id;// 音频id
				String cate_title;// 组名称
				final String talk_title;// 标题
				// Any cate_id other than "0", including null, reads the video keys.
				if ("0".equals(cateId)) {// 音频

					talk_id = listMap.get("talk_id");
					cate_title = listMap.get("cate_title");
					talk_title = listMap.get("talk_title");

				} else {// 视频

					talk_id = listMap.get("cast_id");// /视频
					cate_title = listMap.get("album_title");// 视频所属专辑
					talk_title = listMap.get("title");// 视频标题
				}
				holder.root_read.setVisibility(View.VISIBLE);

				final String m = talk_title;
				final String mn = talk_id;
				holder.read_title.setText(talk_title);
				holder.read_group.setText(teacher_name + "-" + cate_title);
				setViewImage(holder.read_teacher, teacher_avatar);
				// Audio lessons open ReadDetailTwo with the title and talk id. Videos open
				// MorningReadForVideoPlay with only the cast id.
				holder.root_read.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("0".equals(cateId)) {
							Intent intent = new Intent(context,
									ReadDetailTwo.class);
							intent.putExtra("read", "list");
							intent.putExtra("title", m);
							intent.putExtra("talk_id", mn);
							context.startActivity(intent);
						} else {
							Intent jm = new Intent(context,
									MorningReadForVideoPlay.class);
							jm.putExtra("cast_id", mn);
							context.startActivity(jm);
						}

					}
				});

			}
		}

		// set advice
		if (map.containsKey("advice")) {
			// The nested entries are parsed once per outer index and then cached. Without the
			// cache each redraw would parse fresh maps and lose the "quanPlay" marks of a playing
			// entry.
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.VISIBLE);
			holder.view_limit.setVisibility(View.VISIBLE);
			String advice = map.get("advice");
			if (!adv.containsKey("" + position)) {

				ArrayList<Map<String, String>> list = StringManager
						.getListMapByJson(advice);
				Adapter adapter = new Adapter(list, position);
				holder.readdetail_adapter_item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adv.put(position + "", list);
				adapterMap.put(position + "", adapter);
			} else {
				ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) adv
						.get(position + "");
				Adapter adapter = adapterMap.get("" + position);
				// Points the cached adapter at the cached list and index again before attaching it
				// to what may be a different recycled ListView.
				adapter.list = list;
				adapter.mBigPositon = position;
				holder.readdetail_adapter_item_lv.setAdapter(adapter);

			}
		} else {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.GONE);
			holder.view_limit.setVisibility(View.GONE);
		}

		// Runs for every row, text rows included, so "mp3_time" must always parse as an integer.
		setViewSize(map.get("mp3_time"), holder.readdetail_adapter_item_sound_ll);
		setReply(holder.readdetail_comment_item_iv, map.get("user_id"),
				map.get("username"));

		// Applies the colour band. setBgScore parses the score, so a non-numeric score throws
		// here.
		if (map.containsKey("score")) {
			setBgScore(holder.readdetail_score_item_tv, map.get("score"));
		}
		return view;
	}

	/**
	 * reward_id must be an integer string. 0 hides the medal that getView has just shown, 2 and 3
	 * get their own images, and 1 or any other value uses the first medal.
	 */
	private void setStudentMedal(ImageView student_medal_list,
			String reward_id) {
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

		// Every medal icon opens ReadeDetail without extras.
		student_medal_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ReadeDetail.class);
				context.startActivity(i);
			}
		});
	};

	/**
	 * Maps levels 1 to 6 to badge images, and any other number to the newcomer badge.
	 */
	private void setStudentLv(ImageView student_lv_list, String level) {
		// Example: level "" becomes 1, giving the newcomer badge. Level "7" parses to 7 and falls
		// to the default, also newcomer. A non-numeric level such as "x" throws
		// NumberFormatException.
		Object num = "".equals(level) || "null".equals(level) ? 1 : level;
		int lv = Integer.parseInt("" + num);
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
	};

	/**
	 * Binds the sound bar of one outer row. A click either starts this row's audio, moving the
	 * selection from any other row, or stops it when the row was loading or playing.
	 */
	private void setOnMediaPlay(final String mp3,
			LinearLayout readdetail_adapter_item_sound_ll, final int position,
			final int playQuan, final int play) {
		readdetail_adapter_item_sound_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// playQuan 0 means the row looked idle when it was last drawn.
				switch (playQuan) {
				case 0:
					// Another row is selected: its marks are cleared and this row becomes the
					// selection before playback starts.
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
							list.get(position).put("playQuan", "1");
							mPosition = position;
							// Dropping the cached nested list makes its entries redraw without
							// play marks, since the shared player is about to be taken over.
							if (bigPosition != -1
									&& adv.containsKey("" + bigPosition)) {
								adv.remove("" + bigPosition);
								bigPosition = -1;
							}
							notifyDataSetChanged();
							if (player != null && player.isPlaying()) {
								player.stop();
							}

							MediaPlayer(mp3, position);
						}
					} else {
						list.get(position).put("playQuan", "1");
						mPosition = position;
						if (bigPosition != -1
								&& adv.containsKey("" + bigPosition)) {
							adv.remove("" + bigPosition);
							bigPosition = -1;
						}
						notifyDataSetChanged();
						MediaPlayer(mp3, position);
					}
					break;
				case 1:
					// A loading or playing row was tapped again: it goes back to idle and the
					// player stops.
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

			// Plays mp3 for outer row position. A cached file starts at once. Otherwise the file
			// is downloaded, saved at the cache path and played only if this row is still selected
			// when the data arrives. A stop in the meantime leaves the file saved but silent. UI
			// updates on the download path go through playHandler.
			private void MediaPlayer(final String mp3, final int position) {
				// The cache file is named by the MD5 of the audio URL, so one URL always maps to
				// one file.
				final String md5Url = StringManager.toMD5(mp3, false);
				File mp3File = getMP3(md5Url + ".mp3");
				if (player == null) {
					player = new MediaPlayer();
				}
				if (mp3File != null) {

					// On a cache hit play is set to 1 before prepare, so the icon goes straight to
					// the playing animation.
					list.get(position).put("play", "1");
					notifyDataSetChanged();
					player.reset();
					try {
						player.setDataSource(mp3File.getAbsolutePath());
						player.prepare();
						player.start();

						// When the sound finishes, the row returns to idle and the selection is
						// cleared.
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
						// Any failure to load the cached file sends message 2, so the row leaves
						// the loading state.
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
				} else {
					ReqInternet.getMp3InputStream(mp3,
							new ReqInternet.InternetCallback() {
								@Override
								public void loaded(int flag, String url,
										Object returnObj) {
									// A flag above 1 is taken as a successful download. Its
									// returned object is read as an InputStream and written to the
									// cache path.
									if (flag > 1) {
										File file = FileManager
												.saveFileToCompletePath(
														Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ "/wytd/MR_MP3/"
																+ md5Url
																+ ".mp3",
														(InputStream) returnObj,
														false);
										// If the selection moved while the download ran, the file
										// is kept but not played.
										if (mPosition == position) {
											player.reset();

											try {
												player.setDataSource(file
														.getAbsolutePath());
												player.prepare();
												player.start();

												Message msg = playHandler
														.obtainMessage();
												msg.what = 0;
												msg.obj = position;
												msg.sendToTarget();
												player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
										// On download failure a short toast is shown and message 2
										// resets the row.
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
	 * Colour bands: 0 to 49, 50 to 69, 70 to 84, and 85 to 100. For example, 72 gets the
	 * good_morningread colour and background. Values outside 0 to 100 set only the text and keep
	 * any styling left by a recycled view.
	 */
	private void setBgScore(TextView readdetail_score_item_tv, String score) {
		int scoreInt = Integer.parseInt(score);
		readdetail_score_item_tv.setText(score);

		if (scoreInt >= 0 && scoreInt < 50) {

			readdetail_score_item_tv.setTextColor(context.getResources()
					.getColor(R.color.very_good_morningread));
			readdetail_score_item_tv
					.setBackgroundResource(R.drawable.very_good_morningread);
		} else if (scoreInt >= 50 && scoreInt < 70) {
			readdetail_score_item_tv
					.setBackgroundResource(R.drawable.no_pass_morningread);
			readdetail_score_item_tv.setTextColor(context.getResources()
					.getColor(R.color.no_pass_morningread));
		} else if (scoreInt >= 70 && scoreInt < 85) {
			readdetail_score_item_tv.setTextColor(context.getResources()
					.getColor(R.color.good_morningread));

			readdetail_score_item_tv
					.setBackgroundResource(R.drawable.good_morningread);
		} else if (scoreInt >= 85 && scoreInt <= 100) {
			readdetail_score_item_tv
					.setBackgroundResource(R.drawable.pass_morningread);
			readdetail_score_item_tv.setTextColor(context.getResources()
					.getColor(R.color.pass_morningread));
		}

	}

	private Object getRescouse() {
		return null;

	}

	/**
	 * Packs user_id and username into a new Message with what 2 when the reply icon is clicked.
	 * getView hides this icon on every row.
	 */
	private void setReply(ImageView readdetail_comment_item_iv,
			final String user_id, final String username) {

		readdetail_comment_item_iv.setOnClickListener(new View.OnClickListener() {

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
	 * Posts the user's auth code and the post id. On a response code of 200 it animates the icon
	 * and updates the row map, and otherwise it shows the server's message.
	 */
	private void setClickPraise(final ImageView readdetail_Praise_item_iv,
			final String id, final TextView tv, final String pcount,
			final int position) {
		readdetail_Praise_item_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String body = "auth=" + LoginManager.userInfo.get("auth_code")
						+ "&id=" + id;
				ReqInternet.doPost("https://api.example/nce4talk/praise", body,
						new ReqInternet.InternetCallback() {

							@Override
							public void loaded(int flag, String url,
									Object returnObj) {
								if (flag > 1) {
									ArrayList<Map<String, String>> list = StringManager
											.getListMapByJson(returnObj);
									// Only the first element of the parsed response is read, so an
									// empty list would throw here.
									Map<String, String> map = list.get(0);
									if (200 == Integer.parseInt(map
											.get("code"))) {

										Animation animation = AnimationUtils
												.loadAnimation(context,
														R.anim.praise_anim);

										readdetail_Praise_item_iv.startAnimation(animation);
										readdetail_Praise_item_iv
												.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);

										MyReplyAllAdapter.this.list.get(position).put("praise", "1");
										// The new count comes from the pcount captured at bind
										// time. For example, "7" becomes "8" even if the map
										// changed since then.
										MyReplyAllAdapter.this.list.get(position).put("pcount",
												(Integer.parseInt(pcount) + 1)
														+ "");

										notifyDataSetChanged();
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
	 * Views of one adapter_myread row, looked up once and stored as the view's tag.
	 */
	private static class ViewHolder {
		private RoundedImageView read_detail_head_item_iv;// 头像
		private TextView read_detail_study_name_item_tv;// 学生名字
		private TextView read_detail_time_tv;// 时间
		private ImageView readdetail_comment_item_iv;// 回复
		private TextView readdetail_score_item_tv;// 评分
		private ImageView readdetail_Praise_item_iv;// 赞
		private TextView readdetail_praise_item_tv;// 赞点击后变换
		private ImageView student_lv_list;// 学生等级
		private ImageView student_medal_list;// 学生勋章

		private ScrollViewListview readdetail_adapter_item_lv;// 老师批注列表
		private RelativeLayout readdetail_adapter_item_teacher_correct_rl;
		private LinearLayout readdetail_adapter_item_sound_ll;// 播放录音
		private TextView readdetail_adapter_item_sound_tv;// sound文件时间
		private TextView readdetail_adapter_item_tv;// 普通文本
		private TextView andWhouse_tv;

		private TextView read_detail_floor_tv;// 第几楼
		private ImageView readdetail_adapter_item_sound_iv;
		private RoundedImageView read_teacher;// 老师头像
		private TextView read_group;
		private TextView read_title;
		private RelativeLayout root_read;
		private View view_limit;
	}

	/**
	 * Adapter for the nested entries of one outer row. It shares the outer player, bigPosition and
	 * smallPosition, so only one entry across all outer rows is marked at a time.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	class Adapter extends BaseAdapter {

		// Parsed entries. Each map's optional "quanPlay" key is its play state: absent means idle,
		// "0" loading and "1" playing.
		private ArrayList<Map<String, String>> list;
		// Index of the outer row that owns these entries. Clicks compare it with bigPosition.
		private int mBigPositon;

		public Adapter(ArrayList<Map<String, String>> list, int position) {
			super();
			this.list = list;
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

		// Nested play-state messages. 0 marks an entry playing, 1 removes its mark, and 2 only
		// redraws.
		Handler smallPlayHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int position;
				switch (msg.what) {
				case 0:
					position = (Integer) msg.obj;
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
				}
			}
			;
		};

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			final Holder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.adapter_item_advice_myread, null);
				holder = new Holder();
				holder.advice_time_tv = (TextView) view
						.findViewById(R.id.advice_time_tv);
				holder.advice_name_item_tv = (TextView) view
						.findViewById(R.id.advice_name_item_tv);
				holder.sound_tv = (TextView) view.findViewById(R.id.sound_tv);
				holder.advice_head_item_iv = (RoundedImageView) view
						.findViewById(R.id.advice_head_item_iv);
				holder.sound_ll = (LinearLayout) view
						.findViewById(R.id.sound_ll);
				holder.tail_item_tv = (TextView) view
						.findViewById(R.id.tail_item_tv);
				holder.sound_iv = (ImageView) view.findViewById(R.id.sound_iv);

				holder.reply_by_teacher = (RelativeLayout) view
						.findViewById(R.id.reply_by_teacher);
				holder.reply_by_student = (RelativeLayout) view
						.findViewById(R.id.reply_by_student);

				holder.student_name = (TextView) view
						.findViewById(R.id.student_name);
				holder.reply_time = (TextView) view
						.findViewById(R.id.reply_time);

				holder.student_sound = (RelativeLayout) view
						.findViewById(R.id.student_sound);
				holder.student_dusound_ll = (LinearLayout) view
						.findViewById(R.id.student_dusound_ll);

				holder.student_sound_iv = (ImageView) view
						.findViewById(R.id.student_sound_iv);
				holder.student_sound_tv = (TextView) view
						.findViewById(R.id.student_sound_tv);
				holder.student_tail_item_tv = (TextView) view
						.findViewById(R.id.student_tail_item_tv);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			Map<String, String> map = list.get(position);
			// A missing "is_teacher" key counts as a student entry.
			int is_teacher = 0;

			if (map.containsKey("is_teacher")) {
				is_teacher = Integer.parseInt(map.get("is_teacher"));
			}

			// Only the icon of the visible layout gets the loading or playing animation.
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

				final String student_mp3 = map.get("mp3");

				// Unlike the teacher branch, a null mp3 passes this test and the sound bar is
				// shown.
				if (!"null".equals(student_mp3) && !"".equals(student_mp3)) {
					holder.student_dusound_ll.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setVisibility(View.GONE);
					holder.student_sound_tv.setText(map.get("mp3_time")
							+ "''  ");
					// Sound bar width grows with the clip length, like the outer rows.
					setViewSize(map.get("mp3_time"), holder.student_dusound_ll);
				} else {
					holder.student_dusound_ll.setVisibility(View.GONE);
					holder.student_tail_item_tv.setVisibility(View.VISIBLE);
					holder.student_tail_item_tv.setText(map.get("text"));

				}
				final Holder holder1 = holder;
				holder.student_dusound_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playReplyStudentMp3(student_mp3, holder1.sound_iv,
								position, mBigPositon);
					}

					// Here list and notifyDataSetChanged refer to this nested adapter, while
					// playHandler and player belong to the outer adapter.
					public void playReplyStudentMp3(final String mp3Url,
							ImageView iv, final int position,
							final int mBigPositon) {

						// Posted, so the outer row's reset runs on a later pass of the handler's
						// looper, after this click finishes.
						playHandler.sendEmptyMessage(3);

						if (player != null && player.isPlaying()) {
							player.stop();
						}

						// Selection table. Tapping the selected entry again clears it and returns
						// without playing. Tapping another entry in the same outer row moves the
						// mark. An entry in a different outer row drops that row's cache and takes
						// over. With nothing selected, this entry becomes the selection.
						if (bigPosition != -1) {
							if (bigPosition == mBigPositon) {

								// Selection within the same outer row starts here, without a
								// loading mark. The mark appears once playback begins.
								if (smallPosition == -1) {
									smallPosition = position;
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay",
												"0");
										notifyDataSetChanged();
									}
								}

							} else {
								// Another outer row held the selection: its nested cache is
								// dropped and message 5 rebuilds it without marks.
								if (adv.containsKey("" + bigPosition)) {
									adv.remove("" + bigPosition);
								}
								smallPosition = -1;

								Message handler = playHandler.obtainMessage();
								handler.what = 5;
								handler.sendToTarget();

								bigPosition = mBigPositon;
								if (smallPosition == -1) {
									smallPosition = position;
									list.get(smallPosition).put("quanPlay",
											"0");
									notifyDataSetChanged();

									smallPlayHandler.sendEmptyMessage(2);
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay",
												"0");
										notifyDataSetChanged();

									}
								}
							}
						} else {
							// No entry was selected: this one shows the loading mark until
							// playback confirms.
							bigPosition = mBigPositon;
							smallPosition = position;
							list.get(position).put("quanPlay", "0");
							notifyDataSetChanged();
							smallPlayHandler.sendEmptyMessage(2);
						}

						// Same cache and download flow as the outer rows. The download callback
						// skips playback when the reply was cleared, another reply chosen or an
						// outer row tapped in the meantime.
						final String md5Url = StringManager
								.toMD5(mp3Url, false);
						File mp3File = getMP3(md5Url + ".mp3");
						if (player == null) {
							player = new MediaPlayer();
						}
						if (mp3File != null) {
							player.reset();
							try {
								player.setDataSource(mp3File.getAbsolutePath());
								player.prepare();
								player.start();
								// Marks the entry playing only after start succeeds. If setup
								// throws, the loading mark stays.
								list.get(smallPosition).put("quanPlay", "1");
								notifyDataSetChanged();
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										// Guards against a selection that was already cleared
										// before the clip ended.
										if (smallPosition != -1) {
											list.get(smallPosition).remove(
													"quanPlay");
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
							}
						} else {
							ReqInternet.getMp3InputStream(mp3Url,
									new ReqInternet.InternetCallback() {
										@Override
										public void loaded(int flag,
												String url, Object returnObj) {
											if (flag > 1) {
												File file = FileManager
														.saveFileToCompletePath(
																Environment
																		.getExternalStorageDirectory()
																		.getAbsolutePath()
																		+ "/wytd/MR_MP3/"
																		+ md5Url
																		+ ".mp3",
																(InputStream) returnObj,
																false);
												// Plays the download only if the same entry in the
												// same outer row is still selected.
												if (smallPosition == position
														&& bigPosition == mBigPositon) {
													player.reset();
													try {
														player.setDataSource(file
																.getAbsolutePath());
														player.prepare();
														player.start();
														Message msg = smallPlayHandler
																.obtainMessage();
														msg.what = 0;
														msg.obj = smallPosition;
														msg.sendToTarget();
														player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(
																	MediaPlayer mp) {
																Message msg = smallPlayHandler
																		.obtainMessage();
																msg.what = 1;
																// The message carries the index before smallPosition
																// is cleared on the next line.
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
												// On failure a toast is shown, the entry's mark is
												// removed and the selection is cleared.
												Toast.makeText(context,
														"网络异常，请稍后重试",
														Toast.LENGTH_SHORT).show();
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
			case 1:
				holder.reply_by_teacher.setVisibility(View.VISIBLE);
				holder.reply_by_student.setVisibility(View.GONE);
				holder.advice_time_tv.setText(map.get("created"));
				holder.advice_name_item_tv.setText(map.get("username"));
				holder.sound_tv.setText(map.get("mp3_time") + "''");
				setViewImage(holder.advice_head_item_iv, map.get("avatar"));
				// Teacher bars are sized by setTeacherViewSize, which pads on the left instead of
				// the right.
				setTeacherViewSize(map.get("mp3_time"), holder.sound_ll);
				final String mp3 = map.get("mp3");
				// Here mp3 must not be null, because equals is called on it directly.
				if (mp3.equals("null") || "".equals(mp3)) {
					holder.sound_ll.setVisibility(View.GONE);
					holder.tail_item_tv.setVisibility(View.VISIBLE);
					holder.tail_item_tv.setText(map.get("text"));
				} else {
					holder.tail_item_tv.setVisibility(View.GONE);
					holder.sound_ll.setVisibility(View.VISIBLE);
				}
				final Holder holder2 = holder;
				holder.sound_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playTwoTeacher(mp3, holder2.sound_iv, position,
								mBigPositon);
					}

					// Same selection rules and cache-or-download playback as student entries. Only
					// the teacher's mp3 URL and icon differ.
					public void playTwoTeacher(final String mp3Url,
							ImageView iv, final int position,
							final int mBigPositon) {

						playHandler.sendEmptyMessage(3);

						if (player != null && player.isPlaying()) {
							player.stop();
						}
						if (-1 != bigPosition) {
							if (bigPosition == mBigPositon) {
								if (smallPosition == -1) {
									smallPosition = position;
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay",
												"0");
										notifyDataSetChanged();

									}
								}
							} else {
								if (adv.containsKey("" + bigPosition)) {
									adv.remove("" + bigPosition);
								}
								smallPosition = -1;
								Message handler = playHandler.obtainMessage();
								handler.what = 5;
								handler.sendToTarget();

								bigPosition = mBigPositon;
								if (smallPosition == -1) {
									smallPosition = position;
									list.get(smallPosition).put("quanPlay",
											"0");
									notifyDataSetChanged();
								} else {
									if (smallPosition == position) {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = -1;
										return;
									} else {
										list.get(smallPosition).remove(
												"quanPlay");
										notifyDataSetChanged();
										smallPosition = position;
										list.get(smallPosition).put("quanPlay",
												"0");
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

						final String md5Url = StringManager
								.toMD5(mp3Url, false);
						File mp3File = getMP3(md5Url + ".mp3");
						if (player == null) {
							player = new MediaPlayer();
						}
						if (mp3File != null) {
							player.reset();
							try {
								player.setDataSource(mp3File.getAbsolutePath());
								player.prepare();
								player.start();
								list.get(smallPosition).put("quanPlay", "1");
								notifyDataSetChanged();
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (smallPosition != -1) {
											list.get(smallPosition).remove(
													"quanPlay");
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
							}
						} else {
							ReqInternet.getMp3InputStream(mp3Url,
									new ReqInternet.InternetCallback() {
										@Override
										public void loaded(int flag,
												String url, Object returnObj) {
											if (flag > 1) {
												File file = FileManager
														.saveFileToCompletePath(
																Environment
																		.getExternalStorageDirectory()
																		.getAbsolutePath()
																		+ "/wytd/MR_MP3/"
																		+ md5Url
																		+ ".mp3",
																(InputStream) returnObj,
																false);
												if (smallPosition == position
														&& bigPosition == mBigPositon) {
													player.reset();

													try {
														player.setDataSource(file
																.getAbsolutePath());
														player.prepare();
														player.start();
														Message msg = smallPlayHandler
																.obtainMessage();
														msg.what = 0;
														msg.obj = smallPosition;
														msg.sendToTarget();

														player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
												Toast.makeText(context,
														"网络异常，请稍后重试",
														Toast.LENGTH_SHORT).show();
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

			return view;
		}

	}

	/**
	 * Views of one adapter_item_advice_myread row, covering both the teacher and the student
	 * layouts.
	 */
	private static class Holder {

		private RoundedImageView advice_head_item_iv;
		private TextView advice_name_item_tv;
		private TextView advice_time_tv;

		private LinearLayout sound_ll;
		private TextView sound_tv;
		private TextView tail_item_tv;
		private ImageView sound_iv;

		private RelativeLayout reply_by_student;
		private RelativeLayout reply_by_teacher;

		private TextView student_name;
		private TextView reply_time;

		private RelativeLayout student_sound;
		private LinearLayout student_dusound_ll;

		private ImageView student_sound_iv;
		private TextView student_sound_tv;
		private TextView student_tail_item_tv;
	}

	/**
	 * Left padding grows with clip seconds, capped at 120. Up to 2 seconds it is a fixed 0 px,
	 * with 15 px on the right. From 3 to 10 seconds it is (time - 2) * 5 dp, so 6 seconds gives 20
	 * dp. Above 10 seconds it is (time / 10 + 8) dp times 5.
	 */
	public void setTeacherViewSize(String mp3_time, LinearLayout sound_ll) {
		int time = Integer.parseInt(mp3_time);
		if (time > 120) {
			time = 120;
		}
		if (time <= 2) {
			sound_ll.setPadding(0, 0, 15, 0);
		} else if (time > 2 && time <= 10) {
			int b = (time - 2) * 5;
			int px1 = Tools.dp2px(context, b);
			sound_ll.setPadding(px1, 0, 10, 0);
		} else if (time > 10 && time <= 120) {
			// Example: 45 seconds gives 45 / 10 = 4 by integer division, plus 8 = 12 dp, and five
			// times that pixel value. Anything over 120 is capped, so it tops out at 20 dp times
			// 5.
			int a = (int) Math.floor(time / 10) + 8;
			int px = Tools.dp2px(context, a);
			int c = 5;
			int px2 = px * c;
			sound_ll.setPadding(px2, 0, 15, 0);
		}
	}

	/**
	 * Mirrors setTeacherViewSize on the right side: 15 px on the left up to 2 seconds, then (time
	 * - 2) * 5 dp, then (time / 10 + 8) dp times 5. Time must parse as an integer.
	 */
	public void setViewSize(String time, LinearLayout sound_ll) {
		int timeInt = Integer.parseInt(time);
		if (timeInt > 120) {
			timeInt = 120;
		}
		if (timeInt <= 2) {// 第一档
			sound_ll.setPadding(15, 0, 0, 0);
		} else if (timeInt > 2
				&& timeInt <= 10) {// 第二档
			int diffTime = timeInt - 2;// 间隔时间
			int a = diffTime * 5;
			int px1 = Tools.dp2px(context, a);
			sound_ll.setPadding(10, 0, px1, 0);
		} else if (timeInt > 10 && timeInt <= 120) {// 剩下档
			// Example: 11 seconds gives 1 + 8 = 9 dp times 5, about 45 dp. At 10 seconds the
			// previous band gives 40 dp, so width keeps growing across the boundary.
			int a = (int) Math.floor(timeInt / 10) + 8;
			int px = Tools.dp2px(context, a);
			int c = 5;
			int px2 = px * c;
			sound_ll.setPadding(15, 0, px2, 0);
		}
	}

	/**
	 * Loads only URLs that start with "http". The view's tag records the requested URL, so a
	 * recycled view already showing that URL is not fetched again. A null URL throws.
	 */
	private void setViewImage(ImageView image, String url) {
		if (url.indexOf("http") == 0) {
			if (image.getTag() == null || !image.getTag().equals(url)) {
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setTag(url);
				ReqInternet.loadImageFromUrl(url, getCallback(image), "cache");
			}
		}
	}

	/**
	 * Callback for an image load. It sets the bitmap only on success and only while the view's tag
	 * still equals the loaded URL.
	 */
	public ReqInternet.InternetCallback getCallback(final ImageView iv) {
		ReqInternet.InternetCallback callback = new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ImageView imageView = null;
					// A recycled view may have been given another URL meanwhile, and this check
					// drops the stale image.
					if (iv.getTag().equals(url))
						imageView = iv;
					if (imageView != null && returnObj != null) {
						iv.setImageBitmap((Bitmap) returnObj);
					}
				}
			}
		};
		return callback;
	}

	/**
	 * Returns the cached file for a name, or null so the caller downloads. Null is returned when
	 * the cache folder's parent does not exist or the file is absent.
	 */
	private File getMP3(String name) {
		File sdDirs = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/wytd/MR_MP3/");
		File file = null;

		if (!sdDirs.getParentFile().exists()) {
			return null;
		} else {
			try {
				file = new File(sdDirs, name);
				if (file.exists()) {
					return file;
				} else {
					// On a miss the folder size is measured and FileManager.delSDFile is asked to
					// trim it when the size reaches the threshold.
					long size = FileManager.getFileSize(sdDirs);
					if (size >= 20L) {
						FileManager.delSDFile("MR_MP3/", 10);
					}
					file = null;
				}

			} catch (Exception e) {
				long size = FileManager.getFileSize(sdDirs);
				if (size >= 20L) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				file = null;
			}
			return file;
		}

	}

	/**
	 * Pauses the shared player and resets the selected outer row. It drops the nested cache of
	 * bigPosition only when an entry was selected, so that row redraws without marks.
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

		if (bigPosition != -1 && smallPosition != -1
				&& adv.containsKey("" + bigPosition)) {
			adv.remove("" + bigPosition);
			smallPosition = -1;
			notifyDataSetChanged();
		}
	}

	/**
	 * Releases the shared player and clears every selection index. A later play creates a new
	 * player.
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
	 * playQuan 0 shows the shared loading animation. playQuan 1 shows the playing animation in the
	 * student or teacher style. The animation last started is kept in animationDrawable.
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
