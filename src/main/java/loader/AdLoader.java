package loader;

import java.lang.ref.WeakReference;

/**
 * Loads ads for a host it holds only weakly.
 */
public abstract class AdLoader {
    public WeakReference<LoaderHost> hostRef;

    // step says which load to run; 0 is the first one
    public abstract void load(int step);
}
