package callback;

/**
 * Told about an ad activity event.
 */
public interface ActivityEventHandler {
    void onActivityEvent();
}
