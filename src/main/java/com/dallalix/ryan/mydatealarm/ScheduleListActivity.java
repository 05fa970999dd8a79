/*
 * Shows every stored schedule in a list where each row can play its recording, record to its audio
 * path, or append a new recording to it, and a long-press menu deletes or reschedules the alarm.
 * Rows come from ScheduleDAO.getAllSchedule into scheadapter. After a delete or an edit the list
 * is read again and a new adapter replaces the old one on the ListView. Each change to a schedule
 * also goes through AlarmTools: the alarm for that id is cancelled before the row is deleted, or
 * cancelled and added again with the new time after an update. Players started from a row are
 * released by the shared completeListener.
 */
package com.dallalix.ryan.mydatealarm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallalix.ryan.mydatealarm.alarmtool.AlarmTools;
import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.view.RecordButton;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleListActivity extends BaseActivity implements View.OnClickListener {
    TextView cancel;
    ListView listview;
    /**
     * Replaced, not refreshed, whenever the data is reloaded; onContextItemSelected reads items
     * through it by menu position, so it must be the adapter currently set on listview.
     */
    scheadapter adapter;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedulelist);
        // Kept for the adapter, which inflates its rows with it.
        context = this;
        initView();
    }

    private void initView() {
        cancel = (TextView) findViewById(R.id.cancel);
        listview = (ListView) findViewById(R.id.listview);
        cancel.setOnClickListener(this);
        ScheduleDAO dao = new ScheduleDAO(context);
        ArrayList<WannianliVO> wlis = dao.getAllSchedule();
        adapter = new scheadapter(wlis);
        listview.setAdapter(adapter);
        // Long-pressing a row then calls onCreateContextMenu, and the chosen entry arrives in
        // onContextItemSelected.
        registerForContextMenu(listview);
    }

    /**
     * 上下文菜单项被选中时调用，根据onCreateContextMenu中设置的编号来处理
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 0 with id 1 or 2 are the delete and edit entries added in onCreateContextMenu; any
        // other item only passes through to the superclass.
        if (item.getGroupId() == 0 && item.getItemId() == 1) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The menu position is the row's index in the adapter's list, e.g. the third row gives
            // position 2 and list.get(2).
            int scheid = adapter.getItem(menuInfo.position).getScheduleID();
            // The alarm is cancelled under the same id before the row is deleted, so the scheduled
            // broadcast for it is dropped as well.
            AlarmTools.cancelAlarm(this, scheid);
            ScheduleDAO dao = new ScheduleDAO(this);
            dao.deleteSchedule(scheid);
            // Reading again from the DAO and setting a new adapter removes the deleted row from
            // the screen.
            ArrayList<WannianliVO> data = dao.getAllSchedule();
            adapter = new scheadapter(data);
            listview.setAdapter(adapter);
        } else if (item.getGroupId() == 0 && item.getItemId() == 2) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Final so the nested dialog listeners can still use it after this method has
            // returned.
            final int scheid = adapter.getItem(menuInfo.position).getScheduleID();
            ScheduleDAO dao = new ScheduleDAO(this);
            WannianliVO wannianliVO = dao.getSchedulesById(scheid);
            Date schedate = wannianliVO.getScheduleDate();
            Calendar c = Calendar.getInstance();
            // The date dialog opens on the schedule's stored date, while the time dialog opens on
            // the current clock time instead.
            c.setTime(schedate);


            Dialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

                    Log.i("new picker", year + "-" + (month + 1) + "-" + dayOfMonth + " ");
                    // Only used to prefill the time dialog with the current hour and minute.
                    final Calendar time = Calendar.getInstance();
                    Dialog timeDialog = new TimePickerDialog(ScheduleListActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                            Log.i("new picker time", hourOfDay + ":" + minute);
                            ScheduleDAO dao = new ScheduleDAO(ScheduleListActivity.this);
                            // Read again when the time is chosen so the audio path, content and
                            // ring setting are copied unchanged into the new record; only the date
                            // changes.
                            WannianliVO tempitem = dao.getSchedulesById(scheid);

                            WannianliVO newvo = new WannianliVO();
                            newvo.setScheduleID(scheid);
                            newvo.setMyaudio(tempitem.getMyaudio());
                            newvo.setScheduleContent(tempitem.getScheduleContent());
                            newvo.setSystemring(tempitem.getSystemring());
                            // Starts from now and overwrites year, month, day, hour and minute;
                            // the month stays zero-based as the picker delivers it, so choosing
                            // March gives 2.
                            Calendar c = Calendar.getInstance();

                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, month);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            c.set(Calendar.MINUTE, minute);
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            newvo.setScheduleDate(c.getTime());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Log.i("xxxxxxxxooooo==", sdf.format(c.getTime()));
                            // The order is store first, then reload the list, then move the alarm:
                            // cancel the old broadcast for this id and register one at the new
                            // time.
                            dao.updateWanli(newvo);
                            ArrayList<WannianliVO> data = dao.getAllSchedule();
                            adapter = new scheadapter(data);
                            listview.setAdapter(adapter);
                            AlarmTools.cancelAlarm(ScheduleListActivity.this, scheid);

                            AlarmTools.addAlarm(ScheduleListActivity.this,scheid,c.getTime());

                        }
                    }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
                    timeDialog.setTitle("请选择时间");
                    timeDialog.show();

                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dateDialog.setTitle("请选择日期");
            dateDialog.show();

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("闹铃操作");
        // Item ids 1 and 2 here must match the checks in onContextItemSelected.
        menu.add(0, 1, 0, "删除闹铃");
        menu.add(0, 2, 1, "编辑闹铃");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    int hour;
    int minute;

    /**
     * Binds schedule rows from a list held by reference and never changed here, so new data needs
     * a new adapter.
     */
    class scheadapter extends BaseAdapter {

        ArrayList<WannianliVO> list;

        public scheadapter(ArrayList<WannianliVO> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public WannianliVO getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // A null convertView means a fresh row: inflate it and cache its child views in a
            // ViewHolder on the tag; recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.scheduleitem, null);
                viewHolder.schetime = (TextView) convertView.findViewById(R.id.schetime);
                viewHolder.schecontent = (TextView) convertView.findViewById(R.id.schecontent);
                viewHolder.playaudio = (ImageView) convertView.findViewById(R.id.playaudio);
                viewHolder.record_button = (RecordButton) convertView.findViewById(R.id.record_button);
                viewHolder.appendrecord = (RecordButton) convertView.findViewById(R.id.appendrecord);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final WannianliVO markerItem = getItem(position);
            if (markerItem != null) {

                // Text, tags, paths and listeners are set again on every bind because a recycled
                // row may have shown another schedule before.
                viewHolder.schetime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(markerItem.getScheduleDate()));
                viewHolder.schecontent.setText(markerItem.getScheduleContent());
                // The item travels on the view's tag so the click handler reads whichever schedule
                // the row shows at click time.
                viewHolder.playaudio.setTag(markerItem);
                viewHolder.playaudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WannianliVO wl = (WannianliVO) v.getTag();

                        // A new player is made for each click and released by completeListener
                        // when playback ends, or in the catch when the recording cannot be loaded.
                        MediaPlayer mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.setOnCompletionListener(completeListener);
                        mMediaPlayer.reset();
                        try {
                            // If loading or preparing throws IOException, the player is released
                            // in the catch, since playback never starts and completeListener will
                            // not run for it.
                            mMediaPlayer.setDataSource(wl.getMyaudio());
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mMediaPlayer.release();
                        }

                    }
                });
                // Makes sure the recordings folder on external storage exists before a file path
                // under it is handed to appendrecord.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File par = new File(path + "/mywannianli");
                if (!par.exists()) {
                    par.mkdirs();
                    // 目录创建成功返回true，否则返回false
                }
                // This button is given the schedule's own audio path as its save path; its
                // listener only logs.
                viewHolder.record_button.setSavePath(markerItem.getMyaudio());
                viewHolder.record_button.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

                    @Override
                    public void onFinishedRecord(String audioPath) {
                        Log.i("RECORD!!!", "finished!!!!!!!!!! save to " + audioPath);
                    }

                });
                // A millisecond timestamp names the temporary recording, taken when the row is
                // bound rather than when recording starts.
                long name = System.currentTimeMillis();
                path = path + "/mywannianli/" + name + ".amr";
                viewHolder.appendrecord.setSavePath(path);
                viewHolder.appendrecord.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

                    @Override
                    public void onFinishedRecord(String audioPath) {
                        Log.i("RECORD!!!", "finished!!!!!!!!!! save to " + audioPath);
                        // The new clip is read whole, stripped of its first six bytes and appended
                        // to the original file, then deleted; for example a 1006-byte clip adds
                        // 1000 bytes to the end of the original.
                        File newfile = new File(audioPath);
                        File originfile = new File(markerItem.getMyaudio());
                        // Opening with append set to true writes after the existing bytes instead
                        // of truncating; both streams close automatically when the try ends.
                        try (FileOutputStream fos = new FileOutputStream(originfile, true);
                             FileInputStream fis = new FileInputStream(newfile)) {
                            byte[] fileContent = new byte[(int) newfile.length()];
                            fis.read(fileContent);
                            // 去掉新录音的6字节文件头后追加到原录音末尾
                            byte[] headerlessFileContent = new byte[fileContent.length - 6];
                            for (int j = 6; j < fileContent.length; j++) {
                                headerlessFileContent[j - 6] = fileContent[j];
                            }
                            fos.write(headerlessFileContent);
                            // The temporary file is deleted only after the write succeeds; on an
                            // exception it stays on disk.
                            newfile.delete();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
            return convertView;
        }
    }

    /**
     * Shared by every player made in the row click handlers; it stops and releases the one that
     * finished, so each click's player is freed.
     */
    MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
        }
    };

    /**
     * Holds a row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView playaudio;
        TextView schetime;
        TextView schecontent;
        RecordButton record_button;
        RecordButton appendrecord;

    }


    /**
     * Only the cancel view is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }

    }
}
