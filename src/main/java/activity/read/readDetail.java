/*
 * Shows one reading talk: a header that plays the talk's audio with its lyrics, a paged list of
 * users' follow-read recordings, a reply bar, a remark menu behind a plus button, and sharing.
 * onCreate picks the title and readType from the intent extras, builds the views in init and
 * registers paging in initLd, then reqTalkTopData fetches the topic. On success that request loads
 * the first comments page through getInfo and downloads the mp3 and lrc files; setHeaderData
 * installs the header only once both downloads are flagged done. The header, list adapter and
 * reply bar all receive the shared handler and post numeric message codes to it, which coordinate
 * pausing, reply targets, list reloads and advice updates.
 */
package activity.read;

import activity.my.UserLogin;
import activity.read.adapter.BgAlaphAdapter;
import activity.read.adapter.ReadDetailAdapter_Two;
import activity.read.share.Share;
import activity.read.view.BarReply;
import activity.read.view.ShareIsfirstDialog;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.view.ReadHeaderLayout;
import core.widget.DownRefreshList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import other.FileManager;

public class readDetail extends AllActivity implements OnClickListener{
    /**
     * Pull-to-refresh list of recordings; its first header view is headViewLinearLayout, which
     * later receives readHeaderLayout.
     */
    private DownRefreshList activity_read_detail_lv;
    private ReadDetailAdapter_Two adapter;
    /**
     * Page number sent as the p parameter: reset to 1 on a forward load, incremented for "load
     * more", then replaced by the value loadManager.changeMoreBtn returns after each response.
     */
    private int currentPageTabNew = 0;
    /**
     * Page size learned from the item count of the first successful load; once it is nonzero it is
     * never changed, and if that first load returned 0 items it is learned again on the next load.
     */
    private int everyPageTabNew = 0;
    /**
     * Set by initLd so the loadManager callbacks are registered only once.
     */
    public boolean loadOver = false;
    private String talk_id;
    private String title;
    /**
     * Every branch of onCreate sets this to "0"; it is passed to the header and the adapter, and
     * reqTalkTopData compares it with "0" to decide whether the reply bar is set up and shown.
     */
    private String last_day;
    private BarReply barReply;
    /**
     * Rows backing the list adapter; the adapter receives this same instance in init, so it is
     * cleared and refilled in place and never reassigned.
     */
    private List<Map<String,String>> listDataInfo;
    private String auth;
    /**
     * Staging buffer: parseInfo appends the parsed server rows here, and the getInfo callback
     * copies them into listDataInfo and then clears it.
     */
    private List<Map<String,String >> list;
    private LinearLayout headViewLinearLayout;
    private ReadHeaderLayout readHeaderLayout;
    /**
     * Both download flags must be true before setHeaderData puts the header into the list.
     */
    private boolean isDownloadMp3;
    private boolean isDownloadLrc;
    private List<String> listAdaph;
    private ImageView plus_icon_iv;
    private ImageView read_plus_bg_iv;
    private ImageView read_plus_icon_iv;
    private RelativeLayout plus_rl;
    private RelativeLayout read_detail_remark_dlg;
    private ImageView remark_rule_iv;
    private LinearLayout remark_rule_ll;
    private ImageView teacher_remark_iv;
    private LinearLayout teacher_remark_ll;
    private ImageView my_remark_iv;
    private LinearLayout my_remark_ll;
    private AnimationDrawable animPlusToBg;
    private AnimationDrawable animPlusToBg2;
    BgAlaphAdapter adapterBg;
    /**
     * Three 0/1 flags parallel to listAdaph, with 1 marking the selected filter; adapterBg holds
     * the same list instance.
     */
    private List listSel;
    private RelativeLayout share_back_rl;
    /**
     * First record of the topic response; it supplies the mp3 and lrc URLs and is handed to the
     * header together with the downloaded files.
     */
    private Map<String,String> mapLrc;
    public File mp3File;
    private File lrcFile;
    private ListView bg_lv;
    private RelativeLayout bg_alpha_rl;
    /**
     * Selected filter index, 0 to 2, in the order of listAdaph; getInfo sends it as the reply
     * parameter, and messages 9 and 10 reset it to 0.
     */
    private int reply =0;
    /**
     * "1" for the today view and for a missing bundle, "2" for the list view, "0" otherwise; it is
     * passed to the reply bar and to the share dialog.
     */
    private String readType;
    private int shared;
    /**
     * Named message codes; codes 7 to 14 are handled as plain literals in the handler below.
     */
    public static final int REPLY = 1,REPLY_USER = 2,STOP_USER_PLAY = 3,ADAPTER_PLAY = 4,SENLRC = 5,LUYIN =6,REMARK_PLAY = 15,REMARK_LOAD = 16;
    /**
     * Main-thread handler shared with the header, the adapter and the reply bar, which post these
     * codes to it so that UI changes from their callbacks run on this thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REPLY:
                    // Opens the reply bar aimed at the teacher, with empty user and comment ids;
                    // the final true separates this case from replying to a user.
                    barReply.Show("老师", "", "", true);
                    break;
                case REPLY_USER:
                    // The sender must put a HashMap with username, user_id and comment_id in obj,
                    // or the cast fails.
                    HashMap<String, String> data = (HashMap<String, String>) msg.obj;
                    barReply.Show(data.get("username"), data.get("user_id"), data.get("comment_id"), false);
                    break;
                case 7://pull over
                    // Sent by getInfo after each successful load to hide the progress bar and end
                    // the pull-refresh state.
                    progressBar.setVisibility(View.GONE);
                    activity_read_detail_lv.onRefreshComplete();
                    break;
                case STOP_USER_PLAY:
                    adapter.setPause();
                    break;
                case ADAPTER_PLAY:
                    // A list item started playing, so the header's audio and word playback are
                    // paused and only one source plays.
                    Log.i("@@@@@@@@@@@@@@@@@@","ADAPTER_PLAY");
                    readHeaderLayout.setPause();
                    readHeaderLayout.setPauseWord();
                    break;
                case LUYIN://停止本界面所有MP3播放
                    Log.i("@@@@@@@@@@@@@@@@@@","LUYIN");
                    adapter.setPause();
                    readHeaderLayout.setPause();
                    break;
                case SENLRC:
                    // obj carries the lyric text as a String, which is shown in the reply bar.
                    String lrc = (String) msg.obj;
                    barReply.setLrcText(lrc);
                    break;
                case 8:
                    isBgVisibil();
                    break;
                case 9:
                    // reply is reset before onRefreshClick because getInfo reads it when it builds
                    // the request; the list then jumps to position 2 and the header label is
                    // updated to the first filter.
                    reply = 0;
                    onRefreshClick();
                    readHeaderLayout.setText(reply);
                    activity_read_detail_lv.setSelection(2);
                    break;
                case 10:
                    reply = 0;
                    onRefreshClick();
                    readHeaderLayout.setText(reply);
                    activity_read_detail_lv.setSelection(2);
                    break;
                case 11:
                    // obj is a map with daycount, score, id, shared and ispass; shared must parse
                    // as an int or parseInt throws on the main thread.
                    Map<String, String> mapDialog = (Map<String, String>) msg.obj;
                    String dayCount = mapDialog.get("daycount");
                    String dialog_score = mapDialog.get("score");
                    final String dialog_cid = mapDialog.get("id");
                    final int dialog_shared = Integer.parseInt(mapDialog.get("shared"));
                    String dialog_ispass = mapDialog.get("ispass");
                    // The dialog's back callback shares the talk link built from the record id;
                    // when the share finishes, the result is posted to the share endpoint together
                    // with talk_id.
                    ShareIsfirstDialog iosDialog = new ShareIsfirstDialog(readDetail.this, false, dialog_score, dialog_shared, readType, barReply, new OnCustomDialogListener() {
                        @Override
                        public void back(String tiele) {
                            Share share = Share.getShare(readDetail.this);
                                share.showShare("新概念英语——今日晨读","http://www.morningread.example/wap/talk1?cid="+dialog_cid,"快来跟我一起参加晨读吧～～@晨读小助手", "http://www.morningread.example/vlogo.jpg", Share.IMG_TYPE_WEB, new Share.GetGold() {
                                    @Override
                                    public void getGold(int isSucc) {
                                        String auth = LoginManager.userInfo.get("auth_code");
                                        final String url = "https://napi.morningread.example/nce4talk/share";
                                        final String parm = "auth=" + auth + "&succ=" + isSucc + "&talk_id="+talk_id;
                                        ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {
                                            @Override
                                            public void loaded(int flag, String url, Object returnObj) {
                                                // Throughout this file a flag greater than 1 is
                                                // treated as a successful request.
                                                if (flag > 1) {
                                                    ArrayList<Map<String, String>> lm = StringManager.getListMapByJson(returnObj);

                                                    if (lm != null) {
                                                        // Only the first element of the response is read,
                                                        // and its msg value is itself JSON that is parsed a
                                                        // second time to get coin.
                                                        Map<String, String> map0 = lm.get(0);
                                                        String code = map0.get("code");
                                                        if ("200".equals(code)) {
                                                            String msg = map0.get("msg");
                                                            ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(msg);
                                                            String coin = listMap.get(0).get("coin");
                                                            // A coin of "0" only gives a toast; any other value,
                                                            // including a missing one, shows the share_back_rl
                                                            // panel, which hides again when tapped.
                                                            if (!"0".equals(coin)) {
                                                                share_back_rl.setVisibility(View.VISIBLE);
                                                            } else {
                                                                Toast.makeText(readDetail.this, "分享成功", Toast.LENGTH_SHORT).show();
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
                    break;
                case 12:
                    // Adds a new advice entry to the row whose id equals old_id and stops at the
                    // first match. For example, a stored advice of "[{a}]" becomes
                    // "[{a},{comment}]"; a row without advice gets "[{comment}]".
                    Map<String,String> mapAdv = (Map<String, String>) msg.obj;
                    String old_id = mapAdv.get("old_id");
                    String comment = mapAdv.get("comment");
                    for(int i=0; i<listDataInfo.size(); i++){
                        if(listDataInfo.get(i).get("id").equals(old_id)){
                            if(listDataInfo.get(i).containsKey("advice")){
                                try {
                                    JSONObject jsonObject = new JSONObject(comment);
                                    String advice = listDataInfo.get(i).get("advice");
                                    JSONArray advices = new JSONArray(advice);
                                    // JSONArray.put returns the same array, so advices and advice1
                                    // refer to one object.
                                    JSONArray advice1 = advices.put(jsonObject);
                                    listDataInfo.get(i).put("advice", advice1.toString());
                                    // Removing the adapter's adv entry for this id makes the
                                    // adapter rebuild it from the updated advice string on redraw.
                                    if(adapter.adv.containsKey(old_id)){
                                        adapter.adv.remove(old_id);
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                try {
                                    JSONObject jsonObject = new JSONObject(comment);
                                    JSONArray jsonArray = new JSONArray();
                                    JSONArray advice = jsonArray.put(jsonObject);
                                    listDataInfo.get(i).put("advice", advice.toString());
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 13:
                    // Codes 13 and 14 hide and show the plus icon for other views.
                    plus_icon_iv.setVisibility(View.GONE);
                    break;
                case 14:
                    plus_icon_iv.setVisibility(View.VISIBLE);
                    break;
                // REMARK_LOAD and REMARK_PLAY are accepted but trigger no action.
                case REMARK_LOAD:
                    break;
                case REMARK_PLAY:

                    break;
            }
        }
    };

    /**
     * Download callbacks send an empty message here so that setHeaderData runs on the thread that
     * created this handler; msg.what is ignored.
     */
    private Handler headHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setHeaderData();
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the remark menu views registered in initRemark. The teacher and my-remark
        // entries need an auth_code in LoginManager.userInfo: without one they open UserLogin and
        // leave the menu open; with one they open the target screen, close the menu and show the
        // plus icon again. The rule entries need no login.
        switch (v.getId()) {
            case R.id.teacher_remark_iv://点击老师点评的图标
                auth = LoginManager.userInfo.get("auth_code");
                    if (auth == null) {
                        Intent intentL = new Intent(this, UserLogin.class);
                        startActivity(intentL);
                    }
                    else{
                        // TeacherRemark receives this talk's id as an extra;
                        // MyMorningReadCommentWithTeacher gets no extras.
                        Intent intent2 = new Intent(this,TeacherRemark.class);
                        intent2.putExtra("talk_id", talk_id);
                        startActivity(intent2);

                        read_detail_remark_dlg.setVisibility(View.GONE);
                        plus_icon_iv.setVisibility(View.VISIBLE);
                    }
                break;
            case R.id.my_remark_iv://点击我的点评的图标
                auth = LoginManager.userInfo.get("auth_code");
                    if (auth == null) {
                        Intent intentL = new Intent(this, UserLogin.class);
                        startActivity(intentL);
                    }
                    else{
                        Intent intent5 = new Intent(this,MyMorningReadCommentWithTeacher.class);
                        startActivity(intent5);

                        read_detail_remark_dlg.setVisibility(View.GONE);
                        plus_icon_iv.setVisibility(View.VISIBLE);
                    }
                break;
            case R.id.teacher_remark_ll://点击老师点评的文字按钮
                auth = LoginManager.userInfo.get("auth_code");
                    if (auth == null) {
                        Intent intentL = new Intent(this, UserLogin.class);
                        startActivity(intentL);
                    }
                    else{
                        Intent intent2 = new Intent(this,TeacherRemark.class);
                        intent2.putExtra("talk_id", talk_id);
                        startActivity(intent2);

                        read_detail_remark_dlg.setVisibility(View.GONE);
                        plus_icon_iv.setVisibility(View.VISIBLE);
                    }
                break;
            case R.id.remark_rule_iv://点评规则图标
                Intent intent = new Intent(this,ReadRemarkRule.class);
                startActivity(intent);
                read_detail_remark_dlg.setVisibility(View.GONE);
                plus_icon_iv.setVisibility(View.VISIBLE);
                break;
            case R.id.my_remark_ll://点击我的点评的文字按钮
                auth = LoginManager.userInfo.get("auth_code");
                    if (auth == null) {
                        Intent intentL = new Intent(this, UserLogin.class);
                        startActivity(intentL);
                    }
                    else{
                        Intent intent5 = new Intent(this,MyMorningReadCommentWithTeacher.class);
                        startActivity(intent5);

                        read_detail_remark_dlg.setVisibility(View.GONE);
                        plus_icon_iv.setVisibility(View.VISIBLE);
                    }
                break;
            case R.id.remark_rule_ll://点评规则文字按钮
                Intent intent1 = new Intent(this,ReadRemarkRule.class);
                startActivity(intent1);
                read_detail_remark_dlg.setVisibility(View.GONE);
                plus_icon_iv.setVisibility(View.VISIBLE);
                break;
            case R.id.plus_rl://点+号按钮
                // Closing the menu: the opening frame animation is stopped, the reverse animation
                // plays, and the dialog is hidden only after 650 ms so the reverse animation stays
                // visible.
                plus_icon_iv.setVisibility(View.VISIBLE);
                animPlusToBg.stop();
                xToplusAnim();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        read_detail_remark_dlg.setVisibility(View.GONE);
                    }
                }, 650);
                break;
        }
    }

    private void showShare() {}
    /**
     * Shows the filter overlay; tapping the backdrop hides it. Picking entry 2 while userInfo is
     * empty only shows a toast and leaves the overlay open. Any other pick, for example position
     * 1, sets reply to 1, rebuilds listSel as [0,1,0], updates the header label and reloads page 1
     * with reply=1.
     */
    private void isBgVisibil() {
                bg_alpha_rl.setVisibility(View.VISIBLE);
        bg_alpha_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_alpha_rl.setVisibility(View.GONE);
            }
        });
        bg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked here by an empty userInfo map, while the other handlers check
                // for a null auth_code.
                if(LoginManager.userInfo.size()==0&&2 == position){
                    Toast.makeText(readDetail.this, "登录后可见", Toast.LENGTH_SHORT).show();

                }else{
                    reply = position;
                    bg_alpha_rl.setVisibility(View.GONE);
                    // listSel is cleared and refilled rather than replaced because adapterBg holds
                    // this instance.
                    listSel.clear();
                    // The bound 3 matches the three labels in listAdaph.
                    for (int i=0;i<3;i++){
                        if(i==position) {
                            listSel.add(1);
                        }else{
                            listSel.add(0);
                        }
                    }
                    adapterBg.notifyDataSetChanged();
                    readHeaderLayout.setText(reply);
                    onRefreshClick();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        reply = 0;
        if (null != bundle) {
            // "today" and "list" are checked explicitly, and "list" also takes its title from the
            // extras; any other value gets the yesterday title and readType "0".
            String read = bundle.getString("read");
            if (read.equals("today")) {
                title = "今日晨读";
                last_day = "0";
                readType = "1";
            } else if ("list".equals(read)) {
                title = bundle.getString("title");
                last_day = "0";
                readType = "2";
            } else {
                title = "昨日晨读";
                last_day = "0";
                readType = "0";
            }
            // talk_id is read only when there are extras; without them it stays null, and string
            // concatenation sends it as "null" in every request.
            talk_id = bundle.getString("talk_id");
        }else{
            title = "今日晨读";
            last_day = "0";
            readType = "1";
        }
            // init looks up views by id, so it runs after initActivity, which receives the content
            // layout.
            initActivity(title, 2, 0, R.layout.view_bar_title, R.layout.activity_read_read_detail);

        isDownloadMp3 = false;
        isDownloadLrc = false;

        // init must run first because initLd uses the adapter and list it creates, and the
        // reqTalkTopData callback uses the header and reply bar.
        init();
        initLd();

        reqTalkTopData(talk_id);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is resumed each time the screen returns to the foreground.
        readHeaderLayout.setResume();//回到该界面
    }

    /**
     * Appends the parsed rows to the staging list without clearing it; getInfo clears it after
     * copying.
     */
    protected void parseInfo(ArrayList<Map<String, String>> listMapByJson) {
        for(int i = 0;i<listMapByJson.size();i++){
            list.add(listMapByJson.get(i));
        }

    }

    /**
     * Creates the header and the list adapter with the shared handler, adds an empty LinearLayout
     * as the list header so the real header can be inserted later, and wires the share, overlay
     * and guide views. listSel and the adapter must exist before initAlaphListDate, which fills
     * the first and notifies the second.
     */
    private void init() {
        readHeaderLayout = new ReadHeaderLayout(this,handler,last_day);
        activity_read_detail_lv = (DownRefreshList) findViewById(R.id.activity_read_detail_lv);
        barReply =  (BarReply) findViewById(R.id.reply);
        listDataInfo = new ArrayList<Map<String,String>>();
        adapter = new ReadDetailAdapter_Two(this,listDataInfo,handler,last_day);

        headViewLinearLayout = new LinearLayout(this);
        // The placeholder header is added now; setHeaderData later fills it with readHeaderLayout.
        activity_read_detail_lv.addHeaderView(headViewLinearLayout);
        list = new ArrayList<Map<String,String>>();

        listSel = new ArrayList();
        final TextView share_tv = (TextView) findViewById(R.id.share_tv);
        share_tv.setText("分享");
        share_tv.setVisibility(View.VISIBLE);

        bg_alpha_rl = (RelativeLayout) findViewById(R.id.bg_alpha_rl);
        bg_lv = (ListView) findViewById(R.id.bg_lv);
        share_back_rl = (RelativeLayout) findViewById(R.id.share_back_rl);
        initAlaphListDate();
        initRemark();

        plus_icon_iv = (ImageView) findViewById(R.id.plus_icon_iv);
        read_detail_remark_dlg = (RelativeLayout) findViewById(R.id.read_detail_remark_dlg);
        plus_icon_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                read_detail_remark_dlg.setVisibility(View.VISIBLE);
                plus_icon_iv.setVisibility(View.GONE);
                plusToAnim();

            }
        });

        share_back_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share_back_rl.setVisibility(View.GONE);
            }
        });

        // Asks the server for the share type: a msg of "0", a non-200 code, an empty response or a
        // failed request all share the plain talk page (type 0); any other msg is used as the
        // record id for a rewarded share (type 1).
        share_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String auth = LoginManager.userInfo.get("auth_code");
                final String parm = "auth=" + auth;
                ReqInternet.doPost("https://napi.morningread.example/nce4talk/sharetype", parm, new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        if(flag>1){
                            ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                            if(listMapByJson.size()>0){
                                Map<String, String> map = listMapByJson.get(0);
                                String code = map.get("code");
                                if("200".equals(code)){
                                    String msg = map.get("msg");
                                    if("0".equals(msg)){
                                        doShareType(0,msg);
                                    }else{
                                        doShareType(1,msg);
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached on every path that did not return above, so a failed request
                        // still opens a type 0 share.
                        doShareType(0,"0");

                    }
                });
            }
        });
        // Any touch on the list resets the reply bar to the teacher target; returning false lets
        // the list still scroll and handle clicks.
        activity_read_detail_lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                barReply.show("老师", true);
                return false;
            }
        });

        final RelativeLayout mymorningread_lead = (RelativeLayout) findViewById(R.id.mymorningread_lead);

        // On the first visit the stored value is an empty string: the guide is shown, the plus
        // icon is hidden, and isLead is saved as "1" so later visits skip the guide. Tapping the
        // guide opens the remark menu.
        String lead =(String) FileManager.loadShared(this,"lead", "isLead");
        if("".equals(lead)){
            mymorningread_lead.setVisibility(View.VISIBLE);
            plus_icon_iv.setVisibility(View.GONE);
            Map<String, String> map = new HashMap<>();
            map.put("isLead", "1");
            FileManager.saveShared(this, "lead", map);
        }else{
            mymorningread_lead.setVisibility(View.GONE);
        }

        mymorningread_lead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mymorningread_lead.setVisibility(View.GONE);
                read_detail_remark_dlg.setVisibility(View.VISIBLE);
                plus_icon_iv.setVisibility(View.GONE);
                plusToAnim();
            }
        });


    }

    /**
     * Type 0 shares the talk page by talk_id and ignores the result; type 1 shares the page for id
     * and reports the result to the share endpoint the same way handler case 11 does. Other type
     * values do nothing.
     */
    private void doShareType(int type,String id){

        final String  cid= id;
        Share share = Share.getShare(readDetail.this);
        switch (type) {
            case 0:
                 share.showShare("新概念英语——今日晨读","http://www.morningread.example/wap/talk?talk_id="
                                 +talk_id,"快来跟我一起参加晨读吧～～@晨读小助手", "http://www.morningread.example/vlogo.jpg", Share.IMG_TYPE_WEB, new Share.GetGold() {
                     @Override
                     public void getGold(int isSucc) {
                     }
                 });
                break;
            case 1:
                share.showShare("新概念英语——今日晨读","http://www.morningread.example/wap/talk1?cid="+cid,"快来跟我一起参加晨读吧～～@晨读小助手", "http://www.morningread.example/vlogo.jpg", Share.IMG_TYPE_WEB, new Share.GetGold() {
                    @Override
                    public void getGold(int isSucc) {
                        String auth = LoginManager.userInfo.get("auth_code");
                        final String url = "https://napi.morningread.example/nce4talk/share";
                        final String parm = "auth=" + auth + "&succ=" + isSucc+"&talk_id="+talk_id;
                        ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {
                            @Override
                            public void loaded(int flag, String url, Object returnObj) {
                                if (flag > 1) {
                                    ArrayList<Map<String, String>> lm = StringManager.getListMapByJson(returnObj);
                                    if (lm != null) {
                                        Map<String, String> map0 = lm.get(0);
                                        String code = map0.get("code");
                                        if ("200".equals(code)) {
                                            String msg = map0.get("msg");
                                            ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(msg);
                                            String coin = listMap.get(0).get("coin");
                                            if (!"0".equals(coin)) {
                                                share_back_rl.setVisibility(View.VISIBLE);
                                            } else {
                                                Toast.makeText(readDetail.this, "分享成功", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }
                        });

                    }
                });
                break;
        }
    }

    /**
     * Filter labels whose indices are the reply values 0 to 2; listSel starts as [1,0,0] so the
     * first filter appears selected, matching reply = 0 from onCreate.
     */
    private void initAlaphListDate() {
        listAdaph = new ArrayList<>();
        listAdaph.add("全部跟读");
        listAdaph.add("老师点评");
        listAdaph.add("我的跟读");
        listSel.add(1);
        listSel.add(0);
        listSel.add(0);
        adapterBg = new BgAlaphAdapter(this,listAdaph,listSel);
        bg_lv.setAdapter(adapterBg);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every remark menu view sends its clicks to this activity's onClick, which branches on the
     * view id.
     */
    private void initRemark() {
        read_plus_icon_iv = (ImageView) findViewById(R.id.read_plus_icon_iv);
        plus_rl = (RelativeLayout) findViewById(R.id.plus_rl);
        plus_rl.setOnClickListener(this);
        remark_rule_iv = (ImageView) findViewById(R.id.remark_rule_iv);
        remark_rule_iv.setOnClickListener(this);
        remark_rule_ll = (LinearLayout) findViewById(R.id.remark_rule_ll);
        remark_rule_ll.setOnClickListener(this);
        teacher_remark_iv = (ImageView) findViewById(R.id.teacher_remark_iv);
        teacher_remark_iv.setOnClickListener(this);
        teacher_remark_ll = (LinearLayout) findViewById(R.id.teacher_remark_ll);
        teacher_remark_ll.setOnClickListener(this);
        my_remark_iv = (ImageView) findViewById(R.id.my_remark_iv);
        my_remark_iv.setOnClickListener(this);
        my_remark_ll = (LinearLayout) findViewById(R.id.my_remark_ll);
        my_remark_ll.setOnClickListener(this);
    }

    /**
     * Opens the menu: rotates the plus icon (setFillAfter keeps the final rotation), starts the
     * background frame animation, hides all entries, and then reveals them in pairs at 100, 200
     * and 300 ms for a staggered appearance.
     */
    private void plusToAnim() {
        Animation plusToAnim = AnimationUtils.loadAnimation(this, R.anim.read_plus_btn_rot_anim);
        plusToAnim.setFillAfter(true);
        read_plus_icon_iv.startAnimation(plusToAnim);

        plus_rl.setBackgroundResource(R.drawable.read_plus_bg_fream_anim);
        // The background must be set first, because getBackground returns the AnimationDrawable
        // created from the resource just set; onClick later stops it through this field.
        animPlusToBg = (AnimationDrawable) plus_rl.getBackground();
        animPlusToBg.start();

        remark_rule_iv.setVisibility(View.GONE);
        remark_rule_ll.setVisibility(View.GONE);
        my_remark_iv.setVisibility(View.GONE);
        my_remark_ll.setVisibility(View.GONE);
        teacher_remark_iv.setVisibility(View.GONE);
        teacher_remark_ll.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                remark_rule_iv.setVisibility(View.VISIBLE);
                remark_rule_ll.setVisibility(View.VISIBLE);
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                my_remark_iv.setVisibility(View.VISIBLE);
                my_remark_ll.setVisibility(View.VISIBLE);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                teacher_remark_iv.setVisibility(View.VISIBLE);
                teacher_remark_ll.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    private void xToplusAnim() {
        // Reverse of plusToAnim; the entries are not hidden here, because onClick hides the whole
        // dialog 650 ms later.
        Animation plusToAnim = AnimationUtils.loadAnimation(this, R.anim.read_plus_btn_rot_anim2);
        plusToAnim.setFillAfter(true);
        read_plus_icon_iv.startAnimation(plusToAnim);

        plus_rl.setBackgroundResource(R.drawable.read_plus_bg_fream_anim2);
        animPlusToBg2 = (AnimationDrawable) plus_rl.getBackground();
        animPlusToBg2.start();

    }

    /**
     * Fetches the topic for the talk. For code 200 with at least one record it stores mapLrc,
     * passes talk_id to the header, loads the first comments page, sets up the reply bar and
     * starts both downloads. Another code shows the server's msg and hides the reply bar; a failed
     * request shows a network toast.
     */
    private void reqTalkTopData(final String talk_id) {
        final String auth = LoginManager.userInfo.get("auth_code");
        final String url = "https://napi.morningread.example/nce4talk/topic4";
        // The parameter talk_id shadows the field; the caller passes the field's own value.
        final String param = "auth="+auth+"&talk_id="+talk_id;
        ReqInternet.doPost(url, param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if(flag>1) {
                    ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                    if (list.size() > 0) {
                        Map<String, String> map = list.get(0);
                        if (map.get("code").equals("200")) {
                            ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(map.get("msg"));//json解析
                            if (listMsg.size() > 0) {
                                mapLrc = listMsg.get(0);
                                String mp3Path = mapLrc.get("mp3");
                                final String lrcPath = mapLrc.get("lrc");
                                readHeaderLayout.setTalkId(talk_id);
                                getInfo(true);//下面跟读列表
                                if ("0".equals(last_day)) {
                                    barReply.initView(readDetail.this, talk_id,handler,readType);
                                    barReply.show();
                                } else {
                                    barReply.hide();
                                }
                                // Both downloads start together and finish in any order;
                                // setHeaderData waits for both flags.
                                downloadMp3(mp3Path);
                                downloadLrc(lrcPath);

                            }
                        } else {
                            Toast.makeText(readDetail.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            barReply.hide();
                        }
                    }
                }else{
                    Toast.makeText(readDetail.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    barReply.hide();
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback in both the header and the list is paused whenever the screen is no longer
        // visible.
        readHeaderLayout.setPause();
        readHeaderLayout.setViewPause();
        adapter.setPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The header and the adapter are told to release their resources when the activity ends.
        readHeaderLayout.setDestroy();
        readHeaderLayout.setPauseWord();
        adapter.setDestroy();
    }

    /**
     * The cache name is the MD5 of the URL, so the same URL reuses one file. A cached file is used
     * at once; otherwise the stream is saved under the external storage folder and headHandler is
     * notified. A failed or throwing download leaves isDownloadMp3 false, so the header is never
     * installed.
     */
    private void downloadMp3(String mp3Path) {
        final String md5Url = StringManager.toMD5(mp3Path,false);
        File mp3 = getMP3(md5Url+".mp3");
        if(mp3!=null){
            mp3File = mp3;
            isDownloadMp3 = true;
            setHeaderData();
        }else{
            ReqInternet.getMp3InputStream(mp3Path, new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    if(flag>1) {
                        try {
                            mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                            isDownloadMp3 = true;
                            headHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * No cache is checked: the lyric is downloaded on every topic load and saved under one fixed
     * file name, so each talk overwrites the previous lyric.
     */
    private void downloadLrc(String lrcPath) {

        ReqInternet.getMp3InputStream(lrcPath, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if(flag>1) {
                    try {
                        lrcFile = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/lrc/lrcRead",(InputStream) returnObj,false);
                        isDownloadLrc = true;
                        headHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Runs once per finished download and installs the header only after both. For example, with a
     * cached mp3 the first call finds the lrc flag false and does nothing; when the lrc arrives,
     * headHandler calls it again and the header is added. removeAllViews runs before addView
     * because a view can have only one parent.
     */
    private synchronized void setHeaderData() {
        if(isDownloadMp3&&isDownloadLrc){
            readHeaderLayout.setData(mapLrc,mp3File,lrcFile);
            headViewLinearLayout.removeAllViews();
            headViewLinearLayout.addView(readHeaderLayout);
        }
    }
    public void  setReply(){
    }
    /**
     * Returns the cached mp3 or null. If the parent of the cache folder is missing it returns
     * null. If the file exists it is returned; otherwise, when FileManager.getFileSize reports 20
     * or more for the folder, delSDFile is called with the folder and 10, and null is returned. An
     * exception follows the same cleanup path.
     */
    private File getMP3(String mp3) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/");
        File f;
        long mb;
        if(!file.getParentFile().exists()){
            f=null;
        }else{
            try {
                f=new File(file,mp3);
                if(f.exists()){
                }else{
                    mb = FileManager.getFileSize(file);
                    if(mb>=20) {
                        FileManager.delSDFile("MR_MP3/", 10);
                    }
                    f=null;
                }
            }catch (Exception e){
                mb = FileManager.getFileSize(file);
                if(mb>=20) {
                    FileManager.delSDFile("MR_MP3/", 10);
                }
                f=null;
            }
        }
        return f;
    }
    /**
     * Reloads from page 1 with the current reply filter.
     */
    public void onRefreshClick() {
        getInfo(true);
    }
    private void initLd() {
        // loadManager and progressBar come from AllActivity. The first listener loads the next
        // page and the second reloads from page 1.
        if (!loadOver) {
            progressBar.setVisibility(View.VISIBLE);

            loadManager.setLoading(activity_read_detail_lv, adapter, true,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getInfo(false);
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getInfo(true);
                        }
                    });
            loadOver = true;
        }
    }


    /**
     * A forward load resets the page to 1 and clears the adapter's advice cache and player; "load
     * more" advances the page. The request carries talk_id, the reply filter and the page. The
     * response rows are staged in list, copied into new maps and appended to listDataInfo, which a
     * forward load clears first.
     */
    private void getInfo(final boolean isForward) {
        if (isForward) {
            currentPageTabNew = 1;
            adapter.adv.clear();
            adapter.setDestroy();
        } else {
            currentPageTabNew += 1;
        }
        final String auth = LoginManager.userInfo.get("auth_code");
        final String url = "https://napi.morningread.example/nce4talk/comments2";
        final String param = "auth="+auth+"&talk_id="+talk_id +"&reply="+reply+"&p="+currentPageTabNew;
        loadManager.changeMoreBtn("晨读", 2, -1, -1, currentPageTabNew);
        ReqInternet.doPost(url, param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    int loadCount = 0;
                    if (isForward) {
                        // Clearing inside the callback keeps the old rows on screen until the new
                        // page arrives.
                        listDataInfo.clear();
                    }
                    ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);//json解析
                    if (listMsg.size() > 0) {
                        Map<String, String> mapListData = listMsg.get(0);
                        // The response code must be numeric; parseInt throws on anything else.
                        if (200 == Integer.parseInt(mapListData.get("code"))) {
                            String msgMap = mapListData.get("msg");
                            ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);
                            parseInfo(listMapByJson);
                        }
                    }
                    // loadCount ends as the number of rows in this response, which loadManager
                    // uses to decide whether more pages remain.
                    for (int i = 0; i < list.size(); i++) {
                        loadCount++;
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", list.get(i).get("id"));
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
                        map.put("reward_id",list.get(i).get("reward_id"));
                        // Every new row starts with play and playQuan set to "0"; advice and at
                        // are copied only when the server sent them.
                        map.put("playQuan","0");
                        map.put("play","0");
                        if(list.get(i).containsKey("advice")){
                            map.put("advice",list.get(i).get("advice"));
                        }
                        if(list.get(i).containsKey("at")){
                            map.put("at",list.get(i).get("at"));
                        }

                        listDataInfo.add(map);
                    }
                    // The staging list is cleared so the next page does not add these rows again.
                    list.clear();
                    adapter.notifyDataSetChanged();

                    Message mes = handler.obtainMessage();
                    mes.what = 7;
                    mes.sendToTarget();

                    // For example, a first page of 10 rows fixes the page size at 10, and a later
                    // page of 4 rows passes 10 and 4 to changeMoreBtn.
                    if (everyPageTabNew == 0) {
                        everyPageTabNew = loadCount;
                    }
                    currentPageTabNew = loadManager.changeMoreBtn("晨读", flag, everyPageTabNew, loadCount, currentPageTabNew);

                    activity_read_detail_lv.onRefreshComplete();
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the reply bar's rl_mic panel is visible, the back key hides it and clears isLuYin
        // instead of leaving the screen; held-key repeats are ignored by the repeat-count check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && barReply.rl_mic != null && barReply.rl_mic.getVisibility() == View.VISIBLE) {
            barReply.rl_mic.setVisibility(View.GONE);
            barReply.isLuYin = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback given to ShareIsfirstDialog; handler case 11 implements back to start the share and
     * does not use its string argument.
     */
    public interface OnCustomDialogListener {
        void back(String value);
    }
}
