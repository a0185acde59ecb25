package phone;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** The phone's part (Robolectric): the real TabActivity runs in place of Robolectric's stand-in. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowParentActivity {
}
