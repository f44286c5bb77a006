package core.module;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		// Null-safe emptiness test; a string of only spaces counts as non-empty.
		return str == null || str.length() == 0;
	}
}
