/*
 * Registers and cancels one wake-up alarm per schedule id, each delivering a broadcast to
 * RepeatingAlarm that carries the id under "scheid". The id is the PendingIntent request code, so
 * alarms of different schedules stay separate, while adding again for the same id replaces the
 * earlier one through FLAG_CANCEL_CURRENT.
 */
package com.dallalix.ryan.mydatealarm.alarmtool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmTools {
    /*设置一个定时提醒*/
    public static void addAlarm(Context context, int alarmid, Date alarmtime) {
        Log.i("addAlarm", "执行addAlarm");
        Intent intent = new Intent(context, RepeatingAlarm.class);//RepeatingAlarm是一个广播接收器
        intent.setAction("com.example.alarm.bbb");
        intent.putExtra("scheid", alarmid);
        Log.i("获取日程id", alarmid + "");

        // cancelAlarm must build an intent with the same receiver class, action and request code
        // to match this one; extras are not compared.
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmid,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(alarmtime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.i("addAlarm", sdf.format(alarmtime));

        Log.i("addAlarm", "当前系统时间：" + System.currentTimeMillis());

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //精准闹钟启用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), sender);
            //这句话以后，RepeatingAlarm这个监听器就会收到intent
        }
    }

    /**
     * 删除一个定时提醒
     */
    public static void cancelAlarm(Context context, int alarmid) {
        Intent intent_cancel = new Intent(context, RepeatingAlarm.class);
        intent_cancel.setAction("com.example.alarm.bbb");
        PendingIntent pendingIntent_cancel = PendingIntent.getBroadcast(context, alarmid, intent_cancel,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm_cancel = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm_cancel.cancel(pendingIntent_cancel);
    }
}
