/*
 * Keeps an app-wide static list of ChufangVO objects, created empty each time the application
 * process starts.
 */
package com.dallalix.ryan.mydatealarm;

import android.app.Application;

import com.dallalix.ryan.mydatealarm.vo.ChufangVO;

import java.util.ArrayList;

public class MyApplication extends Application {
	public static ArrayList<ChufangVO> data;
	@Override
	public void onCreate() {
		super.onCreate();
		data = new ArrayList<ChufangVO>();
	}
}
