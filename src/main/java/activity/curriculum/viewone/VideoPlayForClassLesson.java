/*
 * Adds a 全屏 toggle in the top-right corner that switches the player between the height from
 * setVideoData and filling its parent. Full screen hides the title bar and buy bar and sets the
 * window's fullscreen flag; leaving shows the title bar again and restores the buy bar's earlier
 * visibility. The setVideoData overload here must run before the toggle is used, because both
 * directions read titleBar, buy and act.
 */
package activity.curriculum.viewone;

import activity.curriculum.VideoPlayForClassLessonActivity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 课程详情页顶部的试听播放器：setUrl 播放所选课时；“全屏”时隐藏标题栏和底部购买栏并铺满窗口，
 * setMinScreen 恢复
 */
public class VideoPlayForClassLesson extends VideoPlayForClassLessonFullScreen {

	public boolean isFullScreen = false;
	private RelativeLayout titleBar;
	private RelativeLayout buy;
	/**
	 * Saved when entering full screen, so leaving restores the buy bar as it was instead of
	 * forcing it visible.
	 */
	private int buyVisibility;
	private TextView fullScreenTv;

	public VideoPlayForClassLesson(Context context, AttributeSet attrs) {
		super(context, attrs);
		fullScreenTv = new TextView(context);
		fullScreenTv.setText("全屏");
		fullScreenTv.setTextColor(Color.WHITE);
		fullScreenTv.setPadding(20, 15, 20, 15);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(fullScreenTv, params);
		fullScreenTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					setMinScreen();
				} else {
					setFullScreen();
				}
			}
		});
	}

	/**
	 * The three Object arguments are not used; only the two bars are kept before the parent setup
	 * runs.
	 */
	public void setVideoData(VideoPlayForClassLessonActivity act, Object arg1, Object arg2,
			Object arg3, String url, int height, RelativeLayout titleBar, RelativeLayout buy) {
		this.titleBar = titleBar;
		this.buy = buy;
		setVideoData(act, url, height);
	}

	public void setUrl(String url) {
		setUrlAndPlay(url);
	}

	private void setFullScreen() {
		isFullScreen = true;
		buyVisibility = buy.getVisibility();
		titleBar.setVisibility(View.GONE);
		buy.setVisibility(View.GONE);
		getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		requestLayout();
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fullScreenTv.setText("退出全屏");
	}

	public void setMinScreen() {
		isFullScreen = false;
		titleBar.setVisibility(View.VISIBLE);
		buy.setVisibility(buyVisibility);
		// height is the value stored by the parent's setVideoData.
		getLayoutParams().height = height;
		requestLayout();
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fullScreenTv.setText("全屏");
	}
}
