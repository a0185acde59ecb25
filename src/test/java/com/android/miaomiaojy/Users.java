package com.android.miaomiaojy;

import android.app.Activity;
import android.widget.EditText;

import com.android.miaomiaojy.activity.MainActivity;

import phone.Phone;

/** The tests' user: logs in through the login form as a person would. */
public class Users {

	/** Starts the app, types the account and password into the login form and submits it. */
	public static Activity submitLogin(Phone phone, String account, String password) {
		Activity welcome = phone.launch();
		phone.runUntil(() -> welcome.findViewById(R.id.linearLayoutLogin).isShown(), 5000);
		((EditText) welcome.findViewById(R.id.editTextAccount)).setText(account);
		((EditText) welcome.findViewById(R.id.editTextPassword)).setText(password);
		welcome.findViewById(R.id.buttonSubmit).performClick();
		return welcome;
	}

	/** Logs in with a seeded account (password 123456) and waits for the main screen. */
	public static MainActivity login(Phone phone, String account) {
		submitLogin(phone, account, "123456");
		return phone.waitFor(MainActivity.class, 15000);
	}
}
