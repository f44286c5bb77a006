/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list and opens a detail screen for
 * a tapped order. Creation wires the views, requests page 1 through getOrderData and registers
 * load-more and refresh handlers. Each server reply is copied into listData, the adapter is
 * notified, and message 2 to mHandler shows either the list or the empty-state panel and attaches
 * the item click listener. The static isRef is shared with OrderPayState: that screen sets it to 2
 * after acting on an order, and onResume then reloads page 1 and sets it back to 1.
 */
package activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.MyOrderAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrder  extends AllActivity{
	private LinearLayout user_my_order_refresh_btn;
	private ImageView user_my_order_refresh_img;
	/**
	 * Page number of the latest request: set to 1 on refresh, raised by one for load-more, then
	 * replaced by the value changeMoreBtn returns after each reply.
	 */
	private int currentPageTabNew = 0;
	/**
	 * Set from the item count of the first reply while it is still 0; e.g. a first page of 10
	 * orders fixes it at 10 for later changeMoreBtn calls.
	 */
	private int everyPageTabNew = 0;
	private List<Map<String, Object>> list;
	LinearLayout goneOrVisibleL;
	Button orderOrCourseBtn;
	ImageView orderOrCourseIv;
	TextView orderOrCourseTv;
	private MyOrderAdapter adapter;
	private DownRefreshList mUserMyOrderList;
	private  List<Map<String,Object>>  listData;
	private Handler mHandler;
	private Animation anim;
	/**
	 * Set to true once initLd has registered the loading listeners.
	 */
	public boolean loadOver = false;
	/**
	 * Set to 2 by OrderPayState after an order action, so the list reloads on return; reset to 1
	 * once reloaded.
	 */
	public static int isRef = 1;//后一级传回标识
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的订单", 2,R.color.app_common_titlebar,R.layout.view_bar_title,R.layout.activity_myself_order);		
		init();
		mHandler =new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Message 2 is sent after each successful reply: it ends the pull-to-refresh
				// state, hides the progress bar, shows the empty panel only when listData has no
				// rows, and attaches the item click listener.
				switch (msg.what) {
				case 2:
					mUserMyOrderList.setVisibility(View.VISIBLE);
					mUserMyOrderList.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					setItemOnclick();
					if (0 == listData.size()) {
						goneOrVisibleL.setVisibility(View.VISIBLE);
					} else {
						goneOrVisibleL.setVisibility(View.GONE);
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.loadOver = false;
		// Reload from page 1 only when the detail screen flagged a change, then clear the flag so
		// later resumes do not reload again.
		if(isRef == 2){
			getOrderData(true);
			isRef=1;
		}
		// When Main.colse_level is 20 this screen closes, and the value is set to 100 so the check
		// does not match on the next resume.
		if(Main.colse_level==20){
			this.finish();
			Main.colse_level=100;
		}
	}
	private void initLd(){
		if (!loadOver) {
			progressBar.setVisibility(View.VISIBLE);
			// The first listener loads the next page (isForward false); the second reloads from
			// page 1.
			loadManager.setLoading(mUserMyOrderList, adapter, true,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getOrderData(false);
				}
			},new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOrderData(true);
			}
			});
			loadOver = true;
		}
	}
	public void onRefreshClick(View v){
		getOrderData(true);
	}
	//按页读取订单列表
	private void getOrderData(boolean isForward){
		// isForward restarts paging; otherwise the next page is asked for, e.g. after page 2 the
		// request carries p=3.
		if(isForward){
			currentPageTabNew =1;
		}else{
			currentPageTabNew =  currentPageTabNew+1;
		}
		String param="auth="+LoginManager.userInfo.get("auth_code")+"&p="+currentPageTabNew;
		loadManager.changeMoreBtn("订单",2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://napi.example/nce4bill/my",param,new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						int loadCount = 0;
						// A flag above 1 is handled as a successful reply; anything else shows a
						// network toast and stops the refresh animation.
						if (flag > 1) {
							// Rows are cleared only on refresh, so load-more appends to what is
							// already shown.
							if(isForward){
								listData.clear();
							}
							list = JsonUtil.myOrder(returnObj);
							// The refresh button is shown only once page 2 or later has been
							// loaded; either way its spinning animation is stopped.
							if (currentPageTabNew >= 2){
								user_my_order_refresh_btn.setVisibility(View.VISIBLE);
								user_my_order_refresh_img.clearAnimation();
							} else{
								user_my_order_refresh_btn.setVisibility(View.GONE);
								user_my_order_refresh_img.clearAnimation();
							}
							// Each order is copied into a new map with the ten fields the list
							// uses, and loadCount counts the rows this page added.
							for (int i = 0; i < list.size(); i++) {
								loadCount++;
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", list.get(i).get("id"));
								map.put("bill_id", list.get(i).get("bill_id"));
								map.put("created", list.get(i).get("created"));
								map.put("price", list.get(i).get("price"));
								map.put("pay_type", list.get(i).get("pay_type"));
								map.put("need_confirm", list.get(i).get("need_confirm"));
								map.put("status", list.get(i).get("status"));
								map.put("coin", list.get(i).get("coin"));
								map.put("title", list.get(i).get("title"));
								map.put("price1", list.get(i).get("price1"));
								listData.add(map);
							}
							adapter.notifyDataSetChanged();
							mHandler.sendEmptyMessage(2);
							if(isForward){
								// Position 1 is the row the click listener maps to listData index
								// 0, so a refresh jumps to the first order.
								mUserMyOrderList.setSelection(1);
							}
						} else {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
							user_my_order_refresh_img.clearAnimation();
						}
						mUserMyOrderList.setVisibility(View.VISIBLE);
						if (0 == everyPageTabNew) {
							everyPageTabNew = loadCount;
						}						
						// 更新底部加载更多按钮
						currentPageTabNew =loadManager.changeMoreBtn("订单",flag, everyPageTabNew,loadCount, currentPageTabNew);
						mUserMyOrderList.onRefreshComplete();
					}
				});
	}
	//点击条目的监听
	protected void setItemOnclick() {
		mUserMyOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Intent intent = new Intent(MyOrder.this,OrderPayState.class);
				// Positions are offset by one, so position 1 reads listData index 0.
				Map<String, Object> map = listData.get(position-1);
				 // status 0 is split by pay_type (0 versus anything else), 1 and 2 get their own
				 // labels, and any other value adds no status extra.
				 switch (Integer.parseInt((String)map.get("status"))) {
				case 0:
					if(0==Integer.parseInt((String)map.get("pay_type"))){
						intent.putExtra("status","支付宝");
					}else {
						intent.putExtra("status","汇款确认");
					}
					break;
				case 1:
					intent.putExtra("status","交易完成");
					break;
				case 2:
					intent.putExtra("status","交易取消");
					break;
				default:
					break;
				}				 
				intent.putExtra("id", (String)map.get("id"));			
				startActivity(intent);	
			}
		});
		
	}
	private void init(){
		orderOrCourseIv = (ImageView) findViewById(R.id.orderOrCourseIv);
		orderOrCourseTv = (TextView) findViewById(R.id.orderOrCourseTv);
		orderOrCourseTv.setText(getResources().getString(R.string.order_not));
		orderOrCourseBtn = (Button) findViewById(R.id.orderOrCourseBtn);
		orderOrCourseBtn.setText("马上去选课");
		orderOrCourseBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Calls Main.settab(1) and closes this screen.
				Main.settab(1);
				MyOrder.this.finish();
			}
		});
		goneOrVisibleL = (LinearLayout) findViewById(R.id.goneOrVisibleL);
		mUserMyOrderList = (DownRefreshList)findViewById(R.id.user_my_order_list);
		mUserMyOrderList.setDivider(null);
		mUserMyOrderList.setScrollbarFadingEnabled(true);
		listData = new ArrayList<Map<String,Object>>();
		// The adapter holds the same listData list, so adding rows and calling
		// notifyDataSetChanged is enough to redraw.
		adapter = new MyOrderAdapter(listData,this);
		user_my_order_refresh_btn = (LinearLayout) findViewById(R.id.user_my_order_refresh_btn);
		user_my_order_refresh_img = (ImageView) findViewById(R.id.user_my_order_refresh_img);
		anim = AnimationUtils.loadAnimation(this, R.anim.feekback_progress_anim);
		user_my_order_refresh_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Reloads only while the network is active; otherwise plays a different animation
				// and shows a no-connection toast.
				if(Tools.getNetActiveState(MyOrder.this)) {
					user_my_order_refresh_img.startAnimation(anim);
					getOrderData(true);
				}else{
					Animation single = AnimationUtils.loadAnimation(MyOrder.this,R.anim.single_order);
					user_my_order_refresh_img.startAnimation(single);
					Toast.makeText(MyOrder.this, "无法连接网络,请检查您的网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Requests the first page, then registers the load-more and refresh handlers.
		getOrderData(true);
		initLd();
	}
}
