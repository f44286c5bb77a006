/*
 * Loads a lesson outline from the server, caches its audio and lyric files under external storage,
 * then plays the audio in a MediaPlayerView while a ShowLyricView follows the playback position.
 * getInfo posts the ids from the intent extras. Its callback either reads the cached .lrc file and
 * posts message 666 to hand the lyrics to the view, or starts a download. Each handled message
 * re-posts SHOW_LRC, so the lyric view keeps being moved to the player's current position until
 * onDestroy stops the loop. The checkbox switches playback between the two entries of MP3Map.
 */
package activity.funenglish;

import activity.funenglish.view.Lyric;
import activity.funenglish.view.LyricUtils;
import activity.funenglish.view.ShowLyricView;
import activity.read1.viewone.MediaPlayerView;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.ToolsMedia;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import other.FileManager;

public class ClazzTextActivity extends AllActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private MediaPlayerView media;
	private ShowLyricView lyricview;
	private String title, clazz_id, section_id, su_id, vTitle;
	private String videoId = ""; //视频库的id
	/**
	 * Maps each audio URL to its cache file. getInfo fills it, downLoadMp3 overwrites an entry
	 * when a download completes, and onCheckedChanged reads it.
	 */
	private Map<String, File> MP3Map = new HashMap<String, File>();
	private CheckBox ea_change;
	private Button go_word;
	private TextView fail;
	private String mp3Url1;
	private String mp3Url2;

	private ArrayList<Lyric> lyrics;
	/**
	 * The what value used for the refresh loop, kept so onDestroy can remove the queued refresh
	 * messages; any what other than 666 takes the refresh branch.
	 */
	int SHOW_LRC = 0x123;
	/**
	 * Message 666 installs the parsed lyrics once; both branches re-post SHOW_LRC, so refreshing
	 * continues on the main looper until the messages are removed and the field is nulled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 666) {
				lyricview.setLyrics(lyrics);
				handler.sendEmptyMessage(SHOW_LRC);
			} else {
				// Reads media.player on every pass, so it depends on the player staying non-null
				// until onDestroy removes the loop.
				lyricview.showNextLyric(media.player.getCurrentPosition());
				handler.sendEmptyMessage(SHOW_LRC);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取出传进来的值
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("video_id")) {
				videoId = bundle.getString("video_id");
			}
			if (bundle.containsKey("clazz_id")) {
				clazz_id = bundle.getString("clazz_id");
			}
			if (bundle.containsKey("title")) {
				title = bundle.getString("title");
			}
			if (bundle.containsKey("vtitle")) {
				vTitle = bundle.getString("vtitle");
			}
			if (bundle.containsKey("su_id")) {
				su_id = bundle.getString("su_id");
			}
			if (bundle.containsKey("section_id")) {
				section_id = bundle.getString("section_id");
			}
		}
		// The layout is passed to initActivity here, so every findViewById lookup comes after this
		// call.
		initActivity("", 2, 0, 0, R.layout.activity_clazz_text);
		lyricview = (ShowLyricView) this.findViewById(R.id.lyricview);
		// 获取MediaPlayerView对象
		media = (MediaPlayerView) this.findViewById(R.id.media);
		lyricview.setMediaPlayer(media);
		go_word = (Button) this.findViewById(R.id.go_word);// 本课单词
		go_word.setOnClickListener(this);
		ea_change = (CheckBox) this.findViewById(R.id.ea_change);
		ea_change.setOnCheckedChangeListener(this);

		// Runs last because its callback uses media, lyricview and progressBar, which must already
		// be bound.
		getInfo();
	}

	private void getInfo() {
		// Any extra that was not supplied is concatenated as the text "null".
		String param = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id
				+ "&section_id=" + section_id + "&su_id=" + su_id;

		ReqInternet.doPost("https://napi.lesson-api.example/nce4clazz/outline", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				String msgMap;
				// Only flag > 1 is handled; for other flags nothing changes on screen, so the
				// progress bar stays visible.
				if (flag > 1) {
					ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);
					if (listMsg.size() > 0) {
						Map<String, String> mapListData = listMsg.get(0);
						// Integer.parseInt throws NumberFormatException if "code" is missing or
						// not numeric.
						if (200 == Integer.parseInt(mapListData.get("code"))) {
							msgMap = mapListData.get("msg");
							ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);
							String lrcUrl;
							File lrcFile;
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								// 获取音频文件的路径地址
								mp3Url1 = map.get("mp3");
								mp3Url2 = map.get("mp3");
								// 获取歌词文件的地址，获取对应的歌词lrc文件
								lrcUrl = map.get("lrc");
								ToolsMedia.getLrc(lrcUrl);
								// The cache name is the MD5 of the URL plus ".lrc" in
								// /wytd/MR_MP3/, the same directory that downLoadLrc writes to, so
								// a file saved there is found on a later visit.
								lrcFile = new File(
										Environment.getExternalStorageDirectory().getAbsolutePath()
												+ "/wytd/MR_MP3/" + StringManager.toMD5(lrcUrl, false) + ".lrc");
								if (!lrcFile.exists()) {
									// 重新下载lrc文件
									downLoadLrc(lrcUrl);
								} else {
									LyricUtils utils = new LyricUtils();
									utils.readLyricFile(lrcFile); // 读取歌词文件
									lyrics = utils.getLyrics();// 获取文件中的lyric
									if (handler != null) {
										handler.sendEmptyMessage(666);
									}
								}
								ToolsMedia.getMP3(mp3Url1);
								ToolsMedia.getMP3(mp3Url2);
								File file = new File(
										Environment.getExternalStorageDirectory().getAbsolutePath()
												+ "/wytd/MR_MP3/" + StringManager.toMD5(mp3Url1, false) + ".mp3");

								File file2 = new File(
										Environment.getExternalStorageDirectory().getAbsolutePath()
												+ "/wytd/MR_MP3/" + StringManager.toMD5(mp3Url2, false) + ".mp3");
								MP3Map.put(mp3Url1, file);
								MP3Map.put(mp3Url2, file2);

								// Playback starts here only when both files are cached; otherwise
								// the first missing one is downloaded and downLoadMp3 starts
								// playback with it.
								if (!file.exists()) {
									downLoadMp3(mp3Url1);
								} else if (!file2.exists()) {
									downLoadMp3(mp3Url2);
								} else {
									media.setData(ClazzTextActivity.this, file);
									progressBar.setVisibility(View.GONE);
								}
							}
						}
					}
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
					final File file = FileManager.saveFileToCompletePath(
							Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url
									+ ".mp3",
							is, false);
					// Setting data and hiding the progress bar touch views, so they are posted to
					// the UI thread from the download callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MP3Map.put(mp3Url, file);
							media.setData(ClazzTextActivity.this, file);
							progressBar.setVisibility(View.GONE);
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

	/**
	 * Static and without UI work: it only writes the file to the path getInfo checks.
	 */
	public static void downLoadLrc(final String lrcUrl) {
		ReqInternet.getMp3InputStream(lrcUrl, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					String md5Url = StringManager.toMD5(lrcUrl, false);
					InputStream is = (InputStream) returnObj;
					FileManager.saveFileToCompletePath(
							Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url
									+ ".lrc",
							is, false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_word:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The position is read before pausing so the lyric view is moved to where playback
		// stopped. The map returns null for a URL whose file was never stored, and that null is
		// passed to setData.
		int CurrentPosition = media.player.getCurrentPosition();
		media.setPause();
		lyricview.showNextLyric(CurrentPosition);
		media.setData(this, isChecked ? MP3Map.get(mp3Url1) : MP3Map.get(mp3Url2));
	}

	public void mFinish(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The queued refresh messages are removed and the handler is nulled before the player is
		// released, because each refresh calls getCurrentPosition on media.player.
		handler.removeMessages(SHOW_LRC);
		handler = null;
		media.player.release();
		media.player = null;
		System.gc();
		super.onDestroy();
	}
}
