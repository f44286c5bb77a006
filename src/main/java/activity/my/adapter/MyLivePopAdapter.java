package activity.my.adapter;

import android.content.Context;

import core.adapter.PopwindowAdapter;

import java.util.List;
import java.util.Map;

/**
 * 我的直播课 filter menu (全部课程 / 在线直播 / 精品回放): the same selectable popup list as
 * PopwindowAdapter, with "1"/"0" flags.
 */
public class MyLivePopAdapter extends PopwindowAdapter {

	public MyLivePopAdapter(List<Map<String, String>> list, Context context) {
		super(list, context);
	}
}
