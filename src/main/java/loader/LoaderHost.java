package loader;

/**
 * Owns loaders; each host has its own Dispatcher.
 */
public interface LoaderHost {
}
