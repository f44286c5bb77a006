/*
 * Shows the outcome of a finished PK match, taking every opponent and result value from the
 * "result" map passed in the intent. onCreate binds views and listeners, then getData picks the
 * win or loss layout from is_win and writes the coin amount beside a coin icon. onResume fills in
 * the user's own name and avatar from LoginManager.userInfo and the opponent's from the map.
 * Buttons close the screen, start a rematch with the map's win and loss, share content described
 * by the map's share JSON, or open the detail view for log_id. Each instance registers itself in
 * the static activityMap from onCreate until onDestroy.
 */
package activity.wordpk;

import activity.my.UserLogin;
import activity.read.share.Share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: WordPKResultActivity 
 * 类描述:PK结果页面
 */
public class WordPKResultActivity extends AllActivity implements View.OnClickListener {
    private Button pk_Result_bt_rest;//返回
    private Button pk_Result_bt_again;//再战一局
    private Button pk_Result_bt_share;//炫耀一下
    private TextView pk_Result_tv_pk_details;//详细解析
    private RoundedImageView my_user_iv_ico;//我的头像
    private TextView pk_Result_tv_win;//输赢
    private TextView pk_Result_tv_username;//用户名
    private RoundedImageView other_user_iv_ico;//对手的头像
    private TextView pk_Result_tv_other_win;//对手的输赢
    private TextView pk_Result_tv_other_username;//对手的用户名
    private RelativeLayout activityLayout;
    private LinearLayout ll_goback;
   
	/**
	 * Keys read from this map are is_win, coin, userName, avatar, win, loss, share and log_id.
	 */
	private HashMap<String, String> result;

	/**
	 * Defaults to true and is overwritten only when getData finds a result with more than one
	 * entry.
	 */
	boolean iWin = true;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initActivity("", 2, 0, -1, R.layout.activity_word_pkresult);
        StatusBarCompat.compatImg(this);
		// Keyed by the simple class name, so the map holds one entry for this screen, and a later
		// instance's put replaces the earlier one; onDestroy removes the entry.
		activityMap.put(getClass().getSimpleName(), this);
	    //获取结束页面传递过来的各项信息
		result = (HashMap<String, String>) this.getIntent().getSerializableExtra("result");
		initView();
		setListener();
		initData();
	}

	private void setListener() {
		pk_Result_bt_rest.setOnClickListener(this);
		pk_Result_bt_again.setOnClickListener(this);
		pk_Result_bt_share.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		pk_Result_tv_pk_details.setOnClickListener(this);
	}

	private void initData() {
		getData();
	}

	/**
	 * Loss layout: swaps the background, relabels the share button, recolours the user's own
	 * status text and marks the opponent as winner with the other_win badge. For example, sum "5"
	 * gives "失败 + && 5" with the icon drawn over the ampersands.
	 */
	private void iLost(String sum) {
		activityLayout.setBackgroundResource(R.drawable.lost_background);
		pk_Result_bt_share.setText("吐槽一下");
		pk_Result_tv_win.setTextColor(0xff999999);
		textFactory(pk_Result_tv_win, "失败 + && "+sum);
		other_win.setVisibility(View.VISIBLE);
		textFactory(pk_Result_tv_other_win, "胜利");
	}

	/**
	 * Win layout keeps the default background, marks the opponent as lost and shows the my_win
	 * badge beside the user's own result.
	 */
	private void iWin(String sum) {
		pk_Result_bt_share.setText("炫耀一下");
		pk_Result_tv_other_win.setTextColor(0xff999999);
		pk_Result_tv_other_win.setText("失败");
		textFactory(pk_Result_tv_win, "胜利 + && "+sum);
		my_win.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		super.onResume();
		// When userInfo is empty the login screen is opened. Otherwise this screen fills
		// itself from userInfo.
		if(LoginManager.userInfo.size()==0){
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		}else{
			loadingAccount();
		}
	}
	private ImageView my_win;
	private ImageView other_win;
	private void loadingAccount() {
		if(LoginManager.userInfo.size()==0){
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		}
		String avatar = LoginManager.userInfo.get("avatar");
		imageLoad(avatar, my_user_iv_ico);
		pk_Result_tv_username.setText(LoginManager.userInfo.get("username"));
		// The opponent's name and avatar are only set when a non-empty result map arrived.
		if (result!=null && result.size()>0) {
			pk_Result_tv_other_username.setText(result.get("userName"));
			imageLoad(result.get("avatar"), other_user_iv_ico);
		}

	}

	private void imageLoad(String avatar, ImageView imageView) {
		Tools.setViewImage(imageView, avatar);
	}


	private void initView() {
		activityLayout = (RelativeLayout) findViewById(R.id.activityLayout);
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);//返回标题栏
		pk_Result_bt_rest = (Button) findViewById(R.id.pk_Result_bt_rest);//返回
		pk_Result_bt_again = (Button) findViewById(R.id.pk_Result_bt_again);//再战一局
		pk_Result_bt_share = (Button) findViewById(R.id.pk_Result_bt_share);//分享(炫耀一下/吐槽一下)
		pk_Result_tv_pk_details = (TextView) findViewById(R.id.pk_Result_tv_pk_details);//分析详情
		
		my_user_iv_ico= (RoundedImageView) findViewById(R.id.my_user_iv_ico);
		pk_Result_tv_username = (TextView) findViewById(R.id.pk_Result_tv_username);
		pk_Result_tv_win = (TextView) findViewById(R.id.pk_Result_tv_win);
		my_win = (ImageView) findViewById(R.id.my_win);

		other_user_iv_ico= (RoundedImageView) findViewById(R.id.other_user_iv_ico);
		pk_Result_tv_other_username = (TextView) findViewById(R.id.pk_Result_tv_other_username);
		pk_Result_tv_other_win = (TextView) findViewById(R.id.pk_Result_tv_other_win);
		other_win = (ImageView) findViewById(R.id.other_win);
	}

	public void getData() {
		
		// More than one entry is required. is_win is trimmed and only "1" counts as a win; any
		// other value shows the loss layout. The progress bar is hidden only on this path.
		if (result!=null && result.size()>1) {
			iWin = result.get("is_win").trim().equals("1");
			String coin = result.get("coin");
			if(iWin){
				iWin(coin);
			}else{
				iLost(coin);
			}
			Log.e("iwin", iWin+"");
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_goback:
		case R.id.pk_Result_bt_rest://返回
			finish();
			break;
		case R.id.pk_Result_bt_again://再战一局
			// Rematch forwards the win and loss from the result map, the same extras WordPKIndex
			// sends to StartPK, then finishes so this screen is not kept beneath the new match.
			intent = new Intent(this,StartPK.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("win", result.get("win"));
			mBundle.putString("loss", result.get("loss"));
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();
			break;
		case R.id.pk_Result_bt_share://分享(炫耀一下/吐槽一下)
			// Exceptions from parsing the share JSON or showing the share sheet are caught and
			// logged, so a bad or missing share entry leaves the screen open.
			try {
				shareSDK();
			} catch (Exception e) {
				Log.e(getClass().getName(), "分享异常");
			}
			
			break;
		case R.id.pk_Result_tv_pk_details://分析详情
			if(result!=null){
				intent = new Intent(this,WordPKDetailsActivity.class);
				intent.putExtra("log_id", result.get("log_id"));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	private void shareSDK() {
		String share = result.get("share");
		// Only the first map from the share JSON is used, reading content, url, title and image.
		Map<String, String> map = StringManager.getListMapByJson(share).get(0);
		String context = map.get("content");
		String url = map.get("url");
		String shareTitle = map.get("title");
		String image = map.get("image");
		
		// The GetGold callback does nothing, so the share outcome is ignored.
		Share.getShare(this).showShare(shareTitle, url, context, image, Share.IMG_TYPE_WEB, new Share.GetGold() {
			
			@Override
			public void getGold(int isSucc) {
				
			}
		});
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// 将文本中的"&&"替换为金币图标
	public void textFactory(TextView tv,String str) {
		Drawable drawable = getResources().getDrawable(R.drawable.pk_gold);
	      if(drawable!=null){ 
	    	  drawable.setBounds(0, 0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
	      }
	      SpannableString spannable = new SpannableString(str);
	      ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
	      // As on the rules screen, the first "&" starts a two-character image span. In "胜利 + &&
	      // 12" it is at index 5, so characters 5 and 6 become the coin.
	      int i = str.indexOf("&");
	      if(i<0){
	    	  tv.setText(str);
	      }else{
	    	  spannable.setSpan(span, i, i+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    	  tv.setText(spannable);
	      }
	}
	
	@Override
	protected void onDestroy() {
		activityMap.remove(getClass().getSimpleName());
		super.onDestroy();
	}
	
	/**
	 * Holds this screen while it is alive, between the put in onCreate and the remove in
	 * onDestroy.
	 */
	public static Map<String, Activity> activityMap= new HashMap<String, Activity>();
}
