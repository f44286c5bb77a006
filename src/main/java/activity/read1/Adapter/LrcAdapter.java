/*
 * Turns a list of lyric line maps into rows, each showing a Chinese and an English line, and
 * colours one row as the current line. Callers set the public lrcTime field and then refresh the
 * list. getView compares each row's position against that field, so a bind with lrcTime at -1
 * paints every row in the normal colours.
 */
package activity.read1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

public class LrcAdapter extends BaseAdapter {
    /**
     * 将歌词整个LINE铺开，变成一个一个item，每个item都是中文+英文 歌词
     * 按理说item自己这部分，都算item自己的内容，按照item单独处理即可
     */

    public int lrcTime = -1;

    private Context context;
    private List<Map<String, String>> list;

    public LrcAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        // Both branches give list.size(), so the row count is simply the list length.
        return list.size() != 0 ? (list.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 被选中的item变色
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates the row layout only when no recycled view is given, and caches the two
        // TextViews in the tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_read_lrc_adapter, null);

            viewHolder.cn_tv = (TextView) convertView.findViewById(R.id.cn_tv);
            viewHolder.eg_tv = (TextView) convertView.findViewById(R.id.eg_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //---- 数据本身
        viewHolder.cn_tv.setText(list.get(position).get("lrcCn").toString());
        // Each map must carry both the "lrcCn" and "lrcEg" keys, because a missing key gives null
        // and the toString() call on it throws.
        viewHolder.eg_tv.setText(list.get(position).get("lrcEg").toString());

        //---- 用以碰到某个时间进行变色处理

        if (lrcTime != -1) {
            if (position == lrcTime - 1) {
                viewHolder.cn_tv.setTextColor(context.getResources().getColor(R.color.app_common_titlebar));
                viewHolder.eg_tv.setTextColor(context.getResources().getColor(R.color.app_common_titlebar));
            } else {
                viewHolder.eg_tv.setTextColor(context.getResources().getColor(R.color.teacher_note_eg));
                viewHolder.cn_tv.setTextColor(context.getResources().getColor(R.color.teacher_note_cn));
            }
        } else {
            viewHolder.eg_tv.setTextColor(context.getResources().getColor(R.color.teacher_note_eg));
            viewHolder.cn_tv.setTextColor(context.getResources().getColor(R.color.teacher_note_cn));
        }

        return convertView;
    }

    class ViewHolder {
        TextView cn_tv;
        TextView eg_tv;
    }
}
