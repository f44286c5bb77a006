/*
 * A small replacement of the support library's SwipeRefreshLayout. The class came with support
 * libraries newer than the support-v4 r7 this app is built with, and the served AARs that hold
 * it need a newer support core that clashes with r7's classes, so it is written here: a ViewGroup
 * holding one child (the list); pulling down while the child is at its top, past a threshold,
 * shows a spinner and calls the OnRefreshListener; setRefreshing(false) hides the spinner.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar spinner;
	private final int touchSlop;
	private final float threshold;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 64 * getResources().getDisplayMetrics().density;
		spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		spinner.setVisibility(View.GONE);
		addView(spinner);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/** The child that is not the spinner. */
	private View target() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != spinner)
				return getChildAt(i);
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		View child = target();
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
		spinner.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = target();
		if (child != null) {
			child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		int left = (getWidth() - spinner.getMeasuredWidth()) / 2;
		spinner.layout(left, getPaddingTop(), left + spinner.getMeasuredWidth(),
				getPaddingTop() + spinner.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View child = target();
		if (refreshing || child == null || child.canScrollVertically(-1))
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop)
				dragging = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop)
				dragging = true;
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && !refreshing && ev.getY() - downY > threshold) {
				setRefreshing(true);
				if (listener != null)
					listener.onRefresh();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return dragging;
	}
}
