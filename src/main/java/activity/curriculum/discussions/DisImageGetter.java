/*
 * Loads each image referenced in the HTML from its URL and sizes it to a square whose side is the
 * TextView's text size, so a 42px font gives a 42×42 image that sits in line with the text. On any
 * failure it returns an empty 0×0 drawable so parsing continues. The download blocks the calling
 * thread.
 */
package activity.curriculum.discussions;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class DisImageGetter implements Html.ImageGetter{

	private TextView tv;

	public DisImageGetter(TextView tv){
		this.tv	=	tv;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable d	=	null;
		InputStream is	=	null;
		try {
			is	=	(InputStream) new URL(source).getContent();
			d	=	Drawable.createFromStream(is, "src");
			d.setBounds(0, 0, (int) tv.getTextSize(), (int) tv.getTextSize());
		} catch (Exception e) {
			d = new BitmapDrawable();
			d.setBounds(0, 0, 0, 0);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
		return d;
	}

}
