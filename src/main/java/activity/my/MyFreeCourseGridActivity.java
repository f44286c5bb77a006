/*
 * Shows the lessons of one course in a grid and opens the video player for a tapped lesson. The
 * course row arrives as the "mapList" extra, and its title, price, course_id and image drive the
 * header and the requests. getUnitList fetches the lessons into the static listData and posts MYC
 * to mainHandler, which hides the spinner and calls topOrBottom. For COURSE_TYPE 1, topOrBottom
 * shows the header and footer, loads the image, wires the pay button, and calls getCourseIsOpen.
 * The open-status reply decides whether bottomBtnClick attaches the order action to the footer
 * button.
 */
package activity.my;

import activity.curriculum.MakeOutOrder;
import activity.videoplayer.VideoPlayerActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.MyCourseGridAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DefineGridView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 *
 * 我的课程
 *
 */
public class MyFreeCourseGridActivity extends AllActivity {

    MyCourseGridAdapter adapter;
    private String courseTitle;//课程标题
    private String coursePrice;//课程价格
    private String unitId;//课程Id
    private String courseInfo;
    /**
     * Read from the COURSE_TYPE int extra. A missing extra reads as 0, which keeps the header and
     * footer panels hidden.
     */
    private int courseType;//课程为免费或付费的标识
    /**
     * The course row passed in by the caller. Both order buttons forward it as is to MakeOutOrder
     * under the key "map".
     */
    Map<String, String> mapList;


    /**
     * Message code posted to mainHandler whenever a lesson load ends with an empty result or a 200
     * code.
     */
    public static final int MYC = 101;

    private DefineGridView activity_mycourseGrid;

    LinearLayout mycourse_bottom_linear,sc ,mycourse_top_linear;
    Button adapter_mycurriculum_videoNumber ,mycourse_top_paybtn;
    TextView mycourse_top_info,mycourse_top_price;
    ImageView mycourse_top_img;

    /**
     * Static, so the value is held by the class and not by this instance. Each successful load
     * replaces it, and the grid click handler reads rows by position from it.
     */
    private static List<Map<String, Object>>listData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an Intent whose extras hold a "mapList" map. Its title is read before
        // initActivity because it becomes the screen title.
        mapList = (Map<String, String>) getIntent().getExtras().get("mapList");
        courseTitle=mapList.get("title");
        coursePrice=mapList.get("price");
        unitId = mapList.get("course_id");

        initActivity(courseTitle, 2, R.color.app_common_titlebar,
                R.layout.view_bar_title, R.layout.activity_my_mycourser_grid);
        activity_mycourseGrid = (DefineGridView)findViewById(R.id.activity_mycourseGrid);

        sc = (LinearLayout)findViewById(R.id.sc);

        adapter_mycurriculum_videoNumber =(Button)findViewById(R.id.adapter_mycurriculum_Btn);
        // The footer button starts hidden. getCourseIsOpen only attaches a click action to it and
        // never shows it.
        adapter_mycurriculum_videoNumber.setVisibility(View.GONE);

        //0：免费 1：付费
        courseType=getIntent().getExtras().getInt("COURSE_TYPE");

        mycourse_top_img = (ImageView)findViewById(R.id.mycourse_top_img);
        mycourse_top_price = (TextView)findViewById(R.id.mycourse_top_price);
        mycourse_top_info = (TextView)findViewById(R.id.mycourse_top_info);
        mycourse_top_paybtn = (Button)findViewById(R.id.mycourse_top_paybtn);
        mycourse_top_paybtn.setVisibility(View.GONE);
        mycourse_top_info.setText(courseInfo);
        // The price label is formatted, so price "30" gives "￥30元", but the label is then hidden.
        mycourse_top_price.setText("￥" + coursePrice+"元");
        mycourse_top_price.setVisibility(View.GONE);


        getUnitList();

        // The Handler is built without an explicit Looper, so it binds to the thread running
        // onCreate. MYC messages from the network callback therefore run the spinner and panel
        // updates on that thread.
        mainHandler=new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                StringManager.print("MyCourseGridActivity", "收到信息了——————————————"
                        + msg.what);
                switch (msg.what) {
                    case MYC:
                        progressBar.setVisibility(View.GONE);
                        topOrBottom();
                        Log.e("","auth_code+:"+LoginManager.userInfo.get("auth_code"));

                        break;

                    default:
                        break;
                }

                // Returning false lets the Handler's own handleMessage also see the message, and
                // that method does nothing here.
                return false;
            }

        });

        activity_mycourseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Ignores taps before any lessons have loaded. Each row must carry string "id" and
                // "title" values.
                if(listData!=null && listData.size()>0){
                    String videoId = (String)listData.get(position).get("id");
                    String title=(String)listData.get(position).get("title");
                    // 跳视频页
                    Intent it = new Intent(MyFreeCourseGridActivity.this, VideoPlayerActivity.class);
                    it.putExtra("VIDEO_ID", videoId);
                    // VIDEO_NAME carries the course title and VIDEO_TITLE the lesson's own title.
                    // IS_LIVE is sent as the string "0".
                    it.putExtra("VIDEO_NAME",courseTitle);
                    it.putExtra("VIDEO_TITLE",title);
                    it.putExtra("IS_LIVE", "0");
                    startActivity(it);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reapplies the panel layout and refetches the lessons. Because onResume
        // follows onCreate, a first visit requests them twice.
        topOrBottom();
        getUnitList();
        // Closes this screen when the shared Main.colse_level is 20. MyCurricukum sets it to 1000
        // on its own resume.
        if (Main.colse_level == 20) {
            finish();
        }
    }

    public Handler mainHandler=null;


    /**
     * 获取单元课次列表
     */
    private  void getUnitList(){
        // Sends the auth code and the course_id taken from mapList.
        String param="auth="+LoginManager.userInfo.get("auth_code")
                + "&course_id="+unitId;
        ReqInternet.doPost("https://api.lessons.example/nce4course/slist", param, new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    // JsonUtil.myUnitList turns the reply into rows, and the first row also
                    // carries the "code" string checked below.
                    listData=JsonUtil.myUnitList(returnObj, MyFreeCourseGridActivity.this);
                    Log.e("listData======getUnitList=========》","" + String.valueOf(listData));
                    // 列表为空时直接返回
                    try{
                        Map<String, Object> map=listData.get(0);
                    }catch(Exception e){
                        mainHandler.sendEmptyMessage(MYC);
                        return ;
                    }
                    if (listData != null && listData.size() > 0) {
                        // The first row's "code" must be a numeric string. Only 200 installs a new
                        // adapter over the freshly loaded rows. Other codes leave the old grid in
                        // place and post no MYC, so the spinner stays up.
                        int m = Integer.parseInt((String) listData.get(0).get("code"));
                        if (m == 200) {
                            adapter = new MyCourseGridAdapter(listData, MyFreeCourseGridActivity.this);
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



    private void getCourseIsOpen() {

        // type=0 and id set to the course_id ask the open-status endpoint about this course.
        String param = "auth=" + LoginManager.userInfo.get("auth_code")
                + "&type=0"
                + "&id=" + unitId;

        ReqInternet.doPost("https://api.lessons.example/nce4course/isopen", param, new ReqInternet.InternetCallback() {

            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    Map<String, Object> map = JsonUtil.courseIsOpen(returnObj, MyFreeCourseGridActivity.this);
                    if (map != null) {
                        String msg = (String) map.get("msg");
                        // With no msg, only the footer order action is wired. msg "1" hides both
                        // buttons and wires nothing. Any other number also hides them but still
                        // wires the footer action. A non-null msg must be numeric.
                        if (msg == null) {
                            bottomBtnClick();
                        } else {
                            int m = Integer.parseInt(msg);
                            if (m == 1) {
                                mycourse_top_paybtn.setVisibility(View.GONE);
                                adapter_mycurriculum_videoNumber.setVisibility(View.GONE);
                            } else {
                                mycourse_top_paybtn.setVisibility(View.GONE);
                                adapter_mycurriculum_videoNumber.setVisibility(View.GONE);
                                bottomBtnClick();
                            }
                        }
                    }
                }
            }
        });

    }

    private void bottomBtnClick(){

        // Attaches the order action to the footer button. Calling this again just replaces the
        // listener.
        adapter_mycurriculum_videoNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without an auth_code the user is sent to UserLogin instead of to the order
                // screen.
                if (LoginManager.userInfo.get("auth_code")==null) {
                    Intent it = new Intent(MyFreeCourseGridActivity.this, UserLogin.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(MyFreeCourseGridActivity.this, MakeOutOrder.class);
                    intent.putExtra("map", (Serializable) mapList);
                    // courseType is put as the string "0" here.
                    intent.putExtra("courseType", "0");
                    startActivity(intent);

                }

            }
        });
    }

    /**
     * Called from onResume and from every MYC message, so with COURSE_TYPE 1 the image load,
     * pay-button wiring and open-status request run again on each resume and each lesson load.
     */
    private void topOrBottom(){
        mycourse_top_linear = (LinearLayout)findViewById(R.id.mycourse_top_linear);
        mycourse_bottom_linear = (LinearLayout)findViewById(R.id.mycourse_bottom_linear);
        switch (courseType) {
            case 0:
                mycourse_top_linear.setVisibility(View.GONE);
                mycourse_bottom_linear.setVisibility(View.GONE);

                break;
            case 1:
                mycourse_top_linear.setVisibility(View.VISIBLE);
                // Case 1 continues into default, which only breaks, so nothing more runs.
                mycourse_bottom_linear.setVisibility(View.VISIBLE);

                initTopView();
                getCourseIsOpen();

            default:
                break;
        }
    }

    private void initTopView() {

        setPhoto();
        mycourse_top_paybtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (LoginManager.userInfo.get("auth_code")==null) {
                    Intent it = new Intent(MyFreeCourseGridActivity.this, UserLogin.class);
                    startActivity(it);
                } else {

                    Intent intent = new Intent(MyFreeCourseGridActivity.this, MakeOutOrder.class);
                    intent.putExtra("map",(Serializable) mapList);
                    // courseType is put as the int 0 here.
                    intent.putExtra("courseType", 0);
                    startActivity(intent);

                }
            }
        });
    }

    private void setPhoto() {

        String photo = (String )mapList.get("image");
        // A course row without "image" shows the default drawable. Otherwise the picture loads
        // asynchronously and replaces the view only when the load returns a bitmap.
        if (photo == null) {
            mycourse_top_img.setImageResource(R.drawable.head_default_yixin);
        } else {
            ReqInternet.loadImageFromUrl(photo, new ReqInternet.InternetCallback() {

                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    if (flag > 1) {
                        // A failed or empty image load leaves the current picture in place.
                        if (returnObj != null) {
                            Bitmap bm = (Bitmap) returnObj;

                            mycourse_top_img.setImageBitmap(bm);
                        }
                    }

                }

            }, "temp");
        }
    }
}
