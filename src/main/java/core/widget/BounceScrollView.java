/*
 * Moves the single child with translationY while the scroll position is at an edge and otherwise
 * lets ScrollView scroll; lastY and tracking carry the finger position from one event to the next.
 */
package core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带回弹的 ScrollView：滚到顶部或底部后继续拖动，内容跟着手指移动一半的距离，松手后弹回原位。
 */
public class BounceScrollView extends ScrollView {

	private float lastY;
	private boolean tracking;

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View inner = getChildCount() > 0 ? getChildAt(0) : null;
		if (inner == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			tracking = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// With no DOWN seen, tracking starts here so the first step has dy 0.
			if (!tracking) {
				lastY = y;
				tracking = true;
			}
			float dy = y - lastY;
			lastY = y;
			float offset = inner.getTranslationY();
			boolean atTop = getScrollY() <= 0;
			// A child shorter than the view makes atBottom true at scroll 0.
			boolean atBottom = getScrollY() >= inner.getHeight() - getHeight();
			// Once the child is offset, every move adjusts the offset and is consumed so the
			// content doesn't also scroll; a 40 px drag moves it 20 px.
			if (offset != 0 || (atTop && dy > 0) || (atBottom && dy < 0)) {
				float next = offset + dy / 2;
				// 往回拖过原位时回到 0，交给 ScrollView 滚动
				if ((offset > 0 && next < 0) || (offset < 0 && next > 0)) {
					next = 0;
				}
				inner.setTranslationY(next);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (inner.getTranslationY() != 0) {
				inner.animate().translationY(0).setDuration(200).start();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
