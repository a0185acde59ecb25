package phone;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The phone's part (Robolectric): the real TabActivity runs in place of Robolectric's stand-in. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivity {
}
