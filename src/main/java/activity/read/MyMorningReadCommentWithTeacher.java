/*
 * Shows a teacher-review history as two swipeable pages, pending (status 1) and reviewed (status
 * 2), under a two-tab strip that fills the window width. onCreate reads the optional "page" extra
 * into the static start index, then builds the tab labels, the tab strip and the pager in that
 * order, because setTop and init both read page and topList. Tab clicks move the pager, and page
 * changes call selectTab, so the strip and the pager stay in step. The first page loads as soon as
 * it is built; the second loads the first time it is selected.
 */
package activity.read;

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

public class MyMorningReadCommentWithTeacher extends AllActivity {
	public static int width;
	/**
	 * Start tab index held as a string; it is static, so onCreate resets it to "0" before reading
	 * the extra.
	 */
	public static String page = "0";

	private MyMorningReadCommentWithTeacherLog fragmentQuan; // 待点评
	private MyMorningReadCommentWithTeacherLog fragmentHotGood;// 已点评

	public ViewPager viewpager; // vp容器
	private Myadapter pagerAdapter;
	private ArrayList<View> pagerList = new ArrayList<View>();
	private int win_width;

	// 顶部TAB
	private HorizontalScrollView hsv_cur;
	private LinearLayout ll_cur;

	// 用户点击tab的名字
	public String[] names = { "待点评", "已点评" };
	private ArrayList<Map<String, String>> topList;
	private Map<String, String> topMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的点评记录", 2, 0, R.layout.view_bar_title, R.layout.activity_my_mygoldrecordquerylist);
		page = "0";

		Bundle b = getIntent().getExtras();
		if (b != null) {
			String pp = b.getString("page");
			// Only "2" starts on index 1, the reviewed page; any other value, including a missing
			// extra or "1", leaves index 0.
			if (!"".equals(pp) && pp != null && !"null".equals(pp)) {
				page = pp;
				if ("2".equals(pp)) {
					page = "1";
				} else {
					page = "0";
				}
			}
		}

		// 获取宽度
		initData();
		// 初始化顶部tab
		setTop();
		// 初始化vp
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		fragmentQuan.onStop();
		fragmentHotGood.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragmentQuan.onDestroy();
		fragmentHotGood.onDestroy();
	}

	private void init() {
		viewpager = (ViewPager) findViewById(R.id.vp_cur);
		// 待点评
		fragmentQuan = new MyMorningReadCommentWithTeacherLog(this, 1);
		// onCreate only inflates the page; init then binds its views and requests page 1, so the
		// pending list loads straight away.
		View fragmentQuanvView = fragmentQuan.onCreate();
		fragmentQuan.init();
		pagerList.add(fragmentQuanvView);

		// 已点评
		fragmentHotGood = new MyMorningReadCommentWithTeacherLog(this, 2);
		// The reviewed page is only inflated here; its init runs from onPageSelected, so its list
		// and adapter stay null until then.
		View fragmentHotGoodvView = fragmentHotGood.onCreate();
		pagerList.add(fragmentHotGoodvView);

		pagerAdapter = new Myadapter(pagerList);
		viewpager.setAdapter(pagerAdapter);
		// The listener is attached before the start item is set, so starting on index 1 reaches
		// onPageSelected and loads that page.
		viewpager.setOnPageChangeListener(pageListener);
		int pageInt = Integer.valueOf(page);
		viewpager.setCurrentItem(pageInt);
		pagerAdapter.notifyDataSetChanged();
	}

	private void initData() {
		win_width = Tools.getWindowPx(this).widthPixels;
		topList = new ArrayList<Map<String, String>>();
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
		AdapterSimple adapter = new AdapterSimple(hsv_cur, topList, R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "name" }, new int[] { R.id.hsv_cur_tv });

		SetDataView.ClickFunc[] expertClick = { new SetDataView.ClickFunc() {
			@Override
			public void click(int index, View v) {
				for (int i = 0; i < topList.size(); i++) {
					if (i == index) {
						ll_cur.getChildAt(i).setSelected(true);
						ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
					} else {
						ll_cur.getChildAt(i).setSelected(false);
					}
					// This hides every tab's indicator, the chosen one included; the chosen tab's
					// indicator is shown again after the loop.
					ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
				}
				viewpager.setCurrentItem(index);
				ll_cur.getChildAt(index).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
			}
		} };

		SetDataView.horizontalView(hsv_cur, adapter, null, expertClick);
		for (int i = 0; i < 2; i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// Each tab gets half the window width, e.g. 540 px each on a 1080 px screen, so the
			// two tabs fill the strip.
			lp.width = win_width / 2;
		}
		// The start tab is marked here because selectTab only runs on page changes.
		ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_cur.getChildAt(Integer.valueOf(page)).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
	}

	// 滑动改变背景
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each page's init runs at most once through here, since init sets isLoadOver;
			// afterwards both adapters are paused on every page change, whichever page was left.
			selectTab(position);
			switch (position) {
			case 0:
				if (!fragmentQuan.isLoadOver) {
					fragmentQuan.init();
				}
				break;
			case 1:
				if (!fragmentHotGood.isLoadOver) {
					fragmentHotGood.init();
				}
				break;
			}

			fragmentQuan.onStop();
			fragmentHotGood.onStop();

		}
	};

	/** 定义适配器 */
	public class Myadapter extends PagerAdapter {

		/**
		 * The pages are the prebuilt views in this list: instantiateItem adds the view at a
		 * position and returns it as its key, and isViewFromObject matches by identity.
		 */
		private List<View> views;

		public Myadapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * @description 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	private void selectTab(int postion) {
		for (int j = 0; j < topList.size(); j++) {
			if (j == postion) {
				ll_cur.getChildAt(j).setSelected(true);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
			} else {
				ll_cur.getChildAt(j).setSelected(false);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
			}
		}

		// Scrolls first to half the window width per index, then to the offset that centres the
		// tab, itemWidth / 2 + itemLeft - win_width / 2; for a 1080 px window with tab 1 at left
		// 540 and width 540, that is 270 + 540 - 540 = 270.
		hsv_cur.smoothScrollTo(win_width * postion / 2, 0);
		View checkView = ll_cur.getChildAt(postion);
		int itemWidth = checkView.getMeasuredWidth();
		int itemLeft = checkView.getLeft();
		final int targetX = itemWidth / 2 + itemLeft - win_width / 2;
		hsv_cur.smoothScrollTo(targetX, 0);
	}
}
