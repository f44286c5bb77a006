/*
 * Sets up a player, a list of the lesson's items and a comment list, then fills them from POST
 * requests for the lesson info, the comments and a new comment. For a replay the player gets
 * URL_LIVE directly and the item list stays empty; otherwise getInfo builds the item rows and
 * loads the first teaching video. Tapping an item switches the video in place or opens the text or
 * dialogue screen, and a successful comment post reloads the comments.
 */
package activity.videoplayer;

import activity.collect.videoview.VideoHeadView;
import activity.my.UserLogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.VideoPlayerListAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频播放：IS_LIVE "1" 直接播放直播回放 URL_LIVE；
 * IS_LIVE "0" 按 VIDEO_ID 取本课内容（教学视频、口语实战、场景对话），
 * 点视频播放，点口语实战进入 languageText，点场景对话进入 Dialogue；
 * 下方是评论（视频课按课时 VIDEO_ID，直播回放按直播课 VIDEO_ID），登录后可发表
 */
public class VideoPlayerActivity extends AllActivity implements AdapterView.OnItemClickListener {

	private VideoHeadView video;
	private ListView videoplayer_lv;
	private VideoPlayerListAdapter adapter;
	/**
	 * One map per row holding a single content key; video rows also hold video. Shared with
	 * adapter, so changes need notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	private String videoId;
	private String videoTitle;
	private boolean isLive;
	private EditText commentEt;
	/**
	 * Backing list of commentAdapter, refilled in place so the adapter keeps the same list object.
	 */
	private List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	private SimpleAdapter commentAdapter;

	// 本课内容的键，按列表显示顺序
	private final String[] keys = { "vid1", "vid2", "recite1", "recite2", "dialogue_id_1", "dialogue_id_2" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoId = getIntent().getStringExtra("VIDEO_ID");
		videoTitle = getIntent().getStringExtra("VIDEO_TITLE");
		initActivity(videoTitle, 2, 0, R.layout.view_bar_title, R.layout.activity_videoplayer);
		// Hidden until getInfo starts its request.
		progressBar.setVisibility(View.GONE);

		video = (VideoHeadView) findViewById(R.id.videoplayer_video);
		videoplayer_lv = (ListView) findViewById(R.id.videoplayer_lv);
		adapter = new VideoPlayerListAdapter(listData, this);
		videoplayer_lv.setAdapter(adapter);
		videoplayer_lv.setOnItemClickListener(this);
		commentAdapter = new SimpleAdapter(this, comments, R.layout.answerquestions_item_adapter_item,
				new String[] { "username", "content", "created" }, new int[] { R.id.user_name, R.id.content, R.id.time });
		((ListView) findViewById(R.id.videoplayer_comment_lv)).setAdapter(commentAdapter);
		commentEt = (EditText) findViewById(R.id.videoplayer_comment_et);
		findViewById(R.id.videoplayer_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		// Must be set before getComments, which picks its endpoint from isLive.
		isLive = "1".equals(getIntent().getStringExtra("IS_LIVE"));
		getComments();

		if (isLive) {
			// 直播回放
			video.setVideo(getIntent().getStringExtra("URL_LIVE"), videoTitle, null);
		} else {
			getInfo();
		}
	}

	private void getInfo() {
		progressBar.setVisibility(View.VISIBLE);
		// For example auth=A&sid=12 asks for lesson 12's content.
		String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&sid=" + videoId;
		ReqInternet.doPost("https://api.example/nce4course/sinfo", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				progressBar.setVisibility(View.GONE);
				// flag above 1 is handled as a reply; otherwise returnObj is shown as the error
				// text.
				if (flag > 1) {
					Map<String, Object> map = JsonUtil.sInfoVideo(returnObj, VideoPlayerActivity.this);
					if (map != null && "200".equals(map.get("code"))) {
						// Cleared only on a 200 reply, so a failed reload keeps the previous rows.
						listData.clear();
						// 每项一行：教学视频行同时带播放地址（vid1 → video1，vid2 → video2）
						for (String key : keys) {
							// Absent keys add no row: a reply with vid1, recite1 and dialogue_id_1
							// yields three rows in keys order, video, text, dialogue.
							if (map.containsKey(key)) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put(key, map.get(key));
								if ("vid1".equals(key)) {
									item.put("video", map.get("video1"));
								} else if ("vid2".equals(key)) {
									item.put("video", map.get("video2"));
								}
								listData.add(item);
							}
						}
						adapter.notifyDataSetChanged();
						// 默认载入第一个教学视频
						if (listData.size() > 0 && listData.get(0).containsKey("video")) {
							// Plays whichever video row comes first; when neither vid1 nor vid2 is
							// present nothing is selected or played.
							adapter.setSelectedPosition(0);
							video.setVideo((String) listData.get(0).get("video"), videoTitle, null);
						}
					} else {
						Toast.makeText(VideoPlayerActivity.this, "获取视频失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VideoPlayerActivity.this, returnObj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getComments() {
		String url = isLive ? "https://api.example/nce4live/getcomment" : "https://api.example/nce4course/getcomment";
		// id is the lesson id or the live course id, depending on isLive.
		ReqInternet.doPost(url, "auth=" + LoginManager.userInfo.get("auth_code") + "&id=" + videoId, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					List<Map<String, Object>> list = JsonUtil.sInfoCommont(returnObj, VideoPlayerActivity.this);
					// A null parse result leaves the current comments shown.
					if (list != null) {
						comments.clear();
						comments.addAll(list);
						commentAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void sendComment() {
		// No auth_code means not logged in: open the login page instead of posting.
		if (LoginManager.userInfo.get("auth_code") == null) {
			startActivity(new Intent(this, UserLogin.class));
			return;
		}
		String content = commentEt.getText().toString().trim();
		// Whitespace-only input trims to empty and is rejected.
		if (content.length() == 0) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = isLive ? "https://api.example/nce4live/comment" : "https://api.example/nce4course/comment";
		// Only the comment text goes through Uri.encode, so spaces or & in it cannot split the
		// form body.
		String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&id=" + videoId + "&content=" + Uri.encode(content);
		ReqInternet.doPost(url, param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					// msg is shown whatever the code; only code 200 clears the input and reloads
					// the comments.
					Map<String, String> map = StringManager.getListMapByJson(returnObj).get(0);
					Toast.makeText(VideoPlayerActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
					if ("200".equals(map.get("code"))) {
						commentEt.setText("");
						getComments();
					}
				} else {
					Toast.makeText(VideoPlayerActivity.this, returnObj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> item = listData.get(position);
		// Row kinds are told apart by key: video rows carry video, text rows recite1 or recite2,
		// and any other row is a dialogue.
		if (item.containsKey("video")) {
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
			// 先暂停：换视频时 setVideo 会释放原来的播放；同一视频时 setVideoChange 从暂停处继续
			video.setVideoPause();
			video.setVideo((String) item.get("video"), videoTitle, null);
			video.setVideoChange();
		} else if (item.containsKey("recite1") || item.containsKey("recite2")) {
			Intent intent = new Intent(this, languageText.class);
			// Each text row holds only one of recite1 and recite2, so the check picks the key it
			// has.
			intent.putExtra("RID", (String) (item.containsKey("recite1") ? item.get("recite1") : item.get("recite2")));
			intent.putExtra("VIDEO_ID", videoId);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, Dialogue.class);
			intent.putExtra("dialogue_id", (String) (item.containsKey("dialogue_id_1") ? item.get("dialogue_id_1") : item.get("dialogue_id_2")));
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here keeps the video from playing behind another screen.
		video.setVideoPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		video.onPause();
	}
}
