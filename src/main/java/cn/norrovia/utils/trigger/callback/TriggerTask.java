package cn.norrovia.utils.trigger.callback;

import cn.norrovia.utils.trigger.schedule.Trigger;

/**
 * 触发器
 */
public interface TriggerTask {

	/**
	 * task执行
	 * 
	 * @param trigger
	 * @return void
	 */
	void execute(Trigger trigger);
}
