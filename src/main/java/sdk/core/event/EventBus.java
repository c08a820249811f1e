package sdk.core.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named events between the game and the SDK. Listeners of one name are called in order of
 * priority, highest first (equal priorities in the order they were added), until one marks the
 * message handled.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    /**
     * For each name, entries sorted by priority, highest first.
     */
    private final Map<String, List<Entry>> listeners = new HashMap<>();

    private static class Entry {
        final int priority;
        final EventMessage.EventListener listener;

        Entry(int priority, EventMessage.EventListener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(String name, int priority, EventMessage.EventListener listener) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        int i = 0;
        // Using >= places the new entry after all existing ones of equal priority, which keeps add
        // order: adding 5, 1, 5 gives 5, 5 (the second one), 1.
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Entry(priority, listener));
    }

    /**
     * @return the message, handled or not
     */
    public EventMessage post(String name, Object data) {
        EventMessage msg = new EventMessage(name, data);
        // Listeners run on a copy taken under the lock. A listener may add listeners, and the lock
        // isn't held while listener code runs.
        List<Entry> list = new ArrayList<>();
        synchronized (this) {
            if (listeners.containsKey(name)) {
                list.addAll(listeners.get(name));
            }
        }
        for (Entry entry : list) {
            entry.listener.onEvent(msg);
            if (msg.isHandled()) {
                break;
            }
        }
        // A name with no listeners returns an unhandled message.
        return msg;
    }
}
