// A small stand-in for the vivo union SDK class com.vivo.unionsdk.r.a_2, which no public registry serves.
package com.vivo.unionsdk.r;

/**
 * A failed request: error code and message.
 */
public class a_2 {
    private final int code;
    private final String msg;

    public a_2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    // code
    public int OooO00o() {
        return code;
    }

    // message
    public String OooO0O0() {
        return msg;
    }
}
