/*
 * Binds recommendation rows from string maps to a title, category tag, teacher name, comment
 * count, play count and day, and loads the teacher avatar and cover image from their URLs. Rows
 * are recycled through a ViewHolder kept in each view's tag. setViewImage stamps each ImageView's
 * tag with the URL it requested, and the callback from getCallback draws a bitmap only while that
 * stamp still matches, so recycled rows keep the right picture.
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

import java.util.ArrayList;
import java.util.Map;

public class RecommendAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as given, with no copy; the row count and contents follow this list whenever the
     * adapter is redrawn.
     */
    private ArrayList<Map<String,String>> mList;

    public RecommendAdapter(ArrayList<Map<String,String>> mList,Context context){
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // Both branches return mList.size(), so an empty list gives 0 rows.
        return mList.size()==0 ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; getView reads rows straight from mList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_adapter,null);
            viewHolder.recommend_iv = (ImageView) convertView.findViewById(R.id.recommend_iv); //图片
            viewHolder.recommend_title1_tv = (TextView) convertView.findViewById(R.id.recommend_title1_tv);  //标题
            viewHolder.recommend_title2_tv = (TextView) convertView.findViewById(R.id.recommend_title2_tv);  //标签
            viewHolder.recommend_teacher_head_riv = (RoundedImageView) convertView.findViewById(R.id.recommend_teacher_head_riv); //头像
            viewHolder.recommend_teacher_name_tv = (TextView) convertView.findViewById(R.id.recommend_teacher_name_tv);
            viewHolder.recommend_person_tv = (TextView) convertView.findViewById(R.id.recommend_person_tv);
            viewHolder.recommend_play_tv = (TextView) convertView.findViewById(R.id.recommend_play_tv);
            viewHolder.recommend_time_tv = (TextView) convertView.findViewById(R.id.recommend_time_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Missing keys leave the text empty, but "teacher_avatar" and "image" must not be null,
        // since setViewImage calls indexOf on them.
        Map<String,String> map = mList.get(position);
        viewHolder.recommend_title1_tv.setText(map.get("title"));
        viewHolder.recommend_title2_tv.setText(map.get("cate_title"));  //标签
        viewHolder.recommend_teacher_name_tv.setText(map.get("teacher_name"));       //老师姓名
        viewHolder.recommend_person_tv.setText(map.get("comment_count"));                      //评论数
        viewHolder.recommend_play_tv.setText(map.get("play_count"));                        //播放次数
        viewHolder.recommend_time_tv.setText(map.get("day"));                               //发布时间
        //老师头像
        setViewImage(viewHolder.recommend_teacher_head_riv,map.get("teacher_avatar"));

        //图片
        setViewImage(viewHolder.recommend_iv,map.get("image"));

        return convertView;
    }
    class ViewHolder{
        private ImageView recommend_iv;
        private TextView recommend_title1_tv;
        private TextView recommend_title2_tv;
        private RoundedImageView recommend_teacher_head_riv;
        private TextView recommend_teacher_name_tv;
        private TextView recommend_person_tv;
        private TextView recommend_play_tv;
        private TextView recommend_time_tv;
    }
    /**
     * Loads only values starting with "http"; if the tag already equals the URL, the request is
     * skipped. The tag is set before the request so the callback can compare against it.
     */
    private void setViewImage(ImageView v, String value) {
        if (value.indexOf("http") == 0) {
            if(v.getTag()==null || !(v.getTag().equals(value))){
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        }
    }

    /**
     * A code above 1 means the load worked; the bitmap is set only when the view's tag still
     * equals the URL, so a slow reply is dropped once the view is bound to a different row.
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
}
