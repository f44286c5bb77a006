package core.module;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Both animations move only along Y, measured in multiples of the view's own height, so they work
 * at any view size.
 */
public class AnimationUtil {
    /**
     * 显示动画
     */
    public static TranslateAnimation moveFromBottomToViewLocation(){
        /***
         *初始化
         * TranslateAnimation(int fromXType, float fromXValue,
         *int toXType, float toXValue, //起始点和结束点的X坐标
         *int fromYType, float fromYValue, //起始点的Y坐标
         *int toYType, float toYValue) //终点的Y坐标
         */
        // 建立一个从底部到视图原有位置的移动动画
        // 从自身移动到自身  起点x ：0  结束x : 0  起点y：1  结束y:0
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // Both directions last 500 ms, so showing and hiding take the same time.
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
    /***
     * 隐藏动画
     */
    public static TranslateAnimation moveToViewBottom(){
        // This mirrors the show animation: Y runs from 0 to 1 view height, so a 200 px tall view
        // slides 200 px down from its laid-out place.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
}
