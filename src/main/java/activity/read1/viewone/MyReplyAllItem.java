/*
 * Shows a paged list of the signed-in user's own replies for one of three categories picked by id:
 * "0", "1", or anything else. The owner calls onCreate to inflate the view and reset paging, then
 * init, which binds the widgets, registers the refresh and load-more handlers once, and fetches
 * the first page. getInfo posts the auth code and page number, and parseInfo turns the JSON reply
 * into rows appended to data, the list the adapter shows. onStop and onDestroy pass on to the
 * adapter's pause and destroy calls.
 */
package activity.read1.viewone;

import activity.read1.Adapter.MyReplyAllAdapter;
import activity.read1.ReadIndex;
import activity.read1.TVDaren;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyReplyAllItem {
    private AllActivity mAct;
    private View view;
    private String id;
    private DownRefreshList list_my_read;
    private MyReplyAllAdapter adapter;
    private List<Map<String, String>> data;
    /**
     * Page last requested. It is 0 when nothing has been requested, so the first getInfo(false)
     * asks for page 1.
     */
    private int currentPageTabNew = 0;
    /**
     * Page size taken from the first non-empty page, and 0 until then. It is passed to
     * changeMoreBtn with each page's row count.
     */
    private int everyPageTabNew = 0;
    /**
     * Set once the loading handlers are registered so a later init does not register them again.
     * onCreate clears it.
     */
    public boolean isLoadOver;
    private LoadManager loadManager;

    private LinearLayout nodata_ll;
    private Button go_morningread;
    private TextView hintTv;

    public MyReplyAllItem(AllActivity act, String id) {
        mAct = act;
        this.id = id;
    }

    /**
     * Must run before init, which looks up widgets in the view made here and uses the load
     * manager.
     */
    public View onCreate() {
        view = View.inflate(mAct, R.layout.activity_read_mymoringread, null);
        loadManager = new LoadManager(mAct);
        currentPageTabNew = 0;
        everyPageTabNew = 0;
        isLoadOver = false;
        return view;
    }

    public void onStop() {
        if (adapter != null)
            adapter.setPause();
    }

    public void onDestroy() {
        if (adapter != null)
            adapter.setDestroy();
    }

    private void initView() {
        list_my_read = (DownRefreshList) view.findViewById(R.id.list_my_read);
        nodata_ll = (LinearLayout) view.findViewById(R.id.nodata_ll);
        // The list and the empty view both stay hidden until the first reply decides which one to
        // show.
        list_my_read.setVisibility(View.GONE);
        nodata_ll.setVisibility(View.GONE);
        go_morningread = (Button) view.findViewById(R.id.go_morningread);
        hintTv = (TextView) view.findViewById(R.id.hint_tv);
        data = new ArrayList<Map<String, String>>();
        adapter = new MyReplyAllAdapter(mAct, data);
        // Picks the empty-state hint and button label by category.
        if ("0".equals(id)) {
            hintTv.setText("您还没有晨读训练记录，快去参与吧！");
            go_morningread.setText("立即开始今日晨读");
        } else if ("1".equals(id)) {
            hintTv.setText("您还没有影视达人记录，快去参与吧！");
            go_morningread.setText("立即开始影视达人");
        } else {
            hintTv.setText("您还没有跟J读书记录，快去参与吧！");
            go_morningread.setText("立即开始跟J读书");
        }
        go_morningread.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each branch opens the start screen for the category and finishes the current
                // activity. Any id other than "0" or "1" opens TVDaren with cate_id "2".
                if("0".equals(id)){
                    Intent intent=new Intent(mAct, ReadIndex.class);
                    mAct.startActivity(intent);
                    mAct.finish();
                }else if("1".equals(id)){
                    Intent intent=new Intent(mAct, TVDaren.class);
                    intent.putExtra("cate_id", "1");
                    intent.putExtra("title", "影视达人");
                    mAct.startActivity(intent);
                    mAct.finish();
                }else{
                    Intent intent=new Intent(mAct, TVDaren.class);
                    intent.putExtra("cate_id", "2");
                    intent.putExtra("title", "跟J读书");
                    mAct.startActivity(intent);
                    mAct.finish();
                }

            }
        });
    }

    public void init() {
        initView();
        // The first handler asks for the next page, and the second starts again from page 1.
        if (!isLoadOver) {
            loadManager.setLoading(list_my_read, adapter, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            getInfo(false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            getInfo(true);
                        }
                    });
            isLoadOver = true;
        }
        // Runs on every init, so the first call after onCreate requests page 1.
        getInfo(false);
    }

    public void getInfo(final boolean isForward) {
        mAct.progressBar.setVisibility(View.VISIBLE);
        // A refresh resets to page 1, clears the adapter's adv collection and calls setDestroy
        // before reloading. Otherwise the page counter moves on, for example from 2 to 3.
        if (isForward) {
            currentPageTabNew = 1;
            adapter.adv.clear();
            adapter.setDestroy();
        } else {
            currentPageTabNew++;
        }
        String url = "https://api.reading-app.example/nce4talk/my1";
        String parm = "auth=" + LoginManager.userInfo.get("auth_code") + "&p="
                + currentPageTabNew;
        // Category "0" uses the first endpoint with only auth and page. Other categories use the
        // second endpoint and add cate_id, so id "1" on page 2 sends auth=<code>&cate_id=1&p=2.
        if (!("0").equals(id)){
            url = "https://api.reading-app.example/nce4cast/my";
            parm = "auth=" + LoginManager.userInfo.get("auth_code") + "&cate_id=" + id + "&p="
                    + currentPageTabNew;
        }
        // Called before the request with flag 2 and -1 counts. Its return value is ignored here.
        loadManager.changeMoreBtn("我的晨读", 2, -1, -1, currentPageTabNew);
        ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // A flag above 1 counts as a reply. Otherwise returnObj is shown as a toast.
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager
                            .getListMapByJson(returnObj.toString());
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        // Only code "200" carries rows. The rows are a JSON list held as a string
                        // in msg, so it is parsed a second time.
                        if (map.get("code").equals("200")) {
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager
                                    .getListMapByJson(msg);
                            // The empty view appears when this page is empty and it is a refresh or
                            // nothing has been loaded before; an empty later page just adds no rows.
                            if (msgList.size() == 0 && (isForward || data.size() == 0)) {
                                data.clear();
                                adapter.notifyDataSetChanged();
                                list_my_read.onRefreshComplete();
                                nodata_ll.setVisibility(View.VISIBLE);
                                mAct.progressBar.setVisibility(View.GONE);
                                list_my_read.setVisibility(View.GONE);
                            } else {
                                // A refresh replaces the rows instead of adding to them.
                                if (isForward)
                                    data.clear();
                                int loadCount = parseInfo(msgList);
                                adapter.notifyDataSetChanged();
                                // Example: a first page of 10 rows fixes the page size at 10. A
                                // later page of 4 rows is then passed as 10 and 4, and
                                // changeMoreBtn's result replaces the page counter.
                                if (everyPageTabNew == 0)
                                    everyPageTabNew = loadCount;
                                currentPageTabNew = loadManager.changeMoreBtn(
                                        "晨读", flag, everyPageTabNew, loadCount,
                                        currentPageTabNew);
                                list_my_read.setVisibility(View.VISIBLE);
                                nodata_ll.setVisibility(View.GONE);
                                list_my_read.onRefreshComplete();
                                mAct.progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other code shows the server's msg and keeps the list visible
                            // with the rows it already has.
                            Toast.makeText(mAct, map.get("msg"),
                                    Toast.LENGTH_SHORT).show();
                            mAct.progressBar.setVisibility(View.GONE);
                            list_my_read.setVisibility(View.VISIBLE);
                            nodata_ll.setVisibility(View.GONE);
                            list_my_read.onRefreshComplete();
                        }
                    }
                } else {
                    Toast.makeText(mAct, returnObj.toString(),
                            Toast.LENGTH_SHORT).show();
                    mAct.progressBar.setVisibility(View.GONE);
                    list_my_read.setVisibility(View.VISIBLE);
                    nodata_ll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each row map is changed in place and appended to data. comment_id is copied to id, cate_id
     * is set to this item's id, and play and playQuan start at "0". Returns the number of rows
     * added, which equals msgList.size().
     */
    private int parseInfo(ArrayList<Map<String, String>> msgList) {
        int count = 0;
        for (int i = 0; i < msgList.size(); i++) {
            count++;
            Map<String, String> map = msgList.get(i);
            map.put("id", msgList.get(i).get("comment_id"));
            map.put("cate_id", id);
            map.put("playQuan", "0");
            map.put("play", "0");
            data.add(map);
        }
        return count;
    }
}
