/*
 * Shows one class discussion topic as a header (author, time, title, HTML content, praise and
 * reply counts) above a paged list of its comments. getInfo posts the class id, topic id and page
 * number, fills the header through setHead and appends the returned comments to the shared data
 * list given to DiscussionsDetailsAdapter. One bottom editor serves both replies to the topic and
 * replies to a single comment: REPLY_TYPE records which is open, cacheMap keeps unsent drafts per
 * type, and innerShowKeyboard and clossKeyboard swap the two bottom bars. Praising and sending
 * call mSetResult, so the launching screen gets the updated counts back under result code 2.
 */
package activity.curriculum;

import activity.curriculum.adapter.DiscussionsDetailsAdapter;
import activity.read.view.ReadRankContinuous;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import com.google.gson.Gson;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;
import core.widget.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DiscussionsDetailsActivity extends AllActivity implements View.OnClickListener {

    private String topic_id;
    private String clazz_id;
    private String title = "";
    /**
     * Rows of the comment list, shared by reference with the adapter built in initView; a refresh
     * clears it, paging appends to it, and the adapter is then notified.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private DiscussionsDetailsAdapter adapter;
    private LinearLayout big_zan;
    private ImageView big_zan_iv;
    private TextView dis_detail_text;
    private RoundedImageView dis_detail_head_item_iv;
    private TextView dis_detail_study_name_item_tv;
    private TextView dis_detail_time;
    private TextView dis_detail_title;
    private WebView dis_detail_text_WebView;
    private LinearLayout ll_comment;
    private TextView praise_dowm_sum;
    private TextView reply_sum;
    private EditText ed_dis;
    private TextView sum_tv;
    private LinearLayout ll_bottom_et;
    private LinearLayout ll_bottom_1;
    private Button btn_reply;
    private ProgressBar send_progressBar;
    private DownRefreshList list;
    /**
     * Set lazily by mSetResult to the launching intent, so the result extras build up on that one
     * object.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the launching intent carries no extras, so the screen must
        // be started with at least one extra; any key left out stays null (ids) or "" (title).
        if (bundle.containsKey("topic_id")) {
            topic_id = bundle.getString("topic_id");
        }
        if (bundle.containsKey("clazz_id")) {
            clazz_id = bundle.getString("clazz_id");
        }
        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
        initActivity(title, 2, 0, R.layout.view_bar_title, R.layout.activity_discussions_details);
        loadManager = new LoadManager(this);
        // Paging starts from zero so the first getInfo(false) turns page 0 into page 1, and a page
        // size of 0 means no page has been measured yet.
        currentPageTabNew = 0;
        everyPageTabNew = 0;
        isLoadOver = false;
        init();
    }

    /**
     * Order matters: initView finds the list and builds the adapter, initHead then adds the header
     * to that list, and only after that are the loading callbacks and scroll listener attached and
     * page 1 requested.
     */
    public void init() {
        initView();
        initHead();
        if (!isLoadOver) {
            // The first callback loads the next page and the second reloads from page 1;
            // isLoadOver keeps this wiring from being set up twice.
            loadManager.setLoading(list, adapter, true, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getInfo(false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getInfo(true);
                }
            }, new ReadRankContinuous.OnScrollItem() {
                @Override
                public void onitem(int arg0, int arg1) {
                }
            });
            isLoadOver = true;
        }
        // Each scroll event is passed on to the list's own handlers first, so its pull-to-refresh
        // behaviour keeps working alongside the draft handling below.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                list.onScrollStateChanged(view, scrollState);
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:   //停止
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  //快速滚动
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //正在滚动
                        // The open draft is stored under its reply type before clossKeyboard runs,
                        // because clossKeyboard resets REPLY_TYPE to 0 and the draft's key would
                        // be lost.
                        if (REPLY_TYPE > 0) {
                            String text = ed_dis.getText().toString();
                            cacheMap.put(REPLY_TYPE, text);
                        }
                        clossKeyboard();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        getInfo(false);
    }

    /**
     * Supplies an empty BitmapDrawable with zero bounds for every image source, so images in HTML
     * passed through it take no space.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = new BitmapDrawable();

            drawable.setBounds(0, 0, 0, 0);
            return drawable;
        }
    };

    /**
     * Builds the topic header from its own layout and attaches it as a list header, so it scrolls
     * with the comments.
     */
    private void initHead() {
        View headView = View.inflate(this, R.layout.activity_discussions_details_head, null);
        dis_detail_head_item_iv = (RoundedImageView) headView.findViewById(R.id.dis_detail_head_item_iv);
        dis_detail_study_name_item_tv = (TextView) headView.findViewById(R.id.dis_detail_study_name_item_tv);
        dis_detail_time = (TextView) headView.findViewById(R.id.dis_detail_time);
        dis_detail_title = (TextView) headView.findViewById(R.id.dis_detail_title);
        dis_detail_text = (TextView) headView.findViewById(R.id.dis_detail_text);
        sum_tv = (TextView) headView.findViewById(R.id.sum_tv);

        dis_detail_text_WebView =
                (WebView) headView.findViewById(R.id.dis_detail_text_WebView);
        list.addHeaderView(headView);
    }

    /**
     * 请求数据
     */
    public void getInfo(final boolean isForward) {
        if (isForward) {
            currentPageTabNew = 1;
            progressBar.setVisibility(View.VISIBLE);
        } else {
            currentPageTabNew++;
        }
        String parm = "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id +
                "&topic_id=" + topic_id + "&p=" + currentPageTabNew;
        loadManager.changeMoreBtn("话题讨论", 2, -1, -1, currentPageTabNew);
        ReqInternet.doPost("https://napi.example/nce4clazz/tinfo", parm, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    int loadCount = 0;
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj.toString());
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        if (map.get("code").equals("200")) {
                            String msg = map.get("msg");
                            msgList = StringManager.getListMapByJson(msg);
                            // The clear waits for a successful response, so a failed refresh
                            // leaves the old rows on screen.
                            if (isForward) {
                                data.clear();
                            }
                            if (msgList.size() > 0) {
                                allMap = msgList.get(0);
                                setHead();
                                if (allMap.containsKey("comments")) {
                                    String comments = allMap.get("comments");
                                    ArrayList<Map<String, String>> rankList =
                                            StringManager.getListMapByJson(comments);
                                    if (rankList.size() > 0) {
                                        loadCount = rankList.size();
                                        data.addAll(rankList);
                                    } else {
                                        if (data.size() == 0) {
                                        }

                                    }

                                }
                            } else {
                                if (data.size() == 0) {
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // The first page's comment count becomes the page size: if page 1
                            // returns 10 comments, everyPageTabNew is 10, and a later page of 4 is
                            // passed as (10, 4) so changeMoreBtn can decide the footer state and
                            // the page number kept.
                            if (everyPageTabNew == 0) {
                                everyPageTabNew = loadCount;
                            }
                            currentPageTabNew = loadManager.changeMoreBtn("话题讨论", flag, everyPageTabNew,
                                    loadCount, currentPageTabNew);
                            list.onRefreshComplete();
                            progressBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(DiscussionsDetailsActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            list.onRefreshComplete();
                        }
                    }

                } else {
                    Toast.makeText(DiscussionsDetailsActivity.this, returnObj.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
                // Runs after every response, including failures: the load-more footer stays hidden
                // while fewer than two comments are shown.
                if (data.size() < 2) {
                    loadManager.loadMore.setVisibility(View.GONE);
                } else {
                    loadManager.loadMore.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Copies the topic map into the header views; the content is HTML loaded into the WebView with
     * no base URL, and a "praised" value of "1" (after trimming) picks the filled praise icon.
     */
    private void setHead() {
        imageLoad(allMap.get("avatar"), dis_detail_head_item_iv);
        dis_detail_study_name_item_tv.setText(allMap.get("username"));
        dis_detail_time.setText(allMap.get("created"));
        dis_detail_title.setText(allMap.get("title"));
        dis_detail_text_WebView.loadDataWithBaseURL(null, allMap.get("content"), "text/html", "UTF-8", null);
        praise_dowm_sum.setText(allMap.get("pcount"));
        reply_sum.setText(allMap.get("rcount"));
        sum_tv.setText("回复(" + allMap.get("rcount") + ")");
        big_zan_iv.setImageResource("1".equals(allMap.get("praised").trim()) ? R.drawable.praise_dowm : R.drawable.praise_undowm);
    }

    /**
     * Finds the activity-level views and wires the three clickable ones to onClick; the adapter is
     * created here with the same data list later filled by getInfo.
     */
    private void initView() {
        big_zan_iv = (ImageView) findViewById(R.id.big_zan_iv);
        big_zan = (LinearLayout) findViewById(R.id.big_zan);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_bottom_et = (LinearLayout) findViewById(R.id.ll_bottom_et);
        ll_bottom_1 = (LinearLayout) findViewById(R.id.ll_bottom_1);
        btn_reply = (Button) findViewById(R.id.btn_reply);
        send_progressBar = (ProgressBar) findViewById(R.id.send_progressBar);
        list = (DownRefreshList) findViewById(R.id.list);
        praise_dowm_sum = (TextView) findViewById(R.id.praise_dowm_sum);
        reply_sum = (TextView) findViewById(R.id.reply_sum);
        ll_comment.setOnClickListener(this);
        btn_reply.setOnClickListener(this);
        big_zan.setOnClickListener(this);
        ed_dis = (EditText) findViewById(R.id.ed_dis);
        adapter = new DiscussionsDetailsAdapter(data, DiscussionsDetailsActivity.this, clazz_id);

    }

    @Override
    public void onClick(View v) {
        // The send button submits for whichever reply type is open, the large praise button
        // praises the topic itself, and the comment bar opens the editor for a topic reply.
        switch (v.getId()) {
            case R.id.btn_reply:
                sendText(REPLY_TYPE);
                break;
            case R.id.big_zan:
                setClickPraise(big_zan, big_zan_iv, topic_id, praise_dowm_sum, null, 1);
                break;
            case R.id.ll_comment:
                innerShowKeyboard(1, null, null);
                break;
        }
    }

    /**
     * Stops a second praise request from starting while one is in flight; the callback clears it
     * when it finishes.
     */
    private boolean isSending = false;

    /**
     * On code 200 the icon plays the praise animation and switches to the praised image, and the
     * shown count goes up by one (e.g. "12" becomes "13") before mSetResult records it. Any other
     * code or a failed request only shows a toast, and the count shown on screen stays the same.
     */
    private void setClickPraise(final LinearLayout ll, final ImageView iv, final String id, final TextView tv, String pcount, final int position) {
        if (!isSending) {
            isSending=true;
            final String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id +
                    "&id=" + id;
            ReqInternet.doPost("https://napi.example/nce4clazz/praise", param, new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    if (flag > 1) {
                        ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                        Map<String, String> map = list.get(0);
                        if (200 == Integer.parseInt(map.get("code"))) {
                            Animation animation = AnimationUtils.loadAnimation(DiscussionsDetailsActivity.this, R.anim.praise_anim);
                            iv.startAnimation(animation);
                            iv.setImageResource(R.drawable.praise_dowm);
                            tv.setText("" + (Integer.parseInt(tv.getText().toString().trim()) + 1));
                            mSetResult();
                        } else {
                            Tools.showToast(DiscussionsDetailsActivity.this, map.get("msg"));
                        }
                    } else {
                        Tools.showToast(DiscussionsDetailsActivity.this, returnObj.toString());
                    }
                    isSending=false;

                }
            });
        }

    }


    /**
     * allMap is the topic entry from the last successful load; bigItem is the comment currently
     * being replied to; cacheMap holds unsent editor text keyed by reply type (1 topic, 2
     * comment).
     */
    private LoadManager loadManager;
    private ArrayList<Map<String, String>> msgList;
    private Map<String, String> allMap;
    private Map<String, String> bigItem;
    public boolean isLoadOver;
    private int currentPageTabNew = 0;
    private int everyPageTabNew = 0;
    private Map<Integer, String> cacheMap = new HashMap<>();

    /**
     * Text that is blank after trimming is refused with a toast. Otherwise the send button is
     * swapped for a spinner until the callback restores it.
     */
    private void sendText(final int reply_type) {
        final String text = ed_dis.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            btn_reply.setVisibility(View.GONE);
            send_progressBar.setVisibility(View.VISIBLE);
            String topic_id = "";
            String comment_id = "";
            // A comment reply sends only the comment's id and a topic reply only the topic id; the
            // field REPLY_TYPE picks the ids here, and it matches reply_type because onClick
            // passes that same field.
            if (REPLY_TYPE == 2) {
                topic_id = "";
                comment_id = bigItem.get("comment_id");
            }
            if (REPLY_TYPE == 1) {
                topic_id = this.topic_id;
                comment_id = "";
            }
            // The untrimmed editor text is URI-encoded as the content, while the trimmed copy is
            // what gets shown locally on success.
            String params = "&auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id + "&topic_id=" + topic_id +
                    "&comment_id=" + comment_id + "&content=" + Uri.encode(ed_dis.getText().toString());
            ReqInternet.doPost("https://napi.example/nce4clazz/addcomment", params, new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    btn_reply.setVisibility(View.VISIBLE);
                    send_progressBar.setVisibility(View.GONE);
                    if (flag > 1) {
                        ArrayList<Map<String, String>> data = StringManager.getListMapByJson(returnObj);
                        if (data.size() > 0) {
                            if (Integer.parseInt(data.get(0).get("code")) == 200) {
                                ed_dis.setText("");
                                Map<String, String> inner = new HashMap<String, String>();
                                // A successful comment reply is shown without a reload: a new
                                // entry with the user's name, avatar, text and the local time as
                                // "MM-dd HH:mm" is added to the comment's reply list, which is
                                // written back to bigItem's "reply" as JSON before the adapter is
                                // notified.
                                if (reply_type == 2) {
                                    inner.put("username", (String) LoginManager.userInfo.get("username"));
                                    inner.put("avatar", (String) LoginManager.userInfo.get("avatar"));
                                    inner.put("text", text);
                                    Date date = new Date();
                                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                    String LgTime = format.format(date);
                                    inner.put("created", LgTime);
                                    items.add(inner);
                                    String s = new Gson().toJson(items);
                                    bigItem.put("reply", s);
                                    Log.e("json", s);
                                    adapter.notifyDataSetChanged();
                                }
                                // A successful topic reply instead reloads from page 1 so the new
                                // comment and counts come from the server.
                                if (reply_type == 1) {
                                    getInfo(true);
                                }
                                Toast.makeText(DiscussionsDetailsActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                mSetResult();
                                clossKeyboard();
                                // Only a successful send drops the stored draft for its type; on
                                // failure the text stays in the editor.
                                cacheMap.remove(reply_type);
                            } else {
                                Toast.makeText(DiscussionsDetailsActivity.this, data.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DiscussionsDetailsActivity.this, returnObj.toString(), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        // When the request itself failed the response is still parsed for a
                        // message, with a generic toast if nothing can be parsed.
                        ArrayList<Map<String, String>> data = StringManager.getListMapByJson(returnObj);
                        if (data.size() > 0) {
                            Toast.makeText(DiscussionsDetailsActivity.this, data.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DiscussionsDetailsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    btn_reply.setVisibility(View.VISIBLE);
                }
            });
        } else {
            Toast.makeText(DiscussionsDetailsActivity.this, "请输入评论", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The reply list of the comment being answered, set by innerShowKeyboard and appended to by
     * sendText.
     */
    private ArrayList<Map<String, String>> items;
    /**
     * Reply types used as keys in cacheMap and as values of REPLY_TYPE; NULL (0) means no editor
     * is open.
     */
    public final int REPLY_TOPIC = 1;
    public final int REPLY_INNER = 2;
    public final int NULL = 0;
    private int REPLY_TYPE = 0;

    /**
     * REPLY_TYPE is reset at once, but the swap back to the plain bottom bar waits 250 ms;
     * TimerTask runs on the timer's own thread, so the view changes are posted with runOnUiThread,
     * and the timer cancels itself so its thread ends.
     */
    public void clossKeyboard() {
        REPLY_TYPE = NULL;
        InputMethodManager inputManager = (InputMethodManager) ed_dis.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(ed_dis.getWindowToken(), 0);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        ll_bottom_1.setVisibility(View.VISIBLE);
                        ll_bottom_et.setVisibility(View.GONE);
                    }
                });
            }
        }, 250);
    }


    /**
     * Opens the bottom editor for a reply type. An open topic draft is saved first, so switching
     * to a comment reply keeps it; e.g. "abc" typed for the topic is stored as {1: "abc"} and
     * restored with the cursor at the end when the topic editor is opened again.
     */
    public void innerShowKeyboard(final int type, Map<String, String> item, ArrayList<Map<String, String>> data) {
        if (REPLY_TYPE == REPLY_TOPIC) {
            String text = ed_dis.getText().toString();
            cacheMap.put(REPLY_TOPIC, text);
        }
        // Only a call that passes a reply list changes the reply target; calls with null data keep
        // the previous items and bigItem.
        if (data != null) {
            items = data;
            bigItem = item;
        }
        btn_reply.setVisibility(View.VISIBLE);
        send_progressBar.setVisibility(View.GONE);
        // A draft made only of spaces counts as empty and the editor starts blank.
        if (cacheMap.containsKey(type) && !TextUtils.isEmpty(cacheMap.get(type).trim())) {
            String text = cacheMap.get(type);
            ed_dis.setText(text);
            ed_dis.setSelection(text.length());
        } else {
            ed_dis.setText("");
        }
        switch (type) {
            case REPLY_TOPIC:
                ed_dis.setHint("回复讨论话题");
                break;
            case REPLY_INNER:
                if (data != null) {
                    ed_dis.setHint("回复" + item.get("username"));
                }
                break;
        }
        // The type is set only after the draft has been restored, so the check at the top of the
        // next call sees the editor that was actually open.
        REPLY_TYPE = type;
        ll_bottom_1.setVisibility(View.GONE);
        ll_bottom_et.setVisibility(View.VISIBLE);
        // Focus is made possible and requested before showSoftInput, which needs a focused view to
        // open the keyboard.
        ed_dis.setFocusable(true);
        ed_dis.setFocusableInTouchMode(true);
        ed_dis.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) ed_dis.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(ed_dis, 0);
    }

    private void imageLoad(String url, ImageView view) {
        Tools.setViewImage(view, url);
    }



    /**
     * Adds one to the topic's reply count in allMap and in both header views, e.g. "7" becomes 8
     * and "回复(8)".
     */
    public void mReplyAdd() {
        int nRcount = Integer.parseInt(allMap.get("rcount").trim()) + 1;
        allMap.put("rcount", nRcount + "");
        reply_sum.setText(nRcount + "");
        sum_tv.setText("回复(" + nRcount + ")");
    }

    /**
     * Reuses the launching intent and puts the shown praise and reply counts into it as strings
     * under result code 2.
     */
    private void mSetResult() {
        if (intent == null) {
            intent = getIntent();
        }
        intent.putExtra("praise_dowm_sum", praise_dowm_sum.getText().toString());
        intent.putExtra("reply_sum", reply_sum.getText().toString());
        setResult(2, intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so it reaches the
        // caller.
        mSetResult();
        super.onBackPressed();
    }

}
