/*
 * Shows the morning-reading ranking screen as two pages, continuous and cumulative, under a tab
 * strip that splits the window width between the tabs. onCreate finds the views, builds the tab
 * labels, builds the tab strip from them and then builds the pager, in that order, because setTop
 * needs both ll_chart and topList. Tab clicks move the pager, and page changes re-mark the tabs
 * through selectTab and call a page's init while its LoadOver flag is false.
 */
package activity.read;

import activity.read.adapter.ReadChartVpAdapter;
import activity.read.view.ReadRankContinuous;
import activity.read.view.ReadRankTotal;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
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

/**
 * 晨读排行榜列表
 *
 */
public class ReadChart extends AllActivity {
    private HorizontalScrollView hsv_tab_chart;
    private LinearLayout ll_chart;
    /**
     * Static start tab index held as a string; this class reads it in setTop and initVpView but
     * never assigns it.
     */
    public static String page = "0";
    private ViewPager vp_chart;
    private TextView tv_rank_chart;
    private TextView tv_username_chart;
    private TextView tv_username_id;
    private TextView tv_time_chart;

    /**
     * Tab labels for continuous and cumulative reading; their count sets both the number of tabs
     * and each tab's width.
     */
    private String[] name = {"连续晨读", "累计晨读"};
    private ArrayList<View> pagerList = new ArrayList<View>();
    /**
     * Page objects for tabs 0 and 1, created in initVpView before the listener that uses them is
     * attached.
     */
    ReadRankContinuous continuous;
    ReadRankTotal total;
    private int win_width;
    private List<Map<String, String>> topList;
    private Map<String, String> topMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("晨读排行榜", 2, 0, R.layout.view_bar_title, R.layout.activity_read_readchart);
        init();
        initTopName();
        setTop();
        reqDate();
        initVpView();
    }

    private void reqDate() {

    }

    private void setTop() {
        win_width = Tools.getWindowPx(ReadChart.this).widthPixels;
        ll_chart.removeAllViews();
        AdapterSimple adapterTop = new AdapterSimple(hsv_tab_chart, topList, R.layout.activity_my_mygoldrecordquerylist_tab_item,
                new String[]{"name"}, new int[]{R.id.hsv_cur_tv});
        SetDataView.ClickFunc[] expertClick = {new SetDataView.ClickFunc() {
            @Override
            public void click(int index, View v) {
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
        }};

        SetDataView.horizontalView(hsv_tab_chart, adapterTop, null, expertClick);
        for (int i = 0; i < name.length; i++) {
            RelativeLayout layout = (RelativeLayout) ll_chart.getChildAt(i);
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            // For example, two tabs on a 1080 px screen get 540 px each.
            lp.width = win_width / name.length;
        }
        // The start tab is marked here because selectTab only runs on page changes.
        ll_chart.getChildAt(Integer.valueOf(page)).setSelected(true);
        ll_chart.getChildAt(Integer.valueOf(page)).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
    }


    private void initTopName() {
        topList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < name.length; i++) {
            topMap = new HashMap<String, String>();
            topMap.put("name", name[i]);
            topList.add(topMap);
        }
    }

    private void init() {
        hsv_tab_chart = (HorizontalScrollView) findViewById(R.id.hsv_tab_chart);
        ll_chart = (LinearLayout) findViewById(R.id.ll_chart);
        vp_chart = (ViewPager) findViewById(R.id.vp_chart);

        tv_rank_chart = (TextView) findViewById(R.id.tv_rank_chart_my);
        tv_username_chart = (TextView) findViewById(R.id.tv_username_chart);
        tv_username_id = (TextView) findViewById(R.id.tv_username_id);
        tv_time_chart = (TextView) findViewById(R.id.tv_time_chart);
    }

    /**
     * Each page is set up with onCreate and then onCreateView, and the views are added in tab
     * order so that pager index matches tab index.
     */
    private void initVpView() {
        // 连续晨读
        continuous = new ReadRankContinuous(this);
        continuous.onCreate();
        View fragmentContinuous = continuous.onCreateView();
        pagerList.add(fragmentContinuous);
        // 累计晨读
        total = new ReadRankTotal(this);
        total.onCreate();
        View fragmentTotal = total.onCreateView();
        pagerList.add(fragmentTotal);

        ReadChartVpAdapter vpAdapter = new ReadChartVpAdapter(pagerList);
        vp_chart.setAdapter(vpAdapter);
        // The listener is attached before the start item is set, so a start index of 1 reaches
        // onPageSelected and loads that page.
        vp_chart.setOnPageChangeListener(pageListtener);
        vp_chart.setCurrentItem(Integer.valueOf(page));
        vpAdapter.notifyDataSetChanged();
    }

    // 滑动改变背景
    public ViewPager.OnPageChangeListener pageListtener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            // init is called each time a page is selected while its LoadOver flag is still false.
            switch (position) {
                case 0:
                    if (!continuous.LoadOver) {
                        continuous.init();
                    }
                    break;
                case 1:
                    if (!total.LoadOver) {
                        total.init();
                    }
                    break;

            }
        }
    };

    // 更新tab选中状态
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
