/*
 * Holds a user's profile and a sort key, pingyin, which setUserName derives from the name.
 * compareTo orders users by that key, so a list sorts correctly only after every user's name has
 * gone through setUserName.
 */
package com.utils.vo;

import android.text.TextUtils;

import com.utils.HanziToPinyin;
import com.utils.PinyinToolkit;

import java.util.List;

public class UserVo extends DataItem implements Comparable<UserVo> {
	public int userId;
	private String userName;
	public String loginName;
	public int classId;
	public int gu_type;
	public String userTel;
	public int gu_gender;
	public int gu_blood_type;
	public String gu_avatar;
	/** 1 when others may find this user by search, else 0 */
	public int gu_can_search;
	public String message;
	public int nfh_type = 0;
	public static final String tag = UserVo.class.getSimpleName();
	
	public String pingyin;

	public UserVo() {
	}

	/**
	 * Assigns userName directly, bypassing setUserName, so pingyin stays null.
	 */
	public UserVo(int userId, String userName, String loginName) {
		this.userId = userId;
		this.userName = userName;
		this.loginName = loginName;
	}

	/**
	 * Orders by pingyin, so both users need that key set through setUserName first.
	 */
	public int compareTo(UserVo another) {
		return pingyin.compareTo(another.pingyin);
	}

	public void setUserName(String userName) {
		this.userName = userName;

		// The first spelling from HanziToPinyin wins, in upper case. Only when it gives none does
		// cn2FirstSpell run, and only that path falls back to "#". If cn2FirstSpell throws, an
		// earlier pingyin is kept unless it is empty.
		List<String> pytemp = HanziToPinyin.getPinYin(userName);
		if (pytemp != null && pytemp.size() > 0) {
			pingyin = pytemp.get(0).toUpperCase();
		} else {
			try {
				pingyin = PinyinToolkit.cn2FirstSpell(userName).toUpperCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(pingyin)) {
				pingyin = "#";
			}
		}
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Maps gu_type 1, 2 and 3 to the teacher, student and parent labels; any other value gives the
	 * anonymous label.
	 */
	public String getTypeName() {
		if (gu_type == 1) {
			return "老师";
		} else if (gu_type == 2) {
			return "学生";
		} else if (gu_type == 3) {
			return "家长";
		} else {
			return "匿名";
		}
	}

	@Override
	public String toString() {
		// Gender and blood type are printed as their raw numbers, one labelled line each.
		StringBuffer sb = new StringBuffer();
		sb.append("登录名：").append(loginName).append("\n");
		sb.append("用户：").append(userName).append("\n");
		sb.append("电话：").append(userTel).append("\n");
		sb.append("性别：").append(gu_gender).append("\n");
		sb.append("血型：").append(gu_blood_type).append("\n");
		return sb.toString();
	}
}
