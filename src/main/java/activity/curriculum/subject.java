/*
 * Builds a course list page: onCreateView inflates the layout and must be called before init. init
 * then finds the DownRefreshList and fills curricum with five fixed Curriculum entries, each with
 * an id, name, price and video and speaking counts.
 */
package activity.curriculum;

import android.view.LayoutInflater;
import android.view.View;

import cn.evvivel.nce.R;

import core.adapter.CurriculumAdapter;
import core.bean.Curriculum;
import core.container.AllActivity;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;

public class subject {
	private AllActivity mact;

	public subject(AllActivity mact) {
		super();
		this.mact = mact;
	}

	// 课程内容码表
	private List<Curriculum> curricum;
	// 课程列表
	private DownRefreshList oneListId;
	private View view;
	CurriculumAdapter adapter;

	public View onCreateView() {
		view = LayoutInflater.from(mact).inflate(R.layout.curriculum_one, null);
		return view;

	}

	/**
	 * view comes from onCreateView; calling this first throws a NullPointerException.
	 */
	public void init() {
		oneListId = (DownRefreshList) view.findViewById(R.id.oneListId);
		initData();
	}

	/**
	 * The spoken count text starts with " | " so it can follow the video count on one line.
	 */
	private void initData() {
		curricum = new ArrayList<Curriculum>();
		Curriculum da = new Curriculum();
		da.setId("1");
		da.setName("新概念第1册(入门课程)");
		da.setPrice("￥190元");
		da.setVideoNumber("24个视频");
		da.setSpokenNumber(" | 24个口语练习");
		curricum.add(da);
		Curriculum data = new Curriculum();
		data.setId("2");
		data.setName("新概念第1册(基础课程)");
		data.setPrice("￥190元");
		data.setVideoNumber("24个视频");
		data.setSpokenNumber(" | 24个口语练习");
		curricum.add(data);

		Curriculum dat = new Curriculum();
		dat.setId("3");
		dat.setName("新概念第1册(中级课程)");
		dat.setPrice("￥190元");
		dat.setVideoNumber("24个视频");
		dat.setSpokenNumber(" | 24个口语练习");
		curricum.add(dat);
		Curriculum data1 = new Curriculum();
		data1.setId("4");
		data1.setName("新概念第1册(高级课程)");
		data1.setPrice("￥190元");
		data1.setVideoNumber("24个视频");
		data1.setSpokenNumber(" | 24个口语练习");
		curricum.add(data1);
		Curriculum data2 = new Curriculum();
		data2.setId("4");
		data2.setName("新概念第1册(高级课程)");
		data2.setPrice("￥190元");
		data2.setVideoNumber("24个视频");
		data2.setSpokenNumber(" | 24个口语练习");
		curricum.add(data2);
	}
}
