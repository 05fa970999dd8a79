/*
 * Keeps alarms in one SQLite table and converts each row to a WannianliVO and back through one
 * shared column mapping. Date and time are stored as epoch milliseconds. Each data method opens
 * the database, does its single operation and closes the helper before returning, so no connection
 * stays open between calls. Day lookups turn a calendar date into a half-open millisecond range in
 * the default time zone. Every read is ordered by date.
 */
package com.dallalix.ryan.mydatealarm.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The alarms, in one SQLite table; the date and time is kept in milliseconds.
 */
public class ScheduleDAO extends SQLiteOpenHelper {

    public ScheduleDAO(Context context) {
        super(context, "mydatealarm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // scheduleDate is an INTEGER of epoch milliseconds, so the range checks in the queries
        // compare numbers.
        db.execSQL("CREATE TABLE schedule (scheduleID INTEGER PRIMARY KEY AUTOINCREMENT, scheduleDate INTEGER,"
                + " scheduleContent TEXT, systemring TEXT, myaudio TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the alarm and puts its new row id into it. */
    public void saveWanli(WannianliVO vo) {
        // insert returns the new row id, or -1 when the insert fails, and that value goes into the
        // VO unchanged. The cast narrows the long id to an int.
        vo.setScheduleID((int) getWritableDatabase().insert("schedule", null, values(vo)));
        close();
    }

    public void updateWanli(WannianliVO vo) {
        getWritableDatabase().update("schedule", values(vo), "scheduleID = ?", new String[]{vo.getScheduleID() + ""});
        close();
    }

    public void deleteSchedule(int scheduleID) {
        getWritableDatabase().delete("schedule", "scheduleID = ?", new String[]{scheduleID + ""});
        close();
    }

    /** The alarm with this row id, or null when there is none. */
    public WannianliVO getSchedulesById(int scheduleID) {
        ArrayList<WannianliVO> list = query("scheduleID = ?", scheduleID + "");
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<WannianliVO> getAllSchedule() {
        return query(null);
    }

    /** The alarms of one day; month runs from 1 to 12. */
    public ArrayList<WannianliVO> getSchedulesByDate(int year, int month, int day) throws ParseException {
        Calendar c = Calendar.getInstance();
        // Parsing in the default time zone gives local midnight. For 2026, 12, 24, start is the
        // beginning of 24 December and the end bound is the beginning of the 25th. An alarm at
        // 23:59 is included and one at 00:00 the next day is not.
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(year + "-" + month + "-" + day));
        long start = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return query("scheduleDate >= ? AND scheduleDate < ?", start + "", c.getTimeInMillis() + "");
    }

    private ContentValues values(WannianliVO vo) {
        ContentValues values = new ContentValues();
        // getScheduleDate must not be null. The row id is left out, so update keeps the existing
        // id and insert lets SQLite assign one.
        values.put("scheduleDate", vo.getScheduleDate().getTime());
        values.put("scheduleContent", vo.getScheduleContent());
        values.put("systemring", vo.getSystemring());
        values.put("myaudio", vo.getMyaudio());
        return values;
    }

    private ArrayList<WannianliVO> query(String selection, String... args) {
        ArrayList<WannianliVO> list = new ArrayList<WannianliVO>();
        Cursor cursor = getReadableDatabase().query("schedule", new String[]{"scheduleID", "scheduleDate",
                "scheduleContent", "systemring", "myaudio"}, selection, args, null, null, "scheduleDate");
        while (cursor.moveToNext()) {
            WannianliVO vo = new WannianliVO();
            vo.setScheduleID(cursor.getInt(0));
            vo.setScheduleDate(new Date(cursor.getLong(1)));
            vo.setScheduleContent(cursor.getString(2));
            vo.setSystemring(cursor.getString(3));
            vo.setMyaudio(cursor.getString(4));
            list.add(vo);
        }
        cursor.close();
        close();
        return list;
    }
}
