/*
 * Shows two gold-record lists, a recharge record and an all-records list, as swipeable pages under
 * a two-tab strip. onCreate first builds the tab labels and screen width, then the tab strip, and
 * then the pager. The pager and the tab strip keep each other in step: a tab tap moves the pager,
 * and a page change re-highlights and scrolls the strip. The first page loads its records at once,
 * while the second loads only when it is selected and has not finished loading.
 */
package activity.my;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.evvivel.nce.R;

import core.adapter.AdapterSimple;
import core.container.AllActivity;
import core.module.SetDataView;
import core.module.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGoldRecordQueryList extends AllActivity {

	private ArrayList<Map<String, String>> topList;
	private Map<String, String> topMap;
	/**
	 * Screen width in pixels. Each tab is sized to half of it, and it is used to compute the
	 * strip's scroll offset.
	 */
	private int win_width;

	private HorizontalScrollView hsv_cur;
	private LinearLayout ll_cur;

	public ViewPager viewpager;

	private ArrayList<View> pagerList = new ArrayList<View>();
	private Myadapter pagerAdapter;

	private MyGoldRecordQueryListItemClass firstRecordPage,
			secondRecordPage;

	public static int width;
	/**
	 * Index of the page and tab shown at start, parsed with Integer.valueOf. It must be "0" or
	 * "1", because it indexes the two-child tab strip.
	 */
	public static String page = "0";

	public String[] names = new String[] { "充值记录", "全部记录" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("记录查询", 2, 0, R.layout.view_bar_title,
				R.layout.activity_my_mygoldrecordquerylist);
		initData();
		setTop();
		init();
	}

	private void init() {
		viewpager = (ViewPager) findViewById(R.id.vp_cur);

		// The first page is created with argument 1 and loaded right away, so the initially shown
		// list has data without waiting for a page change.
		firstRecordPage = new MyGoldRecordQueryListItemClass(
				MyGoldRecordQueryList.this, 1);
		View fragmentQuanvView = firstRecordPage.onCreate();
		firstRecordPage.init();
		pagerList.add(fragmentQuanvView);

		// The second page is created with argument 0 but not loaded here. onPageSelected calls its
		// init the first time it is shown.
		secondRecordPage = new MyGoldRecordQueryListItemClass(
				MyGoldRecordQueryList.this, 0);
		View fragmentHotGoodvView = secondRecordPage.onCreate();
		pagerList.add(fragmentHotGoodvView);

		pagerAdapter = new Myadapter(pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		viewpager.setCurrentItem(Integer.valueOf(page));
		pagerAdapter.notifyDataSetChanged();
	}

	private void initData() {
		win_width = Tools.getWindowPx(MyGoldRecordQueryList.this).widthPixels;
		topList = new ArrayList<Map<String, String>>();
		// Builds exactly two label maps from `names`. setTop and selectTab rely on the strip
		// having this same count of children.
		for (int i = 0; i < 2; i++) {
			topMap = new HashMap<String, String>();
			topMap.put("name", names[i]);
			topList.add(topMap);
		}

	}

	private void setTop() {
		hsv_cur = (HorizontalScrollView) findViewById(R.id.hsv_cur);
		ll_cur = (LinearLayout) findViewById(R.id.ll_cur);
		ll_cur.removeAllViews();
		AdapterSimple adapter = new AdapterSimple(hsv_cur, topList,
				R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "name" }, new int[] { R.id.hsv_cur_tv });
		// When tab `index` is tapped, every tab's highlight is hidden in the loop, only the tapped
		// tab stays selected, and its highlight is then shown again after the pager moves.
		SetDataView.ClickFunc[] expertClick = { new SetDataView.ClickFunc() {

			@Override
			public void click(int index, View v) {
				for (int i = 0; i < topList.size(); i++) {
					if (i == index) {
						ll_cur.getChildAt(i).setSelected(true);
						ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select)
								.setVisibility(View.VISIBLE);
					} else {
						ll_cur.getChildAt(i).setSelected(false);
					}
					ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select)
							.setVisibility(View.GONE);
				}
				viewpager.setCurrentItem(index);

				ll_cur.getChildAt(index).findViewById(R.id.cur_tab_bg_select)
						.setVisibility(View.VISIBLE);
			}
		} };
		SetDataView.horizontalView(hsv_cur, adapter, null, expertClick);
		for (int i = 0; i < 2; i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// Each tab gets half the screen width. For example, on a 1080 px screen each tab is
			// 540 px wide.
			lp.width = win_width / 2;
		}
		// Marks the starting tab to match the page passed to setCurrentItem in init.
		ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_cur.getChildAt(Integer.valueOf(page)).findViewById(R.id.cur_tab_bg_select)
				.setVisibility(View.VISIBLE);
	}

	private void selectTab(int postion) {
		for (int j = 0; j < topList.size(); j++) {
			if (j == postion) {
				ll_cur.getChildAt(j).setSelected(true);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select)
						.setVisibility(View.VISIBLE);
			} else {
				ll_cur.getChildAt(j).setSelected(false);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select)
						.setVisibility(View.GONE);
			}
		}
		// The second smoothScrollTo below sets the final target. For example, with a 1080 px width
		// and tab 1 at left 540 and 540 px wide, the target is 270 + 540 − 540 = 270.
		hsv_cur.smoothScrollTo(win_width * postion / 2, 0);
		int scrollX;
		LinearLayout cur_list = ll_cur;
		View checkView = cur_list.getChildAt(postion);
		int itemWidth = checkView.getMeasuredWidth();
		// center the selected tab in the visible area
		scrollX = (itemWidth / 2 + checkView.getLeft()) - (win_width / 2);
		hsv_cur.smoothScrollTo(scrollX, 0);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab strip in step when the user swipes instead of tapping a tab.
			MyGoldRecordQueryList.this.selectTab(position);
			switch (position) {
			case 0:
				// isLoadOver guards against reloading a page that has already finished loading
				// each time it is revisited.
				if (!firstRecordPage.isLoadOver)
					firstRecordPage.init();
				break;
			case 1:
				if (!secondRecordPage.isLoadOver)
					secondRecordPage.init();
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Serves the two prebuilt page views. It adds and removes the same instances instead of
	 * creating new ones.
	 */
	public class Myadapter extends PagerAdapter {
		private List<View> views;

		public Myadapter(List<View> list) {
			this.views = list;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so identity is the right match.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}
}
