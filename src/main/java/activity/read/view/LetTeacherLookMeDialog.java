/*
 * Shows a dialog after a reading attempt with the score, a colour band for it, and a pass or fail
 * message set by a 60-point threshold. For a score of 60 or more it offers praise, and below 60 it
 * offers guidance or a retry. The extra hint line appears only in certain cases: a passing score
 * that has not yet been shared, or a failing attempt that has not yet passed, each only when the
 * read type is "1". Either confirm button dismisses the dialog and then calls the listener with an
 * empty string. Each cancel button only dismisses. init needs the fields that only the long
 * constructor sets.
 */
package activity.read.view;

import activity.read.readDetail;
import activity.read1.view.ReplyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

public class LetTeacherLookMeDialog extends Dialog {

	private Context mContext;
	/**
	 * Decimal score text, shown as is and parsed in init. Non-numeric text makes parseInt throw
	 * NumberFormatException, and null would be rejected by parseInt as well.
	 */
	private String mScroe;
	/**
	 * A value of 1 means the result has already been shared, which hides the share reward hint.
	 */
	private int mShared;
	/**
	 * "1" selects the morning-read texts. Any other value, null included, is treated as evening
	 * reading.
	 */
	private String mReadType;
	private boolean mIscanceble;
	/**
	 * "1" means a passing result has already been recorded, which hides the failure hint.
	 */
	private String mIsPass;
	private readDetail.OnCustomDialogListener mOnCustomDialogListener;

	public LetTeacherLookMeDialog(Context context) {
		super(context);
	}

	public LetTeacherLookMeDialog(Context context, boolean iscanceble,
			String scroe, int shared, String isPass, String readType,
			ReplyView barReply, readDetail.OnCustomDialogListener onCustomDialogListener) {
		super(context);
		mContext = context;
		mIscanceble = iscanceble;
		mScroe = scroe;
		mShared = shared;
		mIsPass = isPass;
		mReadType = readType;
		mOnCustomDialogListener = onCustomDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.let_teacher_lookme_dialog);
		// Applied after the content is set, this decides whether the back key or a touch outside
		// can close the dialog.
		setCancelable(mIscanceble);
		init();
	}

	private void init() {
		ImageView share_dialog_finish = (ImageView) findViewById(R.id.share_dialog_finish);
		TextView score_tv = (TextView) findViewById(R.id.score_tv);
		LinearLayout layout = (LinearLayout) findViewById(R.id.hint_good_or_bad);
		ImageView hint_good_or_bad_iv = (ImageView) findViewById(R.id.hint_good_or_bad_iv); // 不对号和对号图标
		TextView hint_good_or_bad_tv = (TextView) findViewById(R.id.hint_good_or_bad_tv);
		TextView ps_tv = (TextView) findViewById(R.id.ps_tv);
		TextView letteacherlook_cancel = (TextView) findViewById(R.id.letteacherlook_cancel);
		TextView letteacherlook_sure = (TextView) findViewById(R.id.letteacherlook_sure);

		// 右上角关闭
		share_dialog_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		}); // Click_share_dialog_finish

		// For example, "72" parses to 72, which falls in the 70 to 85 band and also takes the
		// passing branch below.
		int scoreInt = Integer.parseInt(mScroe);

		// 设置成绩
		score_tv.setText(mScroe);

		// 设置成绩框的背景色 0-50极差 50-70不好 70-85良好 85-100优秀
		if (scoreInt >= 0 && scoreInt < 50) { // 极差
			score_tv.setTextColor(mContext.getResources().getColor(
					R.color.very_good_morningread));
			score_tv.setBackgroundResource(R.drawable.very_good_morningread);
		} else if (scoreInt >= 50 && scoreInt < 70) { // 不好
			score_tv.setBackgroundResource(R.drawable.no_pass_morningread);
			score_tv.setTextColor(mContext.getResources().getColor(
					R.color.no_pass_morningread));
		} else if (scoreInt >= 70 && scoreInt < 85) { // 良好
			score_tv.setTextColor(mContext.getResources().getColor(
					R.color.good_morningread));
			score_tv.setBackgroundResource(R.drawable.good_morningread);
		} else if (scoreInt >= 85 && scoreInt <= 100) { // 优秀
			score_tv.setBackgroundResource(R.drawable.pass_morningread);
			score_tv.setTextColor(mContext.getResources().getColor(
					R.color.pass_morningread));
		} // 设置成绩框的背景色结束

		// 当分数大于等于60分的时候
		if (scoreInt >= 60) {
			if (mShared == 1) { // 如果已经分享
				ps_tv.setVisibility(View.GONE);
			} else {
				// The reward hint is shown only when the result is unshared and the read type is
				// "1"; every other case hides it.
				if ("1".equals(mReadType)) {
					// 如果是晨读
					ps_tv.setText("PS:分享成功后还能获得30金币的奖励哦!");
					ps_tv.setVisibility(View.VISIBLE);
				} else {
					// 如果是晚读
					ps_tv.setVisibility(View.GONE);
				}
			}

			hint_good_or_bad_tv.setText("成绩不错!继续加油!");
			hint_good_or_bad_iv.setImageResource(R.drawable.smile);
			letteacherlook_sure.setText("让老师表扬");
			letteacherlook_cancel.setText("取消");
			letteacherlook_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 不让老师表扬
					dismiss();
				}
			}); // Click_letteacherlook_cancel
			letteacherlook_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 让老师表扬
					dismiss();
					// The dialog is dismissed before the listener runs, so the listener acts after
					// the dialog is already closing. The same call is made on the failing path.
					mOnCustomDialogListener.back("");
				}
			}); // Click_letteacherlook_sure
		}// 成绩大于等于60分数

		// 当分数小于60分的时候
		else {
			// 在此判定是否通读，
			if ("1".equals(mIsPass)) { // 如果已经通读
				ps_tv.setVisibility(View.GONE);
			} // 已经通过
			else {
				if ("1".equals(mReadType)) {
					// 如果是晨读
					ps_tv.setVisibility(View.VISIBLE);
					ps_tv.setText("PS:至少 1 次成绩大于等于 60 分才能获得等级积分、增加“连续晨读” 和 “累积晨读” 的天数哦！");
				} else {
					// 如果是晚读
					ps_tv.setVisibility(View.GONE);
				}
			}

			hint_good_or_bad_tv.setText("成绩不太理想!再接再厉");
			hint_good_or_bad_iv.setImageResource(R.drawable.sad);
			letteacherlook_sure.setText("让老师指导");
			letteacherlook_cancel.setText("再试一次");
			// Despite the retry label, this button only dismisses and starts nothing itself.
			letteacherlook_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 再试一次
					dismiss();
				}
			}); // Click_letteacherlook_cancel
			letteacherlook_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 让老师指导
					dismiss();
					mOnCustomDialogListener.back("");
				}
			}); // Click_letteacherlook_sure
		} // 分数小于60分的结束括号
	}

}
