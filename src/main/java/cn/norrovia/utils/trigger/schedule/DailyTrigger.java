/*
 * Fires a task at one or more clock times every day. The times come from a semicolon-separated
 * string of hour[:minute[:second]] entries or from a list of Calendars. In both cases any time
 * already past is moved to tomorrow, the list is sorted, and the earliest time becomes nextTime.
 * Each advance moves the fired entry one day ahead and steps a round-robin index to the next
 * entry, so the times fire in cyclic order.
 */
package cn.norrovia.utils.trigger.schedule;

import cn.norrovia.utils.trigger.callback.TriggerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 每日某时执行的触发器<br>
 * 语法：连续多个时间合并写到一起，多个之间用分号;分隔<br>
 * ex:10:10:0;21:0;上午10点10分，和晚上9点各执行一次
 */
public class DailyTrigger extends Trigger {

	/**
	 * Position in times of the entry that nextTime points at; it starts at 0 because the
	 * constructors sort the list earliest first.
	 */
	private int index = 0;

	// 当天的执行时间列表
	private List<Calendar> times;

	/**
	 * 创建
	 * 
	 * @param name
	 * @param period
	 * @param task
	 */
	public DailyTrigger(String name, String period, TriggerTask task) {
		setName(name);
		setTask(task);
		setTimes(parseTimes(period));
		// The period must hold at least one time, or get(0) throws on the empty list.
		setNextTime(times.get(0).getTimeInMillis());
	}

	/**
	 * 创建
	 * 
	 * @param name
	 * @param times
	 *            每日执行多次配置
	 * @param task
	 */
	public DailyTrigger(String name, List<Calendar> times, TriggerTask task) {
		setName(name);
		setTask(task);
		setTimes(rollToTomorrow(times));
		setNextTime(times.get(0).getTimeInMillis());
	}

	/**
	 * 解析执行配置
	 * 
	 * @param period
	 * @return
	 */
	private List<Calendar> parseTimes(String period) {
		List<Calendar> result = new ArrayList<Calendar>();
		String[] texts = period.trim().split(";");
		Calendar now = Calendar.getInstance();
		for (String entry : texts) {
			if (!entry.isEmpty()) {
				String[] tms = entry.split(":");
				int hh = Integer.parseInt(tms[0].trim());
				// Missing parts default to 0, so "21" and "21:0" both mean 21:00:00.
				int mm = tms.length > 1 ? Integer.parseInt(tms[1].trim()) : 0;
				int ss = tms.length > 2 ? Integer.parseInt(tms[2].trim()) : 0;
				Calendar cl = Calendar.getInstance();
				cl.set(Calendar.HOUR_OF_DAY, hh);
				cl.set(Calendar.MINUTE, mm);
				cl.set(Calendar.SECOND, ss);
				// With now at 22:00, an entry of 21:00 falls before now and becomes tomorrow's
				// 21:00.
				if (cl.compareTo(now) < 0) {
					cl.add(Calendar.DAY_OF_MONTH, 1);
				}
				result.add(cl);
			}
		}
		sortTimes(result);
		return result;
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
	 * 把已经过去的时间点推到下一天处理
	 * 
	 * @param times
	 */
	private List<Calendar> rollToTomorrow(List<Calendar> times) {
		Calendar now = Calendar.getInstance();
		for (Calendar cl : times) {
			if (cl.compareTo(now) < 0) {
				cl.add(Calendar.DAY_OF_MONTH, 1);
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
		// With times 10:10 and 21:00, firing 10:10 turns it into tomorrow's 10:10, and nextTime
		// becomes today's 21:00.
		times.get(index).add(Calendar.DAY_OF_MONTH, 1);
		index = (index + 1) % times.size();
		setNextTime(times.get(index).getTimeInMillis());
	}

	public List<Calendar> getTimes() {
		return times;
	}
}
