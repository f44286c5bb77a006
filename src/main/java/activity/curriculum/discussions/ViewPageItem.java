/*
 * Manages one page of the topic discussion list for a class and topic type. Calls must follow this
 * order: onCreate inflates the view and resets paging, then init binds the list, adapter and
 * loading controls before getInfo runs, because getInfo uses hint, list and loadManager.
 * getInfo(true) reloads page 1 and replaces the rows; getInfo(false) requests the next page and
 * appends its rows, and on failure it rolls the page counter back. Tapping a row opens the details
 * screen, and refreshPart later writes the updated counts back into that row.
 */
package activity.curriculum.discussions;

import activity.curriculum.DiscussionsDetailsActivity;
import activity.read.view.ReadRankContinuous;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewPageItem implements AdapterView.OnItemClickListener{
	private View view;
	private TextView hint;
	public DownRefreshList list;
	
	private LoadManager loadManager;
	private List<Map<String, String>> data;
	private ViewPageItemAdapter adapter;
	public boolean isLoadOver;
	/**
	 * Last page requested. getInfo raises it before each request, so the first call after onCreate
	 * asks for page 1.
	 */
	private int currentPageTabNew = 0;		// 当前页数
	/**
	 * Set once from the row count of the first successful response and then passed to
	 * changeMoreBtn as the page size.
	 */
	private int everyPageTabNew = 0;		// 每页有多少条记录
	private AllActivity mAct;
	private String id;
	/**
	 * Data index of the row last opened by onItemClick; refreshPart sets it to -1 once used.
	 */
	private int refreshPartPosition; /**刷新局部*/
	private String clazz_id;
	public ViewPageItem(AllActivity act,String id,String clazz_id ){
		this.mAct		=	act;
		this.id			= 	id;
		this.clazz_id	=	clazz_id;
	}
	
	/**
	 * Paging is reset here, so calling onCreate again starts from page 1.
	 */
	public View onCreate(){
		view	=	View.inflate(mAct, R.layout.discussions_viewpage_item_view, null);
		loadManager = new LoadManager(mAct);
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		isLoadOver = false;
		return view;
	}
	
	private void initView(){
		hint	=	(TextView) view.findViewById(R.id.hint);
		hint.setVisibility(View.GONE);
		list	=	(DownRefreshList) view.findViewById(R.id.list);
		// Each initView creates a new data list and adapter, so rows from any earlier init are not
		// kept.
		data	=	new ArrayList<Map<String,String>>();
		adapter	=	new ViewPageItemAdapter(mAct, data);
		
		list.setOnItemClickListener(this);
	}
	
	
	public void init(){
		initView();
		// isLoadOver makes sure the loading controls are wired only once per onCreate, but
		// getInfo(false) still runs on every init.
		if(!isLoadOver){    //如果没有加载完  
			// The first listener loads the next page and the second reloads from page 1.
			loadManager.setLoading(list, adapter, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInfo(false);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInfo(true);
				}
			}, new ReadRankContinuous.OnScrollItem() {
				@Override
				public void onitem(int firstVisibleItem, int visibleItemCount) {
					
				}
			});
			isLoadOver	=	true;
		}
		getInfo(false);
	}
	
	public void getInfo(final boolean isForward){
		if(isForward){
			currentPageTabNew = 1;
			hint.setVisibility(View.GONE);
			mAct.progressBar.setVisibility(View.VISIBLE);
		}else{
			currentPageTabNew ++;
			
		}
		
		// Form-style POST body with the user's auth code, the class, the topic type and the page
		// number.
		String parm	=	"auth="+LoginManager.userInfo.get("auth_code")+"&clazz_id="+clazz_id+"&type="+id+"&p="+currentPageTabNew;
		
		loadManager.changeMoreBtn("话题讨论", 2, -1, -1, currentPageTabNew);
		
		
		
		ReqInternet.doPost("https://api.courses.example/nce4clazz/topic", parm, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// The response is a JSON list whose first map holds "code" and "msg"; with code
				// "200", msg is itself a JSON array of topic rows.
				if(flag > 1){
					int loadCount = 0;
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj.toString());
					if(listMapByJson.size() > 0){
						Map<String, String> map = listMapByJson.get(0);
						String code	=	map.get("code");
						if(code.equals("200")){
							String msg	=	map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							// Rows are cleared only after a successful response, so a failed
							// refresh keeps the old rows on screen.
							if(isForward){
								data.clear();
							}
							if(msgList.size() > 0){
								Map<String, String> map2 = msgList.get(0);
								loadCount	=	msgList.size();
								data.addAll(msgList);
							}else{
								// The empty hint shows only when there are no rows at all, not
								// when a later page just returns none.
								if(data.size() == 0){
									hint.setVisibility(View.VISIBLE);
								}
							}
							adapter.notifyDataSetChanged();
							
							// The page size is fixed from the first response; the changeMoreBtn
							// call that follows returns the page number to keep.
							if (everyPageTabNew == 0) {
								everyPageTabNew = loadCount;
							}
							// 修改切换按钮
							currentPageTabNew = loadManager.changeMoreBtn("话题讨论", flag, everyPageTabNew, loadCount, currentPageTabNew);
							
							list.onRefreshComplete();
							mAct.progressBar.setVisibility(View.GONE);
						}else{
							// Rolling back means the next attempt asks for the same page; for
							// example, a failed request for page 3 sets the counter back to 2, and
							// the next load asks for 3 again.
							if(!isForward){
								currentPageTabNew --;
							}
							Toast.makeText(mAct, map.get("msg"), Toast.LENGTH_SHORT).show();
							mAct.progressBar.setVisibility(View.GONE);
							list.onRefreshComplete();
						}
					}
				}else{
					if(!isForward){
						currentPageTabNew --;
					}
					Toast.makeText(mAct, returnObj.toString(), Toast.LENGTH_SHORT).show();
					mAct.progressBar.setVisibility(View.GONE);
					list.onRefreshComplete();
				}
			}
		});
	}
	
	public void setSelect(){
		list.setSelection(0);
		getInfo(true);
	}

	/**
	 * ListView Item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are offset by one from data: position 0 is ignored and position n maps to
		// data index n-1.
		if(position != 0){
			Intent intent	=	new Intent(mAct, DiscussionsDetailsActivity.class);
			intent.getExtras();
			// Saved so refreshPart can update this row when the details screen returns its counts.
			refreshPartPosition	= position -1;
			intent.putExtra("clazz_id", clazz_id);
			intent.putExtra("topic_id", data.get(position - 1).get("topic_id"));
			intent.putExtra("title", data.get(position - 1).get("title"));
			// The screen opens with request code 170, and the result comes back to mAct.
			mAct.startActivityForResult(intent, 170);
		}
	}
	
	/**
	 * 内部刷新
	 */
	public void refreshPart(String praise_dowm_sum,String reply_sum){
		// Writes the new praise and reply counts into the saved row. The index is then reset to
		// -1, so a second call without a new click does nothing.
		if(refreshPartPosition >= 0){
			Map<String, String> map = data.get(refreshPartPosition);
			map.put("pcount", praise_dowm_sum);
			map.put("rcount", reply_sum);
			adapter.notifyDataSetChanged();
			refreshPartPosition = -1;
		}
	}
	
}
