/*
 * Shows a three-page swipeable guide with a row of three dot indicators below it. onCreate builds
 * the page images and the dots and hands both arrays to the pager adapter. On each page change,
 * onPageSelected shows the enter button only on the last page and calls setImageBackground to
 * light the matching dot in the shared tips array. Tapping the button opens Main and closes the
 * guide.
 */
package activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.GuidedViewPagetAdapter;

public class FirstInstallActivity extends Activity {
	ViewPager vp_fisrtinstall_install_id;//activity_firstinstall_install滑动
	LinearLayout ll_firstinstall_img;//底部3张小图片
	Button btn_firstinstall_intent;//立即体验
	private int[] imageid;
	private ImageView[] tips = new ImageView[3];
	private ImageView[] mimageviews = new ImageView[3];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去掉APP标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// The title feature is requested before setContentView, because a window refuses feature
		// requests once its content has been added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstinstall);
		vp_fisrtinstall_install_id = (ViewPager)findViewById(R.id.vp_fisrtinstall_install_id);//activity_firstinstall_install滑动
		ll_firstinstall_img = (LinearLayout)findViewById(R.id.ll_firstinstall_img);//底部3张小图片
		btn_firstinstall_intent = (Button)findViewById(R.id.btn_firstinstall_intent);//立即体验
		
		imageid = new int[]{R.drawable.tips_1,
				R.drawable.tips_2,
				R.drawable.tips_3};
		// One page view per drawable; the array order fixes the page order, so index 2 is the last
		// page.
		for (int i=0;i<3;i++){
			ImageView imageView = new ImageView(this);
			mimageviews[i] = imageView;
			imageView.setBackgroundResource(imageid[i]);
		}

		for (int j = 0; j < tips.length; j++) {
			ImageView imageview = new ImageView(this);
			imageview.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[j] = imageview;
			// Dot 0 starts selected to match the pager, which opens on page 0.
			if (j == 0) {
				tips[j].setBackgroundResource(R.drawable.activity_item_select);
			} else {
				tips[j].setBackgroundResource(R.drawable.activity_item_no_select);
			}
			// 将点点加入到ViewGroup中
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			ll_firstinstall_img.addView(imageview, layoutParams);
		}
		GuidedViewPagetAdapter vpadapter = new GuidedViewPagetAdapter(this,tips, mimageviews);
		vp_fisrtinstall_install_id.setAdapter(vpadapter);
		vp_fisrtinstall_install_id.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int selectItems) {
				// Position 2 is the last of three pages; swiping back from it hides the button
				// again.
				if(selectItems == 2){
					btn_firstinstall_intent.setVisibility(View.VISIBLE);
				}else{
					btn_firstinstall_intent.setVisibility(View.GONE);
				}
				
				// The modulo keeps the index within 0..2; with three pages, position 2 gives 2 % 3
				// = 2.
				setImageBackground(selectItems % mimageviews.length);
				
			}
		});
		//获取当前屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        
        btn_firstinstall_intent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(FirstInstallActivity.this,Main.class);
				startActivity(mainIntent);
		        // Finishing after the start keeps the back key from returning to the guide.
		        finish();
			}
		});
		
	}
	/**
	 * Marks only the dot at selectItems as selected and resets every other dot, so exactly one dot
	 * is lit for any index from 0 to 2.
	 */
	private void setImageBackground(int selectItems){
		for(int i=0; i<tips.length; i++){
			if(i == selectItems){
				tips[i].setBackgroundResource(R.drawable.activity_item_select);
			}else{
				tips[i].setBackgroundResource(R.drawable.activity_item_no_select);
			}
		}
	}
}
