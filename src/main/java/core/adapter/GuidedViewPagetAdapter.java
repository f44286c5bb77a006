package core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 首次安装引导页: one page per image view. The dots (tips) are switched by the activity's page
 * listener; the adapter only keeps them beside the pages.
 */
public class GuidedViewPagetAdapter extends PagerAdapter {
	private ImageView[] mImageViews;

	public GuidedViewPagetAdapter(Context context, ImageView[] tips, ImageView[] mImageViews) {
		this.mImageViews = mImageViews;
	}

	@Override
	public int getCount() {
		return mImageViews.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(mImageViews[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(mImageViews[position]);
		return mImageViews[position];
	}
}
