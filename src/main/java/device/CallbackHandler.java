package device;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.r.h_2;
import com.vivo.unionsdk.utils.LOG;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import callback.ActivityEventHandler;
import callback.ActivityEventReceiver;
import callback.AdCallback;
import callback.AdListener;
import callback.ViewEventHandler;
import callback.ViewEventReceiver;

import dispatch.Dispatcher;

import loader.AdLoader;
import loader.LoaderHost;
import loader.LoaderTask;

import state.FlagHolder;

/**
 * kind decides what target is. Every cast below assumes target matches its kind, or it throws
 * ClassCastException.
 */
final public class CallbackHandler  implements AdCallback, AdListener, com.vivo.unionsdk.r.b {

    // selects which kind of target this handler serves
    public final int kind;
    public final Object target;

    /**
     * This takes the same arguments as the next constructor in the opposite order; the result is
     * identical.
     */
    public CallbackHandler(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    public CallbackHandler(int kind, Object adapter) {
        this.kind = kind;
        this.target = adapter;
    }

    /**
     * Kinds 10 to 13 go to the view or activity handlers. Entries are copied into a fresh map, so
     * a null map behaves like an empty one.
     */
    public void handleEvent(Map map) {
        switch (this.kind) {
            case 10: {
                ViewEventHandler adapter = (ViewEventHandler) this.target;
                HashMap data = new HashMap<>();
                if (map != null) {
                    data.putAll(map);
                }
                View adView = null;
                synchronized (data) {
                    Object item = data.get("adView");
                    if (item != null && View.class.isAssignableFrom(item.getClass())) {
                        adView = (View) item;
                    }
                }
                adapter.onViewEvent();
                break;
            }
            case 11: {
                ActivityEventHandler adapter = (ActivityEventHandler) this.target;
                HashMap data = new HashMap<>();
                if (map != null) {
                    data.putAll(map);
                }
                Activity activity = null;
                synchronized (data) {
                    Object item = data.get("adActivity");
                    if (item != null && Activity.class.isAssignableFrom(item.getClass())) {
                        activity = (Activity) item;
                    }
                }
                View adView = null;
                synchronized (data) {
                    Object item = data.get("adView");
                    if (item != null && View.class.isAssignableFrom(item.getClass())) {
                        adView = (View) item;
                    }
                }
                adapter.onActivityEvent();
                break;
            }
            case 12: {
                ViewEventReceiver adapter = (ViewEventReceiver) this.target;
                HashMap data = new HashMap<>();
                if (map != null) {
                    data.putAll(map);
                }
                View adView = null;
                synchronized (data) {
                    Object item = data.get("adView");
                    if (item != null && View.class.isAssignableFrom(item.getClass())) {
                        adView = (View) item;
                    }
                }
                adapter.onViewEvent();
                break;
            }
            case 13: {
                ActivityEventReceiver adapter = (ActivityEventReceiver) this.target;
                HashMap data = new HashMap<>();
                if (map != null) {
                    data.putAll(map);
                }
                Activity activity = null;
                synchronized (data) {
                    Object item = data.get("adActivity");
                    if (item != null && Activity.class.isAssignableFrom(item.getClass())) {
                        activity = (Activity) item;
                    }
                }
                View adView = null;
                synchronized (data) {
                    Object item = data.get("adView");
                    if (item != null && View.class.isAssignableFrom(item.getClass())) {
                        adView = (View) item;
                    }
                }
                adapter.onActivityEvent();
                break;
            }
            // Any other kind, including 4, is treated as an AdLoader target.
            default:
                postLoad(map);
                break;
        }
    }

    private void postLoad(Map map) {
        HashMap map2 = new HashMap<>();
        if (map != null) {
            map2.putAll(map);
        }
        Activity activity = null;
        synchronized (map2) {
            Object item = map2.get("adActivity");
            if (item != null) {
                Class<?> cls2 = item.getClass();
                if (Activity.class.isAssignableFrom(cls2)) {
                    activity = (Activity) item;
                }
            }
        }
        View adView = null;
        synchronized (map2) {
            Object item = map2.get("adView");
            if (item != null) {
                Class<?> cls2 = item.getClass();
                if (View.class.isAssignableFrom(cls2)) {
                    adView = (View) item;
                }
            }
        }
        AdLoader loader = (AdLoader) this.target;
        // The loader keeps its host only through a weak reference. A LoaderTask with 0 is queued
        // on that host's dispatcher.
        Dispatcher.of((LoaderHost) ((WeakReference) loader.hostRef).get()).execute(new LoaderTask(loader, 0));
    }

    /**
     * The cast runs at construction, so a non-Function target fails here rather than in invoke.
     */
    public CallbackHandler(Object adapter) {
        this.kind = 4;
        this.target = (Function) adapter;
    }

    public Object invoke(Object... args) {
        Function func = (Function) this.target;
        // The whole args array is passed to apply as one argument.
        return func.apply(args);
    }

    /**
     * target must be a FlagHolder whose flags is a boolean array with at least one element.
     */
    public void markReady() {
        FlagHolder holder = (FlagHolder) this.target;
        boolean[] dataArr = (boolean[]) holder.flags;
        dataArr[0] = true;
    }

    @Override
    public void onDataLoadSucceeded(h_2 entity) {
        // If the entity is not the expected type, the callback receives "".
        String channel = "";
        if (entity instanceof com.vivo.unionsdk.k.e) {
            com.vivo.unionsdk.k.e h2 = (com.vivo.unionsdk.k.e) entity;
            channel = h2.OooO0OO();
            // Only whether a channel exists is logged, never its value.
            boolean hasChannel = !TextUtils.isEmpty(channel);
            StringBuilder sb = new StringBuilder();
            sb.append("requestChannelInfo, msg = ");
            sb.append(h2.OooO0Oo());
            sb.append(", code = ");
            sb.append(h2.OooO00o());
            sb.append(", hasChannel = ");
            sb.append(hasChannel);
            LOG.i("NetChannelReader", sb.toString());
        } else {
            LOG.d("NetChannelReader", "requestChannelInfo, entity parse error!");
        }
        // A null target means the result is dropped.
        ChannelInfoCallback callback = (ChannelInfoCallback) this.target;
        if (callback != null) {
            callback.onReadResult(channel);
        }
    }

    @Override
    public void onDataLoadFailed(com.vivo.unionsdk.r.a_2 error) {
        if (error != null) {
            LOG.e("NetChannelReader", "requestChannelInfo, error = " + error.OooO0O0() + ", error code = " + error.OooO00o());
        }
        ChannelInfoCallback callback = (ChannelInfoCallback) this.target;
        if (callback != null) {
            callback.onReadResult("");
        }
    }
}
