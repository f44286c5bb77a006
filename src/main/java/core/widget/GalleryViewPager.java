/*
 * init stores the views, wires a click listener per page, an adapter over the list and a page
 * listener, then starts the autoScroll runnable, which posts itself again every time ms. Any
 * scroll state change cancels the runnable and settling to idle restarts it, so a held finger
 * pauses the rotation; attaching to a window restarts it and detaching cancels it.
 */
package core.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图：每隔 time 毫秒自动翻到下一页，可手动滑动，循环播放。
 * 多于一页时 views 须在首尾各带一张副本：[末页, 1, 2, …, n, 首页]，
 * 翻到副本时无动画地跳到对应的真实页。回调里的 position 是真实页的下标 0..n-1。
 */
public class GalleryViewPager extends ViewPager {

	/** 翻页和点击回调 */
	public interface Helper {
		void onChange(int position);

		void onClick(View view, int position);
	}

	private ArrayList<View> views;
	private Helper helper;
	private int time;
	private final Handler handler = new Handler();
	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			int cur = getCurrentItem();
			// On the last copy it first jumps without animation to page 1, then animates on; with
			// 3 real pages, page 4 jumps to 1 and slides to 2.
			if (cur >= views.size() - 1) {
				setCurrentItem(1, false);
				cur = 1;
			}
			setCurrentItem(cur + 1, true);
			handler.postDelayed(this, time);
		}
	};

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ArrayList<View> views, int time, Helper helper) {
		// Cancelled first so a second init leaves only one loop running.
		handler.removeCallbacks(autoScroll);
		this.views = views;
		this.time = time;
		this.helper = helper;
		for (int i = 0; i < views.size(); i++) {
			final int position = realPosition(i);
			views.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GalleryViewPager.this.helper.onClick(v, position);
				}
			});
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GalleryViewPager.this.views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = GalleryViewPager.this.views.get(position);
				// Each list entry must be its own View object, since a view already in a parent
				// can't be added again.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Landing on a copy reports its real page, and the jump that follows can report
				// the same page again.
				GalleryViewPager.this.helper.onChange(realPosition(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (!isLoop()) {
					return;
				}
				handler.removeCallbacks(autoScroll);
				if (state == SCROLL_STATE_IDLE) {
					// 停在副本上时跳到对应的真实页
					int cur = getCurrentItem();
					if (cur == 0) {
						setCurrentItem(GalleryViewPager.this.views.size() - 2, false);
					} else if (cur == GalleryViewPager.this.views.size() - 1) {
						setCurrentItem(1, false);
					}
					handler.postDelayed(autoScroll, GalleryViewPager.this.time);
				}
			}
		});
		setCurrentItem(isLoop() ? 1 : 0, false);
		if (isLoop()) {
			handler.postDelayed(autoScroll, time);
		}
	}

	private boolean isLoop() {
		return views != null && views.size() > 1;
	}

	/** 页下标转成真实页下标：0 为末页副本，n+1 为首页副本 */
	private int realPosition(int page) {
		if (views.size() <= 1) {
			return page;
		}
		// With 3 real pages n is 3: page 0 gives 2, page 1 gives 0 and page 4 gives 0.
		int n = views.size() - 2;
		return (page - 1 + n) % n;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removed before posting so repeated attaching never queues two loops.
		handler.removeCallbacks(autoScroll);
		if (isLoop()) {
			handler.postDelayed(autoScroll, time);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(autoScroll);
		super.onDetachedFromWindow();
	}
}
