/*
 * Shows two tabbed rule pages, a participation page and a level page, in a ViewPager topped by a
 * horizontal strip of tab views. onCreate reads an optional "page" extra, builds the tab labels,
 * inflates the tabs and then builds both page views, opening the pager at that index. Tab clicks
 * and page swipes both mark the tab at the same index as selected. The level page is given the
 * shared handler, and a LOGIN message sets a flag that makes onResume re-run the level page's init
 * once user info is present.
 */
package activity.read1;

import activity.read1.Adapter.ReadRuleVpAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.evvivel.nce.R;

import core.adapter.AdapterSimple;
import core.container.AllActivity;
import core.module.LoginManager;
import core.module.SetDataView;
import core.module.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadRule extends AllActivity {

	private HorizontalScrollView hsv_tab_chart;;// 顶部菜单
	private ViewPager vp_chart;
	private LinearLayout ll_chart;
	private List<Map<String, String>> topList;
	private Map<String, String> topMap;
	private int win_width;
	private String[] name = { "参与说明", "等级说明" };
    ReadActRule readActRule;//参与说明
	ReadLevel readLevel;//等级说明
	public static final int PROGRESSBARGONE = 1;
	public static final int LOGIN = 2;
	/**
	 * Parsed with Integer.valueOf as both a tab index and a pager index, so it must hold "0" or
	 * "1"; for example, "1" opens the level page.
	 */
	public String page = "0";
	private boolean isLogin = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-inits only when user info is non-empty and a LOGIN message has arrived; clearing the
		// flag limits this to one re-init per message.
		if(LoginManager.userInfo.size() != 0) {
			if (isLogin) {
				readLevel.init();
				isLogin = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("每日晨读活动规则", 3, 0, R.layout.view_bar_title,
				R.layout.activity_read_rule);
		progressBar.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("page")) {
				page = bundle.getString("page");
			}
		}

		initView();
		initTopName();
		setTop();
		initVpView();
	}

	private void initView() {
		vp_chart = (ViewPager) findViewById(R.id.vp_chart);
		hsv_tab_chart = (HorizontalScrollView) findViewById(R.id.hsv_tab_chart);
		ll_chart = (LinearLayout) findViewById(R.id.ll_chart);
	}

	private void initTopName() {
		topList = new ArrayList<Map<String, String>>();
		for(int i = 0; i < name.length; i++){
			topMap = new HashMap<String, String>();
			topMap.put("name", name[i]);
			topList.add(topMap);
		}
	}

	private void setTop() {
		win_width = Tools.getWindowPx(ReadRule.this).widthPixels;
		ll_chart.removeAllViews();// 清空布局
		// 适配每个layout
		AdapterSimple adapterTop = new AdapterSimple(hsv_tab_chart, topList,
				R.layout.activity_my_mygoldrecordquerylist_tab_item, new String[] { "name" },
				new int[] { R.id.hsv_cur_tv });

		SetDataView.ClickFunc[] expertClick = new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
			// 覆写click事件
			public void click(int index, View v) {
				// Visits every tab, selecting and highlighting only the clicked index and hiding
				// the highlight on the others, then moves the pager to the same index.
				for (int i = 0; i < topList.size(); i++) {
					if (i == index) {
						ll_chart.getChildAt(i).setSelected(true);
						ll_chart.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
					} else {
						ll_chart.getChildAt(i).setSelected(false);
						ll_chart.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
					}
				}
				vp_chart.setCurrentItem(index);
				ll_chart.getChildAt(index).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
			}
		} };

		SetDataView.horizontalView(hsv_tab_chart, adapterTop, null,
				expertClick);

		// 设置每个tab最大宽度
		for(int i = 0; i < name.length; i++){
			RelativeLayout layout = (RelativeLayout) ll_chart.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// Splits the window width evenly across the tabs; for example, 1080 px across two
			// names gives 540 px each, applied by changing the existing params object.
			lp.width = win_width / name.length;
		}
		//设置page对应的tab默认选中
		ll_chart.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_chart.getChildAt(Integer.valueOf(page)).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);

	}

	private ArrayList<View> pagerList = new ArrayList<View>();

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case PROGRESSBARGONE:
					progressBar.setVisibility(View.GONE);
					break;
				case LOGIN:
					isLogin = true;

			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	/**
	 * 初始化多个fragment和viewpager
	 */
	private void initVpView() {
		//初始化参与说明
		readActRule = new ReadActRule(this);
		// The rule page gets onCreate before its view is built, while the level page's view is
		// built with the handler so it can post PROGRESSBARGONE or LOGIN.
		readActRule.onCreate();
		View fragmentRule = readActRule.onCreateView();
		pagerList.add(fragmentRule);

		//初始化等级说明
		readLevel = new ReadLevel(this);
		View fragmentLevel = readLevel.onCreateView(handler);
		pagerList.add(fragmentLevel);
		// Page order must match the order of the name array, because tab index i and pager item i
		// are treated as the same page.
		ReadRuleVpAdapter vpAdapter = new ReadRuleVpAdapter(pagerList);
		vp_chart.setAdapter(vpAdapter);
		vp_chart.setOnPageChangeListener(pageListtener);
		// Opening the starting page only after the adapter is set means the requested index
		// exists.
		vp_chart.setCurrentItem(Integer.valueOf(page));
		vpAdapter.notifyDataSetChanged();
	}

	/**
	 * viewpager切换事件
	 */
	public ViewPager.OnPageChangeListener pageListtener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			selectTab(arg0);
			switch (arg0){
				case 0 :
					if(!readActRule.LoadOver){
						progressBar.setVisibility(View.GONE);
					}
					break;
				case 1:
					// While the level page is not yet loaded, the progress bar shows only when
					// user info exists, and init runs on every selection until LoadOver becomes
					// true.
					if(!readLevel.LoadOver){
						if(LoginManager.userInfo.size() == 0){
							progressBar.setVisibility(View.GONE);
						}else {
							progressBar.setVisibility(View.VISIBLE);
						}
						readLevel.init();
					}
					break;
			}
		}

	};


	/**
	 * Does the same selection work as the tab click loop, for page changes made by swiping.
	 */
	private void selectTab(int postion) {
		for (int j = 0; j < topList.size(); j++) {
			if (j == postion) {
				ll_chart.getChildAt(j).setSelected(true);
				ll_chart.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
			} else {
				ll_chart.getChildAt(j).setSelected(false);
				ll_chart.getChildAt(j).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
			}
		}
	}
}
