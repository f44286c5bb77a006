/*
 * Shows the daily morning-reading home screen. onCreate shows the progress bar, wires the views
 * and posts the stored auth code to the home endpoint. A successful reply fills the header (days
 * read, level badge, play and comment counts, titles, teacher avatar) and the list of past talks.
 * Three fields are filled by that reply and read later by click handlers: list1, talk_id and day.
 * List rows open ReadDetailTwo with a "read" extra of "list", and the today entries open it with
 * "today". onClick sends the same buttons to different screens depending on whether
 * LoginManager.userInfo is empty.
 */
package activity.read1;

import activity.my.UserLogin;
import activity.read.MorningReadAward;
import activity.read.ReadChart;
import activity.read1.Adapter.ReadIndexAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.Map;

public class ReadIndex extends AllActivity implements View.OnClickListener {
    private TextView read_index_play_tv, read_index_person_tv;
    private RoundedImageView read_index_head_iv;
    private TextView read_index_teacher_tv, read_index_title1_tv,
            read_index_title2_tv;
    private ScrollViewListview read_index_lv;
    private RelativeLayout read_index_more_rl;
    private LinearLayout read_index_rank_ll, read_index_my_ll,
            read_index_rewards_ll;
    private ImageView share_iv, read_index_rank_iv;
    /**
     * Rows parsed from the reply's "list" field; the adapter and the item click handler both index
     * into this same list, so a row position maps directly to its map here. It is assigned only in
     * setViewData.
     */
    private ArrayList<Map<String, String>> list1;
    private RelativeLayout read_index_info_rl;

    private TextView read_index_today_tv, read_index_day_tv;
    private RelativeLayout rl, all_click;

    /**
     * Id of today's talk from the reply, forwarded as the "talk_id" extra by the today text view
     * and by all_click; it stays null until setViewData runs.
     */
    private String talk_id;
    /**
     * Value of "days" from the reply, passed on as the "day" extra when a logged-in user opens the
     * rewards screen.
     */
    String day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("每日晨读训练计划", 2, 0, R.layout.view_bar_title,
                R.layout.activity_read1_read_index);
        // The bar is shown before the request; each branch of the callback in sendReq hides it
        // again, directly or through setViewData.
        progressBar.setVisibility(View.VISIBLE);
        initView();
        sendReq();// 请求
        setList();
    }

    private void setList() {
        // The listener reads list1 only when a row is clicked, so it can be registered before the
        // reply has filled list1.
        read_index_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // This local shadows the talk_id field and takes the id of the clicked row rather
                // than today's talk.
                String talk_id = list1.get(position).get("talk_id");
                Intent intent = new Intent(ReadIndex.this, ReadDetailTwo.class);
                intent.putExtra("talk_id", talk_id);
                // "list" marks entry from the history list, versus "today" used by the today entry
                // points.
                intent.putExtra("read", "list");
                startActivity(intent);
            }
        });
    }

    private void sendReq() {
        // If no auth_code is stored, the cast yields null and string concatenation sends the
        // literal text null as the auth value.
        String params = "auth=" + (String) LoginManager.userInfo.get("auth_code");
        ReqInternet.doPost("https://api.readapp.example/nce4talk/home", params,
                new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        // Only a flag above 1 is handled as a delivered reply; any other flag goes
                        // straight to the network-error toast.
                        if (flag > 1) {
                            ArrayList<Map<String, String>> list = StringManager
                                    .getListMapByJson(returnObj);
                            // The body decodes to a list of maps whose first entry carries "code"
                            // and "msg"; msg is itself JSON and is decoded again, and its first
                            // map holds the page data.
                            if (list.size() > 0) {
                                Map<String, String> map = list.get(0);
                                String code = map.get("code");// 获取错误码，200就是成功
                                if ("200".equals(code)) {
                                    ArrayList<Map<String, String>> msgList = StringManager
                                            .getListMapByJson(map.get("msg"));
                                    Map<String, String> msgMap = msgList.get(0);
                                    // day is stored before the view is filled, so the rewards
                                    // click always sees the value from the latest successful
                                    // reply.
                                    day = msgMap.get("days");
                                    setViewData(msgMap);
                                } else  {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(ReadIndex.this, "网络异常", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ReadIndex.this, "网络异常", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ReadIndex.this, "网络异常", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                });
    }

    /**
     * Reveals the content container, then fills every header view from one map. The days line is
     * hidden when no auth_code is stored, which is a different login test from the empty-map check
     * in onClick.
     */
    private void setViewData(Map<String, String> msgMap) {
        rl.setVisibility(View.VISIBLE);
        if (LoginManager.userInfo.get("auth_code") == null){
            read_index_info_rl.setVisibility(View.GONE);
        } else {
            read_index_info_rl.setVisibility(View.VISIBLE);
            read_index_day_tv.setText("您已坚持晨读"
                    + msgMap.get("days")
                    + "天   等级");
        }
        // The level must be a numeric string; values 1 to 6 each pick a badge, and any other
        // number falls back to the same badge as level 1.
        int level = Integer.parseInt(msgMap.get("level"));
        switch (level) {
            case 1:
                read_index_rank_iv
                        .setImageResource(R.drawable.student_lv_newhand);
                break;
            case 2:
                read_index_rank_iv
                        .setImageResource(R.drawable.student_lv_headman);
                break;
            case 3:
                read_index_rank_iv.setImageResource(R.drawable.student_lv_studies);
                break;
            case 4:
                read_index_rank_iv.setImageResource(R.drawable.student_lv_monitor);
                break;
            case 5:
                read_index_rank_iv
                        .setImageResource(R.drawable.student_lv_assistant);
                break;
            case 6:
                read_index_rank_iv.setImageResource(R.drawable.student_lv_teacher);

                break;
            default:
                read_index_rank_iv
                        .setImageResource(R.drawable.student_lv_newhand);
                break;
        }

        read_index_play_tv.setText(msgMap.get("play_count"));
        read_index_person_tv.setText(msgMap.get("comment_count"));
        read_index_title1_tv.setText(msgMap.get("title"));
        read_index_title2_tv.setText(msgMap.get("cate_title"));
        read_index_teacher_tv.setText(msgMap.get("teacher_name"));
        setViewImage(read_index_head_iv, msgMap.get("teacher_avatar"));
        // The list is another nested JSON string; a fresh adapter is built on each reply,
        // replacing whatever the list showed before.
        list1 = StringManager.getListMapByJson(msgMap.get("list"));
        ReadIndexAdapter adapter = new ReadIndexAdapter(ReadIndex.this, list1);
        read_index_lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // talk_id is set only at the end of this method.
        talk_id = msgMap.get("talk_id");

    }

    /**
     * Only values that start with "http" are loaded. The view tag remembers the requested URL, so
     * the same URL is not requested twice for this view, and the callback can match replies
     * against it.
     */
    private void setViewImage(final ImageView v, String value) {
        if (value.indexOf("http") == 0)
            if (v.getTag() == null || !v.getTag().equals(value)) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }

    }

    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        return new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView img = null;
                    // A reply is applied only if the view's tag still equals the URL it was
                    // requested for, so a late reply for an older URL does not replace a newer
                    // image.
                    if (v.getTag().equals(url))
                        img = v;
                    if (img != null && returnObj != null) {
                        Bitmap bitmap = (Bitmap) returnObj;
                        v.setImageBitmap(bitmap);
                    }
                }
            }
        };
    }

    private void initView() {
        rl = (RelativeLayout) findViewById(R.id.rl);
        read_index_day_tv = (TextView) findViewById(R.id.read_index_day_tv);
        read_index_rank_iv = (ImageView) findViewById(R.id.read_index_rank_iv);
        read_index_today_tv = (TextView) findViewById(R.id.read_index_today_tv);
        read_index_today_tv.setOnClickListener(this);
        read_index_play_tv = (TextView) findViewById(R.id.read_index_play_tv);
        read_index_person_tv = (TextView) findViewById(R.id.read_index_person_tv);
        read_index_head_iv = (RoundedImageView) findViewById(R.id.read_index_head_iv);
        read_index_teacher_tv = (TextView) findViewById(R.id.read_index_teacher_tv);
        read_index_title1_tv = (TextView) findViewById(R.id.read_index_title1_tv);
        read_index_title2_tv = (TextView) findViewById(R.id.read_index_title2_tv);
        read_index_lv = (ScrollViewListview) findViewById(R.id.read_index_lv);
        read_index_more_rl = (RelativeLayout) findViewById(R.id.read_index_more_rl);
        read_index_more_rl.setOnClickListener(this);
        read_index_rank_ll = (LinearLayout) findViewById(R.id.read_index_rank_ll);
        read_index_rank_ll.setOnClickListener(this);
        read_index_rewards_ll = (LinearLayout) findViewById(R.id.read_index_rewards_ll);
        read_index_rewards_ll.setOnClickListener(this);
        read_index_my_ll = (LinearLayout) findViewById(R.id.read_index_my_ll);
        read_index_my_ll.setOnClickListener(this);
        read_index_info_rl = (RelativeLayout) findViewById(R.id.read_index_info_rl);
        share_iv = (ImageView) findViewById(R.id.share_iv);
        share_iv.setOnClickListener(this);
        // The bar's share icon is reused as the rules entry: its image is replaced with the rule
        // icon, and onClick opens ReadRule page "0" from it.
        share_iv.setImageDrawable(getResources().getDrawable(
                R.drawable.read_index_rule_icon));
        share_iv.setVisibility(View.VISIBLE);
        read_index_rank_iv.setOnClickListener(this);
        //点击全篇阅读文章
        all_click = (RelativeLayout) findViewById(R.id.all_click);
        // Opens the same today detail as read_index_today_tv, but through its own listener, so no
        // analytics event is recorded for this area.
        all_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRead = new Intent(ReadIndex.this, ReadDetailTwo.class);
                intentRead.putExtra("talk_id", talk_id);
                intentRead.putExtra("read","today");
                startActivity(intentRead);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Logged out here means userInfo has no entries at all. Rules, level intro, today, more
        // and ranking behave the same in both branches.
        if (LoginManager.userInfo.size() == 0) {// 未登录
            switch (v.getId()) {
                case R.id.share_iv:// 规则
                    Intent intentRule = new Intent(ReadIndex.this, ReadRule.class);
                    intentRule.putExtra("page", "0");
                    startActivity(intentRule);
                    break;
                case R.id.read_index_rank_iv:// 等级介绍
                    Intent intent1 = new Intent(this, ReadRule.class);
                    intent1.putExtra("page", "1");
                    startActivity(intent1);
                    break;
                case R.id.read_index_today_tv: // 今日推荐
                    Intent intentRead = new Intent(this, ReadDetailTwo.class);
                    intentRead.putExtra("talk_id", talk_id);
                    intentRead.putExtra("read","today");
                    startActivity(intentRead);
                    MobStringId.onEvent(this,MobStringId.today_read_enter);
                    break;
                case R.id.read_index_more_rl: // 更多
                    Intent intent = new Intent(ReadIndex.this,
                            MorningReadTabViewPager.class);
                    startActivity(intent);
                    MobStringId.onEvent(this,MobStringId.read_more);
                    break;
                case R.id.read_index_rank_ll: // 排行榜
                    Intent intentRank = new Intent(ReadIndex.this, ReadChart.class);
                    startActivity(intentRank);
                    MobStringId.onEvent(this,MobStringId.read_rank);
                    break;
                // Both rewards and my-reading need a login, so logged-out users are sent to
                // UserLogin from either one, with no analytics event.
                case R.id.read_index_rewards_ll:
                case R.id.read_index_my_ll:
                    Intent intentLogin = new Intent(ReadIndex.this, UserLogin.class);
                    startActivity(intentLogin);
                    break;
                default:
                    break;

            }

        } else {// 登录后
            switch (v.getId()) {
                case R.id.share_iv:
                    // 规则
                    Intent intentRule = new Intent(ReadIndex.this, ReadRule.class);
                    intentRule.putExtra("page", "0");
                    startActivity(intentRule);
                    break;
                case R.id.read_index_rank_iv: // 等级介绍
                    Intent intent1 = new Intent(this, ReadRule.class);
                    intent1.putExtra("page", "1");
                    startActivity(intent1);
                    break;
                case R.id.read_index_today_tv:// 进入晨读详情
                    Intent intentReadDetail = new Intent(ReadIndex.this,
                            ReadDetailTwo.class);
                    intentReadDetail.putExtra("read", "today");
                    intentReadDetail.putExtra("talk_id", talk_id);
                    startActivity(intentReadDetail);
                    MobStringId.onEvent(this,MobStringId.today_read_enter);
                    break;
                case R.id.read_index_more_rl:// 更多
                    Intent intent = new Intent(ReadIndex.this,
                            MorningReadTabViewPager.class);
                    startActivity(intent);
                    MobStringId.onEvent(this,MobStringId.read_more);
                    break;
                case R.id.read_index_rank_ll: // 排行
                    Intent intentRank = new Intent(ReadIndex.this, ReadChart.class);
                    startActivity(intentRank);
                    MobStringId.onEvent(this,MobStringId.read_rank);
                    break;
                // The rewards screen receives day from the last successful reply; it is null if
                // none has arrived.
                case R.id.read_index_rewards_ll: // 活动奖励
                    Intent intentActive = new Intent(ReadIndex.this,
                            MorningReadAward.class);
                    intentActive.putExtra("day", day);
                    startActivity(intentActive);
                    MobStringId.onEvent(this,MobStringId.read_reward);
                    break;
                case R.id.read_index_my_ll:
                    // My-reading opens MyReplyAll on page "2".
                    Intent intentRead = new Intent(ReadIndex.this, MyReplyAll.class);
                    intentRead.putExtra("page", "2");
                    startActivity(intentRead);
                    MobStringId.onEvent(this,MobStringId.my_read);
                    break;
                default:
                    break;

            }

        }

    }
}
