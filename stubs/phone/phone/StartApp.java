package phone;

import android.app.Activity;
import android.content.Intent;

import com.android.miaomiaojy.WelcomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on the phone (Robolectric): MyApplication made from the manifest, the
 * launcher activity WelcomeActivity started; prints what the screen shows and writes a
 * screenshot to target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		show(activity);
		Phone.run(1500);
		show(activity);
		File png = Phone.screenshot(activity, new File("target/screen.png"));
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + Phone.texts(activity));
	}
}
