/*
 * Shows remittance bank details. onCreate binds the two views and posts a request for the data.
 * The network callback stores the first parsed record in map and signals the handler with message
 * 2. The handler then hides the progress bar and fills the company name and the bank list from
 * that shared map.
 */
package activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.adapter.BankInfoAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.ReqInternet;
import core.widget.ScrollViewListview;

import java.util.Map;

/**
 * 汇款银行信息页面
 *
 */
public class BankInfo extends AllActivity {

    private TextView my_activity_bankinfo_name_tv;
    private ScrollViewListview my_activity_bank_info_lv;
    /**
     * Holds the single response record. The network callback writes it and showUI reads it, and
     * the handler message orders the two steps.
     */
    private Map<String,Object> map;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("汇款银行信息",2, R.color.app_common_titlebar,
                R.layout.view_bar_title, R.layout.activity_my_order_bankinfo);
        init();
        sendRequest();
        // This Handler is built on the main thread in onCreate, so handleMessage runs on the UI
        // thread where views may be touched.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 2 is the only message sent, by sendRequest after a response with code 200.
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        showUI();
                        break;
                }
                return false;
            }
        });
    }

    protected void showUI(){
        my_activity_bankinfo_name_tv.setText("汇款公司名称 : " + map.get("name"));
        // The adapter receives the whole response record, not a list, and builds its rows from
        // that map.
        BankInfoAdapter adapter = new BankInfoAdapter(map,this);
        my_activity_bank_info_lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void init(){
        my_activity_bankinfo_name_tv = (TextView) findViewById(R.id.my_activity_bankinfo_name_tv);
        my_activity_bank_info_lv = (ScrollViewListview) findViewById(R.id.my_activity_bank_info_lv);
    }


    private void sendRequest(){
        // No body parameters are sent; the endpoint is queried with a null param.
        String param = null;
        ReqInternet.doPost("https://api.lessons.example/nce4bill/bank", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int code, String url, Object object) {
                // Only a callback code above 1 counts as a loaded response; for any other code the
                // screen is never filled.
                if (code > 1) {
                    map = JsonUtil.bank(object).get(0);
                    // The server's status arrives as a string; only "200" leads to display, and
                    // other values leave the progress bar showing.
                    if(200==Integer.parseInt((String) map.get("code"))){
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }
}
