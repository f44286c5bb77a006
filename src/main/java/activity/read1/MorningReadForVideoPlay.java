/*
 * Shows one cast, chosen by the "cast_id" extra, as a scrolling page with a header, optional
 * video, optional audio player, lyric list, teacher summary, a short comment list and related
 * recommendations. onCreate binds the views first and then fires three independent POST requests:
 * topic details, the first page of comments and the recommendations. Each callback fills its own
 * part of the page. One Handler acts as the shared message bus: child views and the adapter post
 * codes to it, and it pauses competing players, opens the reply input or merges a new reply into
 * the comment list. The lifecycle callbacks forward pause, stop and destroy to the video, teacher
 * summary, media player and adapter.
 */
package activity.read1;

import activity.read.share.Share;
import activity.read1.Adapter.NewMorningReadAdapter;
import activity.read1.viewone.MediaPlayerForMorningRead;
import activity.read1.viewone.MorningReadForVideoPlayScroll;
import activity.read1.viewone.NewBarReply;
import activity.read1.viewone.NotLrcListRelativeLayout;
import activity.read1.viewone.TeacherSummary;
import activity.read1.viewone.VideoViewWithStar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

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

public class MorningReadForVideoPlay extends AllActivity {
    /**
     * Staging buffer. parseInfo fills it with raw comment maps from the comments response, and
     * getInfo copies each one into listDataInfo and then clears it.
     */
    private List<Map<String, String>> list;
    /**
     * This is the same instance handed to the adapter in initView. Mutate it in place and call
     * notifyDataSetChanged, because assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<Map<String, String>> listDataInfo;
    private VideoViewWithStar video;
    private MorningReadForVideoPlayScroll morningreadforvideoscroll;
    private NewBarReply barReply;
    private NewMorningReadAdapter adapter;
    private MediaPlayerForMorningRead media;
    private ScrollViewListview activity_read_detail_lv;
    private TeacherSummary teachersummary;
    private NotLrcListRelativeLayout lrclistformorningread;
    private RelativeLayout look_more;
    private RelativeLayout changehight;
    private LinearLayout tuijian;
    private LinearLayout replyTitle;
    private View tvView;
    private View mediaView;
    /**
     * Read from the "cast_id" extra. When there are no extras it stays null, and the string
     * concatenation in the requests then sends the text "null".
     */
    private String cast_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_morningreadforvideoplay);
        level = 2;
        setCommonStyle();

        Bundle bundle = getIntent().getExtras();
        reply = 0;
        if (bundle != null) {
            cast_id = bundle.getString("cast_id");//栏目id
        }

        // initView creates both lists and the adapter, and the request callbacks write into them,
        // so it must run before any request is started.
        initView();//视图相关初始化
        reqTalkTopData();//相关请求数据
        getInfo(true);//相关列表请求评论
        setTuiJianView();//相关推荐添加几个布局
    }

    private String last_day;
    private String readType;
    /**
     * The first element of the topic response's "msg". It is assigned only in the topic callback,
     * before downloadMp3 is called, so REMARK_PLAY and cases 17 and 18 of the handler always see
     * it filled.
     */
    private Map<String, String> mapLrc;

    /**
     * Makes the share button visible and captures the topic's image and cate_title for the share
     * dialog. The share link is built from cast_id, and the GetGold callback ignores its result.
     */
    private void initBar(Map<String, String> mapLrc) {
        TextView view = (TextView) findViewById(R.id.title);
        TextView share_tv = (TextView) findViewById(R.id.share_tv);
        share_tv.setVisibility(View.VISIBLE);
        final String image = mapLrc.get("image");
        final String titleShare = mapLrc.get("cate_title");
        share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobStringId.onEvent(MorningReadForVideoPlay.this, "share_click_jiemu");
                final Share share = Share.getShare(MorningReadForVideoPlay.this);
                share.showShare("新概念英语——" + titleShare, "http://www.morningcast.example/wap/cast/?cast_id=" + cast_id,"快来跟我一起参加～～", image, Share.IMG_TYPE_WEB,new Share.GetGold() {
                            
                            @Override
                            public void getGold(int isSucc) {
                            }
                        });
            }
        });
    }

    /**
     * Binds every view, configures the collapsing scroll with two dimension values, creates the
     * comment lists and adapter, and hides the media panels until the topic data shows which of
     * them exist.
     */
    private void initView() {
        morningreadforvideoscroll = (MorningReadForVideoPlayScroll) findViewById(R.id.morningreadforvideoscroll);
        video = (VideoViewWithStar) findViewById(R.id.video);
        changehight = (RelativeLayout) findViewById(R.id.changehight);

        int change = Tools.getDimen(this, R.dimen.dp_150);
        int hight = Tools.getDimen(this, R.dimen.dp_50);

        morningreadforvideoscroll.setScrollData(this, change, changehight, hight);
        // Kept INVISIBLE until the topic callback makes it VISIBLE and scrolls it to the top, so
        // an empty page is never shown.
        morningreadforvideoscroll.setVisibility(View.INVISIBLE);
        media = (MediaPlayerForMorningRead) findViewById(R.id.media);
        barReply = (NewBarReply) findViewById(R.id.reply);
        tuijian = (LinearLayout) findViewById(R.id.tuijian);
        activity_read_detail_lv = (ScrollViewListview) findViewById(R.id.activity_read_detail_lv);
        teachersummary = (TeacherSummary) findViewById(R.id.teachersummary);
        lrclistformorningread = (NotLrcListRelativeLayout) findViewById(R.id.lrclistformorningread);
        look_more = (RelativeLayout) findViewById(R.id.look_more);
        replyTitle = (LinearLayout) findViewById(R.id.reply_title);
        tvView = findViewById(R.id.tv_view);
        mediaView = findViewById(R.id.media_view);

        RelativeLayout llBack = (RelativeLayout) findViewById(R.id.back);

        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = new ArrayList<Map<String, String>>();
        listDataInfo = new ArrayList<Map<String, String>>();

        // The adapter gets the handler so that list rows can post ADAPTER_PLAY, REPLY_USER and
        // similar codes back to this activity.
        adapter = new NewMorningReadAdapter(this, listDataInfo, handler, last_day);
        activity_read_detail_lv.setAdapter(adapter);

        // Returning false leaves the touch to the scroll view itself. Every touch also resets the
        // reply bar's target back to the teacher.
        morningreadforvideoscroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                barReply.show("老师", true);
                return false;
            }
        });

        look_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through the handler, where case 23 starts StudentReplyListActivity with
                // the current cast_id.
                Message message = handler.obtainMessage(23);//打开学生评论列表
                message.sendToTarget();
                MobStringId.onEvent(MorningReadForVideoPlay.this, "look_more_list_hot_jiemu");
            }
        });

        // All four media views start GONE. The topic callback reveals tvView and video when a
        // video URL exists, and REMARK_PLAY reveals mediaView and media once the mp3 file is
        // ready.
        mediaView.setVisibility(View.GONE);
        media.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
        tvView.setVisibility(View.GONE);
    }

    /**
     * Posts the auth code and cast_id. The response is parsed to a list of maps: the first map's
     * "code" decides success, and its "msg" is parsed again, with the first element becoming
     * mapLrc.
     */
    private void reqTalkTopData() {
        String auth = LoginManager.userInfo.get("auth_code");
        String param = "auth=" + auth + "&cast_id=" + cast_id;
        ReqInternet.doPost("https://napi.morningcast.example/nce4cast/topic", param, new ReqInternet.InternetCallback() {
            public void loaded(int flag, String url, Object returnObj) {
                // A flag greater than 1 is treated as a successful load. Anything else shows the
                // network toast and hides the reply bar.
                if (flag > 1) {
                    ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                    if (list.size() > 0) {
                        Map<String, String> map = list.get(0);
                        if (map.get("code").equals("200")) {
                            ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(map.get("msg"));
                            if (listMsg.size() > 0) {
                                mapLrc = listMsg.get(0);
                                setTitleAndSomeMsg(mapLrc);
                                initBar(mapLrc);

                                String mp3 = mapLrc.get("mp3");
                                // A media URL counts as absent when it is null, empty or the
                                // literal string "null", since the server may send any of these.
                                if (mp3 != null && !"".equals(mp3) && !"null".equals(mp3)) {
                                    downloadMp3(mp3);
                                }

                                String video = mapLrc.get("video");
                                String comment_count = mapLrc.get("comment_count");
                                if (video != null && !"".equals(video) && !"null".equals(video)) {
                                    // The video is given a fixed 220dp height and the handler, so
                                    // that it can post pause codes such as 19 and 21.
                                    int height = Tools.getDimen(MorningReadForVideoPlay.this, R.dimen.dp_220);
                                    MorningReadForVideoPlay.this.video.setVideoData(MorningReadForVideoPlay.this, changehight, handler, barReply, video, height);
                                    tvView.setVisibility(View.VISIBLE);
                                    MorningReadForVideoPlay.this.video.setVisibility(View.VISIBLE);
                                }
                                // The lyric list and teacher summary are filled at once. Handler
                                // cases 17 and 18 reload them from the same mapLrc later.
                                lrclistformorningread.setData(MorningReadForVideoPlay.this, mapLrc, handler);
                                teachersummary.setData(MorningReadForVideoPlay.this, mapLrc, handler);
                                barReply.initView(MorningReadForVideoPlay.this, cast_id, handler, readType, comment_count);
                                barReply.show();

                                morningreadforvideoscroll.setVisibility(View.VISIBLE);
                                morningreadforvideoscroll.smoothScrollTo(0, 0);

                            }
                        } else {
                            // A non-200 code shows the server's own msg text and hides the reply
                            // bar. The scroll view then stays invisible.
                            Toast.makeText(MorningReadForVideoPlay.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            barReply.hide();
                        }
                    }
                } else {
                    Toast.makeText(MorningReadForVideoPlay.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    barReply.hide();
                }
            }
        });
    }

    /**
     * Copies the topic's display fields into the header. peopleNum shows comment_count.
     */
    private void setTitleAndSomeMsg(Map<String, String> mapLrc) {
        TextView smallTitle = (TextView) findViewById(R.id.small_title);
        TextView bigTitle = (TextView) findViewById(R.id.big_title);
        RoundedImageView teacherImg = (RoundedImageView) findViewById(R.id.read_header_teacher_head);
        TextView teacherName = (TextView) findViewById(R.id.teacher_name);
        TextView time = (TextView) findViewById(R.id.time);
        TextView playNum = (TextView) findViewById(R.id.playnum);
        TextView peopleNum = (TextView) findViewById(R.id.peoplenum);

        smallTitle.setText(mapLrc.get("cate_title"));
        bigTitle.setText(mapLrc.get("title"));
        Tools.setViewImage(teacherImg, mapLrc.get("teacher_avatar"));
        teacherName.setText(mapLrc.get("teacher_name"));
        time.setText(mapLrc.get("created"));
        playNum.setText(mapLrc.get("play_count"));
        peopleNum.setText(mapLrc.get("comment_count"));
    }


    /**
     * Always asks for p=1 with page=4. The same 4 appears in the check below: when fewer than 4
     * entries are listed, look_more is hidden.
     */
    private void getInfo(final boolean isforward) {
        String auth = LoginManager.userInfo.get("auth_code");
        String param = "auth=" + auth + "&cast_id=" + cast_id + "&page=4&p=" + 1;
        ReqInternet.doPost("https://napi.morningcast.example/nce4cast/comments", param, new ReqInternet.InternetCallback() {
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    int loadCount = 0;
                    // The only caller passes true, so each load replaces the list instead of
                    // appending to it.
                    if (isforward) {
                        listDataInfo.clear();
                    }
                    ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);
                    if (listMsg.size() > 0) {
                        Map<String, String> mapListData = listMsg.get(0);
                        if (200 == Integer.parseInt(mapListData.get("code"))) {
                            String msgMap = mapListData.get("msg");
                            ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);
                            parseInfo(listMapByJson);
                        }
                    }
                    // Remaps each raw comment. comment_id becomes "id", which handler case 12
                    // matches on, and playQuan and play start at "0". "advice" is copied only when
                    // present, because case 12 uses containsKey to choose between appending and
                    // creating.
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
                        map.put("play", "0");
                        if (list.get(i).containsKey("advice")) {
                            map.put("advice", list.get(i).get("advice"));
                        }

                        listDataInfo.add(map);
                    }
                    // When no comment arrived at all, the whole comment section (title, list and
                    // look_more) is hidden.
                    if (list.size() == 0 && listDataInfo.size() == 0) {
                        look_more.setVisibility(View.GONE);
                        replyTitle.setVisibility(View.GONE);
                        activity_read_detail_lv.setVisibility(View.GONE);
                    }
                    //动态调整look_more按钮的显示与隐藏
                    if (listDataInfo.size() < 4) {
                        look_more.setVisibility(View.GONE);
                    }
                    // Clearing the staging buffer stops a later call from adding the same comments
                    // twice.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    // Case 7 hides the inherited progressBar once the list is filled.
                    Message mes = handler.obtainMessage();
                    mes.what = 7;//隐藏加载进度
                    mes.sendToTarget();
                }
            }
        });

    }

    /**
     * Appends every parsed comment to the staging list in server order. getInfo then converts
     * them.
     */
    protected void parseInfo(ArrayList<Map<String, String>> listMapByJson) {
        for (int i = 0; i < listMapByJson.size(); i++) {
            list.add(listMapByJson.get(i));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        video.onResume();
        teachersummary.setResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video.onPause();
    }

    /**
     * Stopping pauses every player the page owns, so no audio keeps playing after the activity is
     * hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        video.onStop();
        teachersummary.setPause();
        media.setPause();
        adapter.setPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        video.onDestroy();
        teachersummary.setDestroy();
        media.setDestroy();
        adapter.setDestroy();
        // Drops queued messages so none of them are handled against released views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by downloadMp3, either from the cache or after a download, and read by REMARK_PLAY.
     */
    public File mp3File;
    private File lrcFile;

    /**
     * The cache file is named with the MD5 of the URL plus ".mp3", under /wytd/MR_MP3/ on external
     * storage. A cache hit posts REMARK_PLAY immediately. A miss streams the download to that same
     * path and posts REMARK_PLAY only if saving succeeds. On an exception the stack trace is
     * printed and the media panel stays hidden.
     */
    private void downloadMp3(final String mp3Url) {
        final String md5Url = StringManager.toMD5(mp3Url, false);
        //先去看mp3已经存在否
        File getMP3 = getMP3(md5Url + ".mp3");
        if (getMP3 != null) {
            mp3File = getMP3;
            handler.sendEmptyMessage(REMARK_PLAY);
        } else {
            ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    if (flag > 1) {
                        try {
                            mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                            handler.sendEmptyMessage(REMARK_PLAY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Saves the lyric stream to one fixed path, overwriting the previous file, and posts 17 so the
     * lyric list reloads.
     */
    private void downloadLrc(final String lrcUrl) {
        ReqInternet.getMp3InputStream(lrcUrl, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    try {
                        lrcFile = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/lrc/lrcRead", (InputStream) returnObj, false);
                        handler.sendEmptyMessage(17);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the cached mp3 or null. If the parent of the MR_MP3 directory does not exist, it
     * returns null without cleanup. On a miss, or on an exception, a size of 20 or more from
     * getFileSize triggers delSDFile("MR_MP3/", 10) before null is returned. For example, an
     * absent file with a reported size of 25 causes cleanup, and the caller then downloads.
     */
    private File getMP3(String mp3) {
        //在缓存目录中查找mp3，找不到时若缓存过大则清理
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
        File file1 = null;
        if (!file.getParentFile().exists()) {
            file1 = null;
        } else {
            try {
                file1 = new File(file, mp3);
                if (!file1.exists()) {
                    file1 = null;
                    long mb = FileManager.getFileSize(file);
                    if (mb >= 20) {
                        FileManager.delSDFile("MR_MP3/", 10);
                    }
                }
            } catch (Exception e) {
                long mb = FileManager.getFileSize(file);
                if (mb >= 20) {
                    FileManager.delSDFile("MR_MP3/", 10);
                }
                file1 = null;
            }
        }
        return file1;
    }

    /**
     * Codes shared with the child views and adapter. The handler also handles bare numbers 7, 9,
     * 10, 12 and 17 through 23.
     */
    public static final int ADAPTER_PLAY = 4;  //播放列表点击
    public static final int REPLY = 1;
    public static final int REPLY_USER = 2;
    public static final int STOP_USER_PLAY = 3;//录音停止
    public static final int SENLRC = 5;//弹幕信息
    public static final int LUYIN = 6;
    public static final int REMARK_PLAY = 15;
    public static final int REMARK_LOAD = 16;

    private int reply = 0;
    /**
     * Created as a field during construction, so it is bound to the main thread's looper, and
     * every case may touch views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REMARK_PLAY:
                    //设置视图
                    media.setData(MorningReadForVideoPlay.this, mapLrc, mp3File, lrcFile, handler);
                    mediaView.setVisibility(View.VISIBLE);
                    media.setVisibility(View.VISIBLE);
                    break;

                case 17:
                    lrclistformorningread.setData(MorningReadForVideoPlay.this, mapLrc, handler);
                    break;
                case 18:
                    teachersummary.setData(MorningReadForVideoPlay.this, mapLrc, handler);
                    break;
                case REPLY:
                    // The teacher target is opened with empty user and comment ids.
                    barReply.Show("老师", "", "", true);//点击进入老师输入栏
                    break;
                case REPLY_USER:
                    // The sender must put a HashMap holding username, user_id and comment_id into
                    // obj, or the cast fails.
                    HashMap<String, String> m = (HashMap<String, String>) msg.obj;
                    barReply.Show(m.get("username"), m.get("user_id"), m.get("comment_id"), false);//点击进入别人输入栏
                    break;
                // A comment recording started playing, so the teacher summary, video and media
                // player are paused, while the adapter keeps playing.
                case ADAPTER_PLAY: //评论播放器播放
                    Log.i("@@@@@@@@@@@@@@@@@@", "ADAPTER_PLAY");
                    teachersummary.setViewPause();
                    teachersummary.setPause();
                    video.setVideoPause();
                    media.setPause();
                    break;
                case STOP_USER_PLAY: //录音停止
                    adapter.setPause();
                    break;
                case SENLRC: //弹幕消息
                    String m2 = (String) msg.obj;
                    barReply.setLrcText(m2);
                    break;
                case LUYIN:
                    // Recording is about to start, so every player is paused, including the
                    // adapter.
                    Log.i("@@@@@@@@@@@@@@@@@@", "LUYIN");
                    adapter.setPause();
                    teachersummary.setViewPause();
                    teachersummary.setPause();
                    media.setPause();
                    video.setVideoPause();
                    break;
                case 9:
                    reply = 0;
                    break;
                case 10:
                    reply = 0;
                    break;
                case 7:
                    progressBar.setVisibility(View.GONE);
                    break;

                case 23:
                    //点击【查看更多】按钮
                    Intent intent2 = new Intent(MorningReadForVideoPlay.this, StudentReplyListActivity.class);
                    intent2.putExtra("cast_id", cast_id);
                    startActivity(intent2);
                    break;
                // The obj is a Map holding old_id and comment, a JSON object string. The first
                // entry whose id equals old_id gets the comment appended to its "advice" JSON
                // array, or a new one-element array when it has none. For example, "[{a}]" plus
                // "{b}" becomes "[{a},{b}]". A JSON parse error leaves the entry unchanged.
                case 12:
                    Map<String, String> map1 = (Map<String, String>) msg.obj;
                    String old_id = map1.get("old_id");
                    //更新刷新评论List
                    String comment = map1.get("comment");
                    for (int i = 0; i < listDataInfo.size(); i++) {
                        if (listDataInfo.get(i).get("id").equals(old_id)) {
                            if (listDataInfo.get(i).containsKey("advice")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(comment);
                                    String advice = listDataInfo.get(i).get("advice");
                                    JSONArray j = new JSONArray(advice);

                                    JSONArray put = j.put(jsonObject);

                                    listDataInfo.get(i).put("advice", put.toString());

                                    //删除本地缓存的评论
                                    if (adapter.adv.containsKey(old_id)) {
                                        adapter.adv.remove(old_id);

                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                JSONObject o;
                                try {
                                    o = new JSONObject(comment);


                                    JSONArray jsonArray = new JSONArray();

                                    JSONArray a = jsonArray.put(o);
                                    listDataInfo.get(i).put("advice", a.toString());

                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only the first matching comment is updated.
                            break;
                        }
                    }
                    break;
                // Cases 19 to 22 each pause every player except one: 19 keeps the video, 20 keeps
                // the media player, 22 keeps the adapter and 21 keeps the teacher summary.
                case 19:
                    teachersummary.setViewPause();
                    teachersummary.setPause();
                    media.setPause();
                    adapter.setPause();
                    break;
                case 20:
                    teachersummary.setViewPause();
                    teachersummary.setPause();
                    video.setVideoPause();
                    adapter.setPause();
                    break;
                case 22:
                    teachersummary.setViewPause();
                    video.setVideoPause();
                    media.setPause();
                    break;
                case 21:
                    video.setVideoPause();
                    media.setPause();
                    adapter.setPause();
                    break;

                default:
                    break;
            }
        }


    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (repeat count 0) while the recording panel is visible hides the
        // panel, clears isLuYin and consumes the key, so the activity stays open.
        boolean back = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && barReply.rl_mic != null
                && barReply.rl_mic.getVisibility() == View.VISIBLE) {
            barReply.rl_mic.setVisibility(View.GONE);
            barReply.isLuYin = false;
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;

    }

    @Override
    public void onBackPressed() {
        // A full-screen video returns to normal size instead of closing the activity.
        if (video.isFullScreen) {
            video.setMinScreen();
        } else super.onBackPressed();
    }

    /*推荐相关*/
    private void setTuiJianView() {
        // Sends only cast_id, with no auth. Item views are built only for a 200 code with a
        // non-empty msg list, and any other response leaves the container as it is.
        String parms = "cast_id=" + cast_id;
        ReqInternet.doPost("https://napi.morningcast.example/nce4cast/recommend", parms, new ReqInternet.InternetCallback() {
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        String code = map.get("code");
                        if ("200".equals(code)) {
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
                            if (msgList.size() > 0) {
                                doGetItem(msgList);
                            }
                        }
                    }
                }
            }
        });


    }

    private void doGetItem(ArrayList<Map<String, String>> msgList) {
        // Clearing the container first means a repeated call replaces the items instead of
        // duplicating them.
        tuijian.removeAllViews();
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Tools.getDimen(this, R.dimen.dp_14), Tools.getDimen(this, R.dimen.dp_10), 0, 0);
        textView.setText("推荐相关");
        textView.setTextColor(Color.parseColor("#909090"));
        textView.setLayoutParams(lp);
        tuijian.addView(textView);
        for(int i = 0; i<msgList.size() ;i++){
            // Declared final so that each click listener captures its own item's map.
            final Map<String,String> map = msgList.get(i);
            View view = View.inflate(this, R.layout.morningreadforvideoplay_tuijian_item, null);
            ImageView iv= (ImageView) view.findViewById(R.id.iv);
            TextView auth= (TextView) view.findViewById(R.id.auth);
            TextView title= (TextView) view.findViewById(R.id.title);
            RoundedImageView teacherIco= (RoundedImageView) view.findViewById(R.id.teacher_icon);
            TextView teacherName= (TextView) view.findViewById(R.id.teacher_name);
            TextView time= (TextView) view.findViewById(R.id.time);
            TextView playNum= (TextView) view.findViewById(R.id.playnum);
            TextView peopleNum= (TextView) view.findViewById(R.id.peoplenum);
            Tools.setViewImage(iv, map.get("image"));
            auth.setText(map.get("album_title"));
            title.setText(map.get("title"));
            Tools.setViewImage(teacherIco, map.get("teacher_avatar"));
            teacherName.setText(map.get("teacher_name"));
            time.setText(map.get("day"));
            playNum.setText(map.get("play_count"));
            peopleNum.setText(map.get("comment_count"));
            view.setOnClickListener(new View.OnClickListener() {
            	
            	

				@Override
				public void onClick(View v) {
					// Opens a new instance of this same activity for the recommended cast,
					// stacking it on top of the current page.
					Intent i = new Intent(MorningReadForVideoPlay.this, MorningReadForVideoPlay.class);
					i.putExtra("cast_id", map.get("cast_id"));
					startActivity(i);
				}
			});
            tuijian.addView(view);
        }
    }

}
