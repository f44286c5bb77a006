/*
 * Shows a paged, pull-to-refresh list of student reply comments for one cast, fetched by POST and
 * rendered by an adapter that shares the row list. onCreate reads cast_id, builds the views,
 * registers the load callbacks and requests the first page. getInfo builds the query from the
 * login auth code, cast_id, the reply filter and the page number; its callback passes the decoded
 * "msg" rows to parseInfo, which stages them in list before they are copied into listDataInfo. The
 * adapter and the reply bar talk back through the Handler with message codes that switch the
 * filter, reload from page 1, pause playback, append advice to a row or toggle the call-teacher
 * view.
 */
package activity.read1;

import activity.read1.Adapter.NewMorningReadAdapter;
import activity.read1.viewone.CallTeacherViewInMorningRead;
import activity.read1.viewone.NewBarReply;
import activity.read1.viewone.StudentReplyViewSelectStype;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentReplyListActivity extends AllActivity {
    private DownRefreshList activity_read_detail_lv;
    private NewMorningReadAdapter adapter;
    private LinearLayout headViewLinearLayout;
    private String cast_id;
    private String last_day;
    private String readType;
    /**
     * Staging buffer filled by parseInfo and emptied after each successful response has copied it
     * into listDataInfo.
     */
    private List<Map<String, String>> list;
    /**
     * The same instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Map<String, String>> listDataInfo;
    /**
     * Page number sent as "p"; it starts at 0 so that the first getInfo(false) from onCreate asks
     * for page 1.
     */
    private int currentPageTabNew = 0;
    /**
     * Page size taken from the first successful load while still 0; if that load returns no rows
     * it stays 0 and the next load sets it.
     */
    private int everyPageTabNew = 0;
    /**
     * Makes initLd register the loading callbacks only once.
     */
    public boolean loadOver = false;
    public File mp3File;
    private TextView noData;
    private TextView title_tv;
    // 覆盖层选择框
    private StudentReplyViewSelectStype select;
    private CallTeacherViewInMorningRead callTeacherViewInMorningRead;
    // 输入框覆盖层
    private NewBarReply barReply;
    /**
     * Filter sent as "my": 0 for all replies, 1 for the user's own replies.
     */
    private int reply = 0;

    /**
     * Message codes understood by handler; codes 7 and 9 to 14 are matched as bare numbers.
     */
    public static final int REPLY = 1; // 回复等级
    public static final int REPLY_USER = 2; // 回复具体用户
    public static final int STOP_USER_PLAY = 3;// 停止除现有播放之外的播放
    public static final int ADAPTER_PLAY = 4;
    public static final int SENLRC = 5;// 设置lrc
    public static final int LUYIN = 6; // 录音,时使所有播放停止
    public static final int REMARK_PLAY = 15; // 刷新
    public static final int REMARK_LOAD = 16; // 刷新

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REPLY:
                // Opens the reply bar addressed to the teacher with empty ids; REPLY_USER below
                // addresses a specific user and comment instead.
                barReply.Show("老师", "", "", true);
                break;
            case REPLY_USER:
                // msg.obj must be a HashMap holding username, user_id and comment_id, or the cast
                // fails.
                HashMap<String, String> m = (HashMap<String, String>) msg.obj;
                barReply.Show(m.get("username"), m.get("user_id"), m.get("comment_id"), false);
                break;
            case STOP_USER_PLAY:
                adapter.setPause();
                break;
            case ADAPTER_PLAY:
                Log.i("@@@@@@@@@@@@@@@@@@", "ADAPTER_PLAY");
                break;
            case SENLRC:
                String lrc = (String) msg.obj;
                barReply.setLrcText(lrc);

                break;
            case LUYIN:
                Log.i("@@@@@@@@@@@@@@@@@@", "LUYIN");
                adapter.setPause();
                break;
            // Posted by the getInfo callback after each successful load to hide the progress bar
            // and end the refresh state.
            case 7:
                progressBar.setVisibility(View.GONE);
                activity_read_detail_lv.onRefreshComplete();
                break;
            case REMARK_PLAY:
                // REMARK_PLAY and REMARK_LOAD only set the filter and reload from page 1; the
                // select bar callbacks send them.
                reply = 0;
                // 全部回复 = 0 和 我的回复 = 1
                getInfo(true);
                break;
            case REMARK_LOAD:
                reply = 1;
                getInfo(true);
                break;
                
            // Codes 9 and 10 reset to all replies, reset the selector, reload page 1 and jump to
            // position 2 so the list opens just past the header rows.
            case 9:
                reply = 0;
                title_tv.setText("全部回复");
                select.setSelect();
                getInfo(true);
                // 加上headerview置为选项后面
                activity_read_detail_lv.setSelection(2);
                break;
            case 10:
                // 回复之后
                reply = 0;
                title_tv.setText("全部回复");
                select.setSelect();
                getInfo(true);
                // 加上headerview置为选项后面
                activity_read_detail_lv.setSelection(2);
                break;
            case 11:
                Map<String, String> map = (Map<String, String>) msg.obj;
                String daycount = map.get("daycount");
                
                String score = map.get("score");
                String id = map.get("id");
                
                // Integer.parseInt throws NumberFormatException if "shared" is missing or not an
                // integer.
                int shared = Integer.parseInt(map.get("shared"));
                String ispass = map.get("ispass");
                
                break;
            // Attaches the advice comment in "comment" (JSON object text) to the row whose id
            // equals old_id.
            case 12:
                Map<String, String> data = (Map<String, String>) msg.obj;
                String old_id = data.get("old_id");
                String comment = data.get("comment");
                for (int i = 0; i < listDataInfo.size(); i++) {
                    if (listDataInfo.get(i).get("id").equals(old_id)) {
                        
                        if (listDataInfo.get(i).containsKey("advice")) {
                            try {
                                JSONObject jsonObject = new JSONObject(comment);

                                // Existing advice is parsed as a JSON array and the new object
                                // appended; for example "[{a}]" plus {b} is stored back as
                                // "[{a},{b}]".
                                JSONArray jsonArray = new JSONArray(listDataInfo.get(i).get("advice"));
                                JSONArray array = jsonArray.put(jsonObject);
                                listDataInfo.get(i).put("advice", array.toString());

                                // The list is refreshed in this branch only when adapter.adv held
                                // an entry for old_id, which is removed first.
                                if(adapter.adv.containsKey(old_id)){
                                    adapter.adv.remove(old_id);
                                    adapter.notifyDataSetChanged();
                                }
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(comment);

                                // A row without advice gets a one-element array.
                                JSONArray jsonArray = new JSONArray();
                                JSONArray array = jsonArray.put(jsonObject);
                                listDataInfo.get(i).put("advice", array.toString());

                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops at the first matching row.
                        break;
                    }
                }
                break;
            // Codes 13 and 14 hide and show the call-teacher view.
            case 13:
                callTeacherViewInMorningRead.setVisible(false);
                break;
            case 14:
                callTeacherViewInMorningRead.setVisible(true);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Only cast_id is read from the extras; with extras present, last_day and readType stay
        // null, and with none, cast_id stays null while the others get defaults.
        reply = 0;

        if (bundle != null) {
            cast_id = bundle.getString("cast_id");
        } else {
            title = "今日晨读";
            last_day = "0";
            readType = "1";
        }
        // initView looks up views inside the layout given here, so it must run after this call.
        initActivity("跟读列表", 2, 0, R.layout.view_bar_title, R.layout.activity_read1_studentreplylistactivity);

        initView();
        // initLd registers the adapter with loadManager before getInfo starts the first request.
        initLd();
        getInfo(false);
    }

    private void initView() {
        callTeacherViewInMorningRead = (CallTeacherViewInMorningRead) findViewById(R.id.callteacherview);
        callTeacherViewInMorningRead.setData(this, "15");
        activity_read_detail_lv = (DownRefreshList) findViewById(R.id.activity_read_detail_lv);
        barReply = (NewBarReply) findViewById(R.id.reply);
        listDataInfo = new ArrayList<Map<String, String>>();
        adapter = new NewMorningReadAdapter(StudentReplyListActivity.this, listDataInfo, handler, last_day);
        // An empty header view; together with the list's own header it is why the handler jumps to
        // position 2.
        headViewLinearLayout = new LinearLayout(this);
        activity_read_detail_lv.addHeaderView(headViewLinearLayout);
        noData = (TextView) findViewById(R.id.nodata);
        // 选择条
        select = (StudentReplyViewSelectStype) findViewById(R.id.select);
        list = new ArrayList<Map<String, String>>();

        LinearLayout act_cur_ll = (LinearLayout) findViewById(R.id.act_cur_ll);
        act_cur_ll.setVisibility(View.VISIBLE);

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("全部回复");
        final ImageView cur_bar_iv = (ImageView) findViewById(R.id.cur_bar_iv);
        // 将横线覆盖层注册
        act_cur_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (select.isShow) {
                    select.hide();
                    cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
                } else {
                    select.show();
                    cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon1);
                }

            }
        });
        activity_read_detail_lv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                barReply.show("老师", true);
                return false;
            }
        });

        // 覆盖滚动条事件处理
        select.setOnClick(new StudentReplyViewSelectStype.OnItemSelect() {

            @Override
            public void allClick(String title) {// 全部回复
                title_tv.setText(title);
                handler.sendEmptyMessage(REMARK_PLAY);
                cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
            }

            @Override
            public void hideClick() {

                cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
            }

            @Override
            public void mineClick(String title) {// 我的回复
                title_tv.setText(title);
                handler.sendEmptyMessage(REMARK_LOAD);
                cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
            }

            @Override
            public void teacherClick(String title) {// 老师点评
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.setPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.setDestroy();

        // Drops pending messages so none run against views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isUp = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (barReply.rl_mic == null) {
                isUp = super.onKeyDown(keyCode, event);
            } else if (barReply.rl_mic.getVisibility() == View.VISIBLE) {
                barReply.rl_mic.setVisibility(View.GONE);
                barReply.isLuYin = false;
                isUp = true;
            } else {
                isUp = super.onKeyDown(keyCode, event);
            }
        } else {
            isUp = super.onKeyDown(keyCode, event);
        }
        return isUp;
    }

    private void initLd() {
        if (!loadOver) {
            progressBar.setVisibility(View.VISIBLE);

            // The first listener requests the next page and the second reloads from page 1.
            loadManager.setLoading(activity_read_detail_lv, adapter, true, new View.OnClickListener() {

                public void onClick(View arg0) {
                    getInfo(false);
                }
            }, new View.OnClickListener() {

                public void onClick(View arg0) {
                    getInfo(true);
                }
            });
            loadOver = true;
        }

    }

    /*
     * 获取数据
     */
    private void getInfo(boolean isForward) {
        // A reload restarts at page 1, clears the adapter's adv cache and calls setDestroy before
        // the request; otherwise the page number is advanced.
        if (isForward) {
            // 向前加载数据
            currentPageTabNew = 1;
            adapter.adv.clear();
            adapter.setDestroy();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // 向后加载数据
            currentPageTabNew++;
        }
        // Values are joined without URL encoding; for example filter 1 on page 3 ends with
        // "&my=1&p=3".
        String pository = "auth=" + LoginManager.userInfo.get("auth_code") + "&" + "cast_id=" + cast_id + "&" + "my=" + reply + "&" + "p=" + currentPageTabNew;

        // Called with placeholder counts before the request; after a response it is called again
        // with the real counts and its return value becomes the page number.
        loadManager.changeMoreBtn("晨读", 2, -1, -1, currentPageTabNew);
        ReqInternet.doPost("https://napi.readingapp.example/nce4cast/comments", pository, new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // Only a flag above 1 updates the list; otherwise the list is left as it was, the
                // refresh state is ended and a failed next page takes its page number back.
                if (flag > 1) {
                    int loadCount = 0;
                    if (isForward) {
                        // Rows are cleared only once a usable response arrives, so a failed reload
                        // keeps the old rows on screen.
                        listDataInfo.clear();
                    }
                    // The first decoded map must hold "code"; only code 200 has its "msg" parsed,
                    // and parseInt throws if "code" is missing.
                    ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);
                    if (listMsg.size() > 0) {
                        Map<String, String> mapListData = listMsg.get(0);
                        if (200 == Integer.parseInt((mapListData.get("code")))) {
                            String msgMap = mapListData.get("msg");

                            ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);

                            parseInfo(listMapByJson);
                        }
                    }

                    // Each staged row is copied into a new map with the keys the adapter reads,
                    // play state "0" and advice only when present; loadCount counts the rows, for
                    // example 10 staged rows give 10.
                    for (int i = 0; i < list.size(); i++) {
                        loadCount++;
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", list.get(i).get("comment_id"));
                        map.put("user_id", list.get(i).get("user_id"));
                        map.put("username", list.get(i).get("username"));
                        map.put("avatar", list.get(i).get("avatar"));
                        map.put("mp3", list.get(i).get("mp3"));
                        map.put("mp3_time", list.get(i).get("mp3_time"));
                        map.put("text", list.get(i).get("text"));
                        map.put("created", list.get(i).get("created"));
                        map.put("pcount", list.get(i).get("pcount"));
                        map.put("praise", list.get(i).get("praise"));
                        map.put("playQuan", "0");
                        // 目前来看应该是0
                        map.put("play", "0");

                        if (list.get(i).containsKey("advice")) {
                            map.put("advice", list.get(i).get("advice"));
                        }

                        listDataInfo.add(map);
                    }

                    noData.setVisibility(View.GONE);

                    // The empty-state text shows only when this load added nothing and the list
                    // already holds nothing.
                    if (list.size() == 0 && listDataInfo.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                    }

                    list.clear();

                    adapter.notifyDataSetChanged();

                    Message mes = handler.obtainMessage();
                    mes.what = 7;
                    mes.sendToTarget();
                    // 如果每页没有默认上限，本次加载数量=上限
                    if (everyPageTabNew == 0) {
                        everyPageTabNew = loadCount;
                    }
                    currentPageTabNew = loadManager.changeMoreBtn("晨读", flag, everyPageTabNew, loadCount, currentPageTabNew);
                    activity_read_detail_lv.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (!isForward) {
                        currentPageTabNew--;
                    }
                    activity_read_detail_lv.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs on every code-200 response, even an empty one, appending rows to list and then
     * re-initialising the reply bar with cast_id, handler and readType, showing it and hiding its
     * entry to the reply list.
     */
    protected void parseInfo(ArrayList<Map<String, String>> listMapByJson) {

        for (int i = 0; i < listMapByJson.size(); i++) {
            list.add(listMapByJson.get(i));
        }
        barReply.initView(StudentReplyListActivity.this, cast_id, handler, readType, "0");
        barReply.show();
        barReply.hideGoReplyList();
    }

}
