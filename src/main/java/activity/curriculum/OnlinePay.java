/*
 * Shows the order number and amount due for a bill passed in through intent extras, and offers two
 * payment rows. onCreate reads the extras, binds the views, attaches the adapter and then fills
 * the row list. Tapping row 0 starts ToolPay.goPay, and any other row starts ToolPayWeixin.
 * onResume closes this screen when the shared Main.colse_level is 20, a value PaySuccess sets
 * before it finishes.
 */
package activity.curriculum;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.CurOnlinePayAdapter;
import core.container.AllActivity;
import core.module.ToolPay;
import core.module.ToolPayWeixin;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.List;

public class OnlinePay extends AllActivity{
	private TextView activity_curriculm_online_tv_price,activity_curriculm_online_tv_order_id;
	private ScrollViewListview activity_cur_online_ll;
	private List list=new ArrayList();
	private String desc;
	private String bill_id;
	private String price;
	private String type1;
	@Override
	protected void onResume() {
		super.onResume();
		// PaySuccess sets colse_level to 20 just before it finishes, so when this screen comes
		// back to the front after a payment it closes itself as well.
		if(Main.colse_level==20){
			this.finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("在线支付", 4, 0, R.layout.view_bar_title, R.layout.activity_cur_online_pay);
		desc = getIntent().getStringExtra("desc");
		bill_id = getIntent().getStringExtra("bill_id");
		price = getIntent().getStringExtra("price");
		type1 = getIntent().getStringExtra("type1");
		progressBar.setVisibility(View.GONE);
		initWeight();
		setAdapter();
		setListData();
	}
	
	
	/**
	 * Row order is relied on by the click handler: position 0 is the first entry added here, and
	 * every other position is treated as the second.
	 */
	private void setListData() {
		list.add("支付宝");//列表数据
		list.add("微信支付");//列表数据
	}
	
	
	private void setAdapter() {
		CurOnlinePayAdapter adapter=new CurOnlinePayAdapter(this, list);
		activity_cur_online_ll.setAdapter(adapter);
		activity_cur_online_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// On row 0, a type1 of exactly "1" selects the goPay overload that also takes
				// type1. A null or any other value uses the four-argument call. The other payment
				// call always receives type1, even when it is null.
				if(position==0){
					if(type1!=null&&type1.equals("1")){
						ToolPay.goPay(OnlinePay.this, bill_id, desc, price,type1);
					}else{
						ToolPay.goPay(OnlinePay.this, bill_id, desc, price);
					}
					
				}else {
					new ToolPayWeixin(OnlinePay.this).payWwixin(bill_id, desc, price,type1);
				}
			}
		});
	}
	private void initWeight() {
		activity_curriculm_online_tv_price=(TextView) findViewById(R.id.activity_curriculm_online_tv_price);
		activity_curriculm_online_tv_order_id=(TextView) findViewById(R.id.activity_curriculm_online_tv_order_id);
		activity_cur_online_ll=(ScrollViewListview) findViewById(R.id.activity_cur_online_ll);
		// The order just made in MakeOutOrder shows from its mapOrder; an order paid again from
		// OrderPayState shows its own extras.
		if(MakeOutOrder.mapOrder!=null&&bill_id.equals(MakeOutOrder.mapOrder.get("bill_id"))){
			activity_curriculm_online_tv_order_id.setText("订单号 : "+MakeOutOrder.mapOrder.get("bill_id"));
			activity_curriculm_online_tv_price.setText("应付金额 : ￥"+MakeOutOrder.mapOrder.get("price"));
		}else{
			// This branch is used when there is no mapOrder from MakeOutOrder or its bill_id
			// differs. It shows the raw extras, so an absent price extra shows as the text null.
			activity_curriculm_online_tv_order_id.setText("订单号 : "+bill_id);
			activity_curriculm_online_tv_price.setText("应付金额 : ￥"+price);
		}
	}
	
}
