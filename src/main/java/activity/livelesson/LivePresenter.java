/*
 * Contract for the live-lesson presenter that LiveLessonPresenter implements.
 */
package activity.livelesson;

import java.util.Map;

public interface LivePresenter extends BasePresenter {
    void loadDataFormUrl(String clazz_id, String su_id, String section_id);

    void initView(Map<String, String> msgMap);

    void showLiveState();
}
