package cn.evvivel.nce.testhost.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Empty shadow: replaces ShadowTabHost.ShadowTabSpec so the real TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
