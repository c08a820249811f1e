package cn.norrovia.utils.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.utils.schedule.core.ScheduleManager;
import cn.norrovia.utils.trigger.schedule.DailyTrigger;
import cn.norrovia.utils.trigger.schedule.RepeatTrigger;
import cn.norrovia.utils.trigger.schedule.WeeklyTrigger;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScheduleManagerTest {
    private static Date in(long ms) {
        return new Date(System.currentTimeMillis() + ms);
    }

    @Test
    public void oneShotRunsOnceAndRepeatRunsItsCount() throws Exception {
        AtomicInteger once = new AtomicInteger();
        AtomicInteger thrice = new AtomicInteger();
        RepeatTrigger oneShot = new RepeatTrigger("once", in(20), t -> once.incrementAndGet());
        RepeatTrigger repeat = new RepeatTrigger("thrice", in(20), 3, 30, t -> thrice.incrementAndGet());
        ScheduleManager.getInstance().schedule(oneShot);
        ScheduleManager.getInstance().schedule(repeat);
        Thread.sleep(600);
        assertEquals(1, once.get());
        assertEquals(3, thrice.get());
        assertTrue(oneShot.isComplete());
        assertTrue(repeat.isComplete());
        assertEquals(3, repeat.getTriggerCount());
    }

    @Test
    public void cancelByNameStopsTheTrigger() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        ScheduleManager.getInstance().schedule(new RepeatTrigger("endless", in(10), 20, t -> runs.incrementAndGet()));
        Thread.sleep(150);
        ScheduleManager.getInstance().cancel("endless");
        int stopped = runs.get();
        assertTrue(stopped > 0);
        Thread.sleep(150);
        assertEquals(stopped, runs.get());
    }

    private static Calendar at(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return c;
    }

    @Test
    public void dailyAndWeeklyOrderTheirTimesAndAdvance() {
        List<Calendar> times = new ArrayList<>(List.of(at(Calendar.HOUR_OF_DAY, 3), at(Calendar.HOUR_OF_DAY, -1), at(Calendar.HOUR_OF_DAY, 1)));
        long inOne = times.get(2).getTimeInMillis();
        long inThree = times.get(0).getTimeInMillis();
        long passed = times.get(1).getTimeInMillis();
        DailyTrigger daily = new DailyTrigger("daily", times, t -> { });
        assertEquals(inOne, daily.getNextTime());
        daily.advance(System.currentTimeMillis());
        assertEquals(inThree, daily.getNextTime());
        daily.advance(System.currentTimeMillis());
        assertEquals(passed + 24 * 3600_000L, daily.getNextTime());
        daily.advance(System.currentTimeMillis());
        assertEquals(inOne + 24 * 3600_000L, daily.getNextTime());

        Calendar lastWeek = at(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrow = at(Calendar.DAY_OF_MONTH, 1);
        long lastWeekTime = lastWeek.getTimeInMillis();
        long tomorrowTime = tomorrow.getTimeInMillis();
        WeeklyTrigger weekly = new WeeklyTrigger("weekly", new ArrayList<>(List.of(lastWeek, tomorrow)), t -> { });
        assertEquals(tomorrowTime, weekly.getNextTime());
        weekly.advance(System.currentTimeMillis());
        assertEquals(lastWeekTime + 7 * 24 * 3600_000L, weekly.getNextTime());
        weekly.advance(System.currentTimeMillis());
        assertEquals(tomorrowTime + 7 * 24 * 3600_000L, weekly.getNextTime());
    }
}
