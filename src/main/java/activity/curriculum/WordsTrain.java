/*
 * Runs a word quiz: each round posts the class, unit and section ids with the previous word id and
 * whether its pick was right, then fills the screen from the reply. When the reply's msg is the
 * text "null", it opens WordTrainResult with the same ids and closes instead. Picking a choice
 * stores right and locks further picks; a right pick reloads at once, a wrong one opens an
 * explanation panel whose next button reloads. The sound button plays the word's audio from a
 * cache of files named by the MD5 of the URL, downloading the file when it is missing, and
 * animates the icon while it plays. word_id, right and msgMap carry state from one round to the
 * next.
 */
package activity.curriculum;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import other.FileManager;

public class WordsTrain extends AllActivity implements View.OnClickListener {

	private TextView tvCn;
	private TextView tvEng;
	private TextView tvNote;
	private RelativeLayout rlAnswer;
	private TextView tvNext;
	private ImageView ivCancel;
	private ImageView ivProgress;
	private TextView tvProgress;
	private TextView tvSymbol;
	private ImageView ivIcon1;
	private ImageView ivIcon2;
	private ImageView ivWord;
	private LinearLayout llWord;
	private TextView tvWord;
	private RelativeLayout rlProgress;
	private RelativeLayout rlBg;
	private RelativeLayout rlDg;
	private TextView tvDgCancel;
	private TextView tvDgEnter;
	private ImageView ivSound;
	private ProgressBar prbLoadSound;
	private LinearLayout rlItem;
	private String clazz_id;
	private String su_id;
	private String section_id;
	private String word_id;
	/**
	 * True once a choice is picked for the current word; paserInfo clears it when it builds new
	 * choices.
	 */
	private boolean isOnclick;
	private String right;
	private String title;
	private Handler handler;
	private ProgressBar load;
	/**
	 * Whether the leave-confirmation panel rlDg is showing, so a second tap on the cancel icon
	 * does nothing.
	 */
	private boolean isShow = false;
	private TextView tvWordAnswer;
	/**
	 * The animation last started by playAnim; stopAnim acts on this one, not on the view passed to
	 * it.
	 */
	AnimationDrawable anim;
	/**
	 * The parsed current word, read later by answerParse and by the sound button.
	 */
	Map<String, String> msgMap;
	MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clazz_id = getIntent().getStringExtra("clazz_id");
		su_id = getIntent().getStringExtra("su_id");
		section_id = getIntent().getStringExtra("section_id");
		title = getIntent().getStringExtra("title");
		initActivity("", 2, 0, 0, R.layout.activity_curriculum_woedstrain);
		initView();
		initVarisbles();
		loadData();

	}

	/**
	 * Sends a request and shows the loading panel until the reply arrives. Sound and animation
	 * from the last word are stopped first, so its audio does not go on over the new one.
	 */
	private void loadData() {
		if (anim != null) {
			stopAnim(ivSound);
		}
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		// Taps on the loading panel do nothing while a request is running; only a failed request
		// makes it retry on tap.
		rlProgress.setOnClickListener(null);
		rlProgress.setVisibility(View.VISIBLE);
		String uid = (String) LoginManager.userInfo.get("auth_code");
		// On the first call word_id and right are still null, so string concatenation sends the
		// text "null" for both.
		String param = "auth=" + uid + "&clazz_id=" + clazz_id + "&su_id="
				+ su_id + "&section_id=" + section_id + "&word_id=" + word_id
				+ "&right=" + right;
		String url = "https://api.lessons.example/nce4clazz/wordtest";
		ReqInternet.doPost(url, param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {

				// A flag of 1 or less shows a message, and tapping the loading panel tries again.
				if (flag > 1) {
					// Only the first map of the parsed reply is read.
					Map<String, String> map = (Map<String, String>) StringManager
							.getListMapByJson(returnObj).get(0);
					if ("200".equals(map.get("code"))) {
						String msgValue = map.get("msg");
						// The server marks the end of the test with the text "null" in msg, which
						// leads to the result screen.
						if (!"null".equals(map.get("msg"))) {
							msgMap = (Map<String, String>) StringManager.getListMapByJson(
									map.get("msg")).get(0);
							rlBg.setVisibility(View.VISIBLE);
							rlProgress.setVisibility(View.GONE);
							paserInfo(msgMap);
						} else {
							Intent intent = new Intent(WordsTrain.this,
									WordTrainResult.class);
							intent.putExtra("clazz_id", clazz_id);
							intent.putExtra("su_id", su_id);
							intent.putExtra("section_id", section_id);
							intent.putExtra("title", title);
							startActivity(intent);
							finish();
						}

					}

					else {
						Toast.makeText(WordsTrain.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(WordsTrain.this, "网络异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
					rlProgress.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadData();
						}
					});
				}
			}
		});
	}

	/**
	 * Shows one word. word_id is saved first so that the next request reports on this word.
	 */
	private void paserInfo(Map<String, String> map) {
		word_id = map.get("word_id");
		int pro = Integer.parseInt(map.get("p"));
		tvProgress.setText(pro + "%");
		// The bar is p percent of 200 dp, using integer maths: p = 35 gives 35 * 200 / 100 = 70
		// dp, which is then turned into pixels.
		int w = pro * 200 / 100;
		w = Tools.dp2px(this, w);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
		ivProgress.setLayoutParams(rp);
		// times 0, 1 or 2 marks none, the first or both icons as done; other values leave the
		// icons as they were.
		switch (Integer.parseInt(map.get("times"))) {
		case 0:
			ivIcon1.setBackgroundResource(R.drawable.word_train_no_complate);
			ivIcon2.setBackgroundResource(R.drawable.word_train_no_complate);
			break;
		case 1:
			ivIcon2.setBackgroundResource(R.drawable.word_train_no_complate);
			ivIcon1.setBackgroundResource(R.drawable.word_train_complate);
			break;
		case 2:
			ivIcon1.setBackgroundResource(R.drawable.word_train_complate);
			ivIcon2.setBackgroundResource(R.drawable.word_train_complate);
			break;
		default:
			break;
		}
		String img = map.get("image");
		// A non-empty image field shows the picture; an empty one shows the text content instead.
		if (!"".equals(img)) {
			Tools.setViewImageFitXY(ivWord, map.get("image"));
			ivWord.setVisibility(View.VISIBLE);
			llWord.setVisibility(View.GONE);

		} else {
			llWord.setVisibility(View.VISIBLE);
			ivWord.setVisibility(View.GONE);
			tvWord.setText(map.get("content"));
		}
		ArrayList<Map<String, String>> answerList = new ArrayList<Map<String, String>>();
		answerList = StringManager.getListMapByJson(map.get("answers"));
		// With an empty list, the old choices and the pick lock stay as they were.
		if (answerList.size() != 0) {
			rlItem.removeAllViews();
			isOnclick = false;
			for (int i = 0; i < answerList.size(); i++) {
				addItem(i, answerList.get(i));
			}
		}
	}

	/**
	 * Adds choice number index after index * 100 ms, so four choices appear at 0, 100, 200 and 300
	 * ms.
	 */
	private void addItem(final int index, final Map<String, String> map) {
		View item = View.inflate(WordsTrain.this,
				R.layout.pk_select_view_item, null);
		TextView tempView = (TextView) item.findViewById(R.id.word);
		int k = index * 100;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final View item = View.inflate(WordsTrain.this,
						R.layout.pk_select_view_item, null);
				final RelativeLayout bg = (RelativeLayout) item
						.findViewById(R.id.bg_view);
				final TextView tvWord = (TextView) item
						.findViewById(R.id.word);

				tvWord.setText(map.get("answer"));

				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isOnclick) {
							isOnclick = true;
							// The picked choice's right value goes out with the next request.
							right = map.get("right");
							tvWord.setTextColor(Color.WHITE);
							if ("1".equals(map.get("right"))) {
								bg.setBackgroundResource(R.drawable.bg_round_green_20c4a9_10);
								// The 100 ms delay lets the green background show before the next
								// word replaces it.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										loadData();
									}
								}, 100);
							} else {
								bg.setBackgroundResource(R.drawable.bg_round_red_e1645010);
								// A wrong pick does not reload; the next word waits for the next
								// button in the explanation panel.
								answerParse();
							}

						}
					}
				});
				// Each choice is put at the top of the list, so the last choice shows first.
				rlItem.addView(item, 0);
			}
		}, k);

	}

	/**
	 * Fills the explanation panel from msgMap and arms the next button.
	 */
	private void answerParse() {
		tvWordAnswer.setText(msgMap.get("word"));
		tvSymbol.setText(msgMap.get("symbol"));
		tvEng.setText(msgMap.get("exp"));
		tvCn.setText(msgMap.get("exp_chn"));
		tvNote.setText(msgMap.get("chn"));
		rlAnswer.setVisibility(View.VISIBLE);
		tvNext.setOnClickListener(tvNextOcl);
	}

	/**
	 * 初始化变量
	 */
	private void initVarisbles() {
		// Built in onCreate on the main thread, so the runnables posted by addItem and setSound
		// run on it; it must exist before loadData runs.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// progressBar belongs to AllActivity; this screen shows its own loading panel instead.
		progressBar.setVisibility(View.GONE);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		ivCancel.setOnClickListener(this);
		ivProgress = (ImageView) findViewById(R.id.iv_progress);
		tvProgress = (TextView) findViewById(R.id.tv_progress_per);
		ivIcon1 = (ImageView) findViewById(R.id.iv_word_icon1);
		ivIcon2 = (ImageView) findViewById(R.id.iv_word_icon2);
		ivWord = (ImageView) findViewById(R.id.iv_word);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvWordAnswer = (TextView) findViewById(R.id.tv_word_answer);
		tvSymbol = (TextView) findViewById(R.id.tv_symbol);
		tvEng = (TextView) findViewById(R.id.tv_eng);
		tvCn = (TextView) findViewById(R.id.tv_cn);
		load = (ProgressBar) findViewById(R.id.prb_load);
		llWord = (LinearLayout) findViewById(R.id.ll_word_txt);
		rlAnswer = (RelativeLayout) findViewById(R.id.rl_answer);
		rlItem = (LinearLayout) findViewById(R.id.rl_item);
		tvNote = (TextView) findViewById(R.id.tv_note);
		tvWord = (TextView) findViewById(R.id.tv_word);
		ivProgress = (ImageView) findViewById(R.id.iv_progress);
		rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
		rlBg = (RelativeLayout) findViewById(R.id.rl_bg);
		rlDg = (RelativeLayout) findViewById(R.id.rl_dg);
		tvDgCancel = (TextView) findViewById(R.id.tv_dg_cancel);
		tvDgCancel.setOnClickListener(this);
		tvDgEnter = (TextView) findViewById(R.id.tv_dg_enter);
		tvDgEnter.setOnClickListener(this);
		ivSound = (ImageView) findViewById(R.id.iv_sound);
		ivSound.setOnClickListener(this);
		prbLoadSound = (ProgressBar) findViewById(R.id.prb_load_sound);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel icon only asks for confirmation; finish happens on tv_dg_enter.
		case R.id.iv_cancel:
			if (!isShow) {
				rlDg.setVisibility(View.VISIBLE);
				isShow = true;
			}
			break;
		case R.id.iv_sound:
			setSound(ivSound, msgMap.get("pron"), prbLoadSound);
			break;
		case R.id.tv_dg_cancel:
			rlDg.setVisibility(View.GONE);
			isShow = false;
			break;
		case R.id.tv_dg_enter:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Plays the audio at url. A cached file is prepared and played at once; otherwise a spinner
	 * replaces the icon while the file is downloaded, saved under the same MD5 name and played.
	 */
	private void setSound(final ImageView iv, final String url,
			final ProgressBar load) {
		final String md5Url = StringManager.toMD5(url, false);
		File tempFile = getMP3(md5Url);
		if (player == null) {
			player = new MediaPlayer();
		}
		if (tempFile != null) {
			player.reset();
			playAnim(iv);
			try {
				player.setDataSource(tempFile.getAbsolutePath());
				player.prepare();
				player.start();

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						stopAnim(iv);
					}
				});
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			load.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			ReqInternet.getMp3InputStream(url, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// onDestroy sets player to null, so a download that ends after the screen is
					// gone is ignored.
					if (player == null) {
						return;
					}
					if (flag > 1) {
						File song = FileManager.saveFileToCompletePath(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/wytd/MR_MP3/" + md5Url
										+ ".mp3", (InputStream) returnObj,
								false);
						player.reset();

						try {
							// The view changes are posted to the handler so they run on the main
							// thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									load.setVisibility(View.GONE);
									iv.setVisibility(View.VISIBLE);
									playAnim(iv);
								}
							});
							// The file saved just before is played, so the next tap on the sound
							// button finds it in the cache.
							player.setDataSource(song.getAbsolutePath());
							player.prepare();
							// 准备播放
							player.start();// 开始播放
							// 为播放器设置当播放完成触发监听事件
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer arg0) {
									stopAnim(iv);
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
						handler.post(new Runnable() {

							@Override
							public void run() {
								load.setVisibility(View.GONE);
								iv.setVisibility(View.VISIBLE);
							}
						});
						Toast.makeText(WordsTrain.this, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	// 缓存文件存在则返回File对象，否则在缓存目录过大时清理并返回null
	private File getMP3(String mp3Name) {
		File otherFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/wytd/MR_MP3/");
		// When the parent folder of the cache is missing, it returns null without checking the
		// size.
		if (otherFile.getParentFile().exists() == false) {// 如果上级目录不存在
			return null;
		} else {
			try {
				File file = new File(otherFile, mp3Name + ".mp3");
				if (file.exists()) {
					return file;
				} else {
					long size = FileManager.getFileSize(otherFile); // 文件夹大小
					// When getFileSize reports 20 or more, delSDFile is called on MR_MP3/ with 10
					// before returning null.
					if (size >= 20) {
						FileManager.delSDFile("MR_MP3/", 10);
					}
					return null;
				}
			} catch (Exception e) {
				// A failed lookup gets the same size check and then falls through to return null.
				long size = FileManager.getFileSize(otherFile); // 文件夹大小
				if (size >= 20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
			}
			return null;
		}

	}

	/**
	 * Armed by answerParse; it hides the explanation panel and loads the next word.
	 */
	View.OnClickListener tvNextOcl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			rlAnswer.setVisibility(View.GONE);
			loadData();
		}
	};

	/**
	 * 启动动画
	 */
	private void playAnim(ImageView iv) {
		// The view's background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		anim = (AnimationDrawable) iv.getBackground();
		anim.start();
	}

	/**
	 * 停止动画
	 */
	private void stopAnim(ImageView iv) {
		// Going back to frame 0 leaves the icon on its first frame; anim must already be set by
		// playAnim.
		anim.selectDrawable(0);
		anim.stop();
	}

	@Override
	protected void onDestroy() {
		// Releasing and setting to null lets pending download callbacks see that playback is over.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * Ignores every key without calling the superclass and returns false, so the event counts as
	 * unhandled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

		}
		return false;
	}
}
