package cn.evvivel.nce.testhost.shadows;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** ShadowActivity keeps its own parent field (null for a tab's activity): return the real mParent. */
@Implements(Activity.class)
public class ParentAwareShadowActivity extends ShadowActivity {
	@RealObject private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity p = ReflectionHelpers.getField(real, "mParent");
		return p != null ? p : super.getParent();
	}
}
