/*
 * Parses HTML with DisImageGetter inside an AsyncTask so image downloads stay off the main thread.
 * Before the call, the TextView is tagged with its HTML; a recycled view that was given other HTML
 * meanwhile has a different tag, so the stale result is dropped.
 */
package activity.curriculum.discussions;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class LoadHtml {
	
	public static void load(final TextView tv,final String data){
		try {
			tv.setTag(data);
			new AsyncTask<Void, Void, Spanned>() {
				
				protected void onPreExecute() {};
				@Override
				protected Spanned doInBackground(Void... params) {
					Spanned fromHtml = Html.fromHtml(data,new DisImageGetter(tv),null);
					return fromHtml;
				}
				
				protected void onPostExecute(Spanned result) {
					//由于textview重复出现，防止textview里的内容重复，确保放入textview的内存一致
					String tag = (String) tv.getTag();
					if(data.equals(tag) && result != null){
						tv.setText(result);
					}
				};
			}.execute();
		} catch (Exception e) {
		}
	}
}
