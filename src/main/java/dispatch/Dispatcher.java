package dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

import loader.LoaderHost;

/**
 * One dispatcher per host; tasks run in order on the main thread.
 */
public final class Dispatcher {
    // weak keys, so a dispatcher does not keep its host alive
    private static final Map<LoaderHost, Dispatcher> byHost = new WeakHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Dispatcher() {
    }

    public static synchronized Dispatcher of(LoaderHost host) {
        Dispatcher dispatcher = byHost.get(host);
        if (dispatcher == null) {
            dispatcher = new Dispatcher();
            byHost.put(host, dispatcher);
        }
        return dispatcher;
    }

    /**
     * Posts the task to the main looper; it runs later, never inline.
     */
    public void execute(Runnable task) {
        handler.post(task);
    }
}
