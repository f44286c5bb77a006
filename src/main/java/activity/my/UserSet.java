/*
 * Account settings screen that loads the signed-in user's profile and lets the user change the
 * avatar, gender and birthday or open the nickname and password screens. A static request stores
 * the first reply record in the static map and posts message 2, whose handler hides the progress
 * bar and fills the views through setData. Each successful change calls onRefurbish, which repeats
 * that request so the screen redraws from server data. The avatar upload runs in onResume, and
 * onDestroy clears the static view and handler.
 */
package activity.my;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.container.LoginActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.view.BarChooseImg;
import core.widget.RoundedImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class UserSet extends AllActivity implements View.OnClickListener   {

    /**
     * Order matters: setSex maps index 0 to gender "1" and any other index to "2", and setData
     * shows the first label for gender 1.
     */
    public String[] sex_items = {"男" , "女"};
    private TextView activity_my_userset_nickname_tv;
    private TextView activity_my_userset_gender_tv;
    private TextView activity_my_userset_bothday_tv;
    private RelativeLayout nickName;
    private RelativeLayout sex ;
    private RelativeLayout rlUserIco;
    /**
     * Static so the image callback in setData can reach it after the screen is gone; onDestroy
     * nulls it, and the callback checks for null first.
     */
    public static RoundedImageView activity_my_userset_UserImg_iv;
    private RelativeLayout rlBothday;
    /**
     * Holds the first record of the latest profile reply; the network callback writes it and the
     * handler reads it.
     */
    private static Map<String, String> map;
    private RelativeLayout rl_password;
    private String bothDays;
    /**
     * Static so the static sendRequest can post to it. It is null before onCreate and after
     * onDestroy, and sendRequest then skips the post.
     */
    private static Handler mHandler;
    /**
     * 获取用户信息请求的参数
     */
    static String param;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("我的账户",3, R.color.app_common_titlebar, R.layout.view_bar_title,R.layout.activity_my_userset);
        progressBar.setVisibility(View.VISIBLE);
        init();
        // Created after init(), so message 2 finds the views ready. It is built on the thread
        // running onCreate, so setData fills the views from that thread's handleMessage.
        mHandler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        setData(map);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        sendRequest();
    }

    /**
     * 进行网络请求，加载用户信息
     */
    private static void sendRequest() {
        // param is rebuilt only while userInfo holds entries; with an empty userInfo the previous
        // static value is sent again, or null on the first call.
        if (LoginManager.userInfo.size()!=0) {
             param="auth=" + LoginManager.userInfo.get("auth_code");
        }
        Log.e("", "userInfo.size():" + LoginManager.userInfo.size());
        ReqInternet.doPost("https://api.example/nce4user/getbyauth", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int resultCode, String url, Object returnObj) {
                if (resultCode > 1)
                {
                    // Only a reply with a result above 1 and code 200 triggers a redraw, and only
                    // while a handler exists.
                    map=JsonUtil.getByAuth(returnObj).get(0);
                int code = Integer.parseInt(map.get("code"));
                if (200 == code && mHandler != null) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    });
    }

    /**
     * 初始化赋值
     * @param map
     */
    protected void setData(Map<String, String> map) {
        // Fields come from the map stored by sendRequest; the avatar image is applied only if it
        // arrives while the image view is still set.
        activity_my_userset_nickname_tv.setText(map.get("username").toString());
        ReqInternet.loadImageFromUrl(map.get("avatar"), new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int resultCode, String url, Object returnObj) {
                if (resultCode > 1 && activity_my_userset_UserImg_iv != null) {
                    Bitmap headerImg = (Bitmap) returnObj;
                    activity_my_userset_UserImg_iv.setImageBitmap(headerImg);
                }
            }
        }, "cache");
        // Gender "1" shows 男 and any other value, such as "2", shows 女. The birthday parts are
        // joined, so 1990, 5 and 3 read 1990年5月3日.
        if (1==Integer.parseInt(map.get("gender"))) {
            activity_my_userset_gender_tv.setText("男");
        }else
            activity_my_userset_gender_tv.setText("女");
        activity_my_userset_bothday_tv.setText(map.get("b_year") + "年" + map.get("b_month") + "月" + map.get("b_day") + "日");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first chosen path is uploaded. The list is cleared on a missing file and after
        // any server reply, so returning to this screen later does not upload the same image
        // again.
        if (listAllChoosedUrl.size()>0)
        {
            String imgUrl= listAllChoosedUrl.get(0);
            File file = new File(imgUrl);
            if (!file.exists()) {
                Toast.makeText(getApplicationContext(), "文件加载未成功", Toast.LENGTH_SHORT).show();
                listAllChoosedUrl.clear();
            } else {
                String param = "auth="+LoginManager.userInfo.get("auth_code");
                // The file is sent under the form field avatar along with the auth code; a 200
                // code reloads the profile so the new picture is fetched.
                ReqInternet.doPost("https://api.example/nce4user/avatar", param, file, "avatar", new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int resultCode, String url, Object returnObj) {
                        if (resultCode > 1)
                        {
                            Map<String,String> map=StringManager.getListMapByJson(returnObj).get(0);
                            String code = map.get("code");
                            if ("200".equals(code)) {

                                onRefurbish();
                                Toast.makeText(UserSet.this,"头像更换成功",Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(UserSet.this, "头像更换失败", Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            Toast.makeText(UserSet.this, "头像更换失败", Toast.LENGTH_SHORT).show();
                        }
                        listAllChoosedUrl.clear();
                    }
                });
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only when they still point at this instance's view, so a newer
        // UserSet that has replaced them keeps its handler. Removing message 2 drops a pending
        // redraw.
        if (activity_my_userset_UserImg_iv != null && activity_my_userset_UserImg_iv == findViewById(R.id.activity_my_userset_UserImg_iv)) {
            activity_my_userset_UserImg_iv = null;
            if (mHandler != null) {
                mHandler.removeMessages(2);
                mHandler = null;
            }
        }
        super.onDestroy();
    }

    /**
     * 获取UI界面控件
     */
    private void init(){
        nickName = (RelativeLayout) findViewById(R.id.nickname);
        nickName.setOnClickListener(this);

        sex = (RelativeLayout) findViewById(R.id.sex);
        sex.setOnClickListener(this);

        activity_my_userset_gender_tv = (TextView) findViewById(R.id.activity_my_userset_gender_tv);

        rlBothday = (RelativeLayout) findViewById(R.id.rl_bothday);
        rlBothday.setOnClickListener(this);

        rlUserIco = (RelativeLayout) findViewById(R.id.rl_user_ico);
        rlUserIco.setOnClickListener(this);


        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        rl_password.setOnClickListener(this);


        activity_my_userset_nickname_tv = (TextView) findViewById(R.id.activity_my_userset_nickname_tv);
        //昵称的内容
        activity_my_userset_UserImg_iv = (RoundedImageView) findViewById(R.id.activity_my_userset_UserImg_iv);
        //用户头像
        activity_my_userset_bothday_tv = (TextView) findViewById(R.id.activity_my_userset_bothday_tv);
        //生日
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.rl_user_ico://点击上传用户头像
                Intent intent1=new Intent(this, BarChooseImg.class);
                startActivity(intent1);
                break;
            case R.id.nickname://点击设置昵称
                Intent intent = new Intent(this,ModifyNickName.class);
                startActivity(intent);
                break;
            case R.id.sex://点击设置性别
                setSex();
                break;
            case R.id.rl_bothday://点击设置生日
                showBothday();
                break;
            case R.id.rl_password://点击修改密码
                // isChoice 1 is the mode that UserRegisterTwo and UserRegisterThree treat as
                // password recovery.
                LoginActivity.isUserFind=false;
                LoginActivity.isChoice=1;
                Intent intentPs = new Intent(this, UserModifyPassword.class);
                startActivity(intentPs);
                System.out.println("点击了修改密码");
                break;
            default:break;
        }
    }

    private void setSex() {
        //选择性别界面
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择：");
        builder.setItems(sex_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String gender;
                //选择性别
                if (which == 0) {
                    gender = "1";
                } else {
                    gender = "2";
                }
                sendSexInfo(gender);
            }
        });
        builder.create().show();
    }

    /**
     * 将选择的性别提交到服务器
     * @param gender
     */
    protected void sendSexInfo(String gender) {
        String param="auth="+(String)LoginManager.userInfo.get("auth_code")+"&gender="+gender;
        ReqInternet.doPost("https://api.example/nce4user/gender", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int resultCode, String url, Object returnObj) {
                // Only a result above 1 with code 200 counts as success and reloads the profile;
                // every other outcome shows the failure toast.
                if (resultCode > 1) {

                    Map<String, String> map = JsonUtil.gender(returnObj).get(0);
                    int code = Integer.parseInt(map.get("code"));
                    if (200 == code) {
                        onRefurbish();
                        Toast.makeText(UserSet.this, "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserSet.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    Toast.makeText(UserSet.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showBothday() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayofMonth)
            {
                setBothday(year, month + 1, dayofMonth);//月份加1了是因为月份是从0开始的（0-11），所以要加上1才是正确的月份；
            }
        };
        // The picker opens on today's date and is limited to dates from 1940-01-01 up to the
        // current date from Tools.getCurrentTime.
        DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = dialog.getDatePicker();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try
        {
            date = format.parse("1940-01-01");
            datePicker.setMinDate(date.getTime());
            String maxDate = Tools.getCurrentTime("yyyy-MM-dd", 0L);
            date = format.parse(maxDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        datePicker.setMaxDate(date.getTime());
        dialog.show();
    }

    /**
     * Receives a month already shifted to 1-12, so 5 March 1990 is sent as
     * year=1990&month=3&day=5.
     */
    protected void setBothday(int year, int month, int dayofMonth) {

        String param="auth="+(String)LoginManager.userInfo.get("auth_code")+"&year="+year+"&month="+month+"&day="+dayofMonth;

        ReqInternet.doPost("https://api.example/nce4user/birthday", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int resultCode, String url, Object returnObj) {
                // Here any result above 1 counts as success without reading the reply's code, and
                // the profile is reloaded.
                if (resultCode>1)
                {
                    Toast.makeText(UserSet.this, "生日修改成功", Toast.LENGTH_SHORT).show();
                    onRefurbish();
                }
                else
                {
                    Toast.makeText(UserSet.this, "生日修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
    /**
     * Static so the upload, gender and birthday callbacks can trigger a reload; the result reaches
     * the screen only while mHandler is set.
     */
    public static void onRefurbish() {

        sendRequest();
    }
}
