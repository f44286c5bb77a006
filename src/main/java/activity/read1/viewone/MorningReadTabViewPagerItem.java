/*
 * One page of a tabbed list. It fetches a paged category list from a server and shows a header
 * entry followed by items in a DownRefreshList. onCreate inflates the layout and resets paging.
 * init binds the list and adapter, registers the LoadManager handlers once, then loads the next
 * page. getInfo(true) clears the data and reloads page 1, and getInfo(false) fetches the page
 * after the current one.
 */
package activity.read1.viewone;

import activity.read1.Adapter.MorningReadTabViewPagerItemAdapter;

import android.view.View;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MorningReadTabViewPagerItem {

	private AllActivity mAct;

	private View view;

	String cate_id;

	private LoadManager loadManager;

	public boolean isLoadOver = false;

	private DownRefreshList list;

	private List<Map<String, String>> data;

	private MorningReadTabViewPagerItemAdapter adapter;

	private int currentPageTabNew = 0;
	/**
	 * Set from the first successful response while it is still 0, then passed to changeMoreBtn as
	 * the expected page size.
	 */
	private int everyPageTabNew = 0;

	public MorningReadTabViewPagerItem(AllActivity act, String category_id) {
		mAct = act;
		this.cate_id =category_id;
	}

	public View onCreate() {

		view = View.inflate(mAct, R.layout.activity_read_list_details, null);
		loadManager = new LoadManager(mAct);
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		isLoadOver = false;
		return view;
	}

	/**
	 * Each call builds a new data list and adapter, so calling init again drops earlier rows.
	 */
	public void initView() {
		list = (DownRefreshList) view.findViewById(R.id.list_read);
		data = new ArrayList<Map<String, String>>();
		adapter = new MorningReadTabViewPagerItemAdapter(mAct, data);
	}

	public void init() {
		initView();
		// Registers the load-more and refresh handlers only once per onCreate, since onCreate
		// resets isLoadOver to false.
		if (!isLoadOver) {
			loadManager.setLoading(list, adapter, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							getInfo(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							getInfo(true);
						}
					});
			isLoadOver = true;
		}
		getInfo(false);
	}

	/**
	 * The page counter moves before the request. If a load-more request fails, the counter is
	 * moved back, so page 2 failing leaves it at 1 and the next try asks for page 2 again.
	 */
	public void getInfo(final boolean isForward) {
		if (isForward) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew++;
		}
		String parm = "cate_id="+cate_id+"&p="
				+ currentPageTabNew;
		loadManager.changeMoreBtn("晨读", 2,-1,-1,currentPageTabNew);
		ReqInternet.doPost("https://napi.reading-app.example/nce4talk/catelist1", parm,new ReqInternet.InternetCallback() {
			
				@Override
				public void loaded(int flag, String url, Object returnObj)
				{
					// A flag above 1 counts as a response. Its first entry holds code and msg, and
					// msg is itself a JSON list.
					if (flag > 1)
					{
						ArrayList<Map<String, String>> listMapByJson = StringManager
								.getListMapByJson(returnObj.toString());
						if (listMapByJson.size() > 0)
						{
							Map<String, String> map = listMapByJson.get(0);
							if (map.get("code").equals("200"))
							{
								String msg = map.get("msg");
								ArrayList<Map<String, String>> msgList = StringManager
										.getListMapByJson(msg);
								if (isForward)
								{
									data.clear();
								}
								int loadCount = parseInfo(msgList, isForward,
										currentPageTabNew);
								adapter.notifyDataSetChanged();
								if (everyPageTabNew == 0)
								{
									everyPageTabNew = loadCount;
								}
								// The page number returned by changeMoreBtn replaces the counter.
								currentPageTabNew = loadManager.changeMoreBtn(
										"晨读", flag, everyPageTabNew,
										loadCount, currentPageTabNew);
								list.onRefreshComplete();
								mAct.progressBar.setVisibility(View.GONE);
								
							}
							else
							{
								Toast.makeText(mAct,map.get("msg"), Toast.LENGTH_SHORT).show();
								mAct.progressBar.setVisibility(View.GONE);
								list.onRefreshComplete();
							}
						}
						else
						{
							mAct.progressBar.setVisibility(View.GONE);
							list.onRefreshComplete();
						}
					}
					else
					{
						if (!isForward)
						{
							currentPageTabNew--;
						}
						Toast.makeText(mAct, returnObj.toString(), Toast.LENGTH_SHORT).show();
						mAct.progressBar.setVisibility(View.GONE);
						list.onRefreshComplete();
					}
					
				}
			});
	}

	/**
	 * Reads only the first entry of msgList. Its title, intro and image form a header row, added
	 * only on page 1. Its "list" field becomes the item rows, each tagged with allTitle. The
	 * returned count leaves out the header, so page 1 with 10 items adds 11 rows and returns 10.
	 */
	private int parseInfo(ArrayList<Map<String, String>> msgList,
			boolean isForward, int currentPageTabNew) {
		int count = 0;
		if (msgList.size() == 0) {
			return 0;
		}
		Map<String, String> map = msgList.get(0);
		String title =map.get("title");
		String intro =map.get("intro");
		String img = map.get("image");
		String list = map.get("list");
		Map<String, String> map1= new HashMap<String,String>();
		map1.put("title", title);
		map1.put("intro", intro);
		map1.put("image", img);
		// header entry only on the first page
		if (currentPageTabNew == 1)
		{
			data.add(map1);
		}
		
		ArrayList<Map<String, String>> listMapByJson = StringManager
				.getListMapByJson(list);
		if(listMapByJson.size()!=0){
			count = listMapByJson.size();
			for(int i=0;i<listMapByJson.size();i++){
				Map<String, String> map2 = listMapByJson.get(i);
				map2.put("allTitle", title);
			}
			data.addAll(listMapByJson);
		}else{
			count=0;
		}
		return count;
	}

	
}
