/*
 * Follows the launcher into the day list, and from there into adding an alarm. The launcher sends
 * the picked date as year, month and day strings, plus that day's alarms as a serializable list.
 * The day list screen is built from that intent, and the add screen from the intent the day list
 * starts. Tests check what reaches the screen, the table and the alarm manager, using the shared
 * recording and row menu helpers.
 */
package com.dallalix.ryan.mydatealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.dallalix.ryan.mydatealarm.alarmtool.AlarmTools;
import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.view.RecordButton;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

public class StartAndDayListTest extends AppTest {

    /** Picks the date on the launcher screen and opens it: the intent the day list gets. */
    private Intent openDay(int year, int month, int day) {
        // updateDate below takes a 0-based month, so month - 1 is passed and MainActivity adds the
        // 1 back.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((DatePicker) main.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
        main.findViewById(R.id.myschedules).performClick();
        // The started intent is only captured, not run, so callers build the next screen from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private MySchedulesActivity dayList() {
        return Robolectric.buildActivity(MySchedulesActivity.class, openDay(2026, 12, 24)).setup().get();
    }

    @Test
    public void startOpensThePickedDayAndTheFullList() throws Exception {
        store("2026-12-24 08:30", "meeting");
        store("2026-12-25 09:00", "other day");
        Intent day = openDay(2026, 12, 24);
        assertEquals(MySchedulesActivity.class.getName(), day.getComponent().getClassName());
        // The month goes out as 12, not the picker's 11, and only the 24 December alarm is in the
        // key list.
        assertEquals(Arrays.asList("2026", "12", "24"), day.getStringArrayListExtra("scheduleDate"));
        @SuppressWarnings("unchecked")
        ArrayList<WannianliVO> key = (ArrayList<WannianliVO>) day.getSerializableExtra("key");
        assertEquals(1, key.size());
        assertEquals("meeting", key.get(0).getScheduleContent());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.schedulelist).performClick();
        assertEquals(ScheduleListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dayListShowsTheDaysAlarmsAndPlaysARecording() throws Exception {
        WannianliVO vo = store("2026-12-24 08:30", "meeting");
        MySchedulesActivity list = dayList();
        assertEquals("2026年12月24日", text(list.getWindow().getDecorView(), R.id.date));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertEquals(1, rows.getChildCount());
        assertEquals("2026-12-24 08:30", text(rows.getChildAt(0), R.id.schetime));
        assertEquals("meeting", text(rows.getChildAt(0), R.id.schecontent));
        rows.getChildAt(0).findViewById(R.id.playaudio).performClick();
        assertEquals(DataSource.toDataSource(vo.getMyaudio()), source(players.get(0)));
        // The STARTED state shows the click both set the source and began playback, not just
        // prepared the player.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    @Test
    public void dayListDeleteRemovesRowAndAlarmAndReloadsTheDay() throws Exception {
        WannianliVO gone = store("2026-12-24 08:30", "meeting");
        store("2026-12-24 18:00", "dinner");
        // Only the alarm being deleted is set, so an empty alarm manager afterwards shows it was
        // cancelled. The dinner row stays, and the reloaded list holds it alone.
        AlarmTools.addAlarm(app, gone.getScheduleID(), gone.getScheduleDate());
        ListView rows = (ListView) dayList().findViewById(R.id.listview);
        pickFromRowMenu(rows, 0, "删除闹铃");
        assertNull(new ScheduleDAO(app).getSchedulesById(gone.getScheduleID()));
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("dinner", ((WannianliVO) rows.getAdapter().getItem(0)).getScheduleContent());
    }

    @Test
    public void addFromTheDayListStoresTheAlarmAndSetsItExactly() throws Exception {
        MySchedulesActivity list = dayList();
        // The day list's save button starts the add screen for the same day, and that screen is
        // built from the started intent.
        list.findViewById(R.id.save).performClick();
        AddScheduleActivity add = Robolectric.buildActivity(AddScheduleActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        View screen = add.getWindow().getDecorView();
        assertEquals("2026年12月24日", text(screen, R.id.newtitle));
        // The time label begins with the day followed by a time the test has not chosen yet. After
        // 7:05 is picked it reads an unpadded 7:5, while the stored date is 07:05.
        assertTrue(text(screen, R.id.schedultime).startsWith("闹铃时间：2026-12-24 "));
        add.findViewById(R.id.schedultime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("闹铃时间：2026-12-24 7:5", text(screen, R.id.schedultime));

        // Saving too early is checked in order: with no ringtone one toast shows, then with a
        // ringtone but no recording another.
        add.findViewById(R.id.save).performClick();
        assertEquals("请选择铃声", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.selaudio).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri ring = Uri.parse("content://media/internal/audio/media/7");
        // The picker's result is fed back as RESULT_OK with the chosen URI in the picked-URI
        // extra, as the ringtone picker returns it.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
        add.findViewById(R.id.save).performClick();
        assertEquals("请录制声音", ShadowToast.getTextOfLatestToast());

        String recording = record((RecordButton) add.findViewById(R.id.record_button), "#!AMR\nhello");
        // The recording goes into a mywannianli folder on external storage, with a name made of
        // digits followed by .amr.
        assertTrue(recording.matches(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mywannianli/\\d+\\.amr"));
        ((EditText) add.findViewById(R.id.schedulinfo)).setText("call home");
        add.findViewById(R.id.save).performClick();

        // Only one alarm is stored in this test, so the first of all alarms is the new one. Its
        // alarm is set at the exact stored time, with its row id as scheid.
        WannianliVO saved = new ScheduleDAO(app).getAllSchedule().get(0);
        assertEquals("2026-12-24 07:05", minutes(saved.getScheduleDate()));
        assertEquals("call home", saved.getScheduleContent());
        assertEquals(ring.toString(), saved.getSystemring());
        assertEquals(recording, saved.getMyaudio());
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(saved.getScheduleDate().getTime(), alarm.getTriggerAtMs());
        assertEquals(saved.getScheduleID(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("scheid", -1));
        assertTrue(add.isFinishing());
    }
}
