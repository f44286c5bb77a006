/*
 * Plays back a recorded audio file and shows the dialogue lines beside it as chat bubbles,
 * coloring the learner's lines by their scores. onCreate binds the views and reads the lines,
 * scores, speaker order and file from the intent extras. initData then builds the list adapter and
 * prepares one MediaPlayer, and initLisente wires the play/pause button and the completion
 * handling to that player. The isPlay flag is shared by the click handler, the completion listener
 * and onPause, so each of them updates the flag together with the button's icon and label.
 * onDestroy releases the player.
 */
package activity.videoplayer;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DialogueMySound extends AllActivity {

	private LinearLayout activity_videoplayer_dialogue_mysound_ll_begin;
	private ImageView activity_videoplayer_dialogue_mysound_iv_begin;
	private TextView activity_videoplayer_dialogue_mysound_tv_begin;
	private ListView activity_videoplayer_dialogue_mysound_lv;
	/**
	 * Static, so it is reachable without an instance; each onCreate that receives extras
	 * overwrites it, and the adapter reads it on every row bind, one score per learner line.
	 */
	public static List<Integer> listScore;
	/**
	 * Each entry's "lrcEg" value is the text of one bubble; while this is null the adapter reports
	 * zero rows.
	 */
	private List<Map<String, String>> lrcList;
	private DialogueMySoundAdapter adapter;

	private MediaPlayer mediaPlayer;
	private File mp3File;
	/**
	 * Chooses the bubble layout: 0 puts the other speaker at even rows and the learner at odd
	 * rows, 1 the reverse, and getInt yields 0 when the key is absent; any other value makes
	 * getView skip all binding.
	 */
	private int isChange = 0;

	/**
	 * True while the player is idle or paused, so the next tap calls start(); false while playing.
	 */
	boolean isPlay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的发音", 5, 0, R.layout.view_bar_title, R.layout.activity_videoplayer_dialogue_mysang);
		intView();
		// Extras are read after the views are bound but before initData, which needs mp3File to
		// prepare the player; with no extras these fields keep their earlier values.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			lrcList = (List<Map<String, String>>) bundle.get("lrclist");
			listScore = (List<Integer>) bundle.get("listScore");
			isChange = bundle.getInt("isChange");
			mp3File = (File) bundle.getSerializable("File");
		}
		// initData must run before initLisente, because the listeners are attached to the player
		// that initData creates.
		initData();
		initLisente();
	}

	private void initLisente() {
		activity_videoplayer_dialogue_mysound_iv_begin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag, not mediaPlayer.isPlaying(), decides between start and pause, so every
				// path that ends or pauses playback must set it back to true.
				if (isPlay) {
					mediaPlayer.start();
					activity_videoplayer_dialogue_mysound_iv_begin.setBackgroundResource(R.drawable.activity_language_mysound_stop);
					activity_videoplayer_dialogue_mysound_tv_begin.setText("暂停");
					isPlay = false;
				} else {
					mediaPlayer.pause();
					activity_videoplayer_dialogue_mysound_iv_begin.setBackgroundResource(R.drawable.activity_language_mysound_start);
					activity_videoplayer_dialogue_mysound_tv_begin.setText("开始");
					isPlay = true;
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlay = true;
				activity_videoplayer_dialogue_mysound_iv_begin.setBackgroundResource(R.drawable.activity_language_mysound_start);
				activity_videoplayer_dialogue_mysound_tv_begin.setText("开始");
				// reset() followed by a fresh prepare() returns the player to the prepared state,
				// so start() on the next tap plays the file from the beginning; a failure here is
				// only printed.
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(mp3File.getAbsolutePath());
					mediaPlayer.prepare();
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

	private void initData() {
		adapter = new DialogueMySoundAdapter();
		activity_videoplayer_dialogue_mysound_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		mediaPlayer = new MediaPlayer();
		progressBar.setVisibility(View.GONE);

		// Keeps the player in the idle state that setDataSource requires.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(mp3File.getAbsolutePath());
			// prepare() is synchronous, so the file is opened and parsed on the main thread before
			// the screen finishes loading; any exception is only printed.
			mediaPlayer.prepare();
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

	private void intView() {
		activity_videoplayer_dialogue_mysound_ll_begin = (LinearLayout) findViewById(R.id.activity_videoplayer_dialogue_mysound_ll_begin);
		activity_videoplayer_dialogue_mysound_iv_begin = (ImageView) findViewById(R.id.activity_videoplayer_dialogue_mysound_iv_begin);
		activity_videoplayer_dialogue_mysound_tv_begin = (TextView) findViewById(R.id.activity_videoplayer_dialogue_mysound_tv_begin);
		activity_videoplayer_dialogue_mysound_lv = (ListView) findViewById(R.id.activity_videoplayer_dialogue_mysound_lv);
	}

	/**
	 * Binds each entry of lrcList to one row that shows either its left or its right bubble,
	 * hiding the other.
	 */
	private class DialogueMySoundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lrcList != null && lrcList.size() > 0 ? lrcList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return lrcList.size() > 0 ? lrcList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and their child views cached in the tag; recycled rows reuse
			// them, so every branch below sets visibility, background, text and color again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(DialogueMySound.this).inflate(R.layout.activity_videoplayer_dialogue_mysound_item, null);
				viewHolder.mysound_item_left_re = (RelativeLayout) convertView.findViewById(R.id.mysound_item_left_re);
				viewHolder.mysound_item_right_re = (RelativeLayout) convertView.findViewById(R.id.mysound_item_right_re);
				viewHolder.activity_videoplayer_dialogue_adapter_left_rl = (RelativeLayout) convertView.findViewById(R.id.activity_videoplayer_dialogue_adapter_left_rl);
				viewHolder.activity_videoplayer_dialogue_adapter_right_rl = (RelativeLayout) convertView.findViewById(R.id.activity_videoplayer_dialogue_adapter_right_rl);
				viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc = (TextView) convertView.findViewById(R.id.activity_videoplayer_dialogue_adapter_left_item_tv_lrc);
				viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc = (TextView) convertView.findViewById(R.id.activity_videoplayer_dialogue_adapter_right_item_tv_lrc);

				viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setPadding(Tools.getDimen(DialogueMySound.this, R.dimen.dp_5), 0, Tools.getDimen(DialogueMySound.this, R.dimen.dp_5), 0);
				viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setPadding(Tools.getDimen(DialogueMySound.this, R.dimen.dp_5), 0, Tools.getDimen(DialogueMySound.this, R.dimen.dp_5), 0);

				viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head = (RoundedImageView) convertView.findViewById(R.id.activity_videoplayer_dialogue_adapter_left_item_iv_head);
				viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head = (RoundedImageView) convertView.findViewById(R.id.activity_videoplayer_dialogue_adapter_right_item_iv_head);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Example: with isChange 0, rows 0, 2, 4 show the other speaker on the left and rows
			// 1, 3, 5 show the learner on the right; with isChange 1 the sides and roles swap.
			switch (isChange) {
				case 0:// 老师开始语
					if (position % 2 == 0) {
						viewHolder.mysound_item_right_re.setVisibility(View.GONE);
						viewHolder.mysound_item_left_re.setVisibility(View.VISIBLE);
						viewHolder.activity_videoplayer_dialogue_adapter_left_rl.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_teacher_bg_nm);
						viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head.setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
						viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setText(lrcList.get(position).get("lrcEg"));
						viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources().getColor(R.color.black));
					} else {
						viewHolder.mysound_item_right_re.setVisibility(View.VISIBLE);
						viewHolder.mysound_item_left_re.setVisibility(View.GONE);
						viewHolder.activity_videoplayer_dialogue_adapter_right_rl.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_study_bg_nm);
						viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setText(lrcList.get(position).get("lrcEg"));
						// White is set before the score is applied, so a recycled row never keeps
						// an earlier row's score color; scores outside 1 to 4 leave the text
						// white.
						viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources().getColor(R.color.white_ffffff));
						// The learner's avatar comes from the logged-in user's info; without an
						// "avatar" entry a bundled image is shown instead.
						String url = LoginManager.userInfo.get("avatar");
						if (url != null) {
							setImageview(viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head, url);
						} else {
							viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head.setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
						}
						// scores exist only for the learner's lines, i.e. every second row
						if (listScore != null && listScore.size() != 0 && (position - 1) / 2 < listScore.size()) {
							// Learner rows are odd here, so (position - 1) / 2 maps rows 1, 3, 5
							// to scores 0, 1, 2; the bounds check above leaves rows without a
							// score white. Scores 1 to 4 pick colors a to d.
							switch (listScore.get((position - 1) / 2)) {
								case 1:
									viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_a));
									break;
								case 2:
									viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_b));
									break;
								case 3:
									viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_c));
									break;
								case 4:
									viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_d));
									break;
							}
						}
					}
					break;
				case 1:// 学生开始语
					if (position % 2 == 0) {
						viewHolder.mysound_item_right_re.setVisibility(View.GONE);
						viewHolder.mysound_item_left_re.setVisibility(View.VISIBLE);
						viewHolder.activity_videoplayer_dialogue_adapter_left_rl.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_study_bg);
						viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setText(lrcList.get(position).get("lrcEg"));
						viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources().getColor(R.color.white_ffffff));
						String url = LoginManager.userInfo.get("avatar");
						if (url != null) {
							setImageview(viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head, url);
						} else {
							viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head.setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
						}
						// Learner rows are even here, so position / 2 maps rows 0, 2, 4 to scores
						// 0, 1, 2; a row past the end of listScore stays white.
						if (listScore != null && listScore.size() != 0 && position / 2 < listScore.size()) {
							switch (listScore.get(position / 2)) {
								case 1:
									viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_a));
									break;
								case 2:
									viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_b));
									break;
								case 3:
									viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_c));
									break;
								case 4:
									viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources().getColor(R.color.activity_languagetext_d));
									break;
							}
						}
					} else {
						viewHolder.mysound_item_right_re.setVisibility(View.VISIBLE);
						viewHolder.mysound_item_left_re.setVisibility(View.GONE);
						viewHolder.activity_videoplayer_dialogue_adapter_right_rl.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_teacher_bg);
						viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head.setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
						viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setText(lrcList.get(position).get("lrcEg"));
						viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources().getColor(R.color.black));
					}
					break;
			}
			return convertView;
		}

		/**
		 * Loads the image through ReqInternet with the "cache" argument; the bitmap is applied
		 * only when the callback's flag exceeds 1, otherwise the view keeps its current image.
		 */
		private void setImageview(final RoundedImageView imageview, String url) {
			ReqInternet.loadImageFromUrl(url, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1) {
						imageview.setImageBitmap((Bitmap) returnObj);
					}
				}
			}, "cache");
		}
	}

	/**
	 * Caches a row's child views so getView does not search for them again on recycled rows.
	 */
	static class ViewHolder {
		RelativeLayout mysound_item_left_re;
		RelativeLayout mysound_item_right_re;
		RelativeLayout activity_videoplayer_dialogue_adapter_left_rl;
		RelativeLayout activity_videoplayer_dialogue_adapter_right_rl;
		TextView activity_videoplayer_dialogue_adapter_left_item_tv_lrc;
		TextView activity_videoplayer_dialogue_adapter_right_item_tv_lrc;
		RoundedImageView activity_videoplayer_dialogue_adapter_left_item_iv_head;
		RoundedImageView activity_videoplayer_dialogue_adapter_right_item_iv_head;
		ImageView activity_videoplayer_dialogue_adapter_left_item_iv_sound;
		ImageView activity_videoplayer_dialogue_adapter_right_item_iv_sound;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing when the screen leaves the foreground also resets the icon, label and flag, so
		// the next tap resumes with start().
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			activity_videoplayer_dialogue_mysound_iv_begin.setBackgroundResource(R.drawable.activity_language_mysound_start);
			activity_videoplayer_dialogue_mysound_tv_begin.setText("开始");
			isPlay = true;

		}

	}

	@Override
	protected void onDestroy() {
		// stop() is called only while playing. The player is then released in every state.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the field makes the null checks in onPause and here treat the player as
			// gone.
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
