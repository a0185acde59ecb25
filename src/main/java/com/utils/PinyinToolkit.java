package com.utils;

import java.util.List;

/**
 * First letters of the pinyin of Chinese text.
 */
public class PinyinToolkit {

	/**
	 * Each Chinese character becomes the first letter of its pinyin, every other character is
	 * kept: "张三" gives "zs", "王a1" gives "wa1".
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			if (MTool.isChinese(c)) {
				List<String> py = HanziToPinyin.getPinYin(String.valueOf(c));
				if (py.size() > 0) {
					sb.append(py.get(0).charAt(0));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
