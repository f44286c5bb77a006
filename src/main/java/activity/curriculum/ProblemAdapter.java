/*
 * Lists the messages of a question thread for ProblemDetailsActivity, one map per row. Rows whose
 * username is "助教" use the answer layout with time and content. All other rows use the question
 * layout with avatar, name, time and content, and get a follow-up prefix when ask is "1". Row
 * views are reused through a ViewHolder stored in the view tag. Avatars load asynchronously, with
 * the URL kept as the ImageView tag so a reused row ignores an image meant for an earlier binding.
 */
package activity.curriculum;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;

import java.util.List;
import java.util.Map;

public class ProblemAdapter extends BaseAdapter{
	private List<Map<String, String>> listData;
	private ProblemDetailsActivity context;
	
	public ProblemAdapter(List<Map<String, String>> list,ProblemDetailsActivity context) {
		this.listData = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return listData.size();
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
		ViewHolder viewHolder=null;
		// A new row is inflated only when there is no recycled view. Its looked-up children are
		// kept in the tag so later binds skip findViewById.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_problem, null);
			viewHolder.rl_question = (RelativeLayout)convertView.findViewById(R.id.rl_question);
			viewHolder.img_head = (ImageView)convertView.findViewById(R.id.img_head);
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time1 = (TextView)convertView.findViewById(R.id.tv_time1);
			viewHolder.tv_probiem = (TextView)convertView.findViewById(R.id.tv_probiem);
			
			viewHolder.rl_answer = (RelativeLayout)convertView.findViewById(R.id.rl_answer);
			viewHolder.tv_time2 = (TextView)convertView.findViewById(R.id.tv_time2);
			viewHolder.tv_answer = (TextView)convertView.findViewById(R.id.tv_answer);
			viewHolder.questions = (Button)convertView.findViewById(R.id.questions);
			
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = listData.get(position);
		String created = map.get("created");//时间
		String content = map.get("content");//问题/回答
		// This is an exact match on the username text. Both branches set the visibility of both
		// layouts because a recycled row may still show the other one.
		if("助教".equals(map.get("username"))){
			viewHolder.rl_answer.setVisibility(View.VISIBLE);
			viewHolder.rl_question.setVisibility(View.GONE);
			viewHolder.tv_time2.setText(created);
			viewHolder.tv_answer.setText(content);
		}else{
			// A row with ask "1", such as content "why?", displays "[追问]why?". A missing or other
			// ask value leaves the content unchanged.
			if(map.containsKey("ask")){//追问添加前缀
				if("1".equals(map.get("ask"))){
					content = "[追问]"+content;
				}
			}
			viewHolder.rl_answer.setVisibility(View.GONE);
			viewHolder.rl_question.setVisibility(View.VISIBLE);
			// The avatar loads asynchronously. Until the callback arrives, and after a failed
			// load, the ImageView shows no avatar.
			setGalleryView(null, viewHolder.img_head,map.get("avatar"));//头像
			viewHolder.tv_name.setText(map.get("username"));//姓名
			viewHolder.tv_time1.setText(created);
			viewHolder.tv_probiem.setText(content);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		RelativeLayout rl_question ;
		RelativeLayout rl_answer ;
		ImageView img_head ;
		TextView tv_name ;
		TextView tv_time1 ;
		TextView tv_probiem ;
		TextView tv_time2 ;
		TextView tv_answer ;
		Button questions  ;
	}
	
	
	
	
	private void setGalleryView(View view, final ImageView iv,
			final String imgUrl) {
		// Clearing the image first stops a recycled row from showing the previous row's avatar
		// while the new one loads.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageDrawable(null);
		iv.setTag(imgUrl);
		ReqInternet.loadImageFromUrl(imgUrl, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					// This compares references: it holds only while the tag is still the same
					// String object this call stored. After a rebind with any other String, even
					// one with the same text, the late bitmap is dropped.
					if (returnObj != null && iv.getTag() == imgUrl)
						iv.setImageBitmap((Bitmap) returnObj);
				}
			}
		}, "temp");
	}
}
