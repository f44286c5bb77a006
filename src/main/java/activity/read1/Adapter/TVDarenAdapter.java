/*
 * Binds video rows from string maps to a cover image, album title, title, teacher avatar and name,
 * day, play count and comment count. A tap on a row opens MorningReadForVideoPlay with that row's
 * "cast_id". Rows are recycled through a static ViewHolder kept in each view's tag, and both
 * images are set through Tools.setViewImageWithTag.
 */
package activity.read1.Adapter;

import activity.read1.MorningReadForVideoPlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

public class TVDarenAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as given; getCount and getItem read it directly, so it must not be null.
     */
    private List<Map<String, String>> data;

    public TVDarenAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's map, and getItemId uses the position itself as the id.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // View.inflate with a null root returns the inflated layout itself, without attaching
            // it to the list.
            convertView = View.inflate(context, R.layout.tvdarenadapter_view,null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.auth = (TextView) convertView.findViewById(R.id.auth);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.teacher_icon = (RoundedImageView) convertView.findViewById(R.id.teacher_icon);
            viewHolder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.playnum = (TextView) convertView.findViewById(R.id.playnum);
            viewHolder.peoplenum = (TextView) convertView.findViewById(R.id.peoplenum);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below can capture this row's map.
        final Map<String, String> map = data.get(position);
        Tools.setViewImageWithTag(viewHolder.iv,map.get("image"));
        viewHolder.auth.setText(map.get("album_title"));
        viewHolder.title.setText(map.get("title"));
        Tools.setViewImageWithTag(viewHolder.teacher_icon,map.get("teacher_avatar"));
        viewHolder.teacher_name.setText(map.get("teacher_name"));
        viewHolder.time.setText(map.get("day"));
        viewHolder.playnum.setText(map.get("play_count"));
        viewHolder.peoplenum.setText(map.get("comment_count"));

        // Replaced on every bind, so a recycled view always opens the row it now shows and never
        // its previous one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MorningReadForVideoPlay.class);
                // Passes the row's "cast_id" as a string extra of the same name.
                intent.putExtra("cast_id",map.get("cast_id"));
                context.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * Static, so it holds no reference to the adapter; it keeps the row's views once they are
     * looked up.
     */
    private static class ViewHolder{
        private ImageView iv;
        private TextView auth;
        private TextView title;
        private RoundedImageView teacher_icon;
        private TextView teacher_name;
        private TextView time;
        private TextView playnum;
        private TextView peoplenum;
    }

    /**
     * 设置用户头像
     * @param v ImageView
     * @param value 接口传来的url
     */
    private void setViewImage(ImageView v,String value) {
        if (value.indexOf("http") == 0) {
            if(v.getTag()==null || !(v.getTag().equals(value))){
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(value);
                ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
            }
        }
    }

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
