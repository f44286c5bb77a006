/*
 * Binds a list of read-aloud replies, each a map of strings, to rows that show the author, grade,
 * medal, score, praise count, either an audio clip or text, and a nested list of teacher advice.
 * Playback state for each row lives in the static animList as "play" and "loading" flags, and the
 * static mPosition marks the row whose clip is current, so all instances share one state and one
 * static MediaPlayer. A tap on a clip sends messages to the inner handler, which rewrites those
 * flags and calls notifyDataSetChanged so getView redraws each icon through setAnim. Events the
 * host screen must act on go to handlerAll: code 10 when a clip starts and code 12 with the reply
 * target. setPause lets other code pause the current clip and reset its flags.
 */
package activity.read1.Adapter;

import activity.read1.ReadRule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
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
import core.module.ReadData;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.module.ToolsMedia;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadReplyViewAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, show toasts, resolve colours and start the ReadRule screen.
     */
    private Context context;
    /**
     * Stored as given; the praise callback writes "praise" and "pcount" back into these maps so
     * the next bind shows the new values.
     */
    private ArrayList<Map<String, String>> msgList;
    //动画图片列表
    private static List<Map<String, String>> animList;
    /**
     * Static and created lazily in setPlay, so every adapter instance plays through the same
     * player.
     */
    private static MediaPlayer player;
    /**
     * Row whose clip is current, or -1 when none is; cases 1 and 3 of the handler and setPause set
     * it back to -1.
     */
    private static int mPosition = -1;
    /**
     * Host handler; it receives code 10 when a clip starts, code 12 from the reply button, and is
     * handed to each ReadAdviceAdapter.
     */
    private Handler handlerAll;

    public ReadReplyViewAdapter(Context context, ArrayList<Map<String, String>> msgList, Handler handler){
        this.context = context;
        this.msgList = msgList;
        this.handlerAll = handler;
    }

    /**
     * Calls stop only while the player is playing; a player that is not playing is left as it is.
     */
    private void stopPlay(){
        if(player != null && player.isPlaying()){
            player.stop();
        }
    }
    /**
     * Every message carries the row position as msg.obj; each case sets that row's play and
     * loading flags in animList, then calls notifyDataSetChanged so setAnim redraws the icon.
     * Codes: 1 stops the clip and clears the row, 2 marks it loading and playing, 3 clears it and
     * shows a network toast, 4 marks it loading but not playing, 5 sets only loading and leaves
     * "play" as it was.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://暂停
                    stopPlay();
                    // The position arrives boxed as an Integer, so this cast unboxes it; msg.obj
                    // must hold a row index within animList.
                    int positionStop = (int) msg.obj;
                    animList.get(positionStop).put("play", "0");
                    animList.get(positionStop).put("loading", "0");
                    notifyDataSetChanged();
                    // Cleared after the redraw, so the next tap on any row takes the start branch
                    // in setPlay.
                    mPosition = -1;
                    break;
                case 2://播放
                    int position = (int) msg.obj;
                    animList.get(position).put("loading", "1");
                    animList.get(position).put("play", "1");
                    notifyDataSetChanged();
                    break;
                case 3://加载失败
                    int positionFail = (int) msg.obj;
                    animList.get(positionFail).put("play", "0");
                    animList.get(positionFail).put("loading", "0");
                    notifyDataSetChanged();
                    Toast.makeText(context,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                    mPosition = -1;
                    break;
                case 4:
                    int positionLoad = (int) msg.obj;
                    animList.get(positionLoad).put("play", "0");
                    animList.get(positionLoad).put("loading", "1");
                    notifyDataSetChanged();
                    break;
                // Only "loading" changes here; a row that was already marked playing keeps that
                // flag.
                case 5://准备中
                    int positionReady = (int) msg.obj;
                    animList.get(positionReady).put("loading", "1");
                    notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Gains one ReadAdviceAdapter each time setTeaReplayList binds a row that has advice,
     * including rebinds of the same row.
     */
    List listAdapter = new ArrayList();
    @Override
    public int getCount() {
        // Both branches give msgList.size(), so an empty list yields 0 rows.
        return msgList.size()!=0 ? msgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from msgList by position, so getItem and getItemId are not used
        // to find them.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles the row through the ViewHolder kept in the view's tag, then rebinds every widget
     * and listener from msgList.get(position), so a reused view shows nothing from its last row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params from XML are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.read_reply_view_adapter, null);

            viewHolder = new ViewHolder();
            viewHolder.read_reply_head_iv = (RoundedImageView) convertView.findViewById(R.id.read_reply_head_iv);   //头像
            viewHolder.read_reply_nickname = (TextView) convertView.findViewById(R.id.read_reply_nickname);   //名字
            viewHolder.read_reply_medal = (ImageView) convertView.findViewById(R.id.read_reply_medal);   //勋章
            viewHolder.read_reply_view_level = (ImageView) convertView.findViewById(R.id.read_reply_view_level);  //年级

            viewHolder.read_reply_sound_rl = (LinearLayout) convertView.findViewById(R.id.read_reply_sound_rl);   //点击播放
            viewHolder.read_reply_sound_iv = (ImageView) convertView.findViewById(R.id.read_reply_sound_iv);    //播放图标
            viewHolder.read_reply_sound_tv = (TextView) convertView.findViewById(R.id.read_reply_sound_tv);   //秒数

            viewHolder.read_reply_praise_iv = (ImageView) convertView.findViewById(R.id.read_reply_praise_iv); //点赞
            viewHolder.read_reply_praise_tv = (TextView) convertView.findViewById(R.id.read_reply_praise_tv);    //点赞数

            viewHolder.read_reply_teacher_lv = (ScrollViewListview) convertView.findViewById(R.id.read_reply_teacher_lv);  //老师listview
            viewHolder.read_reply_time_tv = (TextView) convertView.findViewById(R.id.read_reply_time_tv); //时间

            viewHolder.read_reply_tv = (TextView) convertView.findViewById(R.id.read_reply_tv);     //文字回复
            viewHolder.read_reply_score_tv = (TextView) convertView.findViewById(R.id.read_reply_score_tv);  //评分
            viewHolder.read_reply_rl = (RelativeLayout) convertView.findViewById(R.id.read_reply_rl);   //老师点评
            viewHolder.read_reply_publish_iv = (ImageView) convertView.findViewById(R.id.read_reply_publish_iv); //回复
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The map must hold numeric strings under "praise", "level" and "reward_id", and a
        // non-null "avatar"; a missing or non-numeric value throws during binding.
        final Map<String,String> map = msgList.get(position);

        // Runs before the other binders so animList is grown to cover this position before
        // setPlay's listener reads it.
        setAnim(msgList, position, viewHolder.read_reply_sound_iv);

        viewHolder.read_reply_nickname.setText(map.get("username"));  //名字
        // A "pcount" of "7" is shown as "(7)".
        viewHolder.read_reply_praise_tv.setText("("+map.get("pcount")+")");  //点赞数量
        viewHolder.read_reply_time_tv.setText(map.get("created"));
        // "0" shows the normal praise icon; any other number shows the pressed one.
        if(Integer.parseInt(map.get("praise"))==0){
            viewHolder.read_reply_praise_iv.setBackgroundResource(R.drawable.readdetail_item_praise_nm);  //点赞
        }else{
            viewHolder.read_reply_praise_iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);  //点赞
        }
        //回复内容
        setReply(map,viewHolder.read_reply_sound_rl, viewHolder.read_reply_sound_tv,viewHolder.read_reply_tv);
        //点赞
        setClickPraise(viewHolder.read_reply_praise_iv,map.get("id"),viewHolder.read_reply_praise_tv,map.get("pcount"),position);
        //年级
        viewHolder.read_reply_view_level.setImageResource(ReadData.getInstance().readLevel[Integer.parseInt(map.get("level"))]);
        //评分
        setScore(viewHolder.read_reply_score_tv,map.get("score"));
        //勋章
        setStudentMedal(viewHolder.read_reply_medal,map.get("reward_id"));
        //学生头像
        setViewImage(viewHolder.read_reply_head_iv,map.get("avatar"));
        //老师评论列表
        setTeaReplayList(map,viewHolder.read_reply_rl,viewHolder.read_reply_teacher_lv,position);
        //播放音频
        setPlay(map.get("mp3"),viewHolder.read_reply_sound_rl,position);
        //去评论
        setReply(viewHolder.read_reply_publish_iv,map.get("user_id"),map.get("username"),map.get("id"));
        return convertView;
    }
    /**
     * Holds the row's views once they are looked up, so a recycled row skips findViewById.
     */
    class ViewHolder{
        private RoundedImageView read_reply_head_iv;//头像
        private TextView read_reply_nickname;//名字
        private ImageView read_reply_medal;////勋章
        private ImageView read_reply_view_level;////年级

        private LinearLayout read_reply_sound_rl;//点击播放
        private ImageView read_reply_sound_iv;//播放图标
        private TextView read_reply_sound_tv;//秒数

        private ImageView read_reply_praise_iv;//点赞
        private TextView read_reply_praise_tv;//点赞数

        private ScrollViewListview read_reply_student_lv;///学生评论
        private ScrollViewListview read_reply_teacher_lv; ///老师评论

        private TextView read_reply_time_tv;///时间
        private TextView read_reply_tv;///文字讨论

        private TextView read_reply_score_tv;//评分
        private ImageView read_reply_publish_iv;///回复
        private RelativeLayout read_reply_rl;///老师回复
    }
    /**
     * On each tap it sends code 12 to handlerAll with a new map holding the reply's user_id,
     * username and comment_id, values captured when the row was bound.
     */
    private void setReply(ImageView iv,final String user_id,final String username,final String comment_id){
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                Map<String,String> map = new HashMap<String,String>();
                map.put("user_id",user_id);
                map.put("username",username);
                map.put("comment_id",comment_id);
                msg.what = 12;
                msg.obj = map;
                handlerAll.sendMessage(msg);
            }
        });
    }

    /**
     * 点击播放
     */
    private void setPlay(final String mp3Url,LinearLayout ll,final int position){
        // Created only once for the whole class; later instances and rebinds reuse this player.
        if(player == null){
            player = new MediaPlayer();
        }
        // Reads the row's flags at tap time rather than bind time, so the choice follows the
        // latest handler updates.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = animList.get(position).get("play");
                String loading = animList.get(position).get("loading");
                // Only the "loading" flag decides the branch: "1" means the row is loading or
                // playing and a tap stops it, while "0" starts it or switches to it; any other
                // value falls through without action.
                int state = Integer.parseInt(loading);
                switch (state) {
                    case 1://当前播放动画正在播放
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = position;
                        msg.sendToTarget();
                        break;
                    case 0:
                        if (mPosition != -1) {
                            // The same row is current but not flagged loading, so the tap is
                            // treated as a stop through code 1.
                            if (mPosition == position) {
                                msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = position;
                                msg.sendToTarget();

                            } else {
                                // Clears the previous row at once and redraws, so two rows never
                                // show as active. Example: mPosition is 2 and row 5 is tapped, so
                                // row 2 is reset, row 5 is marked loading by code 5, the host gets
                                // code 10, mPosition becomes 5, and playback of row 5 starts.
                                animList.get(mPosition).put("loading", "0");
                                animList.get(mPosition).put("play", "0");

                                notifyDataSetChanged();

                                msg = handler.obtainMessage();
                                msg.what = 5;
                                msg.obj = position;
                                msg.sendToTarget();
                                handlerAll.sendEmptyMessage(10);
                                // Set before ToolsMedia.MediaPlayer is handed the URL, the
                                // position, this handler and the shared player.
                                mPosition = position;
                                ToolsMedia.MediaPlayer(mp3Url,position,handler,player);
                            }
                        } else {
                            // No row is current, so the new row is started with the same steps as
                            // the switch case.
                            msg = handler.obtainMessage();
                            msg.what = 5;
                            msg.obj = position;
                            msg.sendToTarget();
                            handlerAll.sendEmptyMessage(10);
                            mPosition = position;
                            ToolsMedia.MediaPlayer(mp3Url,position,handler,player);
                        }
                        break;
                }
            }
        });
    }
    /**
     * animList only grows and never shrinks, so a later shorter list keeps its extra entries.
     * Example: with 10 entries and 15 rows, getAnimList(15) is built and only entries 10 to 14 are
     * appended, leaving the first ten maps and their flags in place. setMediaAnim then applies
     * this row's flags to the icon.
     */
    private void setAnim(List<Map<String, String>> mList, int position,ImageView iv) {

        // Created once; a longer list later extends it and keeps the existing rows' state.
        if (animList == null) {
            animList = ToolsMedia.getAnimList(mList.size());
        } else if (animList.size() < mList.size()) {
            List<Map<String, String>> grown = new ArrayList<Map<String, String>>(animList);
            grown.addAll(ToolsMedia.getAnimList(mList.size()).subList(animList.size(), mList.size()));
            animList = grown;
        }
        // position is below animList.size() here, since the list was grown to at least
        // msgList.size() above.
        ToolsMedia.setMediaAnim(animList.get(position), iv, 1);
    }
    /**
     * 设置勋章
     * @param student_medal_list
     * @param reward_id
     */
    private void setStudentMedal(ImageView student_medal_list,String reward_id){
        // "0" hides the medal; any other number is used as an index into ReadData's Medal array
        // and must lie within it.
        int medal = Integer.parseInt(reward_id);
        if(medal == 0){
            student_medal_list.setVisibility(View.GONE);
        }else{
            student_medal_list.setVisibility(View.VISIBLE);
            student_medal_list.setImageResource(ReadData.getInstance().Medal[medal]);
        }
        // Set even when the medal is hidden; a tap opens ReadRule with the extra "page" set to
        // "1".
        student_medal_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReadRule.class);
                intent.putExtra("page","1");
                context.startActivity(intent);
            }
        });
    }

    /**
     * A row shows the teacher block only when its map has an "advice" key; the JSON there is
     * parsed into a new ReadAdviceAdapter on every bind, which is given handlerAll so its events
     * reach the host.
     */
    private void setTeaReplayList(Map<String,String> map,RelativeLayout rl,ScrollViewListview lv,int position){
        if(map.containsKey("advice")){
            rl.setVisibility(View.VISIBLE);
            ArrayList<Map<String,String>> adviceList = StringManager.getListMapByJson(map.get("advice"));
            ReadAdviceAdapter adapter = new ReadAdviceAdapter(context, adviceList,handlerAll);
            listAdapter.add(adapter);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else{
            rl.setVisibility(View.GONE);
        }
    }
    /**
     * 添加赞
     * @param iv 点赞
     * @param id 精品朗读回复的id
     */
    private void setClickPraise(final ImageView iv,final String id,TextView tv,final String pcount,final int position){
        // On tap it posts the user's auth code and the reply id. A result above 1 counts as a
        // response: code 200 animates the icon, marks the row praised and writes pcount + 1 (a
        // "pcount" of "7" becomes "8") into msgList before a redraw; any other code shows the
        // server's "msg", and a result of 1 or less shows a network toast.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built by plain concatenation; neither value is URL-encoded.
                String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&id=" + id;
                ReqInternet.doPost("https://api.example/nce4talk/praise", param, new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int i, String s, Object o) {
                        if (i > 1) {
                            // Only the first map of the parsed reply is read for "code" and "msg".
                            Map<String, String> map = (Map<String, String>) StringManager.getListMapByJson(o).get(0);
                            if (200 == Integer.parseInt(map.get("code"))) {
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
                                iv.startAnimation(animation);
                                iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
                                msgList.get(position).put("praise", "1");
                                // pcount is the value captured at bind time; the redraw rebinds
                                // the row, so the next listener captures the new count.
                                msgList.get(position).put("pcount", (Integer.parseInt(pcount) + 1) + "");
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
     * 设置分数
     * @param tv 分数
     * @param score 分数
     */
    private void setScore(TextView tv,String score){
        // ToolsMedia.getBgScore maps the score to a row of scoreBg, whose entry 0 is the text
        // colour and entry 1 the background resource.
        tv.setText(score);
        int bgScore = ToolsMedia.getBgScore(score);
        tv.setTextColor(context.getResources().getColor(ReadData.getInstance().scoreBg[bgScore][0]));
        tv.setBackgroundResource(ReadData.getInstance().scoreBg[bgScore][1]);
    }
    /**
     * 设置回复内容
     * @param map 朗读回复
     * @param ll 点击播放
     * @param tv 秒数
     * @param tv1 文字回复
     */
    private void setReply(Map<String,String> map,LinearLayout ll,TextView tv,TextView tv1){
        // A literal "null" string under "mp3" means a text-only reply: the clip is hidden and the
        // text shown; otherwise the text is hidden.
        if("null".equals(map.get("mp3"))){
            ll.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv1.setText(map.get("text"));
        }else{
            ll.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.GONE);
            // setViewSizeToRight turns the clip length into a width in dp, converted to px for the
            // right padding; the left padding stays 20 px, so longer clips draw a wider bar.
            int mp3Dp =  ToolsMedia.setViewSizeToRight(map.get("mp3_time"));
            int mp3Px = Tools.dp2px(context,mp3Dp);
            ll.setPadding(20,0,mp3Px,0);
            // Appends a closing quote mark as the seconds sign, so a "mp3_time" of "12" shows as
            // 12”.
            tv.setText(map.get("mp3_time")+"”");
        }
    }

    /**
     * 设置用户头像
     * @param v ImageView
     * @param value 接口传来的url
     */
    private void setViewImage(ImageView v,String value) {
        // Only values starting with "http" load; any other value leaves the view's image
        // unchanged. The tag holds the last requested URL, so rebinding the same URL does not
        // start another download.
        if (value.indexOf("http") == 0) {
            if(v.getTag()==null || !(v.getTag().equals(value))){
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        }
    }

    /**
     * Treats a code above 1 as success and sets the bitmap only while the view's tag still equals
     * the loaded URL, so a late response for a recycled view does not replace the image of its new
     * row.
     */
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        return new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int code, String url, Object obj) {
                if (code > 1) {
                    ImageView img = null;
                    if (v.getTag().equals(url)) {
                        img = v;
                    }
                    if (img != null && obj != null) {
                        v.setImageBitmap((Bitmap) obj);
                    }
                }
            }
        };
    }
    /**
     * Pauses rather than stops the shared player and clears the current row's flags without
     * calling notifyDataSetChanged, so the icon changes only when that row is next bound.
     */
    public static void setPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (mPosition != -1) {
            animList.get(mPosition).put("play", "0");
            animList.get(mPosition).put("loading", "0");
            mPosition = -1;
        }
    }
}
