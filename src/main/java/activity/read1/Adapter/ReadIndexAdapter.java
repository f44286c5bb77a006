/*
 * Binds lesson index maps to rows showing a category, title, teacher, date, play and comment
 * counts, a cover image and a teacher avatar. Images load through ReqInternet. Each ImageView's
 * tag records the value last bound, so a repeated value is not fetched again and a late callback
 * for a replaced URL is dropped.
 */
package activity.read1.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

public class ReadIndexAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> list;

    public ReadIndexAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Both branches give list.size(), so the row count is the list length.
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
        ViewHolder viewHolder;
        // Inflates and caches eight views once per row, and recycled rows take them back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.read_index_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.index_adapter_iv = (ImageView) convertView.findViewById(R.id.index_adapter_iv);
            viewHolder.index_adapter_title1 = (TextView) convertView.findViewById(R.id.index_adapter_title1);
            viewHolder.index_adapter_title2 = (TextView) convertView.findViewById(R.id.index_adapter_title2);
            viewHolder.read_index_teacher_tv = (TextView) convertView.findViewById(R.id.read_index_teacher_tv);
            viewHolder.read_index_head_iv = (RoundedImageView) convertView.findViewById(R.id.read_index_head_iv);
            viewHolder.index_adapter_date_tv = (TextView) convertView.findViewById(R.id.index_adapter_date_tv);
            viewHolder.index_adapter_play_tv = (TextView) convertView.findViewById(R.id.index_adapter_play_tv);
            viewHolder.index_adapter_person_tv = (TextView) convertView.findViewById(R.id.index_adapter_person_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing key yields null, which TextView.setText shows as empty text.
        Map<String, String> map = list.get(position);

        viewHolder.index_adapter_title1.setText(map.get("cate_name"));
        viewHolder.index_adapter_title2.setText(map.get("title"));
        viewHolder.read_index_teacher_tv.setText(map.get("teacher_name"));
        viewHolder.index_adapter_date_tv.setText(map.get("day"));
        viewHolder.index_adapter_play_tv.setText(map.get("play_count"));
        viewHolder.index_adapter_person_tv.setText(map.get("comment_count"));

        // Avatar and cover both go through setViewImage, which calls indexOf on the value
        // directly, so both keys must be present.
        setViewImage(viewHolder.read_index_head_iv, map.get("teacher_avatar"));
        setViewImage(viewHolder.index_adapter_iv, map.get("image"));
        return convertView;
    }

    private void setViewImage(final ImageView v, String value) {
        // Only values starting with "http" load. Anything else clears the recycled view's old
        // bitmap.
        if (value.indexOf("http") == 0) {
            // Skips the request when the tag already equals the URL, so rebinding a row with an
            // unchanged image does not download it again.
            if (v.getTag() == null || (!v.getTag().equals(value))) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        } else {
            // A non-http value still becomes the tag, so a late bitmap for the URL this view held
            // before fails the tag comparison and is not shown.
            v.setImageDrawable(null);
            v.setTag(value);
        }
    }

    /**
     * Returns a callback for one view that sets the bitmap only when flag is above 1, the result
     * is non-null and the view's tag still equals the loaded URL.
     */
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        return new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView img = null;
                    // The comparison starts from the tag, which setViewImage always sets before
                    // any request is made.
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
     * Holds the eight row views looked up at inflation.
     */
    class ViewHolder {
        private ImageView index_adapter_iv;
        private TextView index_adapter_title1;
        private TextView index_adapter_title2;
        private TextView read_index_teacher_tv;
        private RoundedImageView read_index_head_iv;
        private TextView index_adapter_date_tv;
        private TextView index_adapter_play_tv;
        private TextView index_adapter_person_tv;

    }
}
