package cn.evvivel.nce.testhost.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Empty shadow: replaces ShadowTabActivity so the real getTabHost()/onContentChanged() run. */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends ParentAwareShadowActivity {
}
