/*
 * Lists the signed-in user's own morning-reading records in a pull-to-refresh list, or shows an
 * empty-state panel whose button opens morningRead and closes this screen. Paging follows the same
 * pattern as the category screen: one listener loads the next page and the other restarts from
 * page 1, and getInfo posts auth and p. The adapter is tied to the activity's lifecycle: setPause
 * runs in onStop, and setDestroy runs in onDestroy and on every restart. parseInfo appends each
 * record with "playQuan" and "play" reset to "0".
 */
package activity.read;

import activity.read.adapter.MyMorningReadAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMorningRead extends AllActivity{

	private DownRefreshList list_my_read;
	private MyMorningReadAdapter adapter;
	private List<Map<String,String>> data;
	private int currentPageTabNew=0;
	private boolean isLoadOver;
	private int everyPageTabNew = 0;
	private LinearLayout nodata_ll;
	private Button go_morningread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的晨读",2,0,R.layout.view_bar_title,R.layout.activity_read_mymoringread);
		initView();
		init();
		getInfo(false);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		adapter.setPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.setDestroy();
	}
	
	private void initView() {
		list_my_read = (DownRefreshList)findViewById(R.id.list_my_read);
		
		nodata_ll = (LinearLayout)findViewById(R.id.nodata_ll);
		// The list and the empty panel both start hidden, and the first response decides which one
		// is shown.
		list_my_read.setVisibility(View.GONE);
		nodata_ll.setVisibility(View.GONE);
		go_morningread = (Button)findViewById(R.id.go_morningread);
		data = new ArrayList<Map<String,String>>(); 
		adapter = new MyMorningReadAdapter(this, data);
		go_morningread.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMorningRead.this,morningRead.class);
				MyMorningRead.this.startActivity(intent);
				// finish removes this screen, so pressing back from morningRead does not come back
				// here.
				MyMorningRead.this.finish();
			}
		});
	}

	private void init() {
		if(!isLoadOver){
			loadManager.setLoading(list_my_read, adapter, true, new View.OnClickListener() {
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
			// A restart clears the adapter's adv collection and makes the same setDestroy call
			// that onDestroy makes, before any rows are reloaded.
			adapter.adv.clear();
			adapter.setDestroy();
		}else{
			currentPageTabNew++;
		}
		final String parm = "auth="+LoginManager.userInfo.get("auth_code")+"&p="+currentPageTabNew;
		
		loadManager.changeMoreBtn("我的晨读",2,-1,-1,currentPageTabNew);
		
		ReqInternet.doPost("https://api.sample-host.example/nce4talk/my1",parm, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if(flag>1){
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj.toString());
					if(listMapByJson.size()>0){
						Map<String, String> map = listMapByJson.get(0);
						if(map.get("code").equals("200")){
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							// The empty panel appears only when the response is empty and no rows
							// are held. An empty later page takes the else branch instead, where
							// parseInfo adds nothing and returns 0.
							if(msgList.size()==0&&data.size()==0){
								nodata_ll.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								list_my_read.setVisibility(View.GONE);
							}else{
								if(isForward){
									data.clear();
								}
								int loadCount = parseInfo(msgList);
								adapter.notifyDataSetChanged();
								if(everyPageTabNew==0){
									everyPageTabNew = loadCount;
								}
								currentPageTabNew = loadManager.changeMoreBtn("晨读",flag,everyPageTabNew, loadCount,currentPageTabNew);
								list_my_read.setVisibility(View.VISIBLE);
								nodata_ll.setVisibility(View.GONE);
								list_my_read.onRefreshComplete();
								progressBar.setVisibility(View.GONE);
							}
						}else{
							Toast.makeText(MyMorningRead.this,map.get("msg"),Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
							// On a server error the list stays visible with whatever rows it
							// already had, and the empty panel is hidden.
							list_my_read.setVisibility(View.VISIBLE);
							nodata_ll.setVisibility(View.GONE);
							list_my_read.onRefreshComplete();
						}
					}

				}else{
					Toast.makeText(MyMorningRead.this,returnObj.toString(),Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
					list_my_read.setVisibility(View.VISIBLE);
					nodata_ll.setVisibility(View.GONE);
				}
			}

		});

	}

	/**
	 * Appends every record in its received order and returns how many were added, which becomes
	 * the page size after the first load.
	 */
	private int parseInfo(ArrayList<Map<String, String>> msgList) {
		int count = 0;
		for (int i = 0; i < msgList.size(); i++) {
			count++;
			Map<String,String> map = msgList.get(i);
			map.put("playQuan", "0");
			map.put("play", "0");
			data.add(map);
		}
		return count;
	}
}
