/*
 * Handles the reminder alarm broadcast by checking a due time kept in preferences as a millisecond
 * string. When that time has passed, users whose gu_type is 3 get a health reminder notification,
 * and the stored time is cleared. When it has not passed, the receiver only logs. When nothing is
 * stored, it stores a time 30 days from now, so a later alarm finds a pending time to compare
 * against.
 */
package com.android.miaomiaojy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.miaomiaojy.MyApplication;
import com.utils.AlarmUtils;
import com.utils.GsApplication;
import com.utils.MPrefsUtils;
import com.utils.Mlog;
import com.utils.vo.UserVo;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * @Description: 闹铃广播
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Any other action reaching this receiver is ignored.
        if ("com.android.miaomiaojy_ALARM_ACTION".equals(action))
        {
            String ptime = MPrefsUtils
                    .getStringPrefs("com.android.miaomiaojy.PREFS_ALARM_TIME",
                            context);

            if (!TextUtils.isEmpty(ptime))
            {
                long ptimeL = Long.parseLong(ptime);
                {
                    Mlog.i("________当前"
                            + new Date(System.currentTimeMillis()));
                    Mlog.i("________计划" + new Date(ptimeL));

                    // A due time equal to the current time counts as due.
                    if (ptimeL <= System.currentTimeMillis())
                    {
                        try
                        {
                            MyApplication mapp = (MyApplication) GsApplication
                                    .getInstance();
                            UserVo user = mapp.getUserUtil().getUserVo();
                            // Users of any other gu_type get no notification, but the due time
                            // below is still cleared.
                            if (user.gu_type == 3)
                            {
                                AlarmUtils.showNotifcation(context,
                                        "温馨提醒：该添加孩子的健康状况了", null);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Clearing runs after the try, even if the notification step threw. The
                        // next alarm then takes the empty branch and schedules a new date 30 days
                        // out.
                        MPrefsUtils.storePrefs("com.android.miaomiaojy.PREFS_ALARM_TIME", "",
                                context);
                    }
                    else
                    {
                        Mlog.i("________未到提醒时间");
                    }
                }
            }
            else
            {
                //如果滞空，设置30天以后
                MPrefsUtils.storePrefs("com.android.miaomiaojy.PREFS_ALARM_TIME",
                        String.valueOf(System.currentTimeMillis() + 2592000000L),
                        context);
            }
        }
    }
}
