/*
 * Binds question rows through SimpleAdapter's from/to mapping and makes each row open
 * ProblemDetailsActivity for its question, passing the class id given at construction along with
 * that row's qid.
 */
package activity.curriculum.adapter;

import activity.curriculum.ProblemDetailsActivity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import core.container.AllActivity;

import java.util.List;
import java.util.Map;

/**
 * 答疑列表：按 from/to 绑定提问人、内容、时间，点击一条问题进入问题详情（qid）
 */
public class AnswerQuestionsItemAdapter extends SimpleAdapter {

	private AllActivity act;
	private List<Map<String, String>> data;
	private String clazz_id;

	public AnswerQuestionsItemAdapter(AllActivity act, List<Map<String, String>> data,
			int resource, String[] from, int[] to, String clazz_id) {
		super(act, data, resource, from, to);
		this.act = act;
		this.data = data;
		this.clazz_id = clazz_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// data is the list handed to super, so position selects the map just bound; a new listener
		// is set on every bind, so a recycled row view opens the question it now shows.
		final Map<String, String> map = data.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, ProblemDetailsActivity.class);
				intent.putExtra("qid", map.get("qid"));
				intent.putExtra("clazz_id", clazz_id);
				act.startActivity(intent);
			}
		});
		return view;
	}
}
