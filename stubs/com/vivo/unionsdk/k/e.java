// A small stand-in for the vivo union SDK class com.vivo.unionsdk.k.e, which no public registry serves.
package com.vivo.unionsdk.k;

import com.vivo.unionsdk.r.h_2;

/**
 * The channel-info response: code, message and channel.
 */
public class e extends h_2 {
    private final int code;
    private final String msg;
    private final String channel;

    public e(int code, String msg, String channel) {
        this.code = code;
        this.msg = msg;
        this.channel = channel;
    }

    // code
    public int OooO00o() {
        return code;
    }

    // channel
    public String OooO0OO() {
        return channel;
    }

    // message
    public String OooO0Oo() {
        return msg;
    }
}
