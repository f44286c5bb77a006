package core.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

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
					int cp = Character.codePointAt(source, i);
					int len = Character.charCount(cp);
					if (isEmoji(cp)) {
						if (sb == null) {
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

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、国旗、扑克等
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
				|| (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xE0020 && cp <= 0xE007F) // 标签
				|| cp == 0xFE0F || cp == 0x200D || cp == 0x20E3;
	}
}
