/*
 * Rings for one stored schedule, found by the "scheid" int extra, by loading its WannianliVO
 * through ScheduleDAO and playing it. The system ringtone and the recorded voice play one after
 * the other, because the completion listener flips pathoruri and calls start again. All stopping
 * goes through handler. Message 100, from the cancel button or the timeout, stops the player and
 * closes. Message 200, from the delete button, first deletes the schedule and cancels its alarm.
 */
package com.dallalix.ryan.mydatealarm;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dallalix.ryan.mydatealarm.alarmtool.AlarmTools;
import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import java.io.IOException;

public class AlarmingActivity extends BaseActivity implements OnClickListener {
	WannianliVO wl;
	MediaPlayer mMediaPlayer;
	/**
	 * True plays the ringtone URI, false plays the recording path.
	 */
	boolean pathoruri;
	Button del;
	Button cancel;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100){
				stopPlayer();
				finish();
			} else if(msg.what == 200){
				// The id is read again from the intent; it is -1 when the extra is absent.
				int scheid = getIntent().getIntExtra("scheid", -1);
				ScheduleDAO dao = new ScheduleDAO(AlarmingActivity.this);
				dao.deleteSchedule(scheid);
				AlarmTools.cancelAlarm(AlarmingActivity.this, scheid);
				stopPlayer();
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarming);
		Log.i("AlarmingActivity", "onCreate");
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setOnCompletionListener(completeListener);
		
		del = (Button)findViewById(R.id.del);
		cancel = (Button)findViewById(R.id.cancel);
		del.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		ScheduleDAO dao = new ScheduleDAO(this);
		int scheid = this.getIntent().getIntExtra("scheid", -1);
		wl = dao.getSchedulesById(scheid);
		pathoruri = true;
		start();
		// A 40000 ms cap; a button press posts its own message sooner, and whichever is handled
		// first closes the activity.
		handler.sendEmptyMessageDelayed(100, 40000);
	}
	// 系统铃声与录音交替播放
	OnCompletionListener completeListener = new OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(pathoruri){
				pathoruri = false;
			} else {
				pathoruri = true;
			}
			start();
		}
	};
	/**
	 * Nulling the field turns a second call, such as the timeout arriving after a button press,
	 * into a no-op.
	 */
	private void stopPlayer(){
		if(mMediaPlayer != null){
			// A source that failed to load leaves the player idle, where stop is not allowed.
			if(mMediaPlayer.isPlaying()) mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	private void start(){
		// reset returns the player to idle, which setDataSource requires after each completed
		// play.
		mMediaPlayer.reset();
		try {
			if(pathoruri){
				Uri uri = Uri.parse(wl.getSystemring());
				mMediaPlayer.setDataSource(this, uri);
			} else {
				mMediaPlayer.setDataSource(wl.getMyaudio());
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			handler.sendEmptyMessage(100);
			break;
		case R.id.del:
			handler.sendEmptyMessage(200);
			break;
		}
	}
	
	
	
}
