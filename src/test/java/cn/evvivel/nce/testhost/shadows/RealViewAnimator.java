package cn.evvivel.nce.testhost.shadows;

import android.widget.ViewAnimator;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadow: replaces Robolectric's ShadowViewAnimator, whose displayed child does not wrap round as the real
 * one does (a first child added at index 0 was left hidden), so the real ViewAnimator and ViewFlipper code runs.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
