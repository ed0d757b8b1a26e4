/*
 * One callback object implements several listener interfaces and sends each call to a single
 * stored target, casting the target to the type that call expects. The kind field is fixed at
 * construction and only handleEvent reads it. The other methods cast target directly, so a handler
 * must be built with a target of the type its called method expects, or that cast throws. Channel
 * lookups report to a ChannelInfoCallback target with a string, which is empty on failure or when
 * the response type is unexpected.
 */
package device;

import android.text.TextUtils;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.r.h_2;
import com.vivo.unionsdk.utils.LOG;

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
import loader.LoaderTask;

import state.FlagHolder;

final public class CallbackHandler  implements AdCallback, AdListener, com.vivo.unionsdk.r.b {

    // selects which kind of target this handler serves
    public final int kind;
    public final Object target;

    public CallbackHandler(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    /**
     * Has the same effect as the first constructor with the parameters swapped, so callers can
     * pass kind and target in either order.
     */
    public CallbackHandler(int kind, Object adapter) {
        this.kind = kind;
        this.target = adapter;
    }

    /**
     * Kinds 10 to 13 go to the view or activity handlers. The map's entries are not read, so a
     * null map is fine.
     */
    public void handleEvent(Map map) {
        // Any kind other than 10 to 13 falls through to postLoad, including 4 from the
        // single-argument constructor, so the target must then be an AdLoader.
        switch (this.kind) {
            case 10: {
                ViewEventHandler adapter = (ViewEventHandler) this.target;
                adapter.onViewEvent();
                break;
            }
            case 11: {
                ActivityEventHandler adapter = (ActivityEventHandler) this.target;
                adapter.onActivityEvent();
                break;
            }
            case 12: {
                ViewEventReceiver adapter = (ViewEventReceiver) this.target;
                adapter.onViewEvent();
                break;
            }
            case 13: {
                ActivityEventReceiver adapter = (ActivityEventReceiver) this.target;
                adapter.onActivityEvent();
                break;
            }
            default:
                postLoad();
                break;
        }
    }

    private void postLoad() {
        AdLoader loader = (AdLoader) this.target;
        // Takes the host from the loader's hostRef, gets that host's Dispatcher and queues a
        // LoaderTask for this loader with argument 0.
        Dispatcher.of(loader.hostRef.get()).execute(new LoaderTask(loader, 0));
    }

    /**
     * Kind 4 marks a function wrapper; the cast throws here if adapter is not a Function, but a
     * null adapter passes it.
     */
    public CallbackHandler(Object adapter) {
        this.kind = 4;
        this.target = (Function) adapter;
    }

    public Object invoke(Object... args) {
        Function func = (Function) this.target;
        // The whole varargs array is handed to apply as its single argument, not spread across
        // parameters.
        return func.apply(args);
    }

    public void markReady() {
        FlagHolder holder = (FlagHolder) this.target;
        // Sets only the first flag, so the holder's flags array needs at least one element.
        holder.flags[0] = true;
    }

    @Override
    public void onDataLoadSucceeded(h_2 entity) {
        // Stays empty unless the entity is the expected response type, so the callback below still
        // gets a result after a parse error.
        String channel = "";
        if (entity instanceof com.vivo.unionsdk.k.e) {
            com.vivo.unionsdk.k.e response = (com.vivo.unionsdk.k.e) entity;
            channel = response.OooO0OO();
            // Only the presence of a channel is logged, not its value.
            boolean hasChannel = !TextUtils.isEmpty(channel);
            StringBuilder sb = new StringBuilder();
            sb.append("requestChannelInfo, msg = ");
            sb.append(response.OooO0Oo());
            sb.append(", code = ");
            sb.append(response.OooO00o());
            sb.append(", hasChannel = ");
            sb.append(hasChannel);
            LOG.i("NetChannelReader", sb.toString());
        } else {
            LOG.d("NetChannelReader", "requestChannelInfo, entity parse error!");
        }
        // Runs whether or not parsing succeeded; a null target just skips the report.
        ChannelInfoCallback callback = (ChannelInfoCallback) this.target;
        if (callback != null) {
            callback.onReadResult(channel);
        }
    }

    @Override
    public void onDataLoadFailed(com.vivo.unionsdk.r.a_2 error) {
        // A null error skips the log but still reports below.
        if (error != null) {
            LOG.e("NetChannelReader", "requestChannelInfo, error = " + error.OooO0O0() + ", error code = " + error.OooO00o());
        }
        ChannelInfoCallback callback = (ChannelInfoCallback) this.target;
        if (callback != null) {
            // A failure reports the same empty string as a response without a channel, so the
            // receiver cannot tell the two apart.
            callback.onReadResult("");
        }
    }
}
