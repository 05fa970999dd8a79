/*
 * Registers every stored schedule again with AlarmTools when a broadcast arrives, since alarms
 * held by AlarmManager do not survive a device reboot.
 */
package com.dallalix.ryan.mydatealarm.alarmtool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import java.util.ArrayList;

public class SystemrebootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SystemrebootReceiver","进入onReceive");

        ScheduleDAO dao = new ScheduleDAO(context);
        ArrayList<WannianliVO> list = dao.getAllSchedule();
        for (WannianliVO wl:list) {
            // A schedule whose date has already passed is delivered by AlarmManager right away.
            AlarmTools.addAlarm(context,wl.getScheduleID(),wl.getScheduleDate());
        }
    }

}
