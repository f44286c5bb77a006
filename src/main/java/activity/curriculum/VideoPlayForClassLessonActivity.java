/*
 * Shows a class's detail screen: a video player above two swipeable lesson lists with a matching
 * tab strip, plus a bottom button whose role depends on purchase state. onCreate reads the intent
 * extras, builds the tabs and pages, and then getInfo asks the server for the class header. The
 * reply sets the title and turns the bottom button into either a go-study link or an open-course
 * action. When either list reports a video URL, the shared player gets it and the other list's
 * selection is cleared. Lifecycle calls are forwarded to the player, and back presses leave full
 * screen or close the dialog overlay before leaving the screen.
 */
package activity.curriculum;

import activity.curriculum.viewone.VideoPlayForClassLesson;
import activity.curriculum.viewone.VideoPlayForClassLessonItemView;
import activity.my.UserLogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.AdapterSimple;
import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.SetDataView;
import core.module.StringManager;
import core.module.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayForClassLessonActivity extends AllActivity implements View.OnClickListener {
    private TextView title, buyTv, tv_lable;
    private VideoPlayForClassLesson video;
    private RelativeLayout buy,titleBar;
    /**
     * page holds the starting tab index as a string; onCreate sets it to "0", and init and setTop
     * parse it with Integer.valueOf, so the pager and the tab strip both start on the first tab.
     * days is only used in the open-course dialog text.
     */
    private String page, clazz_id,days;
    private Button bt_gostudy;
    private LinearLayout dailog_bg;
    private List<Map<String, String>> topList;
    /**
     * Tab labels, one per pager page. initData builds topList from this array, and its size sets
     * both the tab count and each tab's width, so it must stay in step with the two pages added in
     * init.
     */
    private String[] names = {"全部", "试听"};
    private HorizontalScrollView hsv_cur;
    private ViewPager vp_cur;
    private LinearLayout ll_cur;
    private int win_width;
    private List<View> pagerList;
    private Myadapter pagerAdapter;
    private VideoPlayForClassLessonItemView allLessonView;
    private VideoPlayForClassLessonItemView trialLessonView;

    /**
     * The default "0" makes the open-course button go to the order screen; an intent extra of "1"
     * makes it call setCommitOrder and open the course directly.
     */
    private String isTry = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("课程详情", 2, 0, 0, R.layout.activity_curriculum_video_play_for_class_lesson);
        Bundle bundle = getIntent().getExtras();
        page = "0";
        if (bundle != null) {
            if (bundle.containsKey("clazz_id")) {
                clazz_id = bundle.getString("clazz_id");
            }
            if (bundle.containsKey("days")) {
                days = bundle.getString("days");
            }
            if(bundle.containsKey("isTry")){
                isTry = bundle.getString("isTry");
            }

        }
        // The order matters. initView finds the views that setTop and init use, initData fills
        // topList and win_width before setTop lays out the tabs, and init needs the player found
        // in initView before it configures it.
        initBar();
        initView();
        initData();
        setTop();
        init();
        // Full load of the header. Because onResume runs right after onCreate, getInfo(true) is
        // also sent on first start, and its reply only refreshes the bottom button.
        getInfo(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on return, for example from the order or login screen, so a course bought
        // there switches the bottom button to go-study.
        getInfo(true);
        video.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        video.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        video.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if(video.isFullScreen){
            video.setMinScreen();
        }else{
            if(dailog_bg.getVisibility()==View.VISIBLE){
                dailog_bg.setVisibility(View.GONE);
            }else{
                super.onBackPressed();
            }

        }
    }
    private void initBar() {
        title = (TextView) findViewById(R.id.title);
        title.setText("");
        RelativeLayout llBack = (RelativeLayout) findViewById(R.id.back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        initdailog();
        titleBar = (RelativeLayout)findViewById(R.id.includ);
        video = (VideoPlayForClassLesson) findViewById(R.id.video);
        buy = (RelativeLayout) findViewById(R.id.buy);
        buyTv = (TextView) findViewById(R.id.buy_tv);
        buy.setVisibility(View.GONE); /** 获取数据后控制显示与隐藏 **/

        hsv_cur = (HorizontalScrollView) findViewById(R.id.hsv_cur);
        vp_cur = (ViewPager) findViewById(R.id.vp_cur);
        ll_cur = (LinearLayout) findViewById(R.id.ll_cur);
    }
    private void initdailog() {
        dailog_bg = (LinearLayout) findViewById(R.id.dailog_bg);
        dailog_bg.setOnClickListener(this);
        tv_lable = (TextView) findViewById(R.id.tv_lable);
        bt_gostudy = (Button) findViewById(R.id.bt_gostudy);
        bt_gostudy.setOnClickListener(this);
    }


    /**
     * Posts the auth code and class id to the header endpoint. A reply is used only when flag is
     * above 1, the first JSON object has code "200", and its msg field parses to at least one
     * object. With change false, the title is set and the bottom button becomes go-study when
     * have_buy is "1", or open-course otherwise. With change true, only the go-study switch is
     * applied and the method returns early. Any other code shows the server msg as a toast, and a
     * failed request shows returnObj as a toast.
     */
    public void getInfo(final boolean change) {
        progressBar.setVisibility(View.VISIBLE);
        String parm =   "auth=" + LoginManager.userInfo.get("auth_code") +
                        "&clazz_id=" + clazz_id;
        String url = "https://api.example/nce4clazz/tryhead";
        ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        if ("200".equals(map.get("code"))) {
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
                            if (msgList.size() > 0) {
                                final Map<String, String> detail = msgList.get(0);
                                final String t = detail.get("title");
                                final String havaBuy = detail.get("have_buy");
                                if (change) {
                                    if ("1".equals(havaBuy)) {
                                        goStudy(t);
                                        buy.setVisibility(View.VISIBLE);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    // The early return skips the title and click setup. It still
                                    // hides the progress bar here, because the shared hide at the
                                    // end is not reached.
                                    return ;
                                }
                                final String s = detail.get("begin_time");
                                title.setText(t); /** 设置标题 **/
                                buy.setVisibility(View.VISIBLE);/** 底部立即购买按钮根据可用状态 控制显示与隐藏 **/
                                if ("1".equals(havaBuy)) {  /** 是否有可用课程 显示与隐藏底部按钮**/
                                    goStudy(t);
                                } else {
                                    buyTv.setText("开通课程");
                                    buy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The auth code is read at click time, so a login made
                                            // after the screen opened is seen; without one, the
                                            // login screen opens instead.
                                            String auth_code = LoginManager.userInfo.get("auth_code");
                                            if (auth_code != null) {
                                                Intent intent;
                                                Map<String, String> mapList = new HashMap<String, String>();
                                                mapList.put("course_id", clazz_id);
                                                // With isTry "1", setCommitOrder opens the course
                                                // without the order screen. Otherwise MakeOutOrder
                                                // gets the course id in a serializable map, with
                                                // courseType 2 and type1 "0".
                                                if("1".equals(isTry)){
                                                        setCommitOrder();
                                                }else{
                                                    //需要支付跳转到选择支付方式界面
                                                    intent = new Intent(VideoPlayForClassLessonActivity.this, MakeOutOrder.class);
                                                    intent.putExtra("map", (Serializable)mapList);
                                                    intent.putExtra("courseType",2);
                                                    intent.putExtra("type1","0");

                                                    startActivity(intent);
                                                }
                                            } else {
                                                Intent intentLogin = new Intent(VideoPlayForClassLessonActivity.this, UserLogin.class);
                                                startActivity(intentLogin);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            Toast.makeText(VideoPlayForClassLessonActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(VideoPlayForClassLessonActivity.this, returnObj.toString(), Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Turns the bottom button into a go-study link. Each call replaces the previous click
     * listener, so the last title passed is the one sent to LessonDetailPlan.
     */
    private void goStudy(final String t){
        buy.setVisibility(View.VISIBLE);
        buyTv.setText("去学习");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoPlayForClassLessonActivity.this, LessonDetailPlan.class); /** 跳转课程详情 **/
                intent.putExtra("clazz_id", clazz_id);
                intent.putExtra("title", t);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // win_width is the screen width in pixels; setTop divides it among the tabs and selectTab
        // uses it to centre the chosen tab.
        win_width = Tools.getWindowPx(this).widthPixels;
        topList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < names.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", names[i]);
            topList.add(map);
        }
    }

    /**
     * Builds the two list pages, both with the class id, using index 0 for allLessonView and 1 for
     * trialLessonView. Only the first page's initView is called here; the second page loads in
     * onPageSelected when it is first shown, guarded by isLoadOver.
     */
    private void init() {
        pagerList = new ArrayList<>();
        allLessonView = new VideoPlayForClassLessonItemView(this,0,clazz_id);
        View allAnswer = allLessonView.onCreatView();
        allLessonView.initView();
        pagerList.add(allAnswer);

        trialLessonView = new VideoPlayForClassLessonItemView(this,1,clazz_id);
        View myAnswer = trialLessonView.onCreatView();
        pagerList.add(myAnswer);

        pagerAdapter = new Myadapter(pagerList);
        vp_cur.setAdapter(pagerAdapter);
        vp_cur.setOnPageChangeListener(onPageChangeListener);
        // page is "0" at this point, so the pager starts on the first page, whose list was already
        // initialised above.
        int pageInt = Integer.valueOf(page);
        vp_cur.setCurrentItem(pageInt);
        pagerAdapter.notifyDataSetChanged();

        final int height = Tools.getDimen(VideoPlayForClassLessonActivity.this,R.dimen.dp_220);
        // The player gets the fixed 220dp height plus the title bar and bottom button views; the
        // other arguments are null or empty.
        video.setVideoData(this,null,null,null,"",height,titleBar,buy);

        // Each list's callback plays the URL on the shared player and clears the other list's
        // selection, so the other page does not keep a stale selected lesson. The null check
        // covers a list whose adapter has not been created.
        allLessonView.setVideoCallBack(new VideoPlayForClassLessonItemView.GetVideoCallBack() {
            @Override
            public void getUrl(String url) {
                video.setUrl(url);
                if(trialLessonView.adapter!=null){
                    trialLessonView.adapter.clearSelect();
                }
            }
        });
        trialLessonView.setVideoCallBack(new VideoPlayForClassLessonItemView.GetVideoCallBack() {
            @Override
            public void getUrl(String url) {
                video.setUrl(url);
                if(allLessonView.adapter!=null){
                    allLessonView.adapter.clearSelect();
                }
            }
        });
    }


    /**
     * Fills the horizontal tab strip from topList through SetDataView and gives each tab an equal
     * share of the screen width. With a 1080-pixel screen and two tabs, each gets 540. The tab at
     * page is then marked selected with its marker shown.
     */
    private void setTop() {
        ll_cur.removeAllViews();
        AdapterSimple adapter = new AdapterSimple(hsv_cur, topList, R.layout.activity_my_mygoldrecordquerylist_tab_item, new String[]{"name"}, new int[]{R.id.hsv_cur_tv});
        SetDataView.ClickFunc[] clickFuncs = {
                new SetDataView.ClickFunc() {
                    @Override
                    public void click(int position, View view) {
                        // The loop updates the selected flag on every tab and ends each pass by
                        // hiding that tab's marker. The chosen tab's marker is therefore shown
                        // again after the loop, once the pager has moved.
                        for (int i = 0; i < topList.size(); i++) {
                            if (i == position) {
                                ll_cur.getChildAt(i).setSelected(true);
                                ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
                            } else {
                                ll_cur.getChildAt(i).setSelected(false);
                            }
                            ll_cur.getChildAt(i).findViewById(R.id.cur_tab_bg_select).setVisibility(View.GONE);
                        }
                        vp_cur.setCurrentItem(position);
                        ll_cur.getChildAt(position).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
                    }
                }
        };
        SetDataView.horizontalView(hsv_cur, adapter, null, clickFuncs);
        for (int i = 0; i < topList.size(); i++) {
            RelativeLayout layout = (RelativeLayout) ll_cur.getChildAt(i);
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.width = win_width / topList.size();
        }
        ll_cur.getChildAt(Integer.valueOf(page)).setSelected(true);
        ll_cur.getChildAt(Integer.valueOf(page)).findViewById(R.id.cur_tab_bg_select).setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the tabs in step with swipes and loads a page's list the first time that page becomes
     * selected; isLoadOver prevents a second load.
     */
    public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            switch (position) {
                case 0:
                    if(!allLessonView.isLoadOver){
                        allLessonView.initView();
                    }
                    break;
                case 1:
                    if(!trialLessonView.isLoadOver){
                        trialLessonView.initView();
                    }
                    break;
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Serves the two prebuilt views in order. Each page view is created once in init and only
     * attached to or detached from the container, so list state survives swiping away. The view
     * itself is the page key, which is why isViewFromObject compares by identity.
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(views.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Marks tab postion as selected and unmarks the rest, then scrolls the strip so the chosen
     * tab's centre sits at the screen centre.
     */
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
        hsv_cur.smoothScrollTo(win_width * postion / 2, 0);

        View checkView = ll_cur.getChildAt(postion);
        int itemWidth = checkView.getMeasuredWidth();
        int l = checkView.getLeft();
        //将选中的标题 调整到水平滚动视图的中央位置
        int toScrollX = itemWidth / 2 + l - win_width / 2;
        hsv_cur.smoothScrollTo(toScrollX, 0);
    }

    /**
     * Handles taps on the dialog overlay. A tap on its background closes it; the go-study button
     * closes it and opens LessonDetailPlan with the title currently shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dailog_bg:
                dailog_bg.setVisibility(View.GONE);
                break;
            case R.id.bt_gostudy:
                dailog_bg.setVisibility(View.GONE);
                Intent intent =new Intent(VideoPlayForClassLessonActivity.this,LessonDetailPlan.class);
                intent.putExtra("clazz_id",clazz_id);
                intent.putExtra("title",title.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the course directly by posting the auth code and class id. On code 200, the dialog
     * shows the validity period in days and the bottom button becomes go-study; any other code
     * shows the server msg. Nothing is shown when the request itself fails.
     */
    private void setCommitOrder() {
        String parm =   "auth=" + LoginManager.userInfo.get("auth_code") +
                        "&clazz_id=" + clazz_id;
        //开通课程
        String url="https://api.example/nce4clazz/open";
        ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    Map<String, String> map = listMapByJson.get(0);
                    if (200 == (Integer.parseInt(map.get("code")))) {
                        tv_lable.setText("课程有效期" + days + "天");
                        dailog_bg.setVisibility(View.VISIBLE);
                        goStudy("" + title.getText().toString());
                    } else {
                        Toast.makeText(VideoPlayForClassLessonActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Hides the dialog overlay, the same effect as tapping its background.
     */
    public void dialogFinish(View v) {
        dailog_bg.setVisibility(View.GONE);
    }
}
