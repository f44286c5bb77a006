/*
 * Displays course reviews with TopicCommentAdapter's row unchanged; the raw List cast only lets
 * the typed ArrayList reach the parent constructor.
 */
package activity.curriculum.adapter;

import android.content.Context;

import core.adapter.TopicCommentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程评价：与话题评论同样的行（头像 avatar、用户名 username、时间 created、内容 content）
 */
public class LessonDetailAssessAdapter extends TopicCommentAdapter {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LessonDetailAssessAdapter(ArrayList<Map<String, String>> list, Context context) {
		super((List) list, context);
	}
}
