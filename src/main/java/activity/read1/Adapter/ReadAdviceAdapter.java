/*
 * Shows replies as rows in either a teacher style or a student style. Each row has either a text
 * body or a tappable voice bar whose width follows the clip length. Playback state lives in static
 * fields shared by every instance: one MediaPlayer, the position now playing in mPosition, and
 * animList, whose per-row "play" and "loading" flags drive each row's icon through ToolsMedia. A
 * tap on a voice bar changes those flags, posts a code to the inner handler and may start
 * ToolsMedia.MediaPlayer with that handler. The handler updates flags and refreshes the list, and
 * the screen's handlerAll is sent codes 11 and 15. The static setPause lets the screen pause
 * playback and clear the active row.
 */
package activity.read1.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.Tools;
import core.module.ToolsMedia;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

public class ReadAdviceAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Static and shared by every instance. It is built from the list size at the first bind and
     * grows when a later bind sees a longer list.
     */
    private static List<Map<String, String>> animList;
    /**
     * One player serves every instance. It is created lazily in setPlay and reused for each clip.
     */
    private static MediaPlayer player;
    /**
     * Position of the clip being played, or -1 when none. It indexes animList.
     */
    private static int mPosition = -1;

    /**
     * Codes 1 and 5 are posted by the tap listener in setPlay, and the handler is also passed to
     * ToolsMedia.MediaPlayer. Every code carries the row position in msg.obj.
     */
    Handler handler = new Handler() {


        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Stop: the player is halted, the row's flags return to "0", mPosition becomes -1
                // and code 15 goes to handlerAll. This case does not call notifyDataSetChanged
                // itself.
                case 1:
                    stopPlay();
                    int twoPosition = (Integer) msg.obj;
                    animList.get(twoPosition).put("play", "0");
                    animList.get(twoPosition).put("loading", "0");
                    mPosition = -1;
                    Message message = handlerAll.obtainMessage();
                    message.what = 15;
                    message.sendToTarget();
                    break;
                // Code 2 sets both flags to "1", and code 3 clears both and shows a network error
                // toast. Each then refreshes the list so the row icons are redrawn.
                case 2:
                    int positionAni = (Integer) msg.obj;
                    animList.get(positionAni).put("loading", "1");
                    animList.get(positionAni).put("play", "1");
                    notifyDataSetChanged();
                    break;
                case 3:
                    int positionFail = (Integer) msg.obj;
                    animList.get(positionFail).put("play", "0");
                    animList.get(positionFail).put("loading", "0");
                    notifyDataSetChanged();
                    Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // Code 4 leaves the row loading with "play" at "0". Code 5 sets only "loading" and
                // leaves "play" as it was.
                case 4:
                    int positionLo = (Integer) msg.obj;
                    animList.get(positionLo).put("play", "0");
                    animList.get(positionLo).put("loading", "1");
                    notifyDataSetChanged();

                    break;
                case 5:
                    int position3 = (Integer) msg.obj;
                    animList.get(position3).put("loading", "1");
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handler of the hosting screen. This adapter sends it code 11 just before a clip is started
     * and code 15 after a stop.
     */
    private Handler handlerAll;

    public ReadAdviceAdapter(Context context, List<Map<String, String>> adaviceList, Handler handlerAll) {
        this.context = context;
        this.list = adaviceList;
        this.handlerAll = handlerAll;
    }

    private void stopPlay() {
        // Stops only while playing, so an idle or already stopped player is left untouched.
        if (player != null && player.isPlaying()) {
            player.stop();
        }

    }

    @Override
    public int getCount() {

        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Inflates once per row and caches sixteen views in the tag for recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.read_advice_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.advice_time_tv = (TextView) convertView.findViewById(R.id.advice_time_tv);
            viewHolder.advice_name_item_tv = (TextView) convertView.findViewById(R.id.advice_name_item_tv);
            viewHolder.advice_head_item_iv = (RoundedImageView) convertView.findViewById(R.id.advice_head_item_iv);
            viewHolder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
            viewHolder.sound_tv = (TextView) convertView.findViewById(R.id.sound_tv);
            viewHolder.tail_item_tv = (TextView) convertView.findViewById(R.id.tail_item_tv);
            viewHolder.sound_iv = (ImageView) convertView.findViewById(R.id.sound_iv);
            viewHolder.reply_by_teacher = (RelativeLayout) convertView.findViewById(R.id.reply_by_teacher);
            viewHolder.reply_by_student = (RelativeLayout) convertView.findViewById(R.id.reply_by_student);
            viewHolder.student_name = (TextView) convertView.findViewById(R.id.student_name);
            viewHolder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
            viewHolder.student_sound = (RelativeLayout) convertView.findViewById(R.id.student_sound);
            viewHolder.student_dusound_ll = (LinearLayout) convertView.findViewById(R.id.student_dusound_ll);
            viewHolder.student_sound_iv = (ImageView) convertView.findViewById(R.id.student_sound_iv);
            viewHolder.student_sound_tv = (TextView) convertView.findViewById(R.id.student_sound_tv);
            viewHolder.student_tail_item_tv = (TextView) convertView.findViewById(R.id.student_tail_item_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = list.get(position);
        String is_teacher = map.get("is_teacher");
        // Only an "is_teacher" value of exactly "0" picks the student style. Any other value,
        // including a missing key, shows the teacher style.
        if ("0".equals(is_teacher)) {
            viewHolder.reply_by_teacher.setVisibility(View.GONE);
            viewHolder.reply_by_student.setVisibility(View.VISIBLE);
            viewHolder.student_name.setText(map.get("username"));
            viewHolder.reply_time.setText(map.get("created"));
            //如果监测到 有mp3
            String student_mp3 = map.get("mp3");
            // A clip counts as absent when "mp3" holds the literal text "null" or is empty.
            if (!"null".equals(student_mp3) && !"".equals(student_mp3)) {
                //全部 隐藏文字 设置唱语音的长度
                viewHolder.student_dusound_ll.setVisibility(View.VISIBLE);
                viewHolder.student_tail_item_tv.setVisibility(View.GONE);
                // The clip length from "mp3_time" is followed by two single quotes, so "12" reads
                // as 12''.
                viewHolder.student_sound_tv.setText(map.get("mp3_time") + "''  ");
                setViewSizeStu(map.get("mp3_time"), viewHolder.student_dusound_ll);
                // setAnim grows animList to cover this position, which the click listener from
                // setPlay reads at tap time. The last argument is 1 for the student style and 2
                // for the teacher style.
                setAnim(list, position, viewHolder.student_sound_iv, 1);
                setPlay(map.get("mp3"), viewHolder.student_dusound_ll,position);
            } else {
                //如果没有mp3全部 隐藏语音，设置文字
                viewHolder.student_dusound_ll.setVisibility(View.GONE);
                viewHolder.student_tail_item_tv.setVisibility(View.VISIBLE);
                viewHolder.student_tail_item_tv.setText(map.get("text"));
            }


        } else {
            viewHolder.reply_by_teacher.setVisibility(View.VISIBLE);
            viewHolder.reply_by_student.setVisibility(View.GONE);
            viewHolder.advice_time_tv.setText(map.get("created"));
            viewHolder.advice_name_item_tv.setText(map.get("username"));
            // The teacher bar's width is set from mp3_time even when the bar is then hidden for a
            // text reply.
            viewHolder.sound_tv.setText(map.get("mp3_time") + "''");
            setViewImage(viewHolder.advice_head_item_iv, map.get("avatar"));
            //控制长度
            setViewSizeTea(map.get("mp3_time"), viewHolder.sound_ll);
            //判断mp3和文字
            String mp3 = map.get("mp3");
            // Here mp3 is dereferenced directly, so a teacher row needs an "mp3" key.
            if (mp3.equals("null") || "".equals(mp3)) {
                viewHolder.sound_ll.setVisibility(View.GONE);
                viewHolder.tail_item_tv.setVisibility(View.VISIBLE);
                viewHolder.tail_item_tv.setText(map.get("text"));
            } else {
                viewHolder.tail_item_tv.setVisibility(View.GONE);
                viewHolder.sound_ll.setVisibility(View.VISIBLE);
                setPlay(map.get("mp3"), viewHolder.sound_ll,position);
                setAnim(list, position, viewHolder.sound_iv, 2);
            }

        }

        return convertView;
    }


    /**
     * 给语音条设置点击播放/停止事件
     */

    private void setPlay(final String mp3Url, final LinearLayout ll, final int position) {
        // The shared player is created on the first bind that has a clip and is then reused by
        // every instance.
        if (player == null)
            player = new MediaPlayer();
        // The listener reads the flags from animList at tap time, not at bind time, so it sees
        // changes made by the handler after this row was drawn.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = animList.get(position).get("play");
                String loading = animList.get(position).get("loading");

                // A "loading" value of "0" means idle, so a tap starts or switches playback. A
                // value of "1" means loading or playing, so a tap stops it. Any other number falls
                // through the switch with no effect.
                switch (Integer.parseInt(loading)) {
                    case 0:
                        //判断是否正在播放
                        if (mPosition != -1) {
                            //判断是否点击的和所在的相同
                            if (mPosition == position) {
                                //如果相同可以暂停
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = mPosition;

                                animList.get(position).put("loading", "1");
                                animList.get(position).put("play", "1");
                                msg.sendToTarget();
                            } else {
                                //如果不相同，原来的停止，当前的播放
                                animList.get(mPosition).put("loading", "0");
                                animList.get(mPosition).put("play", "0");

                                mPosition = position;
                                Message msg = handler.obtainMessage();
                                msg.what = 5;
                                msg.obj = position;
                                msg.sendToTarget();

                                handlerAll.sendEmptyMessage(11);

                                //点击播放//修改视图（这里没有播放动画）
                                ToolsMedia.MediaPlayer(mp3Url, position, handler, player);
                            }

                            //没有正在播放
                        } else {
                            // With nothing active, the tap claims mPosition, marks the row loading
                            // through code 5 and starts the clip on the shared player.
                            Message msg = handler.obtainMessage();
                            msg.what = 5;
                            msg.obj = position;
                            mPosition = position;

                            msg.sendToTarget();

                            handlerAll.sendEmptyMessage(11);

                            ToolsMedia.MediaPlayer(mp3Url, position, handler, player);

                        }
                        break;
                    // A tap on a loading or playing row sends code 1 for this position, which
                    // stops the player and resets the row.
                    case 1:
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = position;
                        msg.sendToTarget();
                }
            }
        });
    }

    /**
     * 获取view1到activity控制动画
     */
    private void setAnim(List<Map<String, String>> mList, int position, ImageView iv, int listOrRight) {
        // animList is static, so it is built from the first list's size and later only extended.
        // For example, a first list of 10 rows followed by a list of 14 appends the 4 entries from
        // ToolsMedia.getAnimList(4). It never shrinks, so flags can outlive the list that set
        // them.
        if (animList == null) {
            animList = ToolsMedia.getAnimList(mList.size());
        } else if (animList.size() < mList.size()) {
            animList.addAll(ToolsMedia.getAnimList(mList.size() - animList.size()));
        }
        ToolsMedia.setMediaAnim(animList.get(position), iv, listOrRight);
    }

    /**
     * 给定信息，控制长短
     */
    private void setViewSizeStu(String mp3_size, LinearLayout ll) {
        // ToolsMedia.setViewSizeToRight turns the clip length into a dp value, which is converted
        // to px for the screen density. Student bars take it as right padding and teacher bars as
        // left padding, and the fixed 15 on the other side is in raw pixels.
        int mp3DpSize = ToolsMedia.setViewSizeToRight(mp3_size);

        int mp3Px = Tools.dp2px(context, mp3DpSize);
        ll.setPadding(15, 0, mp3Px, 0);
    }


    private void setViewSizeTea(String mp3_size, LinearLayout ll) {

        int mp3DpSize = ToolsMedia.setViewSizeToRight(mp3_size);

        int mp3Px = Tools.dp2px(context, mp3DpSize);
        ll.setPadding(mp3Px, 0, 15, 0);
    }

    /**
     * 给定信息，获取网络图片，并设置到view1中
     */
    private void setViewImage(final ImageView v, String value) {
        // Only values starting with "http" load. Others clear the image and the tag.
        if (value != null && value.indexOf("http") == 0) {
            // A view whose tag already equals this URL is not reloaded, so rebinding the same row
            // does not request the image again.
            if (v.getTag() == null || (!v.getTag().equals(value))) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        } else {
            // Clearing the tag as well as the drawable makes a later bind with the same URL load
            // again, and any pending callback will no longer match.
            v.setTag(null);
            v.setImageDrawable(null);
        }
    }

    /**
     * Applies a bitmap only when flag is above 1, the result is non-null and the URL equals the
     * view's current tag. The comparison starts from url, so a tag cleared to null simply fails
     * it.
     */
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        return new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView img = null;
                    if (url != null && url.equals(v.getTag())) {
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
     * Being static, it can be called without an adapter instance. It pauses rather than stops the
     * shared player and marks the active row idle, but it neither refreshes a list nor messages
     * handlerAll.
     */
    public static void setPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // mPosition is set only in tap listeners, which have already read animList, so a value
        // other than -1 means animList exists.
        if (mPosition != -1) {
            animList.get(mPosition).put("loading", "0");
            animList.get(mPosition).put("play", "0");
            mPosition = -1;
        }

    }

    class ViewHolder {
        private TextView advice_time_tv;
        private TextView advice_name_item_tv;
        private RoundedImageView advice_head_item_iv;
        private LinearLayout sound_ll;
        private TextView sound_tv;
        private TextView tail_item_tv;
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
}
