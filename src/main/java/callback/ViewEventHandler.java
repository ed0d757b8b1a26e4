package callback;

/**
 * Told about an ad view event.
 */
public interface ViewEventHandler {
    void onViewEvent();
}
