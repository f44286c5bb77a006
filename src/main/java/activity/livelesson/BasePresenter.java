package activity.livelesson;

/*
显示和数据的基类Presenter
 */

public interface BasePresenter {
}
