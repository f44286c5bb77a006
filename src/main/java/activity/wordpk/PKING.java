/*
 * Runs one round of a timed word quiz against an opponent. It reads the questions, the opponent's
 * name and avatar and a log id from the launching intent, waits for a ready countdown, then shows
 * each question as an image or a word with pronunciation audio, with tappable answer rows and a
 * 10-second clock in the head view. A tap or a timeout records "1" or "0" in myAnswer and calls
 * doNextSelect, which advances num until maxNum and then posts the answers as JSON with the
 * elapsed time. The isClick flag is shared by the clock callback and the answer rows, so only the
 * first of them counts for each question. On success it opens the result screen; otherwise it
 * offers resend or exit.
 */
package activity.wordpk;

import activity.videoplayer.download.utils.FileUtil;
import activity.wordpk.pkview.PKHeadView;
import activity.wordpk.pkview.PKReadyView;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.module.ToolsMedia;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKING extends AllActivity {
	private Handler handler;
	private PKReadyView pkReadyView;
	private PKHeadView pkHeadView;
	private List<Map<String, String>> mWords;
	private LinearLayout selectLinear;
	private MediaPlayer mediaPlayer;
	private ImageView subject_img;
	private TextView subject_num;
	private LinearLayout subject_word;
	private TextView word_tv;
	private RelativeLayout pk_view;
	private RelativeLayout send_pk;
	private Button send_again;
	private TextView exit;
	private TextView hint;// 提交结果提示
	/**
	 * Zero-based index of the question on screen in mWords; after the last question is handled it
	 * equals maxNum.
	 */
	private int num;
	private int maxNum;// 题目数量
	/**
	 * Keyed by word_id, so two questions sharing a word_id leave only the later result.
	 */
	private Map<String, String> myAnswer;// 我的答案情况，在结束时提交给服务器
	private String logId;
	/**
	 * Opponent's result for the current question, passed to the head view once the player has
	 * answered or timed out.
	 */
	private String oponent_right;
	private String wordId;
	/**
	 * startTime is set when the ready view disappears and stopTime after the last question; their
	 * difference in milliseconds is sent as duration.
	 */
	private long startTime;
	private long stopTime;
	String userName = "";
	String avatar = "";
	/**
	 * Reset to false in addSelect and set by the first tap or by the clock finishing, which locks
	 * out every later input for that question.
	 */
	private boolean isClick = false;// 本题是否已作答

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("", 2, 0, 0, R.layout.activity_wordpk_pking);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra is a serializable map whose "words" entry is JSON text parsed into one map
			// per question; the other entries carry the log id and the opponent's name and avatar.
			if (bundle.containsKey("words")) {
				Map<String, String> mWord = (Map<String, String>) bundle
						.getSerializable("words");
				if (mWord.containsKey("words")) {
					String words = mWord.get("words");
					mWords = StringManager.getListMapByJson(words);
				}
				logId = mWord.get("log_id");
				userName = mWord.get("username");
				avatar = mWord.get("avatar");
			}
		}
		// A missing or empty question list ends the activity at once, with a toast.
		if (mWords == null || mWords.size() == 0) {
			finish();
			Tools.showToast(this, "获取数据异常");
		} else {
			progressBar.setVisibility(View.GONE);
			num = 0;
			maxNum = mWords.size();
			findView();
			// Messages are not handled; the handler is used only to post delayed runnables on the
			// main thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
		}
	}

	private void findView() {
		myAnswer = new HashMap<String, String>();
		pkReadyView = (PKReadyView) findViewById(R.id.pk_ready_view);
		pkHeadView = (PKHeadView) findViewById(R.id.pk_head_view);
		// Timeout path: an unanswered question counts as wrong and advances at once, without the
		// 400 ms pause used after a tap.
		pkHeadView.setOnFinishClock(new PKHeadView.FinishClock() {

			@Override
			public void clockFinish() {
				if (!isClick) {
					isClick = true;
					pkHeadView.setMyWrong();
					pkHeadView.setPKRightOrWrong(oponent_right);
					myAnswer.put(wordId, "0");
					doNextSelect();// 进入下一题
				}
			}
		});
		pkHeadView.setProgressMax(maxNum);
		pkHeadView.loadPkInfo(userName, avatar);
		pkReadyView.setOnReadyViewGoneListener(new PKReadyView.ReadyViewGone() {

			@Override
			public void gone() {
				pk_view.setVisibility(View.VISIBLE);
				// Starts a 10000 ms clock with a 1000 ms tick; the first question is shown in the
				// same callback.
				pkHeadView.startClock(10000L, 1000);
				addSelect();
				startTime = System.currentTimeMillis();// 开始计时
			}
		});
		selectLinear = (LinearLayout) findViewById(R.id.select_linear);
		pk_view = (RelativeLayout) findViewById(R.id.pk_view);
		pk_view.setVisibility(View.GONE);

		subject_img = (ImageView) findViewById(R.id.subject_img);
		subject_word = (LinearLayout) findViewById(R.id.subject_word);
		word_tv = (TextView) findViewById(R.id.word_tv);
		subject_img.setVisibility(View.GONE);
		subject_word.setVisibility(View.GONE);
		subject_num = (TextView) findViewById(R.id.subject_num);

		send_pk = (RelativeLayout) findViewById(R.id.send_pk);
		hint = (TextView) findViewById(R.id.hint);
		send_again = (Button) findViewById(R.id.send_again);
		exit = (TextView) findViewById(R.id.exit);
		send_pk.setVisibility(View.GONE);
		hint.setVisibility(View.GONE);
		send_again.setVisibility(View.GONE);
		exit.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ready countdown starts 700 ms after each resume.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pkReadyView.start();
			}
		}, 700);
	}

	/**
	 * 添加选项
	 */
	private void addSelect() {
		// Requires num < mWords.size(); doNextSelect checks this before calling.
		Map<String, String> word = mWords.get(num);
		wordId = word.get("word_id");
		setAnswer(word);
		oponent_right = word.get("oponent_right");
		selectLinear.removeAllViews();
		isClick = false;
		if (word.containsKey("answers")) {
			String answers = word.get("answers");
			ArrayList<Map<String, String>> answerList = StringManager
					.getListMapByJson(answers);
			for (int i = 0; i < answerList.size(); i++) {
				// Row i is added after i*100 ms, and each is inserted at index 0, so the list ends
				// up reversed: with 4 answers, rows appear at 0, 100, 200 and 300 ms and read
				// answer 3, 2, 1, 0 from the top.
				doAddAnswerItem(answerList.get(i), i, oponent_right);
			}
		}
		// Preloads the question five ahead: with 10 questions, showing index 0 fetches index 5,
		// and from index 5 on nothing is fetched. The first five questions are never preloaded
		// here.
		if (num + 5 < mWords.size()) {
			Map<String, String> map = mWords.get(num + 5);
			// 预加载资源
			String content = map.get("content");
			// Empty, null or literal "null" content marks an image question, the same test
			// setAnswer uses.
			if (content == null || "".equals(content)
					|| "null".equals(content)) {
				// 图片
				String imgUrl = map.get("image");
				Tools.setSaveImage(imgUrl);
			} else {
				// 单词
				String pron = map.get("pron");
				File mp3 = ToolsMedia.getMP3(pron);
				if (mp3 == null) {
					ToolsMedia.downLoadMp3(pron);
				}
			}
		}
	}

	/**
	 * 单个项加入选项
	 * 
	 * @param item
	 * @param i
	 */
	private void doAddAnswerItem(Map<String, String> item, int i,
			String oponent_right) {
		final String answer = item.get("answer");
		final String right = item.get("right");
		// The row is built inside the delayed runnable, so it cannot be tapped until it has been
		// added.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				View view = View.inflate(PKING.this,
						R.layout.pk_select_view_item, null);
				final RelativeLayout bg = (RelativeLayout) view
						.findViewById(R.id.bg_view);
				final TextView word = (TextView) view.findViewById(R.id.word);
				word.setText(answer);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isClick) {
							isClick = true;
							// Cancelling the clock first keeps clockFinish from also scoring this
							// question.
							pkHeadView.cancleClock();
							if ("1".equals(right)) {
								bg.setBackgroundResource(R.drawable.bg_round_green_20c4a9_10);
								pkHeadView.setMyRight();
								myAnswer.put(wordId, "1");
							} else {
								bg.setBackgroundResource(R.drawable.bg_round_red_e1645010);
								pkHeadView.setMyWrong();
								myAnswer.put(wordId, "0");
							}
							word.setTextColor(Color.WHITE);
							pkHeadView.setPKRightOrWrong(oponent_right);
							// The 400 ms delay leaves the green or red row visible before the next
							// question replaces the rows.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									doNextSelect();// 进入下一题
								}
							}, 400);
						}
					}
				});
				selectLinear.addView(view, 0);
			}
		}, i * 100);
	}

	// 题目内容
	private void setAnswer(Map<String, String> map) {
		// The label is 1-based: num 0 shows question 1.
		subject_num.setText("第" + (num + 1) + "题");
		String content = map.get("content");
		if (content == null || "".equals(content) || "null".equals(content)) {
			// Stops audio left over from an earlier word question before the image is shown.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			String imgUrl = map.get("image");
			subject_word.setVisibility(View.GONE);
			subject_img.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = subject_img.getLayoutParams();
			int widthPixels = Tools.getWindowPx(this).widthPixels;
			// The image box is half the screen width by a third of it: on a 1080 px wide screen,
			// 540 by 360.
			int width = widthPixels / 2;
			int height = widthPixels / 3;
			lp.width = width;
			lp.height = height;
			subject_img.setLayoutParams(lp);
			Tools.setViewImageFitXY(subject_img, imgUrl);
		} else {
			subject_word.setVisibility(View.VISIBLE);
			subject_img.setVisibility(View.GONE);
			word_tv.setText(content);
			String pron = map.get("pron");
			File mp3 = ToolsMedia.getMP3(pron);
			// Only an already cached MP3 is played; when it is absent the word is shown silently
			// and a tap only shows a toast.
			if (mp3 != null) {
				// 音频存在播放
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				// reset lets the single player take a new data source for each question.
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(mp3.getAbsolutePath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
					FileUtil.delete(mp3, true);// 播放失败，删除文件
				}
				subject_word.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mediaPlayer != null) {
							// Tapping the word plays the prepared clip again.
							mediaPlayer.start();
						}
					}
				});
			} else {
				// 音频不存在
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				subject_word.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Tools.showToast(PKING.this, "获取资源异常");
					}
				});
			}
		}
	}

	// 进入下一题答案
	private void doNextSelect() {
		// num is advanced before the check, so the last question takes the submit branch.
		num++;
		if (num >= maxNum) {
			// Passing num equal to maxNum fills the progress bar.
			pkHeadView.setProgressGress(num);
			stopTime = System.currentTimeMillis();
			pkHeadView.cancleClock();
			long time = stopTime - startTime;// 答题时间
			String s = map2Json(myAnswer);
			doSendPk(s, time);
		} else {
			pkHeadView.setProgressGress(num);
			pkHeadView.cancleClock();
			// The next question gets a fresh 10-second clock before its rows are built.
			pkHeadView.reStartClock(10000L, 1000);
			addSelect();
		}
	}

	/**
	 * 上传结果
	 * 
	 * @param answerJson
	 * @param time
	 */
	private void doSendPk(final String answerJson, final long time) {
		send_pk.setVisibility(View.VISIBLE);
		hint.setVisibility(View.VISIBLE);
		send_again.setVisibility(View.GONE);
		// Sends the login auth code, the answers JSON, the duration in milliseconds and the log id
		// as a form body.
		String parm = "auth="
				+ LoginManager.userInfo.get("auth_code") + "&data="
				+ answerJson + "&duration=" + time + "&log_id=" + logId;
		ReqInternet.doPost("https://napi.pkserver.example/nce4pk/answer", parm, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// For flag > 1 the reply is parsed as a list of maps; on code "200" its msg field
				// is parsed again to get the result fields.
				if (flag > 1) {
					ArrayList<Map<String, String>> listMapByJson = StringManager
							.getListMapByJson(returnObj);
					if (listMapByJson.size() > 0) {
						Map<String, String> map = listMapByJson.get(0);
						if ("200".equals(map.get("code"))) {
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgMap = StringManager
									.getListMapByJson(msg);
							if (msgMap.size() > 0) {
								Map<String, String> map1 = msgMap.get(0);
								String is_win = map1.get("is_win");
								String log_id = map1.get("log_id");
								String win = map1.get("win");
								String loss = map1.get("loss");
								String coin = map1.get("coin");
								String share = map1.get("share");
								hint.setText("提交成功");
								// The result fields go to the result screen as a serializable
								// HashMap under the "result" extra.
								Map<String, String> bundle = new HashMap<>();
								bundle.put("userName", userName);
								bundle.put("avatar", avatar);
								bundle.put("is_win", is_win);
								bundle.put("log_id", log_id);
								bundle.put("win", win);
								bundle.put("loss", loss);
								bundle.put("coin", coin);
								bundle.put("share", share);
								finish();
								Intent intent = new Intent(PKING.this,
										WordPKResultActivity.class);
								intent.putExtra("result",
										(Serializable) bundle);
								startActivity(intent);
								// Returning here skips the retry controls below.
								return;
							}
						} else {
							Tools.showToast(PKING.this, map.get("msg"));
						}
					}
				} else {
					Tools.showToast(PKING.this, returnObj.toString());
				}
				// Reached on every other outcome: a failed request, an empty reply, a code other
				// than "200", or an empty msg list.
				hint.setVisibility(View.GONE);
				send_again.setVisibility(View.VISIBLE);
				exit.setVisibility(View.VISIBLE);
				send_again.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A retry resends the same answers and duration, so time spent on the
						// submit panel is not counted.
						doSendPk(answerJson, time);
						send_again.setVisibility(View.GONE);
						exit.setVisibility(View.GONE);
						hint.setVisibility(View.VISIBLE);
					}
				});
				exit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pkHeadView != null) {
			pkHeadView.cancleClock();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// Releasing frees the native player; nulling it keeps the word tap listener from
			// starting a released player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * Null or literal "null" values are sent as empty strings. A null key, which HashMap allows,
	 * makes put throw; that entry is logged and left out.
	 */
	public String map2Json(Map<String, String> map) {
		JSONObject jsonObject = new JSONObject();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			try {
				String value = "";
				if (entry.getValue() != null && !entry.getValue().equals("null")) {
					value = entry.getValue();
				}
				jsonObject.put(entry.getKey(), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toString();
	}
}
