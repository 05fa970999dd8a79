/*
 * Reads the picked date, queries that day's alarms and passes both to the day list screen. Any
 * other clicked view opens the full list.
 */
package com.dallalix.ryan.mydatealarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;

import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Launcher screen: opens the alarms of the picked date, or the list of all alarms.
 */
public class MainActivity extends BaseActivity implements OnClickListener {
	DatePicker datepicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		datepicker = (DatePicker)findViewById(R.id.datepicker);
		findViewById(R.id.myschedules).setOnClickListener(this);
		findViewById(R.id.schedulelist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.myschedules:
			int year = datepicker.getYear();
			// DatePicker months start at 0, but the DAO's day query expects 1 to 12, so December
			// is read as 11 and becomes 12 here.
			int month = datepicker.getMonth() + 1;
			int day = datepicker.getDayOfMonth();
			ArrayList<String> seltime = new ArrayList<String>();
			seltime.add(year + "");
			seltime.add(month + "");
			seltime.add(day + "");
			i.putStringArrayListExtra("scheduleDate", seltime);
			// If the date fails to parse, the stack trace is printed and the intent goes out
			// without the "key" extra.
			try {
				i.putExtra("key", new ScheduleDAO(this).getSchedulesByDate(year, month, day));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			i.setClass(this, MySchedulesActivity.class);
			break;
		default:
			i.setClass(this, ScheduleListActivity.class);
			break;
		}
		startActivity(i);
	}
}
