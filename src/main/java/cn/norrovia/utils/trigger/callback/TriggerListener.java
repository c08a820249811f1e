package cn.norrovia.utils.trigger.callback;

/**
 * 任务时间表回调, held by a Trigger.
 */
public interface TriggerListener {
}
