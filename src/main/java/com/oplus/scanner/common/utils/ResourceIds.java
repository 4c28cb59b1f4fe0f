/*
 * Holds one public static layout id that any code can read or reassign.
 */
package com.oplus.scanner.common.utils;

public final class ResourceIds {
    public static int layoutId = 2131361904;
}
