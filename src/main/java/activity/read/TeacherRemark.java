/*
 * Lists the comments on one reading entry and lets the user ask a teacher to review chosen ones.
 * Each resume reloads the list from the server into the static msgList and a fresh
 * TeacherRearkAdapter, along with a parallel listAnim of per-row flags. Tapping send asks the
 * server for coin details for the number of rows selected in the adapter, and opens a RemarkDialog
 * with them. goPay then sends the selected comment ids for review. The dialog is dismissed when
 * the activity pauses, stops or is destroyed.
 */
package activity.read;

import activity.read.adapter.TeacherRearkAdapter;
import activity.read.view.RemarkDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherRemark extends AllActivity implements View.OnClickListener{
	private ListView lv; 
	private BaseAdapter mTeacherRearkAdapter;
	private List<Map<String,String>> listAnim;
	private Button remark_send_bt;
	private RelativeLayout no_rl;//数据为空时的界面
    private TextView enter_tv;
    private LinearLayout remark_ll;
    private RelativeLayout activityLayout;//页面布局
	private String talk_id;//由上个界面传过来的
    RemarkDialog remarkDialog;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent intent=getIntent();
			// Sent unchanged as talk_id in the list request; it is null if the launching intent
			// did not supply it.
			talk_id=intent.getStringExtra("talk_id");
			super.initActivity("召唤老师点评",2,0,R.layout.view_bar_title,R.layout.activity_teacher_remark);
			init();
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Reloading here rather than in onCreate refreshes the list every time the screen
			// returns to the foreground.
			setRequest();
		}
		//初始化界面
		private void init(){
			lv=(ListView) findViewById(R.id.lv);
			
			remark_send_bt=(Button) findViewById(R.id.remark_send_bt);
			remark_send_bt.setOnClickListener(this);
			//数据为空时,全部的界面
	        no_rl=(RelativeLayout) findViewById(R.id.no_rl);
	        enter_tv=(TextView) findViewById(R.id.enter_tv);
	        enter_tv.setOnClickListener(this);
	        remark_ll=(LinearLayout) findViewById(R.id.remark_ll);
	        //界面
	        activityLayout=(RelativeLayout) findViewById(R.id.activityLayout);
		
		}

		//请求网络,加载ListView数据
	static ArrayList<Map<String, String>> msgList;
	private void setRequest(){
		String param="auth="+LoginManager.userInfo.get("auth_code")+"&talk_id="+talk_id;
		ReqInternet.doPost("https://api.example/nce4talk/mycomments", param,new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// The spinner is hidden whatever the outcome, and every failure path shows a
				// network-error toast.
				progressBar.setVisibility(View.GONE);
				if(flag>1){
					ArrayList<Map<String, String>> list= StringManager.getListMapByJson(returnObj);
				if(list.size()>0){
					Map<String, String> map=list.get(0);
					String code=map.get("code");
					if("200".equals(code)){
						// A missing, empty or "[]" msg shows the empty view (no_rl) in place of the
						// list.
						if((map.get("msg")!=null)&&(!"".equals(map.get("msg")))&&(!"[]".equals(map.get("msg")))){
							no_rl.setVisibility(View.GONE);
							remark_ll.setVisibility(View.VISIBLE);
							lv.setVisibility(View.VISIBLE);
							msgList=StringManager.getListMapByJson(map.get("msg"));
								// Builds one state map per row, each starting with play and
								// playQuan at "0", so the adapter can track row state by the same
								// index as msgList.
								listAnim=new ArrayList<Map<String,String>>();
                                for(int i=0;i<msgList.size();i++){
                                	 Map<String, String> mapAnim=new HashMap<String, String>();
                                           mapAnim.put("play", "0");
                                           mapAnim.put("playQuan", "0");
                                           listAnim.add(mapAnim);
                                       }
							mTeacherRearkAdapter=new TeacherRearkAdapter(msgList,TeacherRemark.this,listAnim);
							lv.setAdapter(mTeacherRearkAdapter);
							mTeacherRearkAdapter.notifyDataSetChanged();
						}else{
							no_rl.setVisibility(View.VISIBLE);
							remark_ll.setVisibility(View.GONE);
							lv.setVisibility(View.GONE);
						}
						// Shown for any 200 reply, whether the list or the empty view was chosen.
						activityLayout.setVisibility(View.VISIBLE);
					}
					else {
						Toast.makeText(TeacherRemark.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(TeacherRemark.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				}else {
					Toast.makeText(TeacherRemark.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
		//点击事件
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.enter_tv:
						finish();
						break;
					case R.id.remark_send_bt:
						// Acts only while the static RemarkDialog.isShow equals 1, and resets it
						// to 0, so further taps do nothing until the flag is 1 again.
						if(RemarkDialog.isShow ==1){
							setRemark();
							RemarkDialog.isShow = 0;
							}
						break;
					default:
						break;
					}
					
				}

		//获得所选的listView条目，并获得条目长度。
		private void setRemark() {
			// The adapter's static selection list supplies the chosen positions; only its size is
			// sent here.
			final  List<Integer> item=TeacherRearkAdapter.isItem();
			//请求网络，用所选条目的数量获得用户的星币信息。
			String param="auth="+LoginManager.userInfo.get("auth_code")+"&count="+item.size();
			ReqInternet.doPost("https://api.example/nce4talk/coincount", param,new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// When flag is 1 or less nothing is shown, and a 200 reply whose msg parses to
					// an empty list also shows nothing.
					if(flag>1){
						ArrayList<Map<String,String>> listMapByJson=StringManager.getListMapByJson(returnObj);
						if(listMapByJson.size()!=0){
							Map<String, String> map=listMapByJson.get(0);
							String code=map.get("code");
							if("200".equals(code)){
								ArrayList<Map<String,String>> msg=StringManager.getListMapByJson(map.get("msg"));
								if(msg.size()>0){
								Map<String,String>  msgMap=msg.get(0);
								// Kept in a field so the lifecycle methods below can dismiss it.
								remarkDialog = new RemarkDialog(TeacherRemark.this,msgMap.get("num"),msgMap.get("free"),msgMap.get("enough"));
								remarkDialog.show();
								}
							}else {
								Toast.makeText(TeacherRemark.this, "网络异常", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(TeacherRemark.this, "网络异常", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Once onPause has dismissed the dialog, the same check in onStop and onDestroy finds
			// it not showing and skips the dismissal.
			if(remarkDialog!=null&&remarkDialog.isShowing()){
				remarkDialog.dismiss();
				RemarkDialog.destro();
			}
		}
		@Override
		protected void onStop() {
			super.onStop();
			if(remarkDialog!=null&&remarkDialog.isShowing()){
				remarkDialog.dismiss();
				RemarkDialog.destro();
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if(remarkDialog!=null&&remarkDialog.isShowing()){
				remarkDialog.dismiss();
				RemarkDialog.destro();
			}
		}
		
		/**
		 * Relies on msgList from the last setRequest, because the selected positions index into
		 * it. The rows' comment_id values are joined with commas and no trailing comma, so
		 * positions [0, 2] give "idA,idC" for those two rows.
		 */
		public void goPay(){
		
			final List<Integer> item=TeacherRearkAdapter.isItem();
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<item.size();i++){
				if((i+1)==item.size()){
					Integer integer = item.get(i);
					sb.append(msgList.get(integer).get("comment_id"));
				}else{
					Integer integer = item.get(i);
					sb.append(msgList.get(integer).get("comment_id")+",");
				}
			}
			
			String param="auth="
					+ LoginManager.userInfo.get("auth_code") + "&comment_ids="+sb;
			ReqInternet.doPost("https://api.example/nce4talk/callreview", param,
					new ReqInternet.InternetCallback() {
						@Override

						public void loaded(int flag, String url, Object returnObj) {
							if (flag > 1) {
								
								final ArrayList<Map<String, String>> list=StringManager.getListMapByJson(returnObj);
								// On code 200 the teacher-comment page opens with page set to 1.
								// The server's msg is shown as a toast either way, or a
								// network-error text if the reply parsed to nothing; the toast
								// uses the application-wide NCE.context.
								if(list.size()>0&&"200".equals(list.get(0).get("code"))){
									
									Intent intent=new Intent(TeacherRemark.this,MyMorningReadCommentWithTeacher.class);
									intent.putExtra("page", 1);
									startActivity(intent);
								}
								Toast.makeText(NCE.context, list.size()>0?list.get(0).get("msg"):"网络异常", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(NCE.context, "网络异常", Toast.LENGTH_SHORT).show();
							}
						}
					});
		
		}
}
