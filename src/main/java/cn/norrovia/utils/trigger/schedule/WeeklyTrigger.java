/*
 * Fires a task at set times on chosen days of the week. The first constructor builds one Calendar
 * for each day at the given hour and minute, and the second takes ready Calendars. Times already
 * past move a week ahead, the list is sorted, and the earliest time becomes nextTime. Each advance
 * moves the fired entry a week ahead and steps a round-robin index, so the days fire in cyclic
 * order.
 */
package cn.norrovia.utils.trigger.schedule;

import cn.norrovia.utils.trigger.callback.TriggerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 周执行定时器
 */
public class WeeklyTrigger extends Trigger {

	private int index = 0;
	// 每周的执行时间列表
	private List<Calendar> times;

	/**
	 * 创建
	 * 
	 * @param name
	 * @param hour
	 * @param minute
	 * @param weeks
	 * @param task
	 */
	public WeeklyTrigger(String name, int hour, int minute, int[] weeks, TriggerTask task) {
		if (weeks == null || weeks.length == 0) {
			throw new IllegalArgumentException("day of week must be set!");
		}
		List<Calendar> times = new ArrayList<Calendar>();
		Calendar now = Calendar.getInstance();
		for (int day : weeks) {
			Calendar cl = Calendar.getInstance();
			// Day values follow Calendar's DAY_OF_WEEK constants, with SUNDAY as 1 and SATURDAY as
			// 7.
			cl.set(Calendar.DAY_OF_WEEK,day);
			cl.set(Calendar.HOUR_OF_DAY, hour);
			cl.set(Calendar.MINUTE, minute);
			cl.set(Calendar.SECOND, 0);
			times.add(cl);
			// A chosen day already past this week, or today at an hour already gone, is pushed to
			// the same day next week.
			if (cl.compareTo(now) < 0) {
				cl.add(Calendar.WEEK_OF_YEAR, 1);
			}
		}
		setName(name);
		setTask(task);
		sortTimes(times);
		setTimes(times);
		setNextTime(times.get(0).getTimeInMillis());
	}

	/**
	 * 创建
	 * 
	 * @param name
	 * @param times
	 * @param task
	 */
	public WeeklyTrigger(String name, List<Calendar> times, TriggerTask task) {
		setName(name);
		setTask(task);
		setTimes(rollToNextWeek(times));
		// This reads the caller's list, which rollToNextWeek sorted in place.
		setNextTime(times.get(0).getTimeInMillis());
	}

	/**
	 * 多个时间点排序
	 * 
	 * @param result
	 */
	private void sortTimes(List<Calendar> result) {
		Collections.sort(result, new Comparator<Calendar>() {

			@Override
			public int compare(Calendar o1, Calendar o2) {
				return o1.compareTo(o2);
			}
		});
	}

	/**
	 * 把已经过去的时间点推到下周处理
	 * 
	 * @param times
	 */
	private List<Calendar> rollToNextWeek(List<Calendar> times) {
		Calendar now = Calendar.getInstance();
		for (Calendar cl : times) {
			if (cl.compareTo(now) < 0) {
				cl.add(Calendar.WEEK_OF_YEAR, 1);
			}
		}
		sortTimes(times);
		return times;
	}

	/**
	 * @param times
	 *            the times to set
	 */
	public void setTimes(List<Calendar> times) {
		this.times = times;
	}

	@Override
	public void advance(long now) {
		// The fired entry moves a week ahead, so it is in the future again by the time the index
		// wraps back to it.
		times.get(index).add(Calendar.WEEK_OF_YEAR, 1);
		index = (index + 1) % times.size();
		setNextTime(times.get(index).getTimeInMillis());
	}

	public List<Calendar> getTimes() {
		return times;
	}
}
