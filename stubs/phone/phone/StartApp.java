package phone;

import android.app.Activity;
import android.widget.EditText;

import com.android.miaomiaojy.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on the phone (Robolectric) against the school server stand-in:
 * MyApplication made from the manifest, the launcher activity WelcomeActivity started. It prints
 * what each screen shows and writes a screenshot to target/screen.png. With
 * -Dlogin=account:password it types them into the login form and submits it.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * -Dredirect.test.output=false [-Dlogin=teacher:123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone phone = Phone.open();
		Activity welcome = phone.launch();
		show(welcome);
		phone.runUntil(() -> welcome.findViewById(R.id.linearLayoutLogin).isShown(), 5000);
		String login = System.getProperty("login");
		if (login != null && login.contains(":")) {
			show(welcome);
			((EditText) welcome.findViewById(R.id.editTextAccount)).setText(login.substring(0, login.indexOf(':')));
			((EditText) welcome.findViewById(R.id.editTextPassword)).setText(login.substring(login.indexOf(':') + 1));
			welcome.findViewById(R.id.buttonSubmit).performClick();
			phone.runUntil(() -> phone.top() != welcome, 15000);
			phone.run(2000);
		}
		Activity shown = phone.top() != null ? phone.top() : welcome;
		show(shown);
		File png = Phone.screenshot(shown, new File("target/screen.png"));
		System.out.println("screenshot: " + png.getAbsolutePath());
		phone.close();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + Phone.texts(activity));
	}
}
