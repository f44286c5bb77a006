/*
 * Binds a list of recitation posts, each a string map, into rows showing the poster's avatar,
 * name, time, score badge and praise count, plus either text or a voice-clip bubble and an
 * optional nested list of teacher corrections parsed from JSON. One MediaPlayer field and one
 * AnimationDrawable field are shared by every row and by the nested Adapter, so starting any clip
 * stops whatever is playing and resets the previous icon animation. Clips are cached on external
 * storage under the MD5 of their URL, and playTwoTeacher plays the cached file or downloads it
 * first. The owner receives Handler messages (what 2 to reply, what 4 when playback starts) and
 * should call setPause or setDestroy as it leaves.
 */
package core.adapter;

import android.content.Context;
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

public class ReadDetailAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	int width;
	private Handler handler;
	/**
	 * A value of "1" hides each row's comment button and moves the praise count to the right edge.
	 */
	private String last_day;

	/**
	 * The list is kept by reference; setClickPraise writes updated praise fields back into its
	 * maps.
	 */
	public ReadDetailAdapter(Context context, List<Map<String, String>> list,
			Handler handler, String last_day) {
		super();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Rows are recycled, so everything below sets both visibility branches, or a reused view
		// would keep the previous row's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.readdetail_adapter_item_text, null);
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.readdetail_adapter_item_sound_iv.setTag(position);

		final Map<String, String> map = list.get(position);

		final String mp3 = map.get("mp3");
		// Values arrive as strings, and absent ones as the literal "null"; the score badge shows
		// only on rows whose text is "null".
		if (!"null".equals(map.get("text"))) {
			holder.readdetail_score_item_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_score_item_tv.setVisibility(View.VISIBLE);
		}

		// Without a clip, the text is shown inline, prefixed by "@name" and a newline when the
		// post addresses someone; with a clip, the bubble is shown and the addressee goes into
		// andWhouse_tv instead.
		if ("null".equals(mp3) || "".equals(mp3) || mp3 == null) {
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
			holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
			if (map.containsKey("at")) {
				holder.readdetail_adapter_item_tv.setText("@"
						+ (String) map.get("at") + "\n" + map.get("text"));
			} else {
				holder.readdetail_adapter_item_tv.setText(map.get("text"));
			}
			holder.andWhouse_tv.setVisibility(View.GONE);
		} else {
			holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
			holder.readdetail_adapter_item_tv.setVisibility(View.GONE);

			if (map.containsKey("at")) {
				holder.andWhouse_tv.setVisibility(View.VISIBLE);
				holder.andWhouse_tv.setText("@" + (String) map.get("at"));
			} else {
				holder.andWhouse_tv.setVisibility(View.GONE);
			}
		}

		// Tapping the bubble plays through the shared player and animates this row's sound icon.
		holder.readdetail_adapter_item_sound_ll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playTwoTeacher(mp3, holder.readdetail_adapter_item_sound_iv);
					}
				});

		// The comment button is hidden and ALIGN_PARENT_RIGHT is added to the praise count so it
		// takes the freed space.
		if ("1".equals(last_day)) {
			holder.readdetail_comment_item_iv.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.readdetail_praise_item_tv
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		holder.read_detail_study_name_item_tv
				.setText((String) map.get("username"));
		holder.read_detail_time_tv.setText((String) map.get("created"));
		holder.readdetail_praise_item_tv.setText((String) map.get("pcount"));
		// A praise of "0" means the current user has not praised this post; any other integer
		// shows the pressed icon.
		if (Integer.parseInt((String) map.get("praise")) == 0) {
			holder.readdetail_Praise_item_iv
					.setBackgroundResource(R.drawable.readdetail_item_praise_nm);

		} else {
			holder.readdetail_Praise_item_iv
					.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
		}
		holder.readdetail_score_item_tv.setText(map.get("score"));
		holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time")
				+ "''");

		// Listeners are reattached on every bind so a recycled view acts on the current row's id
		// and position.
		setClickPraise(holder.readdetail_Praise_item_iv, map.get("id"),
				holder.readdetail_praise_item_tv, map.get("pcount"), position);
		setViewImage(holder.read_detail_head_item_iv,
				(String) map.get("avatar"));
		// Teacher corrections arrive as a JSON string under "advice", and a new nested Adapter is
		// built from it on every bind.
		if (map.containsKey("advice")) {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.VISIBLE);
			String advice = (String) map.get("advice");
			ArrayList<Map<String, String>> list = StringManager
					.getListMapByJson(advice);
			Adapter adapter = new Adapter(list);

			holder.readdetail_adapter_item_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			holder.readdetail_adapter_item_teacher_correct_rl
					.setVisibility(View.GONE);
		}

		// The bubble is sized from mp3_time, so that field must parse as an integer even on text
		// posts.
		setViewSize((String) map.get("mp3_time"),
				holder.readdetail_adapter_item_sound_ll);
		setReply(holder.readdetail_comment_item_iv, map.get("user_id"),
				map.get("username"));
		setBgScore(holder.readdetail_score_item_tv, map.get("score"), mp3);

		return convertView;
	}

	/**
	 * Maps the score to one of four badge backgrounds: [0,50), [50,70), [70,85) and [85,100]. For
	 * example, "72" gets good_morningread. A value outside 0–100 sets no background, so a recycled
	 * badge keeps its earlier one.
	 */
	private void setBgScore(TextView score_tv, String score, String mp3) {

		int score_value = Integer.parseInt(score);
		score_tv.setText(score);
		if (score_value >= 0 && score_value < 50) {
			score_tv.setBackgroundResource(R.drawable.no_pass_morningread);
		} else if (score_value >= 50 && score_value < 70) {
			score_tv.setBackgroundResource(R.drawable.pass_morningread);
		} else if (score_value >= 70 && score_value < 85) {
			score_tv.setBackgroundResource(R.drawable.good_morningread);
		} else if (score_value >= 85 && score_value <= 100) {
			score_tv.setBackgroundResource(R.drawable.very_good_morningread);
		}
		
	}

	/**
	 * Tapping the comment icon sends what 2 with a HashMap of user_id and username, so the owner
	 * can start a reply to that user.
	 */
	private void setReply(final ImageView readdetail_comment_item_iv,
			final String user_id, final String username) {
		readdetail_comment_item_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", user_id);
				map.put("username", username);
				m.what = 2;
				m.obj = map;
				handler.sendMessage(m);
			}
		});
	}

	/**
	 * pcount is captured at bind time, and the count shown on success is that value plus one, so
	 * "7" becomes "8".
	 */
	private void setClickPraise(final ImageView readdetail_Praise_item_iv,
			final String id, final TextView praise_tv, final String pcount,
			final int position) {
		readdetail_Praise_item_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logged-in user's auth_code is posted together with the post id.
				String auth = (String) LoginManager.userInfo.get("auth_code");
				String postString = "auth=" + auth + "&id=" + id;
				ReqInternet.doPost("https://api.morningread.example/nce4talk/praise", postString,
						new ReqInternet.InternetCallback() {

							@Override
							public void loaded(int flag, String url,
									Object returnObj) {

								// A flag above 1 counts as a completed request; anything else
								// shows a network-error toast.
								if (flag > 1) {
									Map<String, String> map = StringManager
											.getListMapByJson(returnObj).get(0);
									// Only response code 200 applies the praise; other codes toast
									// the server's msg field.
									if (200 == Integer
											.parseInt(map.get("code"))) {
										Animation animation = AnimationUtils
												.loadAnimation(context,
														R.anim.praise);

										readdetail_Praise_item_iv
												.startAnimation(animation);
										readdetail_Praise_item_iv
												.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);

										// Writes back into the row map so the rebind triggered by
										// notifyDataSetChanged shows the pressed icon and the new
										// count.
										list.get(position).put("praise", "1");
										list.get(position).put(
												"pcount",
												(Integer.parseInt(pcount) + 1)
														+ "");
										notifyDataSetChanged();

										praise_tv.setText((Integer
												.parseInt(pcount) + 1) + "");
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
	 * Only values starting with "http" load. The URL is stored as the view tag, so a recycled view
	 * already showing it skips the reload.
	 */
	private void setViewImage(ImageView v, String value) {

		if (value.indexOf("http") == 0) {
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback((v)),
						"cache");
			}
		}
	}

	/**
	 * The callback sets the bitmap only if the view's tag still equals the loaded URL, so a view
	 * recycled to another row mid-load does not get the old image.
	 */
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		ReqInternet.InternetCallback callback = new ReqInternet.InternetCallback()
		{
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

	// Widens the voice bubble with the clip length, capped at 120 seconds.
	public void setViewSize(String mp3_time, LinearLayout sound_ll) {

		ViewGroup.LayoutParams para = sound_ll.getLayoutParams();

		int temp = para.width;
		int temp1 = para.height;

		// Durations above 120 are capped before sizing.
		int sound_time = Integer.parseInt(mp3_time);
		if (sound_time > 120) {
			sound_time = 120;
		}
		// Right padding grows with duration. 5 s gives (5−2)×5 = 15 dp. For 35 s, 35/10 is integer
		// division giving 3, plus 8 is 11 dp, then times five. For 200 s, the cap to 120 gives
		// (12+8) dp times five. Clips of 2 s or less get only a 15 px left pad.
		if (2 >= sound_time) {
			sound_ll.setPadding(15, 0, 0, 0);
		} else if (sound_time > 2 && sound_time <= 10) {
			int value = (sound_time - 2) * 5;
			int width = Tools.dp2px(context, value);
			sound_ll.setPadding(10, 0, width, 0);
		} else if (sound_time > 10 && sound_time <= 120) {
			double sound_time_double = Math.floor(sound_time / 10);
			int value = (int) sound_time_double + 8;
			int width = Tools.dp2px(context, value);
			sound_ll.setPadding(15, 0, width * 5, 0);
		}

	}

	/**
	 * One holder class serves both layouts: the main row fills the first group of fields and the
	 * nested Adapter fills the advice fields.
	 */
	class ViewHolder {
		private ScrollViewListview readdetail_adapter_item_lv;
		private TextView readdetail_adapter_item_tv;
		private TextView read_detail_floor_tv;
		private ImageView readdetail_Praise_item_iv;
		private RelativeLayout readdetail_adapter_item_teacher_correct_rl;
		private LinearLayout readdetail_adapter_item_sound_ll;
		private TextView read_detail_time_tv;
		private TextView readdetail_praise_item_tv;
		private TextView read_detail_study_name_item_tv;
		private RoundedImageView read_detail_head_item_iv;
		private TextView readdetail_adapter_item_sound_tv;
		private ImageView readdetail_adapter_item_sound_iv;
		private ImageView readdetail_comment_item_iv;
		private TextView readdetail_score_item_tv;
		private TextView andWhouse_tv;
		private ImageView sound_iv;
		private TextView advice_time_tv;
		private TextView tail_item_tv;
		private LinearLayout sound_ll;
		private RoundedImageView advice_head_item_iv;
		private TextView sound_tv;
		private TextView advice_name_item_tv;
		
	}

	/**
	 * Lists teacher corrections inside a row, each with name, time, avatar and either a voice
	 * bubble or text. It reuses the outer image loading, bubble sizing and shared player.
	 */
	class Adapter extends BaseAdapter {

		private ArrayList<Map<String, String>> list;

		public Adapter(ArrayList<Map<String, String>> list) {
			super();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.readdetail_adapter_item_advice, null);
				holder = new ViewHolder();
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> map = list.get(position);
			holder.advice_time_tv.setText(map.get("created"));
			holder.advice_name_item_tv.setText(map.get("username"));
			holder.sound_tv.setText(map.get("mp3_time") + "''");
			setViewImage(holder.advice_head_item_iv, (String) map.get("avatar"));
			setViewSize(map.get("mp3_time"), holder.sound_ll);

			final String mp3 = map.get("mp3");
			// A clip value of "null" or empty shows the text instead of the bubble.
			if (mp3.equals("null") || "".equals(mp3)) {
				holder.sound_ll.setVisibility(View.GONE);
				holder.tail_item_tv.setVisibility(View.VISIBLE);
				holder.tail_item_tv.setText(map.get("text"));
			} else {
				holder.sound_ll.setVisibility(View.VISIBLE);
				holder.tail_item_tv.setVisibility(View.GONE);
			}
			// Playback goes through the outer playTwoTeacher, so a correction clip stops any post
			// clip and the reverse.
			holder.sound_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playTwoTeacher(mp3, holder.sound_iv);

				}
			});
			return convertView;
		}

	}

	// Returns the cached mp3, or null when it is missing; prunes the cache once it grows large.
	private File getMP3(String fileName) {
		File audioFile = null;

		// The cache directory is wytd/MR_MP3 on external storage; the lookup returns null when its
		// parent wytd directory does not exist.
		File suo = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/");
		if (!suo.getParentFile().exists()) {
			return audioFile;
		}
		try {
			audioFile = new File(suo, fileName);
			if (!audioFile.exists()) {
				// On a miss, the directory size is checked and FileManager.delSDFile is called
				// with 10 once getFileSize reports 20 or more; null is still returned.
				long size = FileManager.getFileSize(suo);
				if (size >= 20L) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				audioFile = null;
			}
		} catch (Exception e) {
			
			long size = FileManager.getFileSize(suo);
			if (size >= 20L) {
				FileManager.delSDFile("MR_MP3/", 10);
			}
			return null;
		}

		return audioFile;

	}

	private MediaPlayer player;
	private AnimationDrawable animationDrawable;
	private ArrayList<Map<String, String>> listAdvice;

	/**
	 * Pauses the current clip and resets its icon to frame 0; a later tap starts the clip over,
	 * since playTwoTeacher resets the player.
	 */
	public void setPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			setAnimPause();
		}
	}

	/**
	 * Stops, releases and nulls the player. A later tap creates a new one, and a download
	 * finishing after this finds player null and skips playback.
	 */
	public void setDestroy() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	public void playTwoTeacher(final String mp3Url, final ImageView iv) {

		// The MD5 of the URL names the cached file, so the same URL always maps to the same file.
		final String md5Url = StringManager.toMD5(mp3Url, false);

		File file = getMP3(md5Url + ".mp3");
		if (player == null) {
			player = new MediaPlayer();
		}
		if (file != null) {

			if (player.isPlaying()) {
				player.stop();
				setAnimPause();
			}
			// reset returns the player to idle so setDataSource can be called again after an
			// earlier clip.
			player.reset();
			try {
				player.setDataSource(file.getAbsolutePath());
				player.prepare();
				player.start();
				// what 4 tells the owner that playback began.
				handler.sendEmptyMessage(4);
				setAnimPlay(iv);

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						setAnimPause();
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
				// A cached file that fails to load is deleted so the next tap downloads it again.
				file.delete();
				Toast.makeText(context, "播放失败，请重试", Toast.LENGTH_SHORT).show();
			}

		} else {

			// With no cached copy, the stream is first saved to the cache path and then played
			// from that file.
			ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {

					if (flag > 1) {
						InputStream in = (InputStream) returnObj;

						File file = FileManager.saveFileToCompletePath(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/wytd/MR_MP3/" + md5Url
										+ ".mp3", in, false);
						// player is null here only if setDestroy ran while the download was in
						// progress.
						if (player == null) {
							return;
						}
						if (player.isPlaying()) {
							player.stop();
							setAnimPause();
						}
						player.reset();
						try {
							player.setDataSource(file.getAbsolutePath());
							player.prepare();
							player.start();
							handler.sendEmptyMessage(4);
							setAnimPlay(iv);

							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									setAnimPause();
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
						Toast.makeText(context, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	/**
	 * Stops the tracked animation and shows frame 0; only the most recently started animation is
	 * tracked.
	 */
	private void setAnimPause() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
	}

	private void setAnimPlay(ImageView iv) {
		// The icon's background must be an AnimationDrawable, and it replaces the tracked one.
		animationDrawable = (AnimationDrawable) iv.getBackground();
		animationDrawable.start();
	}

}
