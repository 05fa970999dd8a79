/*
 * Collects one alarm for the day passed in the "scheduleDate" string list: a time, a system alarm
 * ringtone, a voice recording and a note. It then stores the alarm and schedules it. initView
 * reads the day, sets the time to now, points the RecordButton at a new .amr file and wires the
 * clicks. The time picker fills hour and minute, onActivityResult fills sysring from the ringtone
 * picker, and the record listener fills myaudiopath. Save needs both sysring and myaudiopath
 * before it builds a WannianliVO, stores it through ScheduleDAO and registers it with AlarmTools.
 */
package com.dallalix.ryan.mydatealarm;

import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallalix.ryan.mydatealarm.alarmtool.AlarmTools;
import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.view.RecordButton;
import com.dallalix.ryan.mydatealarm.view.RecordButton.OnFinishedRecordListener;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddScheduleActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Content URI string of the picked alarm ringtone; it stays null until a non-null pick comes
	 * back, and save will not proceed while it is null or empty.
	 */
	String sysring;
	/**
	 * Path reported by the RecordButton when a recording finishes; save will not proceed without
	 * it.
	 */
	String myaudiopath;
	/**
	 * Day parts kept as the strings from the intent and joined as they are into both the labels
	 * and the saved timestamp.
	 */
	String year;
	String month;
	String day;
	
	TextView selaudio;
	TextView schedultime;
	TextView newtitle;
	TextView cancel;
	EditText schedulinfo;
	RecordButton mRecordButton = null;
	
	Button save;
	
	/**
	 * Alarm hour (0-23) and minute, defaulting to the current time and replaced by each
	 * time-picker choice.
	 */
	int hour;
	int minute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addschedules);
		initView();
		
	}
	private void initView() {
		newtitle = (TextView)findViewById(R.id.newtitle);
		schedultime = (TextView)findViewById(R.id.schedultime);
		
		// The extra must hold year, month and day in that order; they are shown unpadded, so a
		// month of 3 displays as 3, not 03.
		ArrayList<String> seltime = this.getIntent().getStringArrayListExtra("scheduleDate");
		year = seltime.get(0);
		month = seltime.get(1);
		day = seltime.get(2);
		newtitle.setText(year + "年" + month + "月" + day + "日");
		
		hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		minute = Calendar.getInstance().get(Calendar.MINUTE);
		
		Calendar c = Calendar.getInstance();
        c.setTime(new Date());  
        // Minutes are not padded here, so 9:05 shows as 9:5.
        schedultime.setText("闹铃时间：" + year + "-" + month + "-" + day + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));  
		
		cancel = (TextView)findViewById(R.id.cancel);
		selaudio = (TextView)findViewById(R.id.selaudio);
		schedulinfo = (EditText)findViewById(R.id.schedulinfo);
		save = (Button)findViewById(R.id.save);
		mRecordButton = (RecordButton)findViewById(R.id.record_button);
		//初始化录音器
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The millisecond clock names the recording, giving each visit to this screen its own file
		// such as mywannianli/<millis>.amr.
		long name = System.currentTimeMillis();
		File par = new File(path + "/mywannianli");
		// The folder is created first so the recorder has a directory to write the file into.
		if(!par.exists()){
			par.mkdirs();
		}
		
		path = path + "/mywannianli/" + name + ".amr";
		
		mRecordButton.setSavePath(path);
		mRecordButton.setOnFinishedRecordListener(new OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				Log.i("RECORD!!!", "finished!!!!!!!!!! save to " + audioPath);
				myaudiopath = audioPath;
			}
		});
		
		cancel.setOnClickListener(this);
		selaudio.setOnClickListener(this);
		save.setOnClickListener(this);
		schedultime.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancel:
				finish();
				break;
			case R.id.schedultime:
				// Opens in 24-hour mode at the stored hour and minute, so reopening starts from
				// the last choice.
				new TimePickerDialog(this, new OnTimeSetListener() {   
			        @Override  
			        public void onTimeSet(TimePicker view, int hourOfDay, int min) {
			        	hour = hourOfDay;
			        	minute = min;
			        	schedultime.setText("闹铃时间：" + year + "-" + month + "-" + day + " " + hour + ":" + minute);
			        }  
			    }, hour, minute, true).show();
				break;
			case R.id.selaudio:
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				//指定显示的闹铃类型（如：来电铃声、闹铃）
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
				//标题
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹铃铃声");
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
				break;
			case R.id.save:
				// The ringtone is checked first, so when both are missing only the ringtone prompt
				// shows.
				if(sysring == null || sysring.equals("")){
					toast("请选择铃声");
				} else if(myaudiopath == null || myaudiopath.equals("")){
					toast("请录制声音");
				} else {
					WannianliVO wn = new WannianliVO();
					String content = schedulinfo.getText().toString();
					wn.setSystemring(sysring);
					wn.setMyaudio(myaudiopath);
					wn.setScheduleContent(content);
					
					// SimpleDateFormat parses leniently by default, so unpadded parts such as
					// month 3 or minute 7 parse the same as 03 and 07.
					SimpleDateFormat sdf =  new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );	
					try {
						wn.setScheduleDate(sdf.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00"));
						Log.i("add schedule time", year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00");
						ScheduleDAO dao = new ScheduleDAO(this);
						// The alarm is registered after saveWanli returns, using the schedule ID
						// read from the same object.
						dao.saveWanli(wn);
						AlarmTools.addAlarm(this, wn.getScheduleID(), wn.getScheduleDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					finish();
				}
				break;
				
			default:
				break;
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed result from the ringtone request (code 1) is handled; cancelling keeps
        // the earlier choice.
        if (resultCode == RESULT_OK && requestCode == 1) {

            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            //选择静音时 pickedUri 为空
            if (pickedUri != null) {
            	Log.i("huo qu lingsheng:", pickedUri.getPath());
            	// The full URI string is kept for playback, while the label shows only its path
            	// part.
            	sysring = pickedUri.toString();
            	selaudio.setText(pickedUri.getPath());
            }
        }
    }
	
}
