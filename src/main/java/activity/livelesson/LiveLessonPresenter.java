/*
 * Loads one live lesson section from the server and passes the result to a LiveLessonView. A reply
 * with a video URL goes straight to the player view. Any other reply becomes detail rows plus a
 * live-state flag. For a lesson not yet started it runs a one-second countdown to the start time.
 * For a lesson in progress it keeps the room domain, number and join password so goLive can pass
 * them, with the title, to LiveActivity.
 */
package activity.livelesson;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import live.LiveActivity;

public class LiveLessonPresenter implements LivePresenter {
    private LiveLessonView liveLessonView;
    /**
     * Connection details for the live room. They are set only when a reply reports status "1", so
     * they stay null until then and goLive sends whatever the last such reply held.
     */
    private String live_domain;
    private String live_number;
    private String live_join_pwd;
    private String title;
    /**
     * Countdown for a lesson not yet started; addItem cancels the old one before a new one is
     * made, so only one updates the view.
     */
    private Clock clock;

    public LiveLessonPresenter(LiveLessonView liveLessonView) {
        this.liveLessonView = liveLessonView;
    }

    @Override
    public void loadDataFormUrl(String clazz_id, String su_id, String section_id) {
        //auth	    string	        用户身份
        //clazz_id	string	        课程号
        //su_id	    string	        学习卡号
        //section_id string	        章节号
        //platform   string         平台
        String parms = "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id + "&su_id=" + su_id + "&section_id=" + section_id + "&platform=android";
        ReqInternet.doPost("https://api.lesson-app.example/nce4clazz/live", parms, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // A flag above 1 means the request succeeded; otherwise returnObj carries an error
                // text that is shown as a toast. The body is a JSON list whose first map holds
                // code and msg, and msg is itself a second JSON list whose first map holds the
                // lesson fields.
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() > 0) {
                        Map<String, String> map = listMapByJson.get(0);
                        if ("200".equals(map.get("code"))) {
                            String msg = map.get("msg");
                            ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
                            if (msgList.size() > 0) {
                                Map<String, String> msgMap = msgList.get(0);
                                // A video key takes precedence, and then no rows or live state are
                                // built.
                                if (msgMap.containsKey("video")) {
                                    liveLessonView.showVideo(msgMap.get("video"));
                                } else {
                                    initView(msgMap);
                                }
                            }

                        } else {
                            liveLessonView.showToast(map.get("msg"));
                        }
                    }
                } else {
                    liveLessonView.showToast(returnObj.toString());
                }
                // Reached after each branch above, including an empty list or a non-200 code, so
                // the spinner is hidden once a reply arrives.
                liveLessonView.showProgressBar(false);
            }
        });
    }

    @Override
    public void initView(Map<String, String> msgMap) {
        liveLessonView.showBarAndScrollView();
        addItem(msgMap);
    }

    @Override
    public void showLiveState() {
        liveLessonView.showLiveState(1);
    }

    /**
     * Adds rows in a fixed order (title, time, contact, teacher, content), each only when its key
     * is present, with the int giving the view the row type from 0 to 5. A non-empty wx value is
     * used in place of the qq group, and for the qq row qq_key travels in the icon slot.
     */
    public void addItem(Map<String, String> msgMap) {
        if (msgMap.containsKey("title")) {
            title = msgMap.get("title");
            liveLessonView.addItemView("主题", "", title, "", 0);
        }
        if (msgMap.containsKey("time")) {
            String time = msgMap.get("time");
            liveLessonView.addItemView("时间", "", time, "", 1);
        }
        if (msgMap.containsKey("wx") && !"".equals(msgMap.get("wx"))) {
            String wx = msgMap.get("wx");
            liveLessonView.addItemView("专属班主任微信", "", "享受更多教学服务:", wx, 5);
        } else if (msgMap.containsKey("qq")) {
            String qq = msgMap.get("qq");
            String qqKey = msgMap.get("qq_key");
            liveLessonView.addItemView("班级服务QQ群 (点击一键加群)", qqKey, "享受更多教学服务:", qq, 2);
        }
        if (msgMap.containsKey("teacher_name")) {
            String teacherName = msgMap.get("teacher_name");
            String teacherAvatar = msgMap.get("teacher_avatar");
            liveLessonView.addItemView("老师", teacherAvatar, teacherName, "", 3);
        }
        if (msgMap.containsKey("content")) {
            String content = msgMap.get("content");
            liveLessonView.addItemView("内容", "", content, "", 4);
        }
        // Cancels any earlier countdown before the status is read, so a reload does not leave two
        // timers updating the view.
        stopClock();
        if (msgMap.containsKey("status")) {
            String status = msgMap.get("status");
            if ("0".equals(status)) {
                liveLessonView.showLiveState(0);
                try {// 距开课倒计时
                    // The duration is the start time minus now, so a lesson starting 62 minutes 5
                    // seconds from now gives 3725000 ms, ticking once per second. A time that
                    // fails to parse leaves no clock, and a time already past gives a duration of
                    // zero or less.
                    clock = new Clock(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(msgMap.get("time")).getTime() - System.currentTimeMillis(), 1000);
                    clock.start();
                } catch (ParseException e) {
                }
            } else if ("1".equals(status)) {
                liveLessonView.showLiveState(1);
                live_domain = msgMap.get("live_domain");
                live_number = msgMap.get("live_number");
                live_join_pwd = msgMap.get("live_join_pwd");
            } else if ("2".equals(status)) {
                liveLessonView.showLiveState(2);
            }else {
                // Any other status value, or no status at all, shows state -1.
                liveLessonView.showLiveState(-1);
            }
        }else{
            liveLessonView.showLiveState(-1);
        }
    }

    /**
     * Needs a status "1" reply first for the room fields; the user name is read from
     * LoginManager.userInfo at call time.
     */
    public void goLive(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("live_domain",live_domain);
        intent.putExtra("live_number",live_number);
        intent.putExtra("live_join_pwd",live_join_pwd);
        intent.putExtra("title",title);
        intent.putExtra("name", LoginManager.userInfo.get("username"));
        context.startActivity(intent);
    }

    /**
     * Cancels the countdown to the lesson start, if one runs.
     */
    public void stopClock() {
        if (clock != null) {
            clock.cancel();
            clock = null;
        }
    }

    private class Clock extends CountDownTimer {

        public Clock(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the whole seconds left into minutes and seconds, with hours folded into
            // minutes: 3725000 ms gives all 3725, mm 62 and ss 5. Integer division drops the
            // partial second.
            long all = millisUntilFinished / 1000;
            long mm = all / 60;
            long ss = all % 60;
            liveLessonView.setTimer(mm, ss);
        }

        @Override
        public void onFinish() {

        }
    }
}
