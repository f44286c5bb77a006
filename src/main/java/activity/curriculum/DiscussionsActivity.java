/*
 * Builds a three-tab discussion screen: a scrollable strip of tab headers above a ViewPager with
 * one ViewPageItem page per tab, each given its tab id and the class id from the launching intent.
 * onCreate reads the extras, then getTab fills itemNames, measures the screen, builds the header
 * strip and creates the pages. itemNames, itemList, pagerList and the children of ll_cur stay
 * index-aligned, so one tab index picks the matching header, page view and ViewPageItem. Only the
 * first page loads at creation; the others load on first selection, and activity results refresh
 * pages in place.
 */
package activity.curriculum;

import activity.curriculum.discussions.ViewPageItem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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

/** 话题讨论 */
public class DiscussionsActivity extends AllActivity implements View.OnClickListener  {
	/**
	 * Starting tab index kept as a string; setTop and initItem parse it with Integer.valueOf, so
	 * it must be a digit string naming one of the three tabs.
	 */
	private String page = "0";
	/**
	 * TITLE and TITLEID are parallel arrays, and getTab reads the first three entries of each.
	 */
	private String[] TITLE = {"全部话题", "我的话题", "班级活动"};
	private String[] TITLEID = {"0", "1", "2"};
	private String clazz_id;
	public int width;
	/**
	 * 左右滑动的滑动控件
	 */
	public ViewPager viewpager;
	private ArrayList<Map<String,String>> itemNames;
	private ArrayList<ViewPageItem> itemList;
	private ArrayList<View> pagerList;
	private MyAdapter pagerAdapter;
	private LinearLayout ll_cur;
	private HorizontalScrollView hsv_cur;
	private int win_width;
	private ImageView share_iv;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initActivity("话题讨论", 2, 0, R.layout.view_bar_title, R.layout.activity_discussions);
		initView();
		Bundle bundle = getIntent().getExtras();
		// Without the extra, clazz_id stays null and is passed as null to every page and to
		// InitiateTopicActivity.
		if (bundle != null && bundle.containsKey("clazz_id")) {
			clazz_id = bundle.getString("clazz_id");
		}
		itemList = new ArrayList<ViewPageItem>();
		itemNames = new ArrayList<Map<String,String>>();
		pagerList = new ArrayList<View>();
		getTab();
	}
	
	private void initView() {
		share_iv = (ImageView) findViewById(R.id.share_iv);
		share_iv.setVisibility(View.VISIBLE);
		share_iv.setImageResource(R.drawable.answer_questions);
		share_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, InitiateTopicActivity.class);
		intent.putExtra("clazz_id", clazz_id);
		// The request code 0X29A must match the check in onActivityResult.
		startActivityForResult(intent, 0X29A);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On result 1, each page whose isLoadOver is set is refreshed through setSelect; unloaded
		// pages are skipped because they load on first selection. The loop counts itemNames but
		// indexes itemList, which initItem keeps the same size.
		if(requestCode == 0X29A && resultCode == 1) {
			if(null != viewpager) {
			for (int i = 0; i < itemNames.size(); i++) {
				ViewPageItem item = itemList.get(i);
				if(item.isLoadOver) {
					item.setSelect();
				}
			}
			}
		} else if(requestCode == 170 && resultCode == 2) {
			// For request 170 with result 2, the returned counts update only the page now shown.
			String praise_dowm_sum = data.getStringExtra("praise_dowm_sum");
			String reply_sum = data.getStringExtra("reply_sum");
			itemList.get(viewpager.getCurrentItem()).refreshPart(praise_dowm_sum, reply_sum);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void getTab() {
		for (int i = 0; i < 3; i++) {
			Map<String, String> msgMap = new HashMap<String, String>();
			msgMap.put("title", TITLE[i]);
			msgMap.put("id", TITLEID[i]);
			itemNames.add(msgMap);
		}
		// Order matters: initData sets win_width before setTop sizes the headers, and setTop fills
		// ll_cur before initItem attaches the page listener, whose selectTab reads ll_cur and
		// win_width.
		initData();
		setTop();
		initItem();
	}
	
	private void initData() {
		DisplayMetrics dm = Tools.getWindowPx(DiscussionsActivity.this);
		win_width = dm.widthPixels;
	}

	@SuppressWarnings("deprecation")
	private void setTop() {
		hsv_cur = (HorizontalScrollView) findViewById(R.id.hsv_cur);
		ll_cur = (LinearLayout) findViewById(R.id.ll_cur);
		ll_cur.removeAllViews();
		AdapterSimple adapter = new AdapterSimple(hsv_cur,
				itemNames,
				R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "title" }, new int[] { R.id.hsv_cur_tv });
		// Marks the tapped header as selected, hides every indicator, then shows the tapped one.
		// Moving the pager also reaches onPageSelected.
		SetDataView.ClickFunc[] expertClick = new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
			@Override
			public void click(final int index, View v) {
				for (int i = 0; i < itemNames.size(); i++) {
					if(i == index) {
						ll_cur.getChildAt(i).setSelected(true);
						ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
					} else {
						ll_cur.getChildAt(i).setSelected(false);
					}
					ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
				}
				viewpager.setCurrentItem(index);
				ll_cur.getChildAt(index).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
			}
		} };
		SetDataView.horizontalView(hsv_cur, adapter, null, expertClick);
		for (int i = 0; i < itemNames.size(); i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// With three tabs, each header gets the full width divided by three, e.g. 1080 px
			// gives 360. With more than four tabs, each gets width / 3.5, so part of a fourth
			// header shows.
			lp.width = (int) (win_width / (itemNames.size() > 4 ? 3.5 : itemNames.size()));
		}
		
		ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_cur.getChildAt(Integer.valueOf(page)).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
	}
	
	private void initItem() {
		viewpager = (ViewPager) findViewById(R.id.vp_cur);
		for (int i = 0; i < itemNames.size(); i++) {
			ViewPageItem item = new ViewPageItem(DiscussionsActivity.this, itemNames.get(i).get("id"), clazz_id);
			itemList.add(item);
			View itemView = item.onCreate();
			// Only page 0 is initialized here; the other pages wait for onPageSelected.
			if (i == 0) {
				item.init();
			}
			pagerList.add(itemView);
		}
		pagerAdapter = new MyAdapter(pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		int eId = Integer.valueOf(page);
		viewpager.setCurrentItem(eId);
		pagerAdapter.notifyDataSetChanged();
	}
	
	private void selectTab(int postion) {
		for (int j = 0; j < itemNames.size(); j++) {
			if(j == postion) {
				ll_cur.getChildAt(j).setSelected(true);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
			} else {
				ll_cur.getChildAt(j).setSelected(false);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
			}
		}
		hsv_cur.smoothScrollTo(win_width * postion / 2, 0);
		View checkView = ll_cur.getChildAt(postion);
		int left = checkView.getLeft();// 获得选中的view最左边的位置
		int widht = checkView.getMeasuredWidth();// 获得选中view的长度
		// Scrolls so the chosen header is centered. For example, with a 1080 px screen and index 2
		// at left 720 and width 360, x = 900 - 540 = 360, which the scroll view clamps to its
		// range.
		int x = (left + widht / 2) - (win_width / 2);
		hsv_cur.smoothScrollTo(x, 0);
	}
	
	/**
	 * Keeps the header strip in step with swipes and calls init once per page, while isLoadOver is
	 * still false.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			ViewPageItem item = itemList.get(position);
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

	/**
	 * Serves a fixed list of prebuilt views. Each view is its own key, so isViewFromObject
	 * compares identity, and destroyItem only detaches the view, which stays in the list for
	 * reuse.
	 */
	public class MyAdapter extends PagerAdapter {
		private List<View> views;
		public MyAdapter(List<View> views) {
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
			container.removeView(views.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
}
