/*
 * Pins views tagged sticky to the top edge while the content scrolls. Each layout collects them.
 * Each draw picks the one whose content top has passed scrollY and paints a second copy of it over
 * the edge. A press landing on that copy is shifted, for the whole gesture, to the view's real
 * place in the content. findStuck must run before stuck and stuckOffset are read, so both drawing
 * and ACTION_DOWN call it first.
 */
package core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * 吸顶 ScrollView：内容里 android:tag="sticky" 的视图滚出顶部后停在顶部显示，
 * 下一个吸顶视图上来时把它顶走。停在顶部的视图照常接收点击。
 */
public class StickyScrollView extends ScrollView {

	public static final String STICKY_TAG = "sticky";

	private final ArrayList<View> stickyViews = new ArrayList<View>();
	private View stuck;
	private int stuckOffset;
	private boolean redirect;
	private int redirectDy;

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The list is rebuilt on every layout, so tagged views added or removed count from the
		// next pass.
		stickyViews.clear();
		if (getChildCount() > 0) {
			findSticky(getChildAt(0));
		}
	}

	/**
	 * Descent stops at a tagged view, so sticky views nested inside one are never collected.
	 */
	private void findSticky(View v) {
		if (STICKY_TAG.equals(v.getTag())) {
			stickyViews.add(v);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				findSticky(g.getChildAt(i));
			}
		}
	}

	/** 视图在滚动内容中的上边位置 */
	private int topInContent(View v) {
		int top = v.getTop();
		// The content child's own top is added too, so the sum is measured from the content
		// origin.
		for (ViewParent p = v.getParent(); p != this && p instanceof View; p = p.getParent()) {
			top += ((View) p).getTop();
		}
		return top;
	}

	private int leftInContent(View v) {
		int left = v.getLeft();
		for (ViewParent p = v.getParent(); p != this && p instanceof View; p = p.getParent()) {
			left += ((View) p).getLeft();
		}
		return left;
	}

	private void findStuck() {
		stuck = null;
		View next = null;
		int scrollY = getScrollY();
		for (View v : stickyViews) {
			if (v.getVisibility() != VISIBLE) {
				continue;
			}
			int top = topInContent(v);
			if (top <= scrollY) {
				if (stuck == null || top > topInContent(stuck)) {
					stuck = v;
				}
			} else if (next == null || top < topInContent(next)) {
				next = v;
			}
		}
		stuckOffset = 0;
		if (stuck != null && next != null) {
			// With scrollY 500, a stuck height of 40 and the next top at 520, the offset is 520 -
			// 500 - 40 = -20, so the copy is drawn 20px higher. The min with 0 keeps it from
			// dropping below the edge.
			stuckOffset = Math.min(0, topInContent(next) - scrollY - stuck.getHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		findStuck();
		if (stuck != null) {
			int save = canvas.save();
			// The canvas is in content coordinates here, so adding scrollY puts the copy at the
			// visible top.
			canvas.translate(leftInContent(stuck), getScrollY() + stuckOffset);
			canvas.clipRect(0, 0, stuck.getWidth(), stuck.getHeight());
			stuck.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			findStuck();
			redirect = stuck != null && ev.getY() >= stuckOffset && ev.getY() < stuckOffset + stuck.getHeight();
			if (redirect) {
				// With the stuck top at 300, scrollY 500 and offset 0 this is -200. A tap at y 10
				// becomes -190, which the scroll adds back to reach content y 310.
				redirectDy = topInContent(stuck) - getScrollY() - stuckOffset;
			}
		}
		if (redirect) {
			// 把整个手势移到吸顶视图在内容中的真实位置
			ev.offsetLocation(0, redirectDy);
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Cleared only after up or cancel has itself been delivered shifted.
			redirect = false;
		}
		return handled;
	}
}
