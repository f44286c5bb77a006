/*
 * Rotates notice titles on a Timer whose ticks are posted to the UI thread through a Handler, so
 * setText never runs on the timer thread. setData restarts at the first entry, and a click opens
 * whichever entry is showing.
 */
package activity.curriculum.view;

import activity.curriculum.FunEnglishShowWeb;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 班级公告：逐条轮流显示公告标题（每 3 秒换一条），点击打开当前公告（notice_id 为 "null" 的占位项不打开）。
 * 页面暂停时由调用者 cancel timer，再次 setData 时重新开始
 */
public class NoticeView extends TextView implements View.OnClickListener {

	/**
	 * Public so the page can cancel it; each setData cancels the previous Timer and creates a new
	 * one.
	 */
	public Timer timer;
	private ArrayList<Map<String, String>> data;
	private int index;
	private Handler handler;

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(this);
	}

	public void setData(ArrayList<Map<String, String>> data) {
		this.data = data;
		index = 0;
		// Precondition: data holds at least one entry, since the first is read before any size
		// check.
		setText(data.get(0).get("title"));
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// With a single notice no task is scheduled and the title stays fixed.
		if (data.size() > 1) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The modulo wraps: with 3 notices index goes 0, 1, 2, 0, one step
							// every 3000 ms.
							index = (index + 1) % NoticeView.this.data.size();
							setText(NoticeView.this.data.get(index).get("title"));
						}
					});
				}
			}, 3000, 3000);
		}
	}

	@Override
	public void onClick(View v) {
		// 公告还未返回时不响应
		if (data == null) {
			return;
		}
		Map<String, String> map = data.get(index);
		if (!"null".equals(map.get("notice_id"))) {
			Intent intent = new Intent(getContext(), FunEnglishShowWeb.class);
			intent.putExtra("notice_id", map.get("notice_id"));
			intent.putExtra("title", map.get("title"));
			getContext().startActivity(intent);
		}
	}
}
