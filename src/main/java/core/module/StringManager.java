/*
 * Provides static helpers that turn JSON text or delimited key-value strings into lists and
 * ordered maps, compute MD5 hex strings, strip a leading byte-order mark and write tagged logcat
 * output, plus a table of endpoint addresses built by appending paths to apiUrl. The parsers
 * report JSON they cannot read through reportError. reportError logs at error level and sends a
 * timestamped copy to Umeng analytics when Tools.getMainAct() returns a context. print and
 * reportError both append frames from a captured stack trace, so the frames chosen depend on how
 * many calls sit between the caller and the trace. Every member is static and every field is
 * final.
 */
package core.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串解析工具与接口地址
 */
public class StringManager {

    /**
     * Base address that most endpoint constants below append their path to. LIST and LISTANDROID
     * write the host out in full, so they do not follow a change here.
     */
    public final static String apiUrl = "https://api.lessons.example/";

    /**
     * 解析json
     *
     * @param jsonText json文字
     * @return mapList
     */
    public static ArrayList<Map<String, String>> getListMapByJson(Object jsonText) {
        ArrayList<Map<String, String>> objs = new ArrayList<Map<String, String>>();
        // Starts as an empty array so the single-object fallback in the catch block has somewhere
        // to put its result. A total parse failure therefore leaves a zero-length array and an
        // empty list.
        JSONArray jsonArray = new JSONArray();
        if (jsonText == null) {
            return objs;
        }
        try {
            // An already parsed JSONArray is used as is. Anything else is cast to String, and an
            // empty string returns an empty list without parsing.
            if (jsonText.getClass() == JSONArray.class) {
                jsonArray = (JSONArray) jsonText;
            } else {
                if (((String) jsonText).length() == 0) {
                    return objs;
                }
                jsonArray = new JSONArray((String) jsonText);
            }
        } catch (JSONException e) {
            // Text that is not an array is retried as one object and wrapped as the only element,
            // so {"a":1} yields a one-map list. If that also fails, the error is reported and the
            // list comes back empty.
            try {
                jsonArray.put(new JSONObject((String) jsonText));
            } catch (JSONException e1) {
                reportError("Json无法解析", null);
            }
        }
        // Each element becomes one map, in array order. For an object element every value is
        // stored via toString(), so numbers become text and nested arrays or objects become their
        // JSON text: {"n":5,"t":[1]} gives n="5" and t="[1]".
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                Iterator<?> itName = jsonArray.getJSONObject(i).keys();
                while (itName.hasNext()) {
                    String key = (String) itName.next();
                    Object value = jsonArray.getJSONObject(i).get(key);
                    map.put(key, value.toString());
                }
            } catch (Exception e) {
                try {
                    // Reached when element i is not an object, such as a bare number or string;
                    // its text is stored under an empty key. For example, [1,{"a":2}] becomes
                    // [{"":"1"}, {"a":"2"}]. The map is still added below even if this step fails.
                    map.put("", jsonArray.get(i).toString());
                } catch (JSONException e1) {
                    reportError("Json无法解析", null);
                }
            }
            objs.add(map);
        }
        return objs;
    }

    /**
     * 打印出log信息，并返回输出的字串
     *
     * @param type 调试：d 警告：w 信息：i
     * @param msg  要输出的信息
     * @param deep 打印堆栈的深度
     * @return 返回字串
     */
    public static String print(String type, String msg, int deep) {
        // Frame 0 of this trace is this method itself, frame 1 is its caller, and so on. The
        // frames appended to msg are taken from here.
        StackTraceElement[] excep = new Exception().getStackTrace();
        int stackform = 1;
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        msg += ":";
        // When called through the two-argument overload, frame 1 is that overload. Both the start
        // and the end move one frame deeper so that the overload's caller is reported instead.
        // With print("d", msg), deep becomes 3 and only frame 2 is appended.
        if (excep[1].getMethodName().equals("print")) {
            stackform++;
            deep++;
        }
        // Appends frames stackform through deep-1 as file-method()-line, skipping any index past
        // the end of the trace. A direct call with deep 3 appends frames 1 and 2, and deep 1 or
        // less appends none.
        for (int i = stackform; i < deep; i++) {
            if (i < excep.length) {
                msg += "\r\n" + excep[i].getFileName() + "-"
                        + excep[i].getMethodName() + "()-"
                        + excep[i].getLineNumber();
            }
        }
        // Only the types i, d and w are written to logcat under the tag Lesson_log. Any other type
        // logs nothing, but the decorated message is still returned.
        if ("i".equals(type)) {
            android.util.Log.i("Lesson_log", msg);
        } else if ("d".equals(type)) {
            android.util.Log.d("Lesson_log", msg);
        } else if ("w".equals(type)) {
            android.util.Log.w("Lesson_log", msg);
        }
        return msg;
    }

    /**
     * Uses a depth that, after the adjustment in the three-argument version, appends exactly one
     * frame: the location that called this method.
     */
    public static String print(String type, String msg) {
        return print(type, msg, 2);
    }

    /**
     * 报告错误
     *
     * @param msg Tag
     * @param e   执行捕获的异常
     */
    public static String reportError(String msg, Exception e) {
        // The separator "---" always ends the caller's text, before any exception details or
        // frames.
        msg += "---";
        if (e != null) {
            e.printStackTrace();
            // With an exception, its trace is printed to standard error. The message then gets the
            // exception's toString(), its getMessage() and at most its first 50 frames.
            StackTraceElement[] excep = e.getStackTrace();
            msg += e.toString() + "\r\n" + e.getMessage();
            for (int i = 0; i < 50; i++) {
                if (i < excep.length) {
                    msg += "\r\n" + excep[i].getFileName() + "-"
                            + excep[i].getMethodName() + "()-"
                            + excep[i].getLineNumber();
                }
            }
        } else {
            // Without an exception, a fresh trace is taken and frames 1 to 4 are appended. Frame 0
            // (this method) is skipped, so the report shows who called reportError and the three
            // calls above it.
            StackTraceElement[] excep = new Exception().getStackTrace();
            for (int i = 1; i < 5; i++) {
                if (i < excep.length) {
                    msg += "\r\n" + excep[i].getFileName() + "-"
                            + excep[i].getMethodName() + "()-"
                            + excep[i].getLineNumber();
                }
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        // The analytics copy is prefixed with a yy-MM-dd HH:mm:ss timestamp and "-E-" and ends
        // with a blank line. The logcat copy and the returned string carry no timestamp.
        String msgStr = sdf.format(new Date()) + "-E-" + msg + "\r\n\r\n";
        android.util.Log.e("Lesson_log", msg);
        // Forwarding to Umeng needs a context, so when Tools.getMainAct() returns null the error
        // only reaches logcat.
        Context context = Tools.getMainAct();
        if (context != null) {
            MobclickAgent.reportError(context, msgStr);
        }
        return msg;
    }

    /**
     * 排序的map
     *
     * @param text 字串
     * @param fs   切分符1
     * @param ds   切分符2
     * @return map
     */
    public static LinkedHashMap<String, String> getMapByString(String text,
                                                               String fs,
                                                               String ds) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (text != null) {
            // String.split takes a regular expression, so fs and ds are regex patterns; a
            // separator such as | or . must be escaped to split literally.
            String[] temp = text.split(fs);
            for (int i = 0; i < temp.length; i++) {
                if (temp[i] != "") {
                    String[] cons = temp[i].split(ds);
                    // Only pieces that split into exactly two parts are kept. "a=b=c" gives three
                    // parts, and "a=" gives one because split drops trailing empty strings, so
                    // both are skipped.
                    if (cons.length == 2) {
                        try {
                            // Spaces are stripped from the raw key before URL decoding, while the
                            // value is decoded as it is. Decoding also turns + into a space, so "x
                            // y=a+b" with = as ds gives key "xy" and value "a b". A pair that
                            // fails to decode is printed and skipped.
                            String key = URLDecoder.decode(
                                    cons[0].replace(" ", ""), "UTF-8");

                            String value = URLDecoder.decode(cons[1], "UTF-8");
                            // A repeated key replaces the earlier value but keeps its first
                            // position in the LinkedHashMap's insertion order.
                            map.put(key, value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 求MD5
     *
     * @param text     原始字串
     * @param is32bout 是否32bit
     * @return md5值
     */
    public static String toMD5(String text, boolean is32bout) {
        try {
            // Empty input is replaced by the text of a random double, so an empty string yields a
            // different hash on each call.
            if (text.length() == 0) {
                text += Math.random();
            }
            // The capacity is only a size hint; the output length is set by the loop below.
            StringBuffer strb = new StringBuffer(is32bout ? 32 : 16);
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            byte[] md = mdTemp.digest(text.getBytes("utf-8"));
            for (int i = 0; i < md.length; i++) {
                // OR-ing with 0x100 makes every byte a three-digit hex string starting with 1, so
                // leading zeros survive: byte 0x0A gives "10a". Characters 1–2 give "0a" in
                // 32-character mode. Character 1 alone gives "0", the high nibble, so the other
                // mode keeps one digit for each of the 16 digest bytes.
                strb.append(Integer.toHexString(((int) md[i] & 0xFF) | 0x100)
                        .substring(1, is32bout ? 3 : 2));
            }
            return strb.toString();
        } catch (Exception e) {
            reportError("md5错误", e);
            // Any failure, including an exception raised above for a null text, is reported and
            // returns an empty string instead of throwing.
            return "";
        }
    }

    public static InputStream StringTOInputStream(String in) throws Exception {
        // in must be non-null. ISO-8859-1 maps each char from U+0000 to U+00FF to one byte of the
        // same value, and chars above that range become the charset's replacement byte.
        ByteArrayInputStream bais = new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
        return bais;
    }
    /**
     * 删除字符串中的BOM
     */
    public static String removeBOm(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        // Only one leading U+FEFF is removed. Null and empty input come back unchanged, as does
        // text whose BOM is not at index 0.
        if (data.startsWith("\ufeff")) {
            return data.substring(1);
        } else {
            return data;
        }
    }

    public final static String packageName = "cn.evvivel.nce";

    public final static int new_live = 0;

    public final static int new_video_lesson = 1;

    public final static String api_getUserInfo = apiUrl + "nce4user/login";
    ///////////////////////////////////////////////////////////////////////////
    // 用户相关
    ///////////////////////////////////////////////////////////////////////////

    public final static String GETBYAUTH = apiUrl + "nce4user/getbyauth";
    public final static String getbymobile = apiUrl + "nce4user/getbymobile";
    public final static String reg = apiUrl + "nce4user/reg";
    public final static String sendcode = apiUrl + "nce4user/sendcode";
    public final static String checkcode = apiUrl + "nce4user/checkcode";
    public final static String reset = apiUrl + "nce4user/reset";
    public final static String USERINFO = apiUrl + "nce4user/info";
    public final static String PASSWD = apiUrl + "nce4user/passwd";
    public final static String qqlogin = apiUrl + "nce4user/qqlogin";

    public final static String AVATAR = apiUrl + "nce4user/avatar";
    public final static String USERNAME = apiUrl + "nce4user/username";
    public final static String GENDER = apiUrl + "nce4user/gender";
    public final static String BIRTHDAY = apiUrl + "nce4user/birthday";
    /**
     * Listed with the user endpoints, but addressed under the nce4talk path rather than nce4user.
     */
    public final static String LEVEL = apiUrl + "nce4talk/level";
    public final static String bind = apiUrl + "nce4user/bind";

    ///////////////////////////////////////////////////////////////////////////
    // nce4课程
    ///////////////////////////////////////////////////////////////////////////
    public final static String COURSELIST4 = apiUrl + "nce4course/list4";//课程列表
    public final static String COURSELIST5 = apiUrl + "nce4course/list5";//课程列表
    public final static String COURSEINFO = apiUrl + "nce4course/info";//课程信息
    public final static String CHECKORDER = apiUrl + "nce4bill/checkorder";
    public final static String GETORDER = apiUrl + "nce4bill/getorder";
    public final static String DEL = apiUrl + "nce4bill/del";
    public final static String PACKINFO = apiUrl + "nce4course/packinfo";


    ///////////////////////////////////////////////////////////////////////////
    // 金币相关
    ///////////////////////////////////////////////////////////////////////////
    public final static String COINS = apiUrl + "nce4coin/coins";//个人金币
    public final static String BUYGOLD = apiUrl + "nce4coin/buy";
    public final static String MYGOLD_DETAIL_LIST = apiUrl + "nce4coin/list";//获取金币日志列表

    public final static String WEIXINPAY = apiUrl + "nce4bill/weixinpay";//微信支付
    public final static String BILL_INFO = apiUrl + "nce4bill/info";

    ///////////////////////////////////////////////////////////////////////////
    // talk
    ///////////////////////////////////////////////////////////////////////////
    public final static String TALKINDEX = apiUrl + "nce4talk/index";//talk首页
    public final static String HOME = apiUrl + "nce4talk/home";//朗读主页
    public final static String CATE = apiUrl + "nce4talk/cate";//订阅分类
    public final static String CATE1 = apiUrl + "nce4talk/cate1";//订阅分类
    public final static String MYREAD = apiUrl + "nce4talk/my1";//我的电台
    public final static String MYREVIEW = apiUrl + "nce4talk/myreview";
    public final static String CALLREVIEW = apiUrl + "nce4talk/callreview";
    public final static String RANK1 = apiUrl + "nce4talk/rank1";//获取朗读榜
    public final static String LIST_DETAIL = apiUrl + "nce4talk/catelist";
    public final static String LIST_DETAIL1 = apiUrl + "nce4talk/catelist1";//列表详情
    public final static String RECOMMEND = apiUrl + "nce4talk/recommend";
    public final static String MYCOMMENTS = apiUrl + "nce4talk/mycomments";//获取评论列表
    /**
     * Resolves to the same address as TVREPLYLIST below, nce4cast/comments, while MYCOMMENTS and
     * NCE4TALKCOMMENTS use nce4talk paths.
     */
    public final static String COMMENTS = apiUrl + "nce4cast/comments";//获取评论列表
    public final static String TOPIC = apiUrl + "nce4talk/topic4";

    public final static String PRAISE = apiUrl + "nce4talk/praise";//点赞
    public final static String PRAISEFORCAST = apiUrl + "nce4cast/praise";//点赞
    public final static String SHARE = apiUrl + "nce4talk/share";//朗读电台分享

    public final static String NCE4TALKCOMMENTS = apiUrl + "nce4talk/comments2";

    public final static String COINCOUNT = apiUrl + "nce4talk/coincount";

    public final static String CCOUNT = apiUrl + "nce4talk/ccount";

    public final static String HOMEINDEX = apiUrl + "nce4index/home";//首页首次显示

    ///////////////////////////////////////////////////////////////////////////
    // 朝读
    ///////////////////////////////////////////////////////////////////////////
    public final static String MORNING_READ_CORE = apiUrl + "nce4talk/score";//获取获得的共多少读贝

    public final static String MORNING_READ_ACTIVE = apiUrl + "nce4talk/rank";//获取活跃度
    public final static String MORNING_READ_ACTIVE_JIEDIAN = apiUrl + "nce4talk/reward";//获取节点奖励
    public final static String MORNING_READ_ACTIVE_GETAWARD = apiUrl + "nce4talk/receive";//领取奖励

    public final static String MORNING_READ_COMMIT_REPLY = apiUrl + "nce4talk/commit1";

    public final static String HOMEPAGE_LESSON = apiUrl + "nce4index/clazz";//咱读课程列表

    ///////////////////////////////////////////////////////////////////////////
    // 直播
    ///////////////////////////////////////////////////////////////////////////
    public final static String myLiveLessons = apiUrl + "nce4live/my1";//直播课目录
    public final static String liveInfo = apiUrl + "nce4live/info1";//课程信息
    public final static String liveComment = apiUrl + "nce4live/comment";//评论
    public final static String liveCommentList = apiUrl + "nce4live/getcomment";//评论列表

    ///////////////////////////////////////////////////////////////////////////
    // 班级课程
    ///////////////////////////////////////////////////////////////////////////

    public final static String BANJILESSON_MULU = apiUrl + "nce4clazz/sections";//课程目录
    public final static String BANJILESSON_DETAIL = apiUrl + "nce4clazz/detail";//课详情
    public final static String BANJILESSON_ANSWER = apiUrl + "nce4clazz/q";//答案
    public final static String BANJILESSON_ANSWER_DETAIL = apiUrl + "nce4clazz/qinfo";//答案详情
    public final static String BANJILESSON_GETVIDEOBYID = apiUrl + "nce4clazz/getvideo1";//课视频播放信息
    public final static String BANJILESSON_ITEM = apiUrl + "nce4course/cate";//分类
    public final static String BANJILESSON_COMMENTS = apiUrl + "nce4clazz/comments";//评论
    public final static String BANJILESSON_LESSON_HEAD_INFO = apiUrl + "nce4clazz/tryhead";//听说读写目录
    public final static String BANJILESSON_LESSON_DETAIL = apiUrl + "nce4clazz/trysection";//听说读写详情
    public final static String CLAZZ_INFO = apiUrl + "nce4clazz/info";

    ///////////////////////////////////////////////////////////////////////////
    // 个人消息
    ///////////////////////////////////////////////////////////////////////////

    public final static String noticeList = apiUrl + "nce4notice/list";//消息列表
    public final static String noticeIndex = apiUrl + "nce4notice/index";//消息
    public final static String noticeDel = apiUrl + "nce4notice/del";//删除消息
    public final static String WORDSCHENDU = apiUrl + "nce4talk/words";
    public final static String WORDSMEDIA = apiUrl + "nce4cast/words";

    public final static String CHECKIN = apiUrl + "nce4user/checkin";//签到
    public final static String CALENDAR = apiUrl + "nce4user/calendar";

    public final static String fill = apiUrl + "nce4bill/fill";
    public final static String CANCEL = apiUrl + "nce4bill/cancel";
    public final static String BUY = apiUrl + "nce4bill/buy";
    public final static String BANK = apiUrl + "nce4bill/bank";
    public final static String getVcomment = apiUrl + "nce4course/getcomment";
    public final static String videoComment = apiUrl + "nce4course/comment";
    public final static String myCourse = apiUrl + "nce4course/my";
    public final static String myCourse1 = apiUrl + "nce4course/my1";
    public final static String slist = apiUrl + "nce4course/slist";
    public final static String sinfo = apiUrl + "nce4course/sinfo";//分页信息
    public final static String nce4bill_my = apiUrl + "nce4bill/my";
    public final static String VOTE = apiUrl + "nce4vote/vote";//投票
    public final static String SUBMIT = apiUrl + "nce4vote/submit";//提交视频
    public final static String updateIndex = apiUrl + "nce4update/index";//更新
    public final static String TVCONTENT = apiUrl + "nce4cast/topic";//电台内容
    public final static String TVDARENLIST = apiUrl + "nce4cast/list";//电台的达人榜单
    public final static String TVCOMMIT = apiUrl + "nce4cast/commit";//提交电台读后感
    public final static String TVREPLYLIST = apiUrl + "nce4cast/comments";//电台评论列表
    public final static String MYREPLYALL = apiUrl + "nce4cast/cates";//全部回复
    public final static String MYREPLYALL_ITEM = apiUrl + "nce4cast/my";//全部回复单条
    public final static String CAST_RECOMMEND = apiUrl + "nce4cast/recommend";

    /**
     * Both home list addresses repeat the host from apiUrl as literal text instead of appending to
     * it. They differ only in the listandroid3 versus listandroid2 suffix.
     */
    public final static String LIST="https://api.lessons.example/nce4index/listandroid3"; //新首页版本
    public final static String LISTANDROID="https://api.lessons.example/nce4index/listandroid2";//原首页
    public final static String ROTATE= apiUrl + "nce4index/rotate";//轮播图
    public final static String TALKSHARETYPE= apiUrl + "nce4talk/sharetype";//朗读电台默认分享
    public final static int courseOne= 1;
    public final static int courseTwo= 2;
    public final static int courseThree= 3;
    public final static int courseFreeLesson= 4;
    public final static String courseIsOpen = apiUrl + "nce4course/isopen";//获取课程是否开通

    public final static String courseIsOpen1 = apiUrl + "nce4course/isopen1";//获取课程是否开通//直播的

    public final static String NCE4CLAZZ_INDEX= apiUrl + "nce4clazz/index";
    public final static String NCE4CLAZZ_WTINDEX= apiUrl + "nce4clazz/wtindex";
    public final static String NCE4CLAZZ_WORDTEST= apiUrl + "nce4clazz/wordtest";
    public final static String NCE4CLAZZ_WTRESULT= apiUrl + "nce4clazz/wtresult";
    public final static String NCE4CLAZZ_WTREDO= apiUrl + "nce4clazz/wtredo";
    public final static String NCE4CLAZZ_OVER= apiUrl + "nce4clazz/over";
    public final static String NCE4COURSE_MYOVER= apiUrl + "nce4course/myover1";
    public final static String NCE4CLAZZ_FINISH= apiUrl + "nce4clazz/finishv";
    public final static String NCE4CLAZZ_LIVE= apiUrl + "nce4clazz/live";
    public final static String NCE4CLAZZ_OPEN= apiUrl + "nce4clazz/open";
    public final static String NCE4CLAZZ_TOPIC= apiUrl + "nce4clazz/topic";
    public final static String NCE4CLAZZ_TINFO= apiUrl + "nce4clazz/tinfo";
    public final static String NCE4CLAZZ_OUTLINE= apiUrl + "nce4clazz/outline";
    public final static String NCE4CLAZZ_NOTICE= apiUrl + "nce4clazz/notice";
    /**
     * Grouped with the nce4clazz constants, but pointing at the nce4recite path.
     */
    public final static String NCE4CLAZZ_CONTENT= apiUrl + "nce4recite/content";
    public final static String NCE4CLAZZ_COMMIT= apiUrl + "nce4clazz/commit";
    public final static String NCE4CLAZZ_COMMENT= apiUrl + "nce4clazz/comment";
    public final static String NCE4CLAZZ_ADDCOMMENT= apiUrl + "nce4clazz/addcomment";
    public final static String NCE4CLAZZ_PRAISE= apiUrl + "nce4clazz/praise";
    public final static String NCE4CLAZZ_ASK= apiUrl + "nce4clazz/ask";
    public final static String NCE4ACT_INDEX= apiUrl + "nce4act/index";//第一屏
    public final static String NCE4ACT_PRAISE= apiUrl + "nce4act/praise";//点赞
    public final static String NCE4ACT_COMMIT= apiUrl + "nce4act/commit";//朗读
    public final static String NCE4ACT_COMMENTS= apiUrl + "nce4act/comments";//回复
    public final static String NCE4RECITE_LIST= apiUrl + "nce4recite/list";//精选朗读列表
    public final static String NCE4RECITE_WORD= apiUrl + "nce4recite/word";//精选朗读朗读单词
    public final static String NCE4PK_ANSWER= apiUrl + "nce4pk/answer";
    public final static String NCE4PK_DETAIL= apiUrl + "nce4pk/detail";
    public final static String NCE4PK_FIND= apiUrl + "nce4pk/find";//赛课
    public final static String NCE4PK_INDEX= apiUrl + "nce4pk/index";//PK室赛课
    public final static String NCE4PK_LOG= apiUrl + "nce4pk/log";
    public final static String NCE4PK_RANK= apiUrl + "nce4pk/rank";
    public final static String NCE4ORAL_DOWNLOAD= apiUrl + "nce4oral/download";
    public final static String DIALOGUEDOWNLOAD= apiUrl + "nce4dialogue/download";
    public final static String UPLOAD= apiUrl + "nce4oral/upload";
    public final static String NCE4USER_AGREEMENT= apiUrl + "nce4user/agreement";

    public static  final  String  APP_ID= "YOUR_APP_ID";
    public static final String pushId = "PUSH_ID";
    public final static String courseList = apiUrl + "nce4course/list";
    public final static String topicInfo = apiUrl + "nce4topic/info";//话题讨论信息
    public final static String topicList = apiUrl + "nce4topic/list";//话题讨论列表
    public final static String topicComment = apiUrl + "nce4topic/comment";//话题讨论发言
}
