/*
 * Hosts the four course pages in a ViewPager under a row of equal-width tabs. onCreate reads the
 * optional page extra, builds every page view, then selects and loads the starting page, and
 * finally builds the tabs and highlights the same index. Tab taps and swipes both reach
 * onPageSelected, which highlights the tab and calls loadPage, so each page fetches its data only
 * on its first visit.
 */
package activity.common;

import activity.curriculum.FreeLesson;
import activity.curriculum.LiveLesson;
import activity.curriculum.VideoLesson;
import activity.curriculum.CourseLesson;
import activity.read.adapter.ReadChartVpAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import com.umeng.analytics.MobclickAgent;

import core.adapter.AdapterSimple;
import core.container.AllActivity;
import core.module.MobStringId;
import core.module.SetDataView;
import core.module.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 课程页（主页第 2 个标签）：顶部标签切换各页，0 直播课（LiveLesson），1 新概念课程（CourseLesson），2 视频课（VideoLesson），3 免费课（FreeLesson）。
 * 推送以 extra page（"0" 或 "1"）打开指定页；每页第一次显示时才加载
 */
public class MainCurriculum extends AllActivity {

	private HorizontalScrollView hsv_cur;
	private LinearLayout ll_cur;
	private ViewPager viewpager;
	private ArrayList<View> pagerList = new ArrayList<View>();
	private ArrayList<Map<String, String>> topList;
	private int win_width;

	private LiveLesson liveLesson;
	private CourseLesson courseLesson;
	private VideoLesson videoLesson;
	private FreeLesson freeLesson;

	/**
	 * Starting page index kept as text. init, loadPage and setTop all parse it with
	 * Integer.valueOf, so a non-numeric extra throws inside onCreate.
	 */
	private String page = "0";
	public String[] names = new String[] { "直播课", "新概念", "视频课", "免费课" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.allTab.put("MainCurriculum", this);
		setContentView(R.layout.activity_my_mygoldrecordquerylist);
		setCommonStyle();
		if (getIntent().getStringExtra("page") != null) {
			page = getIntent().getStringExtra("page");
		}
		// initData has to run before setTop, which reads topList and win_width. init needs only
		// page.
		init();
		initData();
		setTop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume, so Main.mainActivity points at this activity while it is
		// shown.
		Main.mainActivity = this;
		MobclickAgent.onEvent(this, MobStringId.main_curr_id);
	}

	private void init() {
		viewpager = (ViewPager) findViewById(R.id.vp_cur);

		// Each helper only inflates its view here, and loading waits for loadPage.
		// VideoLesson.onCreate is not called, so its onCreateView does not run init.
		liveLesson = new LiveLesson(this);
		pagerList.add(liveLesson.onCreateView());
		courseLesson = new CourseLesson(this);
		pagerList.add(courseLesson.onCreateView());
		videoLesson = new VideoLesson(this);
		pagerList.add(videoLesson.onCreateView());
		freeLesson = new FreeLesson(this);
		pagerList.add(freeLesson.onCreateView());

		viewpager.setAdapter(new ReadChartVpAdapter(pagerList));
		viewpager.setCurrentItem(Integer.valueOf(page));
		// 标签在 setTop 中才建好，监听在选中初始页之后再设
		viewpager.setOnPageChangeListener(pageListener);
		// The initial item is set before the listener is attached, so no onPageSelected fires for
		// it and the starting page has to be loaded directly.
		loadPage(Integer.valueOf(page));
	}

	private void initData() {
		win_width = Tools.getWindowPx(this).widthPixels;
		topList = new ArrayList<Map<String, String>>();
		// One map per tab under the key "name", which the adapter in setTop binds to hsv_cur_tv.
		for (int i = 0; i < names.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", names[i]);
			topList.add(map);
		}
	}

	private void setTop() {
		hsv_cur = (HorizontalScrollView) findViewById(R.id.hsv_cur);
		ll_cur = (LinearLayout) findViewById(R.id.ll_cur);
		ll_cur.removeAllViews();
		AdapterSimple adapter = new AdapterSimple(hsv_cur, topList,
				R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "name" }, new int[] { R.id.hsv_cur_tv });
		SetDataView.ClickFunc[] click = { new SetDataView.ClickFunc() {
			@Override
			public void click(int index, View v) {
				// Moving the pager fires onPageSelected, which highlights this tab and loads its
				// page.
				viewpager.setCurrentItem(index);
			}
		} };
		SetDataView.horizontalView(hsv_cur, adapter, null, click);
		for (int i = 0; i < topList.size(); i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			// This assumes horizontalView added one child per topList entry. Integer division
			// drops the remainder, so a 1080 px screen gives each of the four tabs 270 px.
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// 各标签平分屏幕宽度
			lp.width = win_width / topList.size();
		}
		selectTab(Integer.valueOf(page));
	}

	private void selectTab(int position) {
		for (int i = 0; i < topList.size(); i++) {
			// Only the child at position is selected and shows its cur_tab_bg_select marker. An
			// index outside 0–3 leaves every tab unselected.
			ll_cur.getChildAt(i).setSelected(i == position);
			ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select)
					.setVisibility(i == position ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 每页第一次显示时初始化并加载
	 */
	private void loadPage(int position) {
		switch (position) {
		case 0:
			MobclickAgent.onEvent(this, MobStringId.maincurriculum_live_tab_id);
			// CourseLesson.init sets loadOver at its start, so later visits skip it. A failed load
			// is retried from its own failure view.
			if (!liveLesson.loadOver) {
				liveLesson.init();
			}
			break;
		case 1:
			MobclickAgent.onEvent(this, MobStringId.maincurriculum_nce_tab_id);
			if (!courseLesson.loadOver) {
				courseLesson.init();
			}
			break;
		case 2:
			// VideoLesson sets LoadOver in initLd, which its init calls before the first request.
			if (!videoLesson.LoadOver) {
				videoLesson.init();
			}
			break;
		case 3:
			if (!freeLesson.LoadOver) {
				freeLesson.init();
			}
			break;
		}
	}

	/**
	 * Field initializers run when the activity is constructed, so pageListener already exists when
	 * init attaches it during onCreate.
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			loadPage(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onBackPressed() {
		// 作为主页标签时交给 Main 处理退出；由推送单独打开时直接关闭
		if (getParent() == null) {
			finish();
		} else {
			Main.doExit(this, true);
		}
	}
}
