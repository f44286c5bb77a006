/*
 * Shows three PK ranking lists, daily, weekly and overall, as ViewPager pages under a horizontal
 * tab strip. onCreate builds title and id maps, lays out and selects the tabs, then creates one
 * PkRankViewPageItem per id, whose view backs a page. Only the first item is loaded up front;
 * others load when their page is first selected, and pages already loaded refresh in onRestart.
 * Tab clicks and swipes both update the tab highlight and the pager. The "page" extra picks the
 * starting tab, default "0".
 */
package activity.wordpk;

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

public class PkRankViewPage extends AllActivity {
	/**
	 * Parallel arrays: index i gives page i its tab title and the id handed to its
	 * PkRankViewPageItem.
	 */
	private String[] title = { "日排行", "周排行", "总排行" };
	private String[] titleId = { "0", "1", "2" };
	public ViewPager viewpager;
	private Myadapter pagerAdapter;
	private ArrayList<Map<String, String>> itemNames;// 每个Map包括：title,id
	private ArrayList<PkRankViewPageItem> itemList;
	private ArrayList<View> pagerList;

	private LinearLayout ll_cur;
	private HorizontalScrollView hsv_cur;
	private int win_width;
	public int width;
	/**
	 * Must parse as an int from 0 to 2; it indexes both the tab strip and the pager.
	 */
	private String page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("PK排行榜", 2, 0, R.layout.view_bar_title,
				R.layout.activity_wordpk_pkrank_viewpage);
		page = "0";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("page")) {
				page = bundle.getString("page");
			}
		}
		itemList = new ArrayList<PkRankViewPageItem>();
		itemNames = new ArrayList<>();
		pagerList = new ArrayList<View>();
		getTab();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (viewpager != null) {
			// itemNames and itemList have the same length once initItem has run, so i indexes
			// both.
			for (int i = 0; i < itemNames.size(); i++) {
				PkRankViewPageItem item = itemList.get(i);
				if (item.isLoadOver) {// 只有已经加载的页面才可以刷新
					item.getInfo(true);
				}
			}
		}
	}

	private void getTab() {
		for (int i = 0; i < title.length; i++) {
			Map<String, String> msgMap = new HashMap<>();
			msgMap.put("title", title[i]);
			msgMap.put("id", titleId[i]);
			itemNames.add(msgMap);
		}
		// setTop runs before initItem, so viewpager is null while the tabs are built; the tab
		// click handler reads it only when a tab is tapped.
		initData();
		setTop();
		initItem();
	}

	private void initData() {
		win_width = Tools.getWindowPx(this).widthPixels;
	}

	private void setTop() {
		hsv_cur = (HorizontalScrollView) findViewById(R.id.hsv_cur);
		ll_cur = (LinearLayout) findViewById(R.id.ll_cur);
		ll_cur.removeAllViews();
		AdapterSimple adapter = new AdapterSimple(hsv_cur, itemNames,
				R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "title" }, new int[] { R.id.hsv_cur_tv });
		SetDataView.ClickFunc[] expertClick = new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {

			@Override
			public void click(int index, View v) {
				// The loop leaves every tab's indicator hidden, including the chosen one; the call
				// after setCurrentItem shows it again.
				for (int i = 0; i < itemNames.size(); i++) {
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
				// Changing the page also fires onPageSelected, which runs selectTab and loads the
				// page if needed.
				viewpager.setCurrentItem(index);
				ll_cur.getChildAt(index).findViewById(R.id.cur_tab_bg_select)
						.setVisibility(View.VISIBLE);
			}
		} };
		SetDataView.horizontalView(hsv_cur, adapter, null, expertClick);

		for (int i = 0; i < itemNames.size(); i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// 等分，超过4个时按3.5个的宽度划分
			lp.width = (int) (win_width / (itemNames.size() > 4 ? 3.5
					: itemNames.size()));
		}
		// Marks the starting tab before the pager exists.
		ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_cur.getChildAt(Integer.valueOf(page))
				.findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
	}

	private void initItem() {
		viewpager = (ViewPager) findViewById(R.id.vp_cur);
		for (int i = 0; i < itemNames.size(); i++) {
			PkRankViewPageItem item = new PkRankViewPageItem(this,
					itemNames.get(i).get("id"));
			itemList.add(item);
			View itemView = item.onCreate();
			// Only page 0 loads here; any other page relies on onPageSelected to call init.
			if (i == 0) {
				item.init();
			}
			pagerList.add(itemView);
		}
		pagerAdapter = new PkRankViewPage.Myadapter(pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		int pageInt = Integer.valueOf(page);
		viewpager.setCurrentItem(pageInt);
		pagerAdapter.notifyDataSetChanged();
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int postion) {
			selectTab(postion);
			PkRankViewPageItem item = itemList.get(postion);
			if (!item.isLoadOver) {
				item.init();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void selectTab(int postion) {
		for (int j = 0; j < itemNames.size(); j++) {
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
		// The second scroll replaces the first and centres the chosen tab: width 360, left 720 and
		// screen 1080 give 180 + 720 - 540 = 360.
		hsv_cur.smoothScrollTo(win_width * postion / 2, 0);
		View checkView = ll_cur.getChildAt(postion);
		int checkWidth = checkView.getMeasuredWidth();
		int checkLeft = checkView.getLeft();
		int scrollX = checkWidth / 2 + checkLeft - win_width / 2;
		hsv_cur.smoothScrollTo(scrollX, 0);
	}

	/**
	 * Serves a fixed list of prebuilt page views; instantiateItem returns the view itself, so
	 * isViewFromObject compares by identity.
	 */
	public class Myadapter extends PagerAdapter {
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
			// The removed view stays in the list and is added back by instantiateItem when the
			// page returns.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

	}
}
