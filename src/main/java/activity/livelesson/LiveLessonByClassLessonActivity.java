/*
 * Displays a live lesson reached from inside a class course, acting as the LiveLessonView for a
 * LiveLessonPresenter. onCreate overlays the title and the clazz, section and su ids from the
 * extras onto fixed defaults. It then hides the bar, scroll view, video area and live button, and
 * asks the presenter to load data. The view methods below do the display work: showLiveState sets
 * the status text and what the go button does, addItemView appends info rows, setTimer writes a
 * countdown, showVideo starts replay playback and showBarAndScrollView reveals the hidden parts.
 * Lifecycle events are forwarded to the embedded player, and onDestroy also stops the presenter's
 * clock.
 */
package activity.livelesson;

import activity.curriculum.viewone.VideoPlayForClassLessonFullScreen;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.Tools;
import core.widget.RoundedImageView;

/*
当班课内上直播课时，进来直播课页面的显示
 */

public class LiveLessonByClassLessonActivity extends AllActivity
    implements
      LiveLessonView {

  /**
   * Created in onCreate with this activity as its view; onDestroy stops its clock.
   */
  private LiveLessonPresenter liveLessonPresenter;

  private ScrollView scrollView;
  private RelativeLayout videoContainer;
  private VideoPlayForClassLessonFullScreen video;

  private LinearLayout liveLessonButton;
  private LinearLayout liveGoButton;

  private LinearLayout hintLinear;

  private ImageView liveBgImg;

  private TextView liveStateTv; // 第一行文字
  private TextView liveHintTv; // 第二行文字

  private LinearLayout itemCount;

  private RelativeLayout bar;

  /**
   * videoId has no default and stays null when its extra is missing; clazz_id, section_id and
   * su_id start with fixed defaults in onCreate.
   */
  private String videoId, clazz_id, section_id, su_id;

  private String title, vTitle;

  String video1 = "http://stream.video-host.example/1/nce//2454.mp4";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getIntent().getExtras();
    title = "直播课";
    clazz_id = "2";
    section_id = "1";
    su_id = "61";
    // Each key overrides its default only when present, so a missing extra keeps the value set
    // above; a key that is present but holds null replaces the default with null.
    if (bundle != null) {
      if (bundle.containsKey("title")) {
        title = bundle.getString("title");
      }
      if (bundle.containsKey("video_id")) {
        videoId = bundle.getString("video_id");
      }
      if (bundle.containsKey("clazz_id")) {
        clazz_id = bundle.getString("clazz_id");
      }
      if (bundle.containsKey("vtitle")) {
        vTitle = bundle.getString("vtitle");
      }
      if (bundle.containsKey("su_id")) {
        su_id = bundle.getString("su_id");
      }
      if (bundle.containsKey("section_id")) {
        section_id = bundle.getString("section_id");
      }
    }

    // The layout must be set before initBar and findView, which look up views in it.
    initActivity(title, 2, 0, 0,
                 R.layout.activity_curriculum_livelesson_by_classlesson);
    initBar();
    findView();

    // Created after findView, so the fields the view methods use are already assigned when loading
    // starts.
    liveLessonPresenter = new LiveLessonPresenter(this);
    // Argument order is clazz_id, su_id, then section_id.
    liveLessonPresenter.loadDataFormUrl(clazz_id, su_id, section_id);
  }

  /**
   * The top bar starts hidden and is shown by showBarAndScrollView; the back area and the title
   * text both run the same back action.
   */
  private void initBar() {
    bar = (RelativeLayout) findViewById(R.id.bar);
    bar.setVisibility(View.GONE);
    View.OnClickListener backClick = getBackBtnAction();
    RelativeLayout llBack = (RelativeLayout) findViewById(R.id.back);
    llBack.setOnClickListener(backClick);
    TextView titleTv = (TextView) findViewById(R.id.title);
    titleTv.setText(title);
    titleTv.setOnClickListener(backClick);
  }

  private void findView() {
    itemCount = (LinearLayout) findViewById(R.id.itemCount);
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);

    // INVISIBLE keeps the video area's space in the layout, while GONE takes the scroll view out
    // of it.
    scrollView.setVisibility(View.GONE);
    videoContainer.setVisibility(View.INVISIBLE);

    video = (VideoPlayForClassLessonFullScreen) findViewById(R.id.video);
    video.setOnClickPlay(new VideoPlayForClassLessonFullScreen.ClickPlay() {
      @Override
      public void clickPlayButton() {

      }

      @Override
      public void finishPlay() {

        // When the player reports playback finished, the activity behaves as if back was pressed.
        onBackPressed();

      }
    });

    liveLessonButton =
        (LinearLayout) findViewById(R.id.live_lesson_button);
    liveGoButton = (LinearLayout) findViewById(R.id.live_go_button);

    hintLinear = (LinearLayout) findViewById(R.id.hint_linear);
    liveBgImg = (ImageView) findViewById(R.id.live_bg_img);
    liveStateTv = (TextView) findViewById(R.id.live_state_tv);
    liveHintTv = (TextView) findViewById(R.id.live_hint_tv);

    liveLessonButton.setVisibility(View.GONE);
  }

  /**
   * Reveals the video area, sizes the player to the dp_220 dimension, starts playing videoUrl,
   * adds the replay label to the title and passes the ids and titles for downloading; videoId and
   * vTitle may be null if their extras were absent.
   */
  @Override
  public void showVideo(String videoUrl) {
    videoContainer.setVisibility(View.VISIBLE);
    int height = Tools.getDimen(this, R.dimen.dp_220);
    video.setVideoData(this, "", height);
    video.setUrlAndPlay(videoUrl);
    video.setTitleName(title + "(直播回放)");
    video.setDownLoad(clazz_id, videoId, videoUrl, title, vTitle);
  }

  @Override
  public void showProgressBar(boolean isShow) {
    progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
  }

  /**
   * Undoes the hiding done in initBar and findView for the bar, scroll view and live button row.
   */
  @Override
  public void showBarAndScrollView() {
    bar.setVisibility(View.VISIBLE);
    scrollView.setVisibility(View.VISIBLE);
    liveLessonButton.setVisibility(View.VISIBLE);
  }

  /**
   * Each call replaces the go button's listener, so the latest state decides what a click does.
   * States 0 and 2 only show a toast, 1 opens the live session through the presenter, and any
   * other value hides the whole live button row.
   */
  @Override
  public void showLiveState(int state) {
    switch (state) {
      case 0:
        liveBgImg.setVisibility(View.GONE);
        hintLinear.setVisibility(View.VISIBLE);
        liveStateTv.setText("直播未开始");
        liveHintTv.setText("直播还未开始,请稍后!");
        liveGoButton
            .setBackgroundResource(R.drawable.bg_round_grey_10_c7c7c7);
        liveGoButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showToast("直播还未开始");
          }
        });
        break;
      case 1:
        liveBgImg.setVisibility(View.VISIBLE);
        // liveBgImg's background must be an AnimationDrawable, otherwise this cast throws; start()
        // runs on every entry into state 1.
        AnimationDrawable animationDrawable =
            (AnimationDrawable) liveBgImg.getBackground();
        animationDrawable.start();
        hintLinear.setVisibility(View.GONE);
        liveStateTv.setText("直播进行中");
        liveHintTv.setText("直播进行中!");
        liveGoButton.setBackgroundResource(R.drawable.bg_round_green_20c4a9_10);
        liveGoButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            liveLessonPresenter
                .goLive(LiveLessonByClassLessonActivity.this);
          }
        });
        break;
      case 2:
        liveBgImg.setVisibility(View.GONE);
        hintLinear.setVisibility(View.VISIBLE);
        liveStateTv.setText("直播已结束");
        liveHintTv.setText("老师将在24小时内上传直播回放!");
        liveGoButton
            .setBackgroundResource(R.drawable.bg_round_grey_10_c7c7c7);
        liveGoButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showToast("直播已结束");
          }
        });
        break;
      default:
        liveLessonButton.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Every part but the title is hidden first, then itemCode reveals what it needs. avatarOrQQKey
   * is an image source for code 3 and a group key for code 2, and it is unused otherwise.
   */
  @Override
  public void addItemView(String itemTitle, final String avatarOrQQKey,
                          String content, String contentTwo, int itemCode) {
    View itemView = View
        .inflate(
            this,
            R.layout.activity_curriculum_livelesson_for_classlesson_item_count, null);
    final LinearLayout itemViewContainer = (LinearLayout) itemView
        .findViewById(R.id.item_container);
    TextView itemViewTitle = (TextView) itemView.findViewById(R.id.title);
    RoundedImageView itemViewAvatarTeacher = (RoundedImageView) itemView
        .findViewById(R.id.avatar_teacher);
    TextView itemViewContent = (TextView) itemView
        .findViewById(R.id.content);
    TextView itemViewContentTwo = (TextView) itemView
        .findViewById(R.id.contentTwo);

    itemViewAvatarTeacher.setVisibility(View.GONE);
    itemViewContent.setVisibility(View.GONE);
    itemViewContentTwo.setVisibility(View.GONE);

    itemViewTitle.setText(itemTitle);

    // Codes 0 and 1 show the same single line. Code 5 shows two lines like code 2 but without a
    // click action. Code 4 renders content as HTML in a new WebView. Any other code leaves only
    // the title.
    switch (itemCode) {
      case 0:
        itemViewContent.setVisibility(View.VISIBLE);
        itemViewContent.setText(content);
        break;
      case 1:
        itemViewContent.setVisibility(View.VISIBLE);
        itemViewContent.setText(content);
        break;
      case 2:
        itemViewContent.setVisibility(View.VISIBLE);
        itemViewContentTwo.setVisibility(View.VISIBLE);
        itemViewContent.setText(content);
        itemViewContentTwo.setText(contentTwo);
        // The whole row is clickable and opens the QQ group identified by avatarOrQQKey.
        itemViewContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Tools.QQGroup(avatarOrQQKey, LiveLessonByClassLessonActivity.this);
          }
        });
        break;
      case 3:
        itemViewAvatarTeacher.setVisibility(View.VISIBLE);
        itemViewContent.setVisibility(View.VISIBLE);
        Tools.setViewImage(itemViewAvatarTeacher, avatarOrQQKey);
        itemViewContent.setText(content);
        break;
      case 4:
        setWebView(content, itemViewContainer);
        break;
      case 5:
        itemViewContent.setVisibility(View.VISIBLE);
        itemViewContentTwo.setVisibility(View.VISIBLE);
        itemViewContent.setText(content);
        itemViewContentTwo.setText(contentTwo);
        break;
    }

    // Rows are appended, so they appear in call order; nothing here ever clears them.
    itemCount.addView(itemView);
  }

  /**
   * %02d pads to at least two digits: mm 5 and ss 7 give 距开课: 05分07秒, while mm 125 prints as 125.
   * This overwrites the same hint text that showLiveState sets.
   */
  @Override
  public void setTimer(long mm, long ss) {
    String s = String.format("%02d分%02d秒", mm, ss);
    liveHintTv.setText("距开课: " + s);
  }

  /**
   * Builds a fresh WebView for each HTML row with a white background, caching off, JavaScript on,
   * and zoom allowed but with no on-screen controls. It is added at full width, with its height
   * wrapping the content.
   */
  private void setWebView(String data, LinearLayout itemViewContainer) {
    WebView webView = new WebView(this);
    webView.setFocusableInTouchMode(true);
    webView.setFocusable(true);
    webView.setBackgroundColor(Color.parseColor("#ffffff"));

    WebSettings settings = webView.getSettings();
    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
    settings.setAppCacheEnabled(false); // 关闭webview中缓存
    settings.setSupportZoom(true);
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setSavePassword(false);
    settings.setDefaultTextEncodingName("utf-8");

    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

    itemViewContainer.addView(webView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Each lifecycle step is forwarded to the player after the superclass call, so the player
   * follows the screen's lifecycle.
   */
  @Override
  protected void onResume() {
    super.onResume();
    video.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    video.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    video.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    video.onDestroy();
    // Stopped here so the presenter's clock does not keep running after the screen is destroyed.
    liveLessonPresenter.stopClock();
  }

  @Override
  public void showToast(String toast) {
    Tools.showToast(this, toast);
  }
}
