/*
 * Shows one row per reward with a coin amount, a day label, a circular progress bar and a status
 * icon that claims the reward when tapped. Each row's map carries "status", "progress" and an
 * "animotion" flag. The first bind with "animotion" set to "0" animates the bar and writes "1"
 * back into the shared list, so later binds set the value directly. The animation runs on a Timer
 * whose ticks are posted to the main thread, and the timer is kept as a tag on the bar so that
 * rebinding a recycled view stops an older animation. A successful claim sets the map's status to
 * "2" and refreshes the list.
 */
package activity.read.adapter;

import activity.read.view.RoundProgressBar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 晨读领取奖励的adapter
 */
public class MorningreadAwardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the caller; getView and the claim callback write "animotion" and "status" back
     * into these maps.
     */
    private List<Map<String, String>> mList;
    private int mDay;

    public MorningreadAwardAdapter(List<Map<String, String>> list, Context context, int day) {
        mContext = context;
        mList = list;
        mDay = day;
    }


    @Override
    public int getCount() {
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_morningreadaward, null);
            holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.award_coin = (TextView) convertView.findViewById(R.id.award_coin);
            holder.award_day_pic = (ImageView) convertView.findViewById(R.id.award_day_pic);
            holder.award_status = (ImageView) convertView.findViewById(R.id.award_status);
            holder.award_day_tv = (TextView) convertView.findViewById(R.id.award_day_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = mList.get(position);

        holder.award_coin.setText(map.get("coin"));
        holder.award_day_tv.setText(map.get("day"));

        // Called on every bind, so the icon and its listener always match the map now shown in
        // this recycled row.
        setOnClick(holder.award_status, map, position);

        // Parsed as a double and truncated, so "57.8" gives 57; a missing or non-numeric value
        // throws.
        int progress = (int) Double.parseDouble(map.get("progress"));
        // Clearing the tag first makes any animation still running on this recycled bar cancel
        // itself on its next tick, because its timer no longer matches.
        holder.roundProgressBar.setTag(R.id.roundProgressBar, null);

        if ("0".equals(map.get("animotion"))) {
            if (progress > 0) {
                setRoundProgressBar(holder.roundProgressBar, progress);
            } else {
                holder.roundProgressBar.setProgress(0);
            }
            // Written into the list, not just the local map, so scrolling back to this row sets
            // the progress at once instead of replaying from zero.
            mList.get(position).put("animotion", "1"); //避免滑动进度条显示归0重新加载动画
        } else {
            // Negative progress is shown as 0.
            holder.roundProgressBar.setProgress(progress > 0 ? progress : 0);
        }
        return convertView;
    }

    //设置进度条
    private void setRoundProgressBar(final RoundProgressBar roundProgressBar, final int pro) {
        // Created on the thread that calls getView, so posted ticks run there and may update the
        // view, while the Timer itself fires on its own background thread.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        roundProgressBar.setTag(R.id.roundProgressBar, timer);
        final TimerTask task = new TimerTask() {
            // Each animation has its own counter starting at 0.
            int progress = 0;
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on each tick: if another bind replaced or cleared the tag, this
                        // animation stops without touching the bar.
                        if (roundProgressBar.getTag(R.id.roundProgressBar) != timer) {
                            timer.cancel();
                            return;
                        }
                        if (pro == 0) {
                            roundProgressBar.setProgress(0);
                            timer.cancel();
                        } else {
                            // For a target of 3, ticks set 1, 2 and 3, and the fourth tick cancels
                            // the timer.
                            if (progress < pro) {
                                progress += 1;
                                roundProgressBar.setProgress(progress);
                            } else {
                                timer.cancel();
                            }
                        }
                    }
                });
            }
        };
        // Ticks every 20 ms starting from zero, one step per tick. A target of 50 takes about 50
        // ticks, roughly one second. The timer cancels itself once progress reaches the target.
        timer.schedule(task, 0, 20);
    }

    /**
     * Holds the child views looked up once per inflated row.
     */
    private static class ViewHolder {
        private RoundProgressBar roundProgressBar;
        private TextView award_coin;
        private TextView award_day_tv;
        private ImageView award_day_pic;
        private ImageView award_status;
    }

    /**
     * 点击图标，领取奖励
     *
     * @param award_status
     * @param map
     * @param position
     */
    private void setOnClick(final ImageView award_status, final Map<String, String> map, final int position) {
        // Status "0" shows the not-yet-available icon, "1" the claimable icon and "2" the claimed
        // icon. Any other value leaves the icon as it was.
        String sta = map.get("status");
        if ("0".equals(sta)) {
            award_status.setImageResource(R.drawable.award_notget);
        } else if ("1".equals(sta)) {
            award_status.setImageResource(R.drawable.award_get);
        } else if ("2".equals(sta)) {
            award_status.setImageResource(R.drawable.award_getted);
        }

        award_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads status at tap time, not at bind time, so a reward marked "2" by a finished
                // claim shows the already-claimed message.
                String status = map.get("status");
                String id = map.get("id");
                if ("0".equals(status)) {
                    Toast.makeText(mContext, "您现在还不能领取这个奖励哦!", Toast.LENGTH_SHORT).show();
                } else if ("1".equals(status)) {
                    Toast.makeText(mContext, "正在领取奖励,请稍后~", Toast.LENGTH_SHORT).show();
                    doGetAward(0, id, position);
                } else if ("2".equals(status)) {
                    Toast.makeText(mContext, "您已领过这个奖励了!", Toast.LENGTH_SHORT).show();
                }
            }

            // Posts form parameters with the auth code from LoginManager.userInfo, the type
            // (always 0 from the tap handler) and the reward id.
            private void doGetAward(int type, String id, final int position) {
                String auth = "auth=" + LoginManager.userInfo.get("auth_code");
                String param = auth + "&type=" + type + "&reward_id=" + id;
                ReqInternet.doPost("https://api.example/nce4talk/receive", param, new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        // A flag above 1 with a non-empty body is parsed as JSON into a list of
                        // maps, and only the first map's "code" and "msg" are used.
                        if (flag > 1 && returnObj.toString().length() > 0) {
                            ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                            if (listMapByJson.size() > 0) {
                                // A claimed reward shows as claimed, so tapping it again sends nothing.
                                if ("200".equals(listMapByJson.get(0).get("code"))) {
                                    // Updates the map at the captured position, and
                                    // notifyDataSetChanged rebinds so the icon switches to the
                                    // claimed state.
                                    mList.get(position).put("status", "2");
                                    notifyDataSetChanged();
                                }
                                Toast.makeText(mContext, listMapByJson.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // On failure, a server message is shown if the body parses, otherwise
                            // a generic network error toast.
                            ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                            if (listMapByJson.size() > 0) {
                                Toast.makeText(mContext, listMapByJson.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

    }
}
