/*
 * Static helpers for keyboard control, a connectivity check, Chinese-character and mobile-number
 * checks, number formatting, phone dialing, ListView sizing and a status-bar notification. The
 * methods share no state; each works only from its Context or plain arguments. Every formatter
 * parses its String with Double.parseDouble and returns a fixed fallback for empty input, the
 * literal "null" or unparseable text instead of throwing. showNotifcation reads the MPrefsUtils
 * alert switches on every call, so a changed switch takes effect on the next notification.
 */
package com.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.model.Constants;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTool {
    /**
     * 隐藏键盘
     *
     * @param c
     * @param windowToken
     */
    public static void closeKeyboard(Context c, IBinder windowToken) {
        // Flag 0 hides the keyboard even if it was shown explicitly. The token must come from a
        // view in the window that currently has the input method.
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0); // 隐藏键盘
    }

    /**
     * 隐藏或者显示键盘
     *
     * @param context
     */
    public static void showOrHideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows a hidden keyboard and hides a shown one. The isActive check skips
        // the call when no view is active in the input method. HIDE_NOT_ALWAYS leaves a keyboard
        // that was forced open.
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断网络连接是否有效
     *
     * @param context 上下文
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, such as in airplane
        // mode, so null counts as unavailable.
        NetworkInfo networkinfo = conn.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * 判断字符串中是否含有中文
     *
     * @param str
     * @return
     */
    public static boolean isContainsChinese(String str) {
        boolean flg = false;
        try {
            if (!TextUtils.isEmpty(str)) {
                // find() means one character in U+4E00..U+9FA5 anywhere is enough. "abc中" gives
                // true and "abc" gives false. Null or empty input gives false.
                String regEx = "[\u4e00-\u9fa5]";
                Pattern pat = Pattern.compile(regEx);
                Matcher matcher = pat.matcher(str);
                if (matcher.find()) {
                    flg = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flg;
    }

    /**
     * 判断手机号码是否正确
     *
     * @param phone
     * @return
     */
    public static boolean isMobile(String phone) {

        boolean b = false;
        try {
            if (!TextUtils.isEmpty(phone)) {
                // The whole string must be 11 digits: a 1, then 3 to 9, then nine more digits.
                // "13812345678" passes. "12812345678" fails on its second digit, and spaces,
                // dashes or a +86 prefix also make it fail.
                String strPattern = "^[1][3-9][0-9]{9}$";
                Pattern p = Pattern.compile(strPattern);
                Matcher m = p.matcher(phone);
                b = m.matches();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 判断是否为中文
     *
     * @param c
     * @return
     */
    public static boolean isChinese(char c) {
        boolean is_chinese = false;
        try {
            String aa = String.valueOf(c);
            // matches() requires the single-character string to lie in U+4E00..U+9FA5, so letters,
            // digits and CJK punctuation give false.
            if (aa.matches("[\u4e00-\u9fa5]")) {// 是否是汉字
                is_chinese = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_chinese;
    }

    /**
     * 判断字符是否为字母
     *
     * @param c
     * @return
     */
    public static boolean isLetter(char c) {
        boolean letter = false;
        try {
            // Character.isLetter is true for any Unicode letter, CJK ideographs included, so '中'
            // passes here as well as 'a'. Use isChinese to tell them apart.
            letter = Character.isLetter(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return letter;
    }

    /**
     * Reads versionName from this package's PackageInfo. The NameNotFoundException from
     * getPackageInfo goes to the caller through the throws clause.
     */
    public static String getVersionName(Context context) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0表示不获取额外信息
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    /**
     * 双精度格式保留两位小数点，小于1前面加上0
     *
     * @param str
     * @return
     */
    public static String doubleFormat(String str) {
        // The fallback covers null, empty and unparseable input. For "abc", parseDouble throws,
        // the exception is printed and "0.00" is returned.
        String new_double_str = "0.00";
        if (!TextUtils.isEmpty(str)) {
            try {
                if ("null".equals(str)) {
                    return "0.00";
                }
                // parseDouble accepts surrounding whitespace and exponent forms, so "1e3" gives
                // "1,000.00". Ties round half-even: 0.125 gives "0.12".
                double dblNum = Double.parseDouble(str);
                // The pattern keeps one leading digit: 0.5 gives "0.50" and 1234.5 gives
                // "1,234.50".
                DecimalFormat df = new DecimalFormat("#,##0.00");
                // Zero is handled on its own.
                if (dblNum == 0) {
                    new_double_str = "0.00";
                } else if (dblNum < 1 && dblNum > 0) {
                    new_double_str = df.format(dblNum);
                } else {
                    // Negative values land here as well: -1234.5 gives "-1,234.50".
                    new_double_str = df.format(dblNum);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new_double_str;
    }

    /**
     * 双精度格式保留一位小数点，小于1前面加上0
     *
     * @param str
     * @return
     */
    public static String doubleFormat1(String str) {
        // Unlike doubleFormat, empty or unparseable input returns "" here, and only the literal
        // "null" gives "0.0".
        String new_double_str = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                if ("null".equals(str)) {
                    return "0.0";
                }
                double dblNum = Double.parseDouble(str);
                // 0.7 formats as "0.7". 1234.56 gives "1,234.6".
                DecimalFormat df = new DecimalFormat("#,##0.0");
                // Ties round half-even, so 0.25 gives "0.2" and 0.75 gives "0.8".
                if (dblNum == 0) {
                    new_double_str = "0.0";
                } else if (dblNum < 1 && dblNum > 0) {
                    new_double_str = df.format(dblNum);
                } else {
                    new_double_str = df.format(dblNum);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new_double_str;
    }

    /**
     * 双精度格式不保留小数点，带千位分隔符
     *
     * @param str
     * @return
     */
    public static String doubleFormat2(String str) {
        // With no fraction digits, values round half-even to whole numbers: 1234567.8 gives
        // "1,234,568" and 2.5 gives "2".
        String new_double_str = "0";
        if (!TextUtils.isEmpty(str)) {
            try {
                if ("null".equals(str)) {
                    return "0";
                }
                double dblNum = Double.parseDouble(str);
                DecimalFormat df = new DecimalFormat("#,###");
                if (dblNum == 0) {
                    new_double_str = "0";
                } else {
                    new_double_str = df.format(dblNum);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new_double_str;
    }

    /**
     * 双精度格式不保留小数点，不带千位分隔符
     *
     * @param str
     * @return
     */
    public static String doubleFormatNoDot(String str) {
        String new_double_str = "0";
        if (!TextUtils.isEmpty(str)) {
            try {
                if ("null".equals(str)) {
                    return "0";
                }
                double dblNum = Double.parseDouble(str);
                // This rounds the same way as doubleFormat2 but without grouping, so 1234567.8
                // gives "1234568".
                DecimalFormat df = new DecimalFormat("####");
                if (dblNum == 0) {
                    new_double_str = "0";
                } else {
                    new_double_str = df.format(dblNum);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new_double_str;
    }

    /**
     * 双精度格式保留两位小数点，小于1前面不加0
     *
     * @param str
     * @return
     */
    public static String doubleFormat2Dot(String str) {
        String new_double_str = "0.00";
        if (!TextUtils.isEmpty(str)) {
            try {
                if ("null".equals(str)) {
                    return "0.00";
                }
                double dblNum = Double.parseDouble(str);
                // "#.00" requires no integer digit, so 0.5 gives ".50" and -0.5 gives "-.50",
                // while 3.456 gives "3.46".
                DecimalFormat df = new DecimalFormat("#.00");
                if (dblNum == 0) {
                    new_double_str = "0.00";
                } else {
                    new_double_str = df.format(dblNum);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new_double_str;
    }

    /**
     * 拨打电话
     *
     * @param context
     * @param phoneNumberStr
     */
    public static void callPhoneNumber(Context context, String phoneNumberStr) {
        try {
            // ACTION_CALL dials immediately without showing the dialer and needs the CALL_PHONE
            // permission. A SecurityException or a missing activity is caught and printed rather
            // than thrown to the caller.
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
                    + phoneNumberStr));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ListView的高度与Item一致
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter, the layout params are left as they are.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is inflated fresh with a null convertView and measured with spec 0 (MeasureSpec
        // UNSPECIFIED), so it reports its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers, and Math.max keeps an empty adapter at zero dividers. For
        // example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304px.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * @Description: 显示提醒通知
     */
    public static void showNotifcation(Context context, String strValue, Class<?> cls) {
        // The method returns without notifying when the receive switch is off. This switch, like
        // the vibrate and sound switches below, defaults to true when it was never set.
        if (!MPrefsUtils.getBooleanPrefs(Constants.PREFS_MESSAGE_ALERT_IS_RECEIVE, context, true)) return;
        try {
            // 创建通知对象
           NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification fields are filled in one by one, and then the title, the text and
            // the tap intent are attached.
            Notification notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = "";
            // defaults is a bit mask. Lights are always added; vibration and sound are added only
            // when their switches are true.
            notification.defaults |= Notification.DEFAULT_LIGHTS;//灯光
            if (MPrefsUtils.getBooleanPrefs(Constants.PREFS_MESSAGE_ALERT_VIBRATE, context, true))
                notification.defaults |= Notification.DEFAULT_VIBRATE;//震动
            if (MPrefsUtils.getBooleanPrefs(Constants.PREFS_MESSAGE_ALERT_VOICE, context, true))
                notification.defaults |= Notification.DEFAULT_SOUND;//声音


            // FLAG_SHOW_LIGHTS 显示灯光
            // FLAG_ONGOING_EVENT 表示事件正在进行中
            // FLAG_AUTO_CANCEL 点击之后让该通知自动消失

            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT
                    | Notification.FLAG_AUTO_CANCEL;
            Intent notificationIntent = new Intent(context, cls); // 点击通知后打开的界面
            //FLAG_ACTIVITY_NEW_TASK 在一个新的task中打开
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //FLAG_ACTIVITY_CLEAR_TOP 若目标Activity已在栈中，则关闭其上的所有Activity
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A distinct action for each call makes each Intent differ under Intent.filterEquals.
            // Without it, getActivity with request code 0 and flags 0 would return an earlier
            // PendingIntent carrying its old extras.
            notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));
            try {
                // Only the first two characters of the message are passed on. The length check
                // keeps substring from throwing, so a one-character message adds no extra.
                if (!TextUtils.isEmpty(strValue) && strValue.length() >= 2) {
                    notificationIntent.putExtra("intent_alarm_key",
                            strValue.substring(0, 2));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);
            // 设置通知消息
            notification.contentIntent = pendingIntent;
            // The full message becomes the notification text.
            notification.extras.putCharSequence(Notification.EXTRA_TITLE, "温馨提示");
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, strValue);
            // Every call uses id 0, so a new alert replaces the previous one in the status bar.
            nm.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
