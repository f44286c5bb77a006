/*
 * Hides the header with a negative top padding equal to its height and reveals it as the finger
 * drags down; state moves from DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING,
 * and only onRefreshComplete returns it to DONE. Pulls begin only when onScroll reports the first
 * row visible, and every touch event still goes on to ListView.
 */
package core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：列表在顶部时下拉露出头部，拉过头部高度后松手即刷新，
 * 刷新中头部一直显示，直到调用 onRefreshComplete。头部是列表的第一个 header，
 * 所以数据行的 position 比数据下标大 1。
 */
public class DownRefreshList extends ListView implements AbsListView.OnScrollListener {

	/** 刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部露出距离之比
	private static final int RATIO = 2;

	/** 第一个可见行，由滚动监听写入；为 0 时才能下拉 */
	public int firstItemIndex;

	private LinearLayout headView;
	private TextView tipsText;
	private ProgressBar progress;
	private int headHeight;
	private int state = DONE;
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;

	public DownRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		int pad = (int) (15 * density);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		headView.addView(progress);
		tipsText = new TextView(context);
		tipsText.setPadding(pad, pad, pad, pad);
		tipsText.setText("下拉刷新");
		headView.addView(tipsText);
		// Measured unspecified in the constructor, before any layout, so headHeight is known for
		// the hiding padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Null data and not selectable, so the header is never clickable.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// If the drag began lower in the list, recording starts on the move that reaches the
			// top, with startY taken there, so the header opens from zero.
			if (!recording && firstItemIndex == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// RATIO halves the drag; with a 50 px header, 120 px of drag gives dist 60,
				// RELEASE_TO_REFRESH, and 10 px of padding above the header.
				int dist = (int) ((y - startY) / RATIO);
				if (dist > 0) {
					setState(dist >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, dist - headHeight, 0, 0);
				} else if (state != DONE) {
					// Dragging back above the start point hides the header again.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					// Called once per release; the header stays open and pulls are ignored until
					// onRefreshComplete.
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Only REFRESHING and DONE set the padding; during a pull onTouchEvent sets it right after the
	 * state.
	 */
	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			tipsText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			progress.setVisibility(View.VISIBLE);
			tipsText.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			progress.setVisibility(View.GONE);
			tipsText.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
