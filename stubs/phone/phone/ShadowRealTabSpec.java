package phone;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The phone's part (Robolectric): the real TabSpec runs in place of Robolectric's stand-in. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
