/*
 * Binds one list of maps to rows of two shapes: a header card, chosen when a map holds an "intro"
 * key, and lesson rows that open the ReadDetailTwo screen on tap. Each row layout contains both
 * shapes and getView hides the one it does not need, so recycled views can switch between them.
 * Images are fetched through ReqInternet. Each ImageView's tag holds the URL it last requested, so
 * a late callback for an older URL is ignored.
 */
package activity.read1.Adapter;

import activity.read1.ReadDetailTwo;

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

public class MorningReadTabViewPagerItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> mList;

    public MorningReadTabViewPagerItemAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Returns zero for a null or empty list, while getView reads the list directly.
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null instead of throwing. Negative positions still reach
        // List.get.
        return mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHold viewHold;
        // All thirteen views are looked up once per inflated row and kept in the ViewHold tag for
        // reuse.
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.read_viewpage_item, null);
            viewHold.img_title = convertView.findViewById(R.id.img_title);
            viewHold.list_count = convertView.findViewById(R.id.list_count);
            viewHold.img_bg = convertView.findViewById(R.id.img_bg);
            viewHold.title = convertView.findViewById(R.id.title);
            viewHold.title_info = convertView.findViewById(R.id.title_info);
            viewHold.teacher_name = convertView.findViewById(R.id.teacher_name);
            viewHold.item_title = convertView.findViewById(R.id.item_title);
            viewHold.time = convertView.findViewById(R.id.time);
            viewHold.play_count = convertView.findViewById(R.id.play_count);
            viewHold.reply_count = convertView.findViewById(R.id.reply_count);
            viewHold.iv = convertView.findViewById(R.id.iv);
            viewHold.all_title = convertView.findViewById(R.id.all_title);
            viewHold.teacher_icon = convertView.findViewById(R.id.teacher_icon);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        Map<String, String> map = mList.get(position);
        // The presence of the "intro" key alone picks the header shape, and its value is then
        // shown under the title.
        if (map.containsKey("intro")) {
            //顶部信息
            viewHold.img_title.setVisibility(View.VISIBLE);
            viewHold.list_count.setVisibility(View.GONE);
            setImageView(viewHold.img_bg, viewHold.img_bg, map.get("image"));
            viewHold.title.setText(map.get("title"));
            viewHold.title_info.setText(map.get("intro"));
        } else {
            //列表
            viewHold.img_title.setVisibility(View.GONE);
            viewHold.list_count.setVisibility(View.VISIBLE);
            viewHold.item_title.setText(map.get("title"));
            viewHold.time.setText(map.get("day"));
            viewHold.play_count.setText(map.get("play_count"));
            viewHold.reply_count.setText(map.get("comment_count"));
            viewHold.teacher_name.setText(map.get("teacher_name"));
            viewHold.all_title.setText(map.get("allTitle"));
            setImageView(viewHold.iv, viewHold.iv, map.get("image"));
            setImageView(viewHold.teacher_icon, viewHold.teacher_icon, map.get("teacher_avatar"));
            // The title and id are copied into finals so the click listener keeps this row's
            // values. The listener is replaced on every list-row bind, so a recycled row opens the
            // item it now shows.
            final String title = map.get("title");
            final String talk_id = map.get("talk_id");
            viewHold.list_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ReadDetailTwo.class);
                    // The detail screen receives three string extras: "read" fixed to "list", plus
                    // this row's title and talk_id.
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
     * 给定信息，获取网络图片，并设置到View中
     */
    private void setImageView(final View view, final ImageView iv, String imgUrl) {
        // A view with id ico_teacher first shows the logo_36 drawable while its image downloads.
        if (iv.getId() == R.id.ico_teacher) {
            iv.setImageResource(R.drawable.logo_36);
        }
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The URL is stored in the tag before loading so the callback can tell whether the view
        // has since been rebound to another image.
        iv.setTag(imgUrl);
        // A request is made on every bind, with no check against the previous tag, and "temp" is
        // passed as the third argument.
        ReqInternet.loadImageFromUrl(imgUrl, getCallback(iv), "temp");
    }

    /**
     * Wraps the view in a callback that applies the bitmap only when flag is above 1, the result
     * is non-null and the view's tag still equals the loaded URL. For example, if a row is rebound
     * from URL A to URL B before A finishes, the tag reads B and A's bitmap is dropped.
     */
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        return new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView img = null;
                    if (v.getTag().equals(url)) img = v;
                    if (img != null && returnObj != null) {
                        v.setImageBitmap((Bitmap) returnObj);
                    }
                }
            }
        };
    }

    /**
     * Holds the views of both row shapes, since one layout carries the header and the list entry
     * together.
     */
    private static class ViewHold {
        RelativeLayout img_title;
        RelativeLayout list_count;
        ImageView img_bg;
        TextView title;
        TextView title_info;
        TextView teacher_name;
        TextView item_title;
        TextView time;
        TextView play_count;
        TextView reply_count;
        ImageView iv;
        TextView all_title;
        RoundedImageView teacher_icon;
    }
}
