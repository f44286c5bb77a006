/*
 * Shows the units of one of the user's courses in a grid. For course type 1 it also shows a header
 * with the image, paid-info text and a class-group button. The intent's "mapList" map supplies
 * title, price, id, info, course_id, days and image, and COURSE_TYPE chooses the header layout.
 * Each resume re-runs topOrBottom and reloads the unit list, replacing listData and the adapter
 * together. Item clicks then read the unit's "lock" to either open VideoPlayerActivity or show a
 * toast. Overlays for the QQ group code and the validity explanation open on click and close on
 * any touch.
 */
package activity.my;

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
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DefineGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 * 
 */
public class MyMyCoureseGridActivity extends AllActivity {

    private DefineGridView activity_mycourseGrid;
    LinearLayout sc;
    /**
     * Holds the list shown by this screen's grid. Item clicks index into it,
     * so it must match the adapter's data.
     */
    private List<Map<String, Object>> listData;
    MyCourseGridAdapter adapter;
    /**
     * 0 hides both the top and bottom bars, and 1 shows the top bar and checks whether the course
     * is open. Other values leave the bars as laid out.
     */
    private int courseType; // 课程类型
    Map<String, Object> mapList;
    LinearLayout mycourse_top_linear;
    ImageView mycourse_top_img;
    TextView mycourse_top_price;
    TextView mycourse_top_info;
    Button mycourse_top_paybtn;
    Button adapter_mycurriculum_videoNumber;
    LinearLayout mycourse_bottom_linear;
    private String courseTitle; // 课程名
    private String coursePrice; // 课程价格
    private String courseInfo; // 课程描述   （已支付）
    /**
     * Sent as course_id to the unit-list endpoint and as id to the open check.
     */
    private String unitId;// 课程id
    private RelativeLayout qqGroup_detail_rl;// qq群二维码详情
    LinearLayout class_group_ll; // 加入qq群布局
    /**
     * Read from the map's "course_id" entry and passed to the player as SID.
     */
    private String clazz_id; // 班级id
    private RelativeLayout rl_date_explain;// 有效期说明
    private TextView tv_date;  // 有效时间
    private LinearLayout ll_know; // 知道了
    /**
     * Message code that mainHandler handles by hiding the progress bar.
     */
    public static final int MYC = 101;
    public Handler mainHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapList = (Map<String, Object>) this.getIntent().getExtras().get("mapList");
        courseTitle = (String) mapList.get("title");
        coursePrice = (String) mapList.get("price");
        unitId = (String) mapList.get("id");
        courseInfo = (String) mapList.get("info");
        clazz_id = (String) mapList.get("course_id");
        initActivity(courseTitle, 2,
                R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_mycourser_grid);
        activity_mycourseGrid = (DefineGridView) findViewById(R.id.activity_mycourseGrid);
        sc = (LinearLayout) findViewById(R.id.sc);
        adapter_mycurriculum_videoNumber = (Button) findViewById(R.id.adapter_mycurriculum_Btn);
        // getInt returns 0 when COURSE_TYPE is absent, and topOrBottom then hides both bars.
        courseType = this.getIntent().getExtras().getInt("COURSE_TYPE");
        qqGroup_detail_rl = (RelativeLayout) findViewById(R.id.qqGroup_detail_rl);

        mycourse_top_img = (ImageView) findViewById(R.id.mycourse_top_img);
        mycourse_top_price = (TextView) findViewById(R.id.mycourse_top_price);
        mycourse_top_info = (TextView) findViewById(R.id.mycourse_top_info);
        mycourse_top_paybtn = (Button) findViewById(R.id.mycourse_top_paybtn);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setText("有效期： 2年(剩余" + mapList.get("days") + "天)");
        mycourse_top_price.setText(courseInfo); // 已支付 xxxx
        class_group_ll = (LinearLayout) findViewById(R.id.class_group_ll);
        ll_know = (LinearLayout) findViewById(R.id.ll_know);
        rl_date_explain = (RelativeLayout) findViewById(R.id.rl_date_explain);

        // Only wires overlay visibility; it needs class_group_ll, ll_know and both overlays to be
        // looked up above.
        setOnClick();
        // onResume also sends this request, so on first show the list is requested twice.
        // Whichever reply arrives last sets the adapter.
        getUnitList();//课程详情列表
        // Every message is logged. Returning false lets the Handler continue its own dispatch, and
        // only MYC has an effect.
        mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                StringManager.print("MyCourseGridActivity", "收到信息了——————————" + msg.what);
                switch (msg.what) {
                    case MYC:
                        progressBar.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        // 列表项点击事件监听
        activity_mycourseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
                if (LoginManager.userInfo.get("auth_code") == null) {
                    Intent it = new Intent(MyMyCoureseGridActivity.this,
                            UserLogin.class);// 如果没有登录    去登陆界面
                    startActivity(it);
                } else {
                    String lock=(String)listData.get(position).get("lock");
                    int lk=Integer.parseInt(lock);
                    switch (lk){
                        case 0:
                        String id = (String) listData.get(position).get("id");
                        String title = (String) listData.get(position).get("title");
                        Intent it = new Intent(MyMyCoureseGridActivity.this, VideoPlayerActivity.class);
                        it.putExtra("VIDEO_ID", id);
                        it.putExtra("VIDEO_NAME", courseTitle);
                        it.putExtra("VIDEO_TITLE", title);
                        it.putExtra("IS_LIVE", "0");
                        it.putExtra("SID", clazz_id); // 向视频界面传值
                        startActivity(it);
                        break;
                        case 1:
                            Toast.makeText(getApplicationContext(),"您还没有开通该课程",Toast.LENGTH_LONG).show();
                            break;
                    }


                }
            }
        });
    }

    /**
     * topOrBottom runs only here, so the header bars and the open check are refreshed every time
     * the screen returns. When Main.colse_level is 20, the screen finishes after those requests
     * have already been sent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        topOrBottom();
        getUnitList();
        if (Main.colse_level == 20) {
            finish();
        }

    }

    /**
     * 获取列表
     */
    private void getUnitList() {
        // Replies with a flag of 1 or less are ignored entirely, so the progress bar is not hidden
        // for them.
        String param = "auth=" + (String) LoginManager.userInfo.get("auth_code") +
                "&course_id=" + unitId;

        ReqInternet.doPost("https://api.example/nce4course/slist", param, new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    List<Map<String, Object>> data = JsonUtil.myUnitList(returnObj,
                            MyMyCoureseGridActivity.this);
                    // A null or empty list throws here, hides the progress bar and returns early.
                    Map m = null;
                    try {
                        m = data.get(0);
                    } catch (Exception e) {
                        mainHandler.sendEmptyMessage(MYC);
                        return;
                    }
                    if (data != null) {
                        // The status code travels in the first list element. Only a code parsing
                        // to 200 replaces listData and the adapter and hides the progress bar; any
                        // other code changes nothing. The whole list, that first element included,
                        // becomes listData.
                        if (200 == Integer.parseInt((String) data.get(0).get("code"))) {
                            listData = data;
                            adapter = new MyCourseGridAdapter(listData, MyMyCoureseGridActivity.this);
                            activity_mycourseGrid.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            mainHandler.sendEmptyMessage(MYC);
                        }
                    } else {
                        mainHandler.sendEmptyMessage(MYC);
                    }

                }
            }
        });
    }

    /**
     * 课程中 判断是否有值
     */
    private void getCourseIsOpen(){
        // Asks the isopen1 endpoint with type 0 and this course id. A flag of 1 or less, or a code
        // other than "200", hides the pay button. A null parse of the reply leaves the header
        // unchanged.
        String param = "auth=" + (String) LoginManager.userInfo.get("auth_code")
                + "&type=0&id=" + unitId;
        ReqInternet.doPost("https://api.example/nce4course/isopen1", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson == null) {
                    } else {
                        Map<String, String> stringStringMap = listMapByJson.get(0);
                        if (!"200".equals(stringStringMap.get("code"))) {
                            mycourse_top_paybtn.setVisibility(View.GONE);
                        } else {
                            // The "msg" entry is itself JSON, and only its first map is read for
                            // "isopen" and "qq".
                            Map<String, String> msg = StringManager.getListMapByJson(stringStringMap.get("msg")).get(0);
                            String isopen = msg.get("isopen");
                            // When isopen is "1" and a QQ list exists, the pay button becomes a
                            // join-class button that passes the first group's "key" to
                            // Tools.QQGroup. The group row is then shown and the bottom button
                            // hidden. With no QQ entries, the pay button and group row hide
                            // instead.
                            if ("1".equals(isopen)) {
                                final ArrayList<Map<String, String>> qqList = StringManager.getListMapByJson(msg.get("qq"));
                                if (qqList == null || qqList.size() == 0) {
                                    mycourse_top_paybtn.setVisibility(View.GONE);
                                    class_group_ll.setVisibility(View.GONE);
                                } else {
                                    final Map<String, String> qq = qqList.get(0);
                                    mycourse_top_paybtn.setText("加入班级");
                                    class_group_ll.setVisibility(View.VISIBLE);
                                    mycourse_top_paybtn.setVisibility(View.VISIBLE);
                                    adapter_mycurriculum_videoNumber.setVisibility(View.GONE);
                                    mycourse_top_paybtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Tools.QQGroup(qq.get("key"), MyMyCoureseGridActivity.this);
                                        }
                                    });
                                }
                            } else {
                                // Any isopen other than "1" hides all three: the pay button, the
                                // bottom button and the group row.
                                mycourse_top_paybtn.setVisibility(View.GONE);
                                adapter_mycurriculum_videoNumber.setVisibility(View.GONE);
                                class_group_ll.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    mycourse_top_paybtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 按钮点击事件
     */
    private void bottomBtnClick() {
        adapter_mycurriculum_videoNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (LoginManager.userInfo.get("auth_code") == null) {
                    Intent it = new Intent(MyMyCoureseGridActivity.this,
                            UserLogin.class);// 如果没有登录    去登陆界面
                    startActivity(it);
                }
            }
        });
    }
    /**
     * 处理列表底色或按钮
     */
    private void topOrBottom() {
        mycourse_top_linear = (LinearLayout) findViewById(R.id.mycourse_top_linear);
        mycourse_bottom_linear = (LinearLayout) findViewById(R.id.mycourse_bottom_linear);
        // Re-finds both bars on each call, so the lookups hold even on the first resume.
        switch (courseType) {
            case 0:
                mycourse_top_linear.setVisibility(View.GONE);
                mycourse_bottom_linear.setVisibility(View.GONE);
                break;
            case 1:
                mycourse_top_linear.setVisibility(View.VISIBLE);
                mycourse_bottom_linear.setVisibility(View.GONE);
                // initTopView sets the pay button's login-only listener first. A later open reply
                // that carries a QQ group replaces it with the join-class listener.
                initTopView();
                getCourseIsOpen();

                break;
            default:
                break;
        }
    }

    /**
     * 课程中上面的
     */
    private void initTopView() {
        setPhoto();

        mycourse_top_paybtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (LoginManager.userInfo.get("auth_code") == null) {
                    Intent it = new Intent(MyMyCoureseGridActivity.this,
                            UserLogin.class);// 如果没有登录    去登陆界面
                    startActivity(it);
                }
            }
        });
    }

    /**
     * 设置图片
     */
    private void setPhoto() {
        // A missing image entry shows the default drawable. Otherwise the bitmap is set only for a
        // flag above 1 and a non-null result, and the current image is kept on failure.
        String photo = (String) mapList.get("image");
        if (photo == null) {
            mycourse_top_img.setImageResource(R.drawable.head_default_yixin);
        } else {
            ReqInternet.loadImageFromUrl(photo, new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    if (flag > 1 && returnObj != null) {
                        mycourse_top_img.setImageBitmap((Bitmap) returnObj);
                    }
                }
            }, "temp");
        }
    }

    /**
     * 设置点击事件
     */
    private void setOnClick() {
        // Tapping the class-group row reveals the QQ group code overlay.
        class_group_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqGroup_detail_rl.setVisibility(View.VISIBLE);
            }
        });
        // Any touch on the overlay, including the first down event, hides it. Returning false
        // leaves the event unconsumed, so views beneath may still react.
        qqGroup_detail_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                qqGroup_detail_rl.setVisibility(View.GONE);
                return false;
            }
        });
        // Tapping the know row reveals the validity explanation overlay.
        ll_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_date_explain.setVisibility(View.VISIBLE);
            }
        });
        // Like the QQ overlay, it hides on the first touch of any kind and does not consume the
        // event.
        rl_date_explain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rl_date_explain.setVisibility(View.GONE);
                return false;
            }
        });

    }

}
