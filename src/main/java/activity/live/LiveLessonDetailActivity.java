/*
 * Shows one live lesson's detail screen from a map passed in the Intent extras (keys title, id and
 * image), and turns its bottom button into either a buy action or a replay action. onCreate starts
 * liveInfo, which posts the auth code and lesson id. Its callback fills the teacher and time text,
 * picks the button mode from the bought flag and renders the HTML description in a WebView. When
 * that page finishes, the WebView client messages liveLessonDetailHandler to hide the progress
 * bar, and the scroll view and bottom bar are set visible. setPhoto loads the header image on
 * create and again on every resume.
 */
package activity.live;

import activity.curriculum.MakeOutOrder;
import activity.my.UserLogin;
import activity.videoplayer.VideoPlayerActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.widget.StickyScrollView;

import java.io.Serializable;
import java.util.Map;

public class LiveLessonDetailActivity extends AllActivity {
  public static String liveLessonId;

  public static String liveLessonUrl;

  /**
   * Message code sent from onPageFinished to liveLessonDetailHandler; its only effect there is
   * hiding the progress bar.
   */
  public static final int LIVE_INDEX = 100;

  ImageView activity_live_detail_topImg;

  TextView activity_live_detail_teacherTv;
  TextView activity_live_detail_timeTv;

  WebView activity_liveDetail_webId;

  Button adapter_mycurriculum_videoNumber;

  StickyScrollView sc;// 界面滚动

  LinearLayout mycourse_bottom_linear;

  String id;

  /**
   * Extras map from the launching Intent; title, id and image are read from it, and the whole map
   * is forwarded to the order screen when buying.
   */
  Map<String, Object> mapList;

  String priceTV;

  /**
   * Assigned in onCreate after liveInfo is started, so it must be set before the description page
   * finishes and posts LIVE_INDEX.
   */
  public Handler liveLessonDetailHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launcher must supply a Map extra under mapList; every later read of title, id and image
    // goes through this field.
    mapList =
        (Map<String, Object>) this.getIntent().getExtras().get("mapList");
    initActivity((String) mapList.get("title"), 2,
                 R.color.app_common_titlebar, R.layout.view_bar_title,
                 R.layout.activity_live_detail);

    id = (String) mapList.get("id");
    // The request is started before the views below are looked up, and its callback writes to
    // those view fields, so the reply must be handled after onCreate has assigned them.
    liveInfo(id);

    mycourse_bottom_linear =
        (LinearLayout) findViewById(R.id.mycourse_bottom_linear);
    sc = (StickyScrollView) findViewById(R.id.sc);
    activity_live_detail_topImg =
        (ImageView) findViewById(R.id.activity_live_detail_topImg);

    activity_live_detail_teacherTv =
        (TextView) findViewById(R.id.activity_live_detail_teacherTv);
    activity_live_detail_timeTv =
        (TextView) findViewById(R.id.activity_live_detail_timeTv);

    activity_liveDetail_webId =
        (WebView) findViewById(R.id.activity_liveDetail_webId);

    adapter_mycurriculum_videoNumber =
        (Button) findViewById(R.id.adapter_mycurriculum_Btn);

    // Built with a Callback; returning false lets the Handler's own handleMessage run afterwards,
    // which does nothing by default.
    liveLessonDetailHandler = new Handler(new Handler.Callback() {
      public boolean handleMessage(Message msg) {
        switch (msg.what) {
          case LIVE_INDEX: {
            progressBar.setVisibility(View.GONE);
          }
          break;

        }
        return false;
      }
    });

    // Called here and again in onResume, so the header image is requested each time the screen
    // comes back.
    setPhoto();

  }

  private void liveInfo(final String id) {
    // Without a usable network nothing is requested, so the text, button and description stay
    // unset and this class never hides the progress bar.
    if (NetWorkUtil.networkCanUse(getApplicationContext())) {
      String url = "https://api.lessons.example/nce4live/info1";
      // Form-encoded body: the current user's auth_code plus the lesson id taken from mapList.
      String par = "auth=" + (String) LoginManager.userInfo.get("auth_code")
                   + "&id=" + id;
      ReqInternet.doPost(url, par, new ReqInternet.InternetCallback() {
        @Override
        public void loaded(int flag, String url, Object returnObj) {
          // Only a flag above 1 is handled; any lower flag leaves the screen as it is.
          if (flag > 1) {
            Map<String, Object> info =
                JsonUtil.liveInfo(returnObj, LiveLessonDetailActivity.this);
            // A null parse result leaves the whole screen unfilled.
            if (info != null) {
              activity_live_detail_teacherTv.setText((String) info
                  .get("teacher"));
              activity_live_detail_timeTv
                  .setText((String) info.get("created"));
              // These are static, so they hold whatever this class loaded most recently. The
              // playback click uses this screen's own copies taken when loaded.
              liveLessonUrl = (String) info.get("video");
              liveLessonId = (String) info.get("id");
              final String lessonUrl = liveLessonUrl;
              final String lessonId = liveLessonId;

              String price = (String) info.get("price");
              String bought = (String) info.get("bought");
              Log.e("", "liveLessonId:" + liveLessonId + "[$]:" + bought);
              // bought must be a decimal integer string, since parseInt throws on null or other
              // text. 0 selects buy mode and 1 selects replay mode; any other number leaves the
              // button without text or listener from this method.
              int bt = Integer.parseInt(bought);

              if (bt == 0) {
                adapter_mycurriculum_videoNumber.setText("￥"
                                                         + (String) info
                                                             .get("price")
                                                         + "  购买观看回放");
                //未购买时跳转到生成订单界面
                adapter_mycurriculum_videoNumber
                    .setOnClickListener(new View.OnClickListener() {
                      // Login is checked at each click rather than at load, so logging in later
                      // changes what the same button does without reloading.
                      public void onClick(View v) {
                        //如果未登录 则跳转到登录界面
                        if (LoginManager.userInfo.get("auth_code") == null) {
                          Intent it = new Intent(
                              LiveLessonDetailActivity.this,
                              UserLogin.class);
                          LiveLessonDetailActivity.this.startActivity(it);
                        } else {
                          Intent intent = new Intent(
                              LiveLessonDetailActivity.this,
                              MakeOutOrder.class);
                          intent.putExtra("map", (Serializable)mapList);
                          intent.putExtra("courseType", 3);
                          LiveLessonDetailActivity.this
                              .startActivity(intent);
                        }
                      }
                    });
              } else if (bt == 1) {
                // Replay mode sends the player the lesson id, the title from mapList, the video
                // URL and IS_LIVE as the string 1.
                adapter_mycurriculum_videoNumber.setText("观看视频回放");
                adapter_mycurriculum_videoNumber
                    .setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                        //如果未登录 则跳转到登录界面
                        if (LoginManager.userInfo.get("auth_code") == null) {
                          Intent it = new Intent(
                              LiveLessonDetailActivity.this,
                              UserLogin.class);
                          LiveLessonDetailActivity.this.startActivity(it);
                        } else {
                          Intent intent = new Intent(
                              LiveLessonDetailActivity.this,
                              VideoPlayerActivity.class);
                          intent.putExtra("VIDEO_ID", lessonId);
                          intent.putExtra("VIDEO_TITLE",
                                          (String) mapList.get("title"));
                          intent.putExtra("URL_LIVE", lessonUrl);
                          intent.putExtra("IS_LIVE", "1");
                          LiveLessonDetailActivity.this
                              .startActivity(intent);
                        }
                      }
                    });
              }

              // Caching is switched off so the description is fetched fresh on each load;
              // JavaScript and built-in zoom are enabled for the HTML.
              WebSettings settings2 = activity_liveDetail_webId.getSettings();
              settings2.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

              settings2.setCacheMode(WebSettings.LOAD_NO_CACHE);
              settings2.setAppCacheEnabled(false);
              settings2.setSupportZoom(true);
              settings2.setJavaScriptEnabled(true);
              settings2.setBuiltInZoomControls(true);
              settings2.setSavePassword(false);
              settings2.setDefaultTextEncodingName("utf-8");

              // desc is HTML from the reply, loaded below with a null base URL as UTF-8 text.
              String desc = (String) info.get("desc");
              if (activity_liveDetail_webId != null) {
                activity_liveDetail_webId
                    .setWebViewClient(new WebViewClient() {
                      // The content area and bottom bar become visible only once the description
                      // page has finished, together with the progress bar being hidden.
                      public void onPageFinished(WebView view,
                                                        String url) {
                        liveLessonDetailHandler
                            .sendEmptyMessage(LIVE_INDEX);
                        sc.setVisibility(View.VISIBLE);
                        mycourse_bottom_linear.setVisibility(View.VISIBLE);
                      }
                    });
                activity_liveDetail_webId.loadDataWithBaseURL(null, desc,
                                                              "text/html",
                                                              "utf-8", null);
              }
            }
          }
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Main.colse_level is read on every resume; at 20 this screen finishes itself. setPhoto below
    // still runs, because finish() returns normally.
    if (Main.colse_level == 20) {
      this.finish();
    }
    setPhoto();
  }

  /**
   * A null image key shows the bundled default drawable. Otherwise the bitmap is fetched by URL
   * and set only when the load reports a flag above 1 and a non-null object, so a failed load
   * keeps whatever image was shown before.
   */
  private void setPhoto() {
    String image = (String) mapList.get("image");
    if (image == null) {
      activity_live_detail_topImg
          .setImageResource(R.drawable.head_default_yixin);
    } else {
      ReqInternet.loadImageFromUrl(image, new ReqInternet.InternetCallback() {
        @Override
        public void loaded(int flag, String url, Object returnObj) {
          if (flag > 1 && returnObj != null) {
            activity_live_detail_topImg
                .setImageBitmap((Bitmap) returnObj);
          }
        }
      }, "temp");
    }
  }
}
