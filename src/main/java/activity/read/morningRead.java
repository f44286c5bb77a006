/*
 * Home screen of the morning-reading plan. Each resume fetches the participant count, the day
 * text, the level and the ids of yesterday's and today's entries, and fills the header views from
 * them. Clicks open the level details, yesterday's or today's entry, the award page, the user's
 * own readings or the ranking, passing the stored ids and day values along. Two flags block clicks
 * until a load has succeeded, and the award and own-reading pages send a user with no login info
 * to UserLogin instead.
 */
package activity.read;

import activity.my.UserLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.Map;

public class morningRead extends AllActivity implements View.OnClickListener{
	private TextView activity_morning_read_total_number_tv;//已有多少人参与TextView控件
	private TextView activity_morning_read_day_tv;//当前和总共的天数
	private RelativeLayout activity_morning_read_today_ll;//评级说明点击控件
	private LinearLayout ll_today;//昨日打卡点击控件
	private ImageView today_morning_read ;//今日打开点击控件
	private LinearLayout my_read;//我的晨读.
	private ImageView share_iv;//晨读的排行榜.
	private ImageView student_lv;//晨读等级.
	private LinearLayout activity_award;
	
	 /**
	  * Reset to false on every resume and set to true when a load succeeds.
	  */
	 private boolean isLoadOver = false;
	 /**
	  * Set to false once in onCreate and to true on the first successful load. Nothing resets it
	  * afterwards, so it records whether any load has ever succeeded.
	  */
	 private boolean isDataOver;
	 
	 private String day ;
	 private String up_day;
	 private String last_talk;//昨日打卡的id
	 private String today_talk;//今天打开的id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity("每日晨读训练计划",2,0,R.layout.view_bar_title,R.layout.activity_morning_read);
		init();
		isDataOver = false;
	}
	
	// 返回页面时重新请求最新数据
	@Override
	protected void onResume() {
		super.onResume();
		isLoadOver = false;
		reqData();
	}

	//设置数据
	private void reqData() {
		String param = "auth=" +LoginManager.userInfo.get("auth_code");//请求网络参数;
		ReqInternet.doPost("https://api.example/nce4talk/index", param,new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if(flag>1){
					ArrayList<Map<String, String>> list=StringManager.getListMapByJson(returnObj);
						 if (list.size() != 0) {
				          Map<String,String> map=list.get(0);
				          // The code string is parsed as an integer here, and only 200 fills the
				          // views; other codes show the server's msg.
				          if(200==Integer.parseInt(map.get("code"))){
				        	  ArrayList<Map<String,String>> listMsg =StringManager.getListMapByJson(map.get("msg"));
				        	  if (listMsg.size() != 0) {
					        	 Map<String,String> mapMsg =listMsg.get(0);
					        	 activity_morning_read_total_number_tv.setText("已有"+mapMsg.get("total").toString()+"人参与");
					        	 activity_morning_read_day_tv.setText(mapMsg.get("day").toString());
					        	 day = mapMsg.get("day").toString();
					        	 up_day = mapMsg.get("up_day").toString();
					        	 // The level is optional; without it the badge keeps its current
					        	 // image.
					        	 if(mapMsg.containsKey("level")){
					        	 	doSelectStudentLv(mapMsg.get("level"));
					        	 }
					        	 last_talk = mapMsg.get("last_talk").toString();
					        	 today_talk = mapMsg.get("today_talk").toString();
					        	 progressBar.setVisibility(View.GONE);
					        	 // Both flags are set only after the ids and day values have been
					        	 // stored, so a click the flags allow finds those fields filled.
					        	 isLoadOver = true;
								 isDataOver = true;
				        	  }
				      } else{
				    	  Toast.makeText(morningRead.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
				    	  progressBar.setVisibility(View.GONE);
				      }
				 }
			}else{
				Toast.makeText(morningRead.this, "网络请求失败，稍后重试", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		}
	});
}
	//设置学生等级.
	private void doSelectStudentLv(String student){
		// Levels 1 to 6 map to badge images, and any other number falls back to the level-1 image.
		int lvTemp=Integer.parseInt(student);
		switch (lvTemp) {
		case 1:
			student_lv.setImageResource(R.drawable.student_lv_newhand);
			break;
		case 2:
			student_lv.setImageResource(R.drawable.student_lv_headman);
			break;
		case 3:
			student_lv.setImageResource(R.drawable.student_lv_studies);
			break;
		case 4:
			student_lv.setImageResource(R.drawable.student_lv_monitor);
			break;
		case 5:
			student_lv.setImageResource(R.drawable.student_lv_assistant);
			break;
		case 6:
			student_lv.setImageResource(R.drawable.student_lv_teacher);
			break;
		default:
			student_lv.setImageResource(R.drawable.student_lv_newhand);
			break;
		}
	}

	//构建界面控件
	private void init(){
		activity_morning_read_total_number_tv=(TextView) findViewById(R.id.activity_morning_read_total_number_tv);
		activity_morning_read_day_tv=(TextView) findViewById(R.id.activity_morning_read_day_tv);
		activity_morning_read_today_ll=(RelativeLayout) findViewById(R.id.activity_morning_read_today_ll);
		activity_morning_read_today_ll.setOnClickListener(this);
		ll_today=(LinearLayout) findViewById(R.id.ll_today);
		ll_today.setOnClickListener(this);
		today_morning_read=(ImageView) findViewById(R.id.iv);
		today_morning_read.setOnClickListener(this);
		activity_award=(LinearLayout) findViewById(R.id.activity_award);
		activity_award.setOnClickListener(this);
		student_lv=(ImageView) findViewById(R.id.student_lv);
		my_read=(LinearLayout) findViewById(R.id.my_read);
		my_read.setOnClickListener(this);
		share_iv=(ImageView) findViewById(R.id.share_iv);
		// The title-bar icon is reused as the ranking button by giving it the rank image and
		// making it visible.
		share_iv.setImageResource(R.drawable.activity_read_rank);
		share_iv.setVisibility(View.VISIBLE);
		share_iv.setOnClickListener(this);
	}

	//设置点击事件
	@Override
	public void onClick(View v) {
		// Clicks are blocked only while both flags are false, which is before any load has
		// succeeded. After one success, a later failed reload still lets clicks through, using the
		// ids and days from the earlier load.
		if (!isLoadOver && !isDataOver) {
            Toast.makeText(this, "网络异常，请重试！", Toast.LENGTH_SHORT).show();
            return;
        } 
		switch (v.getId()) {
		case R.id.activity_morning_read_today_ll:
			Intent i =new Intent(morningRead.this,ReadeDetail.class);
			startActivity(i);
			break;
		case R.id.ll_today:
			Intent intent=new Intent(morningRead.this,readDetail.class);
			// The read extra tells readDetail which day to show, and talk_id carries the matching
			// id from the last load.
			intent.putExtra("read", "yesterday");
			intent.putExtra("talk_id", last_talk);
			startActivity(intent);
			break;
		case R.id.iv:
			Intent intent_today=new Intent(morningRead.this,readDetail.class);
			intent_today.putExtra("read", "today");
			intent_today.putExtra("talk_id", today_talk);
			startActivity(intent_today);
			break;
		case R.id.activity_award:
			// An empty userInfo map is taken to mean the user is not logged in.
			if(0==LoginManager.userInfo.size()){
       		 Intent intent_login =new Intent(morningRead.this,UserLogin.class);
       		 startActivity(intent_login);
       	 }else{
       		 Intent intent_award =new Intent(morningRead.this,MorningReadAward.class);
				intent_award.putExtra("day", day);
				intent_award.putExtra("up_day", up_day);
				startActivity(intent_award);
       	 }
			break;
		case R.id.my_read:
			if(0==LoginManager.userInfo.size()){
          		 Intent intent_login =new Intent(morningRead.this,UserLogin.class);
          		 startActivity(intent_login);
          	 }else{
			Intent i_myRead=new Intent(morningRead.this,MyMorningRead.class);
			startActivity(i_myRead);
          	 }
			break;
		case R.id.share_iv:
 			Intent i1 = new Intent(morningRead.this, ReadChart.class);
 			startActivity(i1);
			break;
		default:
			break;
		}
	}
	
}
