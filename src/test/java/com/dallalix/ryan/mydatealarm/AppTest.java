/*
 * Shared base for the app's Robolectric tests. It stores alarms directly through ScheduleDAO,
 * reads the shadowed alarm manager, media players and recorders, and drives list row menus. Before
 * each test the media shadows are configured so every data source loads with a fixed duration, and
 * every created player is collected in players in creation order. Helpers that touch views expect
 * the activity to be set up already.
 */
package com.dallalix.ryan.mydatealarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.view.RecordButton;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What the app's tests share: stored alarms, the players made, the alarms set, the row menu. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener, so players.get(0) is the first player the code under test
     * made.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void registerMedia() {
        // Every source gets a 1000 ms duration and no preparation delay, so players can prepare
        // and play any path or URI.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // With ASSERT, a call made in the wrong player state fails the test instead of being
            // ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
    }

    /**
     * The saved row's id ends up in the returned VO. The recording path is named after the
     * content, so two alarms with the same content share one file.
     */
    WannianliVO store(String dateTime, String content) throws Exception {
        WannianliVO vo = new WannianliVO();
        vo.setScheduleDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime));
        vo.setScheduleContent(content);
        vo.setSystemring("content://media/internal/audio/media/7");
        vo.setMyaudio(new File(app.getFilesDir(), content + ".amr").getPath());
        new ScheduleDAO(app).saveWanli(vo);
        return vo;
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    static DataSource source(MediaPlayer player) {
        return shadowOf(player).getDataSource();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String minutes(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * Holds the button down, writes what the microphone would have recorded to the recorder's
     * file (MediaRecorder writes none under Robolectric), and releases it; gives the file's path.
     */
    static String record(RecordButton button, String sound) throws Exception {
        // Touches are dispatched rather than passed to onTouchEvent directly, so they take the
        // view's normal touch path. The recorder is read by reflection because the field is
        // private.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Field field = RecordButton.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(button));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        String path = recorder.getOutputPath();
        Files.write(Paths.get(path), sound.getBytes(StandardCharsets.UTF_8));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return path;
    }

    /** Long-presses a row of the list and picks the context menu entry with this title. */
    static void pickFromRowMenu(ListView list, int row, String title) {
        list.getChildAt(row).performLongClick();
        // Idling lets the long click's context menu dialog appear before it is looked up.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        int item = 0;
        // Walks the dialog's items until one has this title, so the title must be present.
        while (!menu.getAdapter().getItem(item).toString().equals(title)) {
            item++;
        }
        menu.clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }
}
