/*
 * Handles a fired schedule alarm: it queues the same schedule to fire again an hour later and
 * opens AlarmingActivity with the schedule id.
 */
package com.dallalix.ryan.mydatealarm.alarmtool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallalix.ryan.mydatealarm.AlarmingActivity;

import java.util.Calendar;

public class RepeatingAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("RepeatingAlarm","进入onReceive");
        // Defaults to -1 when the extra is absent, and that value is passed on unchanged.
        int scheid = intent.getIntExtra("scheid",-1);
        Log.i("RepeatingAlarm","进入onReceive, scheid:"+scheid);
        // 60分钟后再次提醒
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE,60);
        AlarmTools.addAlarm(context,scheid,c.getTime());
        Intent launchIntent = new Intent();
        // Needed because the activity is started from a receiver's context, not from an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setClass(context, AlarmingActivity.class);
        launchIntent.putExtra("scheid",scheid);
        context.startActivity(launchIntent);
    }
}
