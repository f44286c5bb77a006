/*
 * Builds the reading-level panel that a host activity embeds, and reports back to it through a
 * Handler. Call onCreate first: it arms isOne, so the next onCreateView inflates the layout and
 * runs init once. When userInfo is empty, init shows zero scores and a login prompt, and sends
 * message 2 before opening UserLogin. Otherwise it posts the auth code to the level endpoint. A
 * successful reply sets the score, the points left to the next level, the badge and the progress
 * bar width. Each outcome of the request sends message 1.
 */
package activity.read1;

import activity.my.UserLogin;

import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

/**
 * 等级的画面
 */

public class ReadLevel {
    private View mView;
    private AllActivity mAct;
    private Handler handler;
    /**
     * Set by onCreate and cleared after the first init, so views are looked up and the request is
     * sent only once per onCreate call.
     */
    private boolean isOne = false;// 执行一次oncreate方法
    /**
     * Public flag: onCreateView clears it, and ReqSend sets it once the level request has been
     * issued.
     */
    public boolean LoadOver = false;
    private ImageView level_iv;
    private TextView level_next_tv, level_now_score_tv;
    private ImageView level_progress_iv;
    private RelativeLayout read_level_rl;

    public ReadLevel(AllActivity act) {
        mAct = act;
    }

    public void onCreate() {
        isOne = true;

    }

    /**
     * Each call inflates a new view and stores the handler, but init runs only if onCreate was
     * called since the last init; otherwise the new view is returned as the layout defines it.
     */
    public View onCreateView(Handler handler) {
        mView = LayoutInflater.from(mAct).inflate(R.layout.read_level, null);
        LoadOver = false;
        this.handler = handler;
        if (isOne) {
            init();
            isOne = false;
        }
        return mView;
    }

    public void init() {
        level_iv = (ImageView) mView.findViewById(R.id.level_iv);
        level_next_tv = (TextView) mView.findViewById(R.id.level_next_tv);
        level_now_score_tv = (TextView) mView
                .findViewById(R.id.level_now_score_tv);
        level_progress_iv = (ImageView) mView
                .findViewById(R.id.level_progress_iv);
        read_level_rl = (RelativeLayout) mView
                .findViewById(R.id.read_level_rl);

        if (LoginManager.userInfo.size() == 0) {// 未登录
            level_iv.setBackgroundResource(R.drawable.read_rule_login);
            level_now_score_tv.setText("当前积分 ：" + 0);
            read_level_rl.setVisibility(View.VISIBLE);
            level_next_tv.setText("距离升级 ：" + 0);
            // 登录界面
            level_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mAct, UserLogin.class);
                    // Message 2 is sent before the login screen starts, so the host hears of the
                    // switch first.
                    handler.sendEmptyMessage(2);
                    mAct.startActivity(intent);
                }
            });
        } else {// 已登录
            ReqSend();// 网络请求
        }

    }

    private void ReqSend() {
        // 去获取要用的数据信息，并进行处理
        String param = "auth="
                + (String) LoginManager.userInfo.get("auth_code");
        ReqInternet.doPost("https://api.readapp.example/nce4talk/level", param,
                new ReqInternet.InternetCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        if (flag > 1) {
                            ArrayList<Map<String, String>> objs = StringManager
                                    .getListMapByJson(returnObj);
                            if (objs.size() > 0) {
                                Map<String, String> map = objs.get(0);
                                String code = map.get("code");// 获取错误码，200就是成功
                                if ("200".equals(code)) {
                                    ArrayList<Map<String, String>> msgList = StringManager
                                            .getListMapByJson(map.get("msg"));

                                    Map<String, String> msgMap = msgList
                                            .get(0);
                                    // 显示数据
                                    setData(msgMap);
                                    // Message 1 is sent on success, on a server error code, on an
                                    // empty reply and on a network failure.
                                    handler.sendEmptyMessage(1);// 网络请求加载完成
                                } else {
                                    // On a non-200 code, "msg" is shown as the toast text, not
                                    // decoded as page data.
                                    String msg = map.get("msg");
                                    Toast.makeText(mAct, msg.toString(), Toast.LENGTH_SHORT).show();
                                    handler.sendEmptyMessage(1);// 网络请求加载完成
                                }
                            } else {
                                handler.sendEmptyMessage(1);// 网络请求加载完成
                            }

                        } else {
                            handler.sendEmptyMessage(1);// 网络请求加载完成
                            Toast.makeText(mAct, "网络异常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        // Set right after doPost returns from issuing the request.
        LoadOver = true;

    }

    // 数据信息的设置
    private void setData(Map<String, String> msgMap) {
        // 当前积分
        level_now_score_tv.setText("当前积分 ：" + msgMap.get("score"));
        // 距离下一等级积分
        int next = Integer.parseInt(msgMap.get("next"))
                - Integer.parseInt(msgMap.get("score"));
        level_next_tv.setText("距离升级 ：" + next);
        // 当前等级
        String level = msgMap.get("level");
        // Levels 1 to 6 choose a badge; any other number leaves the badge background unchanged.
        switch (Integer.parseInt(level)) {
            case 1:
                level_iv.setBackgroundResource(R.drawable.newhand1);
                break;
            case 2:
                level_iv.setBackgroundResource(R.drawable.headman1);
                break;
            case 3:
                level_iv.setBackgroundResource(R.drawable.studies1);
                break;
            case 4:
                level_iv.setBackgroundResource(R.drawable.monitor1);
                break;
            case 5:
                level_iv.setBackgroundResource(R.drawable.assistant1);
                break;
            case 6:
                level_iv.setBackgroundResource(R.drawable.teacher1);
                break;
            default:
                break;

        }
        // 进度条状态
        progressBar(Integer.parseInt(msgMap.get("score")),
                Integer.parseInt(msgMap.get("next")), msgMap.get("level"),
                Integer.parseInt(msgMap.get("base")));

    }

    // 设置进度条
    private void progressBar(int score, int next, String level, int base) {
        // The track is the screen width minus 50dp, split into five equal segments. Level n fills
        // n-1 whole segments plus its share of the current segment. Level 1 measures from zero,
        // and the higher levels measure from base.
        DisplayMetrics windowPx = Tools.getWindowPx(mAct);
        int widthPixels = windowPx.widthPixels;// 屏幕宽度
        int marginPx = Tools.dp2px(mAct, 50);
        // 要改成的宽度
        int progressPx = widthPixels - marginPx;
        // 每级的距离
        int everyPx = progressPx / 5;
        // space is a float, but each formula below is computed in int arithmetic, so the fraction
        // is truncated before the value is assigned.
        float space = 0;// 每次的进度进度条的值

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) level_progress_iv
                .getLayoutParams();
        // 以当前开始计算当前等级的百分比
        switch (Integer.parseInt(level)) {
            case 1:
                // Example: everyPx 186, score 100, next 200 gives 100*186/200 = 93 pixels.
                space = (score * everyPx) / next;
                level_progress_iv.setBackgroundResource(R.drawable.bg_round_gradient_0_200);
                break;
            case 2:
                // Example: screen 1080px, margin 150px, so everyPx is 930/5 = 186. With score 400,
                // base 200 and next 600: 200*186/400 = 93, plus 186 gives 279.
                space = (score - base) * everyPx / (next - base) + everyPx;
                level_progress_iv.setBackgroundResource(R.drawable.bg_round_gradient_0_600);
                break;
            case 3:
                space = (score - base) * everyPx / (next - base)
                        + everyPx * 2;
                level_progress_iv.setBackgroundResource(R.drawable.bg_round_gradient_0_1600);
                break;
            case 4:
                space = (score - base) * everyPx / (next - base)
                        + everyPx * 3;
                level_progress_iv.setBackgroundResource(R.drawable.bg_round_gradient_0_7000);
                break;
            case 5:
                space = (score - base) * everyPx / (next - base)
                        + everyPx * 4;
                level_progress_iv.setBackgroundResource(R.drawable.bg_round_gradient_0_20000);
                break;
            case 6:
                space = (score - base) * everyPx / (next - base)
                        + everyPx * 5;
                level_progress_iv.setBackgroundResource(R.drawable.bg_round_gradient_0_20000);
                break;
        }
        // Math.round here only turns the already whole float into an int width.
        int progressWidth = Math.round(space);

        // At level 6 the bar fills its parent, so the value computed for case 6 is not used for
        // the width.
        if (6 == Integer.parseInt(level)) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.width = progressWidth;
        }

        level_progress_iv.setLayoutParams(params);

        // The panel is made visible only after the bar width has been applied.
        read_level_rl.setVisibility(View.VISIBLE);
    }

}
