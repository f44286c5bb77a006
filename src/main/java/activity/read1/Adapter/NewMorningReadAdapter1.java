/*
 * Binds a list of read-aloud submissions, each a map of strings, to rows that show avatar, name,
 * time, score badge, praise count, level and medal icons, and either text or a voice clip. Rows
 * carrying an advice JSON get a nested list of teacher and student replies, drawn by the inner
 * Adapter. One shared MediaPlayer plays one clip at a time: mPosition marks the outer row that
 * owns playback, bigPosition (the owning row's id) with smallPosition (an index in that row's
 * nested list) marks a playing reply, and a click at either level clears the other. Play state is
 * kept as flags inside the row maps (playQuan and play outside, quanPlay inside), and changes show
 * up when notifyDataSetChanged makes getView redraw the icons from those flags. Clips are cached
 * on external storage under the MD5 of their URL and fetched through ReqInternet on a miss;
 * setPause and setDestroy pause or release the player.
 */
package activity.read1.Adapter;

import activity.read1.ReadRule;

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
 * 晨读详情的adapter
 */
public class NewMorningReadAdapter1 extends BaseAdapter {

    /**
     * Row maps are written to in place to hold playback and praise flags, so the caller's list and
     * this adapter share that state. Keys that getView parses with Integer.parseInt (playQuan,
     * play, praise, score, mp3_time) must hold integer strings, or binding throws
     * NumberFormatException.
     */
    private List<Map<String, String>> list;
    private Context context;
    /**
     * A single player serves outer rows and all nested reply lists. It is created lazily on first
     * play and released in setDestroy. Each play path calls reset before setDataSource, which is
     * what cuts off a clip that was still loaded.
     */
    private MediaPlayer player;
    /**
     * Holds whichever animation setAnimPlay started last; each call overwrites it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Handler owned by the hosting screen. The adapter sends it what 4 when a clip is requested
     * and what 2 with a reply map from setReply.
     */
    private Handler handler;
    private ArrayList<Map<String, String>> listAdvice;
    int width;
    /**
     * Index of the outer row selected for playback, or -1 for none. It is set on click and cleared
     * by a stop click, completion, playHandler codes 1, 2 and 3, setPause and setDestroy.
     */
    private int mPosition = -1;
    /**
     * Id string of the outer row whose nested list holds the selected reply, or "-1" for none. It
     * is compared with equals, so it must never be null.
     */
    private String bigPosition = "-1";
    /**
     * Index inside the nested list named by bigPosition, or -1 for none; it means nothing without
     * bigPosition.
     */
    private int smallPosition = -1;
    /**
     * Never reassigned, so the "1" check in getView gives every row the same layout.
     */
    private String last_day;

    public NewMorningReadAdapter1(Context context, List<Map<String, String>> list, Handler handler, String last_day) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.last_day = last_day;
    }

    @Override
    public int getCount() {
        // Gives list.size(), so an empty list yields 0 rows; the list must not be null.
        return (list.size() != 0) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data cannot be read through the adapter; the row
        // maps are reached only through list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent lets the recycled view be reused as is. The ViewHolder
            // stored in the tag saves findViewById calls on later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.morniningread_with_media_tv_adapter, null);

            viewHolder.read_detail_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.read_detail_head_item_iv);
            viewHolder.read_detail_study_name_item_tv = (TextView) convertView.findViewById(R.id.read_detail_study_name_item_tv);
            viewHolder.read_detail_time_tv = (TextView) convertView.findViewById(R.id.read_detail_time_tv);
            viewHolder.readdetail_comment_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_comment_item_iv);
            viewHolder.readdetail_Praise_item_iv = (ImageView) convertView.findViewById(R.id.readdetail_Praise_item_iv);
            viewHolder.readdetail_score_item_tv = (TextView) convertView.findViewById(R.id.readdetail_score_item_tv);
            viewHolder.readdetail_praise_item_tv = (TextView) convertView.findViewById(R.id.readdetail_praise_item_tv);
            viewHolder.readdetail_adapter_item_lv = (ScrollViewListview) convertView.findViewById(R.id.readdetail_adapter_item_lv);
            viewHolder.readdetail_adapter_item_teacher_correct_rl = (RelativeLayout) convertView.findViewById(R.id.readdetail_adapter_item_teacher_correct_rl);
            viewHolder.readdetail_adapter_item_sound_ll = (LinearLayout) convertView.findViewById(R.id.readdetail_adapter_item_sound_ll);
            viewHolder.readdetail_adapter_item_sound_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_sound_tv);
            viewHolder.readdetail_adapter_item_tv = (TextView) convertView.findViewById(R.id.readdetail_adapter_item_tv);
            viewHolder.andWhouse_tv = (TextView) convertView.findViewById(R.id.andWhouse_tv);
            viewHolder.readdetail_adapter_item_sound_iv = (ImageView) convertView.findViewById(R.id.readdetail_adapter_item_sound_iv);

            viewHolder.student_lv_list = (ImageView) convertView.findViewById(R.id.student_lv_list);
            viewHolder.student_medal_list = (ImageView) convertView.findViewById(R.id.student_medal_list);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = list.get(position);

        {   //对动画进行处理
            // Icon table: playQuan 0 shows the static sound icon. With playQuan 1, play 0 shows
            // the read_load animation while the clip is fetched or prepared, and play 1 shows the
            // read_sound_play_a animation. For example, a row in the middle of a download has
            // playQuan "1" and play "0".
            int playQuan = Integer.parseInt(map.get("playQuan"));
            int play = Integer.parseInt(map.get("play"));

            // Values other than 0 and 1 match no case and leave whatever icon the recycled view
            // already had.
            switch (playQuan) {
                case 0: {
                    viewHolder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
                }
                break;
                case 1: {
                    switch (play) {
                        case 0: {
                            viewHolder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_load);
                            // The background inflated from an animation-list resource is an
                            // AnimationDrawable, and it must be started by hand to run.
                            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.readdetail_adapter_item_sound_iv.getBackground();
                            animationDrawable.start();
                        }
                        break;
                        case 1: {
                            viewHolder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_sound_play_a);
                            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.readdetail_adapter_item_sound_iv.getBackground();
                            animationDrawable.start();
                        }
                        break;
                    }
                }
                break;

            }
        }

        /**
         * 等级————》奖牌
         */
        {
            /**
             * 等级
             */
            {
                // The level icon is shown only when the map has a level key; its value is turned
                // into an image by setStudentLv.
                if (map.containsKey("level")) {
                    viewHolder.student_lv_list.setVisibility(View.VISIBLE);
                    setStudentLv(viewHolder.student_lv_list, map.get("level"));
                } else {
                    viewHolder.student_lv_list.setVisibility(View.GONE);
                }
            }
            /**
             * 奖章
             */
            {
                // Made visible before setStudentMedal runs, because that helper hides the view
                // again for reward_id 0. Reversing the two calls would leave a 0 medal visible.
                if (map.containsKey("reward_id")) {
                    viewHolder.student_medal_list.setVisibility(View.VISIBLE);
                    setStudentMedal(viewHolder.student_medal_list, map.get("reward_id"));
                } else {
                    viewHolder.student_medal_list.setVisibility(View.GONE);
                }
            }
        }


        // The URL, with the two flags parsed again below, is captured as final so the click
        // listener installed next can use them.
        final String mp3 = map.get("mp3"); //播放语音
        final int playQuan = Integer.parseInt(map.get("playQuan")); // 标识是否点击播放按钮 0:默认,1:点击
        final int play = Integer.parseInt(map.get("play")); // 标识是否播放动画 0:没动画,1:有动画

        // The listener keeps the flags as they were at this bind. Each state change calls
        // notifyDataSetChanged, so the next bind installs a listener with fresh flags.
        setOnMediaPlay(mp3, viewHolder.readdetail_adapter_item_sound_ll, position, playQuan, play);

        // The literal string "null" in text marks a row without text. Such rows show the score
        // badge, and rows with text hide it.
        if (!"null".equals(map.get("text"))) {
            viewHolder.readdetail_score_item_tv.setVisibility(View.GONE);
        } else {
            viewHolder.readdetail_score_item_tv.setVisibility(View.VISIBLE);
        }

        // A row without audio shows its text instead of the sound bar. When an at key exists, the
        // text gets a mention line: at "x" and text "hi" become "@x" then a newline then "hi".
        if ("null".equals(mp3) || "".equals(mp3) || mp3 == null) {
            viewHolder.readdetail_adapter_item_sound_ll.setVisibility(View.GONE);
            viewHolder.readdetail_adapter_item_tv.setVisibility(View.VISIBLE);
            if (map.containsKey("at")) {
                viewHolder.readdetail_adapter_item_tv.setText("@" + map.get("at") + "\n" + map.get("text"));
            } else {
                viewHolder.readdetail_adapter_item_tv.setText(map.get("text"));
            }
            viewHolder.andWhouse_tv.setVisibility(View.GONE);
        } else {
            // A row with audio shows the sound bar. The mention, if any, goes to andWhouse_tv
            // because the text view is hidden.
            viewHolder.readdetail_adapter_item_sound_ll.setVisibility(View.VISIBLE);
            viewHolder.andWhouse_tv.setVisibility(View.VISIBLE);
            viewHolder.readdetail_adapter_item_tv.setVisibility(View.GONE);
            if (map.containsKey("at")) {
                viewHolder.andWhouse_tv.setVisibility(View.VISIBLE);
                viewHolder.andWhouse_tv.setText("@" + map.get("at"));
                // INVISIBLE keeps the badge's layout space, unlike GONE. This overrides the
                // visibility set from text above, so the order of these two blocks matters.
                viewHolder.readdetail_score_item_tv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.andWhouse_tv.setVisibility(View.GONE);
            }
        }

        //last_day 为 "1" 时隐藏回复按钮，点赞数靠右
        if ("1".equals(last_day)) {
            viewHolder.readdetail_comment_item_iv.setVisibility(View.GONE);
            // addRule changes the existing layout params in place. Since last_day is fixed, every
            // recycled row gets the same rule and none needs it removed.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) viewHolder.readdetail_praise_item_tv.getLayoutParams();
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        viewHolder.read_detail_study_name_item_tv.setText(map.get("username")); //学员的名称

        viewHolder.read_detail_time_tv.setText(map.get("created"));

        viewHolder.readdetail_praise_item_tv.setText(map.get("pcount"));
        // praise 0 draws the normal icon; any other integer draws the pressed one.
        if (Integer.parseInt(map.get("praise")) == 0) {
            viewHolder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_nm);
        } else {
            viewHolder.readdetail_Praise_item_iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
        }

        viewHolder.readdetail_score_item_tv.setText(map.get("score"));
        // The clip length is shown with two apostrophes after the number.
        viewHolder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time") + "\'\'");

        // Passes the pcount seen at this bind; a successful praise writes back that value plus
        // one.
        setClickPraise(viewHolder.readdetail_Praise_item_iv, map.get("id"), viewHolder.readdetail_praise_item_tv, map.get("pcount"), position);

        // The avatar value must be non-null, since setViewImage calls indexOf on it.
        setViewImage(viewHolder.read_detail_head_item_iv, map.get("avatar"));

        // Rows with an advice key get the nested reply list; all others hide the whole correction
        // block.
        if (map.containsKey("advice")) {
            viewHolder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.VISIBLE);
            final String advice = map.get("advice");
            final String id = map.get("id");

            // On the first bind of an id, the advice JSON is parsed and a nested Adapter is built.
            // Both are cached by row id, so quanPlay flags set on the nested list survive later
            // rebinds of the outer list.
            if (!adv.containsKey(map.get("id"))) {
                ArrayList<Map<String, String>> listAdvice = StringManager.getListMapByJson(advice);
                final Adapter adapter = new Adapter(listAdvice, id);
                viewHolder.readdetail_adapter_item_lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adv.put(id, listAdvice);
                adapterMap.put(id, adapter);
            } else {
                // Later binds reuse the cached list and adapter and only reattach them to this
                // recycled list view. Removing the adv entry elsewhere forces the branch above to
                // rebuild from JSON, which drops all quanPlay flags for that row.
                ArrayList<Map<String, String>> listAdvice = (ArrayList<Map<String, String>>) adv.get(id);
                Adapter adapter = adapterMap.get(id);
                adapter.list = listAdvice;
                adapter.mBigPositon = id;
                viewHolder.readdetail_adapter_item_lv.setAdapter(adapter);
            }

        } else {
            viewHolder.readdetail_adapter_item_teacher_correct_rl.setVisibility(View.GONE);
        }

        // Sizes the sound bar from the clip length; mp3_time must parse as an integer even on
        // text-only rows.
        setViewSize(map.get("mp3_time"), viewHolder.readdetail_adapter_item_sound_ll); //根据语音的时长改变语音的ll的布局长度

        setReply(viewHolder.readdetail_comment_item_iv, map.get("user_id"), map.get("username"), map.get("id"));

        // Sets the score text again and picks its colours; score must be an integer string.
        setBgScore(viewHolder.readdetail_score_item_tv, map.get("score"));

        return convertView;
    }

    /**
     * 点击查看奖牌
     *
     * @param student_medal_list
     */
    private void setStudentMedal(ImageView student_medal_list, String reward_id) {
        // reward_id must be an integer string. 1 and any value outside 0 to 3 use lmedal1, and 2
        // and 3 use their own images.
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

        // Tapping the medal opens ReadRule with the extra page set to "1".
        student_medal_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReadRule.class);
                intent.putExtra("page", "1");
                context.startActivity(intent);
            }
        });
    }

    /**
     * 根据等级加载等级图标
     *
     * @param student_lv_list
     * @param level
     */
    private void setStudentLv(ImageView student_lv_list, String level) {
        // An empty or literal "null" level counts as level 1 before parsing.
        level = ("".equals(level) || "null".equals(level)) ? "1" : level;
        int lv = Integer.parseInt(level);
        // Levels 1 to 6 each have their own icon; anything else falls back to the level-1 icon.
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
                break;
        }
    }

    /**
     * 设置播放的语音(一级二级只能有一个可以播放)
     *
     * @param mp3
     * @param readdetail_adapter_item_sound_ll
     * @param position
     * @param playQuan
     * @param play
     */
    private void setOnMediaPlay(final String mp3, LinearLayout readdetail_adapter_item_sound_ll, final int position, final int playQuan, final int play) {

        //播放语音
        readdetail_adapter_item_sound_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 0 means this row was idle when bound, so the click starts it; 1 means it was
                // selected, so the click stops it.
                switch (playQuan) {
                    case 0: { //播放

                        //判断mPosition是否被点击过
                        if (mPosition != -1) {
                            // mPosition already points at this row, so the click acts as a stop:
                            // flags are reset, the row is redrawn and the player is stopped.
                            if (mPosition == position) { //说明点击的是同一个按钮，停止播放
                                list.get(position).put("playQuan", "0");
                                list.get(position).put("play", "0");
                                notifyDataSetChanged();

                                if (player != null && player.isPlaying()) {
                                    player.stop();
                                }

                            } else {
                                // Another row was playing: its flags are cleared, this row becomes
                                // selected and mPosition moves here, so at most one outer row
                                // shows a play icon.
                                list.get(mPosition).put("playQuan", "0");
                                list.get(mPosition).put("play", "0");
                                list.get(position).put("playQuan", "1");
                                mPosition = position;

                                // Dropping the cached advice list for the row that owned a nested
                                // selection makes its next bind rebuild the replies from JSON
                                // without quanPlay flags, which clears their play icons.
                                if (!"-1".equals(bigPosition) && adv.containsKey(bigPosition)) {
                                    adv.remove("" + bigPosition);
                                    bigPosition = "-1";
                                }

                                notifyDataSetChanged();
                                handler.sendEmptyMessage(4);

                                // Stopping here before MediaPlayer calls reset keeps the old clip
                                // from sounding while the new one is fetched.
                                if (player != null && player.isPlaying()) {
                                    player.stop();
                                }

                                MediaPlayer(mp3, position);

                            }
                        } else {
                            // Nothing was selected, so only this row is marked and no other row's
                            // flags need clearing.
                            list.get(position).put("playQuan", "1");
                            mPosition = position;

                            if (!"-1".equals(bigPosition) && adv.containsKey(bigPosition)) {
                                adv.remove(bigPosition);
                                bigPosition = "-1";
                            }

                            notifyDataSetChanged();
                            handler.sendEmptyMessage(4);

                            MediaPlayer(mp3, position);
                        }

                    }
                    break;
                    case 1: { //暂停
                        // Stop: flags return to idle and mPosition to -1 before the player stops;
                        // notifyDataSetChanged redraws the static icon.
                        list.get(position).put("playQuan", "0");
                        list.get(position).put("play", "0");
                        mPosition = -1;
                        notifyDataSetChanged();

                        if (player != null && player.isPlaying()) {
                            player.stop();
                        }
                    }
                    break;
                }

            }

            // The method shares its name with android.media.MediaPlayer. Java keeps method and
            // type names apart, so new MediaPlayer() below still builds the platform player.
            private void MediaPlayer(final String mp3, final int position) {

                // The cache file name is the MD5 of the clip URL plus ".mp3", so the same URL
                // always maps to the same file.
                final String md5Url = StringManager.toMD5(mp3, false);
                File mp3File = getMP3(md5Url + ".mp3");
                // A second what 4 to the host handler; the caller has already sent one.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.sendToTarget();

                if (player == null) {
                    player = new MediaPlayer();
                }
                // Cached file: play is set to 1 at once, so the row skips the loading animation
                // and shows the playing one.
                if (mp3File != null) {
                    list.get(position).put("play", "1");
                    notifyDataSetChanged();

                    player.reset();
                    try {
                        player.setDataSource(mp3File.getAbsolutePath());
                        // prepare is synchronous and blocks until the local file is ready, so
                        // start can follow directly.
                        player.prepare();
                        player.start();

                        // Registered on each play, replacing the earlier listener. On completion
                        // it resets this row's flags and mPosition, then redraws.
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
                        playHandler.obtainMessage(2, position).sendToTarget();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        playHandler.obtainMessage(2, position).sendToTarget();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        playHandler.obtainMessage(2, position).sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                        playHandler.obtainMessage(2, position).sendToTarget();
                    }

                } else {

                    // Not cached: the row keeps playQuan 1 and play 0, and so the loading
                    // animation, until the download callback finishes. ReqInternet reports success
                    // with a flag above 1.
                    ReqInternet.getMp3InputStream(mp3, new ReqInternet.InternetCallback() {
                        @Override
                        public void loaded(int flag, String url, Object returnObj) {
                            // The download is written to the same cache path that getMP3 checks.
                            // Playback starts only if this row is still selected, so if the user
                            // stops or switches during the download, the file stays cached but is
                            // not played.
                            if (flag > 1) {
                                File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                                if (player != null && mPosition == position) {
                                    player.reset();
                                    try {
                                        player.setDataSource(mp3File.getAbsolutePath());
                                        player.prepare();
                                        player.start();

                                        // Code 0 turns the row's loading animation into the
                                        // playing one through playHandler, so the list change runs
                                        // on that handler's looper.
                                        Message msg = playHandler.obtainMessage();
                                        msg.what = 0;
                                        msg.obj = position;
                                        msg.sendToTarget();

                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // On completion, code 1 makes playHandler reset the
                                                // row and mPosition.
                                                Message msg = playHandler.obtainMessage();
                                                msg.what = 1;
                                                msg.obj = position;
                                                msg.sendToTarget();
                                            }
                                        });

                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                        playHandler.obtainMessage(2, position).sendToTarget();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                        playHandler.obtainMessage(2, position).sendToTarget();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        playHandler.obtainMessage(2, position).sendToTarget();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        playHandler.obtainMessage(2, position).sendToTarget();
                                    }
                                }
                            } else {
                                // A failed download shows a toast and posts code 2, which returns
                                // the row to idle.
                                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * 根据Bg分数判断显示背景颜色
     *
     * @param readdetail_score_item_tv
     * @param score
     */
    private void setBgScore(TextView readdetail_score_item_tv, String score) {
        // Bands by score: 0 to 49 use the very_good_morningread resources, 50 to 69
        // no_pass_morningread, 70 to 84 good_morningread and 85 to 100 pass_morningread. For
        // example, 72 falls in the third band. Scores below 0 or above 100 match no band, so only
        // the text changes and the recycled colours stay.
        int scoreInt = Integer.parseInt(score);
        readdetail_score_item_tv.setText(score);

        if (0 <= scoreInt && scoreInt < 50) {
            readdetail_score_item_tv.setTextColor(context.getResources().getColor(R.color.very_good_morningread));
            readdetail_score_item_tv.setBackgroundResource(R.drawable.very_good_morningread);
        } else if (50 <= scoreInt && scoreInt < 70) {
            readdetail_score_item_tv.setBackgroundResource(R.drawable.no_pass_morningread);
            readdetail_score_item_tv.setTextColor(context.getResources().getColor(R.color.no_pass_morningread));
        } else if (70 <= scoreInt && scoreInt < 85) {
            readdetail_score_item_tv.setTextColor(context.getResources().getColor(R.color.good_morningread));
            readdetail_score_item_tv.setBackgroundResource(R.drawable.good_morningread);
        } else if (85 <= scoreInt && scoreInt <= 100) {
            readdetail_score_item_tv.setBackgroundResource(R.drawable.pass_morningread);
            readdetail_score_item_tv.setTextColor(context.getResources().getColor(R.color.pass_morningread));
        }
    }

    private Object getRescouse() {
        return null;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the adapter. Code 0 marks a row playing; 1 and 2 reset a row and mPosition; 3 resets
     * whichever outer row is selected; 5 only redraws. A position of -1 is ignored.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {
                    // obj carries the position as a boxed Integer, and the cast unboxes it.
                    int position = (int) msg.obj;
                    if (position != -1) {
                        list.get(position).put("play", "1");
                        notifyDataSetChanged();
                    }
                }
                break;
                case 1: {
                    int position = (int) msg.obj;
                    if (position != -1) {
                        list.get(position).put("playQuan", "0");
                        list.get(position).put("play", "0");
                        mPosition = -1;
                        notifyDataSetChanged();
                    }
                }
                break;
                case 2: {
                    int position = (int) msg.obj;
                    if (position != -1) {
                        list.get(position).put("playQuan", "0");
                        list.get(position).put("play", "0");
                        mPosition = -1;
                        notifyDataSetChanged();
                    }
                }
                break;
                // Sent by nested reply clicks so that starting a reply clears the outer row's play
                // icon and mPosition.
                case 3: {
                    if (mPosition != -1) {
                        list.get(mPosition).put("playQuan", "0");
                        list.get(mPosition).put("play", "0");
                        mPosition = -1;
                        notifyDataSetChanged();
                    }
                }
                break;
                // Redraws the outer list, which rebuilds a nested list whose adv entry was
                // removed.
                case 5: {
                    notifyDataSetChanged();
                }
                break;
            }
        }
    };

    /**
     * 获取手机内存中的语音库
     *
     * @param mp3
     * @return
     */
    private File getMP3(String mp3) {

        // Looks for a cached clip under the MR_MP3 folder on external storage. A hit returns the
        // file; a miss returns null, and the caller then downloads.
        File fileMR = null;
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
        // Tests the parent folder of MR_MP3. If it is missing, the lookup gives null and the
        // caller downloads and writes the file itself.
        if (!file.getParentFile().exists()) {
            fileMR = null;
        } else {
            try {
                File mp3File = new File(file, mp3);
                if (mp3File.exists()) {
                    fileMR = mp3File;
                } else {
                    // Pruning runs only on a miss: when FileManager.getFileSize reports 20 or more
                    // for the folder, FileManager.delSDFile is called on "MR_MP3/" with 10.
                    long filesSize = FileManager.getFileSize(file);
                    if (filesSize >= 20) {
                        FileManager.delSDFile("MR_MP3/", 10);
                    }
                }
            } catch (Exception e) {
                long filesSize = FileManager.getFileSize(file);
                if (filesSize >= 20) {
                    FileManager.delSDFile("MR_MP3/", 10);
                }
            }

        }
        return fileMR;
    }

    /**
     * 点击点赞
     *
     * @param id
     * @param tv
     * @param pcount
     */
    private void setClickPraise(final ImageView iv, final String id, final TextView tv, final String pcount, final int position) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body sends the logged-in user's auth_code and the row id;
                // LoginManager.userInfo must already be filled.
                String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&id=" + id;
                ReqInternet.doPost("https://api.example/nce4talk/praise", param, new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        if (flag > 1) {
                            // This local list shadows the adapter field, which is why the row
                            // update below goes through NewMorningReadAdapter1.this.list.
                            List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                            Map<String, String> map = list.get(0);
                            // Only the first map of the response is read. A code of 200 plays the
                            // praise animation and switches to the pressed icon; any other code
                            // shows the server's msg.
                            if (200 == Integer.parseInt(map.get("code"))) {
                                Animation anim = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
                                iv.startAnimation(anim);
                                iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
                                NewMorningReadAdapter1.this.list.get(position).put("praise", "1");
                                // The count is the bind-time pcount plus one, so "7" becomes "8".
                                // The row map is updated so the next rebind keeps both the pressed
                                // icon and the new number.
                                NewMorningReadAdapter1.this.list.get(position).put("pcount", ((Integer.parseInt(pcount)) + 1) + "");
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, map.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } else {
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

        // Only values that start with "http" are loaded, so any other value leaves the recycled
        // view's old image. The URL stored in the tag skips a reload when the same avatar is bound
        // again.
        if (value.indexOf("http") == 0) {
            if (v.getTag() == null || !v.getTag().equals(value)) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                // Download goes through ReqInternet with "cache" passed as its third argument; the
                // bitmap arrives in the callback from getCallback.
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        }
    }

    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        return new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView img = null;

                    // Drops the bitmap when the view has since been rebound to another URL, so a
                    // slow download cannot paint the wrong avatar into a recycled row.
                    if (v.getTag().equals(url)) {
                        img = v;
                    }

                    if (img != null && returnObj != null) {
                        v.setImageBitmap((Bitmap) returnObj);
                    }
                }
            }
        };
    }

    /**
     * Parsed advice lists by outer row id. A present entry means the nested list and its quanPlay
     * flags are reused; removing it resets that row's reply icons on the next bind.
     */
    public Map<String, List<Map<String, String>>> adv = new HashMap<>();
    /**
     * Nested adapters by row id, reused together with adv. When an adv entry is gone, the next
     * bind overwrites the adapter here.
     */
    public Map<String, Adapter> adapterMap = new HashMap<>();

    /**
     * 音频的宽度加载
     *
     * @param time
     * @param readdetail_adapter_item_sound_ll
     */
    public void setViewSize(String time, LinearLayout readdetail_adapter_item_sound_ll) {
        // Lengths above 120 are clamped to 120; time must be an integer string.
        int times = Integer.parseInt(time);
        if (times > 120) {
            times = 120;
        }

        if (times <= 2) {
            // Up to 2 seconds gets only a fixed left padding of 15 pixels and no extra right
            // padding.
            readdetail_adapter_item_sound_ll.setPadding(15, 0, 0, 0);
        } else if (times > 2 && times <= 10) {
            // 3 to 10 seconds grows the right padding by 5 per second above 2 before Tools.dp2px:
            // 6 seconds gives (6 - 2) * 5 = 20.
            int size = (times - 2) * 5;
            size = Tools.dp2px(context, size);
            readdetail_adapter_item_sound_ll.setPadding(10, 0, size, 0);
        } else if (times > 10 && times <= 120) {
            // times / 10 is integer division, so floor does not change it. 45 seconds gives 4 + 8
            // = 12 through Tools.dp2px, and the result is multiplied by 5 for the right padding.
            int size = (int) Math.floor((times / 10));
            size += 8;
            size = Tools.dp2px(context, size);
            readdetail_adapter_item_sound_ll.setPadding(15, 0, size * 5, 0);
        }


    }

    /**
     * 点击回复事件
     *
     * @param user_id
     * @param username
     * @param comment_id
     */
    private void setReply(ImageView iv, final String user_id, final String username, final String comment_id) {

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the row's user id, name and comment id to the host handler as code 2.
                Message msg = new Message();
                Map<String, String> map = new HashMap<>();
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
     * Nested list of replies under one outer row. It shares the outer player, bigPosition and
     * smallPosition, and keeps its play state in a quanPlay key on each reply map.
     */
    class Adapter extends BaseAdapter {

        /**
         * Shadows the outer list, so inside this class list and notifyDataSetChanged act on the
         * replies only.
         */
        private ArrayList<Map<String, String>> list;
        /**
         * Id of the owning outer row. getView compares it with bigPosition to tell whether the
         * selected reply lives in this list.
         */
        private String mBigPositon;

        public Adapter(ArrayList<Map<String, String>> list, String position) {
            this.list = list;
            mBigPositon = position;
        }

        @Override
        public int getCount() {
            return (list.size() != 0) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Unlike the outer adapter, this returns the reply map, and the ids are plain
            // positions.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder hold;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.morningread_with_media_tv_adapter_item1, null);
                hold = new Holder();

                //老师点评部分
                hold.advice_time_tv = (TextView) convertView.findViewById(R.id.advice_time_tv);
                hold.advice_name_item_tv = (TextView) convertView.findViewById(R.id.advice_name_item_tv);
                hold.sound_tv = (TextView) convertView.findViewById(R.id.sound_tv);
                hold.advice_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.advice_head_item_iv);

                hold.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
                hold.tail_item_tv = (TextView) convertView.findViewById(R.id.tail_item_tv);
                hold.sound_iv = (ImageView) convertView.findViewById(R.id.sound_iv);

                //学生报告部分
                hold.reply_by_teacher = (RelativeLayout) convertView.findViewById(R.id.reply_by_teacher);
                hold.reply_by_student = (RelativeLayout) convertView.findViewById(R.id.reply_by_student);
                hold.student_name = (TextView) convertView.findViewById(R.id.student_name);
                hold.reply_time = (TextView) convertView.findViewById(R.id.reply_time);

                hold.student_sound = (RelativeLayout) convertView.findViewById(R.id.student_sound);
                hold.student_dusound_ll = (LinearLayout) convertView.findViewById(R.id.student_dusound_ll);

                hold.student_sound_iv = (ImageView) convertView.findViewById(R.id.student_sound_iv);
                hold.student_sound_tv = (TextView) convertView.findViewById(R.id.student_sound_tv);

                hold.student_tail_item_tv = (TextView) convertView.findViewById(R.id.student_tail_item_tv);

                convertView.setTag(hold);
            } else {
                hold = (Holder) convertView.getTag();
            }


            Map<String, String> map = list.get(position);
            // is_teacher must parse: 0 draws the student layout and 1 the teacher layout; any
            // other value matches no branch and leaves the recycled layout.
            final int is_teacher = Integer.parseInt(map.get("is_teacher"));

            {  //动画部分
                // Reply icon table: a missing quanPlay shows a static icon, "0" the loading
                // animation and "1" the playing animation, blue for teachers through the _b
                // resources.
                if (map.containsKey("quanPlay")) {
                    int quanPlay = Integer.parseInt(map.get("quanPlay"));
                    switch (quanPlay) {
                        case 0: {
                            switch (is_teacher) {
                                case 0: {
                                    setAnimPlay(hold.student_sound_iv, 0, is_teacher);
                                }
                                break;
                                case 1: {
                                    setAnimPlay(hold.sound_iv, 0, is_teacher);
                                }
                                break;
                            }
                        }
                        break;
                        case 1: {
                            switch (is_teacher) {
                                case 0: {
                                    setAnimPlay(hold.student_sound_iv, 1, is_teacher);

                                }
                                break;
                                case 1: {
                                    setAnimPlay(hold.sound_iv, 1, is_teacher);
                                }
                                break;
                            }
                        }
                        break;
                    }
                } else {
                    // A missing quanPlay is the idle state; clearing a reply always removes the
                    // key rather than writing a value.
                    switch (is_teacher) {
                        case 0: {
                            hold.student_sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3);
                        }
                        break;
                        case 1: {
                            hold.sound_iv.setBackgroundResource(R.drawable.activity_read_sound_3_b);
                        }
                        break;
                    }
                }
            }

            switch (is_teacher) {
                case 0: {
                    hold.reply_by_teacher.setVisibility(View.GONE);
                    hold.reply_by_student.setVisibility(View.VISIBLE);

                    hold.student_name.setText(map.get("username"));

                    hold.reply_time.setText(map.get("created"));

                    final String student_mp3 = map.get("mp3");
                    // A student reply with audio shows the sound bar sized by mp3_time; otherwise
                    // its text is shown in place of the bar.
                    if (!"null".equals(student_mp3) && !"".equals(student_mp3)) {
                        hold.student_dusound_ll.setVisibility(View.VISIBLE);
                        hold.student_tail_item_tv.setVisibility(View.GONE);
                        hold.student_sound_tv.setText(map.get("mp3_time") + "\'\'  ");

                        setViewSize(map.get("mp3_time"), hold.student_dusound_ll);

                    } else {
                        hold.student_dusound_ll.setVisibility(View.GONE);
                        hold.student_tail_item_tv.setVisibility(View.VISIBLE);
                        hold.student_tail_item_tv.setText(map.get("text"));
                    }

                    // A final copy of the holder, needed so the anonymous listener can use it.
                    final Holder hold1 = hold;

                    hold.student_dusound_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playReplyStudentMp3(student_mp3, hold1.sound_iv, position, mBigPositon);
                        }

                        // Selects or toggles this reply, then plays its clip from cache or after
                        // download. The state machine below handles a click on the same reply, on
                        // another reply in this list, and on a reply in another outer row.
                        public void playReplyStudentMp3(final String mp3, ImageView iv, final int position, String mBigPositon) {
                            // Code 3 is queued on playHandler, so the outer row's flags are
                            // cleared on a later turn of the looper, after this method returns.
                            handler.sendEmptyMessage(4);
                            playHandler.sendEmptyMessage(3);

                            // Stopped before any state change, so even a toggle-off click, which
                            // returns early, silences the clip.
                            if (player != null && player.isPlaying()) { //停止当前播放
                                player.stop();
                            }

                            if (!"-1".equals(bigPosition)) {
                                if (bigPosition.equals(mBigPositon)) {
                                    // Same list with nothing selected: only the index is recorded,
                                    // and the icon gets quanPlay 1 only once the cached clip
                                    // starts.
                                    if (smallPosition == -1) {
                                        smallPosition = position;
                                        //player准备播放当前mp3
                                    } else {
                                        // Clicking the selected reply again clears its icon and
                                        // selection and returns without playing.
                                        if (smallPosition == position) {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        } else {
                                            // Another reply in the same list: the old one loses
                                            // its flag, and the new one shows the loading
                                            // animation until playback starts.
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = position;
                                            list.get(smallPosition).put("quanPlay", "0");
                                            notifyDataSetChanged();
                                            //player准备播放当前mp3
                                        }
                                    }
                                } else {
                                    // The selection moves to another outer row. Removing the old
                                    // row's adv entry and posting code 5 rebuilds that row's
                                    // replies without flags.
                                    if (adv.containsKey(bigPosition)) {
                                        adv.remove(bigPosition);
                                    }
                                    smallPosition = -1;
                                    Message smsg = playHandler.obtainMessage();
                                    smsg.what = 5;
                                    smsg.sendToTarget();

                                    bigPosition = mBigPositon;
                                    // smallPosition was set to -1 just above, so this first branch
                                    // is the one that runs here.
                                    if (smallPosition == -1) {
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", "0");
                                        notifyDataSetChanged();
                                        smallPlayHandler.sendEmptyMessage(2);
                                    } else {
                                        if (smallPosition == position) {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        } else {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = position;
                                            list.get(smallPosition).put("quanPlay", "0");
                                            notifyDataSetChanged();
                                            //player准备播放当前mp3
                                        }
                                    }
                                }
                            } else {
                                // No reply was selected before: this list and index become the
                                // selection, and the reply shows the loading animation.
                                bigPosition = mBigPositon;
                                smallPosition = position;
                                list.get(position).put("quanPlay", "0");
                                notifyDataSetChanged();
                                smallPlayHandler.sendEmptyMessage(2);
                            }

                            // Same cache naming as the outer rows: the MD5 of the URL plus ".mp3".
                            final String md5Url = StringManager.toMD5(mp3, false);
                            File mp3File = getMP3(md5Url + ".mp3");

                            if (player == null) {
                                player = new MediaPlayer();
                            }

                            if (mp3File != null) {
                                player.reset();
                                try {
                                    player.setDataSource(mp3File.getAbsolutePath());
                                    player.prepare();
                                    player.start();

                                    // Playback has started, so the selected reply switches to the
                                    // playing animation.
                                    list.get(smallPosition).put("quanPlay", "1");  //设置播放图片
                                    notifyDataSetChanged();

                                    // On completion, the finished reply loses its flag and the
                                    // selection index clears; bigPosition stays.
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            if (smallPosition != -1) {
                                                list.get(smallPosition).remove("quanPlay");
                                                notifyDataSetChanged();
                                                smallPosition = -1;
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
                                // Not cached: the clip is downloaded while the reply shows the
                                // loading animation. ReqInternet reports success with a flag above
                                // 1.
                                ReqInternet.getMp3InputStream(mp3, new ReqInternet.InternetCallback() {
                                    @Override
                                    public void loaded(int flag, String url, Object returnObj) {
                                        if (flag > 1) {
                                            File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                                            // Plays only if this item is still selected. If the
                                            // item is toggled off or another one is selected during
                                            // the download, the file is cached but not played.
                                            if (player != null && smallPosition == position && bigPosition.equals(Adapter.this.mBigPositon)) {
                                                player.reset();
                                                try {
                                                    player.setDataSource(mp3File.getAbsolutePath());
                                                    player.prepare();
                                                    player.start();

                                                    // Code 0 carries the current index and switches that
                                                    // reply to the playing animation.
                                                    Message msg = smallPlayHandler.obtainMessage();
                                                    msg.what = 0;
                                                    msg.obj = smallPosition;
                                                    msg.sendToTarget();

                                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {
                                                            // The message takes smallPosition's value before it
                                                            // is reset to -1 on the next line. Swapping the two
                                                            // lines would send -1, which smallPlayHandler
                                                            // ignores, leaving the icon animating.
                                                            Message msg = smallPlayHandler.obtainMessage();
                                                            msg.what = 1;
                                                            msg.obj = smallPosition;
                                                            msg.sendToTarget();
                                                            smallPosition = -1; //播放完了之后smallPosition置为 -1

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
                                            // On failure the selected reply is cleared through
                                            // code 1 and the index reset; if nothing was selected,
                                            // the -1 sent is ignored.
                                            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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

                }
                break;

                // The teacher layout shows time, name, clip length and avatar, and sizes the sound
                // bar from the left side.
                case 1: {
                    hold.reply_by_teacher.setVisibility(View.VISIBLE);
                    hold.reply_by_student.setVisibility(View.GONE);

                    hold.advice_time_tv.setText(map.get("created"));  //教师点评
                    hold.advice_name_item_tv.setText(map.get("username"));
                    hold.sound_tv.setText(map.get("mp3_time") + "\'\'");

                    setViewImage(hold.advice_head_item_iv, map.get("avatar"));

                    setTeacherViewSize(map.get("mp3_time"), hold.sound_ll);

                    final String mp3 = map.get("mp3");
                    // mp3 must be non-null here, since equals is called on it; "null" or an empty
                    // string switches the row to text.
                    if (mp3.equals("null") || "".equals(mp3)) {
                        hold.sound_ll.setVisibility(View.GONE);
                        hold.tail_item_tv.setVisibility(View.VISIBLE);
                        hold.tail_item_tv.setText(map.get("text"));
                    } else {
                        hold.tail_item_tv.setVisibility(View.GONE);
                        hold.sound_ll.setVisibility(View.VISIBLE);
                    }

                    final Holder hold1 = hold;
                    hold.sound_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playTwoTeacher(mp3, hold1.sound_iv, position, mBigPositon);
                        }

                        // Same selection and playback logic as the student handler above, except
                        // it posts no smallPlayHandler code 2 when a new selection is made.
                        public void playTwoTeacher(final String mp3, ImageView iv, final int position, String mBigPositon) {
                            handler.sendEmptyMessage(4);
                            playHandler.sendEmptyMessage(3);

                            if (player != null && player.isPlaying()) { //停止当前播放
                                player.stop();
                            }

                            if (!"-1".equals(bigPosition)) {
                                if (bigPosition.equals(mBigPositon)) {
                                    if (smallPosition == -1) {
                                        smallPosition = position;
                                    } else {
                                        if (smallPosition == position) {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        } else {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = position;
                                            list.get(smallPosition).put("quanPlay", "0");
                                            notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    if (adv.containsKey(bigPosition)) {
                                        adv.remove(bigPosition);
                                    }
                                    smallPosition = -1;
                                    Message smsg = playHandler.obtainMessage();
                                    smsg.what = 5;
                                    smsg.sendToTarget();

                                    bigPosition = mBigPositon;
                                    if (smallPosition == -1) {
                                        smallPosition = position;
                                        list.get(smallPosition).put("quanPlay", "0");
                                        notifyDataSetChanged();
                                    } else {
                                        if (smallPosition == position) {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = -1;
                                            return;
                                        } else {
                                            list.get(smallPosition).remove("quanPlay");
                                            notifyDataSetChanged();
                                            smallPosition = position;
                                            list.get(smallPosition).put("quanPlay", "0");
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                bigPosition = mBigPositon;
                                smallPosition = position;
                                list.get(position).put("quanPlay", "0");
                                notifyDataSetChanged();
                            }

                            final String md5Url = StringManager.toMD5(mp3, false);
                            File mp3File = getMP3(md5Url + ".mp3");

                            if (player == null) {
                                player = new MediaPlayer();
                            }

                            if (mp3File != null) {
                                player.reset();
                                try {
                                    player.setDataSource(mp3File.getAbsolutePath());
                                    player.prepare();
                                    player.start();

                                    list.get(smallPosition).put("quanPlay", "1");  //设置播放图片
                                    notifyDataSetChanged();

                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            if (smallPosition != -1) {
                                                list.get(smallPosition).remove("quanPlay");
                                                notifyDataSetChanged();
                                                smallPosition = -1;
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
                                ReqInternet.getMp3InputStream(mp3, new ReqInternet.InternetCallback() {
                                    @Override
                                    public void loaded(int flag, String url, Object returnObj) {
                                        if (flag > 1) {
                                            File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                                            if (player != null && smallPosition == position && bigPosition.equals(Adapter.this.mBigPositon)) {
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
                                                            Message msg = smallPlayHandler.obtainMessage();
                                                            msg.what = 1;
                                                            msg.obj = smallPosition;
                                                            msg.sendToTarget();
                                                            smallPosition = -1; //播放完了之后smallPosition置为 -1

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
                                            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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

                }
                break;
            }


            return convertView;
        }

        /**
         * Created per nested adapter on the constructing thread's looper. Code 0 sets quanPlay to
         * "1", code 1 removes it, and code 2 only redraws; a position of -1 is ignored.
         */
        Handler smallPlayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0: {
                        int position = (int) msg.obj;
                        if (position != -1) {
                            list.get(position).put("quanPlay", "1");
                            notifyDataSetChanged();
                        }
                    }
                    break;
                    case 1: {
                        int position = (int) msg.obj;
                        if (position != -1) {
                            list.get(position).remove("quanPlay");
                            notifyDataSetChanged();
                        }
                    }
                    break;
                    case 2: {
                        notifyDataSetChanged();
                    }
                    break;
                }
            }
        };
    }


    /**
     * 暂停晨读播放
     */
    public void setPause() {
        // pause rather than stop keeps the prepared clip. Any later play resets the player anyway.
        if (player != null && player.isPlaying()) {
            player.pause();
        }

        // Returns the selected outer row to idle so its icon stops animating.
        if (mPosition != -1) {
            list.get(mPosition).put("playQuan", "0");
            list.get(mPosition).put("play", "0");
            mPosition = -1;
            notifyDataSetChanged();
        }

        // A playing reply is cleared by dropping its row's cached advice list, so the next bind
        // rebuilds it without flags; bigPosition keeps its value.
        if (!"-1".equals(bigPosition) && smallPosition != -1 && adv.containsKey(bigPosition)) {
            adv.remove(bigPosition);
            smallPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * 页面销毁时释放MediaPlayer
     */
    public void setDestroy() {
        // Releases the player and nulls it, so the next play builds a fresh one; all selection
        // indices return to none.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }

        mPosition = -1;
        bigPosition = "-1";
        smallPosition = -1;
    }

    /**
     * 点评音频的宽度加载
     *
     * @param time
     * @param layout
     */
    public void setTeacherViewSize(String time, LinearLayout layout) {
        // Mirrors setViewSize but grows the left padding, with a fixed right padding of 10 or 15
        // pixels. For example, 6 seconds gives 20 before Tools.dp2px, and 45 seconds gives 12
        // through Tools.dp2px times 5.
        int times = Integer.parseInt(time);
        if (times > 120) {
            times = 120;
        }

        if (times <= 2) {
            layout.setPadding(0, 0, 15, 0);
        } else if (times > 2 && times <= 10) {
            int size = (times - 2) * 5;
            size = Tools.dp2px(context, size);
            layout.setPadding(size, 0, 10, 0);
        } else if (times > 10 && times <= 120) {
            int size = (int) Math.floor((times / 10));
            size += 8;
            size = Tools.dp2px(context, size);
            layout.setPadding(size * 5, 0, 15, 0);
        }
    }

    /**
     * i 0 starts the read_load animation for either role; i 1 starts read_sound_play_a for
     * students or read_sound_play_b for teachers. The started drawable is kept in
     * animationDrawable.
     */
    private void setAnimPlay(ImageView iv, int i, int is_teacher) {
        switch (i) {
            case 0: {
                iv.setBackgroundResource(R.drawable.read_load);
                animationDrawable = (AnimationDrawable) iv.getBackground();
                animationDrawable.start();
            }
            break;
            case 1: {
                switch (is_teacher) {
                    case 0: {
                        iv.setBackgroundResource(R.drawable.read_sound_play_a);
                        animationDrawable = (AnimationDrawable) iv.getBackground();
                        animationDrawable.start();
                    }
                    break;
                    case 1: {
                        iv.setBackgroundResource(R.drawable.read_sound_play_b);
                        animationDrawable = (AnimationDrawable) iv.getBackground();
                        animationDrawable.start();
                    }
                    break;
                }

            }
            break;
        }
    }

    private void setAnimPause() {

    }


    /**
     * View cache for a nested reply row, holding both the teacher and student layouts; getView
     * shows one and hides the other.
     */
    private static class Holder {

        private RoundedImageView advice_head_item_iv;
        private TextView tail_item_tv;
        private TextView advice_time_tv;
        private TextView advice_name_item_tv;
        private TextView sound_tv;
        private LinearLayout sound_ll;
        private ImageView sound_iv;

        private RelativeLayout reply_by_teacher;
        private RelativeLayout reply_by_student;

        private TextView student_name;
        private TextView reply_time;

        private RelativeLayout student_sound;
        private LinearLayout student_dusound_ll;
        private ImageView student_sound_iv;
        private TextView student_sound_tv;
        private TextView student_tail_item_tv;

    }

    /**
     * View cache for an outer submission row, stored in the row view's tag on first inflation.
     */
    private static class ViewHolder {

        private RoundedImageView read_detail_head_item_iv;
        private TextView read_detail_study_name_item_tv;
        private TextView read_detail_time_tv;
        private ImageView readdetail_comment_item_iv;
        private ImageView readdetail_Praise_item_iv;
        private TextView readdetail_score_item_tv;
        private TextView readdetail_praise_item_tv;

        private TextView readdetail_adapter_item_tv;
        private TextView andWhouse_tv;
        private ScrollViewListview readdetail_adapter_item_lv;
        private RelativeLayout readdetail_adapter_item_teacher_correct_rl;
        private LinearLayout readdetail_adapter_item_sound_ll;
        private TextView readdetail_adapter_item_sound_tv;
        private ImageView readdetail_adapter_item_sound_iv;

        private ImageView student_medal_list;
        private ImageView student_lv_list;
    }


}
