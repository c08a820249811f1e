package cn.norrovia.utils.trigger.schedule;

import cn.norrovia.utils.trigger.callback.TriggerTask;

import java.util.Date;

/**
 * 重复触发器
 */
public class RepeatTrigger extends Trigger {

	// 重复的次数
	private int repeatCount = Trigger.UNLIMITED_COUNT;
	// 执行间隔，单位毫秒
	private int interval;
	// 结束执行的时间
	private Date endDate;

	/**
	 * @param name
	 * @param startDate
	 * @param repeatCount
	 * @param interval
	 * @param endDate
	 * @param task
	 */
	public RepeatTrigger(String name, Date startDate, int repeatCount, int interval, Date endDate,
			TriggerTask task) {
		setName(name);
		this.repeatCount = repeatCount;
		this.interval = interval;
		this.endDate = endDate;
		setNextTime(startDate.getTime());
		setTask(task);
	}

	/**
	 * @param name
	 * @param startDate
	 * @param repeatCount
	 * @param interval
	 * @param task
	 */
	public RepeatTrigger(String name, Date startDate, int repeatCount, int interval, TriggerTask task) {
		this(name, startDate, repeatCount, interval, null, task);
	}

	/**
	 * @param name
	 * @param startDate
	 * @param interval
	 * @param task
	 */
	public RepeatTrigger(String name, Date startDate, int interval, TriggerTask task) {
		this(name, startDate, Trigger.UNLIMITED_COUNT, interval, null, task);
	}

	/**
	 * 在startDate执行一次
	 * 
	 * @param name
	 * @param startDate
	 * @param task
	 */
	public RepeatTrigger(String name, Date startDate, TriggerTask task) {
		// With repeatCount 1, the first advance marks the trigger complete whatever the interval.
		this(name, startDate, 1, Short.MAX_VALUE, task);
	}

	/**
	 * @param name
	 * @param startDate
	 * @param endDate
	 * @param interval
	 * @param task
	 */
	public RepeatTrigger(String name, Date startDate, Date endDate, int interval, TriggerTask task) {
		// A count of 0 is not the unlimited value, so advance applies the end-date check.
		this(name, startDate, 0, interval, endDate, task);
	}

	/**
	 * @return the interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * @return the repeatCount
	 */
	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * @param interval
	 *            the interval to set
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @param repeatCount
	 *            the repeatCount to set
	 */
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public void advance(long now) {
		// The next run is counted from the given now, not from the previous nextTime.
		setNextTime(now + getInterval());
		// An unlimited count never completes, even when an end date is set.
		if (getRepeatCount() == Trigger.UNLIMITED_COUNT) {
			return;
		}
		// 到结束时间或重复次数后停止; with an end date, a count of 0 sets no limit of its own.
		boolean stop = (getEndDate() != null) ? getNextTime() > getEndDate().getTime()
				|| (getRepeatCount() > 0 && getTriggerCount() + 1 >= getRepeatCount())
				: getTriggerCount() + 1 >= getRepeatCount();
		if (stop) {
			setComplete(true);
		}

	}
}
