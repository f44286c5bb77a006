/*
 * Shows the first page of replies for a talk and a link to the full reply list. init stores the
 * caller's Handler and last_day, requests the comments, and makes rl_reply open StudentReplyList.
 * On a "200" response, each reply gets playQuan and play set to "0" before it is handed to
 * ReadDetailAdapter_Two_1, and the handler then receives a message with what 19. refAdapter and
 * stePause forward to the adapter once one exists.
 */
package activity.read1.view;

import activity.read1.Adapter.ReadDetailAdapter_Two_1;
import activity.read1.StudentReplyList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.Map;

/**
 * 这是回复视图
 * 
 */
public class ReadReplyView extends RelativeLayout {

	private Context context;
	private ScrollViewListview replay_lv;
	private ReadDetailAdapter_Two_1 adapter;
	private RelativeLayout rl_reply;

	private View mView;

	private Handler handler;

	private LinearLayout view_ll;

	/**
	 * Passed unchanged to the adapter.
	 */
	private String last_day;

	public ReadReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.read_reply_view, this);
		initView();
	}

	private void initView() {
		replay_lv = (ScrollViewListview) mView.findViewById(R.id.replay_lv);
		view_ll = (LinearLayout) mView.findViewById(R.id.view_ll);
		rl_reply = (RelativeLayout) mView.findViewById(R.id.rl_reply);
	}

	/**
	 * The handler must be set before the response arrives, because the callback sends its message
	 * through this field.
	 */
	public void init(final String talk_id, Handler handler, String last_day) {
		this.handler = handler;
		this.last_day = last_day;
		reqData(talk_id);

		rl_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StudentReplyList.class);
				// The talk id is passed under the key "talk_id", as StudentReplyList reads it.
				intent.putExtra("talk_id", talk_id);
				context.startActivity(intent);
			}
		});
	}

	private void reqData(String talk_id) {
		// The auth code comes from LoginManager.userInfo; the request asks for reply=0, p=1 and
		// page=4.
		String params = "auth=" + LoginManager.userInfo.get("auth_code") + "&talk_id=" + talk_id + "&reply=0&p=1&page=4";
		ReqInternet.doPost("https://api.example/nce4talk/comments2", params, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ArrayList<Map<String, String>> mapList = StringManager.getListMapByJson(returnObj);
					// An empty parse hides the whole reply section.
					if (mapList.size() == 0) {
						view_ll.setVisibility(View.GONE);
						return;
					}
					Map<String, String> map = mapList.get(0);
					String code = map.get("code"); // 返回码
					if ("200".equals(code)) {
						ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(map.get("msg"));
						if (msgList.size() == 0)
							view_ll.setVisibility(View.GONE);
						else {
							view_ll.setVisibility(View.VISIBLE);
						}
						// rl_reply shows only when 4 or more replies come back; with 3 it is
						// hidden, and with 5 it is shown.
						if (msgList.size() < 4)
							rl_reply.setVisibility(View.GONE);
						else {
							rl_reply.setVisibility(View.VISIBLE);
						}

						// Both keys start at "0" on every reply, so the adapter sees them set
						// before it draws any row.
						for (int i = 0; i < msgList.size(); i++) {
							msgList.get(i).put("playQuan", "0");
							msgList.get(i).put("play", "0");
						}
						adapter = new ReadDetailAdapter_Two_1(context, msgList, ReadReplyView.this.handler, last_day);
						replay_lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();

						// The message is sent only after the new adapter is installed, so the
						// handler's owner sees a filled list.
						Message msg = ReadReplyView.this.handler.obtainMessage();
						msg.what = 19;
						msg.sendToTarget();

					}
				}
			}
		});
	}

	/**
	 * Before the first successful response there is no adapter, and this does nothing.
	 */
	public void refAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Forwards to the adapter's setPause, and does nothing if no data has loaded yet.
	 */
	public void stePause() {
		if (adapter != null) {
			adapter.setPause();
		}
	}

}
