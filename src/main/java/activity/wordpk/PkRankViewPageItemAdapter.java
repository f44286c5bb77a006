/*
 * A SimpleAdapter for the rank rows: name, student id and wins are bound through the from/to
 * arrays, and getView adds the rank badge, the avatar and a "more" button. All rows share one
 * PopupWindow built in the constructor. Each time the popup is shown its two items get new
 * listeners, so they act on the row that opened it. The report item starts a StartPK challenge
 * against that row, passing the current user's totals stored by setWinLoss; the reply item only
 * closes the popup.
 */
package activity.wordpk;

import activity.my.UserLogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

class PkRankViewPageItemAdapter extends SimpleAdapter {

	/**
	 * Kept to read fields that are not in from/to, such as rank, user_id and avatar.
	 */
	private List<? extends Map<String, ?>> mData;
	private Context mContext;
	private PopupWindow popupWindow;
	private LinearLayout ll_pop_report, ll_pop_reply;
	/**
	 * The current user's win/loss totals; they stay null until the page loads a "me" block.
	 */
	private String totalWin, totalLoss;

	public PkRankViewPageItemAdapter(Context context, List<? extends Map<String, ?>> data,
		int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
		initPopWindow();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both rank branches below set visibility, so a recycled row never keeps the badge of an
		// earlier rank.
		View view = super.getView(position, convertView, parent);

		final Map<String, String> map = (Map<String, String>) mData.get(position);
		String rank = map.get("rank");
		String userId = map.get("user_id");
		String avatarUrl = map.get("avatar");

		TextView num_tv = (TextView) view.findViewById(R.id.num_tv);
		ImageView num_iv = (ImageView) view.findViewById(R.id.num_iv);
		RoundedImageView avatar = (RoundedImageView) view.findViewById(R.id.avatar);
		final ImageView more = (ImageView) view.findViewById(R.id.more);

		// rank must be a numeric string, otherwise parseInt throws.
		int rankInt = Integer.parseInt(rank);
		if (rankInt <= 3) {
			num_iv.setVisibility(View.VISIBLE);
			num_tv.setVisibility(View.GONE);
			switch (rankInt) {
				case 1:
					num_iv.setImageResource(R.drawable.activity_read_rank1);
					break;
				case 2:
					num_iv.setImageResource(R.drawable.activity_read_rank2);
					break;
				case 3:
					num_iv.setImageResource(R.drawable.activity_read_rank3);
					break;
			}
		} else {
			num_iv.setVisibility(View.GONE);
			num_tv.setVisibility(View.VISIBLE);
			num_tv.setText("" + rankInt);
		}
		Tools.setViewImageWithTag (avatar, avatarUrl);

		// Re-set on every bind so that the listener captures this row's map and position.
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				// Screen coordinates of the button's top-left corner.
				v.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				showPop(v, x, y, map, position);
			}
		});

		return view;
	}

	@SuppressWarnings("deprecation")
	private void initPopWindow(){
		View popView = LayoutInflater.from(mContext).inflate(R.layout.quan_showsubject_adapter_pop, null);
		popupWindow = new PopupWindow(
				popView,
				Tools.getDimen(mContext, R.dimen.dp_130),
				Tools.getDimen(mContext, R.dimen.dp_30));
		// 设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置动画
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);

		ll_pop_report = (LinearLayout) popView.findViewById(R.id.ll_pop_report);
		ll_pop_reply = (LinearLayout) popView.findViewById(R.id.ll_pop_reply);
	}

	/**
	 * Places the popup to the left of and slightly above the button: with x=600, y=400,
	 * dp_130=260px and dp_7=14px it opens at (340, 386).
	 */
	public void showPop(View parent, int x, int y, final Map<String, String> map, final int postion){
		int w, h;
		w = Tools.getDimen(mContext, R.dimen.dp_130);
		h = Tools.getDimen(mContext, R.dimen.dp_7);
		w = x - w;
		h = y - h;
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, w, h);
		popupWindow.setTouchable(true);
		//设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		//设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// Applies the touch and focus settings made after showAtLocation.
		popupWindow.update();

		if (popupWindow.isShowing()) {
			ll_pop_report.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// An empty userInfo means no one is logged in, so the login screen opens
					// instead.
					if( LoginManager.userInfo.size() == 0 ){
						Intent intent = new Intent(mContext, UserLogin.class);
						mContext.startActivity(intent);
					}
					else{

						String snumber = map.get("snumber");
						// Row student ids carry a leading "#", so a stored "1024" is compared as
						// "#1024".
						String cnumber = "#" + (String)LoginManager.userInfo.get("snumber");
						if (snumber.equals(cnumber)) {
							Tools.showToast(mContext, "不允许挑战自己");
							popupWindow.dismiss();
							return;
						}

						// StartPK receives the current user's totals and the opponent's user_id.
						Intent intent = new Intent(mContext, StartPK.class);
						intent.putExtra("win", totalWin);
						intent.putExtra("loss", totalLoss);
						intent.putExtra("user_id", map.get("user_id"));
						mContext.startActivity(intent);
					}
					popupWindow.dismiss();
				}
			});

			ll_pop_reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * Called from the page's loadMyInfo each time a "me" block arrives.
	 */
	public void setWinLoss (String totalWin, String totalLoss) {
		this.totalWin = totalWin;
		this.totalLoss = totalLoss;
	}
}
