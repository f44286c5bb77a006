/*
 * Shows a paged, pull-to-refresh list of spoken replies for one morning-read talk and lets the
 * user reply, filter and share. getInfo posts the talk id, the reply filter and a page number; its
 * callback has parseInfo stage the returned rows in list, copies chosen fields into listDataInfo
 * (which the adapter draws), then posts code 7 to end the refresh. The handler is the hub: the
 * filter selector, the adapter and the reply bar post codes to it to reload under a new filter,
 * pause playback, aim the reply bar, append a teacher's advice to a row, or open the share dialog.
 * The reply and currentPageTabNew fields are shared state that each request reads, and initView
 * must run before initLd and getInfo because both use the adapter and views it creates.
 */
package activity.read1;

import activity.read.share.Share;
import activity.read.view.ShareIsfirstDialog;
import activity.read1.Adapter.NewMorningReadAdapter1;
import activity.read1.viewone.CallTeacherViewInMorningRead;
import activity.read1.viewone.NewBarReply1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class StudentReplyList extends AllActivity {
    /**
     * Message codes the handler switches on; the handler also uses the bare codes 7, 9 to 14 and
     * 17, which have no name here.
     */
    public static final int REPLY = 1, REPLY_USER = 2, STOP_USER_PLAY = 3, ADAPTER_PLAY = 4, LUYIN = 6, SENLRC = 5, REMARK_PLAY = 15,REMARK_LOAD=16;
    private DownRefreshList activity_read_detail_lv;// 列表
    private NewMorningReadAdapter1 adapter;
    /**
     * The adapter holds this same list object, so it is only cleared and appended in place; giving
     * the field a new list would leave the adapter drawing the old one.
     */
    private List<Map<String, String>> listDataInfo;// 用户第一次获取的晨读数据
    private NewBarReply1 barReply;
    /**
     * cast_id comes from the "talk_id" extra and is sent with every request; last_day and readType
     * are set only when the activity starts without extras, and stay null otherwise.
     */
    private String cast_id, last_day, readType, lrc;
    private TextView noData;
    private CallTeacherViewInMorningRead callTeacherViewInMorningRead;
    /**
     * Staging list that parseInfo fills from one response; getInfo copies its rows into
     * listDataInfo and then empties it, so it holds only the latest response.
     */
    private List<Map<String, String>> list;
    private RelativeLayout share_back_rl;
    private TextView title_tv;
    private StudentReplyViewSelectStype1 select;
    public File mp3File;
    /**
     * Filter sent as the "reply" parameter: 0 after the all option or codes 9 and 10, 1 after the
     * teacher option (REMARK_LOAD), 2 after the mine option (code 17).
     */
    private int reply=0;
    /**
     * Built while the activity object is constructed, so it takes that thread's looper and every
     * posted code is handled there, where touching views is allowed.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Codes 9 and 10 do the same thing: set the filter back to all, reset the title
                // and the selector, reload from page 1, then jump to position 2, a count that
                // includes the header views added to the list.
                case 9:
                    reply=0;
                    title_tv.setText("全部回复");
                    select.setSelect();
                    getInfo(true);
                    activity_read_detail_lv.setSelection(2);
                    break;
                case 10:
                    reply=0;
                    title_tv.setText("全部回复");
                    select.setSelect();
                    getInfo(true);
                    activity_read_detail_lv.setSelection(2);
                    break;
                // The three filter codes change only the reply value and reload from page 1; the
                // selector callbacks have already set the title, so these cases leave it alone.
                case REMARK_PLAY:
                    reply=0;
                    getInfo(true);
                    break;
                case REMARK_LOAD:
                    reply=1;
                    getInfo(true);
                    break;
                case 17:
                    reply=2;
                    getInfo(true);
                    break;
                // Posted by getInfo after a successful load to hide the progress bar and close the
                // pull-to-refresh header.
                case 7:
                    progressBar.setVisibility(View.GONE);
                    activity_read_detail_lv.onRefreshComplete();
                    break;
                case 11:
                    // msg.obj carries one row's daycount, score, id, shared and ispass values;
                    // shared must be an integer string, or parseInt throws NumberFormatException
                    // here before any dialog appears.
                    final Map<String, String> map = (Map<String, String>) msg.obj;
                    String second = map.get("daycount");
                    String score = map.get("score");
                    final String cid = map.get("id");

                    String shared = map.get("shared");
                    int shar = Integer.parseInt(shared);
                    final String ispass = map.get("ispass");
                    final ShareIsfirstDialog dialog = new ShareIsfirstDialog(StudentReplyList.this, false, score,
                            shar, readType, barReply, new ReadDetailTwo.OnCustomDialogListener() {

                        @Override
                        public void back(String tiele) {
                            // The share links to the comment id taken from the row, while the
                            // reward report below sends the talk id cast_id.
                            Share share = Share.getShare(StudentReplyList.this);
                                    share.showShare("新概念英语——今日晨读", "http://www.app.example/wap/talk1?cid=" + cid,
                                            "快来跟我一起参加晨读吧～～@V新概念英语", "http://www.app.example/vlogo.jpg",
                                            Share.IMG_TYPE_WEB, new Share.GetGold() {

                                                @Override
                                                public void getGold(final int isSucc) {
                                                    // isSucc is the share outcome passed back by the
                                                    // share helper; it is forwarded as the "succ"
                                                    // parameter together with the login auth code.
                                                    String parm = "auth=" + LoginManager.userInfo.get("auth_code") + "&succ="
                                                            + isSucc + "&talk_id=" + cast_id;

                                                    ReqInternet.doPost("https://napi.app.example/nce4talk/share", parm,
                                                            new ReqInternet.InternetCallback() {

                                                                @Override
                                                                public void loaded(int flag, String url,
                                                                                   Object returnObj) {
                                                                    if (flag > 1) {
                                                                        ArrayList<Map<String, String>> listMapByJson = StringManager
                                                                                .getListMapByJson(returnObj);
                                                                        if (listMapByJson != null) {
                                                                            Map<String, String> map = listMapByJson
                                                                                    .get(0);
                                                                            String code = map.get("code");

                                                                            // Only a response whose first object has code "200"
                                                                            // is read further; any other code or failed flag
                                                                            // shows nothing.
                                                                            if ("200".equals(code)) {
                                                                                ArrayList<Map<String, String>> listMapmsg = StringManager
                                                                                        .getListMapByJson(
                                                                                                map.get("msg"));
                                                                                String coin = listMapmsg.get(0)
                                                                                        .get("coin");
                                                                                // Reads the coin count from the nested msg JSON: for
                                                                                // example "5" shows the reward overlay
                                                                                // share_back_rl, while "0" only shows a short "share
                                                                                // succeeded" toast.
                                                                                if (!"0".equals(coin)) {
                                                                                    share_back_rl
                                                                                            .setVisibility(View.VISIBLE);
                                                                                } else {
                                                                                    Toast.makeText(
                                                                                            StudentReplyList.this,
                                                                                            "分享成功", 0).show();
                                                                                }
                                                                            }
                                                                        }

                                                                    }
                                                                }
                                                            });

                                                }
                                            });

                        }
                    });
                    dialog.show();
                    break;

                // STOP_USER_PLAY and LUYIN both pause the adapter's audio so a reply recording
                // does not overlap playback; ADAPTER_PLAY only writes a log line.
                case STOP_USER_PLAY:
                    adapter.setPause();
                    break;
                case ADAPTER_PLAY:
                    Log.i("@@@@@@@@@@@@@@@@@@", "ADAPTER_PLAY");
                    break;
                case LUYIN:
                    Log.i("@@@@@@@@@@@@@@@@@@", "LUYIN");
                    adapter.setPause();
                    break;
                case SENLRC:
                    // Passes the lyric text in msg.obj on to the reply bar.
                    String lrc = (String) msg.obj;
                    barReply.setLrcText(lrc);
                    break;
                case 12:// 评论更新
                    // msg.obj holds old_id, the id of the row that received advice, and comment,
                    // one advice entry as a JSON object string.
                    Map<String, String> comment_info = (Map<String, String>) msg.obj;
                    String old_id = comment_info.get("old_id");
                    String comment = comment_info.get("comment");
                    for (int i = 0; i < listDataInfo.size(); i++) {
                        if (listDataInfo.get(i).get("id").equals(old_id)) {
                            // A row has the "advice" key only if the server sent one, so the first
                            // advice builds a new one-element array and any later advice is
                            // appended: "[{a}]" plus "{b}" gives "[{a},{b}]".
                            if (listDataInfo.get(i).containsKey("advice")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(comment);
                                    String advice = listDataInfo.get(i).get("advice");
                                    JSONArray j = new JSONArray(advice);
                                    JSONArray put = j.put(jsonObject);
                                    listDataInfo.get(i).put("advice", put.toString());
                                    // The adapter keeps an entry per row id in adv; dropping it
                                    // makes the adapter build that row's advice again from the
                                    // updated string on the next redraw.
                                    if (adapter.adv.containsKey(old_id)) {
                                        adapter.adv.remove(old_id);
                                        adapter.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {
                                    // If either the stored advice or the new comment is not valid
                                    // JSON, the row is left as it was and only the stack trace is
                                    // printed.
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    JSONObject o = new JSONObject(comment);
                                    JSONArray arr = new JSONArray();
                                    JSONArray j = arr.put(o);
                                    listDataInfo.get(i).put("advice", j.toString());
                                    adapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Row ids are taken to be unique, so the search stops at the first
                            // match.
                            break;
                        }
                    }
                    break;
                case 13:
                    // Codes 13 and 14 hide and show the call-teacher panel.
                    callTeacherViewInMorningRead.setVisible(false);
                    break;
                case 14:
                    callTeacherViewInMorningRead.setVisible(true);
                    break;
                case REPLY:
                    // REPLY aims the reply bar at the teacher with empty user and comment ids;
                    // REPLY_USER aims it at the user and comment named in msg.obj, which must be a
                    // HashMap.
                    barReply.Show("老师", "", "", true);
                    break;
                case REPLY_USER:
                    HashMap<String, String> obj = (HashMap<String, String>) msg.obj;
                    barReply.Show(obj.get("username"), obj.get("user_id"), obj.get("comment_id"), false);
                    break;
                default:
                    break;
            }

        }
    };
    private int currentPageTabNew = 0;
    private int everyPageTabNew = 0;
    public boolean loadOver = false;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initActivity and initView, because the adapter built in initView
        // takes last_day.
        Bundle bundle = getIntent().getExtras();
        reply =0;
        if (bundle != null) {
            cast_id = bundle.getString("talk_id");

            if (bundle.containsKey("lrc")) {
                lrc = bundle.getString("lrc");
            }
        } else {
            title = "今日晨读";
            last_day = "0";
            readType = "1";

        }
        // Order matters: initView creates the adapter and views, initLd wires them to the load
        // manager, and getInfo(false) moves currentPageTabNew from 0 to 1 so the first request
        // asks for page 1.
        initActivity("跟读列表", 2, 0, R.layout.view_bar_title, R.layout.activity_read1_studentreplylistactivity1);
        initView();
        initLd();
        getInfo(false);
    }



    private void initView() {
        callTeacherViewInMorningRead = (CallTeacherViewInMorningRead) findViewById(R.id.callteacherview);
        callTeacherViewInMorningRead.setData(StudentReplyList.this, "15");

        activity_read_detail_lv = (DownRefreshList) findViewById(R.id.activity_read_detail_lv);
        barReply = (NewBarReply1) findViewById(R.id.reply);
        listDataInfo = new ArrayList<Map<String, String>>();
        // The adapter gets the handler so rows can post the codes above, such as 11 for sharing
        // and STOP_USER_PLAY.
        adapter = new NewMorningReadAdapter1(this, listDataInfo, handler, last_day);
        // Empty header view; it still counts as a list position, which is why the scroll target in
        // codes 9 and 10 is 2.
        headViewLinearLayout = new LinearLayout(this);
        activity_read_detail_lv.addHeaderView(headViewLinearLayout);
        noData = (TextView) findViewById(R.id.nodata);
        share_back_rl = (RelativeLayout) findViewById(R.id.share_back_rl);
        share_back_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                share_back_rl.setVisibility(View.GONE);
            }
        });
        select = (StudentReplyViewSelectStype1) findViewById(R.id.select);
        list = new ArrayList<Map<String, String>>();

        LinearLayout act_cur_ll = (LinearLayout)findViewById(R.id.act_cur_ll);
        act_cur_ll.setVisibility(View.VISIBLE);
        title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText("全部回复");
        final ImageView cur_bar_iv = (ImageView)findViewById(R.id.cur_bar_iv);

        // Toggles the filter selector and swaps the arrow icon to match its open or closed state.
        act_cur_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(select.isShow){
                    select.hide();
                    cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
                }else{
                    select.show();
                    cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon1);
                }
            }
        });

        // Any touch on the list sets the reply bar back to replying to the teacher; returning
        // false leaves the touch to the list, so scrolling and taps still work.
        activity_read_detail_lv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                barReply.show("老师", true);
                return false;
            }
        });
        // Each option sets the title and posts a filter code; the handler then sets reply and
        // reloads, so the filter changes in one place.
        select.setOnClick(new StudentReplyViewSelectStype1.OnItemSelect() {

            @Override
            public void allClick(String s) {
                title_tv.setText(s);
                handler.sendEmptyMessage(REMARK_PLAY);
                cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
            }

            @Override
            public void mineClick(String s) {
                title_tv.setText(s);
                handler.sendEmptyMessage(17);
                cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
            }

            @Override
            public void hideClick() {
                cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
            }

            @Override
            public void teacherClick(String s) {
                title_tv.setText(s);
                handler.sendEmptyMessage(REMARK_LOAD);
                cur_bar_iv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses row audio when the screen is hidden.
        adapter.setPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.setDestroy();
        // Removes every queued message so no reload or dialog code runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A first, non-repeated Back press while the recording panel is open closes it, clears the
        // recording flag and consumes the key; any other key or state gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (barReply.rl_mic != null && barReply.rl_mic.getVisibility() == View.VISIBLE) {
                barReply.rl_mic.setVisibility(View.GONE);
                barReply.isLuYin = false;
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private LinearLayout headViewLinearLayout;

    private void initLd() {
        // loadOver makes the loader wiring run once; its first listener loads the next page and
        // its second reloads from page 1.
        if (!loadOver) {
            progressBar.setVisibility(View.VISIBLE);
            loadManager.setLoading(activity_read_detail_lv, adapter,
                    true, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            getInfo(false);
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getInfo(true);
                        }
                    });

            loadOver = true;
        }
    }
    /**
     * isForward true starts over at page 1 and clears the adapter's advice cache and playback;
     * false asks for the next page, e.g. after pages 1 and 2 are shown, currentPageTabNew goes
     * from 2 to 3.
     */
    private void getInfo(final boolean isForward) {
        if (isForward) {
            currentPageTabNew = 1;
            adapter.adv.clear();
            adapter.setDestroy();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            currentPageTabNew++;
        }

        // Each request carries the login auth code, the talk id, the current filter and the page
        // number.
        String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&talk_id=" + cast_id +  "&reply=" + reply + "&p="
                + currentPageTabNew;

        loadManager.changeMoreBtn("晨读", 2, -1, -1, currentPageTabNew);
        ReqInternet.doPost("https://napi.app.example/nce4talk/comments2", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {

                // Only flag > 1 updates the list. On any other flag the list is left as it was,
                // the refresh state is ended and a failed next page takes its page number back.
                if (flag > 1) {
                    int loadCount = 0;
                    // Old rows are cleared only once a refresh has succeeded, so a failed refresh
                    // keeps the rows already shown.
                    if (isForward) {
                        listDataInfo.clear();
                    }

                    ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);
                    // The code comes from the first object of the response; parseInt throws if it
                    // is missing or not a number, and a code other than 200 stages no rows, so the
                    // list keeps its earlier rows.
                    if (listMsg.size() > 0) {
                        Map<String, String> mapListData = listMsg.get(0);
                        int code = Integer.parseInt(mapListData.get("code"));
                        if (200 == code) {
                            String msgMap = mapListData.get("msg");
                            ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);
                            parseInfo(listMapByJson);
                        }

                    }

                    // Each staged row is copied into a new map: comment_id becomes "id", both play
                    // flags start at "0", and advice and at are copied only when present, which
                    // the advice update in code 12 depends on.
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
                        map.put("score", list.get(i).get("score"));
                        map.put("praise", list.get(i).get("praise"));
                        map.put("level", list.get(i).get("level"));
                        map.put("reward_id", list.get(i).get("reward_id"));
                        map.put("playQuan", "0");
                        map.put("play", "0");
                        if(list.get(i).containsKey("advice")){
                            map.put("advice",list.get(i).get("advice"));
                        }
                        if(list.get(i).containsKey("at")){
                            map.put("at",list.get(i).get("at"));
                        }
                        listDataInfo.add(map);
                    }

                    // The empty-data label shows only when this response gave no rows and nothing
                    // is already listed; list.size() must be read before list.clear() below.
                    noData.setVisibility(View.GONE);
                    if (list.size() == 0 && listDataInfo.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                    }
                    list.clear();
                    adapter.notifyDataSetChanged();
                    Message mes = handler.obtainMessage();
                    mes.what = 7;
                    mes.sendToTarget();

                    // The page size is fixed by the first load that returns rows: if it returns
                    // 20, every later call reports 20 per page; a first load of 0 leaves it unset
                    // for the next one.
                    if (everyPageTabNew == 0) {
                        everyPageTabNew = loadCount;
                    }
                    // The page number is replaced by whatever the load manager returns, so paging
                    // follows its counting.
                    currentPageTabNew = loadManager.changeMoreBtn("晨读", flag, everyPageTabNew,
                            loadCount, currentPageTabNew);
                    activity_read_detail_lv.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);

                } else {
                    if (!isForward) {
                        // A failed next-page request takes the page number back, e.g. from 3 to 2,
                        // so the next try asks for page 3 again.
                        currentPageTabNew--;
                    }
                    activity_read_detail_lv.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Appends this response's rows to the staging list, then sets up the reply bar again for the
     * talk and filter state on each code-200 response, with the lyric text from the extras if
     * given.
     */
    protected void parseInfo(ArrayList<Map<String, String>> listMapByJson) {
        for (int i = 0; i < listMapByJson.size(); i++) {
            list.add(listMapByJson.get(i));

        }
            barReply.initView(this,cast_id,handler,readType,"0");
            if (lrc != null) {
                barReply.setLrcText(lrc);
            }
            barReply.show();
        // Hides the reply bar's link to a reply list, since this screen is that list.
        barReply.hideGoReplyList();

    }




}
