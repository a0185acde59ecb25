/*
 * Checks that the web page screen survives a recreate, as on rotation. The page object is set in
 * the static vo before the activity is built, and after the recreate the screen must not be
 * finishing and its web view must have loaded the same URL.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.utils.vo.MessageVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebViewShowActivityTest extends AppTest {
	@Test
	public void thePageStaysShownAfterARotation() {
		MessageVo page = new MessageVo();
		page.url = "http://203.0.113.10:83/news/new.html";
		WebViewShowActivity.vo = page;
		ActivityController<WebViewShowActivity> screen = Robolectric.buildActivity(WebViewShowActivity.class).setup();
		screen.recreate();
		assertFalse(screen.get().isFinishing());
		assertEquals(page.url, shadowOf((WebView) screen.get().findViewById(R.id.WVContent)).getLastLoadedUrl());
	}
}
