/*
 * A ScrollView that shrinks a header view as the content scrolls and does not intercept mostly
 * horizontal drags, so child views can handle them. setScrollData must be called before the first
 * scroll, because onScrollChanged reads mTopStop's layout params.
 */
package activity.read1.viewone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class MorningReadForVideoPlayScroll extends ScrollView {

	private float xDistance, yDistance, xLast, yLast;

	public boolean isTop = false;
	private Context mContext;
	private RelativeLayout mTopStop;
	private int change;
	private int height;
	public float yTouch;
	public float topDistance = 0;

	public MorningReadForVideoPlayScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollData(Context context, int change,
			RelativeLayout topstop, int hight) {
		this.mContext = context;
		this.change = change;
		this.mTopStop = topstop;
		this.height = hight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopStop.getLayoutParams();
		// The header is change tall at the top and shrinks as t grows, then stays fixed at height.
		// With change 600 and height 100: t = 200 gives 400, and t = 550 gives 100.
		if (t <= change - height) {
			if (t > 0) {
				int m = change - t;
				layoutParams.height = m;
			} else {
				layoutParams.height = change;
			}
			mTopStop.setLayoutParams(layoutParams);

		} else {
			layoutParams.height = height;
			mTopStop.setLayoutParams(layoutParams);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		float curX, curY;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDistance = xDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			// isTop, yTouch and topDistance record whether the gesture began at the top, where it
			// began and the scroll offset at that moment; they are public for outside code to
			// read.
			if (this.getScrollY() == 0) {
				this.yTouch = ev.getY();
				isTop = true;
			} else {
				isTop = false;
				this.yTouch = ev.getY();
				this.topDistance = this.getScrollY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			curX = ev.getX();
			curY = ev.getY();

			// Path lengths add up over the whole gesture, so one mostly sideways drag keeps
			// returning false even after some vertical motion.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// mostly horizontal drag: let the child handle it
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

}
