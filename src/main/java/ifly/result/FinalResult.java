/*
 * Holds a total score and return code; toString prints only the score.
 */
package ifly.result;

import activity.videoplayer.entity.Result;

public class FinalResult extends Result {
	public float total_score;// 总分
	public int ret;

	@Override
	public String toString() {
		return total_score + "";
	}
}
