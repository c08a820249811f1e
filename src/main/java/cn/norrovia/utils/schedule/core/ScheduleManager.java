package cn.norrovia.utils.schedule.core;

import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.trigger.schedule.Trigger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.DelayQueue;

/**
 * Runs triggers when they fall due: a DelayQueue of triggers taken by one worker thread. Each due
 * trigger's task runs, the trigger advances and is counted, and it goes back into the queue
 * unless it is complete or cancelled. A cancel reaches a trigger wherever it is, in the queue or
 * in the worker's hands.
 */
public class ScheduleManager {
    private static final String TAG = "ScheduleManager";
    private static ScheduleManager instance;
    private final DelayQueue<Trigger> queue = new DelayQueue<>();
    /**
     * Every trigger from schedule until it completes or is cancelled, including one the worker has
     * taken out of the queue. cancel searches here by name.
     */
    private final Set<Trigger> scheduled = new HashSet<>();

    public static synchronized ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    instance.work();
                }
            }, TAG);
            // Daemon, so the worker never keeps the process alive. It returns only when
            // interrupted.
            worker.setDaemon(true);
            worker.start();
        }
        return instance;
    }

    public synchronized void schedule(Trigger trigger) {
        // Every call takes a new number from the shared counter, even when the same trigger is
        // scheduled again.
        trigger.setSeqNum(Trigger.SEQUENCE_COUNTER.getAndIncrement());
        scheduled.add(trigger);
        queue.put(trigger);
    }

    public synchronized void cancel(String name) {
        Iterator<Trigger> it = scheduled.iterator();
        while (it.hasNext()) {
            Trigger trigger = it.next();
            if (name.equals(trigger.getName())) {
                // The flag also reaches a trigger the worker holds right now. The worker checks it
                // before running the trigger and again before putting it back.
                trigger.setCancel(true);
                queue.remove(trigger);
                it.remove();
            }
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
            synchronized (this) {
                if (trigger.isCancel()) {
                    continue;
                }
            }
            // Taken before the task runs, so previousTime and advance both use the time the run
            // started.
            long now = System.currentTimeMillis();
            // The task runs outside the lock, so schedule and cancel never wait on it.
            try {
                trigger.getTask().execute(trigger);
            } catch (RuntimeException e) {
                LogUtil.error(TAG, trigger.getName() + ": " + e);
            }
            trigger.setPreviousTime(now);
            trigger.advance(now);
            trigger.setTriggerCount(trigger.getTriggerCount() + 1);
            synchronized (this) {
                if (!trigger.isComplete() && !trigger.isCancel()) {
                    queue.put(trigger);
                } else {
                    scheduled.remove(trigger);
                }
            }
        }
    }
}
