/*
 * Shows a tabbed pager of morning-reading categories fetched from the server. onCreate reads an
 * optional start tab from the intent and calls getTab, whose callback fills itemNames and then
 * runs initData, setTop and initItem in that order: tab widths need win_width, and page changes
 * call selectTab, which needs the tab strip built. Each category becomes a
 * MorningReadTabViewPagerItem whose view is one pager page. Indices in itemNames, itemList,
 * pagerList and ll_cur's children line up one to one.
 */
package activity.read1;

import activity.read1.viewone.MorningReadTabViewPagerItem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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

public class MorningReadTabViewPager extends AllActivity{
	//------------------bar--------------------

	private HorizontalScrollView hsv_cur;
	private LinearLayout ll_cur;
	public ViewPager viewpager;
	public int width;
	private int win_width;
	private ArrayList<View> pagerList = new ArrayList<View>();
	private Myadapter pagerAdapter;
	/**
	 * Requested start tab as a string; once getTab has validated it, setTop and initItem parse it
	 * without further checks.
	 */
	public String page = "0";
	
	//------------------pager-----------------------
	private ArrayList<Map<String, String>> itemNames ;//名字
	private ArrayList<MorningReadTabViewPagerItem> itemList;
	/** 
	 * 初始化 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initActivity("晨读专辑",2,0, R.layout.view_bar_title, R.layout.activity_read1_morningreadtabviewpager);
		
		
		page = "0";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String pp = bundle.getString("page");
			// A missing, empty or literal "null" extra keeps "0". Any other value falls back to "0"
			// once the tabs load, unless it parses as an int below the tab count.
			if (!"".equals(pp) && pp != null && !"null".equals(pp)) {
				page = pp;
			}
		}

		itemList=new ArrayList<MorningReadTabViewPagerItem>();
		itemNames = new ArrayList<Map<String, String>>();

		ImageView genDuClick = (ImageView) findViewById(R.id.share_iv);
		genDuClick.setImageResource(R.drawable.myreply);
		genDuClick.setVisibility(View.VISIBLE);
		// Opens the reply list at tab index 2; MyReplyAll falls back to tab 0 if it has fewer than
		// three tabs.
		genDuClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击事件
				Intent intent = new Intent(MorningReadTabViewPager.this, MyReplyAll.class);
				intent.putExtra("page","2");
				startActivity(intent);
			}
		});

		getTab();
	}
	private void getTab(){
		ReqInternet.doPost("https://api.readapp.example/nce4talk/cate1","",new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 marks a successful request; otherwise returnObj's text is shown
				// as a toast and nothing is built.
				if (flag > 1) {
					ArrayList<Map<String, String>> tabList=StringManager.getListMapByJson(returnObj);
					if(tabList.size()>0){
						Map<String, String> map = tabList.get(0);
						String code = map.get("code");
						// The reply is a list whose first map carries code and msg; msg is itself
						// a JSON list, one map per tab, each read for title and cate_id.
						if ("200".equals(code)) {
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList=StringManager.getListMapByJson(msg);
							// An empty category list leaves the screen with no tabs and no pages.
							if(msgList.size()>0){
								for (int i = 0; i < msgList.size(); i++) {
									Map<String, String> msgMap=msgList.get(i);
									itemNames.add(msgMap);
								}//for
								// Example: with 3 tabs, "2" stays, while "5", "-1" or "abc" all
								// become "0".
								try {
									int p = Integer.parseInt(page);
									if (p < 0 || p >= itemNames.size()) {
										page = "0";
									}
								} catch (NumberFormatException e) {
									page = "0";
								}
								initData();
								setTop();
								initItem();
							}//if
						}//if
					}//if
				} else {
					Tools.showToast(MorningReadTabViewPager.this,returnObj.toString());
				}
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/** 
	 * 初始化数据 
	 */
	private void initItem() {
		//初始化item
		
		viewpager = (ViewPager)findViewById(R.id.vp_cur);
		for (int i = 0; i < itemNames.size(); i++) {
			// Each page is keyed by its category's cate_id; the item's view is created now but its
			// data load is deferred.
			MorningReadTabViewPagerItem item = new MorningReadTabViewPagerItem(this,itemNames.get(i).get("cate_id"));
			itemList.add(item);
			View itemView = item.onCreate();
			// Only the first page loads immediately; the others load in onPageSelected while their
			// isLoadOver is false.
			if (i == 0) {
				item.init();
			}
			pagerList.add(itemView); 
		}

		pagerAdapter = new Myadapter(pagerList);  
		viewpager.setAdapter(pagerAdapter);
		// The listener indexes itemList by position, so it is attached only after the loop has
		// filled that list.
		viewpager.setOnPageChangeListener(pageListener);
		// page was checked against the tab count in getTab.
		int pageInt = Integer.valueOf(page);
		viewpager.setCurrentItem(pageInt);// 切换到page指定的页面
		pagerAdapter.notifyDataSetChanged();
	}

	/** 
	 * item数据源
	 */
	private void init(){	
		// Rebuilds the adapter over the existing pagerList and jumps to page again; it creates no
		// new page views.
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
		// Binds each tab map's title into one tab view inside ll_cur, in itemNames order.
		AdapterSimple adapter = new AdapterSimple(hsv_cur, itemNames, R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "title" },new int[] {R.id.hsv_cur_tv });
		SetDataView.ClickFunc[] expertClick = new SetDataView.ClickFunc[] {
				new SetDataView.ClickFunc() {
					@Override
					public void click(int index, View v) {
						// Clears every tab's selection and hides every marker, the tapped one
						// included; the line after setCurrentItem shows the tapped tab's marker
						// again.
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
			// Up to four tabs split the screen width evenly; with more, 3.5 tabs fit per screen
			// and the strip scrolls. Example: 1080 px with 3 tabs gives 360 each, with 6 tabs 1080
			// / 3.5 = 308.
			lp.width = (int) (win_width / (itemNames.size() > 4 ? 3.5 : itemNames.size()));
		}
		// Marks the start tab; page was already checked against the tab count, so this child
		// exists.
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
		// This scroll is replaced at once by the centring scroll computed below.
		hsv_cur.smoothScrollTo(win_width*postion/2, 0);
		 //移动距离通过计算
		View checkView = ll_cur.getChildAt(postion);
		int viewWidth = checkView.getMeasuredWidth();
		int viewLeft = checkView.getLeft();
		// Puts the tab's centre at the screen's centre. Example: a 308 px tab at left 616 on a
		// 1080 px screen gives 154 + 616 - 540 = 230.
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
			// A page whose item has not finished its first load is initialised when it is shown.
			MorningReadTabViewPagerItem item = itemList.get(postion);
			if(!item.isLoadOver){
				item.init();
			}	       
		}
	};
	/**  
	 * viewpager适配器 
	 */
	public class Myadapter extends PagerAdapter {
		/**
		 * Page views are built up front and kept in this list, so destroyItem only detaches a view
		 * and instantiateItem re-adds the same instance.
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
			// Identity works because instantiateItem returns the page view itself as its key.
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
