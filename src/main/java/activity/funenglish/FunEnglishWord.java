/*
 * Shows a paged, pull-to-refresh list of word notes for the recite_id passed in the launching
 * intent. initData posts the id and page number, and its callback appends the rows from the
 * reply's msg to mData, which the adapter binds to the item layout. A refresh resets to page 1 and
 * calls adapter.stop(). onStop and onDestroy call stop and destroy on the adapter.
 */
package activity.funenglish;

import activity.funenglish.adapter.FunEnglishWordAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FunEnglishWord extends AllActivity {
    private DownRefreshList mWordList;
    private FunEnglishWordAdapter adapter;
    private TextView mNoDataTv;
    private String recite_id;
    public boolean isLoadOver;
    private List<Map<String, String>> mData;
    private int currentPageTabNew = 0;
    private int everyPageTabNew = 0;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // 获取传过来的数据，并根据ID查询相关数据
        Bundle extras = getIntent().getExtras();
        // Without this extra, recite_id stays null and is concatenated into the request as is.
        if (extras != null && extras.containsKey("recite_id")) {
            recite_id = extras.getString("recite_id");
        }
        initActivity("单词注解", 2, 0, R.layout.view_bar_title,
                R.layout.activity_funenglish_funenglishword);
        initView();
        initRefresh();
        // initData(false) raises the page counter from 0 to 1, so the first page is fetched
        // through the load-more path without showing progressBar.
        initData(false);
    }

    private void initView() {
        mWordList = (DownRefreshList) findViewById(R.id.word_list);
        mNoDataTv = (TextView) findViewById(R.id.nodata_tv);
        mNoDataTv.setVisibility(View.GONE);
        mData = new ArrayList<Map<String, String>>();
        // Keys and view ids pair by position: word to word_tv, symbol to soundmark_tv, chn to
        // part_of_speech_tv, exp_chn to example_tv and exp to translate_tv.
        adapter = new FunEnglishWordAdapter(FunEnglishWord.this, mData, R.layout.funenglish_word_item,
                new String[]{"word", "symbol", "chn", "exp_chn", "exp"}, new int[]{
                R.id.word_tv, R.id.soundmark_tv, R.id.part_of_speech_tv, R.id.example_tv,
                R.id.translate_tv});

    }

    private void initRefresh() {
        // isLoadOver keeps the loading hooks from being registered twice; the first listener loads
        // the next page, the second reloads from page 1.
        if (!isLoadOver) {
            loadManager.setLoading(mWordList, adapter, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    initData(false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    initData(true);
                }
            });
            isLoadOver = true;
        }
    }

    private void initData(final boolean isRefresh) {
        if (isRefresh) {
            currentPageTabNew = 1;
            progressBar.setVisibility(View.VISIBLE);
            // The adapter is stopped before its rows are replaced by the page-1 reply.
            if (adapter != null) {
                adapter.stop();
            }
        } else {
            currentPageTabNew++;
        }
        mNoDataTv.setVisibility(View.GONE);
        String param = "recite_id=" + recite_id + "&p=" + currentPageTabNew;
        loadManager.changeMoreBtn("单词列表", 2, -1, -1, currentPageTabNew);
        ReqInternet.doPost("https://napi.nce-app.example/nce4recite/word", param, new ReqInternet.InternetCallback() {
            public void loaded(int pageCount, String url, Object returnObj) {
                int loadCount = 0;
                if (pageCount > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        String code = map.get("code");
                        if ("200".equals(code)) {
                            // A code-200 refresh clears mData even when the new page is empty; a
                            // failed reply leaves it untouched.
                            if (isRefresh) {
                                mData.clear();
                            }
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
                            // Rows are added unchanged with every key the server sent; the no-data
                            // text appears only when the page is empty and nothing is listed yet,
                            // so an empty page 3 after two full pages leaves the list as it was.
                            if (msgList.size() > 0) {
                                loadCount = msgList.size();
                                mData.addAll(msgList);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (mData.size() == 0) {
                                    mNoDataTv.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // For a non-200 code, msg is shown as a toast instead of being parsed
                            // into rows.
                            Tools.showToast(FunEnglishWord.this, map.get("msg"));
                        }
                    }

                } else {
                    Tools.showToast(FunEnglishWord.this, returnObj.toString());

                }
                // Only the first reply sets the page size; a first reply with no rows leaves it 0
                // for the next one to set.
                if (everyPageTabNew == 0) {
                    everyPageTabNew = loadCount;
                }
                currentPageTabNew = loadManager.changeMoreBtn("单词列表", pageCount, everyPageTabNew, loadCount, currentPageTabNew);
                mWordList.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
            }

        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the adapter; onDestroy below releases it with destroy().
        if (adapter != null) {
            adapter.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
