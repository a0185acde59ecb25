package phone;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The phone's part (Robolectric): the real TabHost runs in place of Robolectric's stand-in. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
