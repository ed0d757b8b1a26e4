// A small stand-in for the vivo union SDK class com.vivo.unionsdk.r.h_2, which no public registry serves.
package com.vivo.unionsdk.r;

/**
 * A parsed response entity.
 */
public class h_2 {
}
