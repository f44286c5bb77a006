/*
 * Shows one paged list of coin records for a given record type and handles its empty states.
 * onCreate inflates the layout and resets the paging state. init then binds the views, registers
 * the load-more and reload listeners with LoadManager once, and asks for the first page. getInfo
 * posts auth, page and type, unwraps the nested JSON reply, and appends rows through parsInfo
 * before switching between the list, the empty panels and the progress bar. onCreate must run
 * before init, because findview reads view and init uses loadManager.
 */
package activity.my;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.MyGoldDetailListAdapter;
import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 只显示列表，不添加封装
 * 
 */
public class MyGoldRecordQueryListItemClass{
	
	private DownRefreshList list;
	/**
	 * Rows shared with the adapter; getInfo clears them only when a reload reply actually has
	 * rows, and otherwise appends.
	 */
	private List<Map<String, String>> data;
	private MyGoldDetailListAdapter adapter;
	private View	view;
	/**
	 * Makes sure init registers the LoadManager listeners only once per onCreate; onCreate sets it
	 * back to false.
	 */
	public boolean isLoadOver;
	
	private AllActivity mAct;
	private LoadManager loadManager;

	/**
	 * Empty-state panels: ll_nodata is shown for type 0 and ll_nodata2 for type 1, and any other
	 * type shows neither.
	 */
	private LinearLayout ll_nodata;
	private LinearLayout ll_nodata2;

	private LinearLayout myGold;
	// 请求的记录类型
	private int type=0;
	//标记当前请求的页数
	private int currentPageTabNew=0;
	//下拉刷新，单次最大请求数
	private int everyPageTabNew=0;
	
	/**
	 * type is sent as the request's type parameter and also decides which empty panel appears.
	 */
	public MyGoldRecordQueryListItemClass(AllActivity act,int type)
	{
		mAct=act;
		this.type=type;
	}
	
	protected View onCreate(){

		view = View.inflate(mAct, R.layout.activity_my_mygolddetaillist, null);
		loadManager = new LoadManager(mAct);
		
		// Resetting the page to 0 means the first getInfo(false) increments it and asks for page
		// 1.
		currentPageTabNew=0;
		everyPageTabNew=0;
		isLoadOver=false;
		
		return view;
	}
	
	/**
	 * Builds a new data list and adapter on every call, so calling init again drops rows that were
	 * already loaded.
	 */
	private void findview(){
		list = (DownRefreshList) view.findViewById(R.id.list_my_mygold);
		list.setVisibility(View.GONE);
		
		myGold = new LinearLayout(mAct);
		list.addHeaderView(myGold);
		myGold.setVisibility(View.GONE);
		
		ll_nodata = (LinearLayout) view.findViewById(R.id.nodata_ll);
		ll_nodata.setVisibility(View.GONE);
		ll_nodata2 = (LinearLayout) view.findViewById(R.id.nodata_ll2);
		ll_nodata2.setVisibility(View.GONE);
		
		data = new ArrayList<Map<String,String>>();
		adapter = new MyGoldDetailListAdapter(mAct,
										data);
	}
	
	public void init(){
		findview();
		
		if(!isLoadOver)
		{
			// The first listener asks for the next page and the second reloads from page 1.
			loadManager.setLoading(list, adapter, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInfo(false);
				}
			} ,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getInfo(true);
				}
			});
			isLoadOver=true;
		}
		
		getInfo(false);
	}
	
	/**
	 * 获取网络数据
	 */
	private void getInfo(boolean isForward){
		
		// For example, after page 1 has loaded, load-more asks for p=2, while a reload always asks
		// for p=1.
		if(isForward){//如果从新加载更新数据
			currentPageTabNew=1;
		}else{
			currentPageTabNew=currentPageTabNew+1;
		}
		
		String parm = "auth="+LoginManager.userInfo.get("auth_code")
		+"&p="+this.currentPageTabNew+"&type="+this.type;

		//刷新当前按钮
		loadManager.changeMoreBtn("我的金币", 2, -1, -1, this.currentPageTabNew);
		
		ReqInternet.doPost("https://napi.app.example/nce4coin/list", parm, new ReqInternet.InternetCallback() {
			
			@SuppressWarnings("unused")
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				int addItemCount=0;
				
				if(flag>1)
				{
					// The reply is read in three layers: the outer object holds code and msg, msg
					// holds an object with coin and list, and list holds the record rows.
					ArrayList<Map<String,String>> listMapByJson= StringManager.getListMapByJson(returnObj.toString());
					if (listMapByJson.size()>0) {
						Map<String, String> map = listMapByJson.get(0);
						String code = map.get("code");
						if ("200".equals(code)) {
							String msg = map.get("msg");
							ArrayList<Map<String, String>> listMapByJson2 = StringManager.getListMapByJson(msg);
							
							if (listMapByJson2.size()>0) {
								Map<String, String> map1 = listMapByJson2.get(0);
								String coin = map1.get("coin");
								if(currentPageTabNew==1)
								{
								}
								
								String listData = map1.get("list");
								
								ArrayList<Map<String, String>> listMapByJson3 = StringManager.getListMapByJson(listData);
								
								if (listMapByJson3.size()>0) {
									
									// Clearing only once new rows have arrived keeps the old rows
									// on screen when a reload comes back empty.
									if(isForward){
										// 清空集合
										data.clear();
									}
									
									addItemCount= parsInfo(listMapByJson3);
								} else if (data.size()==0) {
									
									// Runs only when this page has no rows and nothing was loaded
									// before, so an empty later page leaves the existing list as
									// it is.
									switch (type) {
									case 0:
										ll_nodata.setVisibility(View.VISIBLE);
										ll_nodata2.setVisibility(View.GONE);
										break;
									case 1:
										ll_nodata.setVisibility(View.GONE);
										ll_nodata2.setVisibility(View.VISIBLE);
										break;
							
									default:
										break;
									}
									
									list.setVisibility(View.GONE);
									mAct.progressBar.setVisibility(View.GONE);
									// Returning here skips changeMoreBtn, onRefreshComplete and
									// notifyDataSetChanged.
									return;
								}
								adapter.notifyDataSetChanged();
								
								//第一次更新，需要把条数赋值给everyPageTabNew
								if(everyPageTabNew==0)
								{
									// The row count of the first non-empty page becomes the
									// expected page size; for example, 20 rows on page 1 gives 20.
									everyPageTabNew=addItemCount;
								}
								
								// Passes the page size together with this page's count; the value
								// returned replaces the current page number.
								currentPageTabNew=loadManager.changeMoreBtn("金币", flag, everyPageTabNew, addItemCount, currentPageTabNew);
								
								list.onRefreshComplete();
								mAct.progressBar.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								ll_nodata.setVisibility(View.GONE);
								ll_nodata2.setVisibility(View.GONE);
							} else {
								//获取不到金币
								list.onRefreshComplete();
								mAct.progressBar.setVisibility(View.GONE);
								// Rows already shown stay visible when msg holds no object; the
								// empty panels appear only if nothing has loaded yet.
								if (data.size()==0) {
									list.setVisibility(View.GONE);
									switch (type) {
									case 0:
										ll_nodata.setVisibility(View.VISIBLE);
										ll_nodata2.setVisibility(View.GONE);
										break;
									case 1:
										ll_nodata.setVisibility(View.GONE);
										ll_nodata2.setVisibility(View.VISIBLE);
										break;
							
									default:
										break;
									}
								}
							}

						}else{
							// A non-200 code shows the server's msg text and keeps the list
							// visible.
							Toast.makeText(mAct, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
							list.onRefreshComplete();
							mAct.progressBar.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							ll_nodata.setVisibility(View.GONE);
							ll_nodata2.setVisibility(View.GONE);
						}
					}
				}else{
					Toast.makeText(mAct, returnObj.toString(), Toast.LENGTH_SHORT).show();
					mAct.progressBar.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
					ll_nodata2.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	/**
	 * 设置我的金币总数量
	 */
	private void parsdata(String gold){
		myGold.removeAllViews();
		View view = LayoutInflater.from(mAct).inflate(R.layout.mygolddetaillist_head, null);
		TextView coin = (TextView) view.findViewById(R.id.coin);
		coin.setText(gold);
		
		myGold.addView(view);
		myGold.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 将数据加入列表
	 * 
	 * @param listData
	 * @return int加载的条数
	 */
	private int parsInfo(ArrayList<Map<String, String>> listData) {
		// Appends each row to data in order and returns how many were added; for example, 3 rows
		// grow data by 3 and return 3.
		int addItemCount=0;
		if (listData.size()>0) {
			for (int i = 0; i < listData.size(); i++) {
				addItemCount++;
				Map<String, String> map = listData.get(i);
				data.add(map);
			}	
		}
		return addItemCount;
	}
}
