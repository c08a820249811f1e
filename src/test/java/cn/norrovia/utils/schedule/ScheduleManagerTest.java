/*
 * Checks the triggers run by the shared ScheduleManager worker. One-shot and counted repeats run
 * the right number of times, a cancelled trigger never runs again, and daily and weekly triggers
 * order their times and roll them forward by a day or a week. The tests use real wall-clock time,
 * so they rely on short delays, sleeps and latches. drain relies on the worker running due
 * triggers in order to wait until earlier due work has run.
 */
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ScheduleManagerTest {
    /**
     * A Date the given number of milliseconds from now on the wall clock.
     */
    private static Date in(long ms) {
        return new Date(System.currentTimeMillis() + ms);
    }

    @Test
    public void oneShotRunsOnceAndRepeatRunsItsCount() throws Exception {
        AtomicInteger once = new AtomicInteger();
        AtomicInteger thrice = new AtomicInteger();
        AtomicInteger twice = new AtomicInteger();
        RepeatTrigger oneShot = new RepeatTrigger("once", in(20), t -> once.incrementAndGet());
        // The count of 3 is checked again by getTriggerCount below.
        RepeatTrigger repeat = new RepeatTrigger("thrice", in(20), 3, 30, t -> thrice.incrementAndGet());
        // Twenty milliseconds ahead reads as 0 when the delay is asked for in whole seconds.
        assertEquals(0, oneShot.getDelay(TimeUnit.SECONDS));
        ScheduleManager.getInstance().schedule(oneShot);
        ScheduleManager.getInstance().schedule(repeat);
        // A further date one minute ahead does not cut this trigger's two runs short.
        ScheduleManager.getInstance().schedule(new RepeatTrigger("twice", in(20), 2, 30, in(60000), t -> twice.incrementAndGet()));
        // Sleeps long enough for every run to happen before the counts are read.
        Thread.sleep(600);
        assertEquals(1, once.get());
        assertEquals(3, thrice.get());
        assertEquals(2, twice.get());
        assertTrue(oneShot.isComplete());
        assertTrue(repeat.isComplete());
        assertEquals(3, repeat.getTriggerCount());
    }

    /** Waits until the worker has run a one-shot due now: whatever was due before it has run. */
    private static void drain() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        ScheduleManager.getInstance().schedule(new RepeatTrigger("drain", in(0), t -> ran.countDown()));
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void noTriggerRunsAfterItsCancel() throws Exception {
        // An endless trigger due at once keeps the worker busy, so each cancel may come between
        // the worker's take and the run.
        for (int i = 0; i < 5000; i++) {
            AtomicInteger runs = new AtomicInteger();
            CountDownLatch started = new CountDownLatch(1);
            ScheduleManager.getInstance().schedule(new RepeatTrigger("endless", in(0), 0, t -> {
                runs.incrementAndGet();
                started.countDown();
            }));
            // Waits for the first run so the cancel hits a trigger that is already cycling.
            assertTrue(started.await(10, TimeUnit.SECONDS));
            ScheduleManager.getInstance().cancel("endless");
            // After the first drain, any run that began before the cancel has finished; the second
            // drain then shows the count stayed put, so no run started after the cancel.
            drain();
            int stopped = runs.get();
            drain();
            // The loop index in the message shows which of the 5000 rounds failed.
            assertEquals("cancel " + i, stopped, runs.get());
        }
    }

    private static Calendar at(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return c;
    }

    @Test
    public void dailyAndWeeklyOrderTheirTimesAndAdvance() {
        // Times at +3 h, -1 h and +1 h are given out of order, so the trigger must sort them
        // itself.
        List<Calendar> times = new ArrayList<>(List.of(at(Calendar.HOUR_OF_DAY, 3), at(Calendar.HOUR_OF_DAY, -1), at(Calendar.HOUR_OF_DAY, 1)));
        long inOne = times.get(2).getTimeInMillis();
        long inThree = times.get(0).getTimeInMillis();
        long passed = times.get(1).getTimeInMillis();
        DailyTrigger daily = new DailyTrigger("daily", times, t -> { });
        // The earliest future time, +1 h, comes first; the slot an hour ago is skipped today.
        assertEquals(inOne, daily.getNextTime());
        daily.advance(System.currentTimeMillis());
        assertEquals(inThree, daily.getNextTime());
        daily.advance(System.currentTimeMillis());
        // After both future slots, the passed slot comes next, moved one day on.
        assertEquals(passed + 24 * 3600_000L, daily.getNextTime());
        daily.advance(System.currentTimeMillis());
        // Then +1 h again a day later, which completes one full cycle.
        assertEquals(inOne + 24 * 3600_000L, daily.getNextTime());

        // One day back: that day's slot has already passed this week, so its next run is seven
        // days after it.
        Calendar lastWeek = at(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrow = at(Calendar.DAY_OF_MONTH, 1);
        long lastWeekTime = lastWeek.getTimeInMillis();
        long tomorrowTime = tomorrow.getTimeInMillis();
        WeeklyTrigger weekly = new WeeklyTrigger("weekly", new ArrayList<>(List.of(lastWeek, tomorrow)), t -> { });
        // Tomorrow is the nearest future time, so it comes first.
        assertEquals(tomorrowTime, weekly.getNextTime());
        weekly.advance(System.currentTimeMillis());
        // Once tomorrow is used, the passed slot one week on follows, and then tomorrow plus a
        // week.
        assertEquals(lastWeekTime + 7 * 24 * 3600_000L, weekly.getNextTime());
        weekly.advance(System.currentTimeMillis());
        assertEquals(tomorrowTime + 7 * 24 * 3600_000L, weekly.getNextTime());
    }
}
