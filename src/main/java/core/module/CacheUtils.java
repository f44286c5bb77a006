package core.module;

import android.content.Context;

/**
 * 接口数据缓存: the last reply text kept under its request (URL and parameters), so a page can
 * show it before the network answers.
 */
public class CacheUtils {
	private static final String NAME = "cache_utils";

	/** The cached text, null when there is none. */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
