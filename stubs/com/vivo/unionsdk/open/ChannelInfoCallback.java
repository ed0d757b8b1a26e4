// A small stand-in for the vivo union SDK class com.vivo.unionsdk.open.ChannelInfoCallback, which no public registry serves.
package com.vivo.unionsdk.open;

/**
 * Receives the channel read; "" when there is none.
 */
public interface ChannelInfoCallback {
    void onReadResult(String channel);
}
