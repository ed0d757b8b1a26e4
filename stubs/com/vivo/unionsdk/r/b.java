// A small stand-in for the vivo union SDK class com.vivo.unionsdk.r.b, which no public registry serves.
package com.vivo.unionsdk.r;

/**
 * Receives the result of a data request.
 */
public interface b {
    void onDataLoadSucceeded(h_2 entity);

    void onDataLoadFailed(a_2 error);
}
