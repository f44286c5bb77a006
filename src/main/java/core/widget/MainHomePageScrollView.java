/*
 * setScrollData stores the title views and colors and applies the fade for the current scroll at
 * once; after that onScrollChanged reapplies it on every scroll, and before it the null check
 * skips the work.
 */
package core.widget;

import activity.common.MainHomePage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evvivel.nce.R;

/**
 * 首页的 ScrollView：向下滚动 change 像素的过程中，标题栏背景和标题文字由透明渐变为不透明。
 */
public class MainHomePageScrollView extends ScrollView {

	private int change;
	private RelativeLayout titleBar;
	private TextView titleText;
	private int barColor;
	private int textColor;

	public MainHomePageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollData(MainHomePage act, int change, RelativeLayout titleBar, TextView titleText) {
		this.change = change;
		this.titleBar = titleBar;
		this.titleText = titleText;
		barColor = act.getResources().getColor(R.color.app_common_titlebar);
		textColor = act.getResources().getColor(R.color.TextColorWhite);
		setTitleAlpha(getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (titleBar != null) {
			setTitleAlpha(t);
		}
	}

	private void setTitleAlpha(int scrollY) {
		// Scrolling 150 with change 300 gives 0.5 and alpha 127; a change of 0 or less leaves the
		// bar opaque.
		float ratio = change > 0 ? Math.min(1f, Math.max(0f, (float) scrollY / change)) : 1f;
		int alpha = (int) (255 * ratio);
		titleBar.setBackgroundColor(withAlpha(barColor, alpha));
		titleText.setTextColor(withAlpha(textColor, alpha));
	}

	private static int withAlpha(int color, int alpha) {
		// Scales the color's own alpha, so a color at alpha 128 with alpha 127 ends at 63.
		return Color.argb(alpha * Color.alpha(color) / 255, Color.red(color), Color.green(color), Color.blue(color));
	}
}
