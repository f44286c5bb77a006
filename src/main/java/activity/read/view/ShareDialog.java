/*
 * Result dialog after a reading that shows a score together with the cumulative and consecutive
 * counts, choosing an image and a score colour by score band. The close icon only dismisses the
 * dialog; the share button dismisses it and then calls the listener's back with an empty string.
 */
package activity.read.view;

import activity.read.readDetail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

public class ShareDialog extends Dialog{

	private Context mContext;
	private boolean mCancelable;
	private readDetail.OnCustomDialogListener customDialogListener;
	private String mScore;
	private String mLeiji;
	private String mLianxu;
	
	/**
	 * The constructor takes lianxu before leiji, so callers must pass the consecutive count before
	 * the cumulative one.
	 */
	public ShareDialog(Context context, boolean cancelable, String scroe, String lianxu,String leiji, readDetail.OnCustomDialogListener onCustomDialogListener) {
		super(context);
		mCancelable = cancelable;
		mContext = context;
		mScore = scroe;
		mLeiji = leiji;
		mLianxu = lianxu;
		customDialogListener = onCustomDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
		setContentView(R.layout.share_dialog);
		// Applies the cancelable flag stored by the constructor.
		setCancelable(mCancelable);
		init();
	}

	private void init() {
		//得到控件
		ImageView share_dialog_finish = (ImageView)findViewById(R.id.share_dialog_finish);
		ImageView share_dialog_score_img= (ImageView)findViewById(R.id.share_dialog_score_img);
		TextView share_dialog_score_tv= (TextView)findViewById(R.id.share_dialog_score_tv);
		TextView share_dialog_score_leiji= (TextView)findViewById(R.id.share_dialog_score_leiji);
		TextView share_dialog_score_lianxu= (TextView)findViewById(R.id.share_dialog_score_lianxu);
		Button share_dilog_share = (Button)findViewById(R.id.share_dilog_share);
		share_dialog_score_lianxu.setText(mLianxu);
		share_dialog_score_leiji.setText(mLeiji);
		share_dialog_score_tv.setText(mScore);
		// mScore must be an integer string; Integer.parseInt throws on anything else, including
		// null.
		int iScore = Integer.parseInt(mScore);
		// 按分数段选择图片和颜色
		if(0 <= iScore && iScore < 50){
			share_dialog_score_img.setImageResource(R.drawable.share_dialog_nogood);
			share_dialog_score_tv.setTextColor(mContext.getResources().getColor(R.color.share_score_color1));
		}else if(50 <= iScore && iScore < 70){
			share_dialog_score_img.setImageResource(R.drawable.share_dialog_notbad);
			share_dialog_score_tv.setTextColor(mContext.getResources().getColor(R.color.share_score_color2));
		}else if(70 <= iScore && iScore < 85){
			share_dialog_score_img.setImageResource(R.drawable.share_dialog_good);
			share_dialog_score_tv.setTextColor(mContext.getResources().getColor(R.color.share_score_color3));
		}else{
			share_dialog_score_img.setImageResource(R.drawable.share_dialog_verygood);
			share_dialog_score_tv.setTextColor(mContext.getResources().getColor(R.color.share_score_color4));
		}
				
		//处理点击事件
		share_dialog_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		share_dilog_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Called after dismiss, with an empty string as the argument.
				customDialogListener.back("");
			}
		});
	}
}
