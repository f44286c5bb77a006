/*
 * Shows the order number and amount due for a bank transfer, read from MakeOutOrder's static order
 * map, which must be filled before this screen opens. It also links to the bank account details
 * and the transfer instructions.
 */
package activity.curriculum;

import activity.my.BankInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;

public class BankPay extends AllActivity {
	private TextView activity_curriculm_bankpay_tv_order_id;// 订单号
	private TextView activity_curriculm_bankpay_tv_price;// 应付金额
	private TextView activity_curriculum_bankpay_tv_explain;// 银行汇款说明
	private Button activity_curriculum_bankpay_bt_bank_info;// 汇款账号查看按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("银行汇款", 3, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_bankpay);
		// Nothing is fetched here, so the progress bar is hidden at once.
		progressBar.setVisibility(View.GONE);
		initWeight();
	}

	private void initWeight() {
		activity_curriculm_bankpay_tv_order_id = (TextView) findViewById(R.id.activity_curriculm_bankpay_tv_order_id);
		activity_curriculm_bankpay_tv_price = (TextView) findViewById(R.id.activity_curriculm_bankpay_tv_price);

		activity_curriculum_bankpay_tv_explain = (TextView) findViewById(R.id.activity_curriculum_bankpay_tv_explain);
		activity_curriculum_bankpay_bt_bank_info = (Button) findViewById(R.id.activity_curriculum_bankpay_bt_bank_info);

		// A missing key appears as the text "null", because a null value in string concatenation
		// becomes "null".
		activity_curriculm_bankpay_tv_order_id.setText("订单号 : "
				+ MakeOutOrder.mapOrder.get("bill_id"));
		activity_curriculm_bankpay_tv_price.setText("应付金额 : ￥"
				+ MakeOutOrder.mapOrder.get("price"));
		// Each link just opens its page; the intent carries no order data.
		activity_curriculum_bankpay_bt_bank_info
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(BankPay.this,
								BankInfo.class);
						startActivity(intent);
					}
				});
		activity_curriculum_bankpay_tv_explain
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(BankPay.this,
								BankExplain.class);
						startActivity(intent);
					}
				});
	};
}
