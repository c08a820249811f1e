package cn.norrovia.utils.schedule.core;

import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.trigger.schedule.Trigger;

import java.util.concurrent.DelayQueue;

/**
 * Runs triggers when they fall due: a DelayQueue of triggers taken by one worker thread. Each due
 * trigger's task runs, the trigger advances and is counted, and it goes back into the queue
 * unless it is complete or cancelled.
 */
public class ScheduleManager {
    private static final String TAG = "ScheduleManager";
    private static ScheduleManager instance;
    private final DelayQueue<Trigger> queue = new DelayQueue<>();
    private volatile Trigger running;

    public static synchronized ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
            Thread worker = new Thread(instance::work, TAG);
            worker.setDaemon(true);
            worker.start();
        }
        return instance;
    }

    public void schedule(Trigger trigger) {
        trigger.setSeqNum(Trigger.SEQUENCE_COUNTER.getAndIncrement());
        queue.put(trigger);
    }

    public synchronized void cancel(String name) {
        for (Trigger trigger : queue) {
            if (name.equals(trigger.getName())) {
                trigger.setCancel(true);
                queue.remove(trigger);
            }
        }
        Trigger current = running;
        if (current != null && name.equals(current.getName())) {
            current.setCancel(true);
        }
    }

    private void work() {
        while (true) {
            Trigger trigger;
            try {
                trigger = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            running = trigger;
            long now = System.currentTimeMillis();
            try {
                trigger.getTask().execute(trigger);
            } catch (RuntimeException e) {
                LogUtil.error(TAG, trigger.getName() + ": " + e);
            }
            trigger.setPreviousTime(now);
            trigger.advance(now);
            trigger.setTriggerCount(trigger.getTriggerCount() + 1);
            synchronized (this) {
                running = null;
                if (!trigger.isComplete() && !trigger.isCancel()) {
                    queue.put(trigger);
                }
            }
        }
    }
}
