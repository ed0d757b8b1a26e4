package loader;

/**
 * Runs one load step of a loader.
 */
public final class LoaderTask implements Runnable {
    private final AdLoader loader;
    private final int step;

    public LoaderTask(AdLoader loader, int step) {
        this.loader = loader;
        this.step = step;
    }

    @Override
    public void run() {
        loader.load(step);
    }
}
