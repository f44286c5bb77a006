/*
 * Static help screen for the PK activity; it shows a rule text with a coin picture drawn in place
 * of a marker.
 */
package activity.wordpk;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;

public class PKHelp extends AllActivity {

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("PK活动说明", 2, 0, R.layout.view_bar_title,
				R.layout.activity_wordpk_pkhelp);
		progressBar.setVisibility(View.GONE);
		TextView imgTv=  (TextView) findViewById(R.id.imgTv);
		String txt =  "每次PK获胜可获得+ && 5奖励,输掉不扣金币";
		textFactory(imgTv,txt);
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	public void textFactory(TextView tv, String str) {
		Drawable drawable = getResources().getDrawable(R.drawable.big_coin);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		SpannableString spannable = new SpannableString(str);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		// The image span covers the first '&' and the character right after it, so in the given
		// text the two-character '&&' pair is drawn as one coin; text with no '&' is shown
		// unchanged.
		int i = str.indexOf("&");
		if (i < 0) {
			tv.setText(str);
		} else {
			spannable.setSpan(span, i, i + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(spannable);
		}
	}
}
