package callback;

/**
 * Told about an ad activity event.
 */
public interface ActivityEventReceiver {
    void onActivityEvent();
}
