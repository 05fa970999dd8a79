/*
 * Checks what happens when an alarm fires and on the alarm screen, using Robolectric's shadow
 * alarm manager, main looper and media players. Each test stores alarms through the shared helper
 * and then fires or opens them. It advances the looper so posted work runs, then checks the alarms
 * set, the screens started, the players' data sources and the stored rows.
 */
package com.dallalix.ryan.mydatealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dallalix.ryan.mydatealarm.alarmtool.AlarmTools;
import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlarmTest extends AppTest {

    /**
     * Opens the alarm screen as a fired alarm would, with only the row id in the scheid extra, and
     * takes it through create, start and resume.
     */
    private AlarmingActivity ring(WannianliVO vo) {
        return Robolectric.buildActivity(AlarmingActivity.class,
                new Intent().putExtra("scheid", vo.getScheduleID())).setup().get();
    }

    @Test
    public void firedAlarmIsSetAgainAnHourOnAndOpensTheAlarmScreen() throws Exception {
        WannianliVO vo = store("2026-12-24 08:30", "meeting");
        AlarmTools.addAlarm(app, vo.getScheduleID(), vo.getScheduleDate());
        // getNextScheduledAlarm removes the alarm from the shadow's list, so the peek below can
        // only see an alarm set afterwards. Idling the looper lets the work posted by the send run
        // before the checks.
        alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();

        ScheduledAlarm again = alarms().peekNextScheduledAlarm();
        // The repeat must be due one hour from now (3600000 ms), with a 10-second tolerance for
        // the time the test itself takes.
        assertEquals(System.currentTimeMillis() + 3600000, again.getTriggerAtMs(), 10000);
        assertEquals(vo.getScheduleID(), shadowOf(again.operation).getSavedIntent().getIntExtra("scheid", -1));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmingActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(vo.getScheduleID(), screen.getIntExtra("scheid", -1));
    }

    @Test
    public void alarmScreenPlaysRingtoneThenRecordingAndClosesAfter40Seconds() throws Exception {
        WannianliVO vo = store("2026-12-24 08:30", "meeting");
        AlarmingActivity screen = ring(vo);
        assertEquals(DataSource.toDataSource(app, Uri.parse(vo.getSystemring())), source(screen.mMediaPlayer));
        // After one second of looper time the same player holds the recording path. After 40 more
        // seconds the screen is finishing, the player has been released and the alarm row still
        // exists.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(DataSource.toDataSource(vo.getMyaudio()), source(screen.mMediaPlayer));
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertNull(screen.mMediaPlayer);
        assertNotNull(new ScheduleDAO(app).getSchedulesById(vo.getScheduleID()));
    }

    @Test
    public void alarmScreenWithARingtoneThatCannotBeLoadedOpensQuietAndStillCloses() throws Exception {
        WannianliVO vo = store("2026-12-24 08:30", "meeting");
        // Registering an IOException for the ringtone source makes setting that source fail. The
        // screen must still open, with a player that is not playing, and still close on cancel.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(vo.getSystemring())), new IOException("gone"));
        AlarmingActivity screen = ring(vo);
        assertFalse(screen.mMediaPlayer.isPlaying());
        screen.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmScreenCancelOnlyClosesAndDelAlsoDeletesTheAlarm() throws Exception {
        WannianliVO kept = store("2026-12-24 08:30", "meeting");
        AlarmingActivity first = ring(kept);
        first.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());
        assertNotNull(new ScheduleDAO(app).getSchedulesById(kept.getScheduleID()));

        WannianliVO gone = store("2026-12-25 08:30", "trip");
        // Only this second alarm is set, so an empty alarm manager after del shows it was
        // cancelled. Cancel on the first alarm leaves its row in place.
        AlarmTools.addAlarm(app, gone.getScheduleID(), gone.getScheduleDate());
        AlarmingActivity second = ring(gone);
        second.findViewById(R.id.del).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertNull(new ScheduleDAO(app).getSchedulesById(gone.getScheduleID()));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void rebootSetsEveryStoredAlarmAgain() throws Exception {
        WannianliVO first = store("2026-12-24 08:30", "meeting");
        WannianliVO second = store("2027-01-02 09:15", "trip");
        // The boot broadcast must set one alarm per stored row, each at that row's stored time, in
        // the order the shadow lists them.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        List<ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        assertEquals(first.getScheduleDate().getTime(), set.get(0).getTriggerAtMs());
        assertEquals(second.getScheduleDate().getTime(), set.get(1).getTriggerAtMs());
    }
}
