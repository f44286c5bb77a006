/*
 * Shows a class's questions in two swipeable pages, all questions and the user's own, with a row
 * of tabs above kept in step with the pager. The intent extras give the class id, the starting
 * page index as a string, and a finished flag that controls the ask button. Each page is an
 * AnswerQuestionsItem that loads lazily: the first page loads at start, and the second loads on
 * its first selection. Any page whose load has finished reloads when the activity restarts. Tab
 * taps set the pager item, and pager changes call selectTab to highlight and centre the tab.
 */
package activity.curriculum;

import activity.curriculum.viewone.AnswerQuestionsItem;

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
import core.module.SetDataView;
import core.module.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerQuestions extends AllActivity {
	private List<Map<String, String>> topList;
	private HorizontalScrollView hsv_cur;
	private ViewPager vp_cur;
	private LinearLayout ll_cur;
	private Myadapter pagerAdapter;

	/**
	 * 屏幕的宽度
	 */
	private int win_width;
	/**
	 * ViewPager中的布局views
	 */
	private List<View> pagerList;
	private String[] names = new String[] { "全部问题", "我的问题" };

	// 课程id
	private String clazz_id;

	private String page;
	private AnswerQuestionsItem allQuestionsItem;
	private AnswerQuestionsItem myQuestionsItem;
	private String isFinish;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("问题答疑", 2, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_answer_questions);

		Bundle bundle = getIntent().getExtras();

		// Defaults to page 0; the value is later parsed with Integer.valueOf and used both as the
		// pager item and as the tab child index, so it must be "0" or "1".
		page = "0";
		if (bundle != null) {
			if (bundle.containsKey("clazz_id"))
				clazz_id = bundle.getString("clazz_id");
			if (bundle.containsKey("page"))
				page = bundle.getString("page");
			if (bundle.containsKey("is_finish"))
				isFinish = bundle.getString("is_finish");
		}
		initView();
		initData();
		// setTop builds the tab views from topList, so it must follow initData; the pager listener
		// set in init later reads these tab children.
		setTop();

		init();
	}

	protected void onRestart() {
		super.onRestart();

		// Reloads pages that have finished loading when the user comes back, for example after
		// posting in AskAnswer; pages not yet loaded wait for their first selection.
		if (allQuestionsItem.isLoadOver) {
			allQuestionsItem.getInfo(true);
		}
		if (myQuestionsItem.isLoadOver) {
			myQuestionsItem.getInfo(true);
		}
	}

	private void initView() {
		hsv_cur = (HorizontalScrollView) findViewById(R.id.hsv_cur);
		vp_cur = (ViewPager) findViewById(R.id.vp_cur);

		ll_cur = (LinearLayout) findViewById(R.id.ll_cur);

		ImageView share = (ImageView) findViewById(R.id.share_iv);
		share.setImageResource(R.drawable.answer_questions); 
		
		// The ask button shows only when is_finish is exactly "0"; a missing extra leaves isFinish
		// null, and the button stays hidden.
		if(isFinish != "" && "0".equals(isFinish)){
			share.setVisibility(View.VISIBLE);
		}else{
			share.setVisibility(View.GONE);
		}
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(AnswerQuestions.this,
						AskAnswer.class);
				intent.putExtra("clazz_id", clazz_id);
				startActivity(intent);
			}
		});

	}

	private void initData() {
		win_width = Tools.getWindowPx(this).widthPixels;

		topList = new ArrayList<Map<String, String>>();

		for (int i = 0; i < names.length; i++) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("name", names[i]);

			topList.add(map);
		}
	}

	private void init() {
		pagerList = new ArrayList<View>();
		allQuestionsItem = new AnswerQuestionsItem(this, clazz_id, 0);
		View allAnswer = allQuestionsItem.onCreatView();
		// Only the all-questions page starts loading here; the second page's init waits for
		// onPageSelected.
		allQuestionsItem.init();
		pagerList.add(allAnswer);

		myQuestionsItem = new AnswerQuestionsItem(this, clazz_id, 1);
		View myAnswer = myQuestionsItem.onCreatView();
		pagerList.add(myAnswer);

		pagerAdapter = new Myadapter(pagerList);
		vp_cur.setAdapter(pagerAdapter);
		vp_cur.setOnPageChangeListener(onPageChangeListener);
		int pageInt = Integer.valueOf(page);
		vp_cur.setCurrentItem(pageInt);
		pagerAdapter.notifyDataSetChanged();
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

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison
			// matches a page to its key.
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

	public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);

			switch (position) {
			case 0:
				// Starts a page's load on selection only while its isLoadOver flag is unset; later
				// selections keep the loaded data.
				if (!allQuestionsItem.isLoadOver) {
					allQuestionsItem.init();
				}
				break;

			case 1:
				if (!myQuestionsItem.isLoadOver) {
					myQuestionsItem.init();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private void setTop() {
		ll_cur.removeAllViews();

		AdapterSimple adapter = new AdapterSimple(hsv_cur, topList,
				R.layout.activity_my_mygoldrecordquerylist_tab_item,
				new String[] { "name" }, new int[] { R.id.hsv_cur_tv });
		// 添加点击
		SetDataView.ClickFunc[] clickFuncs = new SetDataView.ClickFunc[1];
		clickFuncs[0] = new SetDataView.ClickFunc() {
			public void click(int index, View view) {
				// Marks the tapped tab selected and the others unselected, then moves the pager;
				// the highlight is shown again on the tapped tab after the loop.
				for (int i = 0; i < topList.size(); i++) {
					if (i == index) {
						ll_cur.getChildAt(i).setSelected(true);
						ll_cur.getChildAt(i)
								.findViewById(R.id.cur_tab_bg_select)
								.setVisibility(View.VISIBLE);
					} else {
						ll_cur.getChildAt(i).setSelected(false);
					}
					ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select)
							.setVisibility(View.GONE);
				}
				vp_cur.setCurrentItem(index);
				ll_cur.getChildAt(index)
						.findViewById(R.id.cur_tab_bg_select)
						.setVisibility(View.VISIBLE);
			}
		};
		// Fills ll_cur with one child per topList entry and wires the click function; the loop
		// below relies on those children existing.
		SetDataView.horizontalView(hsv_cur, adapter, null, clickFuncs);

		for (int i = 0; i < topList.size(); i++) {
			RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// Splits the screen width evenly, e.g. 1080 px over 2 tabs gives each 540 px; the
			// params object is changed in place.
			lp.width = win_width / topList.size();
		}
		// Highlights the starting tab named by the page extra.
		ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
		ll_cur.getChildAt(Integer.valueOf(page))
				.findViewById(R.id.cur_tab_bg_select)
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
		hsv_cur.smoothScrollTo(win_width * postion / 2, 0);
		View checkView = ll_cur.getChildAt(postion);

		int checkViewWidth = checkView.getMeasuredWidth();

		int checkViewLeft = checkView.getLeft();
		// Centres the selected tab: with a 1080 px screen, tab 1 at left 540 and width 540 gives
		// 270 + 540 - 540 = 270, and the scroll view clamps this to its range; this call sets the
		// final scroll target.
		int offset = checkViewWidth / 2 + checkViewLeft - win_width / 2;
		hsv_cur.smoothScrollTo(offset, 0);

	}

}
