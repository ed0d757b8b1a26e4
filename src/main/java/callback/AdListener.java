package callback;

/**
 * Implemented by device.CallbackHandler; declares no methods.
 */
public interface AdListener {
}
