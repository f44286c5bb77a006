/*
 * Binds total-ranking entries, each a map with "order", "snumber", "username", "count" and
 * "avatar", to rows inflated from read_rank_adapter. Orders 1, 2 and 3 swap the rank number for a
 * dedicated drawable, and larger orders show the number as text. Avatars load asynchronously when
 * the value starts with "http". The ImageView's tag holds the last requested value, and the load
 * callback applies a bitmap only when its URL still equals that tag, so recycled rows never get
 * another user's picture.
 */
package activity.read.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

public class ReadRankTotalAdapter extends BaseAdapter {
    /**
     * list : 数据
     * mAct：Activity
     */
    private List<Map<String, String>> list;
    /**
     * Serves as the Context for inflating rows and loading drawables.
     */
    private AllActivity mAct;

    public ReadRankTotalAdapter(List<Map<String, String>> list, AllActivity mAct) {
        this.list = list;
        this.mAct = mAct;
    }

    @Override
    public int getCount() {
        // Both branches yield size(); a null list throws here.
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null, and getItemId returns 0, at every position, so callers must index list
        // directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its children cached only when no recycled view is supplied.
        if (null == view) {
            view = LayoutInflater.from(mAct).inflate(R.layout.read_rank_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_head_adapter = (RoundedImageView) view.findViewById(R.id.iv_head_adapter);
            viewHolder.tv_rank_adapter = ((TextView) view.findViewById(R.id.tv_rank_adapter));
            viewHolder.tv_time_chart = ((TextView) view.findViewById(R.id.tv_time_adapter));
            viewHolder.tv_user_id_adapter = (TextView) view.findViewById(R.id.tv_user_id_adapter);
            viewHolder.tv_username_adapter = (TextView) view.findViewById(R.id.tv_username_adapter);
            viewHolder.iv_icon_adapter = (ImageView) view.findViewById(R.id.iv_icon_adapter);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, String> map = list.get(i);
        // Logs the list size at info level on every bind.
        Log.i("[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[", list.size() + "");
        viewHolder.tv_rank_adapter.setText(map.get("order"));//排名
        // The number is prefixed with "#".
        viewHolder.tv_user_id_adapter.setText("#" + map.get("snumber"));//Id
        viewHolder.tv_username_adapter.setText(map.get("username"));//用户昵称

        viewHolder.tv_time_chart.setText(map.get("count"));
        setViewImage(viewHolder.iv_head_adapter, map.get("avatar"));
        // "order" must parse as an integer, or parseInt throws. For example "1" shows the rank1
        // drawable in place of the text, and "12" uses the default branch and shows "12".
        switch (Integer.parseInt(map.get("order"))) {
            case 1:
                viewHolder.iv_icon_adapter.setVisibility(View.VISIBLE);
                viewHolder.tv_rank_adapter.setVisibility(View.GONE);
                viewHolder.iv_icon_adapter.setBackgroundDrawable(mAct.getResources().getDrawable(R.drawable.activity_read_rank1));
                break;
            case 2:
                viewHolder.iv_icon_adapter.setVisibility(View.VISIBLE);
                viewHolder.tv_rank_adapter.setVisibility(View.GONE);
                viewHolder.iv_icon_adapter.setBackgroundDrawable(mAct.getResources().getDrawable(R.drawable.activity_read_rank2));
                break;
            case 3:
                viewHolder.iv_icon_adapter.setVisibility(View.VISIBLE);
                viewHolder.tv_rank_adapter.setVisibility(View.GONE);
                viewHolder.iv_icon_adapter.setBackgroundDrawable(mAct.getResources().getDrawable(R.drawable.activity_read_rank3));
                break;
            default:
                // Resets a recycled row that may have shown a top-three drawable back to the plain
                // number.
                viewHolder.iv_icon_adapter.setVisibility(View.GONE);
                viewHolder.tv_rank_adapter.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    /**
     * setViewImage   Imageview加载图片
     *
     * @param v
     * @param value
     */
    private void setViewImage(final ImageView v, String value) {
        // Only values starting with "http" are loaded. Anything else clears the image, and the
        // value becomes the tag so a pending download for an older URL is dropped.
        if (value.indexOf("http") == 0) {
            // A request is sent only when the tag differs from value, so rebinding the same avatar
            // neither refetches nor clears the bitmap; value must be non-null, because indexOf is
            // called on it.
            if (v.getTag() == null || !v.getTag().equals(value)) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        } else {
            v.setImageDrawable(null);
            v.setTag(value);
        }
    }

    /**
     * getCallback  响应ImageView
     *
     * @return
     */
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
        // Returns a callback tied to one ImageView that sets the bitmap only when the load
        // succeeded (flag above 1) and the URL it reports still equals the view's tag.
        return new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ImageView iv = null;
                    // Uses equals, so a tag with the same text as the URL matches; the tag is
                    // always set before a load starts, so it is not null here.
                    if (v.getTag().equals(url)) {
                        iv = v;
                    }
                    if (iv != null && returnObj != null) {
                        v.setImageBitmap((Bitmap) returnObj);
                    }
                }
            }
        };
    }

    /**
     * 内部类优化adapter
     */
    class ViewHolder {
        /**
         * Holds the row's child views, looked up once when the row is inflated.
         */
        private RoundedImageView iv_head_adapter;//头像
        private TextView tv_rank_adapter;//排名
        private TextView tv_user_id_adapter;//Id
        private TextView tv_username_adapter;//用户名称
        private TextView tv_time_chart;//听书的时间
        private ImageView iv_icon_adapter;
    }
}
