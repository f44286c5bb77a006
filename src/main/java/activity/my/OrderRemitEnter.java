/*
 * Collects the payer name, account number, bank and amount for one order's remittance and posts
 * them to the server. onCreate reads the order id from the launching intent, init binds the views
 * and the focus highlighting, and sendRequest wires the submit button. When the first entry of the
 * reply carries code 200, it sets two static flags to 2 and closes the screen. Any other outcome
 * shows a failure toast and leaves the form as typed.
 */
package activity.my;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.List;
import java.util.Map;

public class OrderRemitEnter extends AllActivity {

	/**
	 * Public static so the value outlives this activity; this class only ever sets it, to 2, after
	 * a successful submit.
	 */
	public static int isEnter;
	
	private Button mBtSubmit;
	private TextView mOrderRemitOrderNumber;
	private EditText mOrderRemitPerson;
	private EditText mOrderRemitAccountNumber;
	private EditText mOrderRemitBank;
	private EditText mOrderRemitPrice;
	
	/**
	 * Wrapper views behind the four input rows; each focus listener in init recolours one of them.
	 */
	private View order_remit_price_vw,order_remit_bank_vw,order_remit_account_number_vw,order_remit_person_vw;
	
	/**
	 * Order id from the "bill_id" intent extra; if the extra is absent it is null, and string
	 * concatenation then shows and sends the literal text null.
	 */
	private String bill_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity("汇款确认", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_order_remit_entry);
		
		bill_id = getIntent().getStringExtra("bill_id");
		
		// Nothing loads when the screen opens, so the base class's progress bar is hidden at once.
		progressBar.setVisibility(View.GONE);

		init();
		sendRequest();
	}
	
	private void init(){
		mBtSubmit = (Button) findViewById(R.id.bt_submit);
		mOrderRemitOrderNumber = (TextView) findViewById(R.id.order_remit_order_number);
		mOrderRemitPerson = (EditText) findViewById(R.id.order_remit_person);
		mOrderRemitAccountNumber = (EditText) findViewById(R.id.order_remit_account_number);
		mOrderRemitBank = (EditText) findViewById(R.id.order_remit_bank);
		mOrderRemitPrice = (EditText) findViewById(R.id.order_remit_price);
		
		mOrderRemitOrderNumber.setText("订单号:" + bill_id);
		order_remit_price_vw = findViewById(R.id.order_remit_price_vw);
		order_remit_bank_vw = findViewById(R.id.order_remit_bank_vw);
		order_remit_account_number_vw = findViewById(R.id.order_remit_account_number_vw);
		order_remit_person_vw = findViewById(R.id.order_remit_person_vw);
		
		// Each of the four listeners below follows the same rule: green wrapper background while
		// its field has focus, dark once focus leaves, so the highlighted row follows the cursor.
		mOrderRemitPerson.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1) {
					order_remit_person_vw
							.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					order_remit_person_vw
							.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
		
		mOrderRemitAccountNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1) {
					order_remit_account_number_vw
							.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					order_remit_account_number_vw
							.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
		
		mOrderRemitBank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1) {
					order_remit_bank_vw
							.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					order_remit_bank_vw
							.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
		
		mOrderRemitPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1) {
					order_remit_price_vw
							.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					order_remit_price_vw
							.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
	}
	
	/**
	 * Sends nothing when called; it only installs the click listener, so the fields are read when
	 * the button is pressed, not when onCreate runs.
	 */
	private void sendRequest(){
		mBtSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String user = mOrderRemitPerson.getText().toString();
				String account = mOrderRemitAccountNumber.getText().toString();
				String bank = mOrderRemitBank.getText().toString();
				String price = mOrderRemitPrice.getText().toString();
				
				// The four isEqual checks are joined with &&, so evaluation stops at the first one
				// returning false, and the request is posted only when all four return true; their
				// order is the order the fields are tested in.
				if(isEqual(true, user, 0, "汇款人不能为空") && isEqual(true, account, 0, "账号不能为空") && isEqual(true, bank, 0, "开户行不能为空") && isEqual(true, price, 0, "金额不能为空")) {
					String url = "https://napi.lessonhub.example/nce4bill/fill";
					// Each typed value passes through Uri.encode so characters such as & or =
					// cannot split the form body; the bank field travels under the key name.
					String param = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&bill_id=" + bill_id +
							"&name=" + Uri.encode(bank) + "&user=" + Uri.encode(user) + "&account=" + Uri.encode(account) + "&price=" + Uri.encode(price); 
					
					ReqInternet.doPost(url, param, new ReqInternet.InternetCallback() {
						
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							
							// code stays 0 when the parsed list is null or empty, so such replies
							// count as failures.
							List<?> list = StringManager.getListMapByJson(returnObj);
							int code = 0;
							if(list != null && list.size() > 0) {
								try {
									// A missing code key gives parseInt(null), which throws
									// NumberFormatException and falls back to 0; for example "200"
									// succeeds, while "ok" or no key both end in the failure
									// toast.
									code = Integer.parseInt((String) ((Map<?, ?>) list.get(0)).get("code"));
								} catch (NumberFormatException e) {
									code = 0;
								}
							}
							if(200 == code) {
								// A duration of 0 is the value of Toast.LENGTH_SHORT.
								Toast.makeText(OrderRemitEnter.this, "提交成功", 0).show();
								// Both static flags are set before finish() so they are already in
								// place when the screen closes.
								MyOrder.isRef = 2;
								isEnter = 2;
								finish();
							} else {
								Toast.makeText(OrderRemitEnter.this, "提交失败", 0).show();
							}
							
						}
					});
				}
			}
		});
	}
	
	
}
