package vchat.common.web.event;

public interface IEvent {
    /** Runs the event with the page's params; the answer goes back to the page's call. */
    String onMessage(String params);
}
