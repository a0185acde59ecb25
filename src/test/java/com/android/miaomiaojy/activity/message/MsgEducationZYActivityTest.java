/*
 * Tests the education resources screen, which the student opens from the message list row of type
 * 3. Its web page loads, a video chosen through the page's script bridge opens the in-app player,
 * and an empty address is refused with a toast. clickOnAndroid reaches the bridge object the page
 * registered as "demo" and calls it by reflection, as the page's script would.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.mmjy.vplayer.VideoViewPlayerActivity;
import com.utils.vo.MessageAllVo;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

/** Education resources (the message list's category 3): a web page whose videos play in the app. */
public class MsgEducationZYActivityTest extends AppTest {
	private static final String VIDEO = "http://203.0.113.20/resources/jy/video/math1.mp4";
	/** Logs in and taps the category's row; the resources page. */
	private WebView openResources() {
		MainActivity main = Users.login(phone, "student");
		ListView messages = (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
		int position = 0;
		// The search starts at 0 and has no bound, so if there is no row of type 3 it fails by
		// reading past the adapter's end.
		while (((MessageAllVo) messages.getAdapter().getItem(position)).type != 3) {
			position++;
		}
		messages.performItemClick(messages.getChildAt(position), position, position);
		return (WebView) phone.waitFor(MsgEducationZYActivity.class, 5000).findViewById(R.id.myview);
	}

	/** Calls the page's bridge as the page's script does: demo.clickOnAndroid(title, url, name). */
	private void clickOnAndroid(WebView web, String url) throws Exception {
		// The shadow WebView keeps the object registered with addJavascriptInterface under the
		// name "demo".
		Object demo = shadowOf(web).getJavascriptInterface("demo");
		Method click = demo.getClass().getMethod("clickOnAndroid", String.class, String.class, String.class);
		// setAccessible lets the reflective call succeed even when the bridge's class is not
		// public.
		click.setAccessible(true);
		click.invoke(demo, "数学第一课", url, "math1");
		// The step lets the activity started by the bridge be created before the test waits for
		// it.
		phone.step();
	}

	@Test
	public void aVideoThePageOpensPlaysInThePlayer() throws Exception {
		WebView web = openResources();
		assertEquals("http://203.0.113.20/resources/jy/", shadowOf(web).getLastLoadedUrl());
		assertTrue(Phone.texts(phone.top()).contains("教育资源"));
		clickOnAndroid(web, VIDEO);
		VideoViewPlayerActivity player = phone.waitFor(VideoViewPlayerActivity.class, 5000);
		VideoView video = (VideoView) player.findViewById(R.id.vv);
		assertEquals(VIDEO, shadowOf(video).getVideoURIString());
		// Sets a duration and fires onPrepared as a real player would after loading, after which
		// the player must be playing.
		shadowOf(video).setDuration(60000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
	}

	@Test
	public void anEmptyAddressIsRefused() throws Exception {
		WebView web = openResources();
		clickOnAndroid(web, "");
		assertEquals("无效的地址", ShadowToast.getTextOfLatestToast());
		// The resources screen stays on top, so no player was started.
		assertTrue(phone.top() instanceof MsgEducationZYActivity);
	}
}
