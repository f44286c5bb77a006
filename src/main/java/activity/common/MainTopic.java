/*
 * Shows a paged list of discussion topics fetched by a POST request, with pull-to-refresh,
 * load-more and a footer refresh button. getTopData is the one entry point for fetching: a forward
 * load resets the page number to 1 and replaces the list, and a non-forward load advances the page
 * and appends. loadManager and the private handler hide the progress bar and close the refresh
 * state once a response is handled. Tapping a row opens GroupDetailActivity with that row's map.
 */
package activity.common;

import activity.group.GroupDetailActivity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import com.umeng.analytics.MobclickAgent;

import core.adapter.TopicAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTopic extends AllActivity implements AdapterView.OnItemClickListener {

	private DownRefreshList groupListId;
	private TopicAdapter adapter;
	private List<Map<String,Object>> listData;
	private Handler mHandler;
	private LinearLayout viewfootlist_refresh_btn;
	private ImageView viewfootlist_refresh_img;
	private Animation anim;
	
	/**
	 * The page number sent as "p". getTopData sets it to 1 or increments it, and then replaces it
	 * with the value returned by loadManager.changeMoreBtn.
	 */
	private int currentPageTabNew = 0; // new页面中， 当前加载更多已经几次
	/**
	 * The page size, learned from the item count of the first response and kept after that. A
	 * value of 0 means it is not known yet.
	 */
	private int everyPageTabNew = 0; // new中， 每页多少条数据
	/**
	 * Makes load() set up the loading listeners only once. onResume sets it back to false.
	 */
	public boolean loadOver = false; // 第一次进入先加载数据,每个页面点第一次时加载下拉数据
	
	TextView view_common_titlebar_centerId;
	ImageView view_common_titlebar_rightId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the shared Main.allTab map under the key "MainGroup".
		Main.allTab.put("MainGroup", this);
		setContentView(R.layout.activity_common_group);
		initTitle(2, true, "讨论组");
		setCommonStyle();
		initView();
	}
	
	@TargetApi(19) 
    private void setTranslucentStatus(boolean on) {  
        Window win = getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        if (on) {  
            winParams.flags |= bits;  
        } else {  
            winParams.flags &= ~bits;  
        }  
        win.setAttributes(winParams);  
    }  
	
	@Override
	protected void onResume() {
		super.onResume();
		loadOver = false;
		Main.mainActivity = this;
		MobclickAgent.onEvent(this, MobStringId.main_group_id);
	}
	
	private void initView() {
		groupListId = (DownRefreshList) findViewById(R.id.groupListId);
		groupListId.setOnItemClickListener(this);
		listData = new ArrayList<Map<String, Object>>();
		adapter = new TopicAdapter(listData, this);
		viewfootlist_refresh_btn = (LinearLayout)findViewById(R.id.viewfootlist_refresh_btn);
		viewfootlist_refresh_img = (ImageView)findViewById(R.id.viewfootlist_refresh_img);
		anim = AnimationUtils.loadAnimation(this, R.anim.feekback_progress_anim);
		// The footer button checks connectivity first. When online, it spins the icon and reloads
		// page 1. When offline, it shakes the icon and shows a toast.
		viewfootlist_refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Tools.getNetActiveState(MainTopic.this)){
					viewfootlist_refresh_img.startAnimation(anim);
					getTopData(true);
				}else {
					Animation shake = AnimationUtils.loadAnimation(MainTopic.this, R.anim.single_order);
					viewfootlist_refresh_img.startAnimation(shake);
					Toast.makeText(MainTopic.this, "无法连接网络,请检查您的网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Message 2 is sent by the response callback after the adapter updates. It hides the
		// progress bar and ends the pull-refresh state.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch(what) {
				case 2: 
					progressBar.setVisibility(View.GONE);
					groupListId.onRefreshComplete(); // 关闭被刷新
					break;
				}
			}
		};
		getTopData(true);
		load();
	}
	
	private void load() {
		if (!loadOver) {
			progressBar.setVisibility(View.VISIBLE);
			// The first listener loads the next page, and the second one reloads page 1.
			loadManager.setLoading(groupListId, adapter, true, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getTopData(false);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getTopData(true); 	// 刷新触发这里
				}
			});
			loadOver = true;
		}
	}
	
	public void onRefreshClick(View v){
		getTopData(true);
	}
	
	/**
	 * Example: after a refresh, p=1. Two load-more taps send p=2 and then p=3. The response for
	 * p=3 makes the footer refresh button visible.
	 */
	protected void getTopData(final boolean isForward) {
		if (isForward) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew ++;
		}
		
		String param = "p="+currentPageTabNew;
		// Called before the request with placeholder counts of -1. The callback calls it again
		// with the real counts and uses its return value.
		loadManager.changeMoreBtn("讨论组", 2, -1, -1, currentPageTabNew);
		
		//获取讨论组的列表内容
		ReqInternet.doPost("https://api.example/nce4topic/list", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				int loadCount = 0;
				// Only a flag greater than 1 counts as success. Any other flag shows a
				// network-error toast and leaves the list unchanged.
				if(flag>1) {
					// Only a forward load clears the list, so a load-more appends its items after
					// the existing rows.
					if (isForward) { // 首次 或者 刷新 加载, 去除已有的所有数据
						listData.clear();
					}
					List<Map<String, Object>> listMap = JsonUtil.topicList(returnObj,MainTopic.this);
					// The footer refresh button appears from page 3 onward. Both branches stop the
					// spinning icon.
					if (currentPageTabNew>=3) {
						viewfootlist_refresh_btn.setVisibility(View.VISIBLE);
						viewfootlist_refresh_img.clearAnimation();
					}else{			
						viewfootlist_refresh_btn.setVisibility(View.GONE);
						viewfootlist_refresh_img.clearAnimation();
					}
					// Copies only these nine keys into new maps. loadCount counts the items so the
					// page size and changeMoreBtn can use it.
					for(int i=0;i<listMap.size();i++) {
						loadCount ++;
						Map<String, Object> map = new HashMap<String,Object>();
						map.put("id", listMap.get(i).get("id"));
						map.put("user_id", listMap.get(i).get("user_id"));
						map.put("username", listMap.get(i).get("username"));
						map.put("avatar", listMap.get(i).get("avatar"));
						map.put("title", listMap.get(i).get("title"));
						map.put("content", listMap.get(i).get("content"));
						map.put("reply", listMap.get(i).get("reply"));
						map.put("views", listMap.get(i).get("views"));
						map.put("created", listMap.get(i).get("created"));
						listData.add(map);
					}		
					groupListId.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					mHandler.sendEmptyMessage(2);
					if (isForward) {
						// Selects position 1, which matches the offset of one that onItemClick
						// subtracts.
						groupListId.setSelection(1);
					}
					
				}else{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					viewfootlist_refresh_img.clearAnimation();
				}
				
				// The page size is fixed by the first response. A first response with zero items
				// leaves it at 0, so a later response sets it.
				if (everyPageTabNew == 0) {
					everyPageTabNew = loadCount;
				}
				// The returned page number replaces the local counter, so loadManager can correct
				// or roll back the page.
				currentPageTabNew = loadManager.changeMoreBtn("讨论组", flag, everyPageTabNew, loadCount, currentPageTabNew);
				groupListId.onRefreshComplete(); // 关闭被刷新
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent it = new Intent(this,GroupDetailActivity.class);
		Bundle bundle = new Bundle();
		// The list position is one higher than the data index, so subtracting 1 maps a tapped row
		// to its entry in listData.
		it.putExtra("TOPIC_LIST", (Serializable)listData.get(arg2-1));
		it.putExtras(bundle);
		startActivity(it);
		
	}

	@Override
	public void onBackPressed() {
		// Back press does not close this activity directly. It goes through Main.doExit.
		Main.doExit(this, true);
	}
	
}
