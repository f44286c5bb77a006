/*
 * Renders a list of string maps in two row styles: a map with an "img" key becomes a header with a
 * banner, title, intro and teacher name and avatar, and any other map becomes an entry row with a
 * title and play and comment counts. Tapping an entry row opens readDetail with "list", the title
 * and the talk_id. Rows alternate between two background colours by position parity. Images load
 * asynchronously through ReqInternet, and each ImageView's tag holds the URL string it last
 * requested, so a late result for a recycled row is ignored.
 */
package activity.read.adapter;

import activity.read.readDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

public class MorningReadListDetailsAdapter extends BaseAdapter {


    private Context mContext;
    private List<Map<String, String>> mList;

    public MorningReadListDetailsAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        mList = list;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.read_listdetail_item, null);
            hold.img_title = (RelativeLayout) convertView.findViewById(R.id.img_title);
            hold.list_count = (RelativeLayout) convertView.findViewById(R.id.list_count);
            hold.teacher_icon = (RelativeLayout) convertView.findViewById(R.id.teacher_icon);
            hold.item = (RelativeLayout) convertView.findViewById(R.id.item);
            hold.change_background = (RelativeLayout) convertView.findViewById(R.id.change_background);

            hold.img_bg = (ImageView) convertView.findViewById(R.id.img_bg);
            hold.title = (TextView) convertView.findViewById(R.id.title);
            hold.title_info = (TextView) convertView.findViewById(R.id.title_info);
            hold.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            hold.item_title = (TextView) convertView.findViewById(R.id.item_title);
            hold.time = (TextView) convertView.findViewById(R.id.time);
            hold.play_count = (TextView) convertView.findViewById(R.id.play_count);
            hold.reply_count = (TextView) convertView.findViewById(R.id.reply_count);
            hold.ico_teacher = (RoundedImageView) convertView.findViewById(R.id.ico_teacher);

            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        Map<String, String> map = mList.get(position);

        // Even positions get white and odd positions get change_bg; for example position 3 gives 3
        // % 2 = 1, so change_bg.
        if (position % 2 == 0) {
            hold.change_background.setBackgroundColor(mContext.getResources().getColor(R.color.white_ffffff));
        } else {
            hold.change_background.setBackgroundColor(mContext.getResources().getColor(R.color.change_bg));
        }

        // Both branches set all three sections' visibility, so a recycled row never keeps parts of
        // the other style.
        if (map.containsKey("img")) {
            hold.img_title.setVisibility(View.VISIBLE);
            hold.list_count.setVisibility(View.GONE);
            hold.teacher_icon.setVisibility(View.VISIBLE);

            // The banner keeps whatever bitmap the recycled view had until the new download
            // arrives.
            setImageView(hold.img_bg, hold.img_bg, map.get("img"));

            hold.title.setText(map.get("title"));
            hold.title_info.setText(map.get("intro"));

            hold.teacher_name.setText(map.get("teacher_name"));
            setImageView(hold.ico_teacher, hold.ico_teacher, map.get("avatar"));

        } else {
            hold.img_title.setVisibility(View.GONE);
            hold.list_count.setVisibility(View.VISIBLE);
            hold.teacher_icon.setVisibility(View.GONE);

            hold.item_title.setText(map.get("title"));
            hold.time.setText("123");
            hold.play_count.setText(map.get("play_count") + "播放");
            hold.reply_count.setText(map.get("comment_count") + "回复");

            // Copied into final locals so the anonymous listener captures this row's values; the
            // listener is replaced on every bind, so a recycled entry row opens the item it now
            // shows. A header row leaves its earlier listener in place, but list_count is hidden
            // there.
            final String title = map.get("title");
            final String talk_id = map.get("talk_id");
            hold.list_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, readDetail.class);
                    intent.putExtra("read", "list");
                    intent.putExtra("title", title);
                    intent.putExtra("talk_id", talk_id);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Sets the URL as the view's tag, then requests the image; the callback applies the bitmap
     * only if the tag is still that exact string. The teacher avatar first gets the logo_36
     * placeholder, so an old face never shows while the new one loads.
     */
    private void setImageView(final View view, final ImageView iv, final String imgUrl) {
        if (iv.getId() == R.id.ico_teacher) {
            iv.setImageResource(R.drawable.logo_36);
        }
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setTag(imgUrl);
        ReqInternet.loadImageFromUrl(imgUrl, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // A flag above 1 is treated as a successful load. The tag check uses ==, so only
                // the same String object passes: once a rebind sets another string, even one with
                // equal text, the older download is dropped.
                if (flag > 1 && returnObj != null && iv.getTag() == imgUrl) {
                    iv.setImageBitmap((Bitmap) returnObj);
                }
            }
        }, "temp");
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHold {
        RelativeLayout img_title;
        RelativeLayout list_count;
        RelativeLayout teacher_icon;
        RelativeLayout item;
        RelativeLayout change_background;

        ImageView img_bg;

        TextView title;
        TextView title_info;

        TextView teacher_name;

        TextView item_title;
        TextView time;
        TextView play_count;
        TextView reply_count;

        RoundedImageView ico_teacher;

    }
}
