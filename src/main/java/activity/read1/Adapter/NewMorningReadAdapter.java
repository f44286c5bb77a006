/*
 * Shows morning-read comment rows in a list and plays each row's voice clip. A nested Adapter
 * shows the replies that are parsed from a row's "advice" JSON. Each row is a Map of strings that
 * the adapter changes in place ("playQuan", "play", "praise", "pcount"), and notifyDataSetChanged
 * rebinds the views from those values, so most visible state comes from the maps and not from the
 * views. One MediaPlayer serves both main rows and replies: mPosition marks the active main row,
 * and bigPosition (a parent row id) with smallPosition (a reply index) mark the active reply.
 * Clips are looked up in a local cache directory by hashed URL and downloaded through ReqInternet
 * on a miss; playHandler and smallPlayHandler apply the results, and the owner calls setPause and
 * setDestroy to stop or release playback.
 */
package activity.read1.Adapter;

import activity.read.ReadeDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import other.FileManager;

/**
 * 这里是适配早读的adapter
 */
public class NewMorningReadAdapter extends BaseAdapter {
    /**
     * Used to inflate row layouts, load colors and animations, show Toasts and start ReadeDetail.
     */
    private Context context;
    /**
     * Rows supplied by the caller and kept by reference, so the caller and this adapter see the
     * same maps and every change made here. Before getView binds a row, its "playQuan", "play",
     * "praise" and "mp3_time" values must be integer text, because each goes through
     * Integer.parseInt and a missing or non-numeric value throws.
     */
    private List<Map<String, String>> list;
    /**
     * Owner's handler. It receives what=4 when a clip is tapped, and what=2 with a
     * user_id/username/comment_id map when a row's comment button is tapped.
     */
    private Handler handler;
    /**
     * The single player shared by main rows and replies. It is created lazily on the first tap and
     * nulled by setDestroy, and each new clip stops it and calls reset before loading, so one clip
     * plays at a time.
     */
    private MediaPlayer player;
    /**
     * Holds the AnimationDrawable most recently started by setAnimPlay.
     */
    private AnimationDrawable animationDrawable;
    private ArrayList<Map<String, String>> listAdvice;
    /**
     * When it equals "1", getView hides the comment button on each row.
     */
    private String last_day;
    int width;
    /**
     * Applies playback results to main rows. what=0 moves a row from loading to playing; 1 and 2
     * return a row to idle and clear mPosition; 3 idles whichever row mPosition names; 5 only
     * refreshes. For 0, 1 and 2, msg.obj is a boxed row index and -1 is ignored. Download and
     * completion callbacks post here, so their state changes are applied on the looper of the
     * thread that built the adapter.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent after a downloaded clip has started, so the row's icon switches from the
                // loading animation to the playing one.
                case 0:
                    int position = (int) msg.obj;
                    if (position != -1) {
                        list.get(position).put("play", "1");
                        notifyDataSetChanged();
                    }
                    break;
                // Sent by the completion listener of a clip that was downloaded before playing.
                case 1:
                    int position1 = (int) msg.obj;
                    if (position1 != -1) {
                        list.get(position1).put("playQuan", "0");
                        list.get(position1).put("play", "0");
                        mPosition = -1;
                        notifyDataSetChanged();
                    }
                    break;
                // Sent when a download fails or a cached file throws IOException while loading, so
                // the row leaves the loading state and can be tapped again.
                case 2:
                    int position2 = (int) msg.obj;
                    if (position2 != -1) {
                        list.get(position2).put("playQuan", "0");
                        list.get(position2).put("play", "0");
                        mPosition = -1;
                        notifyDataSetChanged();
                    }
                    break;
                // Sent when a reply starts playing. It uses mPosition instead of msg.obj because
                // the reply code does not know which main row was active.
                case 3:
                    if (mPosition != -1) {
                        list.get(mPosition).put("playQuan", "0");
                        list.get(mPosition).put("play", "0");
                        mPosition = -1;
                        notifyDataSetChanged();
                    }
                    break;
                // Sent when the selected reply moves to another parent, so the outer list rebinds
                // and the old parent's replies are rebuilt without their flags.
                case 5:
                    notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * last_day is set only here, so the comment-button rule in getView treats every row of this
     * adapter the same way.
     */
    public NewMorningReadAdapter(Context context, List<Map<String, String>> list, Handler handler, String last_day) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.last_day = last_day;
    }

    @Override
    public int getCount() {
        // Both branches yield list.size(), so an empty list gives 0 rows.
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Code in this class reads rows straight from list by index; getItem and getItemId carry
        // no row data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one main row. It reuses views through ViewHolder, then sets the sound icon, badges,
     * text or audio bubble, praise state, avatar, reply list, bubble width and click listeners
     * from the row's map. Tap handlers end in notifyDataSetChanged, so this method is where most
     * flag changes in the map become visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view keeps whatever the previous row left, which is why each branch below
        // sets visibility and content in both directions.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params from a parent are not applied to the
            // row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.morningread_with_media_tv_adapter, null);
            holder.read_detail_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.read_detail_head_item_iv);
            holder.read_detail_study_name_item_tv = (TextView) convertView.findViewById(R.id.read_detail_study_name_item_tv);
            holder.read_detail_time_tv = (TextView) convertView.findViewById(R.id.read_detail_time_tv);
            holder.student_lv_list = (ImageView) convertView.findViewById(R.id.student_lv_list);
            holder.student_medal_list = (ImageView) convertView.findViewById(R.id.student_medal_list);
            holder.readdetail_comment_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_comment_item_iv);
            holder.readdetail_Praise_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_Praise_item_iv);
            holder.readdetail_score_item_tv = (TextView) convertView.findViewById(R.id.readdetail_score_item_tv);
            holder.readdetail_praise_item_tv = (TextView) convertView.findViewById(R.id.readdetail_praise_item_tv);
            holder.readdetail_adapter_item_lv = (ScrollViewListview) convertView.findViewById(R.id.readdetail_adapter_item_lv);
            holder.readdetail_adapter_item_teacher_correct_rl = (RelativeLayout) convertView.findViewById(R.id.readdetail_adapter_item_teacher_correct_rl);
            holder.readdetail_adapter_item_sound_ll = (LinearLayout) convertView.findViewById(R.id.readdetail_adapter_item_sound_ll);
            holder.readdetail_adapter_item_sound_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_sound_tv);
            holder.readdetail_adapter_item_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_tv);
            holder.andWhouse_tv = (TextView) convertView.findViewById(R.id.andWhouse_tv);
            holder.readdetail_adapter_item_sound_iv = (ImageView) convertView.findViewById(R.id.readdetail_adapter_item_sound_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // playQuan 0 means idle (static icon); playQuan 1 with play 0 means selected but not yet
        // started (read_load animation); playQuan 1 with play 1 means playing (read_sound_play_a
        // animation). For example, a tap on an uncached clip sets playQuan to 1, which shows
        // loading, and message 0 from playHandler later sets play to 1.
        Map<String, String> map = list.get(position);
        int playQuan = Integer.parseInt(map.get("playQuan"));
        int play = Integer.parseInt(map.get("play"));
        switch (playQuan) {
            case 0:
                holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
                break;
            case 1:
                switch (play) {
                    case 0:
                        holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_load);
                        ((AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground()).start();
                        break;
                    case 1:
                        holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_sound_play_a);
                        ((AnimationDrawable) holder.readdetail_adapter_item_sound_iv.getBackground()).start();
                        break;
                }
                break;
        }

        // Visibility is set in both branches because a recycled view may still carry another row's
        // badge.
        if (map.containsKey("level")) {
            holder.student_lv_list.setVisibility(View.VISIBLE);
            setStudentLv(holder.student_lv_list, map.get("level"));
        } else {
            holder.student_lv_list.setVisibility(View.GONE);
        }
        // reward_id can hide the medal again inside setStudentMedal when its value is 0.
        if (map.containsKey("reward_id")) {
            holder.student_medal_list.setVisibility(View.VISIBLE);
            setStudentMedal(holder.student_medal_list, map.get("reward_id"));
        } else {
            holder.student_medal_list.setVisibility(View.GONE);
        }

        // The click listener is rebuilt on each bind with the current playQuan and play, so after
        // notifyDataSetChanged a tap acts on the row's latest state.
        String mp3 = map.get("mp3");
        /*判断播放音频的效果*/
        setOnMediaPlay(mp3, holder.readdetail_adapter_item_sound_ll, position, playQuan, play);
        // The score view starts hidden on each bind; only the audio-with-"at" case below switches
        // it to INVISIBLE.
        holder.readdetail_score_item_tv.setVisibility(View.GONE);
        // The literal text "null", an empty string and a real null all count as no clip; such a
        // row shows its text instead of an audio bubble.
        if ("null".equals(mp3) || "".equals(mp3) || null == mp3) {

            holder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
            holder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
            // On a text row, "at" adds an "@name" line above the text.
            if (map.containsKey("at")) {
                holder.readdetail_adapter_item_tv.setText("@" + map.get("at") + "\n" + map.get("text"));
            } else {
                holder.readdetail_adapter_item_tv.setText(map.get("text"));
            }
            holder.andWhouse_tv.setVisibility(View.GONE);
        } else {
            // On an audio row, andWhouse_tv shows "@name" only when "at" is present. In that case
            // the score view is INVISIBLE instead of GONE, so it still takes up its space.
            holder.readdetail_adapter_item_tv.setVisibility(View.GONE);
            holder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
            holder.andWhouse_tv.setVisibility(View.VISIBLE);
            if (map.containsKey("at")) {
                holder.andWhouse_tv.setVisibility(View.VISIBLE);
                holder.andWhouse_tv.setText("@" + map.get("at"));
                holder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
            } else {
                holder.andWhouse_tv.setVisibility(View.GONE);
            }
        }
        /**
         * last_day为1时，隐藏评论按钮
         */
        if ("1".equals(last_day)) {
            // Only the "1" case is handled; because last_day never changes, no recycled view ever
            // needs the opposite branch.
            holder.readdetail_comment_item_iv.setVisibility(View.GONE);
            // The praise count is anchored to the parent's right edge, where the hidden comment
            // button was. The params object is changed in place, and the change takes effect at
            // the next layout pass.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.readdetail_praise_item_tv.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        holder.read_detail_study_name_item_tv.setText(map.get("username"));
        holder.read_detail_time_tv.setText(map.get("created"));
        // setClickPraise increments this map value on success, so the next bind shows the new
        // total.
        holder.readdetail_praise_item_tv.setText(map.get("pcount"));
/**
 * 0 为未点赞;1为点赞
 */
        if (Integer.parseInt(map.get("praise")) == 0) {
            // Any praise value other than 0 shows the liked icon; non-numeric text throws from
            // parseInt.
            holder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_nm);
        } else {
            holder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
        }
        /**
         * 播放音频时间
         */
        holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time") + "''");
        // mp3_time is shown with a trailing '' mark even on text rows, where the bubble is hidden.
        // pcount is passed as it is at bind time; after a successful praise the list value changes
        // and the rebind passes the new count.
        setClickPraise(holder.readdetail_Praise_item_iv, (map.get("id")), holder.readdetail_praise_item_tv, map.get("pcount"), position);
        setViewImage(holder.read_detail_head_item_iv, map.get("avatar"));

        // Replies are cached per parent id in two maps that are filled together: adv holds the
        // parsed reply list and adapterMap the Adapter that shows it. Keeping the same list keeps
        // each reply's "quanPlay" flag across outer rebinds. Removing an id from adv, which the
        // playback code does to clear a reply selection, makes the next bind take the parsing
        // branch.
        if (map.containsKey("advice")) {
            holder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.VISIBLE);
            ArrayList<Map<String, String>> list;
            String advice = map.get("advice");
            String id = map.get("id");
            // When adv has the id, adapterMap has it too, since both are put together below and
            // only adv entries are ever removed. Reattaching the existing adapter keeps its flags;
            // mBigPositon is refreshed so it names this row's id.
            if (adv.containsKey(map.get("id"))) {
                list = (ArrayList<Map<String, String>>) adv.get(id);
                Adapter adapter = adapterMap.get(id);
                /**
                 * 已有的adapter不重新创建，只修改里面的值
                 */
                adapter.list = list;
                adapter.mBigPositon = id;
                holder.readdetail_adapter_item_lv.setAdapter(adapter);
            } else {
                // Reached on first display, or after adv lost the id. The JSON is parsed again
                // into fresh maps without "quanPlay", and the new Adapter replaces the old one in
                // adapterMap. For example, if reply 1 of parent "42" was selected and a main row
                // is then tapped, adv drops "42", and this branch rebuilds parent "42" with every
                // reply idle.
                list = StringManager.getListMapByJson(advice);
                Adapter adapter = new Adapter(list, id);
                holder.readdetail_adapter_item_lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adv.put(id, list);
                adapterMap.put(id, adapter);
            }
        } else {
            holder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.GONE);
        }

        // mp3_time also sets the bubble width through padding, so it must be numeric on text rows
        // too.
        setViewSize(map.get("mp3_time"), holder.readdetail_adapter_item_sound_ll);
        /**
         * 点击评论按钮进行回复
         */
        setReply(holder.readdetail_comment_item_iv, map.get("user_id"), map.get("username"), map.get("id"));

        return convertView;
    }

    /**
     * reward_id 0 hides the badge even though getView just made it visible. 1 and any other
     * unlisted number show lmedal1, and 2 and 3 show their own medals. Unlike level, the value is
     * not defaulted, so empty or non-numeric text throws. A tap on the badge opens ReadeDetail
     * with no extras.
     */
    private void setStudentMedal(ImageView student_medal_list, String reward_id) {

        int medal = Integer.parseInt(reward_id);
        switch (medal) {
            case 0:
                student_medal_list.setVisibility(View.GONE);
                break;
            case 1:
                student_medal_list.setImageResource(R.drawable.lmedal1);
                break;
            case 2:
                student_medal_list.setImageResource(R.drawable.medal2);
                break;
            case 3:
                student_medal_list.setImageResource(R.drawable.medal3);
                break;
            default:
                student_medal_list.setImageResource(R.drawable.lmedal1);
                break;
        }
        student_medal_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ReadeDetail.class);
                context.startActivity(i);
            }
        });

    }

    /**
     * Empty text or "null" becomes level 1. Levels 1 to 6 pick their own badge image, and any
     * other number falls back to the level 1 image. Other non-numeric text still throws from
     * parseInt.
     */
    private void setStudentLv(ImageView student_lv_list, String level) {
        if ("".equals(level) || "null".equals(level)) {
            level = "1";
        }
        int lv = Integer.parseInt(level);
        switch (lv) {
            case 1:
                student_lv_list.setImageResource(R.drawable.student_lv_newhand);
                break;
            case 2:
                student_lv_list.setImageResource(R.drawable.student_lv_headman);
                break;
            case 3:
                student_lv_list.setImageResource(R.drawable.student_lv_studies);
                break;
            case 4:
                student_lv_list.setImageResource(R.drawable.student_lv_monitor);
                break;
            case 5:
                student_lv_list.setImageResource(R.drawable.student_lv_assistant);
                break;
            case 6:
                student_lv_list.setImageResource(R.drawable.student_lv_teacher);
                break;
            default:
                student_lv_list.setImageResource(R.drawable.student_lv_newhand);
        }
    }

    /**
     * Wires the tap on a main row's audio bubble. isClickMp3 is the row's playQuan at bind time: 0
     * starts this row and stops any other row or reply, and 1 stops this row.
     */
    private void setOnMediaPlay(final String mp3Url, final LinearLayout readdetail_adapter_item_sound_ll,
                                final int position, final int isClickMp3, final int play) {
        readdetail_adapter_item_sound_ll.setOnClickListener(new View.OnClickListener() {
            // Copied once per listener. Because the listener is replaced on every bind, the copy
            // matches the map after each refresh.
            int playQuan = isClickMp3;

            @Override
            public void onClick(View v) {
                switch (playQuan) {
                    case 0:
                        // Some main row is already selected.
                        if (mPosition != -1) {
                            // The selected row is this one even though the bound state says idle,
                            // so the tap acts as a stop: flags are cleared, the list refreshes,
                            // the player stops and no new clip is loaded.
                            if (mPosition == position) {
                                list.get(position).put("playQuan", "0");
                                list.get(position).put("play", "0");


                                /**
                                 * 当第一调单条数据被点击过显示进图条，再点击又置为点播放状态，所以要刷新一下
                                 */
                                notifyDataSetChanged();
                                if (player != null) {
                                    if (player.isPlaying()) {
                                        player.stop();
                                    }
                                }
                                break;
                            }

                            // Another row was selected. It is returned to idle, and this row is
                            // marked as loading before its clip starts.
                            list.get(mPosition).put("playQuan", "0");
                            list.get(mPosition).put("play", "0");

                            /**
                             * 标记当前点击那条
                             */
                            list.get(position).put("playQuan", 1 + "");
                            // mPosition now names this row. Download callbacks compare against it,
                            // and message 3 and setPause use it to find the row to idle.
                            mPosition = position;
                            // Starting a main row ends any reply selection. smallPosition is
                            // cleared, and removing the parent's adv entry makes getView rebuild
                            // that reply list without its flags. bigPosition goes back to "-1"
                            // only when that entry was present.
                            smallPosition = -1;
                            if (!"-1".equals(bigPosition)) {
                                if (adv.containsKey(bigPosition)) {
                                    adv.remove(bigPosition + "");
                                    /**
                                     * 大后放被移除这是bigPosition 为-1
                                     */
                                    bigPosition = "-1";
                                }

                            }
                            notifyDataSetChanged();

                            // Tells the owner a clip was tapped; the MediaPlayer helper posts
                            // what=4 again, so the owner gets it twice per main-row start.
                            handler.sendEmptyMessage(4);

                            // The old clip is stopped before the helper resets the player and
                            // loads the new one.
                            if (null != player) {
                                if (player.isPlaying()) {
                                    player.stop();
                                }
                            }
                            MediaPlayer(mp3Url, position);
                        } else {
                            // Nothing was selected, so only this row needs to be marked as loading
                            // before the same reply cleanup and start.
                            list.get(position).put("playQuan", "1");

                            //记录触摸
                            mPosition = position;
                            smallPosition = -1;

                            if (!"-1".equals(bigPosition)) {
                                if (adv.containsKey(bigPosition)) {
                                    adv.remove(bigPosition);
                                    bigPosition = "-1";
                                }
                            }
                            notifyDataSetChanged();
                            handler.sendEmptyMessage(4);
                            MediaPlayer(mp3Url, position);
                        }
                        break;

                    // The row was loading or playing. It returns to idle, mPosition is cleared and
                    // the player stops.
                    case 1:
                        list.get(position).put("playQuan", "0");
                        list.get(position).put("play", "0");


                        // 播放成停止时
                        mPosition = -1;
                        notifyDataSetChanged();
                        if (player != null) {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                        }
                        break;
                }
            }

            // Plays mp3Url for the main row at position. The cache file name is
            // StringManager.toMD5 of the URL plus ".mp3", the same name the download branch saves
            // under, so a clip is fetched once and then read from storage. The player is created
            // here when it is null.
            private void MediaPlayer(final String mp3Url, final int position) {

                final String md5Url = StringManager.toMD5(mp3Url, false);
                File mp3 = getMP3(md5Url + ".mp3");
                // This is the second what=4 for the same tap; the first was sent by the caller.
                final Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.sendToTarget();
                if (player == null) {
                    player = new MediaPlayer();
                }
                /**
                 * 判断音频是否在SD卡
                 */
                if (mp3 != null) {
                    /**
                     * 数据刷新过一次，一开始播放没有转圈动画
                     */
                    list.get(position).put("play", "1");
                    notifyDataSetChanged();
                    // A cached clip skips the loading state: play is set to 1 before the
                    // synchronous prepare. reset returns the player to its idle state, so a new
                    // data source can be set after earlier playback.
                    player.reset();
                    try {
                        player.setDataSource(mp3.getAbsolutePath());
                        player.prepare();
                        player.start();
                        // Completion clears the row and mPosition directly, without going through
                        // playHandler.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                list.get(position).put("playQuan", "0");
                                list.get(position).put("play", "0");
                                mPosition = -1;
                                notifyDataSetChanged();
                            }

                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreadable cached file sends message 2, which returns the row to
                        // idle.
                        playHandler.obtainMessage(2, position).sendToTarget();
                    }
                } else {
                    // Cache miss: the clip is fetched as a stream. This callback, like the others
                    // here, treats flag above 1 as success.
                    ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
                        @Override
                        public void loaded(int flag, String url, Object returnObj) {
                            /**
                             * 请求数据更新播放
                             */
                            if (flag > 1) {
                                // Saved under the exact path getMP3 looks up, so the next tap on
                                // this clip takes the cached branch.
                                File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                                // If the user stopped playback or chose another row while the file
                                // was downloading, mPosition no longer matches this row. The file
                                // stays cached, and nothing is played.
                                if (player != null && mPosition == position) {
                                    player.reset();
                                    try {
                                        player.setDataSource(mp3File.getAbsolutePath());
                                        player.prepare();
                                        player.start();
                                        // Message 0 moves the row from loading to playing only
                                        // after start returned without an exception.
                                        Message msg = playHandler.obtainMessage();
                                        msg.what = 0;
                                        msg.obj = position;
                                        msg.sendToTarget();
                                        // Completion posts message 1, which clears the row's flags
                                        // and mPosition.
                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                Message msg = playHandler.obtainMessage();
                                                msg.what = 1;
                                                msg.obj = position;
                                                msg.sendToTarget();
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                // Duration 0 is Toast.LENGTH_SHORT. Message 2 then returns the row
                                // to idle so it can be tapped again.
                                Toast.makeText(context, "网络异常，请稍后重试", 0).show();
                                /**
                                 * 失败处理
                                 */
                                Message msg = playHandler.obtainMessage();
                                msg.what = 2;
                                msg.obj = position;
                                msg.sendToTarget();
                            }

                        }
                    });
                }


            }
        });
    }

    /**
     * 设置成绩背景
     */
    private void setBgScore(TextView tv, String score) {

        int scoreInt = Integer.parseInt(score);
        tv.setText(score);
        if (scoreInt >= 0 && scoreInt < 50) {
            tv.setTextColor(context.getResources().getColor(R.color.very_good_morningread));
            tv.setBackgroundResource(R.drawable.very_good_morningread);
        } else if (scoreInt >= 50 && scoreInt < 70) {
            tv.setBackgroundResource(R.drawable.no_pass_morningread);
            tv.setTextColor(context.getResources().getColor(R.color.no_pass_morningread));
        } else if (scoreInt >= 70 && scoreInt < 85) {
            tv.setTextColor(context.getResources().getColor(R.color.good_morningread));
            tv.setBackgroundResource(R.drawable.good_morningread);
        } else if (scoreInt >= 85 && scoreInt <= 100) {
            tv.setBackgroundResource(R.drawable.pass_morningread);
            tv.setTextColor(context.getResources().getColor(R.color.pass_morningread));
        }
    }

    private Object getRescouse() {
        return null;
    }

    /**
     * Id of the parent row whose reply is selected, or "-1" for none; it is a String because it is
     * compared with row ids from the maps. Reply completion does not reset it, so the next reply
     * tap under the same parent takes the same-parent branch.
     */
    private String bigPosition = "-1";
    /**
     * Index of the selected reply within that parent's reply list, or -1. It is shared by all
     * nested adapters, so only one reply in the whole list is selected at a time.
     */
    private int smallPosition = -1;

    /**
     * 点击评论按钮进行回复
     *
     * @param iv
     * @param user_id
     * @param username
     * @param comment_id
     */
    private void setReply(ImageView iv, final String user_id, final String username, final String comment_id) {
        // The tap hands the owner what=2 with the row's user_id, username and its id as
        // comment_id; nothing is sent to the network here.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", user_id);
                map.put("username", username);
                map.put("comment_id", comment_id);
                msg.what = 2;
                msg.obj = map;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 请求点赞数据
     *
     * @param iv
     * @param id
     * @param tv
     * @param pcount
     * @param position
     */
    private void setClickPraise(final ImageView iv, final String id, final TextView tv, final String pcount, final int position) {
        // Sends the praise request with the auth_code from LoginManager.userInfo and the comment
        // id. The response is read as a JSON list whose first map carries "code" and "msg". On
        // code 200 the icon animates and turns to liked, and the map gets praise 1 and a pcount
        // one above the bound value (for example "7" becomes "8"); any other code shows the
        // server's msg.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&id=" + id;
                ReqInternet.doPost("https://api.example/nce4cast/praise", param, new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        if (flag > 1) {
                            // Only the first map of the parsed response is used; "code" must be
                            // integer text for the check below.
                            Map<String, String> map = StringManager.getListMapByJson(returnObj).get(0);
                            if (200 == Integer.parseInt(map.get("code"))) {
                                // 获取动画
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
                                iv.startAnimation(animation);
                                iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
                                list.get(position).put("praise", 1 + "");
                                //点赞数加1
                                list.get(position).put("pcount", (Integer.parseInt(pcount) + 1) + "");
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A flag of 1 or below is treated as a failed request.
                            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载头像
     *
     * @param v
     * @param value
     */
    private void setViewImage(ImageView v, String value) {
        // Only values that begin with "http" are loaded. The view's tag remembers the URL being
        // shown, so rebinding the same avatar skips a reload, and the callback can drop a bitmap
        // for a view that was recycled to another URL. A null value throws from indexOf.
        if (value.indexOf("http") == 0) {
            if (v.getTag() == null || !v.getTag().equals(value)) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        }
    }

    /**
     * 加载图片路径
     *
     * @param v
     * @return
     */
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        // Sets the bitmap only when the view's tag still equals the URL the callback reports and
        // the result is not null, so a late response for a recycled view is dropped.
        return new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView img = null;
                    if (v.getTag().equals(url))
                        img = v;
                    if (img != null && returnObj != null) {
                        v.setImageBitmap((Bitmap) returnObj);
                    }
                }
            }
        };

    }

    /**
     * Reply adapters keyed by parent row id, kept in step with adv. Nothing in this class removes
     * entries; an adapter is replaced only when getView rebuilds the reply list after its adv
     * entry is gone.
     */
    public Map<String, Adapter> adapterMap = new HashMap<>();

    /**
     * 设置老师回复语音内容长度
     *
     * @param time
     * @param layout
     */
    public void setTeacherViewSize(String time, LinearLayout layout) {
        int timeInt = Integer.parseInt(time);
        /**
         * 最长支持到120，超过120按120算
         */
        if (timeInt > 120) {
            timeInt = 120;
        }
        /**
         * 不足2秒，给一个固定值
         */
        if (2 >= timeInt) {
            layout.setPadding(0, 0, 15, 0);
        } else if (timeInt > 2 && timeInt <= 10) {
            /**
             * 2-10按照一比五递增
             */
            int size = ((timeInt - 2) * 5);
            int sizePx = Tools.dp2px(context, size);
            layout.setPadding(sizePx, 0, 10, 0);
        } else if (timeInt > 10 && timeInt <= 120) {
            /**
             * 2-10按照一比五递增后 设置动态长度
             */
            int floor = (int) Math.floor(timeInt / 10) + 8;
            int floorPx = Tools.dp2px(context, floor);
            layout.setPadding(floorPx * 5, 0, 15, 0);
        }
    }

    /**
     * 通过语音播放时间设置音频长度
     *
     * @param time
     * @param readdetail_adapter_item_sound_ll
     */
    public void setViewSize(String time, LinearLayout readdetail_adapter_item_sound_ll) {
        // Widens a voice bubble with padding by clip length, capped at 120. Up to 2 the bubble
        // gets a raw left padding of 15 and no right padding. From 3 to 10 the right padding is
        // Tools.dp2px((time − 2) × 5), so 6 gives dp2px(20). Above 10 it is Tools.dp2px(time / 10
        // + 8) × 5; time / 10 is already integer division, so Math.floor changes nothing, 45 gives
        // dp2px(12) × 5, and 200 is clamped to 120, giving dp2px(20) × 5. Non-numeric text throws.
        int timeInt = Integer.parseInt(time);
        /**
         * 最长支持到120，超过120按120算
         */
        if (timeInt > 120) {
            timeInt = 120;
        }
        /**
         * 不足2秒，给一个固定值
         */
        if (2 >= timeInt) {
            readdetail_adapter_item_sound_ll.setPadding(15, 0, 0, 0);
        } else if (timeInt > 2 && timeInt <= 10) {
            /**
             * 2-10按照一比五递增
             */
            int size = ((timeInt - 2) * 5);
            int sizePx = Tools.dp2px(context, size);
            readdetail_adapter_item_sound_ll.setPadding(10, 0, sizePx, 0);
        } else if (timeInt > 10 && timeInt <= 120) {
            /**
             * 2-10按照一比五递增后 设置动态长度
             */
            int floor = (int) Math.floor(timeInt / 10) + 8;
            int floorPx = Tools.dp2px(context, floor);
            readdetail_adapter_item_sound_ll.setPadding(15, 0, floorPx * 5, 0);
        }
    }

    /**
     * 从本地获取mp3
     *
     * @param mp3
     * @return
     */
    private File getMP3(String mp3) {
        // Cached clips live in one MR_MP3 directory under external storage, the same directory the
        // download branches write to. The method returns the cached file, or null to tell the
        // caller to download.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
        File file2 = null;
        if (!file.getParentFile().exists()) {
            return null;
        } else {
            try {
                file2 = new File(file, mp3);
                // On a miss the directory is trimmed before returning null, so trimming happens
                // only when a new clip is about to be fetched.
                if (!file2.exists()) {
                    //如果文件夹缓存文件超过20M就把以前的删除了
                    long mb = FileManager.getFileSize(file);

                    // When FileManager.getFileSize reports 20 or more for the directory,
                    // FileManager.delSDFile trims it.
                    if (mb >= 20) {

                        FileManager.delSDFile("MR_MP3/", 10);
                    }
                    return null;
                }
                return file2;
            } catch (Exception e) {
                // An exception in the lookup takes the same trim-and-null path, so the caller
                // falls back to downloading.
                long mb = FileManager.getFileSize(file);

                if (mb >= 20) {

                    FileManager.delSDFile("MR_MP3/", 10);
                }
                return null;
            }
        }
    }

    /**
     * 暂停mp3播放并重置播放状态
     */
    public void setPause() {
        // Pauses rather than stops, then returns the main row to idle. Later playback calls reset
        // on the player first, so the paused clip is discarded and not resumed.
        if (null != player) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
        if (mPosition != -1) {
            list.get(mPosition).put("playQuan", "0");
            list.get(mPosition).put("play", "0");
            mPosition = -1;
            notifyDataSetChanged();
        }
        // If a reply is selected and its parent's list is cached, the adv entry is dropped so
        // those replies rebuild idle on the next outer rebind. bigPosition keeps its value, so a
        // later reply tap under that parent uses the same-parent branch.
        if (!"-1".equals(bigPosition)) {
            if (smallPosition != -1) {
                if (adv.containsKey(bigPosition)) {
                    adv.remove(bigPosition + "");
                    smallPosition = -1;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 释放player 置为空 把状态重置
     */
    public void setDestroy() {
        // Stops, releases and nulls the player, so the next tap creates a new one.
        if (null != player) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        // Selection indexes go back to their "none" values.
        mPosition = -1;
        bigPosition = "-1";
        smallPosition = -1;
    }


    private void setAnimPause() {

    }

    /**
     * 母评论点击状态
     */
    private int mPosition = -1;

    /**
     * 播放状态动画
     *
     * @param iv
     * @param i
     * @param is_teacher
     */
    private void setAnimPlay(ImageView iv, int i, int is_teacher) {
        // i 0 starts the loading animation; i 1 starts the a or b playing animation, chosen by
        // is_teacher; other values change nothing. The view's background must be an
        // AnimationDrawable for the cast to succeed.
        switch (i) {
            case 0:
                iv.setBackgroundResource(R.drawable.read_load);
                animationDrawable = (AnimationDrawable) iv.getBackground();
                animationDrawable.start();
                break;
            case 1:
                switch (is_teacher) {
                    case 0:
                        iv.setBackgroundResource(R.drawable.read_sound_play_a);
                        animationDrawable = (AnimationDrawable) iv.getBackground();
                        animationDrawable.start();
                        break;
                    case 1:
                        iv.setBackgroundResource(R.drawable.read_sound_play_b);
                        animationDrawable = (AnimationDrawable) iv.getBackground();
                        animationDrawable.start();
                        break;
                }
        }
    }

    /**
     * Views of one reply row. The layout holds a teacher block and a student block, and getView
     * shows one of them.
     */
    private static class Holder {
        private RoundedImageView advice_head_item_iv;
        private TextView advice_name_item_tv, advice_time_tv;
        private TextView tail_item_tv, sound_tv;
        private LinearLayout sound_ll;
        private ImageView sound_iv;

        private RelativeLayout reply_by_teacher, reply_by_student, student_sound;
        private TextView student_name, reply_time;

        private LinearLayout student_dusound_ll;
        private TextView student_sound_tv;
        private ImageView student_sound_iv;
        private TextView student_tail_item_tv;
    }

    /**
     * Inner rather than static, so it shares player, mPosition, bigPosition, smallPosition, adv
     * and playHandler with the outer adapter. Its own list field hides the outer one: inside this
     * class, list and notifyDataSetChanged refer to the replies of one parent.
     */
    class Adapter extends BaseAdapter {
        private ArrayList<Map<String, String>> list;
        /**
         * Id of the parent row this adapter belongs to. It is compared with bigPosition to tell
         * whether the selected reply is in this list.
         */
        private String mBigPositon;

        public Adapter(ArrayList<Map<String, String>> list, String position) {
            this.list = list;
            mBigPositon = position;
        }

        @Override
        public int getCount() {
            return list.size() != 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one reply row, using the same recycle-and-reset pattern as the outer getView.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.morningread_with_media_tv_adapter_item, null);
                holder = new Holder();
                holder.advice_time_tv = (TextView) convertView.findViewById(R.id.advice_time_tv);
                holder.advice_name_item_tv = (TextView) convertView.findViewById(R.id.advice_name_item_tv);
                holder.sound_tv = (TextView) convertView.findViewById(R.id.sound_tv);
                holder.advice_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.advice_head_item_iv);
                holder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
                holder.tail_item_tv = (TextView) convertView.findViewById(R.id.tail_item_tv);
                holder.sound_iv = (ImageView) convertView.findViewById(R.id.sound_iv);

                holder.reply_by_teacher = (RelativeLayout) convertView.findViewById(R.id.reply_by_teacher);
                holder.reply_by_student = (RelativeLayout) convertView.findViewById(R.id.reply_by_student);
                holder.student_name = (TextView) convertView.findViewById(R.id.student_name);
                holder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
                holder.student_sound = (RelativeLayout) convertView.findViewById(R.id.student_sound);

                holder.student_dusound_ll = (LinearLayout) convertView.findViewById(R.id.student_dusound_ll);
                holder.student_sound_iv = (ImageView) convertView.findViewById(R.id.student_sound_iv);
                holder.student_sound_tv = (TextView) convertView.findViewById(R.id.student_sound_tv);
                holder.student_tail_item_tv = (TextView) convertView.findViewById(R.id.student_tail_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Map<String, String> map = list.get(position);
            final int is_teacher = 0;
            // A reply's "quanPlay" drives its icon: absent means idle, "0" loading and "1"
            // playing. The flag lives in the reply map, so it survives only as long as adv keeps
            // that parent's list.
            if (map.containsKey("quanPlay")) {
                switch (Integer.parseInt(map.get("quanPlay"))) {
                    case 0:
                        switch (is_teacher) {
                            case 0:
                                setAnimPlay(holder.student_sound_iv, 0, is_teacher);
                                break;
                            case 1:
                                setAnimPlay(holder.sound_iv, 0, is_teacher);
                                break;
                        }
                        break;
                    case 1:
                        switch (is_teacher) {
                            case 0:
                                setAnimPlay(holder.student_sound_iv, 1, is_teacher);
                                break;
                            case 1:
                                setAnimPlay(holder.sound_iv, 1, is_teacher);
                                break;
                        }
                        break;
                }
            } else {
                switch (is_teacher) {
                    case 0:
                        holder.student_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
                        break;
                    case 1:
                        holder.sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3_b);
                        break;
                }
            }
            switch (is_teacher) {
                case 0:
                    holder.reply_by_teacher.setVisibility(View.GONE);
                    holder.reply_by_student.setVisibility(View.VISIBLE);
                    holder.student_name.setText(map.get("username"));
                    holder.reply_time.setText(map.get("created"));
                    final String student_mp3 = map.get("mp3");
                    // Only the text "null" or an empty string counts as no clip here.
                    if ("null".equals(student_mp3) || "".equals(student_mp3)) {
                        holder.student_dusound_ll.setVisibility(View.GONE);
                        holder.student_tail_item_tv.setVisibility(View.VISIBLE);
                        holder.student_tail_item_tv.setText(map.get("text"));
                    } else {
                        holder.student_dusound_ll.setVisibility(View.VISIBLE);
                        holder.student_tail_item_tv.setVisibility(View.GONE);
                        holder.student_sound_tv.setText(map.get("mp3_time") + "''  ");
                        // Same width rule as the main rows.
                        setViewSize(map.get("mp3_time"), holder.student_dusound_ll);
                    }
                    final Holder finalHolder = holder;
                    holder.student_dusound_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playReplyStudentMp3(student_mp3, finalHolder.sound_iv, position, mBigPositon);
                        }

                        // Plays one reply. It sends what=4 to the owner, queues message 3 so the
                        // main row indicator is cleared after this method returns, and stops the
                        // player. It then updates the selection from bigPosition and
                        // smallPosition, and fetches the clip from cache or network as the
                        // main-row helper does.
                        public void playReplyStudentMp3(final String mp3Url, ImageView iv, final int position, final String mBigPositon) {

                            /**
                             * 点击语音时，总表数据请求隐藏
                             */
                            handler.sendEmptyMessage(4);
                            /**
                             * 重置母评论的播放状态
                             */
                            playHandler.sendEmptyMessage(3);
                            if (null != player) {
                                if (player.isPlaying()) {
                                    player.stop();
                                }
                            }

                            // Some reply is already selected, under this parent or another one.
                            if (!"-1".equals(bigPosition)) {
                                // Same parent. With no reply selected, this one becomes selected.
                                // Tapping the selected reply toggles it off and returns, with the
                                // player already stopped. Tapping another reply moves the "0" flag
                                // to it. For parent "42" with reply 1 playing, a tap on reply 1
                                // removes its flag and nothing plays; a tap on reply 3 idles reply
                                // 1 and shows loading on reply 3.
                                if (bigPosition.equals(mBigPositon)) {
                                    // No "quanPlay" is set on this path, so the icon stays idle
                                    // until playback sets "1".
                                    if (smallPosition == -1) {
                                        smallPosition = position;
                                    } else {
                                        /**
                                         * 当点击再次相同条数清楚状态之后不执行
                                         */
                                        if (smallPosition == position) {
                                            // Returning here skips the cache lookup and download
                                            // entirely.
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        }
                                        list.get(smallPosition).remove("quanPlay");
                                        notifyDataSetChanged();
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", 0 + "");
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    // Different parent. Its adv entry is dropped, message 5
                                    // refreshes the outer list so those replies are rebuilt idle,
                                    // and this adapter's parent becomes bigPosition.
                                    if (adv.containsKey(bigPosition)) {
                                        adv.remove(bigPosition);
                                    }
                                    /**
                                     * smallPosition 也要置为-1
                                     */
                                    smallPosition = -1;
                                    Message obtainMessage = playHandler.obtainMessage();
                                    obtainMessage.what = 5;
                                    obtainMessage.sendToTarget();
                                    bigPosition = mBigPositon;
                                    // smallPosition was cleared just above, so this reply is
                                    // selected and given the loading flag.
                                    if (smallPosition == -1) {
                                        /**
                                         * 先置为0显示加载动画，开始播放后置为1
                                         */
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", 0 + "");
                                        notifyDataSetChanged();
                                        // Message 2 queues one more refresh of this reply list
                                        // after the current one.
                                        smallPlayHandler.sendEmptyMessage(2);
                                    } else {
                                        /**
                                         * 当点击再次相同条数清楚状态之后不执行
                                         */
                                        if (smallPosition == position) {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        }
                                        list.get(smallPosition).remove("quanPlay");
                                        notifyDataSetChanged();
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", 0 + "");
                                        notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // Nothing is selected yet, so this parent and reply become the
                                // selection and show loading.
                                bigPosition = mBigPositon;
                                smallPosition = position;
                                list.get(smallPosition).put("quanPlay", 0 + "");
                                notifyDataSetChanged();
                                smallPlayHandler.sendEmptyMessage(2);
                            }
                            // Same cache name and directory as the main rows, so a URL cached from
                            // either place is found by the other.
                            final String md5Url = StringManager.toMD5(mp3Url, false);
                            File mp3 = getMP3(md5Url + ".mp3");
                            // Created here when setDestroy or first use left the player null.
                            if (player == null) {
                                player = new MediaPlayer();
                            }
                            /**
                             * 判断音频是否在SD卡
                             */
                            if (mp3 != null) {
                                // Cached clip: reset, synchronous prepare and start, then the flag
                                // goes straight to "1" on the selected reply, which is this one.
                                player.reset();
                                try {
                                    player.setDataSource(mp3.getAbsolutePath());
                                    player.prepare();
                                    player.start();
                                    list.get(smallPosition).put("quanPlay", "1");
                                    notifyDataSetChanged();
                                    // Completion idles the selected reply and clears
                                    // smallPosition, leaving bigPosition set.
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            if (smallPosition != -1) {
                                                list.get(smallPosition).remove("quanPlay");
                                                notifyDataSetChanged();
                                                smallPosition = -1;
                                                return;
                                            }
                                        }
                                    });
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
                                    @Override
                                    public void loaded(int flag, String url, Object returnObj) {
                                        if (flag > 1) {
                                            // Saved where getMP3 looks, so a repeat tap reads the
                                            // clip from storage.
                                            File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                                            // A reply turned off, another reply chosen, or a main
                                            // row started, while the download was running moves
                                            // the selection off this reply. The file is still cached
                                            // for the next tap, but it is not played.
                                            if (player != null && smallPosition == position && bigPosition.equals(mBigPositon)) {
                                                player.reset();
                                                try {
                                                    player.setDataSource(mp3File.getAbsolutePath());
                                                    player.prepare();
                                                    player.start();
                                                    // Message 0 carries smallPosition, which the guard
                                                    // just matched to position, and sets that reply to
                                                    // "1".
                                                    Message msg = smallPlayHandler.obtainMessage();
                                                    msg.what = 0;
                                                    msg.obj = smallPosition;
                                                    msg.sendToTarget();
                                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {
                                                            // smallPosition is read when playback ends and then
                                                            // cleared; if it is already -1 by then,
                                                            // smallPlayHandler ignores the message.
                                                            Message msg = smallPlayHandler.obtainMessage();
                                                            msg.what = 1;
                                                            msg.obj = smallPosition;
                                                            msg.sendToTarget();
                                                            smallPosition = -1;
                                                        }
                                                    });
                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                } catch (SecurityException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // On failure, message 1 removes the flag of the
                                            // currently selected reply, and the selection is
                                            // cleared so the next tap starts fresh.
                                            Toast.makeText(context, "网络异常，请稍后重试", 0).show();
                                            /**
                                             * 失败处理
                                             */
                                            Message msg = smallPlayHandler.obtainMessage();
                                            msg.what = 1;
                                            msg.obj = smallPosition;
                                            msg.sendToTarget();
                                            smallPosition = -1;
                                        }

                                    }
                                });
                            }
                        }
                    });
                    break;
                case 1:
                    holder.reply_by_teacher.setVisibility(View.VISIBLE);
                    holder.reply_by_student.setVisibility(View.GONE);

                    holder.advice_time_tv.setText(map.get("created"));
                    holder.advice_name_item_tv.setText(map.get("username"));
                    holder.sound_tv.setText(map.get("mp3_time") + "''");
                    setViewImage(holder.advice_head_item_iv, map.get("avatar"));
                    setTeacherViewSize(map.get("mp3_time"), holder.sound_ll);
                    final String mp3 = map.get("mp3");
                    if (mp3.equals("null") || mp3 == "") {
                        holder.sound_ll.setVisibility(View.GONE);
                        holder.tail_item_tv.setVisibility(View.VISIBLE);
                        holder.tail_item_tv.setText(map.get("text"));
                    } else {
                        holder.tail_item_tv.setVisibility(View.GONE);
                        holder.sound_ll.setVisibility(View.VISIBLE);
                    }
                    final Holder teacherHolder = holder;
                    holder.sound_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playTwoTeacher(mp3, teacherHolder.sound_iv, position, mBigPositon);
                        }

                        public void playTwoTeacher(final String mp3Url, ImageView iv, final int position, final String mBigPositon) {


                            /**
                             * 点击语音时，总表数据请求隐藏
                             */
                            handler.sendEmptyMessage(4);
                            /**
                             * 重置母评论的播放状态
                             */
                            playHandler.sendEmptyMessage(3);

                            if (null != player) {
                                if (player.isPlaying()) {
                                    player.stop();
                                }
                            }
                            if (!"-1".equals(bigPosition)) {
                                if (bigPosition.equals(mBigPositon)) {
                                    if (smallPosition == -1) {
                                        smallPosition = position;
                                    } else {
                                        /**
                                         * 当点击再次相同条数清楚状态之后不执行
                                         */
                                        if (smallPosition == position) {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        }
                                        list.get(smallPosition).remove("quanPlay");
                                        notifyDataSetChanged();
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", 0 + "");
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    if (adv.containsKey(bigPosition)) {
                                        adv.remove(bigPosition);
                                    }
                                    /**
                                     * smallPosition 也要置为-1
                                     */
                                    smallPosition = -1;
                                    Message obtainMessage = playHandler.obtainMessage();
                                    obtainMessage.what = 5;
                                    obtainMessage.sendToTarget();
                                    bigPosition = mBigPositon;
                                    if (smallPosition == -1) {
                                        /**
                                         * 先置为0显示加载动画，开始播放后置为1
                                         */
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", 0 + "");
                                        notifyDataSetChanged();
                                    } else {
                                        /**
                                         * 当点击再次相同条数清楚状态之后不执行
                                         */
                                        if (smallPosition == position) {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        }
                                        list.get(smallPosition).remove("quanPlay");
                                        notifyDataSetChanged();
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", 0 + "");
                                        notifyDataSetChanged();
                                    }
                                }
                            } else {
                                bigPosition = mBigPositon;
                                smallPosition = position;
                                list.get(smallPosition).put("quanPlay", 0 + "");
                                notifyDataSetChanged();
                            }
                            final String md5Url = StringManager.toMD5(mp3Url, false);
                            File mp3 = getMP3(md5Url + ".mp3");
                            if (player == null) {
                                player = new MediaPlayer();
                            }
                            /**
                             * 判断音频是否在SD卡
                             */
                            if (mp3 != null) {
                                player.reset();
                                try {
                                    player.setDataSource(mp3.getAbsolutePath());
                                    player.prepare();
                                    player.start();
                                    list.get(smallPosition).put("quanPlay", "1");
                                    notifyDataSetChanged();
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            if (smallPosition != -1) {
                                                list.get(smallPosition).remove("quanPlay");
                                    /**
                                     * 播放成停止时
                                     */
                                                notifyDataSetChanged();
                                                smallPosition = -1;
                                                return;
                                            }
                                        }
                                    });
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
                                    @Override
                                    public void loaded(int flag, String url, Object returnObj) {
                                        if (flag > 1) {
                                            File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                                            if (player != null && smallPosition == position && bigPosition.equals(mBigPositon)) {
                                                player.reset();
                                                try {
                                                    player.setDataSource(mp3File.getAbsolutePath());
                                                    player.prepare();
                                                    player.start();
                                                    Message msg = smallPlayHandler.obtainMessage();
                                                    msg.what = 0;
                                                    msg.obj = smallPosition;
                                                    msg.sendToTarget();
                                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {
                                        /**
                                         * 播放成停止时
                                         */
                                                            Message msg = smallPlayHandler.obtainMessage();
                                                            msg.what = 1;
                                                            msg.obj = smallPosition;
                                                            msg.sendToTarget();
                                                            smallPosition = -1;
                                                        }
                                                    });
                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                } catch (SecurityException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(context, "网络异常，请稍后重试", 0).show();
                                            /**
                                             * 失败处理
                                             */
                                            Message msg = smallPlayHandler.obtainMessage();
                                            msg.what = 1;
                                            msg.obj = smallPosition;
                                            msg.sendToTarget();
                                            smallPosition = -1;
                                        }

                                    }
                                });
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * 点击老师回复的进度条
         */
        Handler smallPlayHandler = new Handler() {
            // Handles this reply adapter's messages: 0 sets a reply to playing, 1 removes its
            // flag, 2 only refreshes. msg.obj is a boxed reply index, and -1 is ignored. Each
            // Adapter has its own handler, so its list and refresh act on that parent's replies.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        int position = (int) msg.obj;
                        if (position != -1) {
                            list.get(position).put("quanPlay", "1");
                            notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        int position1 = (int) msg.obj;
                        if (position1 != -1) {
                            list.get(position1).remove("quanPlay");
                            notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    //点击母评论
    public Map<String, List<Map<String, String>>> adv = new HashMap<>();

    /**
     * Views of one main row, kept in the row view's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private RoundedImageView read_detail_head_item_iv;
        private TextView andWhouse_tv;
        private TextView read_detail_study_name_item_tv, read_detail_time_tv;
        private ImageView student_lv_list, student_medal_list;
        private ImageView readdetail_comment_item_iv, readdetail_Praise_item_iv;
        private TextView readdetail_score_item_tv, readdetail_praise_item_tv;
        private ScrollViewListview readdetail_adapter_item_lv;
        private RelativeLayout readdetail_adapter_item_teacher_correct_rl;
        private LinearLayout readdetail_adapter_item_sound_ll;
        private TextView readdetail_adapter_item_sound_tv;
        private TextView readdetail_adapter_item_tv;
        private ImageView readdetail_adapter_item_sound_iv;
    }
}
