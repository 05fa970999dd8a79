/*
 * Tests the full alarm list screen: its rows, playing a recording, the row menu's delete and edit
 * entries, and re-recording from a row. Alarms are stored through the shared helper before the
 * screen opens, so its rows include them. After each action the test checks the table, the alarm
 * manager and the adapter.
 */
package com.dallalix.ryan.mydatealarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.dallalix.ryan.mydatealarm.alarmtool.AlarmTools;
import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.view.RecordButton;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ScheduleListTest extends AppTest {

    private ListView open() {
        return (ListView) Robolectric.setupActivity(ScheduleListActivity.class).findViewById(R.id.listview);
    }

    @Test
    public void listShowsEveryAlarmAndPlaysARecording() throws Exception {
        store("2026-12-24 08:30", "meeting");
        WannianliVO trip = store("2027-01-02 09:15", "trip");
        ListView rows = open();
        // The 2027 alarm is stored second and shows as the second row, in date order.
        assertEquals(2, rows.getChildCount());
        assertEquals("2027-01-02 09:15", text(rows.getChildAt(1), R.id.schetime));
        assertEquals("trip", text(rows.getChildAt(1), R.id.schecontent));
        rows.getChildAt(1).findViewById(R.id.playaudio).performClick();
        assertEquals(DataSource.toDataSource(trip.getMyaudio()), source(players.get(0)));
    }

    @Test
    public void deleteCancelsTheAlarmRemovesTheRowAndReloads() throws Exception {
        WannianliVO gone = store("2026-12-24 08:30", "meeting");
        store("2027-01-02 09:15", "trip");
        AlarmTools.addAlarm(app, gone.getScheduleID(), gone.getScheduleDate());
        ListView rows = open();
        // Row 0 is the earlier alarm and the only one set, so an empty alarm manager afterwards
        // shows its alarm was cancelled.
        pickFromRowMenu(rows, 0, "删除闹铃");
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertNull(new ScheduleDAO(app).getSchedulesById(gone.getScheduleID()));
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void editMovesDateAndTimeKeepsTheRestAndSetsTheAlarmAgain() throws Exception {
        WannianliVO vo = store("2026-12-24 08:30", "meeting");
        ListView rows = open();
        pickFromRowMenu(rows, 0, "编辑闹铃");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2027, 0, 3 is 3 January 2027. Combined with 18:45 from
        // the time dialog, this gives 2027-01-03 18:45.
        date.updateDate(2027, 0, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        WannianliVO edited = new ScheduleDAO(app).getSchedulesById(vo.getScheduleID());
        assertEquals("2027-01-03 18:45", minutes(edited.getScheduleDate()));
        // Only date and time may change. Content, ringtone and recording path must come back as
        // stored, and both the alarm and the adapter's item must carry the new time.
        assertEquals(vo.getMyaudio(), edited.getMyaudio());
        assertEquals(vo.getScheduleContent(), edited.getScheduleContent());
        assertEquals(vo.getSystemring(), edited.getSystemring());
        assertEquals(edited.getScheduleDate().getTime(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(edited.getScheduleDate(), ((WannianliVO) rows.getAdapter().getItem(0)).getScheduleDate());
    }

    @Test
    public void reRecordOverwritesTheAlarmsFileAndAppendAddsAllButTheNewHeader() throws Exception {
        WannianliVO vo = store("2026-12-24 08:30", "meeting");
        View row = open().getChildAt(0);
        // The record helper writes each sound string as the recording. The first recording, from
        // the row's record button, goes straight to the alarm's own file.
        assertEquals(vo.getMyaudio(), record((RecordButton) row.findViewById(R.id.record_button), "#!AMR\nfirst"));
        String appended = record((RecordButton) row.findViewById(R.id.appendrecord), "#!AMR\n+second");
        // Appending keeps the file's existing header and adds the second recording without its own
        // "#!AMR\n" header, so the result is one header followed by both bodies. The separate
        // appended file is removed afterwards.
        assertArrayEquals("#!AMR\nfirst+second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Paths.get(vo.getMyaudio())));
        assertFalse(new File(appended).exists());
    }
}
