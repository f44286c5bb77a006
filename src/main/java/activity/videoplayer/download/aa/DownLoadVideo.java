/*
 * Hosts a two-page ViewPager under a two-tab strip. Page 0 is a DownLoadFinish view and page 1 is
 * a DownLoadingActivity view; both are built once in init and handed to Myadapter. Tab taps and
 * swipes stay in step: a tab click sets the pager's page, and pageListener highlights the matching
 * tab through selectTab and calls init on the object behind that page. The static page string
 * picks the starting tab and page. onDestroy forwards to the downloading page and tolerates its
 * receiver already being unregistered.
 */
package activity.videoplayer.download.aa;

import activity.videoplayer.download.view.DownLoadFinish;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.adapter.AdapterSimple;
import core.container.AllActivity;
import core.module.SetDataView;
import core.module.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadVideo extends AllActivity {
	private DownLoadingActivity downLoading;
	public DownLoadFinish finishedView;
	private Myadapter pagerAdapter;
	public ViewPager viewpager;
	private ArrayList<View> pagerList = new ArrayList<View>();
	/**
	 * Tab labels in page order. initData copies them into topList under the key name, which
	 * AdapterSimple binds to hsv_cur_tv.
	 */
	public String[] names = { "已下载", "正在下载" };// 顶部标签数据实体
	private int win_width;
	private ArrayList<Map<String, String>> topList;
	private Map<String, String> topMap;
	private LinearLayout ll_cur;
	private HorizontalScrollView hsv_cur;
	@SuppressWarnings("unused")
	private TextView hsv_cur_tv;
	@SuppressWarnings("unused")
	private int buffertype;
	public static final int TYPE_FINISHED = 1;
	public static final int TYPE_DOWNLOADING = 2;
	public static int width;
	/**
	 * Integer.valueOf parses this to choose the initial tab and page, so it must be the text of 0
	 * or 1 for the getChildAt lookups in setTop to find a tab.
	 */
	public static String page = "0";
	public static String DOWNLOADED = "downloaded";
	public static String FULLSIZE = "fullsize";
	public static List<String> deletelist = new ArrayList<String>();
	public static List<String> successdeletelist = new ArrayList<String>();

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity("我的下载", 2, R.color.app_common_titlebar, R.layout.view_bar_title,
				R.layout.download_v);
		progressBar.setVisibility(View.GONE);

		// initData must come before setTop, which reads topList and win_width; both come before
		// init, whose setCurrentItem selects the starting tab.
		initData();
		setTop();
		init();
		buffertype = 2;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		viewpager = (ViewPager) findViewById(R.id.vp_cur);
		finishedView = new DownLoadFinish(this);
		finishedView.onCreate();
		// onCreate must run before onCreateView. The pages are added as 0 then 1 to match names
		// and the tab indexes that pageListener switches on.
		View fragmentQuanvView = finishedView.onCreateView();
		pagerList.add(fragmentQuanvView);
		downLoading = new DownLoadingActivity(this);
		View fragmentHotGoodvView = downLoading.onCreateView();
		pagerList.add(fragmentHotGoodvView);
		// VIEWPAGER加载适配器
		pagerAdapter = new Myadapter(pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		viewpager.setCurrentItem(Integer.valueOf(page));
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
		hsv_cur_tv = (TextView) findViewById(R.id.hsv_cur_tv);

		ll_cur = (LinearLayout) findViewById(R.id.ll_cur);
		ll_cur.removeAllViews();
		AdapterSimple adapter = new AdapterSimple(hsv_cur, topList,
				R.layout.activity_common_curricu_item_down,
				new String[] { "name" }, new int[] { R.id.hsv_cur_tv });
		// 顶部横轴点击事件方法堆,设置tab点击事件
		SetDataView.ClickFunc[] expertClick = new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
			// The loop ends with every tab except index deselected and every highlight hidden.
			// After the pager moves, only the clicked tab's highlight is shown. setCurrentItem
			// also fires onPageSelected when the page actually changes.
			@Override
			public void click(int index, View v) {
				for (int i = 0; i < topList.size(); i++) {
					if (i == index) {
						ll_cur.getChildAt(i).setSelected(true);
						ll_cur.getChildAt(i)
								.findViewById(R.id.cur_tab_bg_select)
								.setVisibility(View.VISIBLE);

					} else {
						ll_cur.getChildAt(i).setSelected(false);
					}
					ll_cur.getChildAt(i)
							.findViewById(R.id.cur_tab_bg_select)
							.setVisibility(View.GONE);
				}
				// 界面滚动
				viewpager.setCurrentItem(index);

				ll_cur.getChildAt(index)
						.findViewById(R.id.cur_tab_bg_select).setVisibility(
								View.VISIBLE);
			}
		} };
		// 顶部横轴设置属性，包括adapter、点击事件方法堆、点击背景集合
		SetDataView.horizontalView(hsv_cur, adapter, null, expertClick);

		for (int i = 0; i < 2; i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();

			// Each tab gets half the window width, for example 540 of 1080 pixels, so the two tabs
			// fill the strip.
			lp.width = win_width / 2;

		}

		ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_cur.getChildAt(Integer.valueOf(page))
				.findViewById(R.id.cur_tab_bg_select).setVisibility(
						View.VISIBLE);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		// 定义滑动到某页时需要做的操作
		@Override
		public void onPageSelected(int arg0) {
			// Runs for both swipes and tab clicks, then calls init on the object behind the newly
			// shown page.
			selectTab(arg0);
			switch (arg0) {
			case 0:
				finishedView.init();
				break;
			case 1:
				downLoading.init();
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

	/** 设置标签的选中及其它标签的未选中 */
	private void selectTab(int postion) {
		for (int j = 0; j < topList.size(); j++) {
			if (j == postion) {
				ll_cur.getChildAt(j).setSelected(true);
				ll_cur.getChildAt(j)
						.findViewById(R.id.cur_tab_bg_select).setVisibility(
								View.VISIBLE);
			} else {
				ll_cur.getChildAt(j).setSelected(false);
				ll_cur.getChildAt(j)
						.findViewById(R.id.cur_tab_bg_select).setVisibility(
								View.GONE);
			}
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("下载", names[postion]);
		hsv_cur.smoothScrollTo(win_width * postion / 2, 0);

		// The final scroll centres the selected tab. With win_width 1080 and tab 1 measured at
		// width 540 and left 540, the centre is 810 and startX is 810 - 540 = 270. Tab 0 gives
		// -270, which HorizontalScrollView clamps to 0.
		View checkView = ll_cur.getChildAt(postion);
		int checkWidth = checkView.getMeasuredWidth();
		int checkLeft = checkView.getLeft();
		int checkCenter = checkWidth / 2 + checkLeft;
		int overflowWidth = win_width;
		int startX = checkCenter - overflowWidth / 2;
		hsv_cur.smoothScrollTo(startX, 0);
	}

	public class Myadapter extends PagerAdapter {

		private List<View> views;

		public Myadapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Pages are keyed by the View itself: instantiateItem attaches and returns the list's
		 * view, and this check compares by identity. destroyItem only detaches the view, so it is
		 * re-added unchanged later.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// downLoading.onDestroy may throw IllegalArgumentException when its receiver is not
		// registered. Only that case, recognised by its message, is swallowed, and any other is
		// rethrown.
		try {
			downLoading.onDestroy();
		} catch (IllegalArgumentException e) {
			if (!e.getMessage().contains("Receiver not registered")) {
				throw e;
			}
		}
	}
}
