/*
 * Binds a list of discussion comments, each a map of string fields, to list rows that show the
 * avatar, name, HTML content, time, like state, like count and a nested list of replies parsed
 * from the item's "reply" JSON. Tapping a row's comment area posts a like for that comment through
 * setClickPraise. On success the callback updates the shared data map and, if the row still shows
 * that item, animates the icon and shows the new count. Tapping the reply area hands the item and
 * its parsed replies to the activity's innerShowKeyboard with mode 2. The isSending flag lets only
 * one like request run at a time.
 */
package activity.curriculum.adapter;

import activity.curriculum.DiscussionsDetailsActivity;
import activity.curriculum.discussions.LoadHtml;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscussionsDetailsAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private DiscussionsDetailsActivity mActivity;
	private final String clazz_id;

	/**
	 * Returns an empty drawable with zero bounds for every image source, so Html.fromHtml in
	 * getView lays out the text without fetching any image.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = new BitmapDrawable();
			drawable.setBounds(0, 0, 0, 0);
			return drawable;
		}
	};

	public DiscussionsDetailsAdapter(List<Map<String, String>> disList,
			DiscussionsDetailsActivity infoActivity, String clazz_id) {
		data = disList;
		mActivity = infoActivity;
		this.clazz_id = clazz_id;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh row inflates the layout and caches its views in a ViewHolder stored as the tag;
		// a recycled row reads the holder back from the tag instead of searching the views again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity,
					R.layout.activity_discussions_details_lv_item, null);
			holder.dis_detail_innner_item_lv = (ScrollViewListview) convertView
					.findViewById(R.id.dis_detail_innner_item_lv);
            holder.dis_detail_Praise_item_ll = (LinearLayout) convertView
                    .findViewById(R.id.dis_detail_Praise_item_ll);
			holder.dis_detail_head_item_iv = (RoundedImageView) convertView
					.findViewById(R.id.dis_detail_head_item_iv);
			holder.dis_detail_study_name_item_tv = (TextView) convertView
					.findViewById(R.id.dis_detail_study_name_item_tv); 
			holder.dis_detail_comment = (TextView) convertView
					.findViewById(R.id.dis_detail_comment);
			holder.dis_detail_time_tv = (TextView) convertView
					.findViewById(R.id.dis_detail_time_tv);
			holder.dis_detail_comment_item_ll = (RelativeLayout) convertView
					.findViewById(R.id.dis_detail_comment_item_ll);
			holder.dis_detail_comment_item_iv = (ImageView) convertView
					.findViewById(R.id.dis_detail_comment_item_iv);
			// The view with id comment_item_tv is held as dis_detail_rcount_item_tv and shows the
			// like count ("pcount"), while dis_detail_pcount_item_tv shows the reply count.
			holder.dis_detail_rcount_item_tv = (TextView) convertView
					.findViewById(R.id.dis_detail_comment_item_tv);
			holder.dis_detail_Praise_item_iv = (ImageView) convertView
					.findViewById(R.id.dis_detail_Praise_item_iv);
			holder.dis_detail_pcount_item_tv = (TextView) convertView
					.findViewById(R.id.dis_detail_praise_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (DiscussionsDetailsAdapter.ViewHolder) convertView
					.getTag();
		}
		final Map<String, String> item = data.get(position);
		final ViewHolder holder1 = holder;
		// The listener is replaced on every bind so a recycled row likes the comment at its
		// current position; the empty pcount argument is not read by setClickPraise.
		holder.dis_detail_comment_item_ll
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setClickPraise(holder1.dis_detail_comment_item_iv,
								item.get("comment_id"),
								holder1.dis_detail_rcount_item_tv, "", position);
					}
				});
		Tools.setViewImage(holder.dis_detail_head_item_iv, item.get("avatar")); // 头像
		holder.dis_detail_study_name_item_tv.setText(item.get("username")); // 用户名
		// The content is first set with images suppressed by imgGetter; LoadHtml.load then
		// receives the same view and content.
		holder.dis_detail_comment.setText(Html.fromHtml(item.get("content"),
				imgGetter, null));
		LoadHtml.load(holder.dis_detail_comment, item.get("content")); // 内容
		holder.dis_detail_time_tv.setText(item.get("created")); // 时间
		holder.dis_detail_rcount_item_tv.setText(item.get("pcount")); // 赞数
		// Tagging the count view with the item map lets the like callback check by identity
		// whether this row still shows the same item after recycling.
		holder.dis_detail_rcount_item_tv.setTag(item);
		// A trimmed "praised" value of "1" (so " 1" also counts) picks the pressed icon; any other
		// value picks the normal icon.
		holder.dis_detail_comment_item_iv
				.setBackgroundResource("1".equals(item.get("praised").trim()) ? R.drawable.readdetail_item_praise_dowm
						: R.drawable.readdetail_item_praise_nm);
		// Overwritten below when the reply JSON has entries, for example "rcount" "5" with three
		// parsed replies shows 3.
		holder.dis_detail_pcount_item_tv.setText(item.get("rcount")); // 回复数
		// 内嵌listview数据
		String reply = item.get("reply");
		final ArrayList<Map<String, String>> listMapByJson = StringManager
				.getListMapByJson(reply);
        holder.dis_detail_Praise_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.innerShowKeyboard(2, item, listMapByJson);
            }
        });
		// The nested list is hidden when there are no replies, so a recycled row does not keep
		// showing the previous item's replies.
		if (listMapByJson.size() > 0) {
			holder.dis_detail_innner_item_lv.setVisibility(View.VISIBLE);
			holder.dis_detail_pcount_item_tv.setText("" + listMapByJson.size()); // 回复数
			DiscussionsDetailsListViewInnerAdapter discussionsDetailsListViewInnerAdapter = new DiscussionsDetailsListViewInnerAdapter(
					listMapByJson, mActivity);
			holder.dis_detail_innner_item_lv
					.setAdapter(discussionsDetailsListViewInnerAdapter);
		} else {
			holder.dis_detail_innner_item_lv.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView dis_detail_study_name_item_tv;
		public RoundedImageView dis_detail_head_item_iv;
		public RelativeLayout dis_detail_comment_item_ll;
		public ImageView dis_detail_comment_item_iv;
		public TextView dis_detail_rcount_item_tv;
		public ImageView dis_detail_Praise_item_iv;
		public TextView dis_detail_pcount_item_tv;
		public TextView dis_detail_time_tv;
		public TextView dis_detail_comment;
		public ScrollViewListview dis_detail_innner_item_lv;
        public  LinearLayout dis_detail_Praise_item_ll;
	}

	// 赞对象
	private boolean isSending = false;

	/**
	 * If a like request is already running the tap is ignored; otherwise the flag is set here and
	 * cleared at the end of the callback.
	 */
	private void setClickPraise(final ImageView iv, String id,
			final TextView tv, final String pcount, final int position) {
		if (!isSending) {
			isSending = true;
		} else {
			return;
		}

		String urlString = "https://api.school.example/nce4clazz/praise";
		// The body carries the logged-in user's auth code, the clazz_id given to the constructor
		// and the comment id.
		String param = "auth=" + LoginManager.userInfo.get("auth_code")
				+ "&clazz_id=" + clazz_id + "&id=" + id;
		ReqInternet.doPost(urlString, param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 means a response arrived; otherwise returnObj's text is shown as
				// a toast.
				if (flag > 1) {
					Map<String, String> map = StringManager.getListMapByJson(
							returnObj).get(0);
					// Only code 200 in the first JSON object counts as an accepted like; any other
					// code shows the server's "msg".
					if (200 == Integer.parseInt(map
							.get("code"))) {
						// The data map is changed as well as the views, so the liked state and new
						// count survive later rebinds of this position.
						Map<String, String> item = data.get(position);
						item.put("praised", "1");
						// The new count is the stored count plus one; for example, "12" becomes
						// 13.
						int mRcount = Integer.parseInt(item.get("pcount")
								.trim()) + 1;
						item.put("pcount", mRcount + "");
						// Views are updated only if the count view's tag is still the same map
						// object; a row recycled for another item keeps its own display.
						if (tv.getTag() == item) {
							Animation loadAnimation = AnimationUtils.loadAnimation(
									mActivity, R.anim.praise_anim);
							iv.startAnimation(loadAnimation);
							iv.setBackgroundResource(R.drawable.readdetail_item_praise_dowm);
							tv.setText(mRcount + "");
						}
					} else {
						Tools.showToast(mActivity, map.get("msg"));
					}
				} else {
					Tools.showToast(mActivity, returnObj.toString());
				}
				isSending = false;
			}
		});
	}

	// htmltext 设置图片
	private void setHtmlText(final String html, final TextView tv, final int p) {
		// Tags the view with position p, builds the spanned text in the background with images
		// downloaded from their URLs, and sets it only if the tag still equals p when the task
		// finishes, so a recycled view is not given text for a different row.
		tv.setTag(p);
		new AsyncTask<Void, Void, CharSequence>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected CharSequence doInBackground(Void... params) {
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						// Returns null when the URL is malformed or reading the stream fails,
						// after printing the stack trace.
						Drawable drawable = null;
						try {
							URL url = new URL(source);
							drawable = Drawable.createFromStream(
									url.openStream(), null);
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return drawable;
					}
				};
				CharSequence result = Html.fromHtml(html, imageGetter, null);
				return result;
			}

			@Override
			protected void onPostExecute(CharSequence result) {
				// Compares against the tag set before the task started; a view rebound to another
				// position in the meantime is left alone.
				int tag = (Integer) tv.getTag();
				if (p == tag) {
					tv.setText(result);
				}
			}
		}.execute();
	}
}
