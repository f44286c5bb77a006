/*
 * Shows one order's details and the actions its state allows. The status label from the launching
 * intent picks the title, and the id drives a bill-info request; when the reply's code is "200",
 * showUI fills the fields and binds the buttons according to status, pay_type and need_confirm,
 * and message 2 hides the progress bar. Each button action sets MyOrder.isRef to 2 so the order
 * list reloads when the user returns. onResume closes this screen when OrderRemitEnter.isEnter is
 * 2 and sets it back to 1.
 */
package activity.my;

import activity.curriculum.MakeOutOrder;
import activity.curriculum.OnlinePay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.MyOrderItemAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.ToolPay;
import core.widget.ScrollViewListview;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPayState extends AllActivity {
	private TextView activity_myorderState_orderNumberTvId;
	private TextView activity_myorderState_PayWayTvId;
	private TextView activity_myorderState_ActualMoneyTvId;
	private TextView activity_myorderState_Coin_OffsetTvId;
	private TextView activity_myorderState_OffsetPriceTvId;
	private TextView activity_myorderState_OrderTimeTvId;
	private TextView activity_myorderState_shouldPayTv;
	private TextView activity_myorderState_GoodsPriceTvId;
	private ScrollViewListview activity_myorderState_lv;
	private Button activity_waitingforpayment_CancelBtnId;
	private Button activity_waitingforpayment_PayBtnId;
	private LinearLayout activity_myorderState_remittanceLinearId;
	private Button activity_myorderState_remittanceBtnId;
	private RelativeLayout activity_my_order_state_user_coin_rl;
	private RelativeLayout activity_my_order_state_user_sprice_rl;
	private Handler mHandler;
	/**
	 * Order id from the launching intent; it is parsed as an integer when the request is built.
	 */
	private String id;
	private LinearLayout view_bottombar_pay_ll;
	/**
	 * First entry of the bill-info reply; the button listeners read their values from it.
	 */
	Map<String, Object> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();		
		sendRequest();//上送请求
		mHandler =new Handler(new Handler.Callback() {			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after showUI has filled the screen, to hide the progress bar.
				case 2:
					progressBar.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				return false;
			}
		});	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// isEnter 2 closes this screen; resetting it to 1 makes this happen only once.
		if(OrderRemitEnter.isEnter == 2) {
			finish();
			OrderRemitEnter.isEnter = 1;
		}
	}
	private void initUI() {
		 String status  = getIntent().getStringExtra("status");
		 id = getIntent().getStringExtra("id");
		// Both pending labels share the same title; all four labels use the same layout and differ
		// only in title text.
		if(status.equals("支付宝")){
			initActivity("等待付款",3,R.color.app_common_titlebar,R.layout.view_bar_title,R.layout.activity_my_order_state);
		}else if(status.equals("汇款确认")) {
			initActivity("等待付款",3,R.color.app_common_titlebar,R.layout.view_bar_title,R.layout.activity_my_order_state);
		}else if(status.equals("交易完成")) {
			initActivity("交易完成",3,R.color.app_common_titlebar,R.layout.view_bar_title,R.layout.activity_my_order_state);
		}else if(status.equals("交易取消")) {
			initActivity("交易取消",3,R.color.app_common_titlebar,R.layout.view_bar_title,R.layout.activity_my_order_state);
		}
		activity_myorderState_orderNumberTvId = (TextView) findViewById(R.id.activity_myorderState_orderNumberTvId);
		activity_myorderState_PayWayTvId = (TextView) findViewById(R.id.activity_myorderState_PayWayTvId);
		activity_myorderState_GoodsPriceTvId = (TextView) findViewById(R.id.activity_myorderState_GoodsPriceTvId);
		activity_myorderState_Coin_OffsetTvId = (TextView) findViewById(R.id.activity_myorderState_Coin_OffsetTvId);
		activity_myorderState_OffsetPriceTvId = (TextView) findViewById(R.id.activity_myorderState_OffsetPriceTvId);
		activity_myorderState_shouldPayTv = (TextView) findViewById(R.id.activity_myorderState_shouldPayTv);
		activity_myorderState_ActualMoneyTvId = (TextView) findViewById(R.id.activity_myorderState_ActualMoneyTvId);
		activity_myorderState_OrderTimeTvId = (TextView) findViewById(R.id.activity_myorderState_OrderTimeTvId);
		activity_myorderState_lv = (ScrollViewListview) findViewById(R.id.activity_myorderState_lv);
		activity_waitingforpayment_CancelBtnId = (Button) findViewById(R.id.activity_waitingforpayment_CancelBtnId);
		activity_waitingforpayment_PayBtnId = (Button) findViewById(R.id.activity_waitingforpayment_PayBtnId);
		activity_myorderState_remittanceLinearId = (LinearLayout) findViewById(R.id.activity_myorderState_remittanceLinearId);
		activity_myorderState_remittanceBtnId = (Button) findViewById(R.id.activity_myorderState_remittanceBtnId);
		activity_my_order_state_user_coin_rl = (RelativeLayout) findViewById(R.id.activity_my_order_state_user_coin_rl);
		activity_my_order_state_user_sprice_rl = (RelativeLayout) findViewById(R.id.activity_my_order_state_user_sprice_rl);
		view_bottombar_pay_ll = (LinearLayout) findViewById(R.id.view_bottombar_pay_ll);
	}
	private void sendRequest(){
		// The id is parsed with Integer.parseInt, so a non-numeric id throws NumberFormatException
		// before any request is sent.
		String param="auth="+LoginManager.userInfo.get("auth_code")+"&id="+Integer.parseInt(id);
		ReqInternet.doPost("https://napi.example/nce4bill/info", param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 is handled as success; for other flags the callback does nothing.
				if (flag > 1) {
				map = JsonUtil.billInfo(returnObj).get(0);
				// Only code "200" fills the screen; any other code shows the reply's msg in a
				// short toast (duration 0 is LENGTH_SHORT).
				if(map.get("code").equals("200")){
					showUI(map);
					mHandler.sendEmptyMessage(2);
				}else {
					Toast.makeText(OrderPayState.this, (CharSequence) map.get("msg"), 0).show();
				}		
				}
			}
			});
	}
	@SuppressWarnings({ "unchecked"})
	protected void showUI(final Map<String, Object> map) {
		activity_myorderState_orderNumberTvId.setText("订单号:"+map.get("bill_id"));
		// pay_type "0" is shown as online payment and any other value as bank remittance.
		if(map.get("pay_type").equals("0")){
			activity_myorderState_PayWayTvId.setText("在线支付");
		}else{
			activity_myorderState_PayWayTvId.setText("银行汇款");
		}
		activity_myorderState_ActualMoneyTvId.setText("￥ "+map.get("price"));
		activity_myorderState_Coin_OffsetTvId.setText("金币 : "+map.get("coin"));
		activity_myorderState_OffsetPriceTvId.setText("-￥ "+map.get("coin_price"));
		activity_myorderState_OrderTimeTvId.setText("下单时间 : "+map.get("created"));
		activity_myorderState_GoodsPriceTvId.setText("￥ "+map.get("origin_price"));
		// The coin and offset rows are hidden only when coin_price is exactly the string "0".
		if("0".equals(map.get("coin_price"))){
			activity_my_order_state_user_coin_rl.setVisibility(View.GONE);
			activity_my_order_state_user_sprice_rl.setVisibility(View.GONE);
		}
		// title and price1 are parallel lists, one entry per item in the order, passed to the item
		// list adapter.
		List<String> listTitle = (List<String>) map.get("title");
		List<String> listPrice =(List<String>) map.get("price1");
		MyOrderItemAdapter adapter = new MyOrderItemAdapter(listTitle, listPrice, this);
		activity_myorderState_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// status 0 is pending, 1 completed and 2 cancelled; any other value leaves the buttons as
		// the layout defines them.
		switch (Integer.parseInt((String)map.get("status"))) {
		case 0:
			// Online-pending orders: pay opens OnlinePay and cancel calls ToolPay.cancelOrder.
			// desc is the title list's toString, e.g. titles A and B give "[A, B]" for a standard
			// list.
			if(0==Integer.parseInt((String)map.get("pay_type"))){
				activity_waitingforpayment_PayBtnId.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						@SuppressWarnings("unchecked")
						List<String> list = (List<String>)map.get("title");
						Intent intent = new Intent(OrderPayState.this,OnlinePay.class);
						intent.putExtra("bill_id",map.get("bill_id").toString());
						intent.putExtra("price", map.get("price").toString());
						intent.putExtra("desc", map.get("title").toString());
						startActivity(intent);
						// Flags the order list for reload, since payment may change this order's
						// status.
						MyOrder.isRef = 2;
					}
				});
				activity_waitingforpayment_CancelBtnId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ToolPay.cancelOrder(LoginManager.userInfo.get("auth_code"),Integer.parseInt((String)map.get("id")),  OrderPayState.this);	
						MyOrder.isRef = 2;
					}
				});
			}else{
				// Remittance orders with need_confirm 1 turn the pay button into a remittance
				// confirmation that passes the whole map to ToolPay; otherwise the pay button is
				// hidden and only cancel remains.
				if(1==Integer.parseInt((String)map.get("need_confirm"))){
					activity_waitingforpayment_PayBtnId.setText("汇款确认");
					activity_waitingforpayment_PayBtnId.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							ToolPay.remittanceConfirmation(OrderPayState.this, map);
							MyOrder.isRef = 2;
						}
					});
					activity_waitingforpayment_CancelBtnId.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ToolPay.cancelOrder(LoginManager.userInfo.get("auth_code"),Integer.parseInt((String)map.get("id")),  OrderPayState.this);
							MyOrder.isRef = 2;
						}
					});
				}else {
					activity_waitingforpayment_PayBtnId.setVisibility(View.GONE);
					activity_waitingforpayment_CancelBtnId.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							ToolPay.cancelOrder(LoginManager.userInfo.get("auth_code"),Integer.parseInt((String)map.get("id")),  OrderPayState.this);
							MyOrder.isRef = 2;
						}
					});
				}
			}
			// Every pending order, whatever its pay_type, also shows the remittance panel, whose
			// button opens BankInfo.
			activity_myorderState_remittanceLinearId.setVisibility(View.VISIBLE);
			activity_myorderState_remittanceBtnId.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderPayState.this,BankInfo.class);
					startActivity(intent);
					MyOrder.isRef = 2;
				}
			});
			break;
		// Completed orders hide both buttons and the whole bottom bar.
		case 1:
			activity_waitingforpayment_PayBtnId.setVisibility(View.GONE);
			activity_waitingforpayment_CancelBtnId.setVisibility(View.GONE);
			view_bottombar_pay_ll.setVisibility(View.GONE);
			break;
		// Cancelled orders reuse the two buttons: pay is relabelled to buy again and cancel to
		// delete the order, which calls ToolPay.delOrder.
		case 2:
			activity_waitingforpayment_PayBtnId.setVisibility(View.VISIBLE);
			activity_waitingforpayment_PayBtnId.setText("再次购买");
			activity_waitingforpayment_CancelBtnId.setText("删除订单");
			activity_waitingforpayment_CancelBtnId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolPay.delOrder(LoginManager.userInfo.get("auth_code"),Integer.parseInt((String)map.get("id")),  OrderPayState.this);
					MyOrder.isRef = 2;
				}
			});
			activity_waitingforpayment_PayBtnId.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderPayState.this,MakeOutOrder.class);
					// Buying again uses only the first entries of item_type and item_id, e.g.
					// item_type ["2","1"] and item_id ["35","40"] open MakeOutOrder with
					// courseType 2 and a map whose id is "35".
					List<String> listType = (List<String>) map.get("item_type");
					String type =listType.get(0);
					Map<String, Object> mapList = new HashMap<String, Object>();
					List<String> listItemId = (List<String>) map.get("item_id");
					String ItemId =listItemId.get(0);
					mapList.put("id", ItemId);
					intent.putExtra("map", (Serializable) mapList);
					intent.putExtra("courseType", Integer.parseInt(type));
					startActivity(intent);
					MyOrder.isRef = 2;
				}
			});
			break;
		default:
			break;
		}
		
	}
	@Override
	public void finish() {
		super.finish();
	}
	
}
