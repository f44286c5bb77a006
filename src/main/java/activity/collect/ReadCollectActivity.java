/*
 * Shows a contest page built from two independent requests: getIndex fills the header (video,
 * description link, share button), while getInfo pages through a comment list shown in a
 * pull-to-refresh list with two header views. One Handler is the hub. The adapter, the video
 * header, the control bar and the sort selector post message codes to it to pause playback, add
 * replies to rows, or switch the sort order and reload from page 1. Paging state lives in
 * currentPageTabNew and everyPageTabNew, and loadManager.changeMoreBtn reconciles it after each
 * response. initView must run before getIndex, initLd and getInfo, because they use the views and
 * adapter it creates.
 */
package activity.collect;

import activity.collect.adapter.ReadCollectAdapter;
import activity.collect.videoview.ControlBar;
import activity.collect.videoview.SelectTypeForReadCollectList;
import activity.collect.videoview.VideoHeadView;
import activity.read.share.Share;
import activity.read.view.ReadRankContinuous;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.container.ShowWebViewText;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadCollectActivity extends AllActivity implements
        SelectTypeForReadCollectList.OnItemSelect {

    /**
     * Values for Message.what that the handler dispatches on; the handler also uses bare codes 7,
     * 9, 10, 12, 17 and 18, so a new code must not reuse those numbers.
     */
    public static final int REPLY = 1;
    public static final int REPLY_USER = 2;
    public static final int STOP_USER_PLAY = 3;
    public static final int ADAPTER_PLAY = 4;
    public static final int SENLRC = 5;
    public static final int LUYIN = 6;

    /**
     * REMARK_PLAY reloads the list with order 1 and REMARK_LOAD with order 2.
     */
    public static final int REMARK_PLAY = 15;
    public static final int REMARK_LOAD = 16;

    private VideoHeadView videoHeadView;
    private DownRefreshList list;
    private ControlBar controlBar;

    /**
     * Sent as the act_id parameter with both requests and passed to controlBar.initView.
     */
    private String act_id;

    /**
     * popView, the sort bar, lives either inside popLayout (the list's second header) or pinned in
     * top_poplayout above the list; isListSelection is true while it is pinned.
     */
    private View popView;
    private LinearLayout top_poplayout;
    private TextView select;
    private SelectTypeForReadCollectList selectView;
    private boolean isListSelection;
    private LinearLayout popLayout;

    private List<Map<String, String>> listData;
    private ReadCollectAdapter adapter;
    /**
     * Set once initLd has registered the loading views, so a repeat call does nothing.
     */
    private boolean loadOver;
    /**
     * Page last requested; it starts at 0 so the first getInfo(false) asks for p=1.
     */
    private int currentPageTabNew = 0;
    /**
     * Page size, taken from the first response that has a non-zero loadCount.
     */
    private int everyPageTabNew = 0;
    // 排序方式 , 按热门0
    private int order;
    /**
     * Filled by getIndex and read by the "look more" click in the award header.
     */
    private String descUrl;
    private String descTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("晨读内容征集大赛", 2, 0,
                R.layout.view_bar_title, R.layout.activity_collect_readcollect);
        // Default id, used when the launching intent carries no act_id extra.
        act_id = "1";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("act_id")) {
                act_id = bundle.getString("act_id");
            }
        }
        initView();

        getIndex();
        initLd();
        getInfo(false);
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        list = (DownRefreshList) findViewById(R.id.list);
        // Kept hidden until the first comment response with code 200 arrives, so the headers do
        // not show over an empty page.
        list.setVisibility(View.GONE);
        selectView = (SelectTypeForReadCollectList) findViewById(R.id.select_view);
        top_poplayout = (LinearLayout) findViewById(R.id.top_poplayout);
        controlBar = (ControlBar) findViewById(R.id.a);

        // First header: a vertical stack holding the label, the video header and the award
        // introduction.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        list.addHeaderView(layout);
        TextView textView = new TextView(this);
        textView.setText("如何参加");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setPadding(Tools.getDimen(this, R.dimen.dp_10),
                Tools.getDimen(this, R.dimen.dp_10),
                Tools.getDimen(this, R.dimen.dp_10),
                Tools.getDimen(this, R.dimen.dp_10));
        textView.setBackgroundColor(getResources()
                .getColor(R.color.white_ffffff));
        layout.addView(textView);

        videoHeadView = new VideoHeadView(this);
        layout.addView(videoHeadView);

        addAwardIntroduction(layout);

        // Second header with a fixed 50dp height, so the list keeps the same layout when popView
        // is moved out of it to the pinned bar.
        popLayout = new LinearLayout(this);
        AbsListView.LayoutParams lpp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        lpp.height = Tools.getDimen(this, R.dimen.dp_50);
        popLayout.setLayoutParams(lpp);
        popLayout.setOrientation(LinearLayout.VERTICAL);
        addPopSelectView(popLayout);
        list.addHeaderView(popLayout);

        selectView.setOnClick(this);

        listData = new ArrayList<Map<String, String>>();
        // The adapter gets the same handler and the listData list that parseInfo appends to.
        adapter = new ReadCollectAdapter(this, listData, handler, "");
        order = 1;

        // Any touch on the list shows the control bar; returning false lets the list still scroll
        // and handle clicks.
        list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                controlBar.show("老师", true);
                return false;
            }
        });
    }

    /**
     * 初始化无数据时加载状态和无网点击事件
     **/
    private void initLd() {
        // Runs only once, because setLoading would otherwise attach the loading views and
        // listeners to the list again.
        if (!loadOver) {
            progressBar.setVisibility(View.VISIBLE);
            // The first click listener calls getInfo(false) to append the next page, and the
            // second calls getInfo(true) to reload from page 1.
            loadManager.setLoading(list, adapter, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getInfo(false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getInfo(true);
                        }
                    }, new ReadRankContinuous.OnScrollItem() {
                        @Override
                        public void onitem(int firstVisibleItem,
                                int visibleItemCount) {
                            // Positions 0 and 1 are the two headers, so firstVisibleItem > 1 means
                            // the sort bar has scrolled away and is moved to the pinned layout.
                            // The child-count checks make the move happen once per crossing. Each
                            // branch removes popView from its old parent first, because a view
                            // that still has a parent cannot be added to another.
                            if (firstVisibleItem > 1) {
                                if (popLayout.getChildCount() != 0) {
                                    isListSelection = true;
                                    popLayout.removeAllViews();
                                    top_poplayout.addView(popView);
                                }
                            } else {
                                if (popLayout.getChildCount() == 0) {
                                    isListSelection = false;
                                    top_poplayout.removeView(popView);
                                    popLayout.addView(popView);
                                }
                            }
                        }
                    });

            loadOver = true;
        }
    }

    // 获取评论列表
    private void getInfo(final boolean isForward) {
        // A reload restarts at page 1, empties the adapter's adv cache and calls
        // adapter.setDestroy before the request is sent.
        if (isForward) {
            currentPageTabNew = 1;
            adapter.adv.clear();
            adapter.setDestroy();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Appending asks for the next page. For example, onCreate's call sends p=1 and the
            // next getInfo(false) sends p=2.
            currentPageTabNew++;
        }

        // The auth code is read from LoginManager.userInfo at call time.
        String param = "auth=" + LoginManager.userInfo.get("auth_code")
                + "&act_id=" + act_id + "&order=" + order + "&p="
                + currentPageTabNew;
        loadManager.changeMoreBtn("晨读活动", 2, -1, -1,
                currentPageTabNew);
        ReqInternet.doPost("https://api.collect-service.example/nce4act/comments", param,
                new ReqInternet.InternetCallback() {

                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        int loadCount = 0;
                        // flag > 1 is handled as success; any other flag shows returnObj as a
                        // toast and leaves listData untouched.
                        if (flag > 1) {

                            // On a reload, old rows are cleared only once the response arrives, so
                            // they stay visible while the request is pending.
                            if (isForward) {
                                listData.clear();
                            }
                            ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);
                            if (listMsg.size() > 0) {
                                
                                Map<String, String> mapListData = listMsg
                                        .get(0);
                                // The response decodes to a list whose first map holds "code" and
                                // "msg". Only code "200" is parsed, and "msg" is itself a JSON
                                // list of comments.
                                if ("200".equals(mapListData.get("code"))) {
                                    
                                    String msgMap = mapListData.get("msg");
                                    ArrayList<Map<String, String>> listMapByJson = StringManager
                                            .getListMapByJson(msgMap);
                                    loadCount = parseInfo(listMapByJson);
                                    
                                    list.setVisibility(View.VISIBLE);
                                }
                            }

                            adapter.notifyDataSetChanged();

                            // Message 7 hides the progress bar through the handler.
                            Message mes = handler.obtainMessage();
                            mes.what = 7;
                            mes.sendToTarget();
                        } else {
                            Tools.showToast(ReadCollectActivity.this,
                                    returnObj.toString());
                        }

                        // The page size is learned once. If the first page returns 20 rows,
                        // everyPageTabNew becomes 20, and a later page of 7 is passed to
                        // changeMoreBtn as (20, 7). A failed or empty first response leaves it at
                        // 0, so a later response sets it.
                        if (everyPageTabNew == 0) {
                            everyPageTabNew = loadCount;
                        }

                        // changeMoreBtn returns the page number that becomes the new
                        // currentPageTabNew, so paging state follows its result.
                        currentPageTabNew = loadManager.changeMoreBtn(
                                "晨读", flag,
                                everyPageTabNew, loadCount, currentPageTabNew);

                        // These run after every response, successful or not, so the refresh
                        // indicator and progress bar never stay up.
                        list.onRefreshComplete();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 解析评论列表
     */
    protected int parseInfo(ArrayList<Map<String, String>> listMapByJson) {
        // Builds one new map per comment, copying selected fields. comment_id is stored as "id"
        // and time as "created", and playQuan and play start at "0". The return value is the
        // number of rows added.
        int loadCount = 0;
        if (listMapByJson.size() > 0) {
            for (int i = 0; i < listMapByJson.size(); i++) {
                loadCount++;
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", listMapByJson.get(i).get("comment_id"));
                map.put("username", listMapByJson.get(i).get("username"));
                map.put("avatar", listMapByJson.get(i).get("avatar"));// 用户头像

                map.put("mp3", listMapByJson.get(i).get("mp3"));// 语音
                map.put("mp3_time", listMapByJson.get(i).get("mp3_time"));// 语音时长

                map.put("text", listMapByJson.get(i).get("text"));// 留言文字内容
                map.put("created", listMapByJson.get(i).get("time"));// 留言时间
                map.put("pcount", listMapByJson.get(i).get("pcount"));

                map.put("praised", listMapByJson.get(i).get("praised"));// 是否点赞
                map.put("playQuan", "0");
                map.put("play", "0");// 是否播放录音

                // advice is stored only when the server sent it; handler case 12 checks this key
                // to choose between appending to an array and creating a new one.
                if (listMapByJson.get(i).containsKey("advice")) {
                    map.put("advice", listMapByJson.get(i).get("advice"));// 回复
                }

                listData.add(map);
            }
        } else {
            // The empty-list toast appears only when no rows are shown at all; order 3 gets its
            // own message.
            if (listData.size() == 0) {
                if(order == 3){
                    Tools.showToast(ReadCollectActivity.this, "暂未参加评选");
                }else{
                    Tools.showToast(ReadCollectActivity.this, "暂无人参加评选");
                }
            }
        }

        // The control bar is set up and shown after every parse, including an empty one.
        controlBar.initView(this, handler, act_id);
        controlBar.show();

        return loadCount;
    }

    /**
     * Runs alongside getInfo and only fills header content; it does not touch listData or paging
     * state.
     */
    private void getIndex() {
        String parm = "act_id=" + act_id;
        ReqInternet.doPost("https://api.collect-service.example/nce4act/index", parm,
                new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {

                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson
                                .get(0);
                        // Same envelope as the comment request: code "200", then "msg" is a JSON
                        // list whose first map carries the fields.
                        if ("200".equals(map.get("code"))) {
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager
                                    .getListMapByJson(msg);
                            if (msgList.size() > 0) {
                                Map<String, String> msgMap = msgList
                                        .get(0);
                                // The video header is given its video only when the "video" key is
                                // present; it gets the handler so it can post play events.
                                if (msgMap.containsKey("video")) {
                                    
                                    String video = msgMap.get("video");
                                    String content = msgMap
                                            .get("content");
                                    videoHeadView.setVideo(video,
                                            content, handler);
                                }
                                // Without a "desc" key, descUrl stays null and the "look more" tap
                                // does nothing.
                                if (msgMap.containsKey("desc")) {

                                    descUrl = msgMap.get("desc");
                                    descTitle = msgMap.get("title");
                                }

                                // "share" is a nested JSON list. Its first map supplies the values
                                // captured for the click, and the share icon becomes visible only
                                // then.
                                if (msgMap.containsKey("share")) {

                                    String share = msgMap.get("share");
                                    ArrayList<Map<String, String>> shareList = StringManager
                                            .getListMapByJson(share);
                                    if (shareList.size() > 0) {
                                        Map<String, String> shareMap = shareList
                                                .get(0);
                                        final String title = shareMap.get("title");
                                        final String context = shareMap.get("content");
                                        final String img = shareMap.get("image");
                                        final String shareUrl = shareMap.get("url");
                                        ImageView shareImage = (ImageView) findViewById(R.id.share_iv);
                                        shareImage.setVisibility(View.VISIBLE);
                                        shareImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 分享
                                                Share.getShare(ReadCollectActivity.this)
                                                        .showShare(title, shareUrl,
                                                        context, img, Share.IMG_TYPE_WEB,
                                                        new Share.GetGold() {
                                                            @Override
                                                            public void getGold(
                                                                    int isSucc) {
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates the sort bar and stores its label in select, which the handler and the selector
     * callbacks update. Tapping the bar toggles selectView.
     */
    private void addPopSelectView(LinearLayout popLayout) {
        // 排序选择层
        popView = View.inflate(this, R.layout.read_collect_head_popselect,
                null);
        LinearLayout select_ll = (LinearLayout) popView
                .findViewById(R.id.select_ll);
        select = (TextView) popView.findViewById(R.id.select);
        select_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectView.isShow) {
                    selectView.hide();
                } else {
                    selectView.show();

                }
            }
        });

        // The sort bar starts inside the list header; initLd's scroll callback moves it later.
        popLayout.addView(popView);
    }

    /**
     * 奖品介绍
     */
    private void addAwardIntroduction(LinearLayout layout) {
        View view = View.inflate(this,
                R.layout.read_collect_head_awardindtroduction, null);
        RelativeLayout lookMore = (RelativeLayout) view
                .findViewById(R.id.lookmore);
        lookMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the web page only once getIndex has stored a usable URL; null, empty
                // or the literal text "null" are ignored.
                if (descUrl != null && !descUrl.isEmpty() && !"null".equals(descUrl)) {
                    Intent intent = new Intent(ReadCollectActivity.this,
                            ShowWebViewText.class);
                    intent.putExtra("title", descTitle);
                    intent.putExtra("url", descUrl);
                    startActivity(intent);
                }
            }
        });
        layout.addView(view);
    }

    /**
     * Created while the activity is constructed on the main thread, so every message runs there
     * and may touch views. Returning false hands the message on to the Handler's own
     * handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // msg.obj must be a HashMap with username, user_id and comment_id; the control bar
            // opens in reply-to-user mode.
            case REPLY_USER:// 回复用户
                @SuppressWarnings("unchecked")
                HashMap<String, String> m = (HashMap<String, String>) msg.obj;
                controlBar.Show(m.get("username"), m.get("user_id"),
                        m.get("comment_id"), false);
                break;

            // msg.obj is a map holding old_id (a row id) and comment (a JSON object string). The
            // comment is appended to that row's advice JSON array; for example "[{a}]" plus "{b}"
            // becomes "[{a},{b}]". A row without advice gets a one-element array. If the JSON does
            // not parse, the stack trace is printed and the row is left unchanged.
            case 12:// 留言回复
                Map<String, String> map = (Map<String, String>) msg.obj;
                String old_id = map.get("old_id");
                String comment = map.get("comment");
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).get("id").equals(old_id)) {

                        // 改变列表里内容
                        if (listData.get(i).containsKey("advice")) {
                            try {
                                JSONObject jsonObject = new JSONObject(comment);
                                String advice = listData.get(i).get("advice");
                                JSONArray j = new JSONArray(advice);
                                JSONArray put = j.put(jsonObject);
                                listData.get(i).put("advice", put.toString());
                                // The row's cached adv entry is dropped so the adapter rebuilds
                                // it; notifyDataSetChanged is called only in that case.
                                if (adapter.adv.containsKey(old_id)) {
                                    adapter.adv.remove(old_id);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject o = new JSONObject(comment);
                                JSONArray jsonArray = new JSONArray();
                                JSONArray a = jsonArray.put(o);
                                listData.get(i).put("advice", a.toString());
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops at the first row whose id matches.
                        break;
                    }
                }
                break;
            // Pauses audio playback in the list rows.
            case STOP_USER_PLAY:
                adapter.setPause();
                break;
            case ADAPTER_PLAY:
                Log.i("@@@@@@@@@@@@@@@@@@",
                        "ADAPTER_PLAY");
                videoHeadView.setVideoPause();
                break;
            case SENLRC:
                String data = (String) msg.obj;
                break;
            // Pauses both row audio and the header video.
            case LUYIN:
                Log.i("@@@@@@@@@@@@@@@@@@", "LUYIN");
                adapter.setPause();
                videoHeadView.setVideoPause();
                break;
            case 7:
                progressBar.setVisibility(View.GONE);
                break;
            // Reloads with order 1. The jump to position 2, the first row after the two headers,
            // happens only while the sort bar is pinned.
            case REMARK_PLAY:
                order = 1;
                getInfo(true);
                if (isListSelection) {
                    list.setSelection(2);
                }
                break;
            case REMARK_LOAD:
                order = 2;
                getInfo(true);
                if (isListSelection) {
                    list.setSelection(2);
                }
                break;
            case 18:
                adapter.setPause();
                break;
            case 9:
                // Codes 9 and 10 reset to order 0, update the label and selector, reload, and
                // always jump to position 2.
                order = 0;
                select.setText("按热门");
                selectView.setSelect();
                getInfo(true);
                list.setSelection(2);
                break;
            case 10:
                order = 0;
                select.setText("按热门");
                selectView.setSelect();
                getInfo(true);
                list.setSelection(2);
                break;
            // Order 3 is the one parseInfo gives a separate empty-list message.
            case 17:
                order = 3;
                getInfo(true);
                if (isListSelection) {
                    list.setSelection(2);
                }
                break;
            default:
                break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops row audio and the header video when the activity leaves the screen.
        super.onStop();
        adapter.setPause();
        videoHeadView.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the header video, pairing with the pause in onStop.
        videoHeadView.setVideoRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the control bar's keyboard.
        controlBar.hideKeyBord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources and drops pending messages, so no queued handler case
        // runs against the finished activity.
        adapter.setDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void hideClick() {
    }

    /**
     * Each selector callback sets the label, then posts a code: all maps to REMARK_PLAY (order 1),
     * teacher to REMARK_LOAD (order 2) and mine to 17 (order 3). The reload then runs in the
     * handler.
     */
    @Override
    public void allClick(String str) {
        select.setText(str);
        handler.sendEmptyMessage(REMARK_PLAY);
    }

    @Override
    public void teacherClick(String str) {
        select.setText(str);
        handler.sendEmptyMessage(REMARK_LOAD);
    }

    @Override
    public void mineClick(String str) {
        select.setText(str);
        handler.sendEmptyMessage(17);
    }
}
