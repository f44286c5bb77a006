/*
 * Shows a pending-payment order screen whose layout switches between online payment and postal
 * remittance. onCreate sets up the title bar and content layout through initActivity, binds the
 * views in initView, then reads the int extra payTag to choose the mode. onClick reacts to the
 * remittance button by opening RemittanceMap. initView must run before the payTag switch, because
 * the switch writes into the fields it fills.
 */
package activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;

/**
 * 待付款页面
 * ↓（对公汇款）
 * RemittanceMap 汇款页面
 */

public class WaitingForPayment extends AllActivity implements View.OnClickListener {
    /**
     * Order detail labels bound in initView; of these, the code here writes only the pay-way
     * label, and the rest keep what the layout supplies.
     */
    TextView activity_waitingforpayment_orderNumberTvId;
    TextView activity_waitingforpayment_CourseNameTvId;
    TextView activity_waitingforpayment_PriceNameTvId;
    TextView activity_waitingforpayment_PayWayTvId;
    TextView activity_waitingforpayment_GoodsPriceTvId;
    TextView activity_waitingforpayment_Coin_OffsetTvId;
    TextView activity_waitingforpayment_OffsetPriceTvId;
    TextView activity_waitingforpayment_ActualMoneyTvId;
    TextView activity_waitingforpayment_OrderTimeTvId;
    Button activity_waitingforpayment_CancelBtnId, activity_waitingforpayment_PayBtnId;


    /**
     * Panel holding the remittance button; hidden for payTag 0, shown for payTag 1, otherwise left
     * as the layout sets it.
     */
    LinearLayout activity_waitingforpayment_remittanceLinearId;
    Button activity_waitingforpayment_remittanceBtnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("待付款", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_waitingforpayment);
        initView();
        Intent data = getIntent();
        // Bundle.getInt returns 0 when payTag is absent, so a launch without that key lands in the
        // online-payment branch; the Intent must still carry an extras bundle.
        int tag = data.getExtras().getInt("payTag");
        // Values other than 0 and 1 match no case and leave the layout defaults and button text
        // untouched.
        switch (tag){
            case 0:
                activity_waitingforpayment_remittanceLinearId.setVisibility(View.GONE);
                activity_waitingforpayment_PayWayTvId.setText("在线支付");
                activity_waitingforpayment_PayBtnId.setText("去支付");
                break;
            case 1:
                activity_waitingforpayment_remittanceLinearId.setVisibility(View.VISIBLE);
                activity_waitingforpayment_PayWayTvId.setText("邮局汇款");
                activity_waitingforpayment_PayBtnId.setText("汇款确认");
                break;
        }
    }

    private void initView() {
        activity_waitingforpayment_orderNumberTvId = (TextView) findViewById(R.id.activity_waitingforpayment_orderNumberTvId);
        activity_waitingforpayment_CourseNameTvId = (TextView) findViewById(R.id.activity_waitingforpayment_CourseNameTvId);
        activity_waitingforpayment_PriceNameTvId = (TextView) findViewById(R.id.activity_waitingforpayment_PriceNameTvId);
        activity_waitingforpayment_PayWayTvId = (TextView) findViewById(R.id.activity_waitingforpayment_PayWayTvId);
        activity_waitingforpayment_GoodsPriceTvId = (TextView) findViewById(R.id.activity_waitingforpayment_GoodsPriceTvId);
        activity_waitingforpayment_Coin_OffsetTvId = (TextView) findViewById(R.id.activity_waitingforpayment_Coin_OffsetTvId);
        activity_waitingforpayment_OffsetPriceTvId = (TextView) findViewById(R.id.activity_waitingforpayment_OffsetPriceTvId);
        activity_waitingforpayment_ActualMoneyTvId = (TextView) findViewById(R.id.activity_waitingforpayment_ActualMoneyTvId);
        activity_waitingforpayment_OrderTimeTvId = (TextView) findViewById(R.id.activity_waitingforpayment_OrderTimeTvId);

        activity_waitingforpayment_CancelBtnId= (Button) findViewById(R.id.activity_waitingforpayment_CancelBtnId);
        // The activity itself is the listener for all three buttons; onClick tells them apart by
        // view id.
        activity_waitingforpayment_CancelBtnId.setOnClickListener(this);
        activity_waitingforpayment_PayBtnId= (Button) findViewById(R.id.activity_waitingforpayment_PayBtnId);
        activity_waitingforpayment_PayBtnId.setOnClickListener(this);
        activity_waitingforpayment_remittanceLinearId=
                (LinearLayout) findViewById(R.id.activity_waitingforpayment_remittanceLinearId);
        activity_waitingforpayment_remittanceBtnId=
                (Button) findViewById(R.id.activity_waitingforpayment_remittanceBtnId);
        activity_waitingforpayment_remittanceBtnId.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Only this id has a case; clicks on the cancel and pay buttons reach default and
            // return without any action.
            case R.id.activity_waitingforpayment_remittanceBtnId:
                // Opens the remittance page with no extras attached.
                Intent it=new Intent(this,RemittanceMap.class);
                startActivity(it);
            break;
            default:
                break;
        }
    }
}
