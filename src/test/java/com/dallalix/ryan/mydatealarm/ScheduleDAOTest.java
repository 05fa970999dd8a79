/*
 * Checks the day query's bounds using alarms one minute either side of each midnight. Only the two
 * that fall on 24 December come back.
 */
package com.dallalix.ryan.mydatealarm;

import static org.junit.Assert.assertEquals;

import com.dallalix.ryan.mydatealarm.dao.ScheduleDAO;
import com.dallalix.ryan.mydatealarm.vo.WannianliVO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDAOTest extends AppTest {

    @Test
    public void dayQueryTakesFromMidnightUpToTheNextMidnight() throws Exception {
        store("2026-12-23 23:59", "before");
        store("2026-12-24 00:00", "first");
        store("2026-12-24 23:59", "last");
        store("2026-12-25 00:00", "after");
        List<String> day = new ArrayList<>();
        for (WannianliVO vo : new ScheduleDAO(app).getSchedulesByDate(2026, 12, 24)) {
            day.add(vo.getScheduleContent());
        }
        // The order follows the query's sort on scheduleDate.
        assertEquals(List.of("first", "last"), day);
    }
}
