package callback;

/**
 * Told about an ad view event.
 */
public interface ViewEventReceiver {
    void onViewEvent();
}
