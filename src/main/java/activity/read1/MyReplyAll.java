/*
 * Shows the user's replies in a tabbed pager, one tab per category fetched from the server.
 * onCreate reads an optional start tab and calls getTab, whose callback fills itemNames and then
 * runs initData, setTop and initItem; each category becomes a MyReplyAllItem page. Only the first
 * page loads at once, the rest on first selection. Every item is told to stop when the activity
 * stops or the page changes, and to tear down when the activity is destroyed.
 */
package activity.read1;

import activity.read1.viewone.MyReplyAllItem;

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
import core.module.ReqInternet;
import core.module.SetDataView;
import core.module.StringManager;
import core.module.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyReplyAll extends AllActivity{
	//------------------bar--------------------

	private HorizontalScrollView hsv_cur;
	private LinearLayout ll_cur;
	public ViewPager viewpager;
	public int width;
	private int win_width;
	private ArrayList<View> pagerList = new ArrayList<View>();
	private Myadapter pagerAdapter;
	/**
	 * Start tab index as a string; only an index at or beyond the tab count is reset to "0", and a
	 * non-numeric value makes Integer.valueOf throw in setTop.
	 */
	private String page = "0";
	
	//------------------pager-----------------------
	private ArrayList<Map<String, String>> itemNames ;//名字
	private ArrayList<MyReplyAllItem> itemList;
	/** 
	 * 初始化 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initActivity("我的跟读回复",2,0, R.layout.view_bar_title, R.layout.activity_read1_myreplyall);
		
		page = "0";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String pp = bundle.getString("page");
			// A missing, empty or literal "null" extra keeps "0".
			if (!"".equals(pp) && pp != null && !"null".equals(pp)) {
				page = pp;
			}
		}
		itemList=new ArrayList<MyReplyAllItem>();
		itemNames = new ArrayList<Map<String, String>>();
		
		getTab();
	}
	private void getTab(){
		ReqInternet.doPost("https://api.readapp.example/nce4cast/cates","",new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 means success; otherwise the error text in returnObj is shown as
				// a toast.
				if (flag > 1) {
					ArrayList<Map<String, String>> tabList=StringManager.getListMapByJson(returnObj);
					if(tabList.size()>0){
						Map<String, String> map = tabList.get(0);
						String code = map.get("code");
						// msg holds a JSON list of tab maps, each read for title and cate_id.
						if ("200".equals(code)) {
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList=StringManager.getListMapByJson(msg);
							if(msgList.size()>0){
								for (int i = 0; i < msgList.size(); i++) {
									Map<String, String> msgMap=msgList.get(i);
									itemNames.add(msgMap);
								}//for
								// win_width must be set before setTop sizes the tabs, and setTop
								// must build ll_cur before initItem attaches the listener that
								// calls selectTab.
								initData();
								setTop();
								initItem();
							}//if
						}//if
					}//if
				} else {
					Tools.showToast(MyReplyAll.this,returnObj.toString());
				}
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Passes the stop to every page item, whether or not it has loaded.
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).onStop();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each item gets onDestroy after the activity's own teardown.
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).onDestroy();
		}
	}
	/** 
	 * 初始化数据 
	 */
	private void initItem() {
		//初始化item
		
		viewpager = (ViewPager)findViewById(R.id.vp_cur);
		for (int i = 0; i < itemNames.size(); i++) {
			// The category's cate_id keys each page's data.
			MyReplyAllItem item = new MyReplyAllItem(this,itemNames.get(i).get("cate_id"));
			itemList.add(item);
			View itemView = item.onCreate();
			// Only page 0 loads now; the rest load when first selected.
			if (i == 0) {
				item.init();
			}
			pagerList.add(itemView); 
		}

		pagerAdapter = new Myadapter(pagerList);  
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		int pageInt = Integer.valueOf(page);
		// setTop has already applied this reset; it is repeated so the index given to
		// setCurrentItem is in range. Example: page "2" with two tabs becomes 0.
		if (pageInt >= itemNames.size()) {
			pageInt = 0;
			page = "0";
		}
		viewpager.setCurrentItem(pageInt);// 切换到page指定的页面
		pagerAdapter.notifyDataSetChanged();
	}

	/** 
	 * item数据源
	 */
	private void init(){	
		// Re-creates the adapter on the current pagerList and reselects page without building new
		// views.
		pagerAdapter = new Myadapter(pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		int pageInt = Integer.valueOf(page);
		viewpager.setCurrentItem(pageInt);// 切换到page指定的页面
		pagerAdapter.notifyDataSetChanged();
	}
	/** 
	 * 获取屏幕宽度
	 */
	private void initData() {
		
		win_width = Tools.getWindowPx(this).widthPixels;
	}

	/** 
	 * 设置头部
	 */
	private void setTop() {
		hsv_cur = (HorizontalScrollView) findViewById(R.id.hsv_cur);
		ll_cur = (LinearLayout) findViewById(R.id.ll_cur);
		ll_cur.removeAllViews();
		AdapterSimple adapter = new AdapterSimple(hsv_cur, itemNames, R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "title" },new int[] {R.id.hsv_cur_tv });
		SetDataView.ClickFunc[] expertClick = new SetDataView.ClickFunc[] {
				new SetDataView.ClickFunc() {
					@Override
					public void click(int index, View v) {
						for (int i = 0; i < itemNames.size(); i++) {
							if(i==index){
								ll_cur.getChildAt(i).setSelected(true);
								ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
							}else{
								ll_cur.getChildAt(i).setSelected(false);
							}
							ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
						}
						viewpager.setCurrentItem(index);
						ll_cur.getChildAt(index).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
					}
				},
		};
		SetDataView.horizontalView(hsv_cur, adapter, null, expertClick);
		for (int i = 0; i < itemNames.size(); i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();// 取当前tab的布局参数
			// Four or fewer tabs split the width evenly; more show 3.5 per screen. Example: 720 px
			// with 5 tabs gives 720 / 3.5 = 205 each.
			lp.width = (int) (win_width / (itemNames.size() > 4 ? 3.5 : itemNames.size()));
		}
		// Must run before the two lines below, which would get no child for an index past the last
		// tab.
		if (Integer.valueOf(page) >= itemNames.size()) {
			page = "0";
		}
		ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_cur.getChildAt(Integer.valueOf(page)).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
	}

	
	private void selectTab(int postion) {
		for (int j = 0; j < itemNames.size(); j++) {
			if (j == postion) {
				ll_cur.getChildAt(j).setSelected(true);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
			} else {
				ll_cur.getChildAt(j).setSelected(false);
				ll_cur.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
			}
		}
		hsv_cur.smoothScrollTo(win_width*postion/2, 0);
		 //移动距离通过计算
		View checkView = ll_cur.getChildAt(postion);
		int viewWidth = checkView.getMeasuredWidth();
		int viewLeft = checkView.getLeft();
		// Half the tab's width plus its left edge minus half the screen centres it. Example: a 200
		// px tab at left 400 on a 720 px screen scrolls to 100 + 400 - 360 = 140.
		int scrollX = viewWidth / 2 + viewLeft - win_width / 2;
		hsv_cur.smoothScrollTo(scrollX, 0);
	}
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageSelected(int postion) {
			selectTab(postion);//点击当前页面耍动
			MyReplyAllItem item = itemList.get(postion);
			// Stops every item, including the one just selected, before that one's possible first
			// load.
			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).onStop();
			}
			if(!item.isLoadOver){
				item.init();
			}	       
		}
	};
	/**  
	 * viewpager适配器 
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
			// Pages are their own keys, so comparing by identity is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}
}
