/*
 * Shows one morning-reading category, chosen by the cate_id and title extras, as a pull-to-refresh
 * list: on page 1 the first row is built from the category's title, intro, image and teacher
 * fields, and the category's entries follow. init gives loadManager two listeners, one that asks
 * getInfo for the next page and one that restarts from page 1. getInfo posts cate_id and the page
 * number, and on code "200" it clears the rows for a restart and appends the response through
 * parseInfo. The page counter and page size are shared between getInfo and its callback.
 */
package activity.read;

import activity.read.adapter.MorningReadListDetailsAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MorningReadListDetails extends AllActivity{

	private DownRefreshList list;
	private List<Map<String, String>> data;
	private MorningReadListDetailsAdapter adapter;
	private boolean isLoadOver=false;
	String cate_id;
	private int currentPageTabNew=0;
	private int everyPageTabNew = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String title="";
		if(bundle!=null){
			title = bundle.getString("title");
			cate_id = bundle.getString("cate_id");
		}
		// initActivity runs after the extras are read because it needs the title.
		initActivity(title,2,0,R.layout.view_bar_title,R.layout.activity_read_list_details);
		
		initView();
		init();
		getInfo(false);
	}
	
	private void initView() {
		list=(DownRefreshList)findViewById(R.id.list_read);
		data = new ArrayList<Map<String,String>>();
		adapter= new MorningReadListDetailsAdapter(this, data);
	}

	private void init() {
		// isLoadOver makes sure the listeners are registered with loadManager only once.
		if(!isLoadOver){
			loadManager.setLoading(list, adapter, false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInfo(false);
				}
				}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInfo(true);
				}
			});
			isLoadOver=true;
			
		}
	}
	public void getInfo(final boolean  isForward){
		if (isForward) {
			currentPageTabNew=1;
		}else{
			currentPageTabNew++;
		}
		// Unlike the reward screen, this request does carry the page number.
		String parm = "cate_id="+ cate_id+"&page="+currentPageTabNew;
		
		loadManager.changeMoreBtn("晨读",2,-1,-1,currentPageTabNew);
		
		ReqInternet.doPost("https://api.sample-host.example/nce4talk/catelist",parm, new ReqInternet.InternetCallback() {		
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if(flag>1){
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj.toString());
					if(listMapByJson.size()>0){
						Map<String, String> map = listMapByJson.get(0);
						// Here code is compared as text, and "msg" holds a JSON array that is
						// parsed again.
						if(map.get("code").equals("200")){
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							if(msgList.size()!=0){
								// Rows are cleared only after a successful response, so a failed
								// refresh leaves the old rows on screen.
								if(isForward){
									data.clear();
								}
								int loadCount = parseInfo(msgList, isForward ,currentPageTabNew);
								adapter.notifyDataSetChanged();
								if(everyPageTabNew==0){
									everyPageTabNew = loadCount;
								}
								currentPageTabNew = loadManager.changeMoreBtn("晨读",flag,everyPageTabNew, loadCount,currentPageTabNew);
								list.onRefreshComplete();
								progressBar.setVisibility(View.GONE);
								}else{
									// An empty page reports a count of zero to changeMoreBtn and
									// leaves data untouched.
									currentPageTabNew = loadManager.changeMoreBtn("晨读",flag,everyPageTabNew, 0,currentPageTabNew);
									list.onRefreshComplete();
									progressBar.setVisibility(View.GONE);
								}
						}else{
							Toast.makeText(MorningReadListDetails.this,map.get("msg"),Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
							list.onRefreshComplete();
						}
					}


				}else{
					Toast.makeText(MorningReadListDetails.this,returnObj.toString(),Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Reads only the first object. It adds a header row built from that object's fields when the
	 * page is 1, then appends the entries from its nested "list" JSON. The count returned leaves
	 * out the header: page 1 with 10 entries adds 11 rows and returns 10.
	 */
	private int parseInfo(ArrayList<Map<String, String>> msgList, boolean isForward, int currentPageTabNew) {
		int count = 0;
		Map<String,String> map  = msgList.get(0);
		String title = map.get("title");
		String intro = map.get("intro");
		String img = map.get("img");
		String list = map.get("list");
		String teacher_name = map.get("teacher_name");
		String avatar = map.get("avatar");
		Map<String,String> map1 = new HashMap<String,String>();
		map1.put("title", title);
		map1.put("intro", intro);
		map1.put("img", img);
		map1.put("teacher_name", teacher_name);
		map1.put("avatar", avatar);
		// This parameter hides the field of the same name; the caller passes the field's current
		// value.
		if(currentPageTabNew==1){
			data.add(map1);
		}
		ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(list);
		if(listMapByJson.size()!=0){
			count = listMapByJson.size();
			data.addAll(listMapByJson);
		}
		return count;
	}
}
