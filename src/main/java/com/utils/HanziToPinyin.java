package com.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Chinese characters to pinyin with the platform ICU transliterator (Android API 29+), so no
 * tables are shipped. Polyphones get ICU's default reading.
 */
public class HanziToPinyin {

	private static Transliterator transliterator;

	/**
	 * Pinyin of the whole text without tone marks or spaces, as the only list entry: "张三"
	 * gives ["zhangsan"], "Tom" gives ["Tom"]. Null, empty or blank text gives an empty list.
	 */
	public static synchronized List<String> getPinYin(String input) {
		List<String> result = new ArrayList<String>();
		if (input == null || input.trim().length() == 0) {
			return result;
		}
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		String pinyin = transliterator.transliterate(input).replaceAll("\\s+", "");
		if (pinyin.length() > 0) {
			result.add(pinyin);
		}
		return result;
	}
}
