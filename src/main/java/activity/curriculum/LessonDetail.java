/*
 * Shows one course's detail screen. On every resume it posts the stored auth code and the class
 * id, and on a reply whose first entry has code "200" it fills the header, prices, element grid
 * and the teacher, comment and recommendation lists, then reveals the content. The purchase and
 * expiry flags in the reply choose which bottom panel is shown. Clicks open playback, the intro
 * page, all comments, login, order creation, the study plan, consult or a phone call. A trial
 * course is opened in place by a second request, which then shows a dialog with the validity
 * period.
 */
package activity.curriculum;

import activity.common.MainConsult;
import activity.consult.Consult;
import activity.curriculum.adapter.LessonDetailAssessAdapter;
import activity.curriculum.adapter.LessonDetailLikeAdapter;
import activity.curriculum.adapter.LessonDetailSAdapter;
import activity.curriculum.adapter.LessonDetailTeacherAdapter;
import activity.my.UserLogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.container.ShowWeb;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.ScrollViewListview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LessonDetail extends AllActivity implements android.view.View.OnClickListener {
    /**
     * Class id taken from the launching intent; it is sent with both requests and passed on to
     * most screens opened from here.
     */
    private String clazz_id;
    /**
     * The reply's "is_over" flag; "0" leads to study and ordering, any other value to the
     * finished-courses screen. It is null until the first reply is parsed, and string comparisons
     * against constants then simply fail.
     */
    private String isOver;
    /**
     * 封装response的数据
     */
    Map<String, String> infoMap;


    private ImageView lesson_img_iv;
    private TextView lesson_name_tv;
    private TextView lesson_detail_study_type;
    private TextView lesson_detail_plan_tv;
    private GridView lesson_detail_gv;
    private LinearLayout lesson_detail_suggest_ll;
    private TextView lesson_detail_suggest_tv;
    private LinearLayout lesson_detail_all_assess__ll;
    private RelativeLayout lesson_detail_assess_rl;
    private ScrollViewListview lesson_detail_teacher_lv;
    private RelativeLayout lesson_detail_begin_study_rl;
    private RelativeLayout lesson_detail_no_open_rl;
    private ScrollViewListview lesson_detail_assess_lv;
    private ScrollViewListview lesson_detail_like_ll;
    private TextView lesson_detail_date;
    private TextView lesson_detail_price;
    private TextView lesson_detail_origin_price;
    private LinearLayout all_ll;
    private LinearLayout lesson_detail_consult;
    private LinearLayout lesson_detail_tel_ll;
    private LinearLayout lesson_detail_more_ll;

    private LessonDetailTeacherAdapter teacherAdapter;
    private LessonDetailAssessAdapter assessAdapter;
    private LessonDetailLikeAdapter likeAdapter;
    private String title;
    /**
     * The reply's "is_try" flag; "1" makes the buy button open the course through setCommitOrder
     * instead of the order flow.
     */
    private String istry;

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first start and again on every return to this screen, so a login, purchase
        // or opening done elsewhere is reflected in a fresh reply.
        setReqInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title extra is used for the bar title and is forwarded to the playback and
        // study-plan screens.
        clazz_id = getIntent().getStringExtra("clazz_id");
        title = getIntent().getStringExtra("title");
        initActivity(title, 3, 0,
                R.layout.view_bar_title,
                R.layout.activity_curriculum_lesson_detail);
        init();
    }

    /**
     * Binds views and click listeners; it must run before any reply arrives, because parseInfo
     * writes to these fields.
     */
    private void init() {

        // Binds the dialog views first, since tv_lable and dailog_bg are used by parseInfo and
        // setCommitOrder.
        initDailog();

        lesson_img_iv = (ImageView) findViewById(R.id.lesson_img_iv);
        lesson_name_tv = (TextView) findViewById(R.id.lesson_name_tv);
        lesson_detail_study_type = (TextView) findViewById(R.id.lesson_detail_study_type);
        lesson_detail_plan_tv = (TextView) findViewById(R.id.lesson_detail_plan_tv);
        lesson_detail_gv = (GridView) findViewById(R.id.lesson_detail_gv);
        lesson_detail_suggest_ll = (LinearLayout) findViewById(R.id.lesson_detail_suggest_ll);
        lesson_detail_suggest_ll.setOnClickListener(this);
        lesson_detail_suggest_tv = (TextView) findViewById(R.id.lesson_detail_suggest_tv);
        lesson_detail_all_assess__ll = (LinearLayout) findViewById(R.id.lesson_detail_all_assess__ll);
        lesson_detail_all_assess__ll.setOnClickListener(this);
        lesson_detail_assess_rl = (RelativeLayout) findViewById(R.id.lesson_detail_assess_rl);
        lesson_detail_teacher_lv = (ScrollViewListview) findViewById(R.id.lesson_detail_teacher_lv);
        lesson_detail_begin_study_rl = (RelativeLayout) findViewById(R.id.lesson_detail_begin_study_rl);
        lesson_detail_begin_study_rl.setOnClickListener(this);
        lesson_detail_no_open_rl = (RelativeLayout) findViewById(R.id.lesson_detail_no_open_rl);
        lesson_detail_assess_lv = (ScrollViewListview) findViewById(R.id.lesson_detail_assess_lv);
        lesson_detail_like_ll = (ScrollViewListview) findViewById(R.id.lesson_detail_like_ll);
        lesson_detail_price = (TextView) findViewById(R.id.lesson_detail_price);
        lesson_detail_origin_price = (TextView) findViewById(R.id.lesson_detail_origin_price);

        all_ll = (LinearLayout) findViewById(R.id.all_ll);
        // The whole content stays hidden until parseInfo fills it, so an unfilled layout is never
        // shown.
        all_ll.setVisibility(View.GONE);

        lesson_detail_consult = (LinearLayout) findViewById(R.id.lesson_detail_consult);
        lesson_detail_consult.setOnClickListener(this);
        lesson_detail_tel_ll = (LinearLayout) findViewById(R.id.lesson_detail_tel_ll);
        lesson_detail_tel_ll.setOnClickListener(this);
        lesson_detail_more_ll = (LinearLayout) findViewById(R.id.lesson_detail_more_ll);
        lesson_detail_more_ll.setOnClickListener(this);
        TextView buy_lesson = (TextView) findViewById(R.id.buy_lesson);
        TextView i_want_study = (TextView) findViewById(R.id.i_want_study);
        buy_lesson.setOnClickListener(this);
        i_want_study.setOnClickListener(this);
    }

    /**
     * 发起request请求
     */
    private void setReqInfo() {
        // The auth code is read from LoginManager.userInfo each time, so a user who logs in is
        // sent the new code on the next resume.
        String params = "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id;
        ReqInternet.doPost("https://api.example/nce4clazz/info", params, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // Only a flag above 1 is treated as a loaded reply; every other outcome, an empty
                // list and a non-"200" code all end in the same toast, and the content stays
                // hidden.
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if (listMapByJson.size() != 0) {
                        if ("200".equals(listMapByJson.get(0).get("code"))) {
                            parseInfo(listMapByJson);
                        } else {
                            Toast.makeText(LessonDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LessonDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LessonDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 解析并处理成功后的信息
     *
     * @param listMapByJson
     */
    private void parseInfo(ArrayList<Map<String, String>> listMapByJson) {
        // The reply nests JSON strings: "msg" holds a list whose first entry carries "info",
        // "teachers", "comment" and "recommend", each parsed again into its own list.
        ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(listMapByJson.get(0).get("msg"));
        ArrayList<Map<String, String>> infoList = StringManager.getListMapByJson(msgList.get(0).get("info"));
        ArrayList<Map<String, String>> teachersList = StringManager.getListMapByJson(msgList.get(0).get("teachers"));
        ArrayList<Map<String, String>> commentList = StringManager.getListMapByJson(msgList.get(0).get("comment"));
        ArrayList<Map<String, String>> recommendList = StringManager.getListMapByJson(msgList.get(0).get("recommend"));

        // Only the first info entry is used; its flags are copied into fields for the click
        // handlers.
        infoMap = infoList.get(0);
        isOver = infoMap.get("is_over");
        istry = infoMap.get("is_try");

        tv_lable.setText("课程有效期" + infoMap.get("days") + "天");

        lesson_name_tv.setText(infoMap.get("title"));
        lesson_detail_study_type.setText(infoMap.get("time"));
        // For example, unit_count 12 and days 90 give a line reading 12 lessons, valid for 90
        // days.
        lesson_detail_plan_tv.setText("共" + infoMap.get("unit_count") + "课时，有效期" + infoMap.get("days") + "天");
        lesson_detail_suggest_tv.setText(infoMap.get("intro"));
        lesson_detail_price.setText("¥" + infoMap.get("price"));
        lesson_detail_origin_price.setText("¥" + infoMap.get("origin_price"));
        // Changing the TextPaint returned by getPaint restyles this TextView directly, so the
        // original price is drawn grey and struck through next to the current price.
        TextPaint paint = lesson_detail_origin_price.getPaint();
        paint.setColor(getResources().getColor(R.color.gray_333333));
        // Strike-through is added to the existing paint flags of the original-price text.
        paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The "elements" value is itself a JSON string, parsed a second time to feed the grid.
        ArrayList<Map<String, String>> elementsList = StringManager.getListMapByJson(infoMap.get("elements"));
        LessonDetailSAdapter sAdapter = new LessonDetailSAdapter(elementsList, this);
        lesson_detail_gv.setAdapter(sAdapter);
        sAdapter.notifyDataSetChanged();

        teacherAdapter = new LessonDetailTeacherAdapter(teachersList, this);
        lesson_detail_teacher_lv.setAdapter(teacherAdapter);
        teacherAdapter.notifyDataSetChanged();

        assessAdapter = new LessonDetailAssessAdapter(commentList, this);
        lesson_detail_assess_lv.setAdapter(assessAdapter);
        assessAdapter.notifyDataSetChanged();

        likeAdapter = new LessonDetailLikeAdapter(recommendList, this);
        lesson_detail_like_ll.setAdapter(likeAdapter);
        likeAdapter.notifyDataSetChanged();

        // Panel choice: have_buy "0" shows the not-opened panel; a bought course with is_over "1"
        // shows it as well; a bought course with any other is_over shows begin-study. For example,
        // have_buy "1" and is_over "0" gives begin-study.
        if ("0".equals(infoMap.get("have_buy"))) {
            lesson_detail_begin_study_rl.setVisibility(View.GONE);
            lesson_detail_no_open_rl.setVisibility(View.VISIBLE);
        } else {
            if ("1".equals(isOver)) {
                lesson_detail_begin_study_rl.setVisibility(View.GONE);
                lesson_detail_no_open_rl.setVisibility(View.VISIBLE);
            } else {
                lesson_detail_begin_study_rl.setVisibility(View.VISIBLE);
                lesson_detail_no_open_rl.setVisibility(View.GONE);
            }
        }

        // The comment section is hidden when the reply has no comments, so no empty header is
        // shown.
        if (commentList.size() == 0) {
            lesson_detail_assess_rl.setVisibility(View.GONE);
        } else {
            lesson_detail_assess_rl.setVisibility(View.VISIBLE);
        }
        setViewImage(lesson_img_iv, infoMap.get("image"));

        // Shown only after every list is set up, which swaps the loading indicator for the filled
        // content.
        progressBar.setVisibility(View.GONE);
        all_ll.setVisibility(View.VISIBLE);
    }

    /**
     * 加载网络图片
     *
     * @param v
     * @param value
     */
    private void setViewImage(ImageView v, String value) {
        // Only values that start with "http" are loaded; anything else leaves the image unchanged.
        if (value.indexOf("http") == 0) {
            // The tag records the URL requested for this view; an equal tag skips the repeat
            // download that would otherwise occur on each resume.
            if (v.getTag() == null || !v.getTag().equals(value)) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        }
    }

    /**
     * Builds the image callback for one view; the bitmap is applied only if the view's tag still
     * equals the loaded URL, so a late reply for an older URL cannot overwrite a newer image.
     */
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        return new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView img = null;
                    if (v.getTag().equals(url)) {
                        img = v;
                    }
                    // A null result, such as a failed decode, leaves the current image in place.
                    if (img != null && returnObj != null) {
                        v.setImageBitmap((Bitmap) returnObj);
                    }
                }
            }
        };
    }


    @Override
    public void onBackPressed() {
        // Back first closes the opened-course dialog if it is showing, and leaves the screen only
        // when it is not.
        if (dailog_bg.getVisibility() == View.VISIBLE) {
            dailog_bg.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case maps a clicked view id to its action; two cases deliberately fall through, as
        // noted below.
        switch (v.getId()) {
            case R.id.lesson_detail_more_ll:
                String s = (String) LoginManager.userInfo.get("auth_code");
                Intent intent = new Intent(this, VideoPlayForClassLessonActivity.class);
                intent.putExtra("clazz_id", clazz_id);
                intent.putExtra("title", title);
                // Playback receives the trial flag and validity days from the last reply, so this
                // path needs infoMap loaded.
                intent.putExtra("isTry", istry);
                intent.putExtra("days", infoMap.get("days"));
                startActivity(intent);
                break;
            case R.id.lesson_detail_suggest_ll:
                Intent intentIntro = new Intent(LessonDetail.this, ShowWeb.class);
                intentIntro.putExtra("url", infoMap.get("info_url"));
                intentIntro.putExtra("title", "课程介绍");
                startActivity(intentIntro);
                break;
            case R.id.lesson_detail_all_assess__ll:
                Intent intentAssess = new Intent(LessonDetail.this, LessonDetailWithAssess.class);
                // Uses the class id from the reply rather than the one from the intent.
                intentAssess.putExtra("clazz_id", infoMap.get("clazz_id"));
                startActivity(intentAssess);
                break;
            case R.id.buy_lesson:
                String code = (String) LoginManager.userInfo.get("auth_code");
                // A null auth code means no login: the not-opened panel is hidden and the login
                // screen opens, and onResume reloads the panels on return.
                if (code == null) {
                    lesson_detail_no_open_rl.setVisibility(View.GONE);
                    Intent intentLogin = new Intent(LessonDetail.this, UserLogin.class);
                    startActivity(intentLogin);
                } else {
                    // Trial courses skip ordering and are opened directly; the result arrives
                    // asynchronously in setCommitOrder.
                    if ("1".equals(istry)) {
                        setCommitOrder();

                    } else {
                        if ("0".equals(isOver)) {
                            //提交订单
                            Map<String, String> map = new HashMap<>();
                            map.put("course_id", clazz_id);
                            Intent mIntent = new Intent(LessonDetail.this, MakeOutOrder.class);
                            // The HashMap is sent as Serializable with courseType 2 and type1 "0"
                            // to the order screen.
                            mIntent.putExtra("map", (Serializable) map);
                            mIntent.putExtra("courseType", 2);
                            mIntent.putExtra("type1", "0");
                            startActivity(mIntent);
                        } else {
                            Intent goStudy = new Intent(this, MyCurriculumFinished.class);
                            startActivity(goStudy);
                        }
                    }
                }
                break;
            case R.id.i_want_study:
                Intent goTryStudy = new Intent(LessonDetail.this, VideoPlayForClassLessonActivity.class);
                goTryStudy.putExtra("clazz_id", clazz_id);
                goTryStudy.putExtra("days",infoMap.get("days"));
                goTryStudy.putExtra("isTry",istry);
                startActivity(goTryStudy);
                break;
            case R.id.lesson_detail_consult:
                Intent i = new Intent(this, Consult.class);
                // Static fields on MainConsult are set before the consult screen starts, so they
                // are in place when it opens.
                MainConsult.isConsult = 2;
                MainConsult.welcomeStr = "您学习中有任何意见和建议请在这里畅所欲言";
                startActivity(i);
                break;
            case R.id.lesson_detail_tel_ll:
                Tools.Call("4000000000", this, false);
                break;
            // No break: the button hides the dialog and then falls into the begin-study case, so
            // it both closes the dialog and opens the plan or finished screen.
            case R.id.bt_gostudy:
                dailog_bg.setVisibility(View.GONE);
            case R.id.lesson_detail_begin_study_rl:
                // is_over "0" opens the lesson plan for this class; any other value opens the
                // finished-courses screen.
                if ("0".equals(isOver)) {
                    Intent goStudy = new Intent(this, LessonDetailPlan.class);
                    goStudy.putExtra("clazz_id", clazz_id);
                    goStudy.putExtra("title", title);
                    startActivity(goStudy);
                } else {
                    Intent goStudy = new Intent(this, MyCurriculumFinished.class);
                    startActivity(goStudy);
                }
                break;
            // Tapping the dialog background hides it; the fall-through into default has no further
            // effect.
            case R.id.dailog_bg:
                dailog_bg.setVisibility(View.GONE);
            default:
                break;
        }
    }

    LinearLayout dailog_bg;
    TextView tv_lable;

    /**
     * The dialog is laid out in the activity itself and shown by toggling dailog_bg; its
     * background and button share this activity's click handler.
     */
    private void initDailog() {
        dailog_bg = (LinearLayout) findViewById(R.id.dailog_bg);
        dailog_bg.setOnClickListener(this);
        tv_lable = (TextView) findViewById(R.id.tv_lable);
        findViewById(R.id.bt_gostudy).setOnClickListener(this);

    }


    /**
     * Hides the dialog overlay, the same effect as tapping its background.
     */
    public void dialogFinish(View v) {
        dailog_bg.setVisibility(View.GONE);
    }

    /**
     * 提交开通课程请求
     */
    private void setCommitOrder() {
        // Sends the same auth and class id pair as the info request, to the endpoint that opens
        // the course.
        String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id;
        ReqInternet.doPost("https://api.example/nce4clazz/open", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    // An empty reply becomes an empty map, so the code check below fails instead
                    // of indexing an empty list.
                    Map<String, String> map = listMapByJson.size() != 0 ? listMapByJson.get(0) : new HashMap<String, String>();
                    // An empty reply or a missing or non-"200" code is treated as a failure.
                    if ("200".equals(map.get("code"))) {
                        // Updates the cached reply and the panels in place, without a new info
                        // request, then shows the dialog with the validity period. For example,
                        // days "30" puts a 30-day label in the dialog.
                        infoMap.put("have_buy", "1");
                        tv_lable.setText("课程有效期" + infoMap.get("days") + "天");
                        lesson_detail_no_open_rl.setVisibility(View.GONE);
                        lesson_detail_begin_study_rl.setVisibility(View.VISIBLE);
                        dailog_bg.setVisibility(View.VISIBLE);
                    } else {
                        // Shows the server's own "msg" text; a flag of 1 or less shows nothing at
                        // all.
                        Toast.makeText(LessonDetail.this, map.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
