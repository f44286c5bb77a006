/*
 * Shows a recitation text with audio in two variants chosen by type: "0" is British and "1" is
 * American, as the toast text states. getInfo posts recite_id and type, stores the audio URL for
 * that type, and loads the lyrics and audio from the cache through ToolsMedia or downloads
 * whatever is missing. Lyrics are stored per type in mp3LRCList and audio files per URL in
 * MP3FileMap. START_SHOW_LRC messages push the current type's lyrics into the LrcListView and hide
 * the overlay once a player exists. Toggling the checkbox releases the player, switches type, and
 * either reuses the cached data or fetches it again.
 */
package activity.funenglish;

import activity.funenglish.view.LrcListView;
import activity.funenglish.view.Lyric;
import activity.funenglish.view.LyricUtils;
import activity.read1.viewone.MediaPlayerView2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.ToolsMedia;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import other.FileManager;

public class ClazzTextActivity2 extends AllActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private MediaPlayerView2 media;
	private LrcListView lv_lrc;
	private String title;
	private String recite_id = "";
	/**
	 * Keyed by type ("0"/"1"): the audio URL, the parsed lyrics and the lyric URL. MP3FileMap is
	 * keyed by audio URL, so a file is found through type → URL → File.
	 */
	private Map<String, String> mp3URLMap = new HashMap<String, String>();
	private Map<String, ArrayList<Lyric>> mp3LRCList = new HashMap<String, ArrayList<Lyric>>();
	private Map<String, String> mp3LRCPath = new HashMap<String, String>();
	private Map<String, File> MP3FileMap = new HashMap<String, File>();
	private CheckBox ea_change;
	private Button go_word;
	/**
	 * Selects which variant getInfo requests and which entries every map lookup uses; only
	 * onCheckedChanged changes it.
	 */
	private String type = "0";
	private TextView tv_title;
	/**
	 * ll is the overlay shown while loading or switching; retry_tv inside it acts as the retry
	 * button only while it shows the retry prompt.
	 */
	private LinearLayout ll, retry;
	private TextView retry_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取出传进来的值
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("recite_id")) {
				recite_id = bundle.getString("recite_id");
			}
			if (bundle.containsKey("title")) {
				title = bundle.getString("title");
			}
		}
		initActivity("", 2, 0, 0, R.layout.activity_clazz_text2);
		initView();
		getInfo();
	}

	private void initView() {
		lv_lrc = (LrcListView) this.findViewById(R.id.lv_lrc);
		// 获取MediaPlayerView对象
		media = (MediaPlayerView2) this.findViewById(R.id.media);
		ll = (LinearLayout) this.findViewById(R.id.ll);
		lv_lrc.setMediaPlayer2(media);

		go_word = (Button) this.findViewById(R.id.go_word);// 本课单词
		go_word.setOnClickListener(this);
		ea_change = (CheckBox) this.findViewById(R.id.ea_change);
		ea_change.setOnCheckedChangeListener(this);

		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(title);

		retry = (LinearLayout) this.findViewById(R.id.retry);
		retry_tv = (TextView) this.findViewById(R.id.retry_tv);
		retry_tv.setOnClickListener(this);
	}

	private void getInfo() {
		String param = "&recite_id=" + recite_id + "&type=" + type;

		ReqInternet.doPost("https://napi.lesson-api.example/nce4recite/content", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				String msgMap;
				if (flag > 1) {
					ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);
					if (listMsg.size() > 0) {
						Map<String, String> mapListData = listMsg.get(0);
						// Integer.parseInt throws if "code" is missing or not numeric.
						if (200 == Integer.parseInt(mapListData.get("code"))) {
							msgMap = mapListData.get("msg");
							ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								mp3URLMap.put(type, map.get("mp3"));
								// 获取歌词文件的地址，获取对应的歌词lrc文件
								String lrcUrl = map.get("lrc");
								// A null return is treated as "not cached", which sends this
								// branch to a download that parses and stores the lyrics itself.
								final File lrcFile = ToolsMedia.getLrc(lrcUrl);
								if (lrcFile == null) {
									// 重新下载lrc文件
									downLoadLrc(lrcUrl);
								} else {
									LyricUtils utils = new LyricUtils();
									utils.readLyricFile(lrcFile); // 读取歌词文件
									ArrayList<Lyric> lyrics = utils.getLyrics();// 获取文件中的lyric
									mp3LRCList.put(type, lyrics);
									mp3LRCPath.put(type, lrcUrl);
									// After the queue is cleared, exactly one START_SHOW_LRC is
									// left pending. The handler shows lyrics only once
									// media.player exists, so the message sent again after the
									// audio loads covers lyrics arriving first.
									handler.sendEmptyMessage(START_SHOW_LRC);
									if (handler != null) {
										handler.removeCallbacksAndMessages(null);
										handler.sendEmptyMessage(START_SHOW_LRC);
									}
								}
								File mp3File = ToolsMedia.getMP3(mp3URLMap.get(type));
								if (mp3File == null) {
									downLoadMp3(mp3URLMap.get(type));
								} else {
									MP3FileMap.put(mp3URLMap.get(type), mp3File);
									media.setData(ClazzTextActivity2.this, mp3File);
									handler.sendEmptyMessage(START_SHOW_LRC);
									if (handler != null) {
										handler.removeCallbacksAndMessages(null);
										handler.sendEmptyMessage(START_SHOW_LRC);
									}
								}
							}
						}
					}
				} else {
					// A failed request (flag <= 1) shows the overlay with the clickable retry
					// prompt, which onClick checks before calling getInfo again.
					ll.setVisibility(View.VISIBLE);
					retry_tv.setClickable(true);
					retry_tv.setText("点击重试");
				}
			}
		});
	}

	public void downLoadMp3(final String mp3Url) {
		ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					String md5Url = StringManager.toMD5(mp3Url, false);
					InputStream is = (InputStream) returnObj;
					final File mp3File = FileManager.saveFileToCompletePath(
							Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url
									+ ".mp3",
							is, false);
					// Runs on the UI thread because it touches views; it also posts START_SHOW_LRC
					// so that lyrics already stored for this type are shown now that a player
					// exists.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MP3FileMap.put(mp3Url, mp3File);
							media.setData(ClazzTextActivity2.this, mp3File);
							progressBar.setVisibility(View.GONE);
							ll.setVisibility(View.GONE);
							retry_tv.setText("正在切换...");
							retry_tv.setClickable(false);
							handler.sendEmptyMessage(START_SHOW_LRC);
							if (handler != null) {
								handler.removeCallbacksAndMessages(null);
								handler.sendEmptyMessage(START_SHOW_LRC);
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		media.setPause();
	}

	public void downLoadLrc(final String lrcUrl) {
		final String lrcType = type;
		ReqInternet.getMp3InputStream(lrcUrl, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					String md5Url = StringManager.toMD5(lrcUrl, false);
					InputStream is = (InputStream) returnObj;
					// Lyrics are saved under /wytd/lrc/ with the MD5 of the URL as the name, a
					// different directory from the audio cache.
					final File lrcFile = FileManager.saveFileToCompletePath(
							Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/lrc/" + md5Url + ".lrc",
							is, false);

					// The file is parsed on the callback's thread; only the map updates and the
					// message are posted to the UI thread.
					LyricUtils utils = new LyricUtils();
					utils.readLyricFile(lrcFile); // 读取歌词文件
					final ArrayList<Lyric> lyrics = utils.getLyrics();// 获取文件中的lyric
					// The type is taken when the download starts, and the lyrics are stored
					// on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mp3LRCList.put(lrcType, lyrics);
							mp3LRCPath.put(lrcType, lrcUrl);
							if (handler != null) {
								handler.removeCallbacksAndMessages(null);
								handler.sendEmptyMessage(START_SHOW_LRC);
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_word:
			Intent intent = new Intent(this, FunEnglishWord.class);
			intent.putExtra("recite_id", recite_id);
			startActivity(intent);
			break;
		case R.id.retry_tv:
			// During a switch the text reads "正在切换..." and the view is not clickable, so this
			// check keeps a tap from starting a second request.
			if ("点击重试".equals(retry_tv.getText().toString().trim()))
				getInfo();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ll.setVisibility(View.VISIBLE);
		retry_tv.setClickable(false);
		retry_tv.setText("正在切换...");
		media.setPause();
		// The old player is released and nulled, so START_SHOW_LRC handling is skipped until
		// setData provides a player; the seekTo below relies on setData having set media.player
		// again.
		if (media.player != null) {
			media.player.release();
			media.player = null;
			System.gc();
		}
		type = isChecked ? "1" : "0";
		Toast.makeText(this, isChecked ? "切换至美式发音" : "切换至英式发音", Toast.LENGTH_SHORT).show();
		// Null when this type's audio was never fetched, for example on the first toggle to "1",
		// so the else branch fetches it with the new type.
		File mp3j = MP3FileMap.get(mp3URLMap.get(type));
		if (mp3j != null && mp3j.exists()) {
			// 显示文件
			media.setData(ClazzTextActivity2.this, MP3FileMap.get(mp3URLMap.get(type)));

			ArrayList<Lyric> lyrics = mp3LRCList.get(type);
			if (lyrics != null) {
				lv_lrc.setLyrics(lyrics);
			} else {
				// The audio is cached but the lyrics for this type are not (their download may
				// still be running), so the whole outline is fetched again.
				getInfo();
			}
			// Rewinds the lyrics, the player, the seek bar and the list scroll together, so the
			// new variant starts from the beginning.
			lv_lrc.showNextLyric(0);
			media.player.seekTo(0);
			media.progress_seek.setProgress(0);
			lv_lrc.mNotify();
			lv_lrc.setSelectionFromTop(0, 0);

			ll.setVisibility(View.GONE);
			retry_tv.setClickable(false);
			retry_tv.setText("正在切换...");
		} else {
			getInfo();
			ll.setVisibility(View.VISIBLE);
			retry_tv.setClickable(false);
			retry_tv.setText("正在切换...");
		}

	}

	public void mFinish(View v) {
		this.finish();
	}

	/**
	 * Any message other than START_SHOW_LRC re-posts SHOW_LRC, and onDestroy removes all queued
	 * messages.
	 */
	private final int SHOW_LRC = 0x11;
	private final int START_SHOW_LRC = 0x12;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == START_SHOW_LRC) {
				if (media.player != null) {
					// The list is checked to be non-empty so the overlay is not hidden before
					// there are lyrics to show for the current type.
					if (mp3LRCList.get(type) != null && mp3LRCList.get(type).size() != 0) {
						progressBar.setVisibility(View.GONE);

						ll.setVisibility(View.GONE);
						retry_tv.setText("正在切换...");

						lv_lrc.setLyrics(mp3LRCList.get(type));
					}
				}
			} else {
				handler.sendEmptyMessage(SHOW_LRC);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// All queued messages are removed first so that no START_SHOW_LRC runs against the player
		// after it is released below.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (media.player != null) {
			media.player.release();
			media.player = null;
		}
		lv_lrc.finish();
		System.gc();
		super.onDestroy();
	}

	public void showFirstLrc() {
		lv_lrc.index = -1;
	}
}
