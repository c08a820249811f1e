package sdk.core.event;

/**
 * One posted event: its name and data, and whether a listener has handled it.
 */
public class EventMessage {
    public final String name;
    public final Object data;
    private boolean handled;

    EventMessage(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Stops the message from going on to the listeners after this one.
     */
    public void markHandled() {
        // Only takes effect if called before the listener returns, because post checks the flag
        // right after each listener.
        handled = true;
    }

    public boolean isHandled() {
        return handled;
    }

    public interface EventListener {
        void onEvent(EventMessage msg);
    }
}
