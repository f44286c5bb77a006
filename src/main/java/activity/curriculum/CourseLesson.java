/*
 * Shows a pageable course list with a filter header of three option groups (category, price,
 * order), loaded from two HTTP endpoints. onCreateView must run before init, since it inflates the
 * root view and creates the LoadManager that init's chain later uses. init fetches the categories
 * first; only after a successful reply are the header built, paging wired to the list, page one
 * requested and item clicks bound, and any failure shows the activity's retry view, which repeats
 * that fetch. A single header view moves between the list's header slot and a floating container,
 * and each filter tap that changes a value reloads page one with the current cate_id, price and
 * order.
 */
package activity.curriculum;

import activity.read.view.ReadRankContinuous;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程列表：带分类、价格、排序筛选头部
 */
public class CourseLesson {
    /**
     * Public; cleared by onCreateView and set by init and again by initLd.
     */
    public boolean loadOver = false;
    private RelativeLayout hint;
    private AllActivity mact;
    private View view;
    private View headView;
    private DownRefreshList oneListId;
    private LinearLayout layout;
    private RelativeLayout select_one;
    private RelativeLayout select_two;
    private RelativeLayout select_three;
    private TextView select_tv;// 筛选文字
    private LinearLayout get_select_view;//获取要展示的筛选view
    private LinearLayout ll_select;//筛选布局

    public LoadManager loadManager;
    /**
     * Page number last requested: set to 1 for a fresh load and incremented for load-more, then
     * replaced by the value LoadManager.changeMoreBtn returns after each reply.
     */
    private int currentPageTabNew = 0;
    /**
     * Rows per page, taken from the first reply that returns rows; while it is 0 each reply
     * overwrites it, so a reply with no rows leaves it at 0.
     */
    private int everyPageTabNew = 0;

    private List<Map<String, String>> listData;
    private NewLessonAdapter adapter;

    /**
     * Encoded category choice, not a child index: child 0 stores 0 and child i>0 stores 2i-1, so
     * children 1, 2 and 3 give 1, 3 and 5; setSelectText maps back with (cate+1)/2.
     */
    int cate = 0;
    /**
     * Category id sent to the list endpoint; initHead sets it to the first tag's cate_id and the
     * category handler to the tapped tag's.
     */
    String cate_id = "0";
    /**
     * Index of the selected child in the price group, sent unchanged as the price parameter.
     */
    int price = 0;
    /**
     * Index of the selected child in the order group; forced to 0 when price option 1 is chosen.
     */
    int order = 0;

    /**
     * Category entries from the cate endpoint; each is read for title and cate_id.
     */
    private ArrayList<Map<String, String>> tags;

    public CourseLesson(AllActivity act) {
        mact = act;
    }

    public View onCreateView() {
        // Inflated without a parent; init looks up every widget in this view, so onCreateView must
        // come first.
        view = LayoutInflater.from(mact).inflate(R.layout.curriculum_one, null);

        currentPageTabNew = 0;
        everyPageTabNew = 0;

        loadManager = new LoadManager(mact);

        loadOver = false;
        return view;
    }

    public void init() {
        loadOver = true;
        oneListId = (DownRefreshList) view.findViewById(R.id.oneListId);

        // An empty wrapper is the list header, so headView can be taken out and put back later
        // without changing the list's header set.
        layout = new LinearLayout(mact);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        oneListId.addHeaderView(layout);

        // A touch on the list while the header is floated (wrapper empty, ll_select holding it)
        // puts the header back in the list and shows the collapsed bar; returning false leaves the
        // touch to the list so scrolling still works.
        oneListId.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (layout.getChildCount() == 0 && ll_select.getChildCount() == 1) {
                    ll_select.removeAllViews();
                    layout.addView(headView);
                    ll_select.setVisibility(View.GONE);
                    get_select_view.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        get_select_view = (LinearLayout) view.findViewById(R.id.get_select_view);
        select_tv = (TextView) view.findViewById(R.id.select_tv);
        ll_select = (LinearLayout) view.findViewById(R.id.ll_select);

        hint = (RelativeLayout) view.findViewById(R.id.hint);
        hint.setVisibility(View.GONE);
        listData = new ArrayList<Map<String, String>>();

        // listData is never reassigned after this; getOrderData clears and appends to it in place
        // before notifying the adapter.
        adapter = new NewLessonAdapter(listData, mact);

        getLessonCate();
    }

    private void getLessonCate() {
        // Rebuilt on each attempt, so a retry after a failure starts from an empty list.
        tags = new ArrayList<Map<String, String>>();
        mact.progressBar.setVisibility(View.VISIBLE);
        ReqInternet.doPost("https://api.example/nce4course/cate", "", new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url,
                               Object returnObj) {
                // A flag above 1 counts as a received reply; the body must be a list whose first
                // entry has code "200" and a msg that parses to a non-empty list, and every other
                // outcome goes to doLoadFaild.
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        if ("200".equals(map.get("code"))) {
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
                            if (msgList.size() > 0) {
                                tags.addAll(msgList);

                                // Order matters: initHead sets cate_id and builds the header,
                                // initLd wires paging on the list, and only then is page one
                                // requested with that cate_id.
                                initHead();
                                initLd(0);
                                getOrderData(true);
                                initListOnClick();

                            } else {
                                doLoadFaild();
                            }
                        } else {
                            doLoadFaild();
                        }
                    } else {
                        doLoadFaild();
                    }
                } else {
                    doLoadFaild();
                }
            }
        });
    }

    /**
     * Swaps the spinner for the activity's failure view; tapping it hides that view again and
     * repeats the category fetch.
     */
    private void doLoadFaild() {
        mact.progressBar.setVisibility(View.GONE);

        mact.loadFaild.setVisibility(View.VISIBLE);
        mact.loadFaild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mact.progressBar.setVisibility(View.VISIBLE);
                mact.loadFaild.setVisibility(View.GONE);
                getLessonCate();
            }
        });
    }

    private void initHead() {
        if (tags.size() > 0) {
            // The first category is the default, which matches cate 0 and child 0 being selected
            // below.
            cate_id = tags.get(0).get("cate_id");

            headView = LayoutInflater.from(mact).inflate(R.layout.main_lesson_select_with_net, null);
            select_one = (RelativeLayout) headView.findViewById(R.id.select_one);
            select_two = (RelativeLayout) headView.findViewById(R.id.select_two);
            select_three = (RelativeLayout) headView.findViewById(R.id.select_three);
            // The category slots are fixed in the layout: with 3 tags and 5 children, children 0
            // to 2 show titles and 3 and 4 are hidden, so tapped indexes stay within tags.
            for (int i = 0; i < select_one.getChildCount(); i++) {
                if (i < tags.size()) {
                    TextView tv = (TextView) select_one.getChildAt(i);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tags.get(i).get("title"));
                } else {
                    select_one.getChildAt(i).setVisibility(View.GONE);
                }
            }
            select_one.getChildAt(cate).setSelected(true);
            select_two.getChildAt(price).setSelected(true);
            select_three.getChildAt(order).setSelected(true);
            setSelectText(select_tv);
            for (int i = 0; i < select_one.getChildCount(); i++) {
                final int index = i;
                select_one.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        select_one.getChildAt(index).setSelected(true);
                        for (int j = 0; j < select_one.getChildCount(); j++) {
                            if (j == index) {
                                select_one.getChildAt(j).setSelected(true);
                            } else {
                                select_one.getChildAt(j).setSelected(false);
                            }
                        }

                        // Compares encoded values: tapping child 2 gives 2*2-1 = 3, so a reload
                        // happens only when that differs from the stored cate.
                        if (cate != (index == 0 ? 0 : index * 2 - 1)) {
                            cate = (index == 0 ? 0 : index * 2 - 1);
                            cate_id = tags.get(index).get("cate_id");
                            doRefresh();

                            TextView tt = (TextView) select_one.getChildAt(index);
                            MobStringId.onEvent(mact, MobStringId.play_lesson_select, "type", tt.getText().toString());

                        }

                    }
                });
            }

            for (int i = 0; i < select_two.getChildCount(); i++) {
                final int index = i;
                select_two.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        select_two.getChildAt(index).setSelected(true);
                        for (int j = 0; j < select_two.getChildCount(); j++) {
                            if (j == index) {
                                select_two.getChildAt(j).setSelected(true);
                                // Price option 1 disables order option 1: order resets to 0, order
                                // child 0 is selected, and child 1 is deselected, greyed and made
                                // unclickable; any other price makes it clickable again and
                                // restores its state colour list.
                                if (j == 1) {
                                    select_three.getChildAt(0).setSelected(true);
                                    select_three.getChildAt(1).setSelected(false);
                                    select_three.getChildAt(1).setClickable(false);
                                    TextView tv = (TextView) select_three.getChildAt(1);
                                    tv.setTextColor(Color.parseColor("#999999"));
                                    order = 0;
                                } else {
                                    select_three.getChildAt(1).setClickable(true);
                                    TextView tv = (TextView) select_three.getChildAt(1);
                                    tv.setTextColor(mact.getResources().getColorStateList(R.drawable.select_main_lesson_select));
                                }
                            } else {
                                select_two.getChildAt(j).setSelected(false);
                            }
                        }
                        // The reload follows the order reset above, so choosing price 1 requests
                        // order=0.
                        if (price != index) {
                            price = index;

                            doRefresh();

                            TextView tt = (TextView) select_two.getChildAt(index);
                            MobStringId.onEvent(mact, MobStringId.play_lesson_select, "type", tt.getText().toString());
                        }
                    }
                });
            }
            for (int i = 0; i < select_three.getChildCount(); i++) {
                final int index = i;
                select_three.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        select_three.getChildAt(index).setSelected(true);
                        for (int j = 0; j < select_three.getChildCount(); j++) {
                            if (j == index) {
                                select_three.getChildAt(j).setSelected(true);
                            } else {
                                select_three.getChildAt(j).setSelected(false);
                            }
                        }
                        // Only a changed order triggers a reload and an analytics event; tapping
                        // the current choice just reselects it.
                        if (order != index) {
                            order = index;

                            doRefresh();
                            TextView tt = (TextView) select_three.getChildAt(index);
                            MobStringId.onEvent(mact, MobStringId.play_lesson_select, "type", tt.getText().toString());

                        }

                    }
                });
            }
            // The header starts inside the list; the get_select_view click handler below moves it
            // out.
            layout.addView(headView);

            // A view can have only one parent, so the wrapper is emptied before the header is
            // added to ll_select; the touch listener and doRefresh reverse this in the same order.
            get_select_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    get_select_view.setVisibility(View.GONE);
                    layout.removeAllViews();
                    ll_select.addView(headView);
                    ll_select.setVisibility(View.VISIBLE);
                }
            });
        } else {
            doLoadFaild();
        }
    }

    private void setSelectText(TextView select_tv) {
        // Reverses the cate encoding to find the child: cate 3 gives (3+1)/2 = 2. The summary
        // joins the three selected labels with a middle dot.
        TextView t1 = (TextView) select_one.getChildAt(cate == 0 ? cate : (cate + 1) / 2);
        TextView t2 = (TextView) select_two.getChildAt(price);
        TextView t3 = (TextView) select_three.getChildAt(order);
        select_tv.setText(t1.getText().toString() + "·" + t2.getText().toString() + "·" + t3.getText().toString());
    }

    private void initLd(int tabId) {
        mact.progressBar.setVisibility(View.VISIBLE);

        // Load-more asks for the next page and the failure retry reloads page one. The scroll
        // callback shows the collapsed filter bar once the first visible position is past 1 (the
        // two header rows the item-click handler skips) and hides it near the top.
        loadManager.setLoading(oneListId, adapter, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载更多
                getOrderData(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载失败
                getOrderData(true);
            }
        }, new ReadRankContinuous.OnScrollItem() {
            @Override
            public void onitem(int firstVisible, int visibleCount) {
                if (firstVisible > 1) {
                    get_select_view.setVisibility(View.VISIBLE);
                } else {
                    get_select_view.setVisibility(View.GONE);
                }
            }
        });
        loadOver = true;
    }

    private void doRefresh() {
        // When the header is floated, it is returned to the list and the list is scrolled to the
        // top before reloading, so the new results start under the header.
        if (layout.getChildCount() == 0 && ll_select.getChildCount() == 1) {
            ll_select.removeAllViews();
            layout.addView(headView);
            ll_select.setVisibility(View.GONE);
            get_select_view.setVisibility(View.GONE);
            oneListId.setSelection(0);
        }

        getOrderData(true);
        // Runs right after the request is sent; it reads only the stored indices, so the label
        // changes at once instead of waiting for the reply.
        setSelectText(select_tv);

        mact.progressBar.setVisibility(View.VISIBLE);
    }

    private void getOrderData(final boolean isForward) {
        hint.setVisibility(View.GONE);

        if (isForward) {
            currentPageTabNew = 1;
        } else {
            currentPageTabNew++;
        }

        String param = "type=1&cate=" + cate_id + "&price=" + price + "&order=" + order + "&p=" + (currentPageTabNew);
        // LoadManager is told the pending page before the request; the page it returns after the
        // reply overwrites currentPageTabNew.
        loadManager.changeMoreBtn("订单", 2, -1, -1, currentPageTabNew);

        ReqInternet.doPost("https://api.example/nce4course/list5", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                int loadCount = 0;
                if (flag > 1) {
                    // Old rows are cleared only once a reply has arrived, so a failed refresh
                    // keeps the previous list on screen.
                    if (isForward) {
                        listData.clear();
                    }

                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        if ("200".equals(map.get("code"))) {
                            String msg = map.get("msg");

                            ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
                            if (msgList.size() > 0) {
                                loadCount = msgList.size();
                                listData.addAll(msgList);
                            }
                        } else {
                            // A non-200 reply shows the server's msg and adds nothing, leaving
                            // loadCount at 0.
                            Toast.makeText(mact, map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The empty hint shows only when no rows remain at all, so a load-more that
                    // returns nothing keeps it hidden.
                    if (listData.size() == 0) {
                        hint.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    mact.progressBar.setVisibility(View.GONE);
                    if (isForward) {
                        oneListId.setSelection(1);
                    }
                } else {
                    Toast.makeText(mact, "网络异常", Toast.LENGTH_SHORT).show();
                    mact.progressBar.setVisibility(View.GONE);
                }
                // The list is made visible after every reply, failed or not.
                oneListId.setVisibility(View.VISIBLE);

                // Example: page one returns 20 rows, so this becomes 20; a later page of 7 rows
                // then passes 20 and 7 to changeMoreBtn.
                if (everyPageTabNew == 0) {
                    everyPageTabNew = loadCount;
                }
                currentPageTabNew = loadManager.changeMoreBtn(
                        "订单", flag, everyPageTabNew,
                        loadCount, currentPageTabNew
                );
                // Ends the pull-to-refresh state after every reply.
                oneListId.onRefreshComplete();
            }
        });
    }

    private void initListOnClick() {
        oneListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listData.size() == 0) {
                    Toast.makeText(mact, "网络异常", Toast.LENGTH_SHORT).show();
                } else {
                    // 前两项是列表头部，点击头部或底部时不处理
                    if (position - 2 < 0 || position - 2 >= listData.size()) {
                        return;
                    }
                    // Tapping position 2 reads listData row 0. Only rows whose is_live is 0 open
                    // LessonDetail, passing the row's title and its course_id as clazz_id; any
                    // other value is ignored.
                    String stType = listData.get(position - 2).get("is_live");
                    int type = Integer.parseInt(stType);
                    switch (type) {
                        case 0:
                            Intent intent = new Intent(mact, LessonDetail.class);
                            intent.putExtra("title", listData.get(position - 2).get("title"));
                            intent.putExtra("clazz_id", listData.get(position - 2).get("course_id"));
                            mact.startActivity(intent);
                            break;
                        default:
                            return;
                    }
                }
            }
        });
    }
}
