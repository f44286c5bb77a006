/*
 * Shows the units of one course in a grid, with an optional header and footer for buying or
 * joining. The course record comes in the "mapList" intent extra and the layout mode in
 * COURSE_TYPE. getUnitList fetches units into the static listData, sets the grid adapter and sends
 * MYC to mainHandler. The handler hides the progress bar and runs topOrBottom. For type 1,
 * topOrBottom shows the header, loads the image and calls getCourseIsOpen, which turns the top
 * button into a join-group or open-course action. Tapping a unit with lock "0" plays its video.
 * onResume repeats the fetches and closes the screen when Main.colse_level is 20.
 */
package activity.my;

import activity.curriculum.MakeOutOrder;
import activity.videoplayer.VideoPlayerActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.MyCourseGridAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DefineGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级
 *
 */
public class MyCourseGridActivity extends AllActivity {
    private DefineGridView activity_mycourseGrid;
    TextView mycourse_top_info, mycourse_top_price;
    /**
     * Holds the course's course_id, sent as course_id to the unit list and as id to the open-state
     * check.
     */
    private String unitId;
    /**
     * The what value of the message that ends loading and triggers topOrBottom.
     */
    public static final int MYC = 101;// 我的课程初始化动画
    /**
     * Static, so it is shared by every instance of this activity. The grid click handler reads
     * lock, id and title from it by position, so it must match what the adapter shows.
     */
    private static List<Map<String, Object>> listData;// 存放每个单元的解锁情况
    MyCourseGridAdapter adapter;
    private String courseTitle;// 课程名字
    private String coursePrice;// 底部价格
    Map<String, Object> mapList;
    LinearLayout mycourse_top_linear, mycourse_bottom_linear, sc;
    Button adapter_mycurriculum_videoNumber;
    ImageView mycourse_top_img;
    Button mycourse_top_paybtn;
    /**
     * 0 hides both the header and the footer; 1 shows them and checks the open state; any other
     * value leaves the layout's own visibility.
     */
    private int courseType;
    private RelativeLayout rl_date_explain,qqGroup_detail_rl;
    LinearLayout ll_know, class_group_ll;
    /**
     * Normalised in onCreate to exactly "0" or "1".
     */
    private String canBuy;
    private String desc;
    private TextView qqgroup_tv;

    public Handler mainHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold a map under "mapList". Title, price, course_id, desc, canbuy and
        // image are all read from it.
        mapList = (Map<String, Object>) getIntent().getExtras().get("mapList");
        courseTitle = (String) mapList.get("title");
        coursePrice = (String) mapList.get("price");
        unitId = (String) mapList.get("course_id");
        desc = (String) mapList.get("desc");
        canBuy = (String) mapList.get("canbuy");
        // Example: canbuy "0" stays "0", while null or "2" becomes "1". Only "0" later hides the
        // open-course button.
        if("0".equals(canBuy)){
            canBuy = "0";
        }else {
            canBuy = "1";
        }
        initActivity(courseTitle, 2, R.color.app_common_titlebar,
                R.layout.view_bar_title, R.layout.activity_my_mycourser_grid);
        activity_mycourseGrid = (DefineGridView) findViewById(R.id.activity_mycourseGrid);
        sc = (LinearLayout) findViewById(R.id.sc);
        adapter_mycurriculum_videoNumber = (Button) findViewById(R.id.adapter_mycurriculum_Btn);
        // This button starts hidden, and every branch of getCourseIsOpen sets it back to GONE.
        adapter_mycurriculum_videoNumber.setVisibility(View.GONE);
        courseType = getIntent().getExtras().getInt("COURSE_TYPE");
        mycourse_top_info = (TextView) findViewById(R.id.mycourse_top_info);
        class_group_ll = (LinearLayout) findViewById(R.id.class_group_ll);
        mycourse_top_img = (ImageView) findViewById(R.id.mycourse_top_img);
        mycourse_top_price = (TextView) findViewById(R.id.mycourse_top_price);
        mycourse_top_paybtn = (Button) findViewById(R.id.mycourse_top_paybtn);
        qqGroup_detail_rl = (RelativeLayout) findViewById(R.id.qqGroup_detail_rl);
        rl_date_explain = (RelativeLayout) findViewById(R.id.rl_date_explain);
        ll_know = (LinearLayout) findViewById(R.id.ll_know);
        // The price view shows the course description; the price itself appears only in the
        // open-course button text.
        mycourse_top_price.setText(desc);
        setOnClick();
        getUnitList();
        mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                StringManager.print("MyCourseGridActivity", "收到信息了————————" + msg.what);
                switch (msg.what) {
                    case MYC:
                        progressBar.setVisibility(View.GONE);
                        topOrBottom();
                        break;
                }
                return false;
            }
        });
        activity_mycourseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lock flag is a string. "0" plays the video, "1" asks a logged-out user to
                // log in or tells a logged-in one the course is not opened, and other values do
                // nothing.
                String lock = (String) listData.get(position).get("lock");
                int lk = Integer.parseInt(lock);
                switch (lk) {
                    case 0:
                        String id1 = (String) listData.get(position).get("id");
                        String title = (String) listData.get(position).get("title");
                            Intent it = new Intent(MyCourseGridActivity.this,
                                    VideoPlayerActivity.class);
                            it.putExtra("VIDEO_ID", id1);
                            // VIDEO_NAME carries the course title, and VIDEO_TITLE carries the
                            // tapped unit's title.
                            it.putExtra("VIDEO_NAME", courseTitle);
                            it.putExtra("VIDEO_TITLE", title);
                            it.putExtra("IS_LIVE", "0");
                            startActivity(it);
                        break;
                    case 1:
                        // A missing auth_code in LoginManager.userInfo is how this screen detects
                        // a logged-out user.
                        if (LoginManager.userInfo.get("auth_code") == null) {
                            Intent it1 = new Intent(MyCourseGridActivity.this, UserLogin.class);
                            startActivity(it1);
                        } else {
                                // A duration of 1 equals Toast.LENGTH_LONG.
                                Toast.makeText(getApplicationContext(), "您还没有开通该课程", 1).show();
                        }
                        break;
                }

            }
        });
    }

    private void setOnClick() {
        class_group_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqGroup_detail_rl.setVisibility(View.VISIBLE);
            }
        });
        // Any touch on the group overlay hides it. Returning false leaves the touch event
        // unconsumed, so the views beneath still receive it.
        qqGroup_detail_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                qqGroup_detail_rl.setVisibility(View.GONE);
                return false;
            }
        });
        ll_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_date_explain.setVisibility(View.VISIBLE);
                Toast.makeText(MyCourseGridActivity.this, "点击了", 0).show();
            }
        });
        // Same dismiss-on-touch behaviour for the date explanation overlay opened by ll_know.
        rl_date_explain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rl_date_explain.setVisibility(View.GONE);
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the header state and unit list are fetched
        // each time the screen comes to the front.
        topOrBottom();
        getUnitList();
        // Main.colse_level is a static shared value; when it equals 20, this screen closes itself
        // on resume.
        if (Main.colse_level == 20) {
            MyCourseGridActivity.this.finish();
        }
    }


    // 获取课程的单元列表
    private void getUnitList() {
        String param = "auth=" + LoginManager.userInfo.get("auth_code")
                + "&course_id=" + unitId;
        ReqInternet.doPost("https://api.lessons.example/nce4course/slist", param,
                new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int code, String url, Object object) {
                        if (code > 1) {
                            // The parsed list replaces the static listData before any check, so
                            // clicks read the newest response.
                            listData = JsonUtil.myUnitList(object, MyCourseGridActivity.this);
                            // 列表为null或为空时直接返回
                            try {
                                Map<String, Object> map = listData.get(0);
                            } catch (Exception e) {
                                mainHandler.sendEmptyMessage(MYC);
                                return;
                            }
                            if (listData != null && listData.size() > 0) {
                                // Only a first record with code 200 builds the adapter. Any other
                                // code sends no MYC, so the progress bar keeps showing.
                                if (200 == Integer.parseInt((String) listData.get(0).get("code"))) {
                                    adapter = new MyCourseGridAdapter(listData, MyCourseGridActivity.this);
                                    activity_mycourseGrid.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // MYC runs topOrBottom again, so for type 1 every successful
                                    // load also repeats the image load and the open-state request.
                                    mainHandler.sendEmptyMessage(MYC);
                                }
                            } else {
                                mainHandler.sendEmptyMessage(MYC);
                            }
                        }
                    }
                });
    }

    // 根据课程是否开通显示不同的按钮
    private void getCourseIsOpen() {
        String param = "auth=" + LoginManager.userInfo.get("auth_code")
                + "&type=0&id=" + unitId;
        ReqInternet.doPost("https://api.lessons.example/nce4course/isopen1", param,
                new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int code, String url, Object object) {
                        if (code > 1) {
                            // The reply is parsed into string maps. The first record's "msg" is
                            // JSON again and is parsed a second time into map2.
                            ArrayList<Map<String, String>> list = StringManager.getListMapByJson(object);
                            if (list != null) {
                                Map<String, String> map = list.get(0);
                                if ("200".equals(map.get("code"))) {
                                    Map<String, String> map2 = StringManager.getListMapByJson(map.get("msg")).get(0);
                                    String isopen = map2.get("isopen");
                                    // isopen "1" means the course is open. A non-empty qq list
                                    // then turns the top button into "加入班级". Its listener opens
                                    // the QQ group with that entry's "key" and replaces the order
                                    // listener set by initTopView, because topOrBottom calls
                                    // initTopView before this request.
                                    if ("1".equals(isopen)) {
                                        ArrayList<Map<String, String>> qqList = StringManager.getListMapByJson(map2.get("qq"));
                                        if (qqList != null && qqList.size() != 0) {
                                            final Map<String, String> qq = qqList.get(0);
                                            mycourse_top_paybtn.setText("加入班级");
                                            class_group_ll.setVisibility(View.VISIBLE);
                                            mycourse_top_paybtn.setVisibility(View.VISIBLE);
                                            adapter_mycurriculum_videoNumber.setVisibility(View.GONE);
                                            mycourse_top_paybtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Tools.QQGroup(qq.get("key"), MyCourseGridActivity.this);
                                                }
                                            });
                                        } else {
                                            // An open course with no QQ entry hides both the top
                                            // button and the group row.
                                            mycourse_top_paybtn.setVisibility(View.GONE);
                                            class_group_ll.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Example: price "99" gives "开通课程  ¥99", and a null price
                                        // gives "开通课程".
                                        mycourse_top_paybtn.setText("开通课程" + (coursePrice == null ? "" : ("  ¥" + coursePrice)));
                                        if("0".equals(canBuy)){
                                            mycourse_top_paybtn.setVisibility(View.GONE);
                                        }else {
                                            mycourse_top_paybtn.setVisibility(View.VISIBLE);
                                        }
                                        adapter_mycurriculum_videoNumber.setVisibility(View.GONE);
                                        class_group_ll.setVisibility(View.GONE);
                                        // The top button keeps initTopView's order listener here;
                                        // bottomBtnClick only wires the hidden bottom button.
                                        bottomBtnClick();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    // 底部按钮的点击事件
    private void bottomBtnClick() {
        adapter_mycurriculum_videoNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The order event is recorded before the login check, so logged-out taps are
                // counted too.
                MobStringId.onEvent(MyCourseGridActivity.this, MobStringId.lesson_get_order_id);
                if (LoginManager.userInfo.get("auth_code") == null) {
                    Intent it = new Intent(MyCourseGridActivity.this, UserLogin.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(MyCourseGridActivity.this, MakeOutOrder.class);
                    // The cast needs the map taken from the intent extra to be Serializable at
                    // runtime.
                    intent.putExtra("map", (Serializable) mapList);
                    intent.putExtra("courseType", "0");
                    startActivity(intent);
                }
            }
        });
    }

    private void topOrBottom() {
        // The views are looked up on every call, so this works whether the handler or onResume
        // calls it first.
        mycourse_top_linear = (LinearLayout) findViewById(R.id.mycourse_top_linear);
        mycourse_bottom_linear = (LinearLayout) findViewById(R.id.mycourse_bottom_linear);
        switch (courseType) {
            case 0:
                mycourse_top_linear.setVisibility(View.GONE);
                mycourse_bottom_linear.setVisibility(View.GONE);
                break;
            case 1:
                mycourse_top_linear.setVisibility(View.VISIBLE);
                mycourse_bottom_linear.setVisibility(View.VISIBLE);
                // initTopView must run before getCourseIsOpen so that the asynchronous open-state
                // reply can override the default button action.
                initTopView();
                getCourseIsOpen();
                break;
        }
    }

    private void initTopView() {
        setPhoto();
        // Default top-button action: a logged-out user goes to UserLogin, and a logged-in user
        // goes to MakeOutOrder with the course record.
        mycourse_top_paybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.userInfo.get("auth_code") == null) {
                    Intent it = new Intent(MyCourseGridActivity.this, UserLogin.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(MyCourseGridActivity.this, MakeOutOrder.class);
                    intent.putExtra("map", (Serializable) mapList);
                    // This passes courseType as the int 0, while bottomBtnClick passes the string
                    // "0".
                    intent.putExtra("courseType", 0);
                    startActivity(intent);
                }
            }
        });
    }

    // 设定课程图片的方法
    private void setPhoto() {
        String photo = (String) mapList.get("image");
        // A record without "image" shows the default drawable. Otherwise the bitmap loads
        // asynchronously and is applied only when the code is above 1 and the object is non-null,
        // so a failed load keeps whatever image the view had.
        if (photo == null) {
            mycourse_top_img.setImageResource(R.drawable.head_default_yixin);
        } else {
            ReqInternet.loadImageFromUrl(photo,new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int code, String url, Object object) {
                    if (code > 1) {
                        if (object != null) {
                            mycourse_top_img.setImageBitmap((Bitmap) object);
                        }
                    }
                }
            },"temp");
        }
    }

}
