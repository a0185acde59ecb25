package phone;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** The phone's part (Robolectric): the real ActivityGroup runs its LocalActivityManager. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowParentActivity {
}
