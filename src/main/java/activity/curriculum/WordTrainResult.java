/*
 * Shows the outcome of a training run. On creation it posts a result request for the class,
 * section and su_id extras and, on code 200, fills in the coin and word counts and reveals the
 * rlBg container. Three clickable views route the user onward: back closes the screen, again posts
 * a reset and then opens WordsTrain, and rest opens WordPractice. The last two pass on the same
 * four extras and then finish this activity.
 */
package activity.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.Map;

public class WordTrainResult extends AllActivity implements View.OnClickListener {
    private LinearLayout llGoBack;
    private TextView tvWordsNumber,tvGoldNumber,tvTitle;
    private Button btAgain,btRest;
    /**
     * Read from the launching intent and passed unchanged to WordsTrain or WordPractice; title
     * also fills the heading text.
     */
    private String clazz_id,title;
    private String su_id;
    private String section_id;
    private RelativeLayout rlBg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after this call because the views it finds come from the layout passed
        // here.
        initActivity("", 2, 0, -1, R.layout.activity_word_train_result);
        clazz_id = getIntent().getStringExtra("clazz_id");
        su_id = getIntent().getStringExtra("su_id");
        section_id = getIntent().getStringExtra("section_id");
        title = getIntent().getStringExtra("title");
        initView();
        loadData();
    }

    private void loadData() {
        String params = "auth=" + LoginManager.userInfo.get("auth_code") +
                "&clazz_id=" + clazz_id +
                "&section_id=" + section_id +
                "&su_id=" + su_id;
        ReqInternet.doPost("https://api.wordapp.example/nce4clazz/wtresult", params,
                new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object msg) {
                        // A flag above 1 is treated as a completed request; on that path only
                        // list.get(0) is read, and its code must be "200" for the result to be
                        // shown.
                        if (flag > 1) {
                            ArrayList<Map<String, String>> list = StringManager.getListMapByJson(msg);
                            Map<String, String> map = list.get(0);
                            if ("200".equals(map.get("code"))) {
                                // The msg field is itself JSON, and only its first object is used.
                                Map<String, String> msgList = StringManager.getListMapByJson(map.get("msg")).get(0);
                                parseInfo(msgList);
                                // The result container is made visible only here; both error
                                // branches only hide the progress bar and show a toast.
                                rlBg.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(WordTrainResult.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(WordTrainResult.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void parseInfo(Map<String, String> msgList) {
        // Hides the progress bar on the success path, as the two error branches in loadData do on
        // theirs.
        progressBar.setVisibility(View.GONE);
        // Reply values are shown as they are, without number parsing.
        tvGoldNumber.setText(msgList.get("coin"));
        tvWordsNumber.setText(msgList.get("total"));
        // title comes from the intent extra, so a missing extra would be joined into the text as
        // "null".
        tvTitle.setText("恭喜您学了"+title+"单元练习");
    }

    private void initView() {
        llGoBack = (LinearLayout) findViewById(R.id.ll_goback);
        tvWordsNumber = (TextView) findViewById(R.id.tv_words_number);
        tvGoldNumber = (TextView) findViewById(R.id.tv_gold_number);
        btRest = (Button) findViewById(R.id.bt_rest);
        btAgain = (Button) findViewById(R.id.bt_again);
        rlBg = (RelativeLayout) findViewById(R.id.rl_bg);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // This activity is the listener for all three views, and onClick dispatches by view id.
        llGoBack.setOnClickListener(this);
        btAgain.setOnClickListener(this);
        btRest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.bt_again:
                // The progress bar stays visible until the reset reply arrives; every branch of
                // wordTReset hides it.
                progressBar.setVisibility(View.VISIBLE);
                wordTReset();
                break;
            case R.id.bt_rest:
                // Opens the practice screen with a new intent carrying the four extras, then
                // finishes this screen.
                Intent intentRest = new Intent(WordTrainResult.this,WordPractice.class);
                intentRest.putExtra("clazz_id",clazz_id);
                intentRest.putExtra("su_id",su_id);
                intentRest.putExtra("section_id",section_id);
                intentRest.putExtra("title",title);
                startActivity(intentRest);
                finish();
                break;
        }
    }

    /**
     * Same reset request as in WordPractice. On code 200 it opens WordsTrain with the four extras
     * and closes this screen; any failure hides the progress bar and shows the error toast.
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
                                Intent intentAgain = new Intent(WordTrainResult.this,WordsTrain.class);
                                intentAgain.putExtra("clazz_id",clazz_id);
                                intentAgain.putExtra("su_id",su_id);
                                intentAgain.putExtra("section_id",section_id);
                                intentAgain.putExtra("title",title);
                                startActivity(intentAgain);
                                finish();
                            }else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(WordTrainResult.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(WordTrainResult.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
