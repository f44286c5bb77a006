/*
 * Appends an InputFilter after the ones already set; it walks the typed or pasted text by code
 * point with Tools.isEmoji, returning null to accept the input unchanged, or an emoji-free copy
 * plus a toast.
 */
package core.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import core.module.Tools;

/**
 * 不接受表情符号的输入框：输入或粘贴的内容里的表情符号被去掉，并提示一次。
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 保留布局里设置的过滤器（如 maxLength）
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = null;
				int i = start;
				while (i < end) {
					// Reads code points, so a surrogate pair is tested and skipped as one unit.
					int cp = Character.codePointAt(source, i);
					int len = Character.charCount(cp);
					if (Tools.isEmoji(cp)) {
						if (sb == null) {
							// The builder starts at the first emoji with the text before it, so
							// input without emoji allocates nothing; e.g. a, an emoji, b becomes
							// ab.
							sb = new StringBuilder(source.subSequence(start, i));
						}
					} else if (sb != null) {
						sb.append(source, i, i + len);
					}
					i += len;
				}
				if (sb == null) {
					return null;
				}
				Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
				return sb.toString();
			}
		};
		setFilters(filters);
	}
}
