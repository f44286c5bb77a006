/*
 * Shows recommended talks for one talk id and opens ReadDetail for the tapped entry. The
 * constructor inflates the layout and finds the list, and initView must then be called with the
 * talk id. It posts the id to the recommend endpoint and installs the click listener. When the
 * first object of the response has code "200", its msg field is parsed into msgList, which both
 * the adapter and the click handler index by row position.
 */
package activity.read1.view;

import activity.read1.Adapter.RecommendAdapter;
import activity.read1.ReadDetail;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.Map;

/**
 * 推荐列表
 * 
 */
public class ReadRecommendView extends RelativeLayout {

	private Context context;
	private ScrollViewListview recommend_lv;

	private RecommendAdapter adapter;

	private View mView;
	private String talk_id;
	private ArrayList<Map<String, String>> msgList;

	public ReadRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = LayoutInflater.from(context).inflate(R.layout.read_recommend_view, this);
		this.context = context;
		init();
	}

	/**
	 * The talk id is stored before reqData runs because the request parameters are built from the
	 * field.
	 */
	public void initView(String talk_id) {
		this.talk_id = talk_id;
		reqData();
		setListClick();
	}

	private void setListClick() {
		recommend_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ReadDetail.class);
				// The row position indexes msgList, the same list given to the adapter, so the
				// position maps to the shown entry; the extra "read" is always "list".
				String talk_id = msgList.get(position).get("talk_id");
				intent.putExtra("talk_id", talk_id);
				intent.putExtra("read", "list");
				context.startActivity(intent);
			}
		});
	}

	private void reqData() {
		String params = "talk_id=" + talk_id;
		ReqInternet.doPost("https://api.example/nce4talk/recommend", params, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A non-success flag, an empty parse or a code other than "200" leaves the list as
				// it was.
				if (flag > 1) {
					ArrayList<Map<String, String>> mapList = StringManager.getListMapByJson(returnObj);
					if (mapList.isEmpty()) return;
					Map<String, String> map = mapList.get(0);
					String code = map.get("code"); // 返回码
					if ("200".equals(code)) {
						msgList = StringManager.getListMapByJson(map.get("msg"));
						// Every successful response builds a new adapter over the new msgList
						// instead of updating the old one.
						adapter = new RecommendAdapter(msgList, context);
						recommend_lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void init() {
		recommend_lv = (ScrollViewListview) mView.findViewById(R.id.recommend_lv);
	}

}
