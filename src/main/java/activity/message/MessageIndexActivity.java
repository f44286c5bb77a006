/*
 * Shows the user's message categories from the notice index request and switches between the list
 * and an empty-state image and text. A tap opens MessageListActivity with that row's type. A long
 * press asks to delete that type's messages and then reloads the index. Network callbacks update
 * the adapter and post a what-code to messageHandler, which sets the visibility of the views.
 * listData is replaced on each successful load and is read by position in both item listeners.
 */
package activity.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.MessageIndexAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.List;
import java.util.Map;

public class MessageIndexActivity extends AllActivity {
	/**
	 * Built in onCreate on the main thread, so the visibility changes in its callback run on that
	 * thread.
	 */
	public Handler messageHandler = null;
	MessageIndexAdapter adapter;
	ListView messageList;
	private TextView activity_message_index_no_tv;
	private ImageView activity_message_index_no_iv;
	private List<Map<String, Object>> listData;
	public static final int MESSAGE_INDEX = 111;
	public static final int MESSAGE_INDEX_NO = 122;


	SharedPreferences.Editor editor=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("消息", 2,
				R.color.app_common_titlebar, R.layout.view_bar_title,
				R.layout.activity_message_index);

		// Entering the screen clears every key in the PUSH_TAG preferences, not just that one
		// flag, whenever PUSH_VISIBLE was set.
		SharedPreferences preferences=getSharedPreferences("PUSH_TAG", 0);
		editor=preferences.edit();
		if(preferences.getBoolean("PUSH_VISIBLE", false)){
			editor.clear();
			editor.commit();
		}

		activity_message_index_no_iv = (ImageView) findViewById(R.id.activity_message_index_no_iv);
		activity_message_index_no_tv = (TextView) findViewById(R.id.activity_message_index_no_tv);
		messageList = (ListView) findViewById(R.id.messageList);
		messageHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				StringManager.print("MyCourseGridActivity","收到信息了————————————"+msg.what);
				switch (msg.what) {
				case MESSAGE_INDEX:
					progressBar.setVisibility(View.GONE);
					// A successful load that returns zero rows still shows the empty state.
					if(listData.size()!=0){
					activity_message_index_no_iv.setVisibility(View.GONE);
					activity_message_index_no_tv.setVisibility(View.GONE);
					messageList.setVisibility(View.VISIBLE);
					}else{
					activity_message_index_no_iv.setVisibility(View.VISIBLE);
					activity_message_index_no_tv.setVisibility(View.VISIBLE);
					messageList.setVisibility(View.GONE);
					}
					break;
				// Sent when JsonUtil.noticeIndex returns null for the reply.
				case MESSAGE_INDEX_NO:
					activity_message_index_no_iv.setVisibility(View.VISIBLE);
					activity_message_index_no_tv.setVisibility(View.VISIBLE);
					messageList.setVisibility(View.GONE);
					break;

				}
				return false;
			}
		});

		noticeIndex();// 列表页面

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it=new Intent(getApplication(), MessageListActivity.class);
				// The row's type is passed as the TYPE extra, which MessageListActivity sends with
				// its list requests.
				String type = (String) listData.get(position).get("type");
				it.putExtra("TYPE", type);
				startActivity(it);
			}
		});
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured as final so the dialog button can use it after this listener returns.
				final String type = (String) listData.get(position).get("type");
				Context context;
				// Devices before Honeycomb lack the Holo dialog theme, so they get the plain light
				// theme instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					context = new ContextThemeWrapper(MessageIndexActivity.this, android.R.style.Theme_Light_NoTitleBar);
				} else {
					context = new ContextThemeWrapper(MessageIndexActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("删除消息记录");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index is reloaded right after the delete request is sent, and again
						// when that request succeeds, because delMessage returns before its reply
						// arrives.
						delMessage(type);
						//重新刷新更新消息
						noticeIndex();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	/**
	 * Deleting needs a working network; on success the server's msg is shown and the index
	 * reloads.
	 */
	private void delMessage(String type) {
		if (!NetWorkUtil.networkCanUse(MessageIndexActivity.this)) {
			Toast.makeText(getApplicationContext(), "网络连接失败，请检查您的网络连接。",
					Toast.LENGTH_LONG).show();
		} else {
			// Type "0" is refused locally with a toast, and no request is sent.
			if("0".equals(type)){
				Toast.makeText(getApplicationContext(), "亲，官方消息不能删除呦！！", Toast.LENGTH_SHORT).show();
			}else{
				// 判断网络，加载数据
				String auth = (String) LoginManager.userInfo.get("auth_code");
				String param = "auth=" + auth + "&type=" + type;
				ReqInternet.doPost("https://api.lesson-app.example/nce4notice/del", param, new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// Any parse problem, such as an empty list or a missing or non-numeric
						// code, shows a failure toast.
						try {
							List<Map<String, String>> listMap = StringManager.getListMapByJson(returnObj);
							Map<String, String> map = listMap.get(0);
							int code = Integer.parseInt(map.get("code"));
							if (200 == code) {
								Toast.makeText(MessageIndexActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
								noticeIndex();
							} else {
								Toast.makeText(MessageIndexActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(MessageIndexActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	private void noticeIndex() {
		if (!NetWorkUtil.networkCanUse(MessageIndexActivity.this)) {
			Toast.makeText(getApplicationContext(), "网络连接失败，请检查您的网络连接。",
					Toast.LENGTH_LONG).show();
		} else {
			// 判断网络，加载数据
			String auth = (String) LoginManager.userInfo.get("auth_code");
			String param = "auth=" + auth;
			ReqInternet.doPost("https://api.lesson-app.example/nce4notice/index", param, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// Replies with a flag of 1 or less are ignored here.
					if (flag > 1) {
						listData = JsonUtil.noticeIndex(returnObj, MessageIndexActivity.this);
						if(listData!=null){
							// A new adapter is built over the fresh list on each successful load.
							adapter = new MessageIndexAdapter(listData,
									MessageIndexActivity.this,isNewMessage);
							messageList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							messageHandler.sendEmptyMessage(MESSAGE_INDEX);
						}else{
							messageHandler.sendEmptyMessage(MESSAGE_INDEX_NO);
						}
					}
				}
			});
		}
	}

}
