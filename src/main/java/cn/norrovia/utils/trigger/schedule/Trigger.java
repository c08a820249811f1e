package cn.norrovia.utils.trigger.schedule;

import cn.norrovia.utils.trigger.callback.TriggerListener;
import cn.norrovia.utils.trigger.callback.TriggerTask;

import java.util.Date;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 任务触发器，其中定义了该任务的执行策略
 */
public abstract class Trigger implements Delayed {

	/**
	 * This is static, so one counter is shared by every trigger of every subclass.
	 */
	public static final AtomicLong SEQUENCE_COUNTER = new AtomicLong(0);
	/**
	 * RepeatTrigger treats a repeatCount equal to this value as never completing.
	 */
	public static int UNLIMITED_COUNT = -1;
	// 任务ID
	private String name;
	// 任务创建时间
	private long createTime = System.currentTimeMillis();

	// 上一次任务执行的时间
	private long previousTime;
	// 下一次直接执行的时间
	private long nextTime;
	// 是否停用该触发器
	private boolean complete = false;
	private boolean cancel = false;
	// 执行过的次数
	private int triggerCount = 0;
	// 时间序列值
	private long seqNum;
	// 任务
	private TriggerTask task;
	// 任务时间表回调
	private TriggerListener listener;

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		// The base trigger has no end date, and setEndDate ignores its argument. RepeatTrigger
		// overrides both.
		return null;
	}

	/**
	 * @return the listener
	 */
	public TriggerListener getListener() {
		return listener;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the nextTime
	 */
	public long getNextTime() {
		return nextTime;
	}

	/**
	 * @return the previousTime
	 */
	public long getPreviousTime() {
		return previousTime;
	}

	@Override
	public int compareTo(Delayed o) {
		// 是本身直接返回0
		if (o == this) {
			return 0;
		}

		if (o instanceof Trigger) {
			Trigger other = (Trigger) o;
			// Earlier nextTime comes first. Distinct triggers due at the same time are ordered by
			// seqNum, lower first, and never compare as equal.
			return (this.getNextTime() != other.getNextTime()) ? (this.getNextTime() < other.getNextTime()) ? -1 : 1
					: (this.getSeqNum() < other.getSeqNum()) ? -1 : 1;
		} else {
			// Other Delayed types are compared by their remaining delay in milliseconds.
			long dif = this.getDelay(TimeUnit.MILLISECONDS) - o.getDelay(TimeUnit.MILLISECONDS);
			return (dif < 0) ? -1 : (dif > 0) ? 1 : 0;
		}
	}

	@Override
	public long getDelay(TimeUnit unit) {
		// Time left until nextTime, in the given unit. It is zero or negative once the trigger is
		// due.
		return unit.convert(nextTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	public long getSeqNum() {
		return seqNum;
	}

	/**
	 * @return the task
	 */
	public TriggerTask getTask() {
		return task;
	}

	public int getTriggerCount() {
		return triggerCount;
	}

	/**
	 * @return the cancel
	 */
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * @return the complete
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * @param cancel
	 *            the cancel to set
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * @param complete
	 *            the complete to set
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * @param endDate
	 */
	public void setEndDate(Date endDate) {
	}

	/**
	 * @param listener
	 */
	public void setListener(TriggerListener listener) {
		this.listener = listener;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param nextTimestamp
	 * @return void
	 */
	public void setNextTime(long nextTimestamp) {
		this.nextTime = nextTimestamp;
	}

	/**
	 * @param previousTime
	 *            the previousTime to set
	 */
	public void setPreviousTime(long previousTime) {
		this.previousTime = previousTime;
	}

	public void setSeqNum(long seqNum) {
		this.seqNum = seqNum;
	}

	/**
	 * @param task
	 */
	public void setTask(TriggerTask task) {
		this.task = task;
	}

	public void setTriggerCount(int triggerCount) {
		this.triggerCount = triggerCount;
	}

	/**
	 * @param currentTimestamp
	 * @return void
	 */
	public abstract void advance(long currentTimestamp);

	@Override
	public String toString() {
		return "Trigger [createTime=" + createTime + ", name=" + name + ", preTime=" + previousTime + ", nextTime=" + nextTime
				+ ", complete=" + complete + ", cancel=" + cancel + ", triggerCount=" + triggerCount + ", seqNum=" + seqNum
				+ ", task=" + task + ", listener=" + listener + "]";
	}
}
