package activity.livelesson;

/**
 * The type in addItemView is 0 title, 1 time, 2 qq, 3 teacher, 4 content or 5 wx. showLiveState
 * takes 0, 1, 2 or -1.
 */
public interface LiveLessonView extends BaseView {
    /**
     * 添加item
     *
     * @param title 标题
     * @param icon  图标
     * @param hint  开头文字
     * @param tag   标签文字
     * @param type  条目类型
     */
    void addItemView(String title, String icon, String hint, String tag, int type);

    /**
     * 设置倒计时
     *
     * @param mm 分钟
     * @param ss 秒
     */
    void setTimer(long mm, long ss);

    void showBarAndScrollView();

    void showVideo(String url);

    void showLiveState(int flat);

    void showToast(String msg);

    void showProgressBar(boolean isShow);
}
