/*
 * Shows the signed-in user's course list and sends taps on its rows to other screens. onCreate
 * wires the list, the empty-state panel and the graduated-courses link in the title bar. It then
 * fetches the courses once with getMyCourse, whose callback appends rows to the list the adapter
 * shares, or reveals the empty panel when none came back. onItemClick reads each row's "type" to
 * pick the next screen and passes row fields along as Intent extras.
 */
package activity.my;

import activity.curriculum.LessonDetailPlan;
import activity.curriculum.MyCurriculumFinished;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.MyCourseAdapter;
import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 *
 */
public class MyCurricukum extends AllActivity implements AdapterView.OnItemClickListener {

    /**
     * Rows backing the adapter. The same list instance is handed to MyCourseAdapter, so new rows
     * are added to it and followed by notifyDataSetChanged instead of replacing the list.
     */
    private List<Map<String, String>> listData;
    private MyCourseAdapter adapter;
    public static final int MYC = 100;
    private ListView activity_mycourseList;

    LinearLayout goneOrVisibleL;
    Button orderOrCourseBtn;
    ImageView orderOrCourseIv;
    TextView orderOrCourseTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("我的课程", 4, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_course);
        activity_mycourseList = (ListView) findViewById(R.id.activity_mycourseList);
        activity_mycourseList.setOnItemClickListener(this);
        goneOrVisibleL = (LinearLayout) findViewById(R.id.goneOrVisibleL);
        // Stays hidden until the server answers with no courses, so it does not flash while the
        // request is running.
        goneOrVisibleL.setVisibility(View.GONE);
        // 没有课程时显示去选择课程
        orderOrCourseBtn = (Button) findViewById(R.id.orderOrCourseBtn);
        orderOrCourseBtn.setText("快去选择课程吧");
        orderOrCourseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches Main to tab index 1 and closes this screen, so the button returns the
                // user to Main instead of keeping them here.
                Main.settab(1);
                MyCurricukum.this.finish();
            }
        });
        orderOrCourseTv = (TextView) findViewById(R.id.orderOrCourseTv);
        orderOrCourseIv = (ImageView) findViewById(R.id.orderOrCourseIv);
        orderOrCourseIv.setBackgroundResource(R.drawable.activity_my_no_cru);
        orderOrCourseTv.setText(getResources().getString(R.string.course_not));

        listData = new ArrayList<Map<String, String>>();
        adapter = new MyCourseAdapter(listData, this);
        activity_mycourseList.setAdapter(adapter);

        // 已毕业课程
        TextView share = (TextView) findViewById(R.id.share_tv);

        share.setText("已毕业");
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开已毕业页面
                Intent intent = new Intent(MyCurricukum.this, MyCurriculumFinished.class);
                startActivity(intent);
            }
        });

        // The courses load only here and not in onResume, so coming back from a detail screen
        // keeps the rows already shown without refetching.
        getMyCourse();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes 1000 to the shared Main.colse_level on every resume. MyFreeCourseGridActivity
        // finishes itself in onResume only when it finds 20 there.
        Main.colse_level = 1000;
    }

    private void getMyCourse() {
        String param = "auth=" + LoginManager.userInfo.get("auth_code");
        ReqInternet.doPost("https://api.lessons.example/nce4course/my1", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // A flag above 1 marks a load that returned data. Any other flag skips straight to
                // hiding the progress bar.
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        String code = map.get("code");
                        // The reply parses to a list whose first map holds code and msg. msg is
                        // itself a JSON array of course rows and is parsed a second time. Only
                        // "200" counts as success, and other codes just end the spinner.
                        if ("200".equals(code)) {
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
                            if (msgList.size() > 0) {
                                listData.addAll(msgList);
                                adapter.notifyDataSetChanged();
                            } else {
                                // The empty panel appears only if nothing was listed before, for
                                // example 0 rows in listData and an empty msg array.
                                if (listData.size() == 0) {
                                    goneOrVisibleL.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // Runs for every reply, successful or not, so the spinner is always hidden once
                // the request returns.
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转类型 0 进入分类后的课次列表， 1 课次课程
        String stType = listData.get(position).get("type");
        // "type" must be a numeric string. 0 opens the lesson grid for a category, 1 opens a
        // single lesson plan, and any other number does nothing.
        int type = Integer.parseInt(stType);
        switch (type) {
            case 0:
                Intent it = new Intent(this, MyMyCoureseGridActivity.class);
                Bundle bundle5 = new Bundle();
                // COURSE_TYPE 1 goes in a separate Bundle that is merged by putExtras, next to the
                // whole row map sent as "mapList" and the course_id as a string.
                bundle5.putInt("COURSE_TYPE", 1);
                it.putExtra("mapList", (Serializable) listData.get(position));
                it.putExtra("course_id", listData.get(position).get("course_id") + "");
                it.putExtras(bundle5);
                this.startActivity(it);
                break;
            case 1:
                Intent intent = new Intent(this, LessonDetailPlan.class);
                intent.putExtra("title", listData.get(position).get("title"));
                // For this screen the row's course_id is sent under the key clazz_id.
                intent.putExtra("clazz_id", listData.get(position).get("course_id"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
