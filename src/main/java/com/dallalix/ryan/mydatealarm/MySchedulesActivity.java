/*
 * Lists one day's schedules, showing each one's time and note. The user can preview a schedule's
 * voice recording, delete it, or go add a new one. The list arrives as a serialized ArrayList
 * under "key", and the day arrives as the "scheduleDate" string list, which is also forwarded to
 * AddScheduleActivity. Deleting through the long-press menu removes the schedule through
 * ScheduleDAO, cancels its alarm and reloads the day from the database into a new adapter. Each
 * play tap creates its own MediaPlayer, released by completeListener or by the error path.
 */
package com.dallalix.ryan.mydatealarm;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.ryan.mydatealarm.alarmtool.AlarmTools;
import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MySchedulesActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set after initView, which works because the adapter only uses it in getView, after onCreate
	 * has returned.
	 */
	Context context;
	TextView date;
	TextView cancel;
	Button save;
	ListView listview;
	/**
	 * Replaced by a new adapter after each delete, so context-menu positions always index the
	 * current list.
	 */
	scheadapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myschedules);
		initView();
		context = this;
	}
	OnCompletionListener completeListener = new OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Each preview player releases itself when playback finishes; one whose recording
			// cannot be loaded is released in the catch of the play click.
			if(mp !=null ){
				mp.stop();
				mp.release();
			}
		}
	};
	private void initView() {
		cancel = (TextView)findViewById(R.id.cancel);
		date = (TextView)findViewById(R.id.date);
		save = (Button)findViewById(R.id.save);
		listview = (ListView)findViewById(R.id.listview);
		
		// The same year, month and day strings that AddScheduleActivity expects.
		ArrayList<String> seltime = this.getIntent().getStringArrayListExtra("scheduleDate");
		String year = seltime.get(0);
		String month = seltime.get(1);
		String day = seltime.get(2);
		date.setText(year + "年" + month + "月" + day + "日");
		@SuppressWarnings("unchecked")
		ArrayList<WannianliVO> wlis = (ArrayList<WannianliVO>)this.getIntent().getExtras().getSerializable("key");  
		adapter = new scheadapter(wlis);
		listview.setAdapter(adapter);
		registerForContextMenu(listview);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 0 and item 1 match the delete entry added in onCreateContextMenu; any other item
		// falls through to the superclass.
		if(item.getGroupId() == 0  && item.getItemId() == 1){
			AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo)item.getMenuInfo();
			// The long-pressed row's position indexes the adapter that was showing when the menu
			// opened.
			WannianliVO vo = adapter.getItem(menuInfo.position);
			int scheid = vo.getScheduleID();
			ScheduleDAO dao = new ScheduleDAO(this);
			dao.deleteSchedule(scheid);
			AlarmTools.cancelAlarm(this, scheid);
			
			ArrayList<String> seltime = this.getIntent().getStringArrayListExtra("scheduleDate");
			try {
				// The day strings are parsed to ints, so "03" becomes 3, and the refreshed list
				// replaces the one passed in the intent.
				ArrayList<WannianliVO> data = dao.getSchedulesByDate(Integer.parseInt(seltime.get(0)), Integer.parseInt(seltime.get(1)), Integer.parseInt(seltime.get(2)));
				adapter = new scheadapter(data);
				listview.setAdapter(adapter);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("闹铃操作"); 
		// Group 0, item id 1, order 0; onContextItemSelected matches on the first two.
		menu.add(0, 1, 0, "删除闹铃");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.save:
			Intent i = new Intent();
			i.setClass(context, AddScheduleActivity.class);
			ArrayList<String> seltime = this.getIntent().getStringArrayListExtra("scheduleDate");
			// The same day is forwarded so the add screen opens on it, and this screen closes
			// rather than staying underneath.
			i.putStringArrayListExtra("scheduleDate", seltime);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter over a fixed list; a delete swaps in a new adapter instead of changing this list.
	 */
	class scheadapter extends BaseAdapter{
		ArrayList<WannianliVO> list;
		public scheadapter(ArrayList<WannianliVO> list) {
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}
		public WannianliVO getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			// Every id is 0; rows are identified only by position.
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row brings its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.scheduleitem, null);
				viewHolder.schetime = (TextView)convertView.findViewById(R.id.schetime);
				viewHolder.schecontent = (TextView)convertView.findViewById(R.id.schecontent);
				viewHolder.playaudio = (ImageView)convertView.findViewById(R.id.playaudio);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final WannianliVO markerItem = getItem(position);
			if (markerItem != null) {
				viewHolder.schetime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(markerItem.getScheduleDate()));
				viewHolder.schecontent.setText(markerItem.getScheduleContent());
				// The schedule rides on the button's tag, so a click plays the item bound most
				// recently to that recycled row.
				viewHolder.playaudio.setTag(markerItem);
				viewHolder.playaudio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WannianliVO wl = (WannianliVO)v.getTag();
						// A new player per tap, so repeated taps play over each other rather than
						// restarting one sound.
						MediaPlayer mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setLooping(false);
						mMediaPlayer.setOnCompletionListener(completeListener);
						mMediaPlayer.reset();
						try {
							mMediaPlayer.setDataSource(wl.getMyaudio());
							mMediaPlayer.prepare();
							mMediaPlayer.start();
						} catch (IOException e) {
							e.printStackTrace();
							// The release here covers a failed load, where no completion callback
							// will come.
							mMediaPlayer.release();
						}
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views so rebinding a recycled row skips lookups.
	 */
	private static class ViewHolder {
        TextView schetime;
        TextView schecontent;
        ImageView playaudio;
    }
	
	
}
