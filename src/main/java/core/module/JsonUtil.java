/*
 * Turns JSON response strings from the server into Maps, or Lists of Maps, keyed by the response
 * field names, with one static method per response shape. Each method casts its Object argument to
 * String and parses it with org.json. Most methods then read a top-level code and a msg node,
 * which is error text, an object or an array depending on the method and the code. The methods
 * share no state; each call builds and returns new collections. On failure some methods return
 * null and others return an empty or partly filled list, so each caller has to follow the rule of
 * the method it calls.
 */
package core.module;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析类
 */
public class JsonUtil {

    /**
     * 登录json解析
     */
    public static Map<String, String> login(Object json, int stats) {

        // The map is created outside the try so the catch can replace it with null. Unlike the
        // other parsers, this one reads no top-level code and expects msg to be an object. Each
        // getString below throws JSONException when its key is missing. As a result the caller
        // gets either a map with every key read here, or null.
        Map<String, String> map = new HashMap<String, String>();
        try {
            // 外部再次解析数据
            JSONObject object = new JSONObject((String) json);
            // 得到json解析的msg对象
            JSONObject msg = object.getJSONObject("msg");
            // json解析的auth_code
            String auth_code = msg.getString("auth_code");
            map.put("auth_code", auth_code);
            // json解析的username
            String username = msg.getString("username");
            if (username != null) {
                map.put("username", username);
            }
            // json解析的star
            String star = msg.getString("star");
            map.put("star", star);
            // json解析的score
            String score = msg.getString("score");
            map.put("score", score);
            // json解析的avatar
            String avatar = msg.getString("avatar");
            map.put("avatar", avatar);
            // json解析的snumber
            String snumber = msg.getString("snumber");
            map.put("snumber", snumber);

            // need_bind is read only when stats is not 1. With stats equal to 1 the key need not
            // be in the response and is absent from the map, so a caller passing 1 must not look
            // it up.
            if (stats != 1) {
                // json解析的need_bind
                String need_bind = msg.getString("need_bind");
                map.put("need_bind", need_bind);
            }
            // checked and daycount come from a nested checkinfo object but are stored flat in the
            // same map, beside the msg fields; a missing checkinfo throws like any other missing
            // key.
            JSONObject checkinfo = msg.getJSONObject("checkinfo");
            String checked = checkinfo.getString("checked");
            map.put("checked", checked);
            String daycount = checkinfo.getString("daycount");
            map.put("daycount", daycount);


        } catch (JSONException e) {
            // Malformed JSON or any missing key discards the partly filled map, so the caller sees
            // null rather than a partial login result.
            map = null;

        }
        return map;
    }

    /**
     * 我的_我的课程 json解析
     *
     * @param json
     * @param act
     * @return
     */
    public static List<Map<String, Object>> myCourse(Object json, Activity act) {
        // lm gets one map per course. Only the first map also carries code and a msg key mapped to
        // null, so a caller reads the status from row zero.
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
        try {
            // 外部再次解析数据
            JSONObject obj = new JSONObject((String) json);
            // code is read as text and then parsed as an int. A non-numeric code throws
            // NumberFormatException, which the JSONException catch below does not handle, so it
            // propagates to the caller.
            String code = obj.getString("code");
            if (Integer.parseInt(code) == 200) {

                // optJSONArray gives null when msg is absent or not an array, so a 200 response
                // must carry msg as an array before the loop reads its length.
                JSONArray jEquipments = obj.optJSONArray("msg");
                for (int i = 0; i < jEquipments.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Example: a msg array of three courses gives three maps; the first holds ten
                    // keys (code, msg and the eight course fields), the other two hold eight. An
                    // empty array gives an empty list with no code entry at all.
                    if (i == 0) {
                        map.put("code", code);
                        map.put("msg", null);
                    }
                    JSONObject joEquipment = jEquipments.optJSONObject(i);
                    // optString returns an empty string for a missing field, so a course lacking,
                    // say, price still yields a row instead of failing the parse.
                    map.put("id", joEquipment.optString("id"));
                    map.put("course_id", joEquipment.optString("course_id"));
                    map.put("title", joEquipment.optString("title"));
                    map.put("image", joEquipment.optString("image"));
                    map.put("info", joEquipment.optString("info"));
                    map.put("type", joEquipment.optString("type"));
                    map.put("count", joEquipment.optString("count"));
                    map.put("price", joEquipment.optString("price"));
                    lm.add(map);
                }
                return lm;
            } else {
                // 获得msg节点
                String msg = obj.getString("msg");

                // For any code other than 200, the server's msg text is shown as a long Toast on
                // act and null is returned. The call needs a thread with a Looper, such as the UI
                // thread. If msg is missing, the catch returns null without a Toast.
                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();

                return null;

            }
        } catch (JSONException e) {
            // A parse failure also ends in null, so null alone does not tell the caller whether a
            // Toast was shown.
            e.printStackTrace();
            return null;

        }
    }

    // 我的测试
    public static List<Map<String, Object>> myUnitList(Object json,
                                                       Activity act) {
        // This parser returns lm in every outcome: empty after a non-200 code (with a Toast),
        // empty after a JSONException, and one map per unit on success. So callers get a list and
        // never null.
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
        try {
            // 外部再次解析数据
            JSONObject obj = new JSONObject((String) json);
            String code = obj.getString("code");
            // A non-numeric code throws NumberFormatException here, which the catch below does not
            // handle.
            if (Integer.parseInt(code) != 200) {
                // 获得msg节点
                String msg = obj.getString("msg");

                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
            } else {

                // On success msg must be an array, since its length is read directly.
                JSONArray jEquipments = obj.optJSONArray("msg");
                for (int i = 0; i < jEquipments.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Only the first unit row carries code. lock, is_dialogue and is_text are kept
                    // as the raw strings the server sends, not turned into booleans.
                    if (i == 0) {
                        map.put("code", code);
                    }
                    JSONObject joEquipment = jEquipments.optJSONObject(i);
                    map.put("id", joEquipment.optString("id"));
                    map.put("title", joEquipment.optString("title"));
                    map.put("lock", joEquipment.optString("lock"));
                    map.put("is_dialogue", joEquipment.optString("is_dialogue"));
                    map.put("is_text", joEquipment.optString("is_text"));
                    lm.add(map);

                }

            }

        } catch (JSONException e) {
            // A JSONException can only arise before the loop, because the loop uses the opt
            // readers, so lm is still empty when it is returned.
            e.printStackTrace();

        }
        return lm;

    }

    /**
     * 我的课程 课程列表
     *
     * @param json
     * @param act
     * @return
     */
    public static List<Map<String, Object>> myCourseList(Object json,
                                                         Activity act) {
        // The same list serves both outcomes. On a non-200 code it holds a single map with code
        // and msg; on 200 it holds one map per course, with code only in the first.
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
        try {
            // 外部再次解析数据
            JSONObject obj = new JSONObject((String) json);
            String code = obj.getString("code");
            // A non-numeric code throws NumberFormatException, which is not caught by the
            // JSONException handler.
            if (Integer.parseInt(code) != 200) {
                // 获得msg节点
                String msg = obj.getString("msg");
                Map<String, Object> map = new HashMap<String, Object>();
                // The error row keeps both code and the msg text, so the caller can branch on code
                // even though the text is also shown as a Toast.
                map.put("code", code);
                map.put("msg", msg);
                lm.add(map);

                // Toast.makeText with act must run on a thread with a Looper, such as the UI
                // thread.
                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();


            } else {

                // On 200 msg must be an array for the loop's length read.
                JSONArray jEquipments = obj.optJSONArray("msg");
                for (int i = 0; i < jEquipments.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Rows after the first have no code key; a caller checking status should look
                    // only at index zero.
                    if (i == 0) {
                        map.put("code", code);
                    }
                    JSONObject joEquipment = jEquipments.optJSONObject(i);
                    map.put("id", joEquipment.optString("id"));
                    map.put("title", joEquipment.optString("title"));
                    map.put("image", joEquipment.optString("image"));
                    map.put("info", joEquipment.optString("info"));
                    map.put("price", joEquipment.optString("price"));
                    // is_live and date are copied as strings; myLiveLessonList and COURSEINFO
                    // build rows with these same keys.
                    map.put("is_live", joEquipment.optString("is_live"));
                    map.put("date", joEquipment.optString("date"));
                    lm.add(map);
                }
            }
            // Returned for both the error and the success branch.
            return lm;
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure gives null here, unlike myUnitList, which returns its list.
            return null;

        }

    }

    /**
     * 我的订单 json解析
     *
     * @param returnObj
     * @return
     */
    public static List<Map<String, Object>> myOrder(Object returnObj) {
        // 创建一个list装map,方便返回json解析后的数据
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // code is read but not compared, so an error response whose msg is text reaches
        // getJSONArray, throws, and ends in the catch with whatever the list holds so far.
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) returnObj);
            // json解析的code

            obj.getString("code");

            // json解析的msg
            JSONArray msg = obj.getJSONArray("msg");
            if (msg != null) {
                // Each order field is read with getString, so an order missing any of the nine
                // keys throws and stops the loop. Orders parsed before that one stay in the list.
                for (int i = 0; i < msg.length(); i++) {
                    // 创建map集合object的泛型为了存储不同数据类型，如int，String
                    Map<String, Object> map = new HashMap<String, Object>();
                    // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                    JSONObject jsonObject = msg.getJSONObject(i);
                    // json解析的id
                    String id = jsonObject.getString("id");
                    map.put("id", id);
                    // json解析的billid
                    String bill_id = jsonObject.getString("bill_id");
                    map.put("bill_id", bill_id);
                    // json解析的created
                    String created = jsonObject.getString("created");
                    map.put("created", created);
                    // json解析的totaltprice
                    String totaltprice = jsonObject.getString("price");
                    // The local name differs, but the value is stored under the key price, the
                    // same name it has in the response.
                    map.put("price", totaltprice);
                    // json解析的pay_type
                    String pay_type = jsonObject.getString("pay_type");
                    map.put("pay_type", pay_type);
                    // json解析的need_confirm
                    String need_confirm = jsonObject.getString("need_confirm");
                    map.put("need_confirm", need_confirm);
                    // json解析的status
                    String status = jsonObject.getString("status");
                    map.put("status", status);
                    // json解析的coin
                    String coin = jsonObject.getString("coin");
                    map.put("coin", coin);
                    // json解析的title
                    String title = jsonObject.getString("title");
                    map.put("title", title);
                    // 把map添加到list中
                    list.add(map);
                }
            }

            // 返回list集合
            return list;

        } catch (JSONException e) {
            // The exception is only printed and execution falls through, so the caller gets an
            // empty list or the orders before the bad one, never null.
            e.printStackTrace();
        }

        return list;

    }

    /**
     * 订单详情 json解析
     *
     * @param returnObj
     * @return
     */
    public static List<Map<String, Object>> billInfo(Object returnObj) {
        // 创建一个list装map,方便返回json解析后的数据
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // Builds at most one map. Its list is either empty (not reached here), a one-row error
        // result, or a one-row bill with its goods.
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) returnObj);
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            Map<String, Object> map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            // code is stored before the branch, so both the error map and the bill map carry it.
            map.put("code", code);
            // For a non-200 code, the map holds code and msg as text. A non-numeric code throws
            // NumberFormatException, which is outside the JSONException catch.
            if (200 != Integer.parseInt(code)) {
                // json解析的msg
                String msg = obj.getString("msg");
                map.put("msg", msg);
                // 把map添加到list中
                list.add(map);
            } else {

                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONObject jsonObject = obj.getJSONObject("msg");
                // json解析的id
                String id = jsonObject.getString("id");
                map.put("id", id);
                // json解析的billid
                String bill_id = jsonObject.getString("bill_id");
                map.put("bill_id", bill_id);
                // json解析的status
                String status = jsonObject.getString("status");
                map.put("status", status);
                // json解析的pay_type
                String pay_type = jsonObject.getString("pay_type");
                map.put("pay_type", pay_type);
                // json解析的coin
                String coin = jsonObject.getString("coin");
                map.put("coin", coin);
                // json解析的coinprice
                String coin_price = jsonObject.getString("coin_price");
                map.put("coin_price", coin_price);
                // json解析的price
                String price = jsonObject.getString("price");
                map.put("price", price);
                // json解析的created
                String created = jsonObject.getString("created");
                map.put("created", created);
                // json解析的need_confirm
                String need_confirm = jsonObject.getString("need_confirm");
                map.put("need_confirm", need_confirm);
                // json解析的originprice
                String origin_price = jsonObject.getString("origin_price");
                // Every bill field, origin_price included, is required; one missing key sends the
                // method to the catch, which returns null.
                map.put("origin_price", origin_price);

                // 得到json中"goods"这个jasonarray
                JSONArray goods = jsonObject.getJSONArray("goods");
                // 在for外面创建list集合
                List<String> listTitle = new ArrayList<String>();
                // The four lists are parallel: one loop pass adds one entry to each, so index i in
                // every list describes the same goods entry.
                List<String> listPrice = new ArrayList<String>();
                List<String> listType = new ArrayList<String>();
                List<String> listItemId = new ArrayList<String>();
                // Example: two goods give four lists of two strings each; an empty goods array
                // gives four empty lists, not missing keys.
                for (int i = 0; i < goods.length(); i++) {
                    // json解析的title
                    JSONObject jsonObject2 = goods.getJSONObject(i);
                    String title = jsonObject2.getString("title");
                    // json解析的price
                    String price1 = jsonObject2.getString("price");
                    // json解析的类型
                    String item_type = jsonObject2.getString("item_type");
                    // json解析的id
                    String item_id = jsonObject2.getString("item_id");
                    listItemId.add(item_id);
                    listType.add(item_type);
                    listTitle.add(title);
                    // Goods prices are stored under price1 below, so they do not overwrite the
                    // bill total already stored under price.
                    listPrice.add(price1);
                }
                // 把listtitle添加到map中
                map.put("title", listTitle);
                // 把listprice添加到map中
                map.put("price1", listPrice);
                // 把itemtype添加到map中
                map.put("item_type", listType);
                // 把id添加到map中
                map.put("item_id", listItemId);
                // The success result is a single-row list, whose row holds the bill fields plus
                // the four goods lists.
                list.add(map);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing bill or goods field discards the whole result, so the caller never sees
            // a bill without its goods.
            return null;
        }
        // 返回list集合
        return list;
    }

    /**
     * Returns null on malformed JSON or missing fields, an empty list when code is not the text
     * 200, and on success a one-row list with name plus parallel nameList and accountList.
     */
    public static List<Map<String, Object>> bank(Object returnObj) {

        // list stays null until the response parses, so a failure at the very first step also
        // yields null.
        List<Map<String, Object>> list = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) returnObj);
            // 创建一个list装map,方便返回json解析后的数据
            list = new ArrayList<Map<String, Object>>();
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            Map<String, Object> map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            map.put("code", code);

            // code is compared as text, not parsed, so a non-numeric code simply falls to the
            // empty-list outcome instead of throwing.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONObject msg = obj.getJSONObject("msg");
                // json解析的name
                String name = msg.getString("name");
                map.put("name", name);
                // 得到json中"bank"这个jasonarray
                JSONArray bank = msg.getJSONArray("bank");
                // 在for外面创建list集合
                List<String> nameList = new ArrayList<String>();
                // nameList and accountList are filled in the same pass; index i in both refers to
                // the same bank entry.
                List<String> accountList = new ArrayList<String>();
                for (int i = 0; i < bank.length(); i++) {
                    // json解析的name
                    JSONObject jsonObject2 = bank.getJSONObject(i);
                    String name1 = jsonObject2.getString("name");
                    // json解析的account
                    String account = jsonObject2.getString("account");

                    nameList.add(name1);
                    accountList.add(account);
                }
                // 把nameList添加到map中
                map.put("nameList", nameList);
                // 把accountList添加到map中
                map.put("accountList", accountList);
                // The map joins the list only on success, so for any non-200 code the code stored
                // above does not reach the caller.
                list.add(map);
            }
        } catch (JSONException e) {
            // Reset to null so a failure partway through the bank entries does not return a
            // half-built result.
            list = null;
            e.printStackTrace();

        }
        // 返回list集合
        return list;
    }

    /**
     * 答疑解惑 列表
     */
    public static List<Map<String, Object>> topicList(Object json,
                                                      Activity act) {
        // lm is returned in every outcome, as an empty list after a 401 or a parse failure, or as
        // one row per topic otherwise.
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
        try {
            // 外部再次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 第一步 先 得到json里的code
            String code = obj.getString("code");
            // 要是登陆失败
            if (Integer.parseInt(code) == 401) {
                // 获得msg节点
                String msg = obj.getString("msg");
                // Only code 401 counts as an error here: its msg text is shown as a long Toast on
                // act, which needs a Looper thread. Every other code, including other non-200
                // values, goes to the else branch and must carry msg as an array.
                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
            }
            // 否则获取数据
            else {
                // optJSONArray returns null when msg is not an array, so any code besides 401
                // needs an array here for the loop's length read.
                JSONArray jEquipments = obj.optJSONArray("msg");
                for (int i = 0; i < jEquipments.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Only the first topic row carries code.
                    if (i == 0) {
                        // code把code放进去
                        map.put("code", code);
                    }
                    JSONObject joEquipment = jEquipments.optJSONObject(i);
                    // Topic fields, including the reply and views counts, are kept as strings;
                    // missing ones become empty strings through optString.
                    map.put("id", joEquipment.optString("id"));
                    map.put("user_id", joEquipment.optString("user_id"));
                    map.put("username", joEquipment.optString("username"));
                    map.put("avatar", joEquipment.optString("avatar"));
                    map.put("title", joEquipment.optString("title"));
                    map.put("content", joEquipment.optString("content"));
                    map.put("reply", joEquipment.optString("reply"));
                    map.put("views", joEquipment.optString("views"));
                    map.put("created", joEquipment.optString("created"));
                    lm.add(map);
                }
            }
            return lm;
        } catch (JSONException e) {
            // A JSONException can only come before the loop, so the list returned after it is
            // empty.
            e.printStackTrace();

        }
        return lm;
    }

    /**
     * 答疑解惑 评论列表
     */
    public static List<Map<String, Object>> topicInfo(Object json,
                                                      Activity act) {
        // list remains null if the response cannot be parsed at all.
        List<Map<String, Object>> list = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 创建一个list装map,方便返回json解析后的数据
            list = new ArrayList<Map<String, Object>>();
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            Map<String, Object> map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            map.put("code", code);
            // For any code other than 200 the result is an empty list. null comes only from
            // malformed JSON or a missing msg or comments node.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONObject msg = obj.getJSONObject("msg");
                // 获得comment
                JSONArray comment = msg.getJSONArray("comments");
                if (comment.length() != 0) {
                    for (int i = 0; i < comment.length(); i++) {
                        Map<String, Object> maps = new HashMap<String, Object>();
                        JSONObject jn = comment.getJSONObject(i);
                        // Each comment row reads optional fields, so a comment lacking pcount or
                        // avatar still appears with empty strings.
                        maps.put("cid", jn.optString("cid"));
                        maps.put("user_id", jn.optString("user_id"));
                        maps.put("username", jn.optString("username"));
                        maps.put("avatar", jn.optString("avatar"));
                        maps.put("content", jn.optString("content"));
                        maps.put("pcount", jn.optString("pcount"));
                        maps.put("created", jn.optString("created"));
                        list.add(maps);

                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Set to null so comments parsed before a bad element are not returned.
            list = null;

        }
        // 返回list集合
        return list;
    }

    /**
     * 答疑解惑 我的提问
     */
    public static Map<String, Object> topicContent(Object json,
                                                   Activity act) {
        // map stays null when the JSON itself is malformed.
        Map<String, Object> map = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            // code is stored whatever its value, so the caller always finds it in a non-null
            // result.
            map.put("code", code);
            // On 200 the map holds code and content; for any other code it holds code only. A 200
            // response lacking msg.content ends in null.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONObject msg = obj.getJSONObject("msg");
                // json解析的content
                String strContent = msg.getString("content");
                map.put("content", strContent);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;

        }
        // 返回map集合
        return map;
    }

    // 教师说_教师说视频列表【视频界面】
    public static Map<String, Object> sInfoVideo(Object json, Activity act) {
        // map is null only after a failure; otherwise it holds code plus whichever media keys the
        // response has.
        Map<String, Object> map = null;

        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            map.put("code", code);
            // For a non-200 code msg is read as an object. An error msg sent as plain text makes
            // getJSONObject throw, so that case returns null instead of an error map.
            if (200 != Integer.parseInt(code)) {
                // json解析的msg
                map.put("code", code);
                map.put("msg", obj.getJSONObject("msg"));

            } else {

                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                map.put("code", code);
                // On success msg must be an object; each media key below is optional.
                JSONObject msg = obj.getJSONObject("msg");

                // if判断有无索引，有无vid
                if (msg.has("vid1")) {
                    // Every key is checked with has before it is read, so keys absent from the
                    // response are absent from the map. Example: a section with only vid1 and
                    // video1 gives a map of code, vid1 and video1.
                    String vid1 = msg.getString("vid1");
                    map.put("vid1", vid1);

                }
                // if判断
                if (msg.has("video1")) {
                    String video1 = msg.getString("video1");
                    map.put("video1", video1);

                }

                // section_id
                if (msg.has("section_id")) {
                    msg.getString("section_id");

                }
                if (msg.has("video2")) {
                    String video2 = msg.getString("video2");
                    map.put("video2", video2);

                }

                if (msg.has("vid2")) {
                    String vid2 = msg.getString("vid2");
                    map.put("vid2", vid2);
                }
                // The map keys match the response keys exactly, suffixes included, so callers look
                // up dialogue_id_1 and dialogue_id_2 as sent.
                if (msg.has("dialogue_id_1")) {
                    String dialogue_id = msg.getString("dialogue_id_1");
                    map.put("dialogue_id_1", dialogue_id);
                }

                if (msg.has("dialogue_id_2")) {
                    String dialogue_id = msg.getString("dialogue_id_2");
                    map.put("dialogue_id_2", dialogue_id);

                }

                // recite1 and recite2 follow the same rule: copied only when present in msg.
                if (msg.has("recite1")) {
                    String recite1 = msg.getString("recite1");
                    if (recite1 != null) {
                        map.put("recite1", recite1);
                    }
                }
                if (msg.has("recite2")) {
                    String recite2 = msg.getString("recite2");
                    if (recite2 != null) {
                        map.put("recite2", recite2);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure discards the partial map so the caller sees null.
            map = null;
        }

        return map;
    }

    /**
     * 教师说_教师说评论列表【视频界面】
     */
    public static List<Map<String, Object>> sInfoCommont(Object json,
                                                         Activity act) {
        // list is created only after the outer JSON parses.
        List<Map<String, Object>> list = null;
        try {
            // 第一次解析数据

            JSONObject obj = new JSONObject((String) json);
            // 创建一个list装map,方便返回json解析后的数据
            list = new ArrayList<Map<String, Object>>();
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            Map<String, Object> map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            map.put("code", code);
            // For a code other than 200 the result is an empty list. A 200 without an array under
            // msg throws and gives null.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONArray comment = obj.getJSONArray("msg");

                // Here msg itself is the comment array; each row keeps content, username, avatar
                // and created, with empty strings for missing ones.
                for (int i = 0; i < comment.length(); i++) {
                    Map<String, Object> maps = new HashMap<String, Object>();
                    JSONObject jn = comment.getJSONObject(i);
                    maps.put("content", jn.optString("content"));
                    maps.put("username", jn.optString("username"));
                    maps.put("avatar", jn.optString("avatar"));
                    maps.put("created", jn.optString("created"));
                    list.add(maps);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Comments parsed before a failing element are dropped along with the list.
            list = null;

        }
        // 返回list集合
        return list;
    }

    // 消息中心_首页
    public static List<Map<String, Object>> noticeIndex(Object json,
                                                        Activity act) {
        // Returns null on failure, an empty list for a code other than 200, and one row per notice
        // group on success.
        List<Map<String, Object>> list = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 创建一个list装map,方便返回json解析后的数据
            list = new ArrayList<Map<String, Object>>();
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            Map<String, Object> map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            // msg is read as text before code is checked, so a response without msg fails even on
            // success. On 200 the array under msg is read here as its JSON text, then read again
            // as an array below.
            String msg = obj.getString("msg");
            if (!code.equals("200") && msg == null) {

            }
            map.put("code", code);
            // Only the text 200 counts as success; code is never parsed as a number here.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONArray comment = obj.getJSONArray("msg");

                for (int i = 0; i < comment.length(); i++) {
                    JSONObject jn = comment.getJSONObject(i);
                    Map<String, Object> mapObj = new HashMap<String, Object>();
                    // Each row holds title, last, time, type and unread, all as strings, with
                    // empty strings where a field is missing.
                    mapObj.put("title", jn.optString("title"));
                    mapObj.put("last", jn.optString("last"));
                    mapObj.put("time", jn.optString("time"));
                    mapObj.put("type", jn.optString("type"));
                    mapObj.put("unread", jn.optString("unread"));
                    list.add(mapObj);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Set to null so notice rows built before a bad element are not returned.
            list = null;

        }
        // 返回list集合
        return list;
    }

    // 消息中心_通知详情
    public static List<Map<String, Object>> noticeList(Object json,
                                                       Activity act) {
        // Same outcomes as noticeIndex: null on failure, an empty list for a code other than 200,
        // rows on success.
        List<Map<String, Object>> list = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 创建一个list装map,方便返回json解析后的数据
            list = new ArrayList<Map<String, Object>>();
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            Map<String, Object> map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            map.put("code", code);
            // Unlike noticeIndex, msg is not read before this check, so an error response without
            // msg still gives an empty list.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONArray comment = obj.getJSONArray("msg");

                for (int i = 0; i < comment.length(); i++) {
                    Map<String, Object> maps = new HashMap<String, Object>();
                    JSONObject jn = comment.getJSONObject(i);
                    // Each notice row keeps only time and content; other fields in the element are
                    // ignored.
                    maps.put("time", jn.optString("time"));

                    maps.put("content", jn.optString("content"));
                    list.add(maps);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            list = null;

        }
        // 返回list集合
        return list;
    }

    /**
     * Returns a one-row list holding code, plus username when code is 200; null on malformed JSON
     * or when a 200 response lacks msg.username.
     */
    public static List<Map<String, String>> userName(Object json) {
        List<Map<String, String>> list = null;

        try {
            JSONObject obj = new JSONObject((String) json);
            String code = obj.getString("code");
            // The list is created only after code is read, so a response without code leaves it
            // null.
            list = new ArrayList<Map<String, String>>();
            Map<String, String> map = new HashMap<String, String>();
            // A non-numeric code throws NumberFormatException, which is outside the JSONException
            // catch.
            if (200 != Integer.parseInt(code)) {
                // json解析的code
                map.put("code", code);

            } else {
                map.put("code", code);
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONObject msg = obj.getJSONObject("msg");
                // json解析的username
                String username = msg.getString("username");
                map.put("username", username);
            }
            // The single map is added for both branches, so a non-null result always has exactly
            // one row.
            list.add(map);

        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Same result shape as userName but for gender. The list and map exist from the start, yet a
     * JSONException still returns null, not the empty list.
     */
    public static List<Map<String, String>> gender(Object json) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject((String) json);
            String code = obj.getString("code");
            // Non-200 gives a row with only code; parsing code as an int throws on non-numeric
            // text.
            if (200 != Integer.parseInt(code)) {
                map.put("code", code);
            } else {
                map.put("code", code);
                JSONObject msg = obj.getJSONObject("msg");
                String gender = msg.getString("gender");
                map.put("gender", gender);
            }
            list.add(map);
            // The list is returned from inside the try, so reaching the final return means parsing
            // failed.
            return list;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    // 获取个人信息
    public static List<Map<String, String>> getByAuth(Object json) {

        // Returns a one-row list with code, plus the full profile when code is 200; null after any
        // JSONException.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            String code = obj.getString("code");
            // A non-numeric code throws NumberFormatException rather than reaching the catch.
            if (200 != Integer.parseInt(code)) {

                map.put("code", code);

            } else {
                map.put("code", code);
                // 取数据
                JSONObject msg = obj.getJSONObject("msg");
                // Every profile field is required; one missing key sends control to the catch,
                // which sets the list to null.
                String id = msg.getString("id");
                map.put("id", id);
                String username = msg.getString("username");
                map.put("username", username);

                String score = msg.getString("score");
                map.put("score", score);
                // The birth date stays as three separate strings, b_year, b_month and b_day; no
                // date is built here.
                String b_year = msg.getString("b_year");
                map.put("b_year", b_year);
                String b_month = msg.getString("b_month");
                map.put("b_month", b_month);
                String b_day = msg.getString("b_day");
                map.put("b_day", b_day);
                String gender = msg.getString("gender");
                map.put("gender", gender);

                String avatar = msg.getString("avatar");
                map.put("avatar", avatar);
                String auth_code = msg.getString("auth_code");
                map.put("auth_code", auth_code);
                String snumber = msg.getString("snumber");
                map.put("snumber", snumber);

                // checked and daycount are stored flat under the same keys login uses, so both
                // results expose them the same way.
                JSONObject checkinfo = msg.getJSONObject("checkinfo");
                String checked = checkinfo.getString("checked");
                map.put("checked", checked);
                String daycount = checkinfo.getString("daycount");
                map.put("daycount", daycount);
            }
            list.add(map);

        } catch (JSONException e) {
            e.printStackTrace();
            // Set to null so a partial profile is never returned.
            list = null;
        }
        return list;
    }

    /**
     * 四级听力_获取听力 json解析
     *
     * @param json
     * @return
     */
    public static List<Map<String, String>> nce4oralDownload(Object json) {

        // The list and map are created up front, but only the success path inside the try returns
        // them.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            String code = obj.getString("code");
            // Non-200 gives a row holding only code; a non-numeric code throws
            // NumberFormatException.
            if (200 != Integer.parseInt(code)) {

                map.put("code", code);

            } else {
                map.put("code", code);
                // 取数据
                JSONObject msg = obj.getJSONObject("msg");

                // The sizes and the mp3 and lrc values stay strings as sent; nothing is parsed to
                // a number here, so a caller needing sizes must convert them.
                String mp3size = msg.getString("mp3size");
                map.put("mp3size", mp3size);
                String lrcsize = msg.getString("lrcsize");
                map.put("lrcsize", lrcsize);
                String mp3 = msg.getString("mp3");
                map.put("mp3", mp3);
                String lrc = msg.getString("lrc");
                map.put("lrc", lrc);

            }

            // Either branch adds exactly one map, so a non-null result always has one row.
            list.add(map);

            return list;

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Reached only after a JSONException, such as a 200 response missing one of the four
        // fields.
        return null;

    }

    // 首页轮播图数据解析
    public static ArrayList<Map<String, String>> rotate(Object returnObj) {

        // The list is returned in every outcome that raises only JSONException, so callers get a
        // list and never null.
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

        try {
            System.out.println();
            // 第一步解析
            JSONObject obj = new JSONObject((String) returnObj);
            // json解析的code
            String code = obj.getString("code");
            // A non-200 code gives one row with only code; a non-numeric code throws
            // NumberFormatException.
            if (200 != Integer.parseInt(code)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", code);
                list.add(map);
            } else {
                JSONArray jsonArray = obj.getJSONArray("msg");
                // Every banner row carries code, not just the first, unlike the course and topic
                // parsers.
                for (int i = 0; i < jsonArray.length(); i++) {

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("code", code);
                    // 第二部，取数据
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // img, title and url are required. A banner missing one throws and stops the
                    // loop, while the banners before it remain.
                    String img = jsonObject.getString("img");
                    map.put("img", img);
                    String title = jsonObject.getString("title");
                    map.put("title", title);
                    String url = jsonObject.getString("url");
                    map.put("url", url);

                    list.add(map);

                }

            }

        } catch (JSONException e) {
            // The exception is only printed; the list returned may be empty or may hold the
            // banners before the failing one.
            e.printStackTrace();

        }
        return list;

    }

    // 列表数据解析
    public static ArrayList<Map<String, String>> list(Object returnObj) {

        // map is used only for the error row; success rows use a new map each time.
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            // 第一步解析
            JSONObject obj = new JSONObject((String) returnObj);

            // json解析的code
            String code = obj.getString("code");
            // A non-200 code gives one row with only code; a non-numeric code throws
            // NumberFormatException.
            if (200 != Integer.parseInt(code)) {

                map.put("code", code);
                list.add(map);
            } else {
                JSONArray jsonArray = obj.getJSONArray("msg");
                for (int i = 0; i < jsonArray.length(); i++) {

                    Map<String, String> map1 = new HashMap<String, String>();
                    // As in rotate, every row carries code.
                    map1.put("code", code);
                    // 第二部，取数据
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // title, img and url are all required; a missing one throws and ends in a null
                    // result.
                    String title = jsonObject.getString("title");
                    map1.put("title", title);
                    String img = jsonObject.getString("img");
                    map1.put("img", img);
                    String url = jsonObject.getString("url");
                    map1.put("url", url);
                    list.add(map1);

                }

            }

            // The list is returned from inside the try, so the null at the end means a
            // JSONException occurred.
            return list;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;

    }

    // 直播课程详情
    public static Map<String, Object> liveInfo(Object json, Activity act) {
        // map is null only when parsing fails; otherwise it always holds code.
        Map<String, Object> map = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);

            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            map.put("code", code);
            // For a code other than 200 the map holds only code.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONObject msg = obj.getJSONObject("msg");
                // The course fields use optString, so only msg itself must be present and be an
                // object; missing fields become empty strings.
                map.put("id", msg.optString("id"));
                map.put("title", msg.optString("title"));
                // The response's img field is stored under image, the key the course list parsers
                // use.
                map.put("image", msg.optString("img"));
                map.put("desc", msg.optString("desc"));
                map.put("price", msg.optString("price"));
                map.put("video", msg.optString("video"));
                map.put("teacher", msg.optString("teacher"));
                map.put("created", msg.optString("created"));
                map.put("bought", msg.optString("bought"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;

        }
        // 返回map集合
        return map;
    }

    /**
     * 购买页面_展示所需金币 json解析
     *
     * @param returnObj
     * @return
     */
    public static ArrayList<Map<String, Object>> buy(Object returnObj) {

        // map is filled by either branch and wrapped in a one-row list.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // 解析
            JSONObject obj = new JSONObject((String) returnObj);
            String code = obj.getString("code");
            // A non-200 code gives a row with only code; a non-numeric code throws
            // NumberFormatException outside the catch.
            if (200 != Integer.parseInt(code)) {

                map.put("code", code);

            } else {

                map.put("code", code);

                // 第二部取数据
                JSONObject jsonObject = obj.getJSONObject("msg");
                // price, sprice, title, image, score and origin_price are all required; a missing
                // one ends in null.
                String price = jsonObject.getString("price");
                map.put("price", price);
                String sprice = jsonObject.getString("sprice");
                map.put("sprice", sprice);
                String title = jsonObject.getString("title");
                map.put("title", title);
                String image = jsonObject.getString("image");
                map.put("image", image);
                String score = jsonObject.getString("score");
                map.put("score", score);
                String origin_price = jsonObject.getString("origin_price");
                map.put("origin_price", origin_price);

            }

            list.add(map);
            // Returned from inside the try, so the final null is reached only after a
            // JSONException.
            return list;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * 购买页面_生成orderid json解析
     *
     * @param returnObj
     * @return
     */
    public static ArrayList<Map<String, Object>> getOrder(Object returnObj) {

        // Same one-row shape as buy; here the error row also keeps the server's msg text.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // 解析
            JSONObject obj = new JSONObject((String) returnObj);
            String code = obj.getString("code");

            // On error msg must be text; on success msg must be an object with bill_id, price,
            // type, id and desc, all required.
            if (200 != Integer.parseInt(code)) {

                map.put("code", code);
                String msg = obj.getString("msg");
                map.put("msg", msg);

            } else {

                map.put("code", code);

                // 第二部取数据
                JSONObject jsonObject = obj.getJSONObject("msg");
                String bill_id = jsonObject.getString("bill_id");
                map.put("bill_id", bill_id);

                String price = jsonObject.getString("price");
                map.put("price", price);
                String type = jsonObject.getString("type");
                map.put("type", type);
                String id = jsonObject.getString("id");
                map.put("id", id);

                String desc = jsonObject.getString("desc");
                map.put("desc", desc);

            }

            // Either branch adds exactly one map before returning.
            list.add(map);
            return list;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Reached only after a JSONException.
        return null;
    }

    /**
     * 模块是否存在
     */
    public static Map<String, Object> courseIsOpen(Object json, Activity act) {
        // map is null only when parsing fails.
        Map<String, Object> map = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            // The map gets msg only when code is 200. Any other code yields an empty map, with no
            // code key to inspect.
            if (code.equals("200")) {
                // json解析的msg
                String msg = obj.getString("msg");
                map.put("msg", msg);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;

        }
        // 返回map集合
        return map;
    }

    /**
     * 我的直播课程 json解析
     *
     * @param json
     * @param act
     * @return
     */
    public static List<Map<String, Object>> myLiveLessonList(Object json,
                                                             Activity act) {
        // Returns null after a 401 or a parse failure, and one row per live lesson otherwise.
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
        try {
            // 外部再次解析数据
            JSONObject obj = new JSONObject((String) json);
            String code = obj.getString("code");
            // Only 401 is treated as an error, with its msg text shown as a long Toast on a Looper
            // thread; every other code must carry msg as an array.
            if (Integer.parseInt(code) == 401) {
                // 获得msg节点
                String msg = obj.getString("msg");

                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();

                return null;

            } else {

                JSONArray jEquipments = obj.optJSONArray("msg");
                for (int i = 0; i < jEquipments.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Only the first row carries code.
                    if (i == 0) {
                        map.put("code", code);
                    }
                    JSONObject joEquipment = jEquipments.optJSONObject(i);
                    map.put("id", joEquipment.optString("id"));
                    map.put("title", joEquipment.optString("title"));
                    // The response's img and created are stored under image and date.
                    map.put("image", joEquipment.optString("img"));
                    map.put("date", joEquipment.optString("created"));
                    // is_live is set to 1 and price to an empty string. Each row thus has the keys
                    // myCourseList rows have (id, title, image, date, is_live, price), all but
                    // info.
                    map.put("is_live", "1");
                    map.put("price", "");
                    lm.add(map);
                }
                return lm;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure gives null, the same as a 401.
            return null;

        }

    }

    /**
     * 更新信息 json解析
     */
    public static Map<String, Object> updateIndex(Object json, Activity act) {
        // map is null only when parsing fails.
        Map<String, Object> map = null;
        try {
            // 第一次解析数据
            JSONObject obj = new JSONObject((String) json);
            // 创建map集合object的泛型为了存储不同数据类型，如int，String
            map = new HashMap<String, Object>();
            // json解析的code
            String code = obj.getString("code");
            // For a code other than 200 the map is empty. On 200, status and apk are read with
            // optString, so missing values become empty strings, but msg must still be an object.
            if (code.equals("200")) {
                // 得到json解析后为得到的list集合数据，想办法把数据转成Jsonobject
                JSONObject jsonObject = obj.getJSONObject("msg");
                // json解析的status
                map.put("status", jsonObject.optString("status"));
                // json内apk
                map.put("apk", jsonObject.optString("apk"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;

        }
        // 返回map集合
        return map;
    }

    /**
     * 支付的checkorder json解析
     *
     * @param returnObj
     * @return
     */
    public static Map<String, String> checkorder(Object returnObj) {
        // map stays null only if the response itself cannot be parsed.
        Map<String, String> map = null;
        try {
            // 解析
            JSONObject obj = new JSONObject((String) returnObj);
            map = new HashMap<String, String>();
            String code =   obj.getString("code");
            // On success the map holds code, type and id from the msg object; otherwise it holds
            // code and the msg text. A wrongly typed msg in either branch throws and gives null.
            if("200".equals(code)){
                map.put("code", code);
                // 第二部取数据
                JSONObject msg = obj.getJSONObject("msg");
                String type =   msg.getString("type");
                map.put("type", type);
                String id = msg.getString("id");
                map.put("id", id);
            }else{
                map.put("code", code);
                String msg = obj.getString("msg");
                map.put("msg", msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Parses a single course into the keys myCourseList rows use, plus course_id. Returns a map
     * with only code for a code other than 200, and null on any parse failure.
     */
    public static Map<String, String> COURSEINFO(Object returnObj) {
        Map<String, String> map = null;
        try {
            // 解析
            JSONObject obj = new JSONObject((String) returnObj);
            map = new HashMap<String, String>();
            String code =   obj.getString("code");
            // code is compared as text, so no NumberFormatException can occur here.
            if("200".equals(code)){
                map.put("code", code);
                JSONObject msg = obj.getJSONObject("msg");

                String id = msg.getString("id");
                map.put("id", id);
                // The course id is stored twice, as id and as course_id, the key myCourse rows
                // carry.
                map.put("course_id", id);

                String title = msg.getString("title");
                map.put("title", title);

                String info= msg.getString("info");
                map.put("info", info);

                String image = msg.getString("image");
                map.put("image", image);

                String price= msg.getString("price");
                map.put("price", price);

                // Every course field is required; one missing key sends control to the catch and
                // the result becomes null.
                String is_live= msg.getString("is_live");
                map.put("is_live", is_live);

                String date= msg.getString("date");
                map.put("date", date);
            }else{
                map.put("code", code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * downdialog
     * @param returnObj
     * @return
     */
    public static List<Map<String, String>> dialogueDownload(Object returnObj) {

        // Unlike nce4oralDownload, this returns the list in every outcome that raises only
        // JSONException.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        try {
            // 解析
            JSONObject obj = new JSONObject((String) returnObj);
            String code =   obj.getString("code");
            // On success the row holds code and the four download fields; otherwise it holds code
            // and the msg text.
            if("200".equals(code)){
                map.put("code", code);
                // 第二部取数据
                JSONObject msg = obj.getJSONObject("msg");

                String mp3size =   msg.getString("mp3size");
                map.put("mp3size", mp3size);
                String lrcsize = msg.getString("lrcsize");
                map.put("lrcsize", lrcsize);
                String mp3 = msg.getString("mp3");
                map.put("mp3", mp3);
                String lrc = msg.getString("lrc");
                map.put("lrc", lrc);
            }else{
                map.put("code", code);
                String msg = obj.getString("msg");
                map.put("msg", msg);
            }
            // The map is added only after every read succeeded. A JSONException therefore leaves
            // the list empty, and the caller gets an empty list rather than null.
            list.add(map);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return list;
    }

    /**
     * Returns a list of item rows on success, a one-row error list otherwise, and an empty list
     * after a parse failure that happens before any row is added.
     */
    public static List<Map<String, String>> listAndroid(Object returnObj){

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        try {
            // 解析
            JSONObject obj = new JSONObject((String) returnObj);
            String code =   obj.getString("code");
            if("200".equals(code)){
                JSONArray msg = obj.getJSONArray("msg");
                for (int i = 0; i < msg.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jsonObject = msg.getJSONObject(i);
                    // Only the first item row carries code.
                    if (i == 0) {
                        map.put("code", code);
                    }
                    // title, img, list_type, list_id, course_id and type are all required. An item
                    // missing one throws and stops the loop, and the items before it stay in the
                    // list.
                    String title =   jsonObject.getString("title");
                    map.put("title", title);
                    String img =   jsonObject.getString("img");
                    map.put("img", img);
                    String list_type =   jsonObject.getString("list_type");
                    map.put("list_type", list_type);
                    String list_id =   jsonObject.getString("list_id");
                    map.put("list_id", list_id);
                    String course_id =   jsonObject.getString("course_id");
                    map.put("course_id", course_id);
                    String type =   jsonObject.getString("type");
                    map.put("type", type);
                    list.add(map);
                }
            }else{
                // The error row keeps code and the msg text.
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", code);
                String msg = obj.getString("msg");
                map.put("msg", msg);
                list.add(map);
            }

        } catch (JSONException e) {
            // The exception is only printed; the caller gets whatever rows were added before the
            // failure, possibly none.
            e.printStackTrace();

        }
        return list;
    }

}
