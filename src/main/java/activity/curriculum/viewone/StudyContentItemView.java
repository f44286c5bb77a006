/*
 * A custom LinearLayout that inflates a header and a collapsible list into itself. It sets the
 * header text from a record's "title" and fills the list with the units parsed from that record's
 * "units" JSON string. setData must be called after construction to build the adapter, load the
 * rows and attach the header toggle.
 */
package activity.curriculum.viewone;

import activity.curriculum.adapter.StudyContentItemAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.StringManager;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学科中学习内容
 */
public class StudyContentItemView extends LinearLayout {
	private LinearLayout content_list_ll;
	private RelativeLayout top;
	private ImageView top_iv;
	private TextView top_tv;
	private ImageView top_iv_visible;
	private ScrollViewListview list_content;
	private View view;
	private StudyContentItemAdapter adapter;
	private List<Map<String, String>> dataList;
	private Map<String, String> dataMap;
	private Context context;

	public StudyContentItemView(Context context) {
		this(context, null);
		// Assigned after the chained constructor returns, so the inflation done there uses the
		// parameter instead.
		this.context = context;
	}

	public StudyContentItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StudyContentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		view = View.inflate(context,
				R.layout.activity_curriculum_study_contents_item, this);
		top = (RelativeLayout) view
				.findViewById(R.id.top);
		top_iv = (ImageView) view
				.findViewById(R.id.top_iv);
		top_tv = (TextView) view
				.findViewById(R.id.top_tv);
		top_iv_visible = (ImageView) view
				.findViewById(R.id.top_iv_visible);
		list_content = (ScrollViewListview) view
				.findViewById(R.id.list_content);
		content_list_ll = (LinearLayout) view
				.findViewById(R.id.content_list_ll);
	}
	
	public void setData(Map<String, String> data) {
		dataMap = data;
		
		// Each call builds a new list and adapter, so calling setData again replaces the rows
		// rather than adding to them.
		dataList = new ArrayList<Map<String,String>>();
		adapter = new StudyContentItemAdapter(context, dataList);
		list_content.setAdapter(adapter);
		
		doLoadView();
		
		setListener();
		
	}
	private void setListener() {
		top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the header flips the list between visible and gone; the view's own
				// visibility is the only state kept.
				if(content_list_ll.getVisibility()==View.VISIBLE){
					content_list_ll.setVisibility(View.GONE);
				}else{
					content_list_ll.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void doLoadView() {
		top_tv.setText(dataMap.get("title"));
		String units = dataMap.get("units");
		ArrayList<Map<String, String>> unitsList = StringManager
				.getListMapByJson(units);
		// When no units parse, the list stays empty and no refresh is made.
		if (unitsList.size() > 0) {
			dataList.addAll(unitsList);
			adapter.notifyDataSetChanged();
		}

	}

}
