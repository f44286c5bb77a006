/*
 * Holds the event id strings reported to the Umeng MobclickAgent analytics, plus two thin wrappers
 * that send them. The string values, not the field names, are what reach MobclickAgent.onEvent.
 * Renaming a field changes nothing in the reports, while editing a value sends a different event
 * id.
 */
package core.module;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MobStringId {
    public static final String genjdushu = "genjdushu_click";
    public static final String genjdushu_more = "genjdushu_click_more";
    public static final String dancipk = "dancipk_click";
    public static final String meirichendu = "meirichendu_click";
    public static final String jiaodian = "jiaodian_click";
    public static final String morningread_click = "morningread_click";
    public static final String morningread_click_more = "morningread_click_more";
    public static final String share_click = "share_click";
    public static final String share_click_jiemu = "share_click_jiemu";
    public static final String tv_click = "tv_click";
    public static final String tv_click_more = "tv_click_more";
    public static final String word_click = "word_click";
    public static final String word_click_jiemu = "word_click_jiemu";
    /**
     * Unlike the final constants above, this and the other non-final ids can be reassigned at
     * runtime. An event reports whatever value the field holds when onEvent is called.
     */
    public static String play_lesson_select = "play_lesson_select";
    public static String live_lesson_select = "live_lesson_select";
    public static final String look_more_list_hot_jiemu = "look_more_list_hot_jiemu";
    public static final String look_more_list_key_jiemu = "look_more_list_key_jiemu";
    public static final String look_more_list_key = "look_more_list_key";
    public static final String look_more_list_hot = "look_more_list_hot";
    public static String maincurriculum_live_tab_id = "maincurriculum_live_tab_id";
    public static String maincurriculum_nce_tab_id = "maincurriculum_nce_tab_id";
    public static String lesson_detail_enter_id = "lesson_detail_enter_id";
    public static String lesson_detail_Tel_id = "lesson_detail_Tel_id";
    public static String lesson_detail_server_id = "lesson_detail_server_id";
    public static String lesson_detail_enter_lesson_id = "lesson_detail_enter_lesson_id";
    public static String lesson_free_price_id = "lesson_free_price_id";
    public static String lesson_playback_id = "lesson_playback_id";
    public static String mian_read_id = "mian_read_id";
    public static String main_curr_id = "main_curr_id";
    public static String main_group_id = "main_group_id";
    public static String main_my_id = "main_my_id";
    public static String lesson_get_order_id = "lesson_get_order_id";
    public static String today_read_enter = "today_read_enter";
    public static String read_rank = "read_rank";
    public static String read_reward = "read_reward";
    public static String my_read = "my_read";
    public static String read_more = "read_more";

    /**
     * Reports a plain event for id under the given context, with no attributes attached.
     */
    public static void onEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    /**
     * Wraps the single key and value in a fresh map, so each event sent this way carries exactly
     * one attribute; a null key or value is passed on unchanged.
     */
    public static void onEvent(Context context, String id, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, id, map);
    }
}
