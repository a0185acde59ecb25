package com.android.miaomiaojy.activity;

import android.app.TabActivity;

/** The main screen, opened after login. */
public class MainActivity extends TabActivity {
	public static int screenWidth;
}
