/*
 * Shows a class unit's word-practice screen: a summary of total, mastered and finished counts and
 * a start button, above a paged word list. Every onResume calls initLd, which fetches page 1 and
 * registers load-more and refresh handlers that both call getOrderData. Each reply rewrites the
 * summary through setDataToView and fills listData, the list shared with WordPracticeAdapter. The
 * finish and total fields set there decide what the button does: until every word is mastered it
 * opens WordsTrain with the same four extras, and after that it first posts a reset through
 * wordTReset and then opens WordsTrain and closes this screen.
 */
package activity.curriculum;

import activity.curriculum.adapter.WordPracticeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**单词练习**/
public class WordPractice extends AllActivity {
    private LinearLayout ll, llTitle;
    private TextView tvBegin, tvTotal, tvZhangwo, tvFinish;
    private DownRefreshList lvWord;
    private String clazz_id, title;
    /**
     * Page number of the last request: set to 1 on refresh and incremented for load-more, then
     * replaced by whatever loadManager.changeMoreBtn returns after each reply.
     */
    private int currentPageTabNew = 0;
    /**
     * Page size, taken from the word count of the first reply that leaves it non-zero; while it is
     * still 0 it is taken again from the next reply.
     */
    private int everyPageTabNew = 0;
    /**
     * Number of words in the most recent successful reply; a failed request leaves the previous
     * value in place.
     */
    private int loadCount;
    /**
     * Backing list handed to the adapter once in initVarisbles; loads only clear it or append to
     * it, so the adapter keeps seeing the same instance.
     */
    private ArrayList<Map<String,String>> listData;
    private WordPracticeAdapter adapter;
    private String su_id;
    private String section_id;
    /**
     * Mastered and total counts from the last summary; both stay 0 until the first successful
     * reply arrives.
     */
    private int finish;
    private int total;

    @Override
    protected void onResume() {
        // Runs after onCreate and again each time the user comes back, for example from
        // WordsTrain, so the summary and list are reloaded from page 1 every time.
        super.onResume();
        initLd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz_id = getIntent().getStringExtra("clazz_id");
        title = getIntent().getStringExtra("title");
        su_id = getIntent().getStringExtra("su_id");
        section_id = getIntent().getStringExtra("section_id");
        // The views looked up in initView belong to the layout passed here, so initView has to run
        // after this call.
        initActivity(title, 3, 0, R.layout.view_bar_title, R.layout.activity_curriculum_wordpractice);
        initVarisbles();
        initView();
    }

    private void initVarisbles() {
        listData = new ArrayList<>();
        // The adapter is bound to this list instance, which is why later loads change listData in
        // place instead of replacing it.
        adapter = new WordPracticeAdapter(this, listData);
    }

    private void initView() {
        lvWord = (DownRefreshList) findViewById(R.id.lv_word);
        tvBegin = (TextView) findViewById(R.id.tv_begin);
        tvBegin.setOnClickListener(beginOnclick);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvZhangwo = (TextView) findViewById(R.id.tv_zhangwo);
        ll = (LinearLayout) findViewById(R.id.ll);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
    }
    View.OnClickListener beginOnclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both counts are 0 before the first reply, so the total != 0 check sends such a click
            // straight to WordsTrain instead of posting a reset; with 20 of 20 mastered, the reset
            // path runs.
            if(finish == total && total != 0){
                wordTReset();
            }else{
                Intent intent = new Intent(WordPractice.this,WordsTrain.class);
                intent.putExtra("clazz_id",clazz_id);
                intent.putExtra("su_id",su_id);
                intent.putExtra("section_id",section_id);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        }
    };
    private void setDataToView(Map<String, String> mapMsg) {
        tvTotal.setText(mapMsg.get("total") + "个新词");
        tvZhangwo.setText("掌握" + mapMsg.get("finish") + "个 ");
        tvFinish.setText("完成" + mapMsg.get("times") + "次");
        // Integer.parseInt throws NumberFormatException if finish or total is missing or not an
        // integer string.
        finish = Integer.parseInt(mapMsg.get("finish"));
        total = Integer.parseInt(mapMsg.get("total"));
        // finish == 0 is tested first, so a summary with total 0 gets the start label. For
        // example, 0 of 20 gives the start label, 20 of 20 the redo label and 5 of 20 the continue
        // label.
        if(finish == 0){
            tvBegin.setText("开始练习");
        }else if(finish == total){
            tvBegin.setText("重新练习");
        }else{
            tvBegin.setText("继续练习");
        }
        // The summary rows are made visible only once a summary has been written.
        ll.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);
    }
    private void initLd() {
        progressBar.setVisibility(View.VISIBLE);
        getOrderData(true);
        // The first listener loads the next page and the second reloads from page 1; both go
        // through getOrderData.
        loadManager.setLoading(this.lvWord, adapter, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderData(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderData(true);
            }
        });
    }
    private void getOrderData(final boolean isForword) {
        if (isForword) {
            currentPageTabNew = 1;
        } else {
            currentPageTabNew++;
        }
        // Sends the same class, section and su_id values as the reset request, plus the page
        // number p.
        String param = "auth=" + LoginManager.userInfo.get("auth_code") +
                "&clazz_id=" + clazz_id +
                "&section_id=" + section_id +
                "&su_id=" + su_id +
                "&p=" + currentPageTabNew;
        ReqInternet.doPost("https://api.wordapp.example/nce4clazz/wtindex", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object msg) {
                // A flag above 1 is treated as a completed request; anything else shows the
                // network-error toast and leaves the list untouched.
                if (flag > 1) {
                    if (isForword) {
                        // A refresh clears the list before the reply code is checked, so a non-200
                        // reply leaves the list empty. Load-more appends to what is already there.
                        listData.clear();
                    }
                    ArrayList<Map<String, String>> list = StringManager.getListMapByJson(msg);
                    if ("200".equals(list.get(0).get("code"))) {
                        ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(list.get(0).get("msg"));

                        // The summary is rewritten from every page's reply, not only from page 1.
                        setDataToView(msgList.get(0));

                        ArrayList<Map<String, String>> wordsList = StringManager.getListMapByJson(msgList.get(0).get("words"));
                        loadCount = wordsList.size();
                        if (wordsList.size() > 0) {
                            for (int i = 0; i < wordsList.size(); i++) {
                                // Each word is copied into a new map with a fixed set of keys,
                                // plus load and play, which both start at "0".
                                Map<String, String> map = new HashMap<>();
                                map.put("id",wordsList.get(i).get("id"));
                                map.put("word",wordsList.get(i).get("word"));
                                map.put("chn",wordsList.get(i).get("chn"));
                                map.put("symbol",wordsList.get(i).get("symbol"));
                                map.put("pron",wordsList.get(i).get("pron"));
                                map.put("img",wordsList.get(i).get("img"));
                                map.put("wt_id",wordsList.get(i).get("wt_id"));
                                map.put("exp",wordsList.get(i).get("exp"));
                                map.put("exp_chn",wordsList.get(i).get("exp_chn"));
                                map.put("level",wordsList.get(i).get("level"));
                                map.put("answer",wordsList.get(i).get("answer"));
                                map.put("answer_count",wordsList.get(i).get("answer_count"));
                                map.put("right_answer",wordsList.get(i).get("right_answer"));
                                map.put("mp3",wordsList.get(i).get("mp3"));
                                map.put("finish",wordsList.get(i).get("finish"));
                                map.put("load","0");
                                map.put("play","0");
                                listData.add(map);
                            }
                        }
                    }
                    // Called even when the code is not 200, so a list cleared by a refresh is
                    // redrawn empty.
                    adapter.notifyDataSetChanged();
                    if (isForword) {
                        // Only a refresh scrolls the list to position 1; appended pages keep the
                        // current scroll position.
                        lvWord.setSelection(1);
                    }
                } else {
                    Toast.makeText(WordPractice.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                }
                // For example, if the first page returns 20 words, the page size becomes 20; a
                // later page of 7 leaves it at 20 and passes loadCount 7 to changeMoreBtn.
                if (everyPageTabNew == 0) {
                    everyPageTabNew = loadCount;
                }
                // The returned value replaces the page counter, so the next load-more increments
                // from what changeMoreBtn returns rather than from the page just requested.
                currentPageTabNew = loadManager.changeMoreBtn("单词", flag, everyPageTabNew, loadCount, currentPageTabNew);
                // Reached on both the success path and the failure path.
                lvWord.onRefreshComplete();
            }
        });
    }

    /**
     * Posts the reset with the list request's parameters minus the page. On code 200 it opens
     * WordsTrain and finishes this screen; any other outcome hides the progress bar and shows the
     * error toast.
     */
    private void wordTReset() {
        String params = "auth=" + LoginManager.userInfo.get("auth_code") +
                "&clazz_id=" + clazz_id +
                "&section_id=" + section_id +
                "&su_id=" + su_id;
        ReqInternet.doPost("https://api.wordapp.example/nce4clazz/wtredo", params,
                new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object msg) {
                        if (flag > 1) {
                            ArrayList<Map<String, String>> list = StringManager.getListMapByJson(msg);
                            if ("200".equals(list.get(0).get("code"))) {
                                progressBar.setVisibility(View.GONE);
                                Intent intentAgain = new Intent(WordPractice.this,WordsTrain.class);
                                intentAgain.putExtra("clazz_id",clazz_id);
                                intentAgain.putExtra("su_id",su_id);
                                intentAgain.putExtra("section_id",section_id);
                                intentAgain.putExtra("title",title);
                                startActivity(intentAgain);
                                finish();
                            }else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(WordPractice.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(WordPractice.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
