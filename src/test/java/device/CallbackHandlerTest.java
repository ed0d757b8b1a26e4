/*
 * Checks CallbackHandler's constructor forms and entry points under Robolectric. Event kinds 10 to
 * 13 run their handler inline, while a loader handler posts a load to the main looper that runs
 * only when the looper is idled. invoke hands its whole argument array to a function, and
 * markReady sets the first flag of a FlagHolder. The data-load callbacks deliver a string to a
 * callback target, and do nothing when the target is null.
 */
package device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.vivo.unionsdk.k.e;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.r.a_2;
import com.vivo.unionsdk.r.h_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import callback.ActivityEventHandler;
import callback.ActivityEventReceiver;
import callback.ViewEventHandler;
import callback.ViewEventReceiver;
import loader.AdLoader;
import loader.LoaderHost;
import state.FlagHolder;

@RunWith(RobolectricTestRunner.class)
public class CallbackHandlerTest {

    @Test
    public void kinds10To13ReachHandlersAndOthersQueueALoad() {
        // One list records the order of every handler and loader call, so the inline and queued
        // calls can be told apart.
        List<String> calls = new ArrayList<>();
        // Kinds 10 and 11 call their handler inline, even with null event data.
        new CallbackHandler(10, (ViewEventHandler) () -> calls.add("10")).handleEvent(null);
        new CallbackHandler(11, (ActivityEventHandler) () -> calls.add("11")).handleEvent(null);
        // Kind 12 is given a map holding a real View under "adView".
        new CallbackHandler(12, (ViewEventReceiver) () -> calls.add("12"))
                .handleEvent(Collections.singletonMap("adView", new View(RuntimeEnvironment.getApplication())));
        new CallbackHandler(13, (ActivityEventReceiver) () -> calls.add("13")).handleEvent(null);
        assertEquals(Arrays.asList("10", "11", "12", "13"), calls);

        LoaderHost host = new LoaderHost() { };
        AdLoader loader = new AdLoader() {
            @Override
            public void load(int step) {
                calls.add("load " + step);
            }
        };
        // The host is held by a local variable, so the weak reference stays reachable through the
        // looper idle below.
        loader.hostRef = new WeakReference<>(host);
        // The 4 here is not the step, because the load that runs is step 0.
        new CallbackHandler(loader, 4).handleEvent(null);
        // Still four entries right after handleEvent, which shows the load was posted rather than
        // run.
        assertEquals(4, calls.size()); // queued, not run inline
        // Running the main looper's pending tasks is what lets the posted load execute.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("load 0", calls.get(4));
    }

    @Test
    public void invokeAppliesFunctionAndMarkReadySetsFirstFlag() {
        // the whole args array is the one argument
        Function<Object[], Object> f = args -> args.length + ":" + args[0];
        // With "a" and "b", the function sees an array of length 2 whose first element is "a",
        // which gives "2:a".
        assertEquals("2:a", new CallbackHandler(f).invoke("a", "b"));

        FlagHolder holder = new FlagHolder();
        holder.flags = new boolean[2];
        new CallbackHandler(holder, 0).markReady();
        // Only the first flag turns true, and the second stays false.
        assertArrayEquals(new boolean[] {true, false}, holder.flags);
    }

    @Test
    public void channelInfoReachesCallback() {
        List<String> got = new ArrayList<>();
        // Each string the handler delivers is appended to the list.
        CallbackHandler handler = new CallbackHandler((ChannelInfoCallback) got::add, 0);
        handler.onDataLoadSucceeded(new e(0, "ok", "vivo_ch"));
        handler.onDataLoadSucceeded(new h_2());
        handler.onDataLoadFailed(new a_2(500, "server"));
        handler.onDataLoadFailed(null);
        // Only the first success yields a value. The other success, both failures and the null
        // failure each deliver an empty string.
        assertEquals(Arrays.asList("vivo_ch", "", "", ""), got);
        // a null target drops the result
        new CallbackHandler(null, 0).onDataLoadFailed(null);
        assertEquals(4, got.size());
    }
}
