package activity.livelesson;

/*
显示和绑定的基类View
 */

public interface BaseView {
}
