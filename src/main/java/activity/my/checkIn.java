/*
 * Daily check-in screen that shows a month calendar of checked days and lets the user check in.
 * initView sets the current year, month and day, builds the day-cell list and calls ReqData, whose
 * callback builds a fresh GridView with a CalendarAdapter and adds it to the ViewFlipper. Month
 * changes come from the arrow images or a horizontal fling; both move calendar by one month,
 * recompute year_c and month_c, request that month again and flip the ViewFlipper. The check-in
 * label posts to the check-in service and switches to its checked style on code 200.
 */
package activity.my;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.evvivel.nce.R;

import core.adapter.CalendarAdapter;
import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class checkIn extends AllActivity implements View.OnClickListener {
    private GridView gridview;

    /**
     * Values read from the server's days list for the shown month and handed to CalendarAdapter;
     * cleared and refilled on each successful load.
     */
    private ArrayList listDays;
    private TextView activity_common_my_checkin_tv;
    private TextView activity_common_my_checkin_days_tv;
    private GestureDetector gestureDetector = null;
    private CalendarAdapter calV = null;
    /**
     * Static, so the offset is shared by all instances of this screen in the process and is not
     * reset when a new one opens; next adds 1, previous subtracts 1.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static int jumpYear = 0;
    /**
     * Month cursor moved by the prev/next handlers; it is created in initView, so navigation
     * relies on initView having run.
     */
    Calendar calendar;
    /**
     * Year, month (1 to 12) and day being shown, parsed by setCurrentDay; they feed the request
     * parameters, the title and the day grid.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * Cells for the month grid: 0 for each blank before the first day, then 1 up to the month's
     * length.
     */
    private List listMouthforDays;
    /**
     * Index passed to flipper.addView when ReqData inserts a new grid.
     */
    private int gvFlag = 0;// 每次添加gridview到viewflipper中时给的标记
    /**
     * Month and year of the device date, captured once in initView before any navigation and
     * passed to CalendarAdapter.
     */
    private int nowMonth;
    private int nowYear;
    private TextView currentMonth; // 显示当前月份
    private ImageView prevMonth; // 上个月
    private ImageView nextMonth; // 下个月
    private ViewFlipper flipper;
    /**
     * Set to 1 when a load has added a grid; the next month change then removes the flipper's
     * first child and sets it back to 0.
     */
    private int isRef = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("每日签到", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_checkin);
        initView();
    }

    private void initView() {
        currentMonth = (TextView) this.findViewById(R.id.currentMonth); // 显示日历的年月
        prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
        nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
        activity_common_my_checkin_tv = (TextView) this.findViewById(R.id.activity_common_my_checkin_tv);
        activity_common_my_checkin_days_tv = (TextView) this.findViewById(R.id.activity_common_my_checkin_days_tv);
        listDays = new ArrayList();
        listMouthforDays = new ArrayList();
        setListener();
        // 0 makes setCurrentDay use the device's current date.
        setCurrentDay(0,null);
        setMouthDays();
        nowMonth = month_c;
        nowYear = year_c;
        addTextToTopTextView(currentMonth);
        ReqData();
        gestureDetector = new GestureDetector(mContext, new MyGestureListener());
        calendar = Calendar.getInstance();
        flipper = (ViewFlipper) this.findViewById(R.id.flipper);
    }

    /**
     * Posts the auth code with year_c and month_c, so it loads whichever month setCurrentDay last
     * set. A flag above 1 counts as a response: the body is parsed into maps, the first map's code
     * must be "200", and its msg is parsed again to get daycount, checked and the list of days. It
     * then rebuilds the month cells, makes a new GridView and adapter, and inserts the grid into
     * the flipper.
     */
    private void ReqData() {
        String params = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&year=" + year_c + "&month=" + month_c;

        ReqInternet.doPost("https://api.learning-service.example/nce4user/calendar", params, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // A flag of 1 or less shows a network error toast instead.
                if (flag > 1) {
                    progressBar.setVisibility(View.GONE);
                    ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                    if(list == null){

                    }else {
                        // Only the first element of each parsed list is read.
                        Map<String, String> map = list.get(0);
                        String code = map.get("code");
                        if ("200".equals(code)) {
                            ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(map.get("msg"));
                            Map<String, String> stringStringMap = listMsg.get(0);
                            String daycount = stringStringMap.get("daycount");
                            String checked = stringStringMap.get("checked");
                            checkedShowText(checked);
                            activity_common_my_checkin_days_tv.setText(daycount);
                            ArrayList<Map<String, String>> days = StringManager.getListMapByJson(stringStringMap.get("days"));
                            // Cleared before refilling so days from the previously shown month do
                            // not carry into the new adapter.
                            listDays.clear();
                            for (int i = 0; i < days.size(); i++) {
                                String index = "";
                                String day = days.get(i).get(index);
                                listDays.add(day);
                            }
                            // Each load builds a new GridView; older grids stay in the flipper
                            // until a month change removes child 0.
                            addGridView();
                            setMouthDays();
                            calV = new CalendarAdapter(checkIn.this, listDays, jumpMonth, jumpYear, year_c, month_c, day_c, listMouthforDays,
                                    nowMonth, nowYear,checked);
                            // 实例化CalendarAdapter
                            // 得到自定义的adapter
                            gridview.setAdapter(calV);
                            // 绑定数据
                            flipper.addView(gridview, gvFlag);
                            calV.notifyDataSetChanged();
                            isRef = 1;
                        }
                    }
                } else {
                    Toast.makeText(checkIn.this, " 网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * "0" means today is not checked yet; any other value, including null, shows the gray checked
     * style.
     */
    private void checkedShowText(String checked) {
        if("0".equals(checked)){
            activity_common_my_checkin_tv.setText("签到");
        }else{
            activity_common_my_checkin_tv.setText("已签到");
            activity_common_my_checkin_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_round_gray_909090_checkin));
        }
    }

    /**
     * isfirst 0 takes the device's current time and ignores date1; any other value uses date1.
     * Pattern yyyy-M-dd leaves the month unpadded, so March formats as 3 and parses to 3;
     * splitting on '-' yields year, month and day in that order.
     */
    private void setCurrentDay(int isfirst, Date date1) {
        Date date=null;
        if(isfirst==0){
         date = new Date();
        }else {
           date= date1;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    // 设置控件监听，比如点击
    private void setListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        activity_common_my_checkin_tv.setOnClickListener(this);
    }

    // 点击选择那个月的日历事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_common_my_checkin_tv:
                checkin();
                break;
            case R.id.prevMonth:
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth:
                enterNextMouth(gvFlag);
                break;
            default:
                break;
        }
    }

    private void addGridView() {
        // Grid height comes from the dp_260 dimension; width fills the parent.
        int gridViewHeight= Tools.getDimen(this,R.dimen.dp_260);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridViewHeight);
        int widthPixels = Tools.getWindowPx(this).widthPixels;
        int heightPixels = Tools.getWindowPx(this).heightPixels;
        gridview = new GridView(this);
        gridview.setNumColumns(7);
        // Seven columns, one per weekday; on a 1080 px wide screen each column is 1080 / 7 + 10 =
        // 164 px.
        gridview.setColumnWidth(widthPixels / 7 + 10);
        gridview.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
        gridview.setGravity(Gravity.CENTER_VERTICAL);
        gridview.setSelector(new ColorDrawable(
                Color.TRANSPARENT));
        gridview.setVerticalSpacing(0);
        gridview.setHorizontalSpacing(0);
        gridview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the grid go to gestureDetector, so a fling across the calendar
                // changes the month.
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridview.setLayoutParams(params);
    }

    // 下个月
    private void enterNextMouth(int gvFlag) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 =new Date();
        sdf1.format(date1);
        // jumpMonth tracks the offset from the current month and is passed to CalendarAdapter on
        // the next load.
        jumpMonth++; // 下一个月
        gvFlag = gvFlag +1;
        // calendar moves first so setCurrentDay derives the new year_c, month_c and day_c from it,
        // which ReqData sends and the title shows; Calendar rolls the year, so December plus one
        // gives January of the next year.
        calendar.add(Calendar.MONTH, 1); // 下个月
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String mDate = sdf.format(calendar.getTime());
        setCurrentDay(1,calendar.getTime());

        ReqData();
        addTextToTopTextView(currentMonth); // 移动到下一月后，将当月显示在头标题中
        flipper.showNext();
        // Child 0 is removed only when a load has completed since the last removal; isRef resets
        // so the next change waits for another load.
        if(isRef == 1){
            flipper.removeViewAt(0);
            isRef=0;
        }
    }

    // 上个月
    private void enterPrevMonth(int gvFlag) {
        gvFlag =gvFlag +1;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 =new Date();
        sdf1.format(date1);
        jumpMonth--; // 上一个月
        // Subtracting one from January rolls to December of the previous year.
        calendar.add(Calendar.MONTH, -1); // 上个月

        setCurrentDay(1,calendar.getTime());
        ReqData();
        addTextToTopTextView(currentMonth); // 移动到上一月后，将当月显示在头标题中
        flipper.showPrevious();
        if(isRef == 1){
            flipper.removeViewAt(0);
            isRef=0;
        }
    }

    private void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        // Title shows year, 年, month and 月 followed by a tab, e.g. month_c 3 gives 3月.
        textDate.append(year_c).append("年").append(month_c).append("月").append("\t");
        view.setText(textDate);
    }

    private void setMouthDays() {
        listMouthforDays.clear();
        // The code treats a result of 7 as Sunday and maps it to 0, so a month starting on Sunday
        // gets no leading blanks.
        int firstWeek = Tools.dayForWeek(year_c + "-" + month_c + "-1"); // 1号的星期
        int day = Tools.getDaysInMonth(month_c, year_c);// 本月的天数
        if (firstWeek == 7) {
            firstWeek = 0;// 1号是星期日的时候
        }
        // Produces firstWeek zeros then 1 to day; e.g. firstWeek 3 and 30 days give 33 cells: 0,
        // 0, 0, 1, …, 30.
        for (int day_size = 0, cal_day = 1; day_size < day + firstWeek; day_size++) {
            if (day_size < firstWeek || firstWeek == 7) {
                listMouthforDays.add(0);
            } else {
                listMouthforDays.add(cal_day++);
            }
        }
    }

    /**
     * A fling moving left by more than 100 px along x goes to the next month, right by more than
     * 100 px to the previous; shorter or vertical flings return false.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1.getX() - e2.getX() > 100) {
                // 向左滑动
                enterNextMouth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -100) {
                // 向右滑动
                enterPrevMonth(gvFlag);
                return true;
            }
            return false;
        }

    }

    /** 签到请求   **/
    protected void checkin() {
        // Only the auth code is sent; no date is included.
        String param = "auth=" + (String) LoginManager.userInfo.get("auth_code");
        ReqInternet.doPost("https://api.learning-service.example/nce4user/checkin", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(returnObj);
                    // An empty parse result is reported as a network error.
                    if (listMap.isEmpty()) {
                        Toast.makeText(checkIn.this, " 网络异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map map = listMap.get(0);
                    // code must parse as an integer; 200 switches the label to the checked style,
                    // any other code only shows the server's msg.
                    int code = Integer.parseInt((String) map.get("code"));
                    if (200 == code) {
                        activity_common_my_checkin_tv.setText("已签到");
                        activity_common_my_checkin_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_round_gray_909090_checkin));
                        Toast.makeText(checkIn.this,map.get("msg").toString(),Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(checkIn.this,map.get("msg").toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
