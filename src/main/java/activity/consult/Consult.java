/*
 * Shows a chat-style feedback screen backed by the feedback library's default conversation. The
 * user's typed replies are added to it and synced, and developer replies come back through the
 * same sync. The list adapter reads the conversation's reply list on every call, so a redraw only
 * needs notifyDataSetChanged, which is posted through a main-thread Handler. Sync runs on
 * creation, after each send, on pull-to-refresh and every five seconds from a daemon Timer whose
 * task posts to a second Handler. The title and welcome header come from MainConsult's static
 * fields, which must hold values before this screen opens.
 */
package activity.consult;

import activity.common.MainConsult;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Consult extends AllActivity implements View.OnClickListener {
	private FeedbackAgent mAgent;
	private Conversation mComversation;
	private List<Reply> mReplyList;
	private ListView mListView;
	private ReplyAdapter adapter;
	private Button sendBtn;
	private EditText inputEdit;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private Context mContext;
	private ImageView umeng_fb_send;

	ImageView headImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title depends on MainConsult.isConsult: 1 gives the consult title, and any other
		// value gives the feedback title.
		initActivity((MainConsult.isConsult == 1 ? "我要咨询" : "意见反馈"), 2,
				R.color.app_common_titlebar, R.layout.view_bar_title,
				R.layout.activity_consult_mainconsult);

		progressBar.setVisibility(View.GONE);

		mContext = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		level = 2;
		initView(MainConsult.welcomeStr);
		mAgent = new FeedbackAgent(this);
		// The conversation is the adapter's only data source, so it must exist before the adapter
		// is attached and before sync is called.
		mComversation = mAgent.getDefaultConversation();

		adapter = new ReplyAdapter();
		mListView.setAdapter(adapter);
		sync();
		// Polls every 5000 ms, starting at once; the task runs on the timer thread and only posts
		// a message, so the UI work happens in handler on the main thread.
		timer.schedule(task, 0, 5000);
	}

	private void initView(String welcomeText) {
		mListView = (ListView) findViewById(R.id.fb_reply_list);

		View headView = LayoutInflater.from(this).inflate(
				R.layout.activity_consult_item_left, null);
		TextView textWel = (TextView) headView
				.findViewById(R.id.umeng_fb_reply_content);
		// The welcome text is a fixed header row styled like a developer reply; the adapter does
		// not count it, but the ListView's count does.
		textWel.setText(welcomeText);
		mListView.addHeaderView(headView);

		sendBtn = (Button) findViewById(R.id.fb_send_btn);
		inputEdit = (EditText) findViewById(R.id.fb_send_content);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);

		sendBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String content = inputEdit.getText().toString();
				// The input is cleared first; only a zero-length string is skipped, so text made
				// only of spaces is still sent.
				inputEdit.getEditableText().clear();
				if (!TextUtils.isEmpty(content)) {
					mComversation.addUserReply(content);
					// Redraws at once so the new reply appears before the sync returns.
					mHandler.sendMessage(new Message());
					sync();
					Tools.keyboardControl(false, Consult.this, inputEdit);
				}

			}
		});

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			public void onRefresh() {
				sync();
			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				// Any touch on the list hides the keyboard; returning false lets the list still
				// scroll and handle the touch.
				Tools.keyboardControl(false, Consult.this, inputEdit);
				return false;
			}
		});
	}

	private void sync() {
		mComversation.sync(new SyncListener() {

			public void onSendUserReply(List<Reply> replyList) {
			}

			public void onReceiveDevReply(List<Reply> replyList) {
				// Stops the pull-to-refresh spinner each time this callback runs, even when no
				// developer reply arrived; only a non-empty list triggers a redraw.
				mSwipeRefreshLayout.setRefreshing(false);
				if (replyList == null || replyList.size() < 1) {
					return;
				} else {
					mHandler.sendMessage(new Message());
				}
			}
		});
	}

	public void onClick(View view) {

	}

	/**
	 * Created with the field initialisers on the main thread, so its messages are handled there;
	 * any message just redraws the list.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	class ReplyAdapter extends BaseAdapter {

		public int getCount() {
			return mComversation.getReplyList().size();
		}

		public Object getItem(int position) {

			return mComversation.getReplyList().get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Reply reply = mComversation.getReplyList().get(position);

			View view;
			// Uses the left layout when reply.type passes this suffix test against "dev_reply", as
			// the type "dev_reply" does; all other replies use the right layout with the user's
			// avatar.
			if ("dev_reply".endsWith(reply.type)) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_consult_item_left, null);

			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_consult_item_right, null);

				ImageView headImageView = (ImageView) view
						.findViewById(R.id.headImageView);
				// Loads an avatar only when login info is present; an empty userInfo leaves the
				// layout's default image.
				if (LoginManager.userInfo.size() != 0) {
					setViewImage(headImageView, LoginManager.userInfo.get("avatar"));
				}

			}

			TextView replyDate = (TextView) view
					.findViewById(R.id.umeng_fb_reply_date);
			replyDate.setVisibility(View.VISIBLE);
			TextView replyContent = (TextView) view
					.findViewById(R.id.umeng_fb_reply_content);

			Date replyTime = new Date(reply.created_at);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			replyContent.setText(reply.content);
			replyDate.setText(sdf.format(replyTime));

			return view;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled Timer cannot schedule tasks again, so polling does not resume if the
		// activity returns from the stopped state.
		timer.cancel();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Only what == 1, as sent by the timer task, triggers a sync, a redraw and a scroll.
			if (msg.what == 1) {
				sync();
				adapter.notifyDataSetChanged();
				// getCount includes the welcome header, so count - 1 is the last reply row; this
				// keeps the newest reply in view after each poll.
				mListView.setSelectionFromTop(mListView.getCount() - 1, 0);
				StringManager.print("ConsultTest", "logcatPrint····");
			}
		}
	};

	private Timer timer = new Timer(true);
	private TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * 给组件设置网络图片
	 * 
	 */
	private void setViewImage(ImageView imageView, String value) {
		// Only values starting with "http" are loaded; anything else leaves the image unchanged.
		if (value.indexOf("http") == 0) { // 以http开头 是网络
			// The tag records the URL last requested for this view, so the same URL is not
			// requested twice.
			if (imageView.getTag() == null
					|| !imageView.getTag().equals(value)) { // 有可能重复加载
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(imageView),
						"cache"); // 加载
			}
		}
	}

	/**
	 * 
	 * 描述：图片回调方法 imageView是可变需要传入参数
	 */
	public ReqInternet.InternetCallback getCallback(final ImageView imageView) {
		return new ReqInternet.InternetCallback() {
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ImageView img = null;
					// Flags above 1 count as a loaded result, and the bitmap is applied only when
					// the view's tag still equals this URL, so a view since given another URL
					// keeps its newer image.
					if (imageView.getTag().equals(url)) {
						img = imageView;
					}
					if (img != null && returnObj != null)
						imageView.setImageBitmap((Bitmap) returnObj);
				}
			}
		};
	}
}
