package cn.evvivel.nce.testhost.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Empty shadow: replaces ShadowActivityGroup so the real LocalActivityManager is used. */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ParentAwareShadowActivity {
}
