package activity.common;

/**
 * 咨询/反馈页的参数：isConsult 为 1 时标题为“我要咨询”，否则为“意见反馈”；welcomeStr 为欢迎语。
 * 打开 Consult 前由调用者设置
 */
public class MainConsult {
	public static int isConsult;
	public static String welcomeStr;
}
