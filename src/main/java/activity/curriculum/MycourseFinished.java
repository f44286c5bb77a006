/*
 * Detail screen for one finished course, built only from intent extras (time, title, info, image,
 * qq); no request for course data is made. onCreate reads the extras before initActivity because
 * the title extra becomes the bar title. It then runs init, which looks up views and takes "key"
 * from the first entry of the qq JSON, then setPhoto for the cover, then setOnClick. Two overlays,
 * the date explanation and the group detail, are shown by a click on their trigger view and hidden
 * by any touch on themselves. The button passes key to Tools.QQGroup.
 */
package activity.curriculum;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;

import java.util.List;
import java.util.Map;

//我的已毕业课程
public class MycourseFinished extends AllActivity {

	/**
	 * key is set in init from the qq extra and read only when the button is clicked.
	 */
	private String time, courseTitle, info, image, qq, key;
	private TextView tv_date_complate, mycourse_top_price;
	private LinearLayout ll_know, class_group_ll;
	private RelativeLayout rl_date_explain, qqGroup_detail_rl;
	private ImageView mycourse_top_img;
	private Button mycourse_top_paybtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time = this.getIntent().getStringExtra("time");
		courseTitle = this.getIntent().getStringExtra("title");
		info = this.getIntent().getStringExtra("info");
		image = this.getIntent().getStringExtra("image");
		qq = this.getIntent().getStringExtra("qq");
		this.initActivity(courseTitle, 4, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_cur_mycoursefinished);
		// init must come before setPhoto and setOnClick, which use the views it looks up.
		this.init();
		this.setPhoto();
		this.setOnClick();
	}

	private void setOnClick() {
		ll_know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_date_explain.setVisibility(View.VISIBLE);
			}
		});
		rl_date_explain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_date_explain.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed, so the event still reaches normal
				// handling after the overlay hides.
				return false;
			}
		});
		
		
		//班级群点击
		class_group_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 qqGroup_detail_rl.setVisibility(View.VISIBLE);
			}
		});
		qqGroup_detail_rl.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				qqGroup_detail_rl.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		mycourse_top_paybtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.QQGroup(key, MycourseFinished.this);
			}
		});
	}

	private void init() {
		// No data load happens on this screen, so the inherited progress bar is hidden at once.
		progressBar.setVisibility(View.GONE);
		tv_date_complate = (TextView) this.findViewById(R.id.tv_date_complate);
		tv_date_complate.setText("毕业日期： " + time);
		ll_know = (LinearLayout) this.findViewById(R.id.ll_know);
		rl_date_explain = (RelativeLayout) this.findViewById(R.id.rl_date_explain);
		mycourse_top_paybtn = (Button) this.findViewById(R.id.mycourse_top_paybtn);
		mycourse_top_paybtn.setText("进入班级");
		mycourse_top_paybtn.setVisibility(View.VISIBLE);
		class_group_ll = (LinearLayout) this.findViewById(R.id.class_group_ll);
		class_group_ll.setVisibility(View.VISIBLE);
		qqGroup_detail_rl = (RelativeLayout) this.findViewById(R.id.qqGroup_detail_rl);
		
		
		mycourse_top_img = (ImageView) this.findViewById(R.id.mycourse_top_img);
		mycourse_top_price = (TextView) this.findViewById(R.id.mycourse_top_price);
		// The qq extra is parsed by StringManager.getListMapByJson and only the first map's "key"
		// entry is kept; for example, a single entry whose key is "abc" gives key "abc".
		List<Map<String, String>> listMapByJson = StringManager.getListMapByJson(qq);
		Map<String, String> map = listMapByJson.get(0);
		key = map.get("key");
	}

	private void setPhoto() {
		// With no image extra, the bundled default picture is used. Otherwise the bitmap is set
		// only when the load reports a flag above 1 and a non-null result.
		if (image == null) {
			mycourse_top_img.setImageResource(R.drawable.head_default_yixin);
		}
		else {
			ReqInternet.loadImageFromUrl(image, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1 && returnObj != null) {
						mycourse_top_img.setImageBitmap((Bitmap) returnObj);
					}
				}
			}, "temp");
		}
	}

}
