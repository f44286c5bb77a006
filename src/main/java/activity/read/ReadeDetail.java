/*
 * Shows the user's reading level. It fetches the level and score from the server, picks a badge
 * for the level, and animates a bar showing how far the score has moved through that level's score
 * band. onCreate fills the static level table and binds the views before it starts the request, so
 * both exist when the reply is handled. The network callback stores the parsed reply in msgMap and
 * signals mHandler, which hides the progress bar and runs setUI; setUI then calls progressBar with
 * the score and level.
 */
package activity.read;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReadeDetail extends AllActivity{

    private TextView reade_detail_tv;
    private ImageView reade_detail_level_iv;
    private ImageView reade_detail_progress_iv;
    private TextView start_tv;
    private TextView end_tv;


    /**
     * Holds six score bands, one row for each level from 1 to 6. Index 0 is the lowest score, 1
     * the highest and 2 the bar drawable, and progressBar reads row level minus 1.
     */
    public static Integer level[][] = new Integer[6][3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity("等级详情",2,0,R.layout.view_bar_title,R.layout.activity_read_reade_detail);
        init();
        reqDate();
    }
    private void init() {
        reade_detail_tv = (TextView) findViewById(R.id.reade_detail_tv);
        reade_detail_level_iv = (ImageView) findViewById(R.id.reade_detail_level_iv);
        reade_detail_progress_iv = (ImageView) findViewById(R.id.reade_detail_progress_iv);
        start_tv = (TextView) findViewById(R.id.start_tv);
        end_tv = (TextView) findViewById(R.id.end_tv);
        // 0-200
        level[0][0] = 0;
        level[0][1] = 200;
        level[0][2] = R.drawable.bg_round_gradient_0_200;
        // 201-600
        level[1][0] = 201;
        level[1][1] = 600;
        level[1][2] = R.drawable.bg_round_gradient_201_600;
        // 601-1600
        level[2][0] = 601;
        level[2][1] = 1600;
        level[2][2] = R.drawable.bg_round_gradient_601_1600;
        // 1601-7000
        level[3][0] = 1601;
        level[3][1] = 7000;
        level[3][2] = R.drawable.bg_round_gradient_1601_7000;
        // 7001-20000
        level[4][0] = 7001;
        level[4][1] = 20000;
        level[4][2] = R.drawable.bg_round_gradient_7001_20000;
        // 20001-999999
        level[5][0] = 20001;
        level[5][1] = 999999;
        level[5][2] = R.drawable.bg_round_gradient_20000;
    }

    private void reqDate() {
        String param = "auth=" + LoginManager.userInfo.get("auth_code");
        ReqInternet.doPost("https://api.example/nce4talk/level", param,
                new ReqInternet.InternetCallback() {

                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        // A flag above 1 counts as a response; otherwise a network-error toast is
                        // shown. Only code "200" reaches the UI, and any other code shows the
                        // server's msg as a toast.
                        if (flag > 1) {
                            ArrayList<Map<String, String>> objs= StringManager.getListMapByJson(returnObj);
                            if (objs.size() > 0) {
                                Map<String, String> map= objs.get(0);
                                if ("200".equals(map.get("code"))) {
                                    // The msg field is itself JSON, so it is parsed a second time
                                    // and its first object kept; the handler message carries no
                                    // data, only the cue to read msgMap.
                                    msgMap= StringManager.getListMapByJson(map.get("msg")).get(0);
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    Toast.makeText(ReadeDetail.this,map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(ReadeDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    Map<String, String> msgMap;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread;
     * message 1 is the only one acted on.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    setUI(msgMap);
                    break;
                default:
                    break;
            }

        };
    };


    /**
     * Level values 1 to 6 each pick a badge image, and any other number leaves the badge as it
     * was. The same level string is then passed on to progressBar.
     */
    private void setUI(Map<String, String> map) {
        String level = map.get("level");
        switch (Integer.parseInt(level)) {
            case 1:
                reade_detail_level_iv.setBackgroundResource(R.drawable.newhand);
                break;
            case 2:
                reade_detail_level_iv.setBackgroundResource(R.drawable.headman);
                break;
            case 3:
                reade_detail_level_iv.setBackgroundResource(R.drawable.studies);
                break;
            case 4:
                reade_detail_level_iv.setBackgroundResource(R.drawable.monitor);
                break;
            case 5:
                reade_detail_level_iv.setBackgroundResource(R.drawable.assistant);
                break;
            case 6:
                reade_detail_level_iv.setBackgroundResource(R.drawable.teacher);
                break;


        }

        String score = map.get("score");
        String next = map.get("next");
        progressBar(score, level);

    }

    /**
     * The filled width is the score's offset within its band, scaled to the dp_150 dimension.
     * Example: level 2 gives the band 201 to 600, so len is 399; with a 300 px dimension and a
     * score of 400, (400 - 201) * 300 / 399 ≈ 149.6, which rounds to 150 px.
     */
    private void progressBar(String score, String userLevel) {
        final int scoreInt = Integer.parseInt(score);
        final int levelInt = Integer.parseInt(userLevel) - 1;

        int start = level[levelInt][0];
        int end = level[levelInt][1];
        int len = end - start;
        // 期望宽度
        float diMen = Tools.getDimen(ReadeDetail.this, R.dimen.dp_150);
        float space = (float) diMen / len;
        float scoreLength = (scoreInt - start) * space;
        final int imWeight = Math.round(scoreLength);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reade_detail_progress_iv
                .getLayoutParams();
        // After a 500 ms delay the timer ticks every 1 ms on its own thread, and each tick posts
        // to the main-thread handler because view layout may only be changed there.
        final Timer timer = new Timer();
        final Handler handler = new Handler();
        TimerTask task = new TimerTask() {
            int i = 0;
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // The bar grows by 1 px per tick from i = 1 until its width reaches the
                        // target, and then the timer stops. A score at the band's upper end, or
                        // any score on the last level, fills the whole width with -1
                        // (MATCH_PARENT) instead of the computed value.
                        if (params.width >= imWeight) {
                            timer.cancel();
                            if (end == scoreInt || levelInt + 1 == level.length) {
                                params.width = -1;
                            } else {
                                params.width = imWeight;
                            }
                            reade_detail_progress_iv.setLayoutParams(params);
                        } else {
                            params.width = ++i;
                            reade_detail_progress_iv.setLayoutParams(params);
                        }
                    }
                });
            }
        };
        timer.schedule(task, 500, 1);
        // The colour, score text and band bounds are set straight away, while the width animation
        // is still running.
        reade_detail_progress_iv.setBackgroundResource(level[levelInt][2]);
        reade_detail_tv.setText("当前积分" + score);
        start_tv.setText(start + "");
        end_tv.setText(end + "");
    }
}
